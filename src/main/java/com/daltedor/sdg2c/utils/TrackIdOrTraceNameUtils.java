/*
 * Checks whether a track ID or trace name is made of CJK ideographs, ASCII letters and digits,
 * using a pattern compiled once in a lazily created shared instance.
 */
package com.daltedor.sdg2c.utils;

import java.util.regex.Pattern;

public class TrackIdOrTraceNameUtils {

    public static TrackIdOrTraceNameUtils instance;
    private final Pattern trackIdOrTraceName;

    private TrackIdOrTraceNameUtils() {
        // The range U+4E00 to U+9FA5 covers CJK Unified Ideographs. The + requires at least one
        // character, so spaces and punctuation fail.
        trackIdOrTraceName = Pattern.compile("^[\\u4E00-\\u9FA5A-Za-z0-9]+$");
    }


    /**
     * Synchronized so the first concurrent calls still build only one instance.
     */
    public static synchronized TrackIdOrTraceNameUtils getInstance() {
        if (instance == null) {
            instance = new TrackIdOrTraceNameUtils();
        }
        return instance;
    }

    public boolean isTrackIdOrTraceName(String traceName) {
                return traceName != "" ? this.trackIdOrTraceName.matcher(traceName).matches() : false;
    }
}

package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

/**
 * Stand-in for ShareSDK's one-key share (an outside sharing service). The content is not sent
 * anywhere and show() displays nothing; it only remembers this share, and a test may then call
 * completeLastShare() to have the callback told that the share was done.
 */
public class OnekeyShare {
    private static OnekeyShare sLastShown;

    private String platform;
    private PlatformActionListener callback;

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setCallback(PlatformActionListener callback) {
        this.callback = callback;
    }

    // The share content: accepted and not used, since nothing is sent.
    public void disableSSOWhenAuthorize() {
    }

    public void setTitle(String title) {
    }

    public void setText(String text) {
    }

    public void setUrl(String url) {
    }

    public void setImageUrl(String imageUrl) {
    }

    public void setImageData(Bitmap imageData) {
    }

    public void setTitleUrl(String titleUrl) {
    }

    public void setSite(String site) {
    }

    public void setSiteUrl(String siteUrl) {
    }

    public void show(Context context) {
        synchronized (OnekeyShare.class) {
            sLastShown = this;
        }
    }

    /** For tests: reports the last shown share as done through its callback's onComplete. */
    public static void completeLastShare() {
        OnekeyShare share;
        synchronized (OnekeyShare.class) {
            share = sLastShown;
            sLastShown = null;
        }
        if (share != null && share.callback != null) {
            share.callback.onComplete(new Platform(share.platform), Platform.ACTION_SHARE, new HashMap<String, Object>());
        }
    }
}

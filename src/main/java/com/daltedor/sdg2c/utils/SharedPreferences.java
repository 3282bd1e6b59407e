/*
 * Wraps the app's default Android preferences in a singleton that offers typed getters with fixed
 * defaults and setters that write through commit(). It also keeps a search keyword history as one
 * comma-joined string, newest first. recordKeywordHistory, getKeywordHistory and
 * clearKeywordHistory all read or write that single key.
 */
package com.daltedor.sdg2c.utils;

import android.preference.PreferenceManager;

import com.daltedor.sdg2c.misc.App;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SharedPreferences {

    /**
     * Public so callers can use it as a key with getTimestamp and setTimestamp.
     */
    public static final String Key_ClassGroup = "biClasstimestamp";
    private static final String Key_SearchKeyWords = "keywords";

    public static SharedPreferences getInstance() {
        // SH is only initialized on the first call, and JVM class initialization guarantees one
        // construction without explicit locking.
        return SH.sInstance;
    }

    private final android.content.SharedPreferences mPreferences;

    private SharedPreferences() {
        // Runs on the first getInstance(), so App.getInstance() must already return a usable
        // context by then.
        mPreferences = PreferenceManager.getDefaultSharedPreferences(App.getInstance());
    }

    /**
     * For stored "a,b,c", recording "b" gives [a,b,c], then [a,c], then "b,a,c". A new keyword is
     * simply prepended, and the list has no size limit.
     */
    public void recordKeywordHistory(String keyword) {
        String keywords = mPreferences.getString(Key_SearchKeyWords, "");
        ArrayList<String> newList = new ArrayList<>();
        if (Utils.isNotEmpty(keywords)) {
            // Arrays.asList is fixed-size, so it is copied into newList before remove and add.
            List<String> oldList = Arrays.asList(keywords.split(","));
            if (oldList != null && oldList.size() > 0) {
                newList.addAll(oldList);
            }
        }
        newList.remove(keyword);
        newList.add(0, keyword);
        // commit() writes synchronously on the calling thread.
        mPreferences.edit().putString(Key_SearchKeyWords, Utils.join(newList, ",")).commit();
    }

    public String getTimestamp(String key) {
        // Defaults to "0" when the key is absent.
        return mPreferences.getString(key, "0");
    }

    public void setTimestamp(String key, String timestamp) {
        mPreferences.edit().putString(key, timestamp).commit();
    }

    public boolean getBoolean(String key) {
        return mPreferences.getBoolean(key, false);
    }

    public void setBoolean(String key, boolean value) {
        mPreferences.edit().putBoolean(key, value).commit();
    }

    public int getInt(String key) {
        return mPreferences.getInt(key, 0);
    }

    public void setInt(String key, int value) {
        mPreferences.edit().putInt(key, value).commit();
    }

    public int getIntDefaut(String key) {
        // The -1 default lets callers tell an absent key from a stored 0, unlike getInt.
        return mPreferences.getInt(key, -1);
    }

    public String getString(String key) {
        return mPreferences.getString(key, "");
    }

    public void setString(String key, String value) {
        mPreferences.edit().putString(key, value).commit();
    }

    public float getFloat(String key) {
        return mPreferences.getFloat(key, 0f);
    }

    public void setFloat(String key, float value) {
        mPreferences.edit().putFloat(key, value).commit();
    }

    public long getLong(String key) {
        return mPreferences.getLong(key, 0);
    }

    public void setLong(String key, long value) {
        mPreferences.edit().putLong(key, value).commit();
    }

    public long getsystime(String key) {
        // Reads the same long value as getLong, also defaulting to 0.
        return mPreferences.getLong(key, 0);
    }

    public void setsystime(String key, long time) {
        mPreferences.edit().putLong(key, time).commit();
    }

    /**
     * Removes only the keyword list; timestamps, flags and other keys stay.
     */
    public void clearKeywordHistory() {
        mPreferences.edit().remove(Key_SearchKeyWords).commit();
    }

    public void removeKey(String key) {
        mPreferences.edit().remove(key).commit();
    }

    public List<String> getKeywordHistory() {
        // An absent key yields an empty, modifiable ArrayList.
        String keywords = mPreferences.getString(Key_SearchKeyWords, "");
        if (Utils.isEmpty(keywords)) {
            return new ArrayList<>();
        }
        // split drops trailing empty strings.
        String[] keywordArray = keywords.split(",");
        List<String> list = null;
        if (keywordArray != null && keywordArray.length > 0) {
            // Arrays.asList gives a fixed-size view, so callers cannot add to or remove from the
            // returned list.
            list = Arrays.asList(keywordArray);
        }
        return list;
    }

    private static class SH {
        static final SharedPreferences sInstance = new SharedPreferences();
    }
}

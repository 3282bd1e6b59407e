package com.daltedor.sdg2c.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * 版本更新检查, called from HomeActivity on start.
 */
public class VersionUpdateUtils {
    private static final String TAG = "VersionUpdateUtils";
    public static VersionUpdateUtils instance;
    private PackageManager packageManager;
    private Context mContext;
    private String packageName;

    private VersionUpdateUtils() {
    }

    /**
     * Each call replaces the stored package manager, context and package name.
     */
    public static synchronized VersionUpdateUtils getInstance(PackageManager packageManager, Context context, String packageName) {
        if (instance == null) {
            instance = new VersionUpdateUtils();
        }
        instance.packageManager = packageManager;
        instance.mContext = context;
        instance.packageName = packageName;
        return instance;
    }

    /**
     * Reads the installed version. Nothing in the code says what the newest version is: the only
     * address for it, Urls.GETVERSION, has no request or reply anywhere in the code, so no update
     * is ever offered.
     */
    public void checkUpdate() {
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            Log.i(TAG, "installed version " + packageInfo.versionName + " (" + packageInfo.versionCode + ")");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}

/*
 * Reads the running app's versionName from its own package info.
 */
package com.obroro.zhipin.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class VerUtil {
    /** 应用的 versionName，取不到时为 null */
    public static String getVer(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Callers must handle the null this branch returns.
            return null;
        }
    }
}

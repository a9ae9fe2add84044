/*
 * Asks the system ConnectivityManager whether the active network is connected.
 */
package com.obroro.zhipin.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtil {
    /** 当前是否有已连接的网络 */
    public static boolean isNetConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network gives null, which counts as offline; a network that is still
        // connecting also yields false.
        return info != null && info.isConnected();
    }
}

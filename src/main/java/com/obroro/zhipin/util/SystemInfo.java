/*
 * Keeps the Context from the first getInstance call for good. Later calls return that same
 * instance and ignore their argument, and getWindowInfo builds a new WindowInfo from that Context
 * each time.
 */
package com.obroro.zhipin.util;

import android.content.Context;

public class SystemInfo {
    private Context context = null;
    private static SystemInfo systemInfo;

    public SystemInfo(Context context){
        this.context = context;
    }
    public static SystemInfo getInstance(Context context){
        if(systemInfo == null){
            systemInfo = new SystemInfo(context);
        }
        return systemInfo;
    }
    public WindowInfo getWindowInfo(){
        return new WindowInfo(context);
    }

}

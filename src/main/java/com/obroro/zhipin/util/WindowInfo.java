/*
 * Captures the display width and height in pixels once, at construction, from the context's
 * resources. An existing instance is not updated when the display later changes.
 */
package com.obroro.zhipin.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕宽高（像素），不另加状态栏高度
 */
public class WindowInfo {
    private final int width;
    private final int height;

    public WindowInfo(Context context) {
        // DisplayMetrics follows the current orientation, so instances made in portrait and in
        // landscape have width and height swapped.
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        width = dm.widthPixels;
        height = dm.heightPixels;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}

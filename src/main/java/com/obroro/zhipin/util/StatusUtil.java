/*
 * Applies status-bar colors and icon modes to an Activity window across API levels and vendor
 * ROMs. setStatus and setDrawerLayoutStatus choose a path by SDK level. On 21–22 they tint the bar
 * through StatusBarUtil and then try the Meizu and MIUI reflection hooks for dark icons. On 23 and
 * above they tint it and use the platform light-status-bar flag. Both vendor hooks look up hidden
 * fields or classes by reflection and report false when the ROM lacks them. statusBarImmersive
 * instead lays content under the bar, and getStatusHeight reads the bar height from an internal
 * resource.
 */
package com.obroro.zhipin.util;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.jaeger.library.StatusBarUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class StatusUtil {
    /**
     * 设置控件和状态栏同色
     * @param activity
     * @param color
     * @param isIconDark 是否为深色图标
     */
    public static void setStatus(Activity activity, String color, boolean isIconDark) {
        //Miui
        setMiuiStatusBarDarkMode(activity, true);
        // The MIUI call above runs on every API level and always asks for dark mode; on 21–22 it
        // is repeated here with isIconDark, which then sets the final state, while below 21
        // nothing else happens. The trailing 0 is StatusBarUtil's status-bar alpha, and
        // Color.parseColor throws IllegalArgumentException for a malformed color string.
        if(Build.VERSION.SDK_INT >= 21 && Build.VERSION.SDK_INT <= 22){
            StatusBarUtil.setColor(activity, Color.parseColor(color), 0);
            setMeizuStatusBarDarkIcon(activity,isIconDark);
            setMiuiStatusBarDarkMode(activity,isIconDark);
        }
        if(Build.VERSION.SDK_INT >= 23){
            StatusBarUtil.setColor(activity, Color.parseColor(color), 0);
            if(isIconDark){
                // setSystemUiVisibility replaces the whole flag set with this single flag, and
                // when isIconDark is false nothing is changed here, so a light flag set earlier
                // stays in place.
                activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }
    }
    /**
     * Same flow as the String overload, but it takes an already-resolved ARGB int, so no parsing
     * step can throw.
     */
    public static void setStatus(Activity activity, int color, boolean isIconDark) {
        //Miui
        setMiuiStatusBarDarkMode(activity, true);
        if(Build.VERSION.SDK_INT >= 21 && Build.VERSION.SDK_INT <= 22){
            StatusBarUtil.setColor(activity, color, 0);
            setMeizuStatusBarDarkIcon(activity,isIconDark);
            setMiuiStatusBarDarkMode(activity,isIconDark);
        }
        if(Build.VERSION.SDK_INT >= 23){
            StatusBarUtil.setColor(activity, color, 0);
            if(isIconDark){
                activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }
    }

    /**
     *设置DrawerLayout专用的StatusStyle
     * @param activity
     * @param color
     * @param drawerLayout
     * @param isIconDark
     */
    public static void setDrawerLayoutStatus(Activity activity, String color, DrawerLayout drawerLayout, boolean isIconDark){
        // Unlike setStatus there is no unconditional MIUI call first, so below API 21 this method
        // does nothing.
        if(Build.VERSION.SDK_INT >= 21 && Build.VERSION.SDK_INT <= 22){
            StatusBarUtil.setColorForDrawerLayout(activity, drawerLayout, Color.parseColor(color), 0);
            setMeizuStatusBarDarkIcon(activity,isIconDark);
            setMiuiStatusBarDarkMode(activity,isIconDark);
        }
        if(Build.VERSION.SDK_INT >= 23){
            StatusBarUtil.setColorForDrawerLayout(activity, drawerLayout, Color.parseColor(color), 0);
            if(isIconDark){
                activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }
    }
    /**
     * 魅族修改状态栏文字颜色
     * @param activity
     * @param dark
     * @return
     */
    public static boolean setMeizuStatusBarDarkIcon(Activity activity, boolean dark) {
        // Stays false when activity is null or when the hidden fields are absent, as on non-Meizu
        // builds; every reflection failure is swallowed by the empty catch.
        boolean result = false;
        if (activity != null) {
            try {
                WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                Field darkFlag = WindowManager.LayoutParams.class
                        .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class
                        .getDeclaredField("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                // The flag constant is static, hence getInt(null), while meizuFlags is read from
                // lp. Example: value 0b0100 with bit 0b0001 becomes 0b0101 when dark and stays
                // 0b0100 when not, leaving other bits untouched.
                int bit = darkFlag.getInt(null);
                int value = meizuFlags.getInt(lp);
                if (dark) {
                    value |= bit;
                } else {
                    value &= ~bit;
                }
                meizuFlags.setInt(lp, value);
                // The modified LayoutParams only take effect once they are written back to the
                // window.
                activity.getWindow().setAttributes(lp);
                result = true;
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * 小米修改状态栏文字颜色
     * @param activity
     * @param dark
     * @return
     */
    public static boolean setMiuiStatusBarDarkMode(Activity activity, boolean dark){
        // activity must be non-null: this lookup sits outside the try, so a null gives a
        // NullPointerException rather than a false return.
        Class<? extends Window> clazz = activity.getWindow().getClass();
        try {
            Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            int darkModeFlag = field.getInt(layoutParams);
            Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
            // setExtraFlags takes a value and a mask; passing darkModeFlag as the mask means only
            // that bit changes, set when dark and cleared with value 0 otherwise.
            extraFlagField.invoke(activity.getWindow(),dark ? darkModeFlag : 0, darkModeFlag);
        } catch (Exception x) {
            return false;
        }
        return true;
    }
    /**
     * 获取栏目的状态栏高度
     * @param context
     * @return
     */
    public static int getStatusHeight(Context context){
        // -1 is returned when the internal resource class or its field cannot be read.
        int statusHeight = -1;
        try {
            Class<?> clazz = Class.forName("com.android.internal.R$dimen");
            Object object = clazz.newInstance();
            // The field holds a resource id, not a height; getDimensionPixelSize turns it into
            // pixels for this context's display density.
            int height = Integer.parseInt(clazz.getField("status_bar_height")
                    .get(object).toString());
            statusHeight = context.getResources().getDimensionPixelSize(height);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusHeight;
    }


    /**
     * A color of 0 is fully transparent ARGB, so the content laid out under the bar shows through
     * it.
     */
    public static void statusBarImmersive(Activity activity, boolean dark) {
        statusBarImmersive(activity, dark, 0);
    }

    public static void statusBarImmersive(Activity activity, boolean dark, int color) {
        View decorView = activity.getWindow().getDecorView();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int option = decorView.getSystemUiVisibility();
            decorView.setSystemUiVisibility(option);
            // On API 23+ with dark true, the light-status-bar flag asks for dark icons; otherwise
            // content is only laid out under the bar, with LAYOUT_STABLE keeping the insets
            // steady.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (dark && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)) {
                option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                        View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN; // for new api versions.
            } else {
                option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            }
            decorView.setSystemUiVisibility(option);
            activity.getWindow().setStatusBarColor(color);
            // setStatusBarColor only applies while the window draws system bar backgrounds and the
            // translucent-status flag is cleared, hence these two calls.
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            // Below API 21 the status bar is hidden entirely instead.
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
        // Only the framework ActionBar is hidden; getActionBar returns null when the activity has
        // none.
        ActionBar actionBar = activity.getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
    }


}

/*
 * Turns seconds and metres into short Chinese labels using integer division only.
 */
package com.obroro.zhipin.util;

public class AMapUtil {
    /** 步行时间，如 "30秒"、"5分钟"、"1小时5分钟" */
    public static String getFriendlyTime(int second) {
        if (second >= 3600) {
            // Minutes are always printed here: 3900 gives 1小时5分钟, and exactly 3600 gives 1小时0分钟.
            return second / 3600 + "小时" + second % 3600 / 60 + "分钟";
        }
        if (second >= 60) {
            return second / 60 + "分钟";
        }
        return second + "秒";
    }

    /** 距离，如 "500米"、"1.2公里"（总以单位结尾） */
    public static String getFriendlyLength(int meter) {
        if (meter >= 1000) {
            // The one decimal digit is truncated: 1250 and 1299 both give 1.2公里, and 1050 gives
            // 1.0公里.
            return meter / 1000 + "." + meter % 1000 / 100 + "公里";
        }
        return meter + "米";
    }
}

/*
 * Validates mobile numbers, 18-digit ID numbers and Bluetooth addresses, and masks a phone number
 * for display. checkIdCard first checks the shape with a regex, then recomputes the check
 * character from the first 17 digits.
 */
package com.obroro.zhipin.util;

import android.bluetooth.BluetoothAdapter;

public class StringUtils {
    /**
     * One weight per leading digit, 17 in all, matched by index to ID positions 0–16.
     */
    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    /**
     * Indexed by the weighted sum mod 11; index 2 is the letter X.
     */
    private static final String ID_CHECK_CODES = "10X98765432";

    /** 大陆手机号：1 开头、第二位 3-9 的 11 位数字 */
    public static boolean checkMobileNO(String phone) {
        return phone != null && phone.matches("1[3-9]\\d{9}");
    }

    /** 18 位居民身份证号：前 17 位数字，末位为按 GB 11643 加权计算的校验码（0-9 或大写 X） */
    public static boolean checkIdCard(String idCard) {
        if (idCard == null || !idCard.matches("\\d{17}[0-9X]")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (idCard.charAt(i) - '0') * ID_WEIGHTS[i];
        }
        // Example: 110105199003071239 has weighted sum 190, and 190 % 11 = 3, whose charAt is '9',
        // matching the last character. A lowercase x never reaches here because the regex only
        // allows uppercase X.
        return ID_CHECK_CODES.charAt(sum % 11) == idCard.charAt(17);
    }

    /** 蓝牙 MAC 地址（XX:XX:XX:XX:XX:XX，大写）；null 为 false */
    public static boolean checkMac(String mac) {
        return BluetoothAdapter.checkBluetoothAddress(mac);
    }

    /** 隐去手机号中间四位，如 138****1234 */
    public static String getBarrierPhone(String phone) {
        if (phone == null || phone.length() < 11) {
            return phone;
        }
        // Keeps indices 0–2, masks 3–6 and keeps everything from index 7, so longer input keeps
        // its extra tail: 13800000008 becomes 138****0008.
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }
}

/*
 * Pulls the data of one AD structure out of a raw BLE advertising record.
 */
package com.obroro.zhipin.controller.bluetooth;

import java.util.Arrays;

/**
 * 解析 BLE 广播数据：由若干 [长度][类型][数据] 结构组成
 */
public class ParseLeAdvData {

    /**
     * 返回第一个类型为 adType 的结构的数据部分（0xFF 为厂商数据），没有则返回 null
     */
    public static byte[] adv_report_parse(short adType, byte[] scanRecord) {
        if (scanRecord == null)
            return null;
        int i = 0;
        while (i < scanRecord.length) {
            int len = scanRecord[i] & 0xFF;
            // 长度为 0 表示有效数据结束
            if (len == 0 || i + len >= scanRecord.length)
                return null;
            // For [02 01 06 03 FF AA BB] and type 0xFF, the first structure (type 01) is skipped
            // to index 3, whose data AA BB is returned.
            if ((scanRecord[i + 1] & 0xFF) == (adType & 0xFF))
                return Arrays.copyOfRange(scanRecord, i + 2, i + 1 + len);
            i += len + 1;
        }
        return null;
    }
}

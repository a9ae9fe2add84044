/*
 * Converts between hex strings and byte arrays at two characters per byte, returning null for null
 * or empty input in both directions.
 */
package com.obroro.zhipin.util;

public class HexUtils {
    /** 十六进制字符串（大小写均可）转字节；空串或 null 返回 null */
    public static byte[] hexStringToBytes(String hex) {
        if (hex == null || hex.length() == 0) {
            return null;
        }
        // The length is halved by integer division, so an odd trailing character is never read:
        // "abc" yields one byte, 0xab.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            // Radix 16 accepts either case and throws NumberFormatException on a non-hex pair; the
            // cast keeps the low 8 bits, so "ff" becomes -1.
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    /** 字节转小写十六进制字符串；空数组或 null 返回 null */
    public static String bytesToHexString(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Masking gives 0–255, so the byte -1 prints as "ff".
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}

/*
 * Hashes a string's UTF-8 bytes with MD5 and renders the 16-byte digest as 32 lowercase hex
 * characters; a null argument throws on getBytes.
 */
package com.obroro.zhipin.util;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {
    /** 与 PHP md5() 相同：UTF-8 字节的 MD5，32 位小写十六进制 */
    public static String md5Php(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking and %02x give exactly two digits per byte, keeping leading zeros so the
                // result is always 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Rethrowing unchecked spares callers a checked exception for an algorithm the Java
            // platform is required to provide.
            throw new IllegalStateException(e);
        }
    }
}

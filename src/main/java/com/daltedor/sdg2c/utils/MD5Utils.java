/*
 * Turns text into its MD5 digest as a hex string through one shared, lazily created instance.
 */
package com.daltedor.sdg2c.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Utils {
    public static MD5Utils instance;

    private MD5Utils() {
    }

    public static synchronized MD5Utils getInstance() {
        if (instance == null) {
            instance = new MD5Utils();
        }
        return instance;
    }

    /**
     * MD5 of the UTF-8 bytes as 32 lower-case hex digits.
     */
    public String ecode(String str) {
        StringBuilder sb = new StringBuilder();
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
            for (byte b : digest) {
                // Masking with 0xFF reads the byte as unsigned, so -1 gives "ff" and not
                // "ffffffff".
                String hex = Integer.toHexString(b & 0xFF);
                // A byte below 16 gives one digit, e.g. 0x0a gives "a", so a zero is added in
                // front to keep two digits per byte and 32 in all.
                if (hex.length() == 1) {
                    sb.append("0");
                }
                sb.append(hex);
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Either exception is thrown before any digit is appended, so a failure returns "".
        return sb.toString();
    }
}

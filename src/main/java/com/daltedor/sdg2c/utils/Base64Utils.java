package com.daltedor.sdg2c.utils;

import android.util.Base64;

import java.nio.charset.Charset;

public class Base64Utils {
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * UTF-8 text to Base64 on one line; "" gives "".
     */
    public static String encode(String str) {
        return Base64.encodeToString(str.getBytes(UTF_8), Base64.NO_WRAP);
    }

    /**
     * Base64 back to UTF-8 text; "" (a key never stored) gives "".
     */
    public static String decode(String str) {
        return new String(Base64.decode(str, Base64.NO_WRAP), UTF_8);
    }
}

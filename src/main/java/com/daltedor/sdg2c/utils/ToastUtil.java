package com.daltedor.sdg2c.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    /**
     * Shows a short toast with the given text.
     */
    public static void showTextToas(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}

/*
 * Keeps one shared Toast that init creates and that show and hide reuse. Because show replaces the
 * text of the same toast, repeated calls update one message instead of queueing several.
 */
package com.daltedor.sdg2c.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.Toast;

/**
 * 全局提示对话框提示类
 */

public class Prompt {

    private static Toast ToastInstance;

    @SuppressLint("ShowToast")
    public static synchronized void init(Context context) {
        if (ToastInstance == null) {
            try {
                // Created once with empty text and only shown later by show(), so later init calls
                // are ignored.
                ToastInstance = Toast.makeText(context, "", Toast.LENGTH_SHORT);
            }  catch (Exception e) {
                // do nothing
            }
        }
    }

    public static synchronized void show(CharSequence text) {
        // If init was never called or failed, the null toast throws here and the catch makes show
        // do nothing.
        try {
            ToastInstance.setText(text);
            ToastInstance.show();
        }  catch (Exception e) {
            // do nothing
        }
    }

    public static synchronized void hide() {
        try {
            ToastInstance.cancel();
        } catch (Exception e) {
            // do nothing
        }
    }
}

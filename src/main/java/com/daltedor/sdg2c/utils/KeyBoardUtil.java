/*
 * Holds one shared instance, created on first use, whose closeKeyBoard asks the input method
 * service to hide the soft keyboard of a given view's window.
 */
package com.daltedor.sdg2c.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyBoardUtil {
    public static KeyBoardUtil instance;

    private KeyBoardUtil() {
    }

    public static synchronized KeyBoardUtil getInstance() {
        // Synchronized, so two threads calling at once cannot make two instances.
        if (instance == null) {
            instance = new KeyBoardUtil();
        }
        return instance;
    }

    /**
     * 关闭软键盘: hides the soft keyboard shown for the window that holds the view.
     */
    public void closeKeyBoard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The service can come back null, and then nothing is hidden.
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}

package com.yzq.zxinglibrary.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the QR/bar code scanning screen (the camera is a device). It shows nothing: it
 * returns RESULT_OK with the text a test handed to setNextResult under "codedContent", or
 * RESULT_CANCELED when none was handed.
 */
public class CaptureActivity extends Activity {
    private static String sNextResult;

    /** For tests: the text the next scan returns; used once. */
    public static synchronized void setNextResult(String content) {
        sNextResult = content;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String content;
        synchronized (CaptureActivity.class) {
            content = sNextResult;
            sNextResult = null;
        }
        if (content != null) {
            Intent data = new Intent();
            data.putExtra("codedContent", content);
            setResult(RESULT_OK, data);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}

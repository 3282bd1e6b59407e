package com.daltedor.sdg2c.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.v4.content.ContextCompat;

/**
 * 加载对话框: a ProgressDialog showing the message beside an animated drawable (an
 * animation-list such as R.drawable.frame) in place of the spinner.
 */
public class CustomProgressDialog extends ProgressDialog {

    public CustomProgressDialog(Context context, String content, int animationId) {
        super(context);
        setMessage(content);
        setIndeterminate(true);
        // ProgressBar starts an Animatable indeterminate drawable by itself while it is shown.
        setIndeterminateDrawable(ContextCompat.getDrawable(context, animationId));
    }
}

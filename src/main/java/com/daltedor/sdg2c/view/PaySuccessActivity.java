/*
 * Final screen of a successful payment: it titles the toolbar 支付成功 and its one button closes the
 * screen.
 */
package com.daltedor.sdg2c.view;

import android.view.View;

import com.daltedor.sdg2c.R;

/**
 * Shown after a payment succeeded.
 */
public class PaySuccessActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pay_success;
    }

    @Override
    protected void initView() {
        getToolbarTitle().setText("支付成功");
        findViewById(R.id.finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only finishes; nothing is started in its place.
                finish();
            }
        });
    }
}

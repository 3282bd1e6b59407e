package com.daltedor.sdg2c.view;

import android.widget.TextView;

import com.daltedor.sdg2c.R;

/**
 * Shows that the order just created (extra "id") waits for a driver. OrderConfirmActivity polls its state and
 * opens the payment once a driver has taken it.
 */
public class FindingCarActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_finding_car;
    }

    @Override
    protected void initView() {
        getToolbarTitle().setText("正在寻找车辆");
        ((TextView) findViewById(R.id.order_id)).setText("订单号：" + getIntent().getLongExtra("id", 0));
    }
}

package com.daltedor.sdg2c.view;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.daltedor.sdg2c.R;

/**
 * Repays the amount owed (extra "money") through the payment screen; a payment with no bill id (resultCode 0)
 * settles the account's debt.
 */
public class RepaymentActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_repayment;
    }

    @Override
    protected void initView() {
        getToolbarTitle().setText("还款");
        final String money = getIntent().getStringExtra("money");
        ((TextView) findViewById(R.id.money)).setText(money + "元");
        findViewById(R.id.repayment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RepaymentActivity.this, PayWayActivity.class);
                intent.putExtra("payMoney", money);
                intent.putExtra("resultCode", 0L);
                startActivity(intent);
                finish();
            }
        });
    }
}

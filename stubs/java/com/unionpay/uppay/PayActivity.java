package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for UnionPay's payment screen: it shows nothing and returns at once the pay_result
 * that UPPayAssistEx.startPayByJAR put in its intent.
 */
public class PayActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent data = new Intent();
        data.putExtra("pay_result", getIntent().getStringExtra("pay_result"));
        setResult(RESULT_OK, data);
        finish();
    }
}

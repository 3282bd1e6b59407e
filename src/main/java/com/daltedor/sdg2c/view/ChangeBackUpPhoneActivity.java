package com.daltedor.sdg2c.view;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.daltedor.sdg2c.R;

/**
 * Screen for changing the backup phone number. The layout comes from getLayoutId, and initView
 * wires the phone field and the submit button.
 */
public class ChangeBackUpPhoneActivity extends BaseActivity {


    private EditText phone;
    private Button  sumbit;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getToolbarTitle().setText("更改备用号码");
        initView();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_change_back_up_phone;
    }

    @Override
    protected void initView() {
        phone = (EditText) findViewById(R.id.phone);
        sumbit = (Button) findViewById(R.id.submit);
        sumbit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
    }
}

/*
 * Edits either the user's nickname or phone number, chosen by the "type" extra, and sends the
 * change with the session token through UserAction. The save action in the title bar checks the
 * visible field. It then passes the value and a type code, 1 for nickname and 3 for phone, to
 * changeUserInfo.
 */
package com.daltedor.sdg2c.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.daltedor.sdg2c.R;
import com.daltedor.sdg2c.misc.UserAction;
import com.daltedor.sdg2c.utils.ActivityCollectorUtils;
import com.daltedor.sdg2c.utils.KeyBoardUtil;
import com.daltedor.sdg2c.utils.PhoneNumberUtils;
import com.daltedor.sdg2c.utils.Prompt;
import com.daltedor.sdg2c.utils.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public class EditUserInfoActivity extends BaseActivity {

    private EditText name;
    private EditText phone;
    private TextView right_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getToolbarTitle().setText("编辑信息");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit_user_info;
    }

    @Override
    protected void initView() {
        name = (EditText) findViewById(R.id.name);
        phone = (EditText) findViewById(R.id.phone);
        right_title = (TextView) findViewById(R.id.right_title);
        right_title.setText("保存");
        String type = getIntent().getStringExtra("type");
        String value = getIntent().getStringExtra("value");
        // Type "name" shows the nickname field; any other value shows the phone field. The shown
        // field is prefilled with "value".
        if (type.equals("name")) {
            name.setVisibility(View.VISIBLE);
            name.setText(value);
        } else {
            phone.setVisibility(View.VISIBLE);
            phone.setText(value);
        }
        right_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("token", SharedPreferences.getInstance().getString("token"));

                int infoType = 1;
                String value;
                // The visible field, not the extra, decides which change is sent.
                if (name.getVisibility() == View.VISIBLE) {
                    value = name.getText().toString();
                    if (TextUtils.isEmpty(value)) {
                        Prompt.show("请输入您的昵称");
                        return;
                    } else {
                        params.put("nickName", value);
                    }
                } else {
                    infoType = 3;
                    value = phone.getText().toString();
                    // Only a number that isMobile accepts is sent; otherwise a prompt is shown and
                    // the request is not made.
                    if (PhoneNumberUtils.getInstance().isMobile(value)){
                        params.put("phone", value);
                    } else {
                        Prompt.show("请输入正确的电话号码");
                        return;
                    }
                }
                // The keyboard is closed only after validation passes.
                KeyBoardUtil.getInstance().closeKeyBoard(EditUserInfoActivity.this, view);
                ActivityCollectorUtils.getInstance().addActivity(EditUserInfoActivity.this);
                UserAction.getInstance(EditUserInfoActivity.this).changeUserInfo(params, infoType, value, true, null, null);
            }
        });
    }
}

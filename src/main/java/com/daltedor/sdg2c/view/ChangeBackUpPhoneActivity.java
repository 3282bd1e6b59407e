/*
 * Lets the user set a backup mobile number: the input is checked locally, then sent to the
 * user-info update endpoint, and the screen closes when the server accepts it.
 */
package com.daltedor.sdg2c.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.daltedor.sdg2c.R;
import com.daltedor.sdg2c.callback.JsonCallback;
import com.daltedor.sdg2c.misc.OkGoUtils;
import com.daltedor.sdg2c.utils.PhoneNumberUtils;
import com.daltedor.sdg2c.utils.Prompt;
import com.daltedor.sdg2c.utils.SharedPreferences;
import com.google.gson.Gson;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Screen for changing the backup phone number. The layout comes from getLayoutId, and initView
 * wires the phone field and the submit button, which checks the number and saves it on the account.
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
                // The empty check runs first, so a blank field gets its own message before the
                // format check.
                if (TextUtils.isEmpty(phone.getText().toString())) {
                    Prompt.show("手机号码不能为空！");
                } else if (!PhoneNumberUtils.getInstance().isMobile(phone.getText().toString())) {
                    Prompt.show("您输入的手机号码不正确！");
                } else {
                    changeBackUpPhone();
                }
            }
        });
    }

    /** Sends the number as the account's backupPhone through the user-info update. */
    private void changeBackUpPhone() {
        Map<String, String> params = new HashMap<>();
        params.put("token", SharedPreferences.getInstance().getString("token"));
        params.put("backupPhone", phone.getText().toString());
        HttpParams httpParams = new HttpParams();
        // The fields are sent as one JSON string under the form key "param", not as a JSON body.
        httpParams.put("param", new JSONObject(params).toString());
        OkGoUtils.getInstance().post("https://app.example/cschedulev1/security/user/updateInfo", httpParams, new JsonCallback<Object>() {
            @Override
            public void onSuccess(Response<Object> response) {
                try {
                    JSONObject jsonObject = new JSONObject(new Gson().toJson(response.body()));
                    // The server's message is shown in every case; the screen closes only when
                    // errcode is 0, and a missing errcode counts as -1.
                    Prompt.show(jsonObject.optString("message"));
                    if (jsonObject.optInt("errcode", -1) == 0) {
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, true);
    }
}

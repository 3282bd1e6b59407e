/*
 * Lets a user choose a first password. The two fields are checked in submit, then the SHA-256 hash
 * of the password is posted with the stored token. A response with errcode 0 opens HomeActivity
 * and closes this screen. Any other errcode shows the server's message and leaves the form as it
 * is.
 */
package com.daltedor.sdg2c.view;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.daltedor.sdg2c.R;
import com.daltedor.sdg2c.callback.JsonCallback;
import com.daltedor.sdg2c.misc.OkGoUtils;
import com.daltedor.sdg2c.misc.Urls;
import com.daltedor.sdg2c.model.SetPassWordModle;
import com.daltedor.sdg2c.utils.PassWordUtils;
import com.daltedor.sdg2c.utils.Prompt;
import com.daltedor.sdg2c.utils.Sha256Utils;
import com.daltedor.sdg2c.utils.SharedPreferences;
import com.google.gson.Gson;
import com.lzy.okgo.model.Response;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Where a user who has no password yet is sent after login: a password and its confirmation, saved through
 * Urls.MODIFYPASSWORD (no old password is asked while none is set), then on to HomeActivity.
 */
public class SetPassWordActivity extends BaseActivity {
    private EditText new_password, sure_password;

    @Override
    protected int getLayoutId() {
        return R.layout.content_froget_set_pass;
    }

    @Override
    protected void initView() {
        getToolbarTitle().setText("设置密码");
        new_password = (EditText) findViewById(R.id.new_password);
        sure_password = (EditText) findViewById(R.id.sure_password);
        findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit(new SetPassWordModle(new_password.getText().toString(), sure_password.getText().toString()));
            }
        });
    }

    /**
     * Checks run in order and only the first failure is shown: both fields filled, then the format
     * accepted by PassWordUtils, then equality of the two entries.
     */
    private void submit(SetPassWordModle modle) {
        if (TextUtils.isEmpty(modle.getPassWord()) || TextUtils.isEmpty(modle.getSurePassWord())) {
            Prompt.show("请填写信息");
        } else if (!PassWordUtils.getInstance().ispwd(modle.getPassWord())) {
            Prompt.show("密码由6~16位数字、字母或符号组成");
        } else if (!modle.getPassWord().equals(modle.getSurePassWord())) {
            Prompt.show("两次密码输入不一致");
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("token", SharedPreferences.getInstance().getString("token"));
            // The typed text is hashed here; params carries only the hash and the token.
            params.put("newPassword", Sha256Utils.getInstance().getSHA256StrJava(modle.getPassWord()));
            OkGoUtils.getInstance(this).post(Urls.MODIFYPASSWORD, new JSONObject(params), new JsonCallback<Object>() {
                @Override
                public void onSuccess(Response<Object> response) {
                    try {
                        // The body arrives as an untyped Object, so Gson turns it back into JSON
                        // text to read its fields.
                        JSONObject jsonObject = new JSONObject(new Gson().toJson(response.body()));
                        // A missing errcode defaults to -1 and is treated as a failure.
                        if (jsonObject.optInt("errcode", -1) == 0) {
                            startActivity(new Intent(SetPassWordActivity.this, HomeActivity.class));
                            // Closing this screen keeps Back from returning to the password form.
                            finish();
                        } else {
                            Prompt.show(jsonObject.optString("message"));
                        }
                    } catch (Exception e) {
                        // A body that cannot be read as a JSON object is only logged; the user
                        // sees no message.
                        e.printStackTrace();
                    }
                }
            });
        }
    }
}

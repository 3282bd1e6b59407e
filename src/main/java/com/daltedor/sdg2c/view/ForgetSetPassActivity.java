/*
 * Final step of a forget-password flow. It takes the phone, "verifycode" and userName from the
 * intent extras and asks for a new password twice. verify checks the two fields, and only then
 * does post send the SHA-256 of the password with user type "customer". A reply with errcode 0
 * closes the screen and shows a success prompt; any other reply shows the server's message. No
 * progress dialog is shown during the request.
 */
package com.daltedor.sdg2c.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.daltedor.sdg2c.R;
import com.daltedor.sdg2c.callback.JsonCallback;
import com.daltedor.sdg2c.utils.PassWordUtils;
import com.daltedor.sdg2c.utils.Prompt;
import com.daltedor.sdg2c.utils.Sha256Utils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ForgetSetPassActivity extends BaseActivity {
    private EditText new_password,sure_password;
    private Button submit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getToolbarTitle().setText("设置密码");
    }


    @Override
    protected int getLayoutId() {
        return R.layout.content_froget_set_pass;
    }

    @Override
    protected void initView() {
        new_password = (EditText)findViewById(R.id.new_password);
        sure_password = (EditText)findViewById(R.id.sure_password);
        submit = (Button)findViewById(R.id.submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent unless every check in verify passes.
                if(verify()){
                    post();
                }
            }
        });
    }

    private void post() {
        // The extras are read at submit time, not in onCreate; note the code key is lower-case
        // "verifycode".
        String phone  = getIntent().getStringExtra("phone");
        String code = getIntent().getStringExtra("verifycode");
        String userName = getIntent().getStringExtra("userName");
        Map<String,String> params = new HashMap<>();
        params.put("verifyCode",code);
        params.put("phone",phone);
        params.put("newPassword", Sha256Utils.getInstance().getSHA256StrJava(new_password.getText().toString()));
        params.put("userType","customer");
        params.put("userName",userName);

        JSONObject paramsJsonObject = new JSONObject(params);
        // The request is built directly with OkGo and a JSON body through upJson, rather than
        // through OkGoUtils.
        PostRequest<Object> request = OkGo.<Object>post("https://app-server.example/cschedulev1/security/user/forgetPassword")
                .upJson(paramsJsonObject);
        request.execute(new JsonCallback<Object>() {

            @Override
            public void onSuccess(Response<Object> response) {
                try {
                    JSONObject jsonObject = new JSONObject(new Gson().toJson(response.body()));
                    if (jsonObject.optInt("errcode", -1) == 0) {
                        // On success the screen finishes first and then shows the success prompt.
                        finish();
                        Prompt.show("修改成功!");
                    } else {
                        Prompt.show(jsonObject.optString("message"));
                    }
                } catch (Exception e) {
                    // Parse failures are only printed, so the user sees no prompt in that case.
                    e.printStackTrace();
                }
            }
        });
    }

    private boolean verify() {
        // Stays false unless every check passes, in this order: both fields filled, length 6 to
        // 16, ispwd accepts, the two fields equal. For example, "abc12" fails the length check,
        // and "abcdef" against "abcdeg" fails only at the last check. flag is computed before the
        // empty check, so ispwd also runs on an empty string.
        boolean result = false;
        String passWord = new_password.getText().toString();
        String surePassWord = sure_password.getText().toString();
        boolean flag = PassWordUtils.getInstance().ispwd(passWord);
        if (TextUtils.isEmpty(passWord) || TextUtils.isEmpty(surePassWord)) {
            Prompt.show("请填写信息");
        } else if (passWord.length() < 6 || passWord.length() > 16) {
            Prompt.show("密码由6~16位数字、字母或符号组成");
        } else if (!flag) {
            Prompt.show("密码格式不正确,请重新输入");
        } else if (!passWord.equals(surePassWord)) {
            Prompt.show("两次密码输入不一致");
        } else {
            result = true;
        }
        return result;
    }

}

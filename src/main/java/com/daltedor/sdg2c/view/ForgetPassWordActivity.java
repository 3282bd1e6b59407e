/*
 * Lets a user set a new password after proving ownership of a phone number with an SMS code, in
 * one of three modes chosen by the "action" intent extra. initView reads that extra to decide
 * whether the phone field is pre-filled and locked, and to pick the toolbar title. The code button
 * checks the number and hands it, with the button and a shared 60-second countdown, to
 * VerificationCode. The next button runs submit's checks and then post, which sends the SHA-256 of
 * the new password. On success, modify and changePhone also update the stored password hash, and
 * changePhone continues to ModificationPhoneNextActivity.
 */
package com.daltedor.sdg2c.view;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.daltedor.sdg2c.R;
import com.daltedor.sdg2c.callback.JsonCallback;
import com.daltedor.sdg2c.misc.OkGoUtils;
import com.daltedor.sdg2c.utils.ActivityCollectorUtils;
import com.daltedor.sdg2c.utils.PhoneNumberUtils;
import com.daltedor.sdg2c.utils.Prompt;
import com.daltedor.sdg2c.utils.RegularUtils;
import com.daltedor.sdg2c.utils.Sha256Utils;
import com.daltedor.sdg2c.utils.SharedPreferences;
import com.daltedor.sdg2c.utils.TimeCount;
import com.daltedor.sdg2c.utils.VerificationCode;
import com.lzy.okgo.model.Response;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ForgetPassWordActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Countdown shared with VerificationCode and tied to the code button; created in initView and
     * stopped in submit just before the request is sent.
     */
    private TimeCount time;
    /**
     * Shown when post starts and dismissed in both the success and error callbacks, so it never
     * stays up after a reply.
     */
    private ProgressDialog mDialog;
    private EditText user_name, verification_code, password, sure_password;
    private Button getVerificationCode, next;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_forget_pass_word;
    }

    @Override
    protected void initView() {
        // Must exist before any click, because post calls show on it without a null check.
        mDialog = new CustomProgressDialog(this, "小闪正在为您加载...", R.drawable.frame);
        user_name = (EditText) findViewById(R.id.user_name);
        password = (EditText) findViewById(R.id.password);
        sure_password = (EditText) findViewById(R.id.sure_password);
        verification_code = (EditText) findViewById(R.id.verification_code);
        getVerificationCode = (Button) findViewById(R.id.getVerificationCode);
        next = (Button) findViewById(R.id.next);
        getVerificationCode.setOnClickListener(this);
        next.setOnClickListener(this);
        // Draws the code button's text underlined.
        getVerificationCode.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        // 60000 ms in total with a 1000 ms tick gives 60 one-second steps.
        time = new TimeCount(60000, 1000, getVerificationCode);
        /**
         *从哪个地方进来修改密码的
         */
        if (getIntent().getStringExtra("action").equals("modify")) {
            user_name.setEnabled(false);
            user_name.setFocusable(false);
            user_name.setText(getIntent().getStringExtra("phone"));
            getToolbarTitle().setText("修改密码");
        } else if (getIntent().getStringExtra("action").equals("changePhone")) {
            user_name.setEnabled(false);
            user_name.setFocusable(false);
            user_name.setText(getIntent().getStringExtra("phone"));
            getToolbarTitle().setText("忘记密码");
        } else {
            user_name.setEnabled(true);
            user_name.setFocusable(true);
            getToolbarTitle().setText("忘记密码");
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.getVerificationCode) {
            // The empty check comes first so a blank field gets its own prompt rather than the
            // format error.
            if (TextUtils.isEmpty(user_name.getText().toString())) {
                Prompt.show("请填写手机号码");
            } else {
                boolean verify = PhoneNumberUtils.getInstance().isMobile(user_name.getText().toString());
                if (verify) {
                    // Only a number that passes isMobile is passed on, along with the button and
                    // the shared timer.
                    VerificationCode.getInstance(getVerificationCode, time).getVerificationCode(user_name.getText().toString());
                    // Moves the cursor into the code field so the received code can be typed
                    // straight away.
                    verification_code.setFocusable(true);
                    verification_code.setFocusableInTouchMode(true);
                    verification_code.requestFocus();
                } else {
                    Prompt.show("您输入的手机号码不正确！");
                }
            }
        } else if (id == R.id.next) {
            submit();

        }
    }

    /**
     * 提交修改之前应该验证各种信息的正确性
     */
    private void submit() {
        // Checks run in order and stop at the first failure, each showing its own prompt: phone
        // not empty, code not empty, code exactly 6 characters, password accepted by isPassWord,
        // confirmation equal. For example, code "12345" has length 5 and stops at the 6-digit
        // prompt, so no request is sent.
        String passWord = password.getText().toString();
        if (TextUtils.isEmpty(user_name.getText().toString())) {
            Prompt.show("请填写手机号码");
        } else if (TextUtils.isEmpty(verification_code.getText().toString())) {
            Prompt.show("请填写验证码");
        } else if (verification_code.getText().toString().length() != 6) {
            Prompt.show("请填写6位验证码");
        } else {
            boolean flag = RegularUtils.getInstance().isPassWord(passWord);
            if (!flag) {
                Prompt.show("密码由6~16位数字、字母或符号组成");
            } else {
                if (!password.getText().toString().equals(sure_password.getText().toString())) {
                    Prompt.show("两次输入的密码不一致");
                } else {
                    // The countdown is halted only once every check has passed, just before the
                    // request goes out.
                    time.stopCountDownTimer(time);
                    post();
                }
            }
        }
    }

    private void post() {
        Map<String, String> params = new HashMap<>();
        params.put("phone", user_name.getText().toString());
        // This screen sends user type "client"; ForgetSetPassActivity sends "customer" to the same
        // endpoint.
        params.put("userType", "client");
        params.put("verifyCode", verification_code.getText().toString());
        // Only the SHA-256 string from Sha256Utils is sent; the plain password never goes into
        // this request.
        params.put("newPassword", Sha256Utils.getInstance().getSHA256StrJava(password.getText().toString()));
        mDialog.show();
        OkGoUtils.getInstance().post("https://app-server.example/cschedulev1/security/user/forgetPassword", new JSONObject(params), new JsonCallback<Object>() {
            @Override
            public void onSuccess(Response<Object> response) {
                mDialog.dismiss();
                try {
                    Gson gson = new Gson();
                    // The body is turned back into JSON text through Gson and parsed with
                    // org.json, so optInt and optString can read it; a missing errcode reads as -1
                    // and counts as failure.
                    final JSONObject jsonObject = new org.json.JSONObject(gson.toJson(response.body()));
                    if (jsonObject.optInt("errcode", -1) == 0) {
                        // Only modify and changePhone overwrite the saved "password" preference
                        // with the new hash; the plain forget flow leaves it as it was.
                        if (getIntent().getStringExtra("action").equals("modify") || getIntent().getStringExtra("action").equals("changePhone")) {
                            SharedPreferences.getInstance().setString("password", Sha256Utils.getInstance().getSHA256StrJava(password.getText().toString()));
                        }
                        if (getIntent().getStringExtra("action").equals("changePhone")) {
                            // changePhone adds this activity to the collector, then passes the new
                            // password in plain text to ModificationPhoneNextActivity.
                            ActivityCollectorUtils.getInstance().addActivity(ForgetPassWordActivity.this);
                            Intent intent = new Intent(ForgetPassWordActivity.this, ModificationPhoneNextActivity.class);
                            intent.putExtra("password", password.getText().toString());
                            startActivity(intent);
                        }
                        // Every successful reply closes this screen, whichever action was used.
                        finish();
                    } else {
                        Prompt.show(jsonObject.optString("message"));
                    }
                } catch (Exception e) {
                    // Parse errors are only printed; the dialog was already dismissed at the top
                    // of onSuccess.
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Response<Object> response) {
                super.onError(response);
                mDialog.dismiss();
            }
        });
    }

}

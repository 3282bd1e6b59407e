/*
 * Requests an SMS verification code for a phone number. getVerificationCode validates the number,
 * disables the button and posts the request. A reply with errcode 0 starts the TimeCount, which
 * then drives the button countdown. The button and timer are static and are set by getInstance, so
 * getInstance must come before any request.
 */
package com.daltedor.sdg2c.utils;

import android.text.TextUtils;
import android.widget.Button;

import com.google.gson.Gson;
import com.daltedor.sdg2c.callback.JsonCallback;
import com.daltedor.sdg2c.misc.OkGoUtils;
import com.lzy.okgo.model.Response;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class VerificationCode {
    private static Button button;
    public static VerificationCode instance;
    private static TimeCount time;

    /**
     * Each call overwrites the shared button and timer, so callbacks of a pending request act on
     * whichever pair was set last.
     */
    public static synchronized VerificationCode getInstance(Button getVerificationCode, TimeCount times) {
        if (instance == null) {
            instance = new VerificationCode();
        }
        time = times;
        button = getVerificationCode;
        return instance;
    }

    //校验手机号是否满足格式，并获取验证码
    public void getVerificationCode(String phone) {
        // TextUtils.isEmpty treats both null and "" as empty.
        if (TextUtils.isEmpty(phone)) {
            Prompt.show("手机号码不能为空！");
        } else {
            boolean verify =  PhoneNumberUtils.getInstance().isMobile(phone);
            if (!verify) {
                Prompt.show("您输入的手机号码不正确！");
            } else {
                // Disabled while the request is in flight, so repeated taps cannot send duplicate
                // requests.
                button.setText("正在获取中...");
                button.setEnabled(false);
                getVerificationCodes(phone);
            }
        }
    }

    //获取验证码
    public void getVerificationCodes(String phone) {
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        OkGoUtils.getInstance().post("https://api.example/cschedulev1/security/message/get", new JSONObject(params), new JsonCallback<Object>() {
                @Override
                public void onSuccess(Response<Object> response) {
                    try {
                        // Re-enabled before parsing. On success, the timer's onTick then makes the
                        // button unclickable, and the label stays "正在获取中..." until the first tick.
                        button.setEnabled(true);
                        Gson gson = new Gson();
                        // The body is serialized back to JSON text with Gson so org.json can read
                        // it. A missing errcode defaults to -1 and takes the failure branch.
                        JSONObject jsonObject = new JSONObject(gson.toJson(response.body()));
                        //成功发送
                        int errcode = jsonObject.optInt("errcode", -1);
                        if (errcode == 0) {
                            time.start();
                            Prompt.show("获取验证码成功");
                        } else {
                            //发送验证码失败
                            button.setText("获取验证码");
                            button.setEnabled(true);
                            Prompt.show(jsonObject.optString("message"));
                        }
                    } catch (Exception e) {
                        // Parsing errors are only printed, and the button has already been
                        // re-enabled.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Response<Object> response) {
                    super.onError(response);
                    // A network or HTTP failure restores the button so the user can retry.
                    button.setEnabled(true);
                    button.setText("获取验证码");
                }
            });
    }
}

/*
 * Requests an SMS-style verification code for one phone number from one of three endpoints
 * (general, registration, password change), or checks a code the user typed, each as an
 * asynchronous JSON POST through OkGo. Every success handler turns the response body into a
 * JSONObject and reads "errcode". Only errcode 0 passes the response on to the caller's callback;
 * any other value shows a Prompt instead. Transport errors go straight to the caller's onError.
 * The phone number is fixed at construction and shared by all four requests, which need no
 * particular call order.
 */
package com.daltedor.sdg2c.misc;

import android.util.Log;

import com.google.gson.Gson;
import com.daltedor.sdg2c.callback.JsonCallback;
import com.daltedor.sdg2c.utils.Prompt;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class VerificationCode {
    private static String TAG = "VerificationCode";
    /**
     * Sent as the "phone" field in every request this object makes.
     */
    private String telephone;
    public VerificationCode(String telephone){
        this.telephone=telephone;
    }
    //请求验证码
    public void remoteFrom(JsonCallback<Object> callback) {
        // The map is wrapped in a JSONObject so upJson sends a JSON body rather than form fields.
        final Map<String, Object> params = new HashMap<>();
        params.put("phone", this.telephone);
        JSONObject jsonObj = new JSONObject(params);
        PostRequest request = OkGo.post("https://www.courier-app.example/cschedulev1/security/get_verification_code")
                .upJson(jsonObj);
        request.execute(new JsonCallback<Object>() {
            @Override
            public void onSuccess(Response<Object> response) {
                Gson gson = new Gson();
                    try {
                        // The body arrives as a plain Object; writing it to JSON text with Gson
                        // and reparsing lets org.json read fields by name.
                        JSONObject jsonBody = new JSONObject(gson.toJson(response.body()));
                        // A missing or non-numeric errcode falls back to -1 and counts as failure.
                        // For example, {"errcode":0} succeeds, while {} gives -1 and shows the
                        // failure prompt.
                        int status = jsonBody.optInt("errcode",-1);
                        if (status == 0) {
                            Log.i("onsuccess", "onsuccess");
                            Prompt.show("获取验证码成功");
                            // The caller receives the raw response, not the parsed JSONObject.
                            callback.onSuccess(response);
                        }else {
                                // The text here is generic, whereas the register and forget
                                // variants show the server's own message.
                                Prompt.show("获取验证码失败");
                        }
                    } catch (Exception e) {
                        // A parse failure is only logged, so in that case the caller's callback is
                        // never called.
                        Log.d(TAG, "e onSuccess exception, e=", e);
                    }
                }
            @Override
            public void onError(Response<Object> response) {
                Log.i("onfail", "onfail");
                // No prompt is shown on transport errors; the caller decides what to display.
                callback.onError(response);
            }
        });
    }
    //请求验证码--注册
    public void remoteFromRegister(JsonCallback<Object> callback) {
        final Map<String, Object> params = new HashMap<>();
        params.put("phone", this.telephone);
        JSONObject jsonObj = new JSONObject(params);
        PostRequest request = OkGo.post("https://www.courier-app.example/cschedulev1/security/register_verify_code")
                .upJson(jsonObj);
        request.execute(new JsonCallback<Object>() {
            @Override
            public void onSuccess(Response<Object> response) {
                Gson gson = new Gson();
                try {
                    JSONObject jsonBody = new JSONObject(gson.toJson(response.body()));
                    int status = jsonBody.optInt("errcode",-1);
                    if (status == 0) {
                        Log.i("onsuccess", "onsuccess");
                        Prompt.show("获取验证码成功");
                        callback.onSuccess(response);
                    }else {
                        Prompt.show(jsonBody.optString("message"));
                    }
                } catch (Exception e) {
                    Log.d(TAG, "e onSuccess exception, e=", e);
                }
            }
            @Override
            public void onError(Response<Object> response) {
                Log.i("onfail", "onfail");
                callback.onError(response);
            }
        });
    }
    //请求验证码--忘记
    public void remoteFromForget(JsonCallback<Object> callback) {
        final Map<String, Object> params = new HashMap<>();
        params.put("phone", this.telephone);
        JSONObject jsonObj = new JSONObject(params);
        PostRequest request = OkGo.post("https://www.courier-app.example/cschedulev1/security/change_verify_code")
                .upJson(jsonObj);
        request.execute(new JsonCallback<Object>() {
            @Override
            public void onSuccess(Response<Object> response) {
                Gson gson = new Gson();
                try {
                    JSONObject jsonBody = new JSONObject(gson.toJson(response.body()));
                    int status = jsonBody.optInt("errcode",-1);
                    if (status == 0) {
                        Log.i("onsuccess", "onsuccess");
                        Prompt.show("获取验证码成功");
                        callback.onSuccess(response);
                    }else {
                        Prompt.show(jsonBody.optString("message"));
                    }
                } catch (Exception e) {
                    Log.d(TAG, "e onSuccess exception, e=", e);
                }
            }
            @Override
            public void onError(Response<Object> response) {
                Log.i("onfail", "onfail");
                callback.onError(response);
            }
        });
    }
    //验证验证码
    public void check(String verificationCode, JsonCallback<Object> callback){
            HashMap<String, Object> params = new HashMap<>();
            params.put("phone",this.telephone);
            params.put("verifyCode", verificationCode);
            JSONObject jsonObj = new JSONObject(params);
            PostRequest request = OkGo.post("https://www.courier-app.example/cschedulev1/security/check_verification_code")
                    .upJson(jsonObj);
            request.execute(new JsonCallback<Object>() {
                @Override
                public void onSuccess(Response<Object> response) {
                    Gson gson = new Gson();
                    try {
                        JSONObject jsonBody = new JSONObject(gson.toJson(response.body()));
                        Log.d(TAG, "onSuccess: jsonBody=" + jsonBody.toString());
                        int status = jsonBody.optInt("errcode",-1);
                        // Only errcode 0 is accepted; the server's message is shown for anything
                        // else.
                        if(status == 0) {
                            callback.onSuccess(response);
                        }else {
                            Prompt.show(jsonBody.optString("message"));
                        }
                    }catch(Exception e) {
                        // Exceptions are printed only, and the caller is not notified.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Response<Object> response) {
                    callback.onError(response);
                }
            });
        }
}

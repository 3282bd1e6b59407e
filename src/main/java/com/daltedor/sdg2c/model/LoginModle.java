/*
 * Holds a username and password, and posts login requests to the login endpoint as form
 * parameters, with the password replaced by its MD5Utils encoding. Both checkLoginVisible
 * overloads start an asynchronous OkGo request and return at once, with null or false. The
 * server's "status" field is therefore only surfaced through Prompt inside the success handler,
 * after the method has returned.
 */
package com.daltedor.sdg2c.model;

import com.google.gson.Gson;
import com.daltedor.sdg2c.callback.JsonCallback;
import com.daltedor.sdg2c.utils.MD5Utils;
import com.daltedor.sdg2c.utils.Prompt;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import org.json.JSONObject;

public class LoginModle implements ILogin {
    private String username;
    private String pwd;

    public LoginModle(String userName,String passWord) {
        this.username = userName;
        this.pwd = passWord;
    }
    @Override
    public String getUserName() {
        return username;
    }

    @Override
    public String getPassWord() {
        return pwd;
    }

    @Override
    public String checkLoginVisible(String phoneNumber,String passWord,int loginType,String phonecode) {
        // A one-element array lets the anonymous callback write to a captured local. The write
        // happens in the callback, after this method has already returned null.
        final String[] status = new String[1];
        HttpParams params = new HttpParams();
        params.put("username", phoneNumber);
        // The password is sent as MD5Utils' ecode result rather than as typed.
        params.put("password", MD5Utils.getInstance().ecode(passWord));
        params.put("type", loginType);
        // Only loginType 1 adds "code". Any other type, such as 0, sends just username, password
        // and type.
        if (loginType == 1) {
            params.put("code", phonecode);
        }
        PostRequest post = OkGo.<Object>post("https://www.courier-app.example/cschedulev1/security/user/login")
                .params(params);
        post.execute(new JsonCallback<Object>() {
            @Override
            public void onSuccess(Response<Object> response) {
                try {
                    Gson gson = new Gson();
                    JSONObject jsonBody = new JSONObject(gson.toJson(response.body()));
                    // get throws if "status" is missing; that exception is caught below and
                    // printed. toString makes a numeric status work too.
                    status[0] = jsonBody.get("status").toString();
                    Prompt.show(status[0]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Response<Object> response) {
                // Errors go only to the base JsonCallback handling; nothing is prompted here.
                super.onError(response);
            }
        });
        return null;
    }

    @Override
    public boolean checkLoginVisible(String userName, String passWord) {
            HttpParams params = new HttpParams();
            params.put("username", userName);
            params.put("password", MD5Utils.getInstance().ecode(passWord));
            OkGo.<Object>post("https://www.courier-app.example/cschedulev1/security/user/login")
                    .params(params)
                    .execute(new JsonCallback<Object>() {
                        @Override
                        public void onSuccess(Response<Object> response) {
                            try {
                                Gson gson = new Gson();
                                JSONObject jsonBody = new JSONObject(gson.toJson(response.body()));
                                String status = jsonBody.get("status").toString();
                                Prompt.show(status);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        @Override
                        public void onError(Response<Object> response) {
                            super.onError(response);
                        }
                    });
            return false;
    }
}

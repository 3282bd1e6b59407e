/*
 * Lets the user change the account password. The submit button runs verify, which reads the three
 * fields, hashes the new password with SHA-256 and checks the inputs. Only when every check passes
 * does post send the token with the hashed old and new passwords. If the server returns errcode 0,
 * the stored password is replaced with the new hash and the screen closes; otherwise the server's
 * message is shown.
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
import com.daltedor.sdg2c.utils.SharedPreferences;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * @Description 修改密码界面
 */
public class ModificationPassWordActivity extends BaseActivity {

    private EditText oldPsd;
    private EditText new_password;
    private EditText sure_password;

    private Button submit;

    private String oldPassWord;
    private String passWord;
    private String surePassWord;

    /**
     * Set by verify even when the checks fail; post sends the value from the most recent
     * successful verify.
     */
    private String passWord256;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getToolbarTitle().setText("修改密码");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_modification_pass_word;
    }

    @Override
    protected void initView() {
        oldPsd = (EditText) findViewById(R.id.old_password);
        new_password = (EditText) findViewById(R.id.new_password);
        sure_password = (EditText) findViewById(R.id.sure_password);
        submit = (Button) findViewById(R.id.submit);

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (verify()) {
                 post();
                }
            }
        });
    }

    private void post() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", SharedPreferences.getInstance().getString("token"));
        // The old password is hashed at send time, while the new one reuses the hash computed in
        // verify.
        params.put("password", Sha256Utils.getInstance().getSHA256StrJava(oldPassWord));//原密码
        params.put("newPassword", passWord256);//新密码
        JSONObject paramsJsonObject = new JSONObject(params);
        OkGo.<Object>post("https://www.app-server.example/cschedulev1/security/custmermodifycode")
                .upJson(paramsJsonObject)
                .execute(new JsonCallback<Object>() {
                             @Override
                             public void onSuccess(Response<Object> response) {
                                 try {
                                     Gson gson = new Gson();
                                     JSONObject jsonObject = new JSONObject(gson.toJson(response.body()));
                                     // A missing errcode counts as -1, so the change is treated as
                                     // failed.
                                     if (jsonObject.optInt("errcode", -1) == 0) {
                                         Prompt.show("修改成功");
                                         // The stored password is the SHA-256 hash, not the typed
                                         // text.
                                         SharedPreferences.getInstance().setString("password", passWord256);
                                         finish();
                                     } else {
                                         Prompt.show(jsonObject.get("message").toString());
                                     }
                                 } catch (Exception e) {
                                 }
                             }
                         }

                );
    }

    private boolean verify() {

        boolean isVerify = false;
        oldPassWord = oldPsd.getText().toString();
        passWord = new_password.getText().toString();
        surePassWord = sure_password.getText().toString();

        // The hash is computed before any check, so it exists even for input that will be
        // rejected.
        passWord256 = Sha256Utils.getInstance().getSHA256StrJava(passWord);

        boolean isPassWord = PassWordUtils.getInstance().ispwd(passWord);

        // Checks run in order and only the first failure is shown: a 5-character new password gets
        // the length message whether or not its format would pass. Allowed lengths are 6 to 16
        // inclusive.
        if (TextUtils.isEmpty(oldPassWord) || TextUtils.isEmpty(passWord) || TextUtils.isEmpty(surePassWord)) {
            Prompt.show("请填写信息");
        } else if (passWord.length() < 6 || passWord.length() > 16) {
            Prompt.show("密码由6~16位数字、字母或符号组成");
        } else if (!isPassWord) {
            Prompt.show("密码格式不正确,请重新输入");
        } else if (!passWord.equals(surePassWord)) {
            Prompt.show("两次密码输入不一致");
        } else {
            isVerify = true;
        }

        return isVerify;

    }

}

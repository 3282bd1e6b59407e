/*
 * Runs a login screen with two modes, password and SMS code, and shows whichever input row matches
 * the current mode. A single onClick dispatches every registered view by id, reading the phone,
 * password and code fields fresh on each tap. Visibility acts as shared state: password_layout's
 * visibility picks the login type and which field verify requires, and image_code's visibility
 * decides whether the typed picture code is checked against codeUtils before UserAction.submit
 * runs. The value submit returns goes into error_Frequency and decides through showImageCode
 * whether the picture-code row appears. Fields are assigned in initView, so they must be bound
 * before any click arrives.
 */
package com.daltedor.sdg2c.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.daltedor.sdg2c.R;
import com.daltedor.sdg2c.misc.UserAction;
import com.daltedor.sdg2c.utils.CodeUtils;
import com.daltedor.sdg2c.utils.DialogUtils;
import com.daltedor.sdg2c.utils.Prompt;
import com.daltedor.sdg2c.utils.TimeCount;
import com.daltedor.sdg2c.utils.VerificationCode;

public class LoginActivity extends BaseActivity implements View.OnClickListener{

    private Button back_btn;
    private TextView change_way;
    private EditText et_username,et_password,et_code;
    private Button login,code_password;
    private ImageView delete_username,delete_password,image;
    private ToggleButton eye;
    /**
     * Built in initView with a 60000 ms span and a 1000 ms step together with the send-code
     * button; it is handed to VerificationCode on each send and stopped before opening password
     * recovery.
     */
    private TimeCount time;
    private RelativeLayout password_layout,code_layout,image_code;
    private EditText image_text;
    private TextView forget_passWord,deal_phone,protocol;
    private View line;
    /**
     * Holds the value returned by the last submit; at 3 or more the picture-code row is shown.
     */
    private int error_Frequency=0;
    /**
     * Set by getLoginType just before submit: "1" for password mode, "0" for code mode.
     */
    private String type;
    /**
     * The instance whose getCode is compared with the typed picture code; it is fetched again and
     * redrawn on each tap of the image and after each mismatch.
     */
    private CodeUtils codeUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void initView() {
        back_btn =  findViewById(R.id.back_btn);
        delete_username =  findViewById(R.id.delete_username);
        delete_password =  findViewById(R.id.delete_password);
        image = (ImageView) findViewById(R.id.image);
        line = findViewById(R.id.line);
        image.setOnClickListener(this);
        image_code = (RelativeLayout) findViewById(R.id.image_code);
        password_layout = (RelativeLayout) findViewById(R.id.password_layout);
        code_layout = (RelativeLayout) findViewById(R.id.code_layout);
        deal_phone = (TextView) findViewById(R.id.deal_phone);
        protocol = (TextView) findViewById(R.id.protocol);
        code_password = (Button) findViewById(R.id.code_password);
        change_way =  findViewById(R.id.change_way);
        et_password =  findViewById(R.id.et_password);
        et_username =  findViewById(R.id.et_username);
        image_text = (EditText) findViewById(R.id.image_text);
        et_code =  findViewById(R.id.et_code);
        forget_passWord =  findViewById(R.id.forget_password);
        login =  findViewById(R.id.login);
        eye =  findViewById(R.id.eye);
        login.setOnClickListener(this);
        deal_phone.setOnClickListener(this);
        forget_passWord.setOnClickListener(this);
        protocol.setOnClickListener(this);

        //更改登录方式
        change_way.setOnClickListener(this);
        //清除账号
        delete_username.setOnClickListener(this);
        //清除密码
        delete_password.setOnClickListener(this);
        //发送验证码
        code_password.setOnClickListener(this);
        //返回
        back_btn.setOnClickListener(this);
        //密码可见切换
        eye.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    et_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });



        // Draws a first picture code at start-up, so a code to compare against exists even while
        // its row is still hidden.
        codeUtils = CodeUtils.getInstance();
        Bitmap bitmap = codeUtils.createBitmap();
        image.setImageBitmap(bitmap);
        //发送验证码按钮添加下划线
        code_password.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        //输入框监听删除按钮
        et_username.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (et_username.getText().length() > 0) {
                    delete_username.setVisibility(View.VISIBLE);
                } else {
                    delete_username.setVisibility(View.GONE);
                }
            }

        });

        et_password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (et_password.getText().length() > 0) {
                    delete_password.setVisibility(View.VISIBLE);
                } else {
                    delete_password.setVisibility(View.GONE);
                }
            }

        });
        time = new TimeCount(60000, 1000,code_password);

    }
    /**
     * Derives the mode from layout visibility rather than a separate flag, so anything that
     * changes password_layout's visibility also changes the submitted type.
     */
    private void getLoginType(){
        if(password_layout.getVisibility()==View.VISIBLE){
            type="1";
        }else {
            type="0";
        }
    }
    @Override
    public void onClick(View v) {
       // All three inputs are read and trimmed on every click, including clicks that never use
       // them.
       String phone=et_username.getText().toString().trim();
       String pswStr=  et_password.getText().toString().trim();
       String code=et_code.getText().toString().trim();
       Log.i("pswStrAndCode",pswStr.length()+"==="+code.length());
        switch (v.getId()) {

            case R.id.back_btn:
                LoginActivity.this.finish();
                break;

            case R.id.change_way:
                // The label text itself serves as the mode flag, so this literal must match the
                // text set in the else branch exactly, or the toggle stops switching. Password
                // mode also shows the forgot-password link; code mode hides it.
                if (change_way.getText().toString().equals("使用密码登录")) {
                    forget_passWord.setVisibility(View.VISIBLE);
                    change_way.setText("快捷免密登录");
                    password_layout.setVisibility(View.VISIBLE);
                    code_layout.setVisibility(View.GONE);
                } else {
                    forget_passWord.setVisibility(View.GONE);
                    change_way.setText("使用密码登录");
                    code_layout.setVisibility(View.VISIBLE);
                    password_layout.setVisibility(View.GONE);
                }
                break;
            case R.id.code_password://发送验证码
                // The trimmed phone is passed even when it is empty, and focus then moves to the
                // code field so the user can type the received code.
                VerificationCode.getInstance(code_password,time).getVerificationCode(phone);
                et_code.setFocusable(true);
                et_code.setFocusableInTouchMode(true);
                et_code.requestFocus();
                break;
            case R.id.deal_phone:
                DialogUtils.getInstance().callPhone(this,deal_phone.getText().toString());
                break;
            case R.id.delete_password:
                et_password.setText("");
                break;
            case R.id.delete_username:
                et_username.setText("");
                break;
            case R.id.forget_password://忘记密码
                // Stops the send-code countdown before leaving, then passes the typed phone and
                // the action "forget" as extras.
                time.stopCountDownTimer(time);
                Intent intent=new Intent(LoginActivity.this, ForgetPassWordActivity.class);
                intent.putExtra("phone",phone);
                intent.putExtra("action","forget");
                startActivity(intent);
                break;
            case R.id.image://图形验证码
                // Tapping the picture replaces both the image and the code it is checked against.
                codeUtils = CodeUtils.getInstance();
                Bitmap bitmap = codeUtils.createBitmap();
                image.setImageBitmap(bitmap);
                break;
            case R.id.login:
              // Order matters here: verify the fields, fix the type, check the picture code only
              // while its row is visible, then submit. Each failed check returns early, so nothing
              // is submitted.
              if(verify(phone,pswStr)){
                  getLoginType();
                  Log.i("pswStrAndCodeAndType",pswStr.length()+"==="+code.length()+"==="+type);
                  if (image_code.getVisibility() == View.VISIBLE) {
                      if (TextUtils.isEmpty(image_text.getText().toString())) {
                          Prompt.show("请输入验证码！");
                          return;
                      } else if (!codeUtils.getCode().equalsIgnoreCase(image_text.getText().toString())) {
                          codeUtils = CodeUtils.getInstance();
                          image.setImageBitmap(codeUtils.createBitmap());
                          Prompt.show("验证码输入不正确！");
                          return;
                      }
                  }
                  // submit returns the count before this attempt's reply; a failed reply shows the
                  // row again with the new count.
                  error_Frequency = UserAction.getInstance(this).submit(type,code,phone,pswStr,this);
                  // For example, a returned 2 keeps the row and its divider hidden, while a
                  // returned 3 shows both.
                  showImageCode(error_Frequency);
              }
                break;
            case  R.id.protocol://用户协议
                String url="https://www.app-host.example";
                // The port and path appended depend on whether the base string contains the host
                // name.
                if (url.indexOf("app-host.example")==-1) {
                    url = url + ":43535/cschedule/#/userAgreement";
                } else {
                    url = url + ":447/cschedule/#/userAgreementt";
                }
                // The agreement page opens in WebViewActivity, which receives the built url and a
                // title as extras.
                Intent agreementIntent=new Intent(this, WebViewActivity.class);
                agreementIntent.putExtra("url",url);
                agreementIntent.putExtra("title","快兔用户协议");
                startActivity(agreementIntent);
                break;

        }
    }
    /**
     * An empty phone fails first. After that, the mode decides the check: password mode requires
     * the trimmed password, and code mode requires the code field, which is read untrimmed here,
     * so spaces alone pass this check.
     */
    private boolean verify(String userName,String pswStr){
        boolean valid=false;
        if(TextUtils.isEmpty(userName)){
            Prompt.show("手机号不能为空");
            return  valid;
        }
        if(password_layout.getVisibility()==View.VISIBLE){
            if(TextUtils.isEmpty(pswStr)){
                Prompt.show("密码不能为空");
                return  valid;
            }
        }else {
            if(TextUtils.isEmpty(et_code.getText().toString())){
                Prompt.show("请输入验证码");
                return valid;
            }
        }
        valid=true;
        return  valid;
    }

    /**
     * At 3 or more the divider line and the picture-code row are shown together, and below 3 both
     * are hidden; because the check in onClick depends on this visibility, this method also turns
     * picture-code checking on or off.
     */
    public void showImageCode(int error_Frequency) {
        if (error_Frequency >= 3) {
            line.setVisibility(View.VISIBLE);
            image_code.setVisibility(View.VISIBLE);
        } else {
            line.setVisibility(View.GONE);
            image_code.setVisibility(View.GONE);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

}

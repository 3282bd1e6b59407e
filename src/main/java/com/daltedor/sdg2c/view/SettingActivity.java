/*
 * Account settings menu: every row first requires a login, then opens the matching screen or logs
 * the user out through UserAction.
 */
package com.daltedor.sdg2c.view;

import android.content.Intent;
import android.view.View;

import com.daltedor.sdg2c.R;
import com.daltedor.sdg2c.misc.UserAction;

/**
 * Account settings: change password, change phone, change backup phone, and log out.
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    protected void initView() {
        getToolbarTitle().setText("设置");
        findViewById(R.id.modify_password).setOnClickListener(this);
        findViewById(R.id.modify_phone).setOnClickListener(this);
        findViewById(R.id.change_backup_phone).setOnClickListener(this);
        // All four rows share this activity's onClick, which tells them apart by view id.
        findViewById(R.id.login_out).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Every row is an account row: a logged-out user is sent to LoginActivity instead.
        if (!UserAction.getInstance().hasLogin()) {
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }
        // Reached only with a login, so even the log-out row sends a logged-out user to
        // LoginActivity instead.
        switch (view.getId()) {
            case R.id.modify_password:
                startActivity(new Intent(this, ModificationPassWordActivity.class));
                break;
            case R.id.modify_phone:
                startActivity(new Intent(this, ModificationPhoneActivity.class));
                break;
            case R.id.change_backup_phone:
                startActivity(new Intent(this, ChangeBackUpPhoneActivity.class));
                break;
            case R.id.login_out:
                // This screen is left open here; what follows the logout is up to UserAction.
                UserAction.getInstance(this).loginOut(this);
                break;
            // An id not listed above does nothing.
            default:
                break;
        }
    }
}

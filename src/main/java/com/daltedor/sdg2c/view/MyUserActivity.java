/*
 * Shows the user's account page: nine text views act as entries to other screens, and an amount
 * owed plus a payment deadline are fetched from the server. initView binds the views, registers
 * this activity as their click listener and then starts the request in getData. getData posts the
 * stored token as a JSON body. On errcode 0 it parses the nested "result" text and stores its
 * "debt" value in repaymentString. onClick later passes that value to the repayment screen as the
 * "money" extra.
 */
package com.daltedor.sdg2c.view;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.daltedor.sdg2c.R;
import com.daltedor.sdg2c.callback.JsonCallback;
import com.daltedor.sdg2c.utils.DateUtils;
import com.daltedor.sdg2c.utils.Prompt;
import com.daltedor.sdg2c.utils.SharedPreferences;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MyUserActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Bound in initView; all except repayment and date are registered as clickable entries.
     */
    private TextView company, message, repayment, date, now_repayment, history, bill, evaluation, platform_terms, setting, service_center;
    /**
     * Holds the "debt" text from the latest successful response, or "0" when the result is empty;
     * it starts empty, so a repayment click before any response sends "".
     */
    private String repaymentString = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getToolbarTitle().setText("我的");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_user;
    }

    @Override
    protected void initView() {
        // initView ends by calling getData, so every field the network callback touches is
        // assigned before the request starts.
        company = (TextView) findViewById(R.id.company);
        message = (TextView) findViewById(R.id.message);
        repayment = (TextView) findViewById(R.id.repayment);
        date = (TextView) findViewById(R.id.date);
        now_repayment = (TextView) findViewById(R.id.now_repayment);
        history = (TextView) findViewById(R.id.history);
        bill = (TextView) findViewById(R.id.bill);
        evaluation = (TextView) findViewById(R.id.evaluation);
        platform_terms = (TextView) findViewById(R.id.platform_terms);
        setting = (TextView) findViewById(R.id.setting);
        service_center = (TextView) findViewById(R.id.service_center);
        company.setOnClickListener(this);
        message.setOnClickListener(this);
        now_repayment.setOnClickListener(this);
        history.setOnClickListener(this);
        bill.setOnClickListener(this);
        evaluation.setOnClickListener(this);
        platform_terms.setOnClickListener(this);
        setting.setOnClickListener(this);
        service_center.setOnClickListener(this);
        getData();

    }

    @Override
    public void onClick(View view) {
        // Stays null when no branch builds an Intent, and the null check below then starts
        // nothing.
        Intent intent = null;
        switch (view.getId()) {
            case R.id.company:
                intent = new Intent(this, CompanyInfoActivity.class);
                break;
            case R.id.message:
                intent = new Intent(this, MessageCenterActivity.class);
                break;
            case R.id.now_repayment:
                intent = new Intent(this, RepaymentActivity.class);
                // Sends whatever repaymentString holds at click time, so the extra depends on
                // whether getData's response has already been processed.
                intent.putExtra("money", repaymentString);
                break;
            case R.id.history:
                intent = new Intent(this, RefundRecordActivity.class);
                break;
            case R.id.bill:
                intent = new Intent(this, MyBillActivity.class);
                break;
            case R.id.evaluation:

                break;
            case R.id.platform_terms:
                // The web view screen receives the page address and toolbar title as extras.
                intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("url", "https://www.service-host.example:450/#/customerServiceProtocol");
                intent.putExtra("title", "平台条款");
                break;
            case R.id.setting:
                intent = new Intent(this, SettingActivity.class);
                break;
            case R.id.service_center:
                intent = new Intent(this, CallCenterActivity.class);
                break;
            default:
                break;
        }
        if (intent != null) {
            startActivity(intent);
        }
    }



    private void getData() {
        Map<String, String> params = new HashMap<>();
        // The request body is a JSON object with a single "token" key taken from the stored
        // preferences.
        params.put("token", SharedPreferences.getInstance().getString("token"));
        JSONObject paramsJsonObject = new JSONObject(params);
        OkGo.<Object>post("https://www.service-host.example/cschedulev1/account/custmerpayaccount").upJson(paramsJsonObject).execute(new JsonCallback<Object>() {
            @Override
            public void onSuccess(Response<Object> response) {
                try {
                    Gson gson = new Gson();
                    // The callback delivers the body as a generic Object; serializing it back to
                    // JSON text with Gson lets org.json read fields with defaults.
                    JSONObject jsonObject = new JSONObject(gson.toJson(response.body()));
                    Log.i("resultObject0", jsonObject.toString());

                    // optInt falls back to -1, so a missing errcode is treated as a failure.
                    if (jsonObject.optInt("errcode", -1) == 0) {
                        final JSONObject resultObject;
                        // optString returns "" when "result" is absent, which leads to the "0"
                        // branch; otherwise the nested object is parsed from its text form.
                        if (!jsonObject.optString("result").equals("")) {
                            resultObject = new JSONObject(jsonObject.optString("result"));
                            Log.i("resultObject1", resultObject.toString());
                            // The date label is updated on the UI thread because this code runs
                            // inside the network callback.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Log.i("enter最迟还款日", "enter最迟还款日");
                                    // Example: debt "120.5" is stored and, being above zero, the
                                    // deadline is formatted by DateUtils and shown after the
                                    // label; with debt "0" the date view keeps its layout text.
                                    repaymentString = resultObject.optString("debt");
                                    Log.i("应还金额", repaymentString);
                                    if (Double.valueOf(repaymentString) > 0 && resultObject.optString("deadline") != null) {
                                        date.setText("最迟还款日 " + DateUtils.getInstance().stringToDateYearMonthDay(resultObject.optString("deadline")));

                                    }
                                }
                            });
                        } else {
                            repaymentString = "0";

                        }
                        repayment.setText(repaymentString);
                    } else {
                        // The server's message is shown as a prompt; get throws if the key is
                        // missing, and the catch below handles that.
                        Prompt.show(jsonObject.get("message").toString());
                    }
                } catch (Exception e) {
                    // Any parse failure is only printed; the views keep their current values.
                    e.printStackTrace();

                }
            }
        });
    }
}

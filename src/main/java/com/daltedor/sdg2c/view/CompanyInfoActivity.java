/*
 * Loads the logged-in customer's company profile by posting the stored token, then fills eight
 * labels with the customer, company, contact, sales and project names and phone numbers. initView
 * binds every label before calling getData, because the reply handler writes into them. Tapping
 * the contact phone opens the dialer with the number currently shown.
 */
package com.daltedor.sdg2c.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.daltedor.sdg2c.R;
import com.daltedor.sdg2c.callback.JsonCallback;
import com.daltedor.sdg2c.utils.Prompt;
import com.daltedor.sdg2c.utils.SharedPreferences;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CompanyInfoActivity extends BaseActivity implements View.OnClickListener{

    private TextView customer_text;//项目客户名称
    private TextView company_name_text;//公司全称
    private TextView contact_people_text;//联系人
    private TextView contact_phone_text;//联系电话

    private TextView sell_counselor_phone_text;//销售顾问
    private TextView sell_phone_text;//销售顾问电话
    private TextView project_counselor_text;//项目顾问
    private TextView phone_text;//项目顾问电话

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getToolbarTitle().setText("企业信息");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_company_info;
    }

    @Override
    protected void initView() {
        customer_text = (TextView) findViewById(R.id.customer_text);
        company_name_text = (TextView) findViewById(R.id.company_name_text);
        contact_people_text = (TextView) findViewById(R.id.contact_people_text);
        contact_phone_text = (TextView) findViewById(R.id.contact_phone_text);
        // Only the contact phone responds to taps; the sales and project phone labels do not.
        contact_phone_text.setOnClickListener(this);

        sell_counselor_phone_text = (TextView) findViewById(R.id.sell_counselor_phone_text);
        sell_phone_text = (TextView) findViewById(R.id.sell_phone_text);
        project_counselor_text = (TextView) findViewById(R.id.project_counselor_text);
        phone_text = (TextView) findViewById(R.id.phone_text);

        // Called last so that every label is bound before the reply can arrive.
        getData();
    }

    private void getData() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", SharedPreferences.getInstance().getString("token"));
        JSONObject paramsJsonObject = new JSONObject(params);
        Log.i("paramsJsonObject", paramsJsonObject.toString());
        String url = "https://app-api.example/cschedulev1/customermanage/customer/query";
        OkGo.<Object>post(url)
                .upJson(paramsJsonObject)
                .execute(new JsonCallback<Object>() {
                    @Override
                    public void onSuccess(Response<Object> response) {
                        try {
                            Gson gson = new Gson();
                            JSONObject jsonObject = new JSONObject(gson.toJson(response.body()));
                            // A reply without errcode defaults to -1 and goes to the message
                            // branch.
                            if (jsonObject.optInt("errcode", -1) == 0) {
                                // optString returns the nested object's JSON text, which is parsed
                                // again; a missing result gives "" and a JSONException, which is
                                // only logged, so the labels stay empty.
                                JSONObject resultObject = new JSONObject(jsonObject.optString("result"));
                                Log.i("resultObject", resultObject.toString());
                                // The label writes are posted to the UI thread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        customer_text.setText(resultObject.optString("customerName"));
                                        company_name_text.setText(resultObject.optString("companyFname"));
                                        contact_people_text.setText(resultObject.optString("contractName"));
                                        contact_phone_text.setText(resultObject.optString("contractPhone"));

                                        sell_counselor_phone_text.setText(resultObject.optString("saleName"));
                                        sell_phone_text.setText(resultObject.optString("salePhone"));
                                        project_counselor_text.setText(resultObject.optString("projectName"));
                                        phone_text.setText(resultObject.optString("projectPhone"));
                                    }
                                });
                            } else {
                                // get throws when "message" is absent; the exception is caught and
                                // only logged, so no prompt appears.
                                Prompt.show(jsonObject.get("message").toString());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.contact_phone_text:
                // Dials the label's current text, which before the reply arrives is whatever the
                // layout holds.
                callPhone(contact_phone_text.getText().toString());
                break;
            default:
                break;
        }
    }

    public void callPhone(String phoneNum) {
        // ACTION_DIAL opens the dialer with the number filled in; unlike ACTION_CALL it needs no
        // CALL_PHONE permission granted at runtime.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        // A label showing "12345" becomes the URI "tel:12345".
        Uri data = Uri.parse("tel:" + phoneNum);
        intent.setData(data);
        startActivity(intent);
    }
}

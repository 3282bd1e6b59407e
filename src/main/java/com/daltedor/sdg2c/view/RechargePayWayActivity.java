/*
 * Lets the user pick one of three payment channels for a recharge amount and pays through the
 * matching SDK. The amount comes from the launching intent's money extra and the card from its
 * cardId extra. payType is set by the radio clicks, defaults to 0 (WeChat) and is sent to the
 * backend as repayWay. The backend's result then drives one SDK: WeChat through IWXAPI.sendReq,
 * Alipay through PayTask on a worker thread that reports back through mHandler, or UnionPay
 * through an activity whose answer arrives in onActivityResult. onResume also finishes the screen
 * when a shared-preferences flag reads success.
 */
package com.daltedor.sdg2c.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.daltedor.sdg2c.R;
import com.daltedor.sdg2c.alipay.AuthResult;
import com.daltedor.sdg2c.alipay.PayResult;
import com.daltedor.sdg2c.callback.JsonCallback;
import com.daltedor.sdg2c.utils.Prompt;
import com.daltedor.sdg2c.utils.SharedPreferences;
import com.daltedor.sdg2c.utils.Utils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RechargePayWayActivity extends BaseActivity implements View.OnClickListener {

    private RadioButton aPay;
    private RadioButton wxPay;
    private RadioButton unionPay;
    private TextView pay_money;
    private TextView pay;
    private Button submit;
    private CustomProgressDialog dialog;
    /**
     * 0 means WeChat, 1 means Alipay, and any other value means UnionPay; setView and pay both
     * branch this way.
     */
    private int payType = 0;
    /**
     * Registered in onCreate, then used both to check that WeChat is installed and to send the pay
     * request.
     */
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getToolbarTitle().setText("立即支付");
        String money = getIntent().getStringExtra("money");
        setViewText(money, money);
        // createWXAPI gets no app id here; registerApp supplies one before any request is sent.
        api = WXAPIFactory.createWXAPI(this, null);
        api.registerApp("YOUR_WECHAT_APP_ID");
        // Dialog with no message; pay shows it, and dismissDialog, onError, onActivityResult,
        // mHandler and onResume close it.
        dialog = new CustomProgressDialog(this, "", R.drawable.frame);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pay_recharge;
    }

    @Override
    protected void initView() {
        wxPay = (RadioButton) findViewById(R.id.wxpay);
        aPay = (RadioButton) findViewById(R.id.apay);
        unionPay = (RadioButton) findViewById(R.id.union);
        pay_money = (TextView)findViewById(R.id.pay_money);
        pay = (TextView)findViewById(R.id.pay);
        submit = (Button) findViewById(R.id.submit);
        wxPay.setOnClickListener(this);
        aPay.setOnClickListener(this);
        unionPay.setOnClickListener(this);
        submit.setOnClickListener(this);
    }

    /**
     * Only the first argument is shown, prefixed with a currency sign; the second is ignored.
     */
    private void setViewText(String pay_moneyString, String payString){
        pay_money.setText("¥" + pay_moneyString);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag ends up empty after every resume whatever it held, so a stored success finishes
        // this screen only once. Resuming also closes a dialog left open while the payment app was
        // in front.
        if(SharedPreferences.getInstance().getString("RechargePayWayActivity").equals("success")){
            SharedPreferences.getInstance().setString("RechargePayWayActivity", "success");
            finish();
        }
        dismissDialog();
        SharedPreferences.getInstance().setString("RechargePayWayActivity", "");
    }

    /**
     * Each radio click stores its choice in payType and redraws the group; submit pays with
     * whatever payType holds. The WeChat choice writes payForm with this screen's name, while the
     * other two clear a separate payWay key.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.wxpay:
                payType = 0;
                SharedPreferences.getInstance().setString("payForm","RechargePayWayActivity");
                setView(true);
                break;
            case R.id.apay:
                payType = 1;
                SharedPreferences.getInstance().setString("payWay","");
                setView(true);
                break;
            case R.id.union:
                payType = 2;
                SharedPreferences.getInstance().setString("payWay","");
                setView(true);
                break;

            case R.id.submit:
                pay(payType);
                break;
        }
    }

    /**
     * With isCheck true, exactly one button ends up checked: the one that matches payType, with
     * UnionPay for any value other than 0 or 1.
     */
    private void setView(boolean isCheck) {
        if (payType == 0) {
            wxPay.setChecked(isCheck);
            aPay.setChecked(!isCheck);
            unionPay.setChecked(!isCheck);
        } else if (payType == 1) {
            wxPay.setChecked(!isCheck);
            aPay.setChecked(isCheck);
            unionPay.setChecked(!isCheck);
        } else {
            wxPay.setChecked(!isCheck);
            aPay.setChecked(!isCheck);
            unionPay.setChecked(isCheck);
        }
    }

    /**
     * Builds the repayment request. Category 2 and mode InCharge are fixed, repayWay is the chosen
     * channel, and cardId falls back to -1 when the intent has none. The dialog stays up until an
     * SDK result, an error or the next onResume closes it.
     */
    private void pay(final int payType) {
        HashMap params = new HashMap();
        params.put("token", SharedPreferences.getInstance().getString("token"));
        params.put("spbillCreateIp", Utils.getIPAddress(this));
        params.put("repayWay", payType);
        params.put("category", 2);
        params.put("transactionMode", "InCharge");
        params.put("cardId", getIntent().getLongExtra("cardId", -1));
        JSONObject paramsJson = new JSONObject(params);
        dialog.show();
        OkGo.<Object>post("https://www.payments-backend.example/cschedulev1/paymentCenter/payment/repayment")
                .upJson(paramsJson)
                .execute(new JsonCallback<Object>() {
                    @Override
                    public void onSuccess(Response<Object> response) {
                        try {
                            Gson gson = new Gson();
                            JSONObject jsonObject = new JSONObject(gson.toJson(response.body()));
                            // A non-zero or missing errcode closes the dialog and shows the server
                            // message; nothing goes to any SDK.
                            if (jsonObject.optInt("errcode", -1) == 0) {
                                if (payType == 0) {
                                    // WeChat's result comes back to this screen, the preset WeChat choice included.
                                    SharedPreferences.getInstance().setString("payForm","RechargePayWayActivity");
                                    // result holds a JSON object whose fields fill the WeChat
                                    // PayReq one to one. A missing field throws, and the exception
                                    // is only logged, so the dialog stays shown.
                                    JSONObject json = new JSONObject(jsonObject.optString("result"));
                                    PayReq req = new PayReq();
                                    req.appId = json.getString("appid");
                                    req.partnerId = json.getString("partnerid");
                                    req.prepayId = json.getString("prepayid");
                                    req.nonceStr = json.getString("noncestr");
                                    req.timeStamp = json.getString("timestamp");
                                    req.packageValue = json.getString("package");
                                    req.sign = json.getString("sign");
                                    // Without WeChat installed, the dialog closes, a prompt is
                                    // shown and no request is sent.
                                    if (!api.isWXAppInstalled()) {
                                        dismissDialog();
                                        Prompt.show("系统检测您未安装微信,请您先安装微信");
                                    } else {
                                        api.sendReq(req);
                                    }
                                } else if (payType == 1) {
                                    // For Alipay, result is the order string, passed unchanged to
                                    // payV2.
                                    final String orderInfo = jsonObject.optString("result");
                                    // payV2 waits until the payment ends, so it runs on its own
                                    // thread and hands its result map to mHandler, which handles
                                    // it on the main thread.
                                    Runnable payRunnable = new Runnable() {
                                        @Override
                                        public void run() {
                                            PayTask alipay = new PayTask(RechargePayWayActivity.this);
                                            Map<String, String> result = alipay.payV2(orderInfo, true);
                                            Message msg = new Message();
                                            msg.what = SDK_PAY_FLAG;
                                            msg.obj = result;
                                            mHandler.sendMessage(msg);
                                        }
                                    };
                                    Thread payThread = new Thread(payRunnable);
                                    payThread.start();
                                } else {
                                    // UnionPay gets the order string and mMode; its answer comes
                                    // back through onActivityResult.
                                    String orderInfo = jsonObject.optString("result");
                                    UPPayAssistEx.startPayByJAR(RechargePayWayActivity.this, PayActivity.class, null, null, orderInfo, mMode);
                                }
                            } else {
                                dismissDialog();
                                Prompt.show(jsonObject.optString("message"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Response<Object> response) {
                        super.onError(response);
                        // Closes the dialog with no prompt here beyond what the base callback
                        // does.
                        dialog.dismiss();
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        dismissDialog();
        if (data != null) {
            String msg = "";
            String payResult = data.getExtras().getString("pay_result");
            if (payResult.equalsIgnoreCase("success")) {
                msg = "支付成功！";
                finish();
            } else if (payResult.equalsIgnoreCase("fail")) {
                msg = "支付失败！";
            } else if (payResult.equalsIgnoreCase("cancel")) {
                msg = "用户取消了支付";
            }
            Prompt.show(msg);
        }
    }

    /**
     * Message codes for mHandler: pay posts SDK_PAY_FLAG from the Alipay thread, and SDK_AUTH_FLAG
     * selects the auth-result branch.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_AUTH_FLAG = 2;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            dismissDialog();
            switch (msg.what) {
                case SDK_PAY_FLAG:
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Prompt.show("支付成功");
                        finish();
                    } else {
                        Prompt.show("支付失败");
                    }
                    break;
                case SDK_AUTH_FLAG:
                    // An auth result counts as granted only with status 9000 and result code 200;
                    // the auth code is shown either way.
                    AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                    String authStatus = authResult.getResultStatus();
                    if (TextUtils.equals(authStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                        Prompt.show("授权成功\n" + String.format("authCode:%s", authResult.getAuthCode()));
                    } else {
                        Prompt.show("授权失败" + String.format("authCode:%s", authResult.getAuthCode()));
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The check is needed because several paths may reach here after the dialog is already closed.
     */
    private void dismissDialog() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Mode string passed to UPPayAssistEx.startPayByJAR.
     */
    private final String mMode = "00";
}

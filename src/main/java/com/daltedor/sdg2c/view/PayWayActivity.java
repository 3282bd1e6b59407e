/*
 * Drives one bill payment in a fixed order. onCreate reads billId and payMoney from the launching
 * Intent, starts a balance query and registers with WeChat, and the radio buttons set payType.
 * Submit then posts the repayment request built from those fields. On errcode 0 the server's JSON
 * is routed by payType to goWXPay or goAPay, and each closes the progress dialog once the SDK has
 * the request. Alipay's result comes back through mHandler on the main thread, while a WeChat
 * result is read from the shared "payResp" preference when this screen resumes. Either success
 * path opens PaySuccessActivity and finishes this screen.
 */
package com.daltedor.sdg2c.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.daltedor.sdg2c.R;
import com.daltedor.sdg2c.alipay.AuthResult;
import com.daltedor.sdg2c.alipay.PayResult;
import com.daltedor.sdg2c.callback.JsonCallback;
import com.daltedor.sdg2c.misc.OkGoUtils;
import com.daltedor.sdg2c.utils.Prompt;
import com.daltedor.sdg2c.utils.SharedPreferences;
import com.daltedor.sdg2c.utils.Utils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Lets the user settle bill billId for payMoney with WeChat (payType 0) or Alipay (1). It
 * posts a repayment request, then hands the server's signed "result" to the chosen SDK. The
 * outcome comes back through mHandler for Alipay and through the "payResp" key in onResume for
 * WeChat.
 */
public class PayWayActivity extends BaseActivity implements View.OnClickListener {
    private static final int SDK_AUTH_FLAG = 2;
    /**
     * Tag for the Alipay result map that the payment thread posts to mHandler.
     */
    private static final int SDK_PAY_FLAG = 1;
    private LinearLayout input_money_layout;
    private TextView input_money;
    private RadioButton wxpay, apay;
    private LinearLayout back;
    private Button user, btn_message, submit;
    private String payMoney;

    /**
     * Sent to the server as repayWay and also used to pick the SDK. It starts at 0, so WeChat is
     * used if submit is pressed without touching a radio button.
     */
    private int payType = 0;//0微信1阿里

    /**
     * WeChat API handle, created and registered in onCreate. goWXPay uses it to check that WeChat
     * is installed and to send the pay request.
     */
    private IWXAPI api;

    /**
     * Shown while the repayment request is in flight. It is dismissed on a network error, on a
     * non-zero errcode, or once goWXPay or goAPay has handed off to its SDK.
     */
    private CustomProgressDialog dialog;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getToolbarTitle().setText("支付");
        // The bill id arrives under the "resultCode" extra. If that extra is missing, the id is 0
        // and is posted as billId.
        billId = getIntent().getLongExtra("resultCode", 0);
        payMoney = getIntent().getStringExtra("payMoney");
        dialog = new CustomProgressDialog(this, "", R.drawable.frame);
        Log.i("resultCode1payMoney", billId + "===" + payMoney);
        get();

//      支付
        api = WXAPIFactory.createWXAPI(this, null);
        // Runs once per screen, before any submit can reach goWXPay and its sendReq.
        api.registerApp("YOUR_WECHAT_APP_ID");
    }


    @Override
    protected int getLayoutId() {
        return R.layout.pay_way;
    }


    @Override
    protected void initView() {
        input_money_layout = (LinearLayout) findViewById(R.id.input_money_layout);
        submit = (Button) findViewById(R.id.submit);
        input_money = (TextView) findViewById(R.id.input_money);
        // Reads the extra again rather than relying on the field, so the amount shown matches the
        // same extra that is later sent as totalFee.
        payMoney = getIntent().getStringExtra("payMoney");
        input_money.setText(payMoney);
        wxpay = (RadioButton) findViewById(R.id.wxpay);
        apay = (RadioButton) findViewById(R.id.apay);

        submit.setOnClickListener(this);
        wxpay.setOnClickListener(this);
        apay.setOnClickListener(this);
    }


    /**
     * Both checked states are derived from payType, which keeps the two radio buttons exclusive. A
     * value of 3 unchecks both.
     */
    private void setView() {
        if (payType == 0) {
            wxpay.setChecked(true);
            apay.setChecked(false);
        } else if (payType == 1) {
            wxpay.setChecked(false);
            apay.setChecked(true);
        } else if (payType == 3) {
            apay.setChecked(false);
            wxpay.setChecked(false);
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.wxpay:
                payType = 0;
                setView();
                break;
            case R.id.apay:
                payType = 1;
                setView();
                break;
            case R.id.submit:
                pay(payType);
                // Disabled right after the request is queued, so further taps cannot post it
                // again. onSuccess and onError turn it back on when the server answers.
                submit.setEnabled(false);
                break;
        }
    }

    private void goPaySuccess() {
        Intent intent = new Intent(this, PaySuccessActivity.class);
        startActivity(intent);
    }


    /**
     * Builds the repayment body from the current state. It takes the token from preferences,
     * payType as repayWay, the bill id, and payMoney passed through as the string totalFee.
     * transactionMode and category are fixed, and the device IP from Utils goes in as
     * spbillCreateIp.
     */
    private Map<String, Object> getRepaymentParams() {
        Map<String, Object> params = new HashMap<>();
        params.put("token", SharedPreferences.getInstance().getString("token"));
        params.put("transactionMode", "TrackPay");
        params.put("repayWay", payType);
        params.put("category", 2);
        params.put("spbillCreateIp", Utils.getIPAddress
                (this));
        params.put("billId", billId);
        params.put("totalFee", payMoney);

        Log.i("payType", payType + "==");
        return params;
    }

    /**
     * Set once in onCreate from the Intent and read only when the repayment body is built.
     */
    private long billId;

    /**
     * The payType parameter shadows the field. The callback therefore routes by the value chosen
     * when submit was pressed, even if a radio button changes while the request is running.
     */
    private void pay(final int payType) {
        JSONObject paramsJson = new JSONObject(getRepaymentParams());
        dialog.show();
        OkGo.<Object>post("https://app-server.example/cschedulev1/paymentCenter/payment/repayment")
                .upJson(paramsJson)
                .execute(new JsonCallback<Object>() {
//                  Object指定解析类型
                    @Override
                    public void onSuccess(Response<Object> response) {
                        try {
                            Gson gson = new Gson();
                            // Round-trips the body through Gson to get an org.json object, so
                            // optInt and optString work whatever concrete type the callback
                            // produced.
                            JSONObject jsonObject = new JSONObject(gson.toJson(response.body()));
                            Log.i("payjsonObject===", jsonObject.toString());
                            // A missing errcode defaults to -1 and is handled like any other
                            // failure: the server's message is shown.
                            if (jsonObject.optInt("errcode", -1) == 0) {
                                if (payType == 0) {
                                    goWXPay(jsonObject);
                                } else if (payType == 1) {
                                    goAPay(jsonObject);
                                } else if (payType == 3) {
                                    goBalancePay(jsonObject);
                                }
                            } else {
                                dialog.dismiss();
                                Prompt.show(jsonObject.optString("message"));
                            }

                            // Runs after either branch, so a rejected request can be submitted
                            // again.
                            submit.setEnabled(true);

                        } catch (Exception e) {
                            Log.e("PAY_GET", "异常：" + e.getMessage());
                        }
                    }

                    //加载失败是会回调此方法，一般加载失败是在加载结束，解析之前，所以数据体相关的东西都为空
                    @Override
                    public void onError(Response<Object> response) {
                        // On a transport or parse failure, the dialog is closed and submit is
                        // enabled for another attempt.
                        super.onError(response);
                        dialog.dismiss();
                        submit.setEnabled(true);
                    }

                });


    }

    private void goBalancePay(JSONObject jsonObject) {
        Log.i("BalancePayResult===", jsonObject.toString());
    }

    private void goAPay(JSONObject jsonObject) {
        Log.i("APayResult===", jsonObject.toString());
        final String orderInfo = jsonObject.optString("result");   // 订单信息
        /**
         * 完整的符合支付宝参数规范的订单信息
         */
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(PayWayActivity.this);
                // payV2 blocks until the user leaves the Alipay flow, so it runs on payThread. Its
                // result map goes to mHandler so that UI work happens on the main thread.
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
        // Dismissed as soon as the thread starts, not when payment ends. mHandler reports the
        // outcome later.
        dialog.dismiss();
    }

    private void goWXPay(JSONObject jsonObject) {
        try {
            // The "result" field holds the WeChat order as a JSON string, which is parsed a second
            // time here. Any missing key makes getString throw, so sendReq is never reached.
            JSONObject json = new JSONObject(jsonObject.optString("result"));
            PayReq req = new PayReq();
            req.appId = json.getString("appid");
            req.partnerId = json.getString("partnerid");
            req.prepayId = json.getString("prepayid");
            req.nonceStr = json.getString("noncestr");
            req.timeStamp = json.getString("timestamp");
            req.packageValue = json.getString("package");
            req.sign = json.getString("sign");
            // 在支付之前，如果应用没有注册到微信，应该先调用IWXMsg.registerApp将应用注册到微信
            if (api.isWXAppInstalled()) {
                // Clears the "payForm" entry just before control passes to WeChat.
                SharedPreferences.getInstance().removeKey("payForm");
                // The WeChat outcome does not come back to this method. onResume checks the
                // "payResp" preference when the user returns.
                api.sendReq(req);
                dialog.dismiss();
            } else {
                Prompt.show("系统检测您未安装微信,请您先安装微信");
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only the exact value "success" counts. Anything else leaves the screen open for another
        // try.
        String resp = SharedPreferences.getInstance().getString("payResp");
        Log.i("pay===222", "===" + resp);
        if (!TextUtils.isEmpty(resp) && "success".equals(resp)) {
            Log.i("pay===333", "===" + resp);
            Intent intent = new Intent(PayWayActivity.this, PaySuccessActivity.class);
            startActivity(intent);
            finish();
            // Still runs even though finish() was already called, which clears the flag so the
            // same success cannot open a second success screen.
            SharedPreferences.getInstance().removeKey("payResp");

        }
    }

    /**
     * Built while the activity is constructed on the main thread, so it binds to the main looper.
     * handleMessage therefore runs there even though the Alipay thread sends the message.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    Log.i("payResult===", payResult.toString());
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    // Only "9000" is treated as paid; it sets the "deposited" flag to true and
                    // moves to PaySuccessActivity. "6002" shows a network hint, and any other
                    // status shows a generic failure; both of these set "deposited" to false.
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        Prompt.show("支付成功");
                        SharedPreferences.getInstance().setBoolean("deposited", true);
                        finish();
                        Intent intent = new Intent(PayWayActivity.this, PaySuccessActivity.class);
                        startActivity(intent);
                    } else {
                        // 判断resultStatus 为非"9000"则代表可能支付失败
                        // "8000"代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                        if (TextUtils.equals(resultStatus, "6002")) {
                            Prompt.show("支付失败,请检查网络设置");
                            SharedPreferences.getInstance().setBoolean("deposited", false);
                        } else {
                            // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                            Prompt.show("支付失败");
                            SharedPreferences.getInstance().setBoolean("deposited", false);
                        }
                    }
                    break;
                }
                case SDK_AUTH_FLAG: {
                    @SuppressWarnings("unchecked")
                    AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                    String resultStatus = authResult.getResultStatus();

                    // 判断resultStatus 为“9000”且result_code
                    // 为“200”则代表授权成功，具体状态码代表含义可参考授权接口文档
                    if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                        Prompt.show("授权成功\n" + String.format("authCode:%s", authResult.getAuthCode()));

                    } else {
                        // 其他状态值则为授权失败
                        Prompt.show("授权失败" + String.format("authCode:%s", authResult.getAuthCode()));
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Asks the server for the account balance and compares it with payMoney. payMoney is parsed
     * before errcode is checked, so a null or non-numeric amount throws into the catch and nothing
     * is shown.
     */
    private void get(){
        Map<String, Object> params = new HashMap<>();
        params.put("token", SharedPreferences.getInstance().getString("token"));
        OkGoUtils.getInstance().post("https://app-server.example/cschedulev1/finance/query/client_app/balance", new JSONObject(params), new JsonCallback<Object>() {
            @Override
            public void onSuccess(Response<Object> response) {
                try {
                    Gson gson = new Gson();
                    JSONObject jsonObject = new JSONObject(gson.toJson(response.body()));
                    Double inputMoney = Double.valueOf(payMoney);
                    if (jsonObject.optInt("errcode", -1) == 0) {
                        JSONObject result = jsonObject.optJSONObject("result");
                        // optDouble returns NaN if balance is missing, and any comparison with NaN
                        // is false.
                        Double balance = result.optDouble("balance");
                        if(inputMoney > balance){
                            //余额不足弹框

                        }
                    } else {
                        Prompt.show(jsonObject.optString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            //加载失败是会回调此方法，一般加载失败是在加载结束，解析之前，所以数据体相关的东西都为空
            @Override
            public void onError(Response<Object> response) {
                super.onError(response);
            }

        });

    }

}

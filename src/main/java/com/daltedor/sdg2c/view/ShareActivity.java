/*
 * Shows the invite-a-friend screen: it builds a referral link from the stored userId, renders that
 * link as a QR code, fetches the invitee count and reward amount from the server, and hands the
 * link and QR bitmap to the one-key share dialog for WeChat, WeChat Moments, QQ or QZone. initView
 * fills shareUrl and mBitmap before it calls getData, and showShare reads both fields. A completed
 * share triggers post, which reports share points for the same userId; its reply is not read.
 */
package com.daltedor.sdg2c.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.google.gson.Gson;
import com.daltedor.sdg2c.R;
import com.daltedor.sdg2c.callback.JsonCallback;
import com.daltedor.sdg2c.utils.Base64Utils;
import com.daltedor.sdg2c.utils.Prompt;
import com.daltedor.sdg2c.utils.QRCodeUtil;
import com.daltedor.sdg2c.utils.SharedPreferences;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Acts as its own click listener, so onClick dispatches on the clicked view's id.
 */
public class ShareActivity extends BaseActivity implements View.OnClickListener{
    private ImageView imageView;
    private ImageView back;
    private TextView award_money;
    private TextView look_rule;
    private TextView wechat;
    private TextView wechat_motent;
    private TextView qq;
    private TextView qzone;
    /**
     * QR bitmap built once in initView; it is shown on screen and passed as image data to every
     * share.
     */
    private Bitmap mBitmap;
    private TextView success;
    private TextView share_history;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getToolbarTitle().setText("邀请好友");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_share;
    }

    @Override
    protected void initView() {
        this.share_history = (TextView) findViewById(R.id.share_history);
        this.qzone = (TextView) findViewById(R.id.qzone);
        this.qq = (TextView) findViewById(R.id.qq);
        this.wechat_motent = (TextView) findViewById(R.id.wechat_motent);
        this.success = (TextView) findViewById(R.id.success);
        this.look_rule = (TextView) findViewById(R.id.look_rule);
        this.award_money = (TextView) findViewById(R.id.award_money);
        this.back = (ImageView) findViewById(R.id.back);
        this.imageView = (ImageView) findViewById(R.id.iv);
        this.wechat = (TextView) findViewById(R.id.wechat);

        back.setOnClickListener(this);
        look_rule.setOnClickListener(this);
        wechat.setOnClickListener(this);
        wechat_motent.setOnClickListener(this);
        qq.setOnClickListener(this);
        qzone.setOnClickListener(this);
        share_history.setOnClickListener(this);

        //1. 将你的logo转为Bitmap
        Bitmap logo = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        String url = "https://www.courier-app.example";

        String cacheUser = Base64Utils.decode(SharedPreferences.getInstance().getString("cacheUser"));
        Log.d("cacheUser",cacheUser);

        String userId = SharedPreferences.getInstance().getString("userId");

        // The literal base contains the checked host, so the else branch runs and port 450 is
        // inserted, giving base + ":450/bitMatrix/index.html?&userId=" + userId.
        if (url.indexOf("courier-app.example")==-1){
            shareUrl =url+"/bitMatrix/index.html?&userId="+userId;
        }else{
            shareUrl =url+":450/bitMatrix/index.html?&userId="+userId;
        }


        Log.i("shareUrl",shareUrl);

        // Encodes shareUrl with the launcher icon as the logo; the same bitmap is displayed here
        // and later shared.
        mBitmap = QRCodeUtil.createQRCodeBitmap(shareUrl,260,logo,0.2f);

        imageView.setImageBitmap(mBitmap);
        // Stats are requested only after the views are bound, because the reply writes into
        // success and award_money.
        getData();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id){
            case R.id.back:
                onBackPressed();
                break;
            case R.id.look_rule:
                Intent intent = new Intent(ShareActivity.this, WebViewActivity.class);
                String url = "https://www.courier-app.example";
                String rulesUrl;
                // Same host check as in initView, so the rules page also gets port 450 and the
                // "#/rewardRules" route; WebViewActivity receives it through the url and title
                // extras.
                if (url.indexOf("courier-app.example")==-1){
                    rulesUrl = url+"/#/rewardRules";
                }else{
                    rulesUrl = url+":450/#/rewardRules";
                }
                intent.putExtra("url", rulesUrl);
                intent.putExtra("title", "邀请规则");
                startActivity(intent);
                break;
            // The four share buttons differ only in the platform name passed to showShare.
            case R.id.wechat:
                showShare(Wechat.NAME,mBitmap);
                break;
            case R.id.wechat_motent:
                showShare(WechatMoments.NAME,mBitmap);
                break;
            case R.id.qq:
                showShare(QQ.NAME, mBitmap);
                break;
            case R.id.qzone:
                showShare(QZone.NAME, mBitmap);
                break;
        }
    }


    /**
     * 获取已邀请人数和奖励金额
     */
    private void getData() {
        // The request body is a JSON object holding only the stored token.
        Map<String, Object> param = new HashMap<>();
        param.put("token", SharedPreferences.getInstance().getString("token"));

        OkGo.<Object>post("https://www.courier-app.example/cschedulev1/trunkcenter/custmeraddtask")
                .upJson(new JSONObject(param))
                .execute(new JsonCallback<Object>() {
                    @Override
                    public void onSuccess(Response<Object> response) {
                        JSONObject jsonObject;
                        Gson gson = new Gson();
                        try {
                            // The body arrives as a generic Object, so Gson serialises it back to
                            // JSON text and org.json reparses it to read fields by name.
                            jsonObject = new JSONObject(gson.toJson(response.body()));
                            // A missing errcode defaults to -1, so only an explicit 0 updates the
                            // labels; any other code leaves their previous text.
                            int errcode = jsonObject.optInt("errcode", -1);
                            if (errcode == 0) {
                                JSONObject result = jsonObject.optJSONObject("result");
                                // optDouble falls back to 0 and String.valueOf prints a decimal
                                // point, e.g. 12.5 shows as "12.5元" and a missing value as "0.0元".
                                awardedMoney = String.valueOf(result.optDouble("awardedMoney", 0));
                                success.setText(result.optInt("inviteeCount", 0) + "人");
                                award_money.setText(awardedMoney + "元");
                            }
                        } catch (Exception e) {
                            // A missing result object makes optJSONObject return null, and the
                            // exception this causes on the next call lands here, leaving both
                            // labels untouched.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Response<Object> response) {
                        super.onError(response);
                        // A failed request only shows a toast; the labels keep whatever text they
                        // had.
                        Prompt.show("网络错误！");
                    }
                });
    }



    /**
     * Builds a one-key share for the given platform name; with null the platform is left unset and
     * none of the per-platform blocks below match, so only title and text are set.
     */
    private void showShare(String platform, Bitmap bitmap) {
        final OnekeyShare oks = new OnekeyShare();
        if (platform != null) {
            oks.setPlatform(platform);
        }

        // 关闭sso授权
        oks.disableSSOWhenAuthorize();

        // title标题，微信、QQ、QQ空间等平台使用
        oks.setTitle("闪电狗司机端");
        // text是分享文本，所有平台都需要这个字段
        oks.setText("立即注册，成为闪电狗司机");
        // Each block runs only when platform equals its literal name; the WeChat targets get the
        // link through setUrl plus the QR bitmap as image data, while the QQ targets use
        // setTitleUrl.
        if("Wechat".equals(platform)) {
            Log.i("Share", "Wechat");
            oks.setUrl(shareUrl);
            oks.setImageUrl("https://www.courier-app.example:450/uploadfile/logo/logo.png");
            oks.setImageData(bitmap);
        }

        // 微信朋友圈使用
        if("WechatMoments".equals(platform)) {
            Log.i("Share", "WechatMoments");
            oks.setUrl(shareUrl);
            oks.setImageUrl("https://www.courier-app.example:450/uploadfile/logo/logo.png");

            oks.setImageData(bitmap);
        }

        // 分享qq使用
        if("QQ".equals(platform)) {
            Log.i("Share", "QQ");
            oks.setTitleUrl(shareUrl);
        }

        // 分享qq空间使用
        if("QZone".equals(platform)) {
            Log.i("Share", "QZone");
            oks.setTitleUrl(shareUrl);
            oks.setImageUrl("https://www.courier-app.example:450/uploadfile/logo/logo.png");
            // QZone additionally names the site and points the site link at the same share URL.
            oks.setSite("闪电狗司机端");
            oks.setSiteUrl(shareUrl);
        }

        // The listener reports each outcome with a toast; only onComplete also contacts the
        // server.
        oks.setCallback(new PlatformActionListener() {

            @Override
            public void onError(Platform sharePlatform, int action, Throwable throwable) {
                // 回调信息，可以在这里获取详细的分享错误信息
                Prompt.show("分享失败");
                Log.i("分享", throwable.toString());
            }

            // Awards share points through post before confirming; the success toast appears
            // whether or not that request succeeds.
            @Override
            public void onComplete(Platform sharePlatform, int action, HashMap<String, Object> result) {
                // 分享成功后提交分享积分
                post();
                Prompt.show("分享成功");
                Log.i("分享", "onComplete");
            }

            @Override
            public void onCancel(Platform sharePlatform, int action) {
                // 取消分享
                Prompt.show("取消分享");
                Log.i("分享", "onCancel");
            }
        });

        // 启动分享
        oks.show(ShareActivity.this);
    }



    /**
     * Set in initView and read by showShare; it stays null until initView has run.
     */
    private String shareUrl;
    /**
     * Last awarded amount as text; empty until getData gets an errcode of 0.
     */
    private String awardedMoney = "";

    /**
     * Reports a completed share by posting the stored userId with score "5" and type "SHARE" as
     * JSON; both callbacks ignore the reply apart from the base error handling.
     */
    private void post() {


        Map<String, Object> param = new HashMap<>();
        param.put("userId", SharedPreferences.getInstance().getString("userId"));
        param.put("score", "5");
        param.put("type", "SHARE");

        OkGo.<Object>post("https://www.courier-app.example/cschedulev1/driverManage/driver/update_score")
                .upJson(new JSONObject(param))
                .execute(new JsonCallback<Object>() {
                    @Override
                    public void onSuccess(Response<Object> response) {
                    }

                    @Override
                    public void onError(Response<Object> response) {
                        super.onError(response);
                    }
                });
    }


}

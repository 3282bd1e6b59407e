/*
 * Lists the user's unused coupons page by page in a pull-to-refresh list and lets them redeem a
 * code or scan a QR code. getData posts token, page, pageSize and status. Each successful response
 * appends rows to the list shared with the adapter, and isNext advances page and controls
 * load-more. A successful exchange resets page and the list and reloads. Scanning asks for camera
 * and storage permissions and turns the flashlight on when the light sensor reads below 50 lux.
 * onActivityResult checks the scanned text. The sensor is started in initView and stopped in
 * onDestroy.
 */
package com.daltedor.sdg2c.view;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.daltedor.sdg2c.R;
import com.daltedor.sdg2c.adapter.MyWraparoundAdapter;
import com.daltedor.sdg2c.callback.JsonCallback;
import com.daltedor.sdg2c.misc.OkGoUtils;
import com.daltedor.sdg2c.utils.LightSensorManager;
import com.daltedor.sdg2c.utils.Prompt;
import com.daltedor.sdg2c.utils.SharedPreferences;
import com.daltedor.sdg2c.utils.TimeUtil;
import com.daltedor.sdg2c.widget.XListView;
import com.lzy.okgo.model.Response;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yzq.zxinglibrary.android.CaptureActivity;
import com.yzq.zxinglibrary.bean.ZxingConfig;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyWraparoundActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {

    /**
     * Shown for first-page loads and for redemptions; dismissed in both success and error
     * callbacks.
     */
    private ProgressDialog mDialog;
    private XListView xListView;
    private MyWraparoundAdapter mAdapter;

    /**
     * Shared with the adapter. Each page is appended here; it is cleared on refresh, after an
     * exchange and when the first page comes back empty.
     */
    private List<JSONObject> data = new ArrayList<>();
    /**
     * Next page to request: reset to 1 on refresh and after an exchange, advanced only by isNext.
     */
    private int page = 1;
    /**
     * Rows per request; it is also the divisor for the page count and the threshold below which
     * load-more is turned off.
     */
    private int pageSize = 20;
    /**
     * Placeholder shown by noDataView when the first page has no rows.
     */
    private View no_data;
    private TextView history, right_title;
    private Button exchange;
    private EditText input;
    private RelativeLayout search;
    /**
     * 扫码请求码
     **/
    private int REQUEST_CODE_SCAN = 111;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getToolbarTitle().setText("我的卷包");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_wraparound;
    }

    @Override
    protected void initView() {

        // Started here so getLight has a reading by the time the user scans.
        LightSensorManager.getInstance().start(this);
        mDialog = new CustomProgressDialog(this, "小闪正在为您加载...", R.drawable.frame);
        no_data = findViewById(R.id.no_data);
        history = (TextView) findViewById(R.id.history);
        search = (RelativeLayout) findViewById(R.id.search);
        right_title = (TextView) findViewById(R.id.right_title);
        right_title.setText("扫一扫");
        input=(EditText)findViewById(R.id.input);
        exchange=(Button)findViewById(R.id.exchange);
        history.setOnClickListener(this);
        right_title.setOnClickListener(this);
        exchange.setOnClickListener(this);
        xListView = (XListView) findViewById(R.id.xListView);
        xListView.setPullRefreshEnable(true);
        // Load-more stays off until a response lets isNext report another page.
        xListView.setPullLoadEnable(false);
        xListView.setXListViewListener(this);
        xListView.setRefreshTime(TimeUtil.getInstance().getTime());
        // The adapter gets this same list instance, so later add and clear calls followed by
        // notifyDataSetChanged change what is shown.
        mAdapter = new MyWraparoundAdapter(this, data);
        xListView.setAdapter(mAdapter);
        // Only the "myActivity" source shows history, search and the scan entry; any other value
        // or no extra hides the scan entry and leaves history and search at their layout
        // visibility.
        String from=getIntent().getStringExtra("from");
        if(from!=null){
            if(from.equals("myActivity")){
                history.setVisibility(View.VISIBLE);
                search.setVisibility(View.VISIBLE);
                right_title.setVisibility(View.VISIBLE);
            }else {
                right_title.setVisibility(View.GONE);
            }
        }else {
            right_title.setVisibility(View.GONE);
        }
        getData();
    }

    @Override
    public void onClick(View view) {
        Intent intent = null;
        switch (view.getId()) {
            case R.id.history:
                intent = new Intent(this, WraparoundHistoryActivity.class);
                break;
            case R.id.right_title:
                scanCode();
                break;
            case R.id.exchange:
                exchange();
                break;
            default:
                break;
        }
        if (intent != null) {
            startActivity(intent);
        }
    }


    private void scanCode() {
        // On grant the scanner opens with the config below; on denial the app's system settings
        // page opens and a prompt explains that scanning needs the permission.
        AndPermission.with(this).permission(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)
                .onGranted(new Action() {
                    @Override
                    public void onAction(List<String> permissions) {
                        Intent intent = new Intent(MyWraparoundActivity.this, CaptureActivity.class);
                        /*ZxingConfig是配置类  */
                        ZxingConfig config = new ZxingConfig();
                        config.setShowAlbum(false);//是否显示相册
                        config.setPlayBeep(true);//是否播放扫描声音
                        config.setShake(true);//是否震动
                        config.setDecodeBarCode(true);//是否扫描条形码
                        // The flashlight starts on when getLight reports dim light.
                        config.setOpenFlashLight(getLight());
                        config.setFullScreenScan(true);//是否全屏扫描，设为false则只会在扫描框中扫描
                        intent.putExtra("zxingConfig", config);
                        startActivityForResult(intent, REQUEST_CODE_SCAN);
                    }
                }).onDenied(new Action() {
            @Override
            public void onAction(List<String> permissions) {
                Uri packageURI = Uri.parse("package:" + getPackageName());
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                Prompt.show("没有权限无法扫描");
            }
        }).start();
    }


    private void exchange(){
        String inputString=input.getText().toString();
        // Empty input only shows a prompt and sends no request.
        if(TextUtils.isEmpty(inputString)){
            Prompt.show("请输入兑换码或邀请码");
        }else{
            Map<String, Object> params = new HashMap<>();
            params.put("token", SharedPreferences.getInstance().getString("token"));
            params.put("couponCode",inputString);
            mDialog.show();
            OkGoUtils.getInstance().post("https://www.service-host.example/cschedulev1/finance/coupon/exchange", new JSONObject(params), new JsonCallback<Object>() {
                @Override
                public void onSuccess(Response<Object> response) {
                    mDialog.dismiss();
                    Gson gson = new Gson();
                    try {
                        JSONObject resultObject = new JSONObject(gson.toJson(response.body()));
                        if (resultObject.optInt("errcode", -1) == 0) {
                            // reload from the first page
                            page = 1;
                            // Clearing before getData makes the reloaded first page replace the
                            // old rows rather than join them.
                            data.clear();
                            getData();
                            // Notifies at once, so the list shows empty until the reload arrives.
                            mAdapter.notifyDataSetChanged();
                        }else{
                            Prompt.show(resultObject.optString("message"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                @Override
                public void onError(Response<Object> response) {
                    super.onError(response);
                    mDialog.dismiss();
                }
            });

        }

    }

    private void getData() {
        // Load-more is switched off at the start of every request so another scroll cannot trigger
        // a second load while this one is pending; only isNext turns it back on.
        xListView.setPullLoadEnable(false);
        if (page == 1) {
            // Only the first page shows the blocking dialog.
            mDialog.show();
        }
        Map<String, Object> params = new HashMap<>();
        params.put("token", SharedPreferences.getInstance().getString("token"));
        params.put("pageSize", pageSize);
        params.put("pageNum", page);
        params.put("status", "unused");
        OkGoUtils.getInstance(this).post("https://www.service-host.example/cschedulev1/finance/query/client_app/coupon_package", new JSONObject(params),
                new JsonCallback<Object>() {
                    @Override
                    public void onSuccess(Response<Object> response) {
                        dismissDialog();
                        Gson gson = new Gson();
                        try {
                            JSONObject resultObject = new JSONObject(gson.toJson(response.body()));
                            JSONObject recordObject;
                            if (resultObject.has("result")) {
                                if (resultObject.optInt("errcode", -1) == 0) {
                                    Log.i("yhq===", resultObject.toString());
                                    // An empty result object means no records: load-more stays off
                                    // and the shared list is left unchanged.
                                    if (resultObject.get("result").toString().equals("{}")) {
                                        //result为空
                                        xListView.setPullLoadEnable(false);
                                    } else {
                                        recordObject = new JSONObject(resultObject.get("result").toString());
                                        int total = recordObject.optInt("total");
                                        DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
                                        // Page count: total / pageSize as a float, formatted to
                                        // two decimals with US symbols so Double.valueOf sees a
                                        // dot, then rounded up. Example: total 45 gives 2.25, so 3
                                        // pages; total 40 gives 2.00, so 2 pages.
                                        int totalPage = (int) Math.ceil(Double.valueOf(df.format((float) total / pageSize)));
                                        // Runs before the rows are checked, so page advances even
                                        // if this page turns out empty.
                                        isNext(totalPage);
                                        JSONArray rows = recordObject.getJSONArray("rows");
                                        if (rows == null) {
                                            //result为无数据
                                            noDataView();
                                        } else {
                                            int size = rows.length();
                                            // An empty page beyond the first leaves the rows
                                            // already loaded in place.
                                            if (size == 0 && page == 1) {
                                                //result为无数据
                                                noDataView();
                                            } else {
                                                xListView.setVisibility(View.VISIBLE);
                                                // A short page is taken as the last one and turns
                                                // off load-more, whatever isNext set.
                                                if (size < pageSize) {
                                                    xListView.setPullLoadEnable(false);
                                                }
                                                for (int i = 0; i < size; i++) {
                                                    JSONObject jsonObject = rows.optJSONObject(i);
                                                    // Every appended row starts with a "click" key set
                                                    // to false.
                                                    jsonObject.put("click", false);
                                                    data.add(jsonObject);
                                                }
                                                no_data.setVisibility(View.GONE);
                                                mAdapter.notifyDataSetChanged();
                                            }
                                        }
                                    }
                                } else {
                                    // A non-zero errcode shows the server message; get throws if
                                    // it is missing, and the catch below handles that.
                                    Prompt.show(resultObject.get("message").toString());

                                }
                            } else {
                                // A response without "result" only turns off load-more.
                                xListView.setPullLoadEnable(false);

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Response<Object> response) {
                        super.onError(response);
                        dismissDialog();
                    }
                });
    }

    private void dismissDialog() {
        // Both the success and error callbacks call this, so it dismisses only a dialog that is
        // still showing.
        if (mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    /**
     * Advances page while it does not exceed totalPage; load-more stays on only while the new page
     * is within totalPage. For example, with page 1 and 3 pages, page becomes 2 and load-more is
     * enabled; with page 3 of 3, page becomes 4 and load-more is off.
     */
    private void isNext(int totalPage) {
        // Example: total 0 gives totalPage 0, so page 1 exceeds it, page is not advanced and
        // load-more stays off.
        if (page <= totalPage) {
            page++;
            xListView.setPullLoadEnable(page <= totalPage);
        } else {
            xListView.setPullLoadEnable(false);
        }
    }

    /**
     * 将对应的ListView隐藏，并将暂无数据的图片显示出来（没有数据时调用）
     */
    private void noDataView() {
        // Clears the shared list and notifies the adapter before showing the placeholder, so no
        // old rows remain behind it.
        xListView.setPullLoadEnable(false);
        xListView.setVisibility(View.GONE);
        data.clear();
        mAdapter.notifyDataSetChanged();
        no_data.setVisibility(View.VISIBLE);
        ImageView no_data_image = (ImageView) findViewById(R.id.no_data_image);
        TextView no_data_text = (TextView) findViewById(R.id.no_data_text);
        no_data_text.setText("无可用卷");
        no_data_image.setImageResource(R.drawable.voucher_jpg_blood);
    }

    @Override
    public void onRefresh() {
        mAdapter.clear();
        // Resetting page makes getData request the first page again.
        page = 1;
        getData();
        // getData only sends the request, so the pull indicators are stopped right away, not when
        // the response arrives.
        onLoad();
        xListView.setRefreshTime(TimeUtil.getInstance().getTime());
    }

    @Override
    public void onLoadMore() {
        // Requests the page that isNext already advanced to after the previous response.
        getData();
        mAdapter.notifyDataSetChanged();
        onLoad();
    }

    private void onLoad() {
        xListView.stopRefresh();
        xListView.stopLoadMore();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        /**扫描二维码/条码回传*/
        if (requestCode == REQUEST_CODE_SCAN && resultCode == RESULT_OK) {
            if (data != null) {
                String content = data.getStringExtra("codedContent");
                // Content containing the service address is shown back to the user; anything else
                // gets a refusal prompt.
                if (content.indexOf("https://www.service-host.example/cschedulev1") != -1) {
                    Prompt.show("扫描结果为：" + content);
                } else {
                    Prompt.show("您只能扫面示例应用的二维码");
                }
            }

        }
    }

    /**
     * 是否开启闪光灯
     */
    private boolean getLight() {
        boolean bool = false;
        float lux = LightSensorManager.getInstance().getLux();
        // Below 50 lux counts as dim: for example 30 returns true and 80 returns false.
        if (lux < 50) {
            bool = true;
        }
        return bool;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the sensor started in initView.
        LightSensorManager.getInstance().stop();
    }
}

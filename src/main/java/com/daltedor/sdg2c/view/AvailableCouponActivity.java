/*
 * Shows the coupons that can be used for the current order, loaded from the server into a
 * pull-to-refresh list. The vehicle type and order amount come from Intent extras and are sent as
 * filters. Each response appends its rows to the shared data list behind the adapter. After that,
 * paging state decides whether load-more stays enabled, and an empty result switches to a
 * placeholder view. The screen also starts the light sensor manager when it is built and stops it
 * in onDestroy.
 */
package com.daltedor.sdg2c.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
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
import com.daltedor.sdg2c.utils.ActivityCollectorUtils;
import com.daltedor.sdg2c.utils.LightSensorManager;
import com.daltedor.sdg2c.utils.Prompt;
import com.daltedor.sdg2c.utils.SharedPreferences;
import com.daltedor.sdg2c.utils.TimeUtil;
import com.daltedor.sdg2c.widget.XListView;
import com.lzy.okgo.model.Response;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AvailableCouponActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {


    //可用卷
    private XListView xListView;
    /**
     * Shared with mAdapter. Rows are appended here in place, and notifyDataSetChanged publishes
     * them.
     */
    private List<JSONObject> data = new ArrayList<>();
    private MyWraparoundAdapter mAdapter;
    /**
     * The next page to ask for. It starts at 1, isNext advances it, and onRefresh resets it.
     */
    private int page = 1;
    private int pageSize = 20;

    private TextView history;
    private TextView right_title;
    private RelativeLayout search;
    private View no_data;
    private Button exchange;
    private EditText input;

    private ProgressDialog mDialog;
    private int REQUEST_CODE_SCAN = 111;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getToolbarTitle().setText("我的卷包");
        // Registered so that ActivityCollectorUtils.finishAll, which the order screen's back
        // button calls, can close this screen too.
        ActivityCollectorUtils.getInstance().addActivity(AvailableCouponActivity.this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_wraparound;
    }

    @Override
    protected void initView() {
        // Paired with the stop call in onDestroy.
        LightSensorManager.getInstance().start(this);
        this.mDialog = new CustomProgressDialog(this, "小闪正在为您加载...", R.drawable.frame);
        this.no_data = findViewById(R.id.no_data);
        this.history = (TextView) findViewById(R.id.history);
        this.search = (RelativeLayout) findViewById(R.id.search);
        this.right_title = (TextView) findViewById(R.id.right_title);
        this.right_title.setText("扫一扫");
        this.input = (EditText) findViewById(R.id.input);
        this.exchange = (Button) findViewById(R.id.exchange);
        this.history.setOnClickListener(this);
        this.right_title.setOnClickListener(this);
        this.exchange.setOnClickListener(this);
        xListView = (XListView) findViewById(R.id.xListView);
        xListView.setPullRefreshEnable(true);
        xListView.setPullLoadEnable(false);
        xListView.setXListViewListener(this);
        xListView.setRefreshTime(TimeUtil.getInstance().getTime());
        mAdapter = new MyWraparoundAdapter(this, data);
        xListView.setAdapter(mAdapter);
        // Only "myActivity" shows the history, search and scan controls. A null or any other value
        // hides the scan title and leaves the others as the layout sets them.
        String from = getIntent().getStringExtra("from");
        if (from != null) {
            if (from.equals("myActivity")) {
                history.setVisibility(View.VISIBLE);
                search.setVisibility(View.VISIBLE);
                right_title.setVisibility(View.VISIBLE);
            } else {
                right_title.setVisibility(View.GONE);
            }
        } else {
            right_title.setVisibility(View.GONE);
        }
        getData();
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.history:
                intent = new Intent(this, WraparoundHistoryActivity.class);
                break;
        }
        if (intent != null) {
            startActivity(intent);
        }
    }


    /**
     * 获取数据接口
     */
    private void getData() {
        // Load-more stays off while a request is in flight; the response turns it back on if more
        // data is expected.
        xListView.setPullLoadEnable(false);
        if (page == 1) {
            // The progress dialog is shown only for the first page, so load-more requests run
            // without it.
            mDialog.show();
        }
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("token", SharedPreferences.getInstance().getString("token"));
        paramMap.put("pageNum", 1);
        paramMap.put("pageSize", 10);
        paramMap.put("type", "*");
        paramMap.put("vehicleType", getIntent().getStringExtra("carTypes"));
        paramMap.put("inputAmount", getIntent().getStringExtra("totalPrice"));
        OkGoUtils.getInstance(AvailableCouponActivity.this)
                .post("https://api.example/cschedulev1/finance/query/client_app/coupon_available", new JSONObject(paramMap), new JsonCallback<Object>() {
                    @Override
                    public void onSuccess(Response<Object> response) {
                        dismissDialog();
                        Gson gson = new Gson();
                        try {
                            // Gson turns the parsed body back into JSON text so that org.json can
                            // walk it. A missing errcode counts as -1, which is treated as a
                            // failure.
                            JSONObject jsonObject = new JSONObject(gson.toJson(response.body()));
                            if (!jsonObject.has("result")) {
                                xListView.setPullLoadEnable(false);
                            } else {
                                if (jsonObject.optInt("errcode", -1) == 0) {
                                    Log.i("yhq===", jsonObject.toString());
                                    // An empty result object means no coupons, and the list is
                                    // left as it is.
                                    if (jsonObject.get("result").toString().equals("{}")) {
                                        xListView.setPullLoadEnable(false);
                                    } else {
                                        JSONObject object = new JSONObject(jsonObject.get("result").toString());
                                        int total = object.optInt("total");
                                        DecimalFormat df = new DecimalFormat("0.00");

                                        // Page count is total divided by pageSize, rounded up. For
                                        // example, total 45 with pageSize 20 gives 2.25, formatted
                                        // as "2.25", and the ceiling gives 3.
                                        int totalPage = (int) Math.ceil(Double.valueOf(df.format((float) total / pageSize)));
                                        isNext(totalPage);
                                        JSONArray array = object.getJSONArray("rows");
                                        if (array == null) {
                                            //没有数据显示无数据的view
                                            noDataView();
                                        } else {
                                            int count = array.length();
                                            if (count == 0) {
                                                noDataView();
                                            } else {
                                                xListView.setVisibility(View.VISIBLE);
                                                // A page shorter than pageSize is taken as the last
                                                // one and overrides the load-more state that isNext
                                                // set. For example, 12 rows against a pageSize of 20
                                                // turns it off.
                                                if (count < pageSize) {
                                                    xListView.setPullLoadEnable(false);
                                                } else {
                                                    xListView.setPullLoadEnable(true);
                                                }
                                                for (int i = 0; i < count; i++) {
                                                    JSONObject item = array.optJSONObject(i);
                                                    // Each row is marked unselected before the adapter
                                                    // sees it.
                                                    item.put("click", false);
                                                    data.add(item);
                                                }
                                                no_data.setVisibility(View.GONE);
                                                mAdapter.notifyDataSetChanged();
                                            }
                                        }
                                    }
                                } else {
                                    // On a non-zero errcode the server's message is shown and the
                                    // list is left unchanged.
                                    Prompt.show(jsonObject.get("message").toString());
                                }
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

    /**
     * 移除加载框
     */
    private void dismissDialog() {
        if (mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    /**
     * 判断是否允许加载更多数据
     */
    private void isNext(int total) {
        // Compares the current page with the page count and moves page forward when more may
        // follow. For example, with page 1 and 3 pages, page becomes 2 and load-more is enabled.
        // With page 4, load-more is disabled.
        if (page <= total) {
            page++;
            xListView.setPullLoadEnable(true);
        } else {
            xListView.setPullLoadEnable(false);
        }
    }

    /**
     * 显示没有数据的View
     */
    private void noDataView() {
        // Empties the shared list before showing the placeholder, so rows from an earlier load do
        // not stay behind it.
        xListView.setPullLoadEnable(false);
        xListView.setVisibility(View.GONE);
        data.clear();
        mAdapter.notifyDataSetChanged();
        no_data.setVisibility(View.VISIBLE);
        ImageView no_data_image = findViewById(R.id.no_data_image);
        TextView no_data_text = findViewById(R.id.no_data_text);
        no_data_text.setText("无可用卷");
        no_data_image.setImageResource(R.drawable.voucher_jpg_blood);
    }


    @Override
    public void onRefresh() {
        // Resetting page to 1 also makes getData show the progress dialog again.
        mAdapter.clear();
        page = 1;
        getData();
        onLoad();
        xListView.setRefreshTime(TimeUtil.getInstance().getTime());
    }

    @Override
    public void onLoadMore() {
        getData();
        mAdapter.notifyDataSetChanged();
        onLoad();
    }

    private void onLoad() {
        xListView.stopRefresh();
        xListView.stopLoadMore();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The scanned text is accepted only if it contains the API base address; otherwise a
        // warning is shown.
        if (requestCode == REQUEST_CODE_SCAN && resultCode == Activity.RESULT_OK) {
            if (intent != null) {
                String content = intent.getStringExtra("codedContent");
                int index = content.indexOf("https://api.example/cschedulev1");
                if (index == -1) {
                    Prompt.show("您只能扫面示例应用的二维码");
                } else {
                    Prompt.show("扫描结果为：" + content);
                }
            }
        }
    }

    private boolean getLight() {
        // Below 50 lux counts as dark.
        if (LightSensorManager.getInstance().getLux() < 50) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LightSensorManager.getInstance().stop();
    }
}

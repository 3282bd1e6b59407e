/*
 * Shows one month's bill: a summary header filled from Intent extras and a paged, pull-to-refresh
 * list of that month's records fetched from the server. The request's date is built from the
 * "year" and "month" extras. Each successful response appends rows to the list shared with the
 * adapter and advances page. Refresh clears the list and starts again from page 1.
 */
package com.daltedor.sdg2c.view;

import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.google.gson.Gson;
import com.daltedor.sdg2c.R;
import com.daltedor.sdg2c.adapter.BillDetailListAdapter;
import com.daltedor.sdg2c.callback.JsonCallback;
import com.daltedor.sdg2c.utils.DateUtils;
import com.daltedor.sdg2c.utils.Prompt;
import com.daltedor.sdg2c.utils.SharedPreferences;
import com.daltedor.sdg2c.utils.TimeUtil;
import com.daltedor.sdg2c.widget.XListView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BillDetailActivity extends BaseActivity implements XListView.IXListViewListener {
    TextView month_label;
    TextView money_label_money;
    TextView deadlineTime;
    TextView start_time;
    TextView start_time_end_time;
    TextView end_time;
    TextView over_money;
    TextView right_title;
    private XListView xListView;
    private BillDetailListAdapter mAdapter;
    private int page = 1;
    private int pageSize = 20;

    /**
     * Shared with mAdapter; responses append here and then notify the adapter.
     */
    private List<JSONObject> data = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getToolbarTitle().setText("账单详情");
        // The request is only queued here, and the adapter created below is attached before its
        // callback fills data.
        getData();
        mAdapter = new BillDetailListAdapter(this,data);
        xListView.setAdapter(mAdapter);
    }

    @Override
    protected void initView() {
        xListView = (XListView) findViewById(R.id.xListView);
        xListView.setPullRefreshEnable(true);//可以下拉刷新
        xListView.setPullLoadEnable(true);
        xListView.setXListViewListener(this);
        xListView.setRefreshTime(TimeUtil.getInstance().getTime());
        month_label = (TextView) findViewById(R.id.month_label);
        money_label_money = (TextView) findViewById(R.id.money_label_money);
        deadlineTime = (TextView) findViewById(R.id.deadlineTime);
        start_time = (TextView) findViewById(R.id.start_time);
        end_time = (TextView) findViewById(R.id.end_time);
        over_money = (TextView) findViewById(R.id.over_money);
        right_title = (TextView) findViewById(R.id.right_title);
        // "month" must be present. A leading zero is dropped for display, so "05" shows as "5".
        String month = getIntent().getStringExtra("month");
        if (month.substring(0, 1).equals("0")) {
            month = month.substring(1);
            Log.i("money", month);
        }
        month_label.setText(month + "月剩余应还");
        money_label_money.setText(getIntent().getStringExtra("finalAccount") + "元");
        deadlineTime.setText(DateUtils.getInstance().stringToDateYearMonthDay(getIntent().getStringExtra("deadlineTime")));
        over_money.setText(getIntent().getStringExtra("paidMoney") + "元");
        // "isDefault" must be present; only "yes" shows the overdue label, and any other value
        // shows the in-period label.
        right_title.setText(getIntent().getStringExtra("isDefault").equals("yes")?"已逾期":"账期内");
        start_time.setText(DateUtils.getInstance().stringToDateYearMonthDay(getIntent().getStringExtra("billStartTime")));
        end_time.setText(DateUtils.getInstance().stringToDateYearMonthDay(getIntent().getStringExtra("billEndTime")));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bill_detail;
    }

    /**
     * 获取数据
     */
    private void getData() {
        Map<String, Object> params = new HashMap<>();
        params.put("token", SharedPreferences.getInstance().getString("token"));
        params.put("pageNum", page);
        params.put("pageSize", pageSize);
        // The date is sent as year-month using the month exactly as passed, so year Y with month
        // "05" becomes "Y-05".
        params.put("date", getIntent().getStringExtra("year") + "-" + getIntent().getStringExtra("month"));
        JSONObject paramsJsonObject = new JSONObject(params);
        Log.i("params", paramsJsonObject.toString());
        OkGo.<Object>post("https://api.example/cschedulev1/account/custmerrecord")
                .upJson(paramsJsonObject)
                .execute(new JsonCallback<Object>() {
                    @Override
                    public void onSuccess(Response<Object> response) {
                        Gson gson = new Gson();
                        try {
                            JSONObject jsonObject = new JSONObject(gson.toJson(response.body()));
                            Log.i("paramsDetail",jsonObject.toString());
                            if (jsonObject.optInt("errcode", -1) == 0) {
                                JSONObject object = new JSONObject(jsonObject.get("result").toString());
                                int total = object.getInt("total");
                                // page moves forward and load-more stays on while page does not
                                // exceed the server's total. A page shorter than pageSize then
                                // turns load-more off.
                                if (page <= total) {
                                    page++;
                                    xListView.setPullLoadEnable(true);
                                } else {
                                    xListView.setPullLoadEnable(false);
                                }
                                JSONArray array = object.getJSONArray("rows");
                                int count = array.length();
                                if (count == 0) {
                                    Prompt.show("没有符合的数据!");
                                } else {
                                    if (array.length() < pageSize) {
                                        xListView.setPullLoadEnable(false);
                                    }
                                    for (int i = 0; i < count; i++) {
                                        // Each row is parsed again into its own JSONObject before
                                        // it is stored.
                                        data.add(new JSONObject(array.get(i).toString()));
                                    }
                                    mAdapter.notifyDataSetChanged();
                                }
                            } else {
                                Prompt.show(jsonObject.get("message").toString());
                            }

                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onError(Response<Object> response) {
                        super.onError(response);
                        Prompt.show("网络错误！");
                    }
                });
    }

    @Override
    public void onRefresh() {
        // Clears the shared list, so the first page replaces the old rows instead of being
        // appended to them.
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

}

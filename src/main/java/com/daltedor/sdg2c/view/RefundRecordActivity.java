/*
 * Shows the user's repayment records, grouped by year, in a paged XListView. getData posts the
 * token and the current page. Each entry of the response's history array becomes a map holding its
 * year and its detail array, appended to the list shared with RefundRecordAdapter. isNext advances
 * the page field from the response total, and onRefresh resets it to 1 after clearing the adapter.
 * A response whose history is empty, on any page, hides the list and drops every loaded group.
 */
package com.daltedor.sdg2c.view;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.google.gson.Gson;
import com.daltedor.sdg2c.R;
import com.daltedor.sdg2c.adapter.RefundRecordAdapter;
import com.daltedor.sdg2c.callback.JsonCallback;
import com.daltedor.sdg2c.utils.Prompt;
import com.daltedor.sdg2c.utils.SharedPreferences;
import com.daltedor.sdg2c.utils.TimeUtil;
import com.daltedor.sdg2c.widget.XListView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RefundRecordActivity extends BaseActivity implements XListView.IXListViewListener {

    private XListView xListView;
    private RefundRecordAdapter mAdapter;
    private Gson gson;
    //查詢開始頁默認為1
    private int page = 1;
    //查詢的條數
    private int pageSize = 20;
    //暫時存儲數據的List
    private List<HashMap<String, Object>> data = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getToolbarTitle().setText("还款记录");
        // getData is asynchronous, so the adapter built next already wraps data before any
        // response writes into it.
        getData();
        mAdapter = new RefundRecordAdapter(this, data);
        xListView.setAdapter(mAdapter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_income_detail;
    }

    @Override
    protected void initView() {
        xListView = (XListView) findViewById(R.id.xListView);
        xListView.setPullRefreshEnable(true);
        // Load-more starts disabled; only isNext can enable it.
        xListView.setPullLoadEnable(false);
        xListView.setXListViewListener(this);
        xListView.setAutoLoadEnable(true);
        xListView.setRefreshTime(TimeUtil.getInstance().getTime());
    }

    @Override
    public void onRefresh() {
        // Clearing first and resetting page to 1 makes the next response fill an empty list.
        mAdapter.clear();
        page = 1;
        getData();
        onLoad();
        xListView.setRefreshTime(TimeUtil.getInstance().getTime());
    }

    @Override
    public void onLoadMore() {
        getData();
        // Runs before the new page arrives; the response handler notifies again once rows are
        // appended.
        mAdapter.notifyDataSetChanged();
        onLoad();
    }

    private void onLoad() {
        xListView.stopRefresh();
        xListView.stopLoadMore();
    }

    /**
     * No loading dialog is used here; the list's own refresh and load-more indicators are the only
     * progress shown.
     */
    private void getData() {
        Map<String, Object> params = new HashMap<>();
        params.put("token", SharedPreferences.getInstance().getString("token"));
        params.put("pageNum", page);
        params.put("pageSize", pageSize);
        JSONObject json = new JSONObject(params);
        // the token is left out of the log
        Log.i("paramsD", "pageNum=" + page + ", pageSize=" + pageSize);
        OkGo.<Object>post("https://www.payments-backend.example/cschedulev1/account/custmerpaymentrecord")
                .upJson(json)
                .execute(new JsonCallback<Object>() {
                    @Override
                    public void onSuccess(Response<Object> response) {
                        gson = new Gson();
                        try {
                            JSONObject jsonObject = new JSONObject(gson.toJson(response.body()));
                            // The response is used only when it has a result that is not equal to
                            // the string {}. Otherwise load-more is turned off and the list stays
                            // as it is.
                            if (jsonObject.has("result") && !jsonObject.get("result").equals("{}")) {
                                // errcode is checked only after the result test; a failure shows
                                // the server's errMessage.
                                if (jsonObject.optInt("errcode", -1) == 0) {
                                    JSONObject object = new JSONObject(jsonObject.get("result").toString());
                                    int total = object.optInt("total");
                                    DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
                                    // Rounds total / pageSize up: 41 records at 20 per page give
                                    // 2.05, read back with a US decimal point and raised by ceil
                                    // to 3.
                                    int totalPage = (int) Math.ceil(Double.valueOf((df.format((float) total / pageSize))));
                                    isNext(totalPage);
                                    JSONArray array = object.getJSONArray("history");
                                    int count = array.length();
                                    if (array == null) {
                                        noDataView();
                                    } else if (count == 0) {
                                        noDataView();
                                    } else {
                                        xListView.setVisibility(View.VISIBLE);
                                        // A page shorter than pageSize is taken as the last.
                                        if(count < pageSize){
                                            xListView.setPullLoadEnable(false);
                                        }
                                        // Each history entry is one year group. A group without a
                                        // detail array throws, which skips the rest of the page
                                        // with only a log and no adapter notification.
                                        for (int i = 0; i < count; i++) {
                                            HashMap<String, Object> hashMap = new HashMap<>();
                                            JSONObject yearGroup = new JSONObject(array.get(i).toString());
                                            String year = yearGroup.optString("year");
                                            JSONArray detail = yearGroup.getJSONArray("detail");
                                            hashMap.put("year", year);
                                            hashMap.put("detail", detail);
                                            data.add(hashMap);
                                        }
                                        mAdapter.notifyDataSetChanged();
                                    }
                                } else {
                                    Prompt.show(jsonObject.get("errMessage").toString());
                                }
                            } else {
                                xListView.setPullLoadEnable(false);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Response<Object> response) {
                        // After the base handling, a network-error prompt is shown; data and page
                        // stay as they were.
                        super.onError(response);
                        Prompt.show("网络错误！");
                    }
                });
    }

    //下拉加載更多
    private void isNext(int total) {
        // page becomes the next page to request, so page 1 with 3 total pages moves to 2. Load-more
        // stays on only while that page is within total.
        if (page <= total) {
            page++;
            xListView.setPullLoadEnable(page <= total);
        } else {
            xListView.setPullLoadEnable(false);
        }
    }

    /**
     * Used for an empty history. It turns off load-more, hides the list and empties data, and
     * unlike the recharge screen shows no placeholder panel.
     */
    private void noDataView() {
        xListView.setPullLoadEnable(false);
        xListView.setVisibility(View.GONE);
        data.clear();
        mAdapter.notifyDataSetChanged();
    }
}

/*
 * Shows a paged list of recharge records fetched from the payment backend in an XListView with
 * pull-to-refresh and auto load-more. onCreate builds a loading dialog and starts the first
 * request, then wraps the shared data list in RechargeDetailAdapter, so every later response
 * appends to that same list and only needs notifyDataSetChanged. The page field holds the next
 * page to ask for: getData sends it, the response handler advances it through isNext, and
 * onRefresh resets it to 1 after clearing the adapter. An empty first page or an empty-string
 * result swaps the list for a no-data panel.
 */
package com.daltedor.sdg2c.view;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.daltedor.sdg2c.R;
import com.daltedor.sdg2c.adapter.RechargeDetailAdapter;
import com.daltedor.sdg2c.callback.JsonCallback;
import com.daltedor.sdg2c.misc.OkGoUtils;
import com.daltedor.sdg2c.utils.Prompt;
import com.daltedor.sdg2c.utils.SharedPreferences;
import com.daltedor.sdg2c.utils.TimeUtil;
import com.daltedor.sdg2c.widget.XListView;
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

public class RechargeDetailActivity extends BaseActivity implements XListView.IXListViewListener {

    private XListView xListView;
    private RechargeDetailAdapter mAdapter;
    private Gson gson;
    //查詢開始頁默認為1
    private int page = 1;
    //查詢的條數
    private int pageSize = 20;
    //暫時存儲數據的List
    private List<JSONObject> data = new ArrayList<>();
    /**
     * Shown only for first-page requests and closed by dismissDialog on both success and error.
     */
    private ProgressDialog mDialog;
    /**
     * Panel that replaces the list when noDataView runs; hidden again once a page with rows
     * arrives.
     */
    private View no_data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getToolbarTitle().setText("充值明细");
        // The dialog must exist before getData runs, because getData shows it when page is 1.
        mDialog = new CustomProgressDialog(this, "小闪正在为您加载...", R.drawable.frame);
        // getData only queues the request, and its callbacks run later on the main thread, so the
        // adapter built next already wraps data before any response fills it.
        getData();
        mAdapter = new RechargeDetailAdapter(this, data);
        xListView.setAdapter(mAdapter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_income_detail;
    }

    @Override
    protected void initView() {
        no_data = findViewById(R.id.no_data);
        xListView = (XListView) findViewById(R.id.xListView);
        xListView.setPullRefreshEnable(true);
        // Load-more starts off; isNext switches it on only when the total page count shows there
        // are more pages.
        xListView.setPullLoadEnable(false);
        xListView.setXListViewListener(this);
        xListView.setAutoLoadEnable(true);
        xListView.setRefreshTime(TimeUtil.getInstance().getTime());
    }

    @Override
    public void onRefresh() {
        // Clearing the adapter and resetting page to 1 makes the next response fill an empty list
        // and show the loading dialog again.
        mAdapter.clear();
        page = 1;
        getData();
        // Stops the refresh indicator straight away, while the request is still in flight.
        onLoad();
        xListView.setRefreshTime(TimeUtil.getInstance().getTime());
    }

    @Override
    public void onLoadMore() {
        getData();
        onLoad();
    }

    private void onLoad() {
        xListView.stopRefresh();
        xListView.stopLoadMore();
    }

    /**
     * Posts token, page number and page size as JSON; the callback reads the body by turning it
     * back into JSON text with Gson and parsing that with org.json.
     */
    private void getData() {
        Map<String, Object> params = new HashMap<>();
        params.put("token", SharedPreferences.getInstance().getString("token"));
        params.put("pageNum", page);
        params.put("pageSize", pageSize);
        JSONObject paramsJsonObject = new JSONObject(params);
        // Only the first page shows the blocking dialog, so the list stays usable during
        // load-more.
        if (page == 1) {
            mDialog.show();
        }
        OkGoUtils.getInstance().post("https://www.payments-backend.example/cschedulev1/paymentCenter/recharge/queryDetail", paramsJsonObject, new JsonCallback<Object>() {
            @Override
            public void onSuccess(Response<Object> response) {
                dismissDialog();
                gson = new Gson();
                try {
                    JSONObject jsonObject = new JSONObject(gson.toJson(response.body()));
                    // errcode must be 0, and a missing errcode counts as -1; any other value shows
                    // the server message and leaves the list unchanged.
                    if (jsonObject.optInt("errcode", -1) == 0) {
                        // An empty-string result means there are no records, and the no-data panel
                        // is shown.
                        if (!jsonObject.get("result").equals("")) {
                            JSONObject object = new JSONObject(jsonObject.get("result").toString());
                            int total = object.getInt("total");
                            DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
                            // Page count is total / pageSize rounded up: 45 records at 20 per page
                            // give 2.25, formatted as "2.25" with a US decimal point so
                            // Double.valueOf can read it, and ceil gives 3. Zero records give 0
                            // pages.
                            int totalPage = (int) Math.ceil(Double.valueOf((df.format((float) total / pageSize))));
                            isNext(totalPage);
                            JSONArray array = object.getJSONArray("rows");
                            int count = array.length();
                            if (array == null) {
                                noDataView();
                            } else if (count == 0 && page == 1) {
                                noDataView();
                            } else {
                                xListView.setVisibility(View.VISIBLE);
                                // A page shorter than pageSize is taken as the last one and turns
                                // load-more off, even if isNext left it on.
                                if(count < pageSize){
                                    xListView.setPullLoadEnable(false);
                                }
                                // Rows are always appended, so a refresh relies on the adapter
                                // having been cleared first.
                                for (int i = 0; i < count; i++) {
                                    data.add(array.optJSONObject(i));
                                }
                                no_data.setVisibility(View.GONE);
                                mAdapter.notifyDataSetChanged();
                            }
                        } else {
                            noDataView();
                        }
                    } else {
                        Prompt.show(jsonObject.get("message").toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // After the base handler runs, ten records are built here and appended, each with the
            // same amount and time. Even indexes get one pay way with status success, and odd ones
            // get the other with status fail. The adapter is notified after each record.
            @Override
            public void onError(Response<Object> response) {
                super.onError(response);
                //假数据处理
                for (int i = 0; i < 10; i++) {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("valid", "充值(永久失效)");
                        jsonObject.put("cardAmount", "30");
                        jsonObject.put("inchargeTime", "1536553860000");
                        if (i % 2 == 0){
                            jsonObject.put("payWay", "支付宝");
                            jsonObject.put("status", "success");
                        }else{
                            jsonObject.put("payWay", "微信");
                            jsonObject.put("status", "fail");
                        }
                        data.add(jsonObject);
                        mAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                dismissDialog();
            }
        });
    }

    /**
     * Turns off load-more, hides the list and empties the shared data so the adapter shows
     * nothing, then fills in the panel's text and image.
     */
    private void noDataView() {
        xListView.setPullLoadEnable(false);
        xListView.setVisibility(View.GONE);
        data.clear();
        mAdapter.notifyDataSetChanged();
        no_data.setVisibility(View.VISIBLE);
        ImageView no_data_image = (ImageView) findViewById(R.id.no_data_image);
        TextView no_data_text = (TextView) findViewById(R.id.no_data_text);
        no_data_text.setText("无充值信息");
        no_data_image.setImageResource(R.drawable.recharge_jpg_blood);
    }

    /**
     * The check lets both callbacks call this whether or not the dialog was shown; it is not shown
     * for later pages.
     */
    private void dismissDialog() {
        if (mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    //下拉加載更多
    private void isNext(int total) {
        // page holds the number of the next request. From page 1 with 3 total pages it moves to 2,
        // and load-more stays on; from page 3 it moves to 4, and load-more is off.
        if (page <= total) {
            page++;
            xListView.setPullLoadEnable(page <= total);
        } else {
            xListView.setPullLoadEnable(false);
        }
    }
}

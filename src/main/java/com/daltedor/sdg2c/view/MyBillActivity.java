/*
 * Shows the signed-in user's payment bills as a pull-to-refresh list with one entry per year
 * group. Each request posts the stored token with the current page number and size. The response
 * is turned back into JSON text, and its year groups are appended to the list shared with
 * MyBillAdapter. isNext then advances page and decides whether load-more is offered. onRefresh
 * starts again from page 1, and onLoadMore fetches whatever page isNext left in place.
 */
package com.daltedor.sdg2c.view;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.google.gson.Gson;
import com.daltedor.sdg2c.R;
import com.daltedor.sdg2c.adapter.MyBillAdapter;
import com.daltedor.sdg2c.callback.JsonCallback;
import com.daltedor.sdg2c.utils.Prompt;
import com.daltedor.sdg2c.utils.SharedPreferences;
import com.daltedor.sdg2c.utils.TimeUtil;
import com.daltedor.sdg2c.widget.XListView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyBillActivity extends BaseActivity implements XListView.IXListViewListener{
    private XListView xListView;
    private MyBillAdapter mAdapter;
    /**
     * Next page to request, counted from 1. onRefresh resets it, and isNext raises it after each
     * successful response.
     */
    private int page = 1;
    private int pageSize = 20;
    private Gson gson;
    /**
     * Backing list handed to MyBillAdapter in onCreate. Rows are appended here and shown after
     * notifyDataSetChanged.
     */
    private List<HashMap<String,Object>> data =new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getToolbarTitle().setText("我的账单");
        // The request completes asynchronously, so the adapter created below is in place before
        // its response is handled.
        getData();
        mAdapter = new MyBillAdapter(MyBillActivity.this,data);
        xListView.setAdapter(mAdapter);
    }
    @Override
    protected int getLayoutId() {
        return R.layout.activity_income_detail;
    }

    @Override
    protected void initView() {
        xListView = (XListView)findViewById(R.id.xListView);
        xListView.setPullRefreshEnable(true);//刷新
        xListView.setPullLoadEnable(false);//加载更多
        xListView.setXListViewListener(this);//更新操作
        xListView.setAutoLoadEnable(true);//是否自动加载
        xListView.setRefreshTime(TimeUtil.getInstance().getTime());
    }
    @Override
    public void onRefresh() {
        mAdapter.clear();
        page = 1;
        getData();
        // Stops the pull header and footer at once, without waiting for the response started by
        // getData.
        onLoad();
        xListView.setRefreshTime(TimeUtil.getInstance().getTime());
    }

    @Override
    public void onLoadMore() {
        // Requests the page that isNext already moved forward after the previous response.
        getData();
        mAdapter.notifyDataSetChanged();
        onLoad();
    }
    private void onLoad() {  //停止刷新和加载更多
        xListView.stopRefresh();
        xListView.stopLoadMore();
    }

    private void getData() {
        Map<String,Object> params = new HashMap<>();
        params.put("token", SharedPreferences.getInstance().getString("token"));
        params.put("pageNum",page);
        params.put("pageSize",pageSize);
        JSONObject paramsJsonObject = new JSONObject(params);
        PostRequest request = OkGo.post("https://www.app.example/cschedulev1/account/custmerpaymentbill").upJson(paramsJsonObject);
        request.execute(new JsonCallback<Object>() {
            @Override
            public void onSuccess(Response<Object> response) {
                gson = new Gson();
                try {
                    // JsonCallback hands over a generic object, and Gson writes it out again as
                    // text so that org.json can read it.
                    JSONObject jsonObject = new JSONObject(gson.toJson(response.body()));
                    Log.i("jsonObject909090",jsonObject.toString());
                    // A missing errcode reads as -1, so it goes to the message branch.
                    int errcode = jsonObject.optInt("errcode", -1);
                    if (errcode == 0) {
                        // An empty-string result means there is nothing to add. Only load-more is
                        // switched off, and the current rows stay.
                        if (!jsonObject.get("result").equals("")){
                            JSONObject result = new JSONObject(jsonObject.get("result").toString());
                            int total = result.getInt("total");
                            DecimalFormat decimalFormat = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
                            // Page count rounded up. For example, total 45 with pageSize 20 gives
                            // 2.25 and so 3 pages, and total 40 gives exactly 2.
                            int totalPage = (int) Math.ceil(Double.valueOf(decimalFormat.format((float) total / pageSize)));
                            isNext(totalPage);
                            JSONArray list = result.getJSONArray("history");
                            int count = list.length();
                            if (list == null) {
                                noDataView();
                            } else if (count == 0) {
                                noDataView();
                            } else {
                                xListView.setVisibility(View.VISIBLE);
                                // A short page is the last one, so load-more is turned off even if
                                // isNext has just switched it on.
                                if (count < pageSize) {
                                    xListView.setPullLoadEnable(false);
                                }
                                HashMap<String, Object> hashMap;
                                for (int i = 0; i < count; i++) {
                                    hashMap = new HashMap<String, Object>();
                                    // Each year group becomes one map holding its year string and
                                    // its detail array, kept as a JSONArray for the adapter.
                                    JSONObject yearGroup = new JSONObject(list.get(i).toString());
                                    String year = yearGroup.optString("year");
                                    JSONArray detail = yearGroup.getJSONArray("detail");
                                    hashMap.put("year", year);
                                    hashMap.put("detail", detail);
                                    data.add(hashMap);
                                }
                                mAdapter.notifyDataSetChanged();
                            }
                        }else{
                            xListView.setPullLoadEnable(false);
                        }
                    } else {
                        Prompt.show(jsonObject.get("message").toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Response<Object> response) {
                super.onError(response);
                Prompt.show("网络错误！");
            }
        });
    }

    /**
     * Empties the shared list, hides the list view and stops paging, so an empty page clears
     * whatever was shown before.
     */
    private void noDataView() {
        xListView.setPullLoadEnable(false);
        xListView.setVisibility(View.GONE);
        data.clear();
        mAdapter.notifyDataSetChanged();
    }

    //页码加一
    private void isNext(int count) {
        // Moves to the next page while page has not gone past count, and keeps load-more on only
        // while that next page is within count. Otherwise load-more is turned off.
        if (page <= count) {
            page++;
            xListView.setPullLoadEnable(page <= count);
        }else {
            xListView.setPullLoadEnable(false);
        }

    }


}

/*
 * Shows a paged, pull-to-refresh list of the user's orders that are finished and open to
 * complaint, and hands back the one the user taps. initView sets up the list, gives the adapter
 * the shared data list and fetches the first page. getData posts a search with the stored token
 * and current page. Its callback moves page forward through isNext, keeps only rows whose status
 * is "finished" and complain is "canComplain", and refreshes the adapter. onRefresh resets page to
 * 1 and reloads, and onLoadMore requests whatever page isNext left.
 */
package com.daltedor.sdg2c.view;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.daltedor.sdg2c.R;
import com.daltedor.sdg2c.adapter.FeedBackOrderAdapters;
import com.daltedor.sdg2c.callback.JsonCallback;
import com.daltedor.sdg2c.misc.OkGoUtils;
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

/**
 * 投诉订单列表
 *
 */
public class FeedBackOrderActivity extends BaseActivity implements XListView.IXListViewListener, AdapterView.OnItemClickListener {
    /**
     * Orders that passed the filter, added to across pages; noDataView empties it, and taps index
     * into it.
     */
    private List<JSONObject> data = new ArrayList<>();
    /**
     * Number of the next page to request; it starts at 1 and isNext increments it after each
     * successful response that falls within the total.
     */
    private int page = 1;
    private int pageSize = 20;
    private FeedBackOrderAdapters mAdapter;
    private XListView xListView;
    private ProgressDialog mDialog;
    private Gson gson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getToolbarTitle().setText("订单中心");
    }
    @Override
    protected void onResume() {
        super.onResume();
    }
    @Override
    protected int getLayoutId() {
        return R.layout.feed_back_order;
    }

    @Override
    protected void initView() {
        // Shown only for first-page requests in getData and dismissed by both the success and
        // error callbacks.
        mDialog = new CustomProgressDialog(this, "小闪正在为您加载...", R.drawable.frame);
        this.xListView = (XListView) this.findViewById(R.id.xListView);

        this.xListView.setPullRefreshEnable(true);
        this.xListView.setPullLoadEnable(false);
        this.xListView.setXListViewListener(this);
        xListView.setRefreshTime(TimeUtil.getInstance().getTime());
        this.xListView.setOnItemClickListener(this);

        mAdapter = new FeedBackOrderAdapters(this, data);
        this.xListView.setAdapter(mAdapter);
        getData();
    }

    /**
     * 请求数据（已完成且可投诉的订单）
     */
    private void getData() {
        xListView.setPullLoadEnable(false);
        // Only a first-page load shows the dialog, so loading more pages keeps the list visible.
        if (page == 1) {
            mDialog.show();
        }
        Map<String, Object> params = new HashMap<>();
        params.put("token", SharedPreferences.getInstance().getString("token"));
        params.put("pageSize", pageSize);
        params.put("pageNum", page);
        params.put("searchItem", "tccustomerorders");
        params.put("conditionStr1", "all");
        OkGoUtils.getInstance(FeedBackOrderActivity.this).post("https://api.example/cschedulev1/trunkCenter/search/searchItem", new JSONObject(params), new JsonCallback<Object>() {
            @Override
            public void onSuccess(Response<Object> response) {
                dismissDialog();
                gson = new Gson();
                try {
                    JSONObject body = new JSONObject(gson.toJson(response.body()));
                    if (body.has("result")) {
                        if (body.optInt("errcode", -1) == 0) {
                            // An empty result object means nothing to show; load-more is turned
                            // off and the current rows are left untouched.
                            if (body.get("result").toString().equals("{}")) {
                                xListView.setPullLoadEnable(false);
                                return;
                            }
                            JSONObject jsObj = new JSONObject(body.get("result").toString());
                            int total = jsObj.optInt("total");

                            // The page count rounds up, e.g. total 45 with pageSize 20 gives 2.25,
                            // formatted "2.25", ceil 3; total 0 gives 0.
                            int totalPage = (int) Math.ceil(Double.valueOf(new DecimalFormat("0.00").format(total / (float) pageSize)));
                            // page is advanced here, before the rows are read, so the page >
                            // totalPage check below sees the next page number: after reading page
                            // 3 of 3, page becomes 4 and load-more is turned off.
                            isNext(totalPage);

                            JSONArray jsArray = jsObj.getJSONArray("rows");
                            if (jsArray == null) {
                                noDataView();
                                return;
                            }
                            int listSize = jsArray.length();
                            // Zero rows with nothing loaded yet hides the list; a later empty page
                            // keeps the rows already shown.
                            if (listSize == 0 && data.isEmpty()) {
                                noDataView();
                            } else {
                                xListView.setVisibility(View.VISIBLE);
                                // This runs after isNext and overrides its load-more setting: a
                                // short page, or the last page, ends paging even when isNext
                                // turned it on.
                                if (listSize < pageSize || page > totalPage) {
                                    xListView.setPullLoadEnable(false);
                                } else {
                                    xListView.setPullLoadEnable(true);
                                }
                                // The filter runs after paging, so a full page can add fewer than
                                // pageSize rows, or none, while load-more stays on.
                                for (int i = 0; i < listSize; i++) {
                                    JSONObject jsonObject = jsArray.getJSONObject(i);
                                    String status = jsonObject.optString("status");
                                    String complain = jsonObject.optString("complain");
                                    if ("finished".equals(status)  && "canComplain".equals(complain)) {
                                        data.add(jsArray.optJSONObject(i));
                                    }
                                }
                                Log.i("getListData===", data.toString());
                                mAdapter.notifyDataSetChanged();
                            }
                        } else {
                            // A nonzero or missing errcode shows the server's message and leaves
                            // the list as it is.
                            Prompt.show(body.get("message").toString());
                        }
                    } else {
                        xListView.setPullLoadEnable(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Response<Object> response){
                super.onError(response);
                dismissDialog();
            }

        });
    }

    /**
     * 结束后解散对话框
     */
    private void dismissDialog() {
        if (mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    /**
     * 是否还有下一页数据
     */
    private void isNext(int totalPage) {
        // With totalPage 3, pages 1 to 3 each advance page and enable load-more; once page is 4,
        // load-more is disabled and page stays put.
        if (page <= totalPage) {
            page++;
            xListView.setPullLoadEnable(true);//显示加载更多
        } else {
            xListView.setPullLoadEnable(false);
        }
    }

    /**
     * 没有数据
     */
    private void noDataView() {
        // Clearing data as well as hiding the list means the next non-empty response starts from
        // an empty list.
        xListView.setPullLoadEnable(false);
        xListView.setVisibility(View.GONE);
        data.clear();
        mAdapter.notifyDataSetChanged();

    }

    @Override
    public void onRefresh() {
        mAdapter.clear();
        page = 1;
        getData();
        // getData only sends the request and its result arrives in the callback, so the pull
        // indicators stop here without waiting for the response.
        onLoad();
        xListView.setRefreshTime(TimeUtil.getInstance().getTime());
    }

    @Override
    public void onLoadMore() {
        // No page change here; it relies on isNext having already moved page past the last page
        // read.
        getData();
        onLoad();
    }

    private void onLoad() {
        xListView.stopRefresh();
        xListView.stopLoadMore();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The order is stored as its JSON text under "feedback_order" for the screen that opened
        // this one, and then this screen closes.
        SharedPreferences.getInstance().setString("feedback_order", data.get(position - 1).toString());
        finish();
    }
}

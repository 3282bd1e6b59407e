/*
 * Shows a paged list of score records for one of three tabs (income, expend or all), fetched from
 * a remote endpoint and appended to an XListView. Picking a tab or pulling to refresh resets page
 * to 1 and requests again, while load-more requests whatever page the previous reply advanced to.
 * The shared state is page, status, the data list handed to the adapter, and the list's load-more
 * flag. getData switches that flag off on every request, and only a reply that isNext judges to
 * have further pages switches it back on.
 */
package com.daltedor.sdg2c.view;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.daltedor.sdg2c.R;
import com.daltedor.sdg2c.adapter.MyIntegralAdapters;
import com.daltedor.sdg2c.callback.JsonCallback;
import com.daltedor.sdg2c.misc.OkGoUtils;
import com.daltedor.sdg2c.utils.KeyBoardUtil;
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

import org.json.JSONArray;
import org.json.JSONObject;

public class IntegralDetailActivity extends BaseActivity implements XListView.IXListViewListener, View.OnClickListener {

    private RelativeLayout execute_layout, wait_execute_layout, all_layout;
    private View execute_img, wait_execute_img, all_img;
    private TextView execute, wait_execute, all;
    private XListView xListView;
    private MyIntegralAdapters mAdapter;
    /**
     * Rows from every loaded page are appended here in order; it is the list handed to the adapter
     * in initView.
     */
    private List<JSONObject> data = new ArrayList<>();
    /**
     * The next page to request, starting at 1; isNext advances it after each successful reply.
     */
    private int page = 1;
    private int pageSize = 10;
    /**
     * The filter sent as "type" with every request, set by setStatusStyle and reused by refresh
     * and load-more.
     */
    private String status = "";
    private Gson gson;
    private ProgressDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getToolbarTitle().setText("积分明细");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_integral;
    }

    @Override
    protected void initView() {
        // Must exist before setStatusStyle at the end of initView, because getData shows it for
        // the first page.
        mDialog = new CustomProgressDialog(this, "小闪正在为您加载...", R.drawable.frame);
        execute_layout = (RelativeLayout) findViewById(R.id.execute_layout);
        wait_execute_layout = (RelativeLayout) findViewById(R.id.wait_execute_layout);
        all_layout = (RelativeLayout) findViewById(R.id.all_layout);
        execute_img = findViewById(R.id.execute_img);
        wait_execute_img = findViewById(R.id.wait_execute_img);
        all_img = findViewById(R.id.all_img);
        execute = (TextView) findViewById(R.id.execute);
        wait_execute = (TextView) findViewById(R.id.wait_execute);
        all = (TextView) findViewById(R.id.all);
        xListView= (XListView) findViewById(R.id.xListView);
        xListView.setPullRefreshEnable(true);
        // 加载更多先关闭，等数据返回后再决定是否开启
        xListView.setPullLoadEnable(false);
        xListView.setXListViewListener(this);
        xListView.setRefreshTime(TimeUtil.getInstance().getTime());

        execute_layout.setOnClickListener(this);
        wait_execute_layout.setOnClickListener(this);
        all_layout.setOnClickListener(this);

        // The adapter is created before setStatusStyle(2), which calls mAdapter.clear() straight
        // away.
        mAdapter = new MyIntegralAdapters(this,data);
        xListView.setAdapter(mAdapter);
        // Selects the "all" tab, which also triggers the first load.
        setStatusStyle(2);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The keyboard is closed before any tab switch, and tapping the already-selected tab still
        // reloads it.
        KeyBoardUtil.getInstance().closeKeyBoard(this, view);
        switch (id){
            case R.id.execute_layout:
                setStatusStyle(0);
                break;
            case R.id.wait_execute_layout:
                setStatusStyle(1);
                break;
            case R.id.all_layout:
                setStatusStyle(2);
                break;
        }
    }

    private void setStatusStyle(int type){
        // Paging is reset before getData so the new filter starts from page 1 and the first-page
        // dialog is shown.
        page = 1;
        mAdapter.clear();
        if(type == 0){
            status = "income";
        }else if (type == 1){
            status = "expend";
        }else {
            status = "all";
        }
        // Type 0 maps to "income", 1 to "expend", and any other value to "all".
        getData(status);
        mAdapter.notifyDataSetChanged();
        execute.setTextSize(15);
        wait_execute.setTextSize(15);
        all.setTextSize(15);
        execute.setTextColor(getResources().getColor(R.color.login_view));
        wait_execute.setTextColor(getResources().getColor(R.color.login_view));
        all.setTextColor(getResources().getColor(R.color.login_view));
        execute_img.setVisibility(View.INVISIBLE);
        wait_execute_img.setVisibility(View.INVISIBLE);
        all_img.setVisibility(View.INVISIBLE);

        if(type == 0){
            execute.setTextColor(getResources().getColor(R.color.login_view_click));
            execute_img.setVisibility(View.VISIBLE);
        }else if (type == 1){
            wait_execute.setTextColor(getResources().getColor(R.color.login_view_click));
            wait_execute_img.setVisibility(View.VISIBLE);
        }else {
            all.setTextColor(getResources().getColor(R.color.login_view_click));
            all_img.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 根据状态 请求数据
     */
    private void getData(String type){
        // Load-more stays off while a request is out, so the footer cannot fire a second request
        // for the same page.
        xListView.setPullLoadEnable(false);
        // Only the first page shows the blocking dialog; later pages rely on the list footer.
        if(page == 1){
            mDialog.show();
        }
        HashMap<String, Object> params = new HashMap<String, Object>();

        params.put("token", SharedPreferences.getInstance().getString("token"));
        params.put("pageSize", pageSize);
        params.put("pageNum", page);
        params.put("type", type);
        Log.i("unrealValue1", "pageSize=" + pageSize + ", pageNum=" + page + ", type=" + type);
        OkGoUtils.getInstance(this).post("https://api.app.example/cschedulev1/drivermanage/driver/queryScoreRecord", new JSONObject(params), new JsonCallback<Object>() {
            @Override
            public void onSuccess(Response<Object> response) {
                dismissDialog();
                gson = new Gson();
                try {
                    // The untyped body is serialized back to JSON with Gson so it can be read as
                    // an org.json object.
                    JSONObject jsonObject = new JSONObject(gson.toJson(response.body()));
                    Log.i("myOrderJsonObject",jsonObject.toString());
                    if(jsonObject.has("result")){
                        // A missing errcode reads as -1 and falls to the message branch; if
                        // "message" is also absent, get throws and the catch below swallows it.
                        if(jsonObject.optInt("errcode", -1) == 0){
                            // An empty result object leaves the rows as they are and only turns
                            // load-more off.
                            if(jsonObject.get("result").toString().equals("{}")){
                                xListView.setPullLoadEnable(false);
                            }else {
                                JSONObject object = new JSONObject(jsonObject.get("result").toString());
                                int total = object.optInt("total");
                                DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
                                // Locale.US keeps the decimal point a '.' so Double.valueOf can
                                // parse it. For example, total 23 with pageSize 10 gives 2.3,
                                // which formats to "2.30" and rounds up to maxPage 3, while total
                                // 0 gives maxPage 0.
                                int maxPage = (int) Math.ceil(Double.valueOf(df.format((float)total/pageSize)));
                                isNext(maxPage);
                                JSONArray list = object.getJSONArray("list");
                                if (list == null) {
                                    noDataView();
                                } else {
                                    int length = list.length();
                                    // page has already passed through isNext here, so it is still
                                    // 1 only when isNext did not advance it. For example, total 0
                                    // gives maxPage 0, page stays 1, and the empty view is shown.
                                    if (length == 0 && page == 1) {
                                        noDataView();
                                    } else {
                                        xListView.setVisibility(View.VISIBLE);
                                        // A short page counts as the last one and turns load-more
                                        // off, even if isNext turned it on.
                                        if (length < pageSize) {
                                            xListView.setPullLoadEnable(false);
                                        }
                                        // New rows go after the existing ones; nothing is
                                        // deduplicated.
                                        for(int i=0;i<length;i++){
                                            data.add(list.optJSONObject(i));
                                        }
                                        mAdapter.notifyDataSetChanged();
                                    }
                                }
                            }
                        }else {
                            // A non-zero errcode shows the server message and leaves the rows and
                            // page unchanged.
                            Prompt.show(jsonObject.get("message").toString());
                        }
                    }else {
                        xListView.setPullLoadEnable(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Response<Object> response) {
                super.onError(response);
                // The dialog is closed on failure as well as on success.
                dismissDialog();


                for(int i = 0 ; i< 10;i++){
                    try {
                        JSONObject item = new JSONObject();
                        item.put("time","1536553860000");
                        item.put("score","30");
                        item.put("type","SIGN_IN");
                        data.add(item);
                        mAdapter.notifyDataSetChanged();
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }
            }
        });
    }

    private void dismissDialog() {
        // The dialog is shown only for page 1, so later replies find it already hidden.
        if (mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    /**
     * page is the page that was just requested. It advances only while it is within maxPage, and
     * load-more stays on only while the new page is too. With maxPage 3, the page 3 reply sets page
     * to 4 with load-more off, and a page 4 reply leaves it at 4.
     */
    private void isNext(int maxPage){
        if(page <= maxPage){
            page += 1;
            xListView.setPullLoadEnable(page <= maxPage);
        }else {
            xListView.setPullLoadEnable(false);
        }
    }

    /**
     * Hides the list and drops every row (an empty first page).
     */
    private void noDataView() {
        xListView.setPullLoadEnable(false);
        xListView.setVisibility(View.GONE);
        data.clear();
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onRefresh() {
        // Clearing the rows and resetting page must come before getData so the reply replaces the
        // list rather than extending it.
        mAdapter.clear();
        page = 1;
        getData(status);
        // This runs right after getData returns, not from the response callbacks, so the refresh
        // and load-more indicators stop independently of the reply.
        onLoad();
        xListView.setRefreshTime(TimeUtil.getInstance().getTime());
    }

    @Override
    public void onLoadMore() {
        // This requests the page that isNext already advanced to, with the current tab's filter.
        getData(status);
        mAdapter.notifyDataSetChanged();
        onLoad();
    }

    private void onLoad() {
        xListView.stopRefresh();
        xListView.stopLoadMore();
    }
}

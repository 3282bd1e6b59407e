/*
 * Lists coupon history in a paged pull-to-refresh list with two working tabs, one using the
 * used-coupon endpoint and one the expired-coupon endpoint. Switching tab or pulling down resets
 * page to 1, clears the adapter and posts token, pageSize and pageNum to the current url.
 * onSuccess appends the returned rows to the list handed to the adapter. isNext advances page and
 * turns loading more on or off from the reported total. onLoadMore then requests the next page
 * from the same url.
 */
package com.daltedor.sdg2c.view;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.daltedor.sdg2c.R;
import com.daltedor.sdg2c.adapter.HistoryRecordWraparoundAdapter;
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
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class WraparoundHistoryActivity extends BaseActivity implements XListView.IXListViewListener,
        View.OnClickListener {
    /**
     * Each tab has a clickable layout, a label and an indicator view. setStatusStyle resets all
     * four tabs and then highlights one.
     */
    private RelativeLayout wait_execute_layout;
    private RelativeLayout complte_layout;

    private RelativeLayout execute_layout;

    private RelativeLayout all_layout;
    private TextView wait_execute;
    private TextView complte;
    private TextView execute;

    private TextView all;
    private View wait_execute_img;
    private View complte_img;
    private View execute_img;
    private View all_img;
    /**
     * Shown only for first-page requests and dismissed on success or error.
     */
    private ProgressDialog mDialog;

    private HistoryRecordWraparoundAdapter mAdapter;

    /**
     * Server rows, each with an added "click" key set to false, are appended here; this is the
     * list given to the adapter.
     */
    private List<JSONObject> data = new ArrayList<>();

    //listview
    private XListView xListView;
    /**
     * Holds the next page to request. It is reset to 1 on tab switch or refresh and advanced in
     * isNext.
     */
    private int page = 1;            // 当前页
    /**
     * Sent as pageSize and also used to compute total pages and to detect a short last page.
     */
    private int pageSize = 20;        // 每页显示数量

    private String status = "";            // 状态
    /**
     * Endpoint of the selected tab. onClick swaps it before setStatusStyle, because getData reads
     * this field.
     */
    private String url = "https://api.backend-service.example/cschedulev1/finance/query/client_app/coupon_used";//已经使用


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getToolbarTitle().setText("历史记录");

    }
    @Override
    protected void onResume() {
        super.onResume();
    }
    @Override
    protected int getLayoutId() {
        return R.layout.wraparound_history;
    }

    @Override
    protected void initView() {
        //dialog初始化
        mDialog = new CustomProgressDialog(this, "小闪正在为您加载...", R.drawable.frame);

        /**
         * 初始化视图
         */
        execute_layout = (RelativeLayout) findViewById(R.id.execute_layout);
        wait_execute_layout = (RelativeLayout) findViewById(R.id.wait_execute_layout);
        complte_layout = (RelativeLayout) findViewById(R.id.complte_layout);
        all_layout = (RelativeLayout) findViewById(R.id.all_layout);

        execute_img = findViewById(R.id.execute_img);
        wait_execute_img = findViewById(R.id.wait_execute_img);
        complte_img = findViewById(R.id.complte_img);
        all_img = findViewById(R.id.all_img);

        execute = (TextView) findViewById(R.id.execute);
        wait_execute = (TextView) findViewById(R.id.wait_execute);
        complte = (TextView) findViewById(R.id.complte);
        all = (TextView) findViewById(R.id.all);

        xListView = (XListView) findViewById(R.id.xListView);
        //初始化设置滚动样式
        xListView.setPullRefreshEnable(true);//设置下拉刷新
        // Loading more stays off until a response shows there is another page.
        xListView.setPullLoadEnable(false);//
        //监听刷新
        xListView.setXListViewListener(this);
        //刷新时间
        xListView.setRefreshTime(TimeUtil.getInstance().getTime());

        //页面点击监听
        execute_layout.setOnClickListener(this);
        wait_execute_layout.setOnClickListener(this);
        complte_layout.setOnClickListener(this);
        all_layout.setOnClickListener(this);

        //定义适配器
        mAdapter = new HistoryRecordWraparoundAdapter(this, data);
        xListView.setAdapter(mAdapter);

        //设置初始状态
        setStatusStyle(0);

    }

    @Override
    public void onClick(View v) {
        int resId = v.getId();
        // The keyboard is closed on any tab tap.
        KeyBoardUtil.getInstance().closeKeyBoard(this, v);
        switch (resId) {
            case R.id.execute_layout:
                break;
            case R.id.wait_execute_layout:
                // Must be set before setStatusStyle, which immediately requests with the current
                // url.
                url = "https://api.backend-service.example/cschedulev1/finance/query/client_app/coupon_used";
                setStatusStyle(0);
                break;
            case R.id.all_layout:
                break;
            case R.id.complte_layout:
                url ="https://api.backend-service.example/cschedulev1/finance/query/client_app/coupon_expire";
                setStatusStyle(1);
                break;
            default:
                break;
        }
    }

    /**
     * Index 0 highlights wait_execute and index 1 highlights complte; any other index leaves all
     * tabs plain. The request is asynchronous, so rows arrive later in onSuccess.
     */
    private void setStatusStyle(int index) {
        page = 1;
        mAdapter.clear();
        getData(url);
        mAdapter.notifyDataSetChanged();

        // All labels return to 15 sp, the base color and a hidden indicator before the chosen one
        // is raised to 16 sp.
        execute.setTextSize(15);
        wait_execute.setTextSize(15);
        complte.setTextSize(15);
        all.setTextSize(15);

        execute.setTextColor(getResources().getColor(R.color.login_view));
        wait_execute.setTextColor(getResources().getColor(R.color.login_view));
        complte.setTextColor(getResources().getColor(R.color.login_view));
        all.setTextColor(getResources().getColor(R.color.login_view));

        execute_img.setVisibility(View.INVISIBLE);
        wait_execute_img.setVisibility(View.INVISIBLE);
        complte_img.setVisibility(View.INVISIBLE);
        all_img.setVisibility(View.INVISIBLE);

        if (index == 0) {
            wait_execute.setTextSize(16);
            wait_execute.setTextColor(getResources().getColor(R.color.order_title));
            wait_execute_img.setVisibility(View.VISIBLE);
            complte_img.setVisibility(View.INVISIBLE);
        } else if (index == 1) {
            wait_execute_img.setVisibility(View.INVISIBLE);
            complte.setTextSize(16);
            complte.setTextColor(getResources().getColor(R.color.order_title));
            complte_img.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 历史记录列表的请求
     */
    private void getData(String url) {
        // Loading more is disabled while a request is in flight; isNext and the row checks decide
        // it again afterwards.
        xListView.setPullLoadEnable(false);

        //加载过渡状态
        if (page == 1) {
            // Only the first page shows the dialog, so loading more pages does not cover the list.
            mDialog.show();
        }

        // The body sent is a JSON object with token, pageSize and pageNum.
        Map params = new HashMap();
        params.put("token", SharedPreferences.getInstance().getString("token"));
        params.put("pageSize", pageSize);
        params.put("pageNum", page);

        OkGoUtils.getInstance(this).post(url, new JSONObject(params), new JsonCallback<Object>() {
            @Override
            public void onSuccess(Response<Object> response) {
                // Dismissing before parsing closes the dialog even if parsing throws.
                dismissDialog();
                Gson gson = new Gson();
                try {
                    // The parsed body is turned back into JSON text with Gson and read with
                    // org.json.
                    JSONObject object = new JSONObject(gson.toJson(response.body()));

                    // With no "result" key nothing is added and loading more stays off.
                    if (!object.has("result")) {
                        xListView.setPullLoadEnable(false);

                    } else {
                        // A missing errcode reads as -1 and takes the message branch.
                        int errcode = object.optInt("errcode", -1);
                        if (errcode == 0) {
                            // An empty "{}" result adds no rows.
                            if (object.get("result").toString().equals("{}")) {

                                xListView.setPullLoadEnable(false);
                            } else {

                                JSONObject info = new JSONObject(object.get("result").toString());

                                // 获取是否有下一页
                                int total = info.optInt("total");

                                DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
                                // Computes total pages. For total 45 and pageSize 20, 2.25 is
                                // formatted as "2.25" and ceil gives 3; total 40 gives "2.00" and
                                // 2; total 0 gives 0. Locale.US keeps '.' as the decimal mark, so
                                // Double.valueOf can parse the text.
                                int totalPage = (int) Math.ceil(Double.valueOf(df.format((float) total / pageSize)));

                                //调用下一页方法
                                isNext(totalPage);

                                // A missing "rows" key makes getJSONArray throw, and the catch
                                // below leaves the list unchanged.
                                JSONArray array = info.getJSONArray("rows");
                                if (array == null) {
                                    noDataView();
                                } else {
                                    int length = array.length();
                                    if (length == 0 && page == 1) {
                                        // Zero rows on the first page hide the list.
                                        noDataView();
                                    } else {

                                        // Shown again because noDataView may have hidden the list
                                        // earlier.
                                        xListView.setVisibility(View.VISIBLE);

                                        // Fewer rows than pageSize means this was the last page.
                                        if (length < pageSize) {
                                            xListView.setPullLoadEnable(false);
                                        }

                                        for (int i = 0; i < length; i++) {
                                            JSONObject item = array.optJSONObject(i);
                                            // Each row gets "click": false before it joins the
                                            // list.
                                            item.put("click", false);
                                            data.add(item);
                                        }
                                        mAdapter.notifyDataSetChanged();
                                    }
                                }
                            }
                        } else {
                            // A nonzero errcode shows the server's "message" text and leaves the
                            // list as it was.
                            Prompt.show(object.get("message").toString());
                        }
                    }
                } catch (Exception e) {
                    // Parse errors are printed; rows added before the exception stay in the list.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Response<Object> response) {
                super.onError(response);
                // Closes the dialog on network failure too, so a first-page error does not leave
                // it up.
                dismissDialog();
            }
        });
    }

    /**
     * 关闭加载框
     */
    private void dismissDialog() {
        // The check is needed because requests after page 1 never show the dialog.
        if (mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    /**
     * 无数据
     */
    private void noDataView() {
        // Hides the list and empties the rows, for example when the first page returns zero rows.
        xListView.setPullLoadEnable(false);
        xListView.setVisibility(View.GONE);
        data.clear();
        mAdapter.notifyDataSetChanged();

    }

    /**
     * 有下一页
     */
    private void isNext(int totalPage) {
        // This runs before the rows are added, with page still the number just requested. Page 1
        // of 3 moves to 2 and enables loading more, and a page equal to totalPage still advances
        // but turns loading more off. A short page turns it off in the row-count check after this.
        if (page <= totalPage) {
            page = page + 1;
            xListView.setPullLoadEnable(page <= totalPage);
        } else {
            // Reached when page already exceeds totalPage. For total 0, totalPage is 0 and page 1
            // stays, with loading more off.
            xListView.setPullLoadEnable(false);
        }

    }

    /////////////////////////////////////////////////////////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////////////////////
    //xListView的下拉刷新和上拉加载
    @Override
    public void onRefresh() {
        // Clears the rows and resets to page 1 before requesting. onLoad stops the indicator right
        // away, without waiting for the response.
        mAdapter.clear();
        page = 1;
        getData(url);
        onLoad();
        xListView.setRefreshTime(TimeUtil.getInstance().getTime());
    }

    @Override
    public void onLoadMore() {
        // Requests the page that isNext already advanced to, and the new rows are appended after
        // the existing ones.
        getData(url);
        //通知刷新
        mAdapter.notifyDataSetChanged();
        onLoad();
    }

    //停止刷新和加载
    private void onLoad() {
        // Stops both the pull-down header and the load-more footer animations.
        xListView.stopRefresh();
        xListView.stopLoadMore();
    }
}

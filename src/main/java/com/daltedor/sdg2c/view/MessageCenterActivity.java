/*
 * Shows a paged list of pushed messages fetched from the server and opens a detail screen for the
 * tapped message, chosen by its message type. onCreate starts getData, which posts the token,
 * endpoint and paging values; its callback appends each returned row to the shared data list and
 * tells the adapter to redraw. pageNo is shared paging state: isNext advances it after each
 * successful page, and onRefresh clears the list and resets it to 1 before fetching again.
 * Pull-to-load is switched on or off by both isNext and the size of each returned page.
 */
package com.daltedor.sdg2c.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.daltedor.sdg2c.R;
import com.daltedor.sdg2c.adapter.MessageAdapter;
import com.daltedor.sdg2c.callback.JsonCallback;
import com.daltedor.sdg2c.misc.OkGoUtils;
import com.daltedor.sdg2c.utils.DateUtils;
import com.daltedor.sdg2c.utils.Prompt;
import com.daltedor.sdg2c.utils.SharedPreferences;
import com.daltedor.sdg2c.utils.TimeUtil;
import com.daltedor.sdg2c.widget.XListView;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @Description 消息中心
 */
public class MessageCenterActivity extends BaseActivity implements XListView.IXListViewListener, AdapterView.OnItemClickListener {
    private static final String TAG = "MessageCenterActivity";
    private XListView xListView;
    private View no_data;
    private MessageAdapter mAdapter;

    /**
     * Next page to request, starting at 1; isNext increments it after each successful response and
     * onRefresh sets it back to 1.
     */
    private int pageNo = 1;
    /**
     * Rows asked for per request; a page that returns fewer rows than this turns pull-to-load off.
     */
    private int pageSize = 20;


    /**
     * Backing list shared with MessageAdapter: getData appends to it, noDataView and onRefresh
     * clear it, and onItemClick reads it by position.
     */
    private List<JSONObject> data = new ArrayList<JSONObject>();



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getToolbarTitle().setText("消息中心");

        getData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_message_center;
    }

    @Override
    protected void initView() {
        no_data = findViewById(R.id.no_data);
        xListView = (XListView) findViewById(R.id.xListView);
        // Pull-to-refresh is on from the start, but load-more stays off until a full page has
        // arrived.
        xListView.setPullRefreshEnable(true);
        xListView.setPullLoadEnable(false);
        xListView.setXListViewListener(this);
        xListView.setAutoLoadEnable(true);
        xListView.setRefreshTime(TimeUtil.getInstance().getTime());
        xListView.setOnItemClickListener(this);

        // The adapter is built on the same data list, so later appends show up after
        // notifyDataSetChanged.
        mAdapter = new MessageAdapter(this, data);

        xListView.setAdapter(mAdapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        JSONObject jsonObject = null;
        try {
            // Positions are shifted by one: list position 0 is not treated as a data row, so
            // tapping position 1 reads data index 0.
            String messageType = data.get(position - 1).optString("pushMessageType");
            // pushContent holds a JSON string that is parsed before the type check; if it is not
            // valid JSON the constructor throws, the catch below logs it, and the tap does
            // nothing.
            jsonObject = new JSONObject(data.get(position - 1).optString("pushContent"));
            if (TextUtils.isEmpty(messageType)) {
                return;
            }
            if ("systemMessage".equals(messageType)) {
                Intent intent = new Intent(this, MessageInfoActivity.class);
                intent.putExtra("pushMessageType", data.get(position - 1).optString("pushMessageType"));
                intent.putExtra("pushTitle", data.get(position - 1).optString("pushTitle"));
                intent.putExtra("pushTime",
                        DateUtils.getInstance().stringToDateYearMonthDayPoint(Long.parseLong(data.get(position - 1).optString("pushTime"))));
                if (jsonObject != null) {
                    intent.putExtra("pushContent", jsonObject.optString("content"));
                }
                startActivity(intent);
            } else if ("noPayTrackNotice".equals(messageType) || "driverSignNotice".equals(messageType)) {
                Intent intent = new Intent(this, MessageDetailInfoActivity.class);
                intent.putExtra("trackId", jsonObject.optLong("trackId"));
                intent.putExtra("pushMessageType", data.get(position - 1).optString("pushMessageType"));
                startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /*
     * 设置参数
     */
    private HashMap getRequestParams() {
        // pageNo and pageSize are stored as Integers, so they go into the JSON body as numbers
        // rather than strings.
        HashMap params = new HashMap();
        params.put("token", SharedPreferences.getInstance().getString("token"));
        params.put("endPoint", "CUSTOMER");
        params.put("pageNo", pageNo);
        params.put("pageSize", pageSize);

        return params;
    }

    private void getData() {
        HashMap params = getRequestParams();
        OkGoUtils.getInstance().post("https://www.app-server.example/customerv1/messagerCenter/message/getPersonalPushedMessage",
                new JSONObject(params), new JsonCallback<Object>() {

                    @Override
                    public void onSuccess(Response<Object> response) {
                        Gson gson = new Gson();
                        try {
                            // The body is serialized back to JSON with Gson and reparsed with
                            // org.json so its fields can be read with optInt and optString.
                            JSONObject jsonObject = new JSONObject(gson.toJson(response.body()));
                            Log.i("messageList===", jsonObject.toString());
                            // A missing errcode counts as -1, so the response is treated as an
                            // error and the server's message is shown; if message is also missing,
                            // get throws and the exception is only logged.
                            if (jsonObject.optInt("errcode", -1) == 0) {
                                JSONObject result = new JSONObject(jsonObject.optString("result"));
                                // The pager's pageSize value is taken as total and compared with
                                // pageNo: with pageNo 1 and a value of 20, 1 ≤ 20, so pageNo
                                // becomes 2.
                                int total = new JSONObject(result.get("pager").toString()).getInt("pageSize");
                                isNext(total);
                                JSONArray array = result.getJSONArray("list");
                                int count = array.length();
                                // The empty view is shown only when nothing has been loaded yet;
                                // an empty later page keeps the rows already shown.
                                if (count == 0 && data.isEmpty()) {
                                    noDataView();
                                } else {
                                    // The page size check runs after isNext and overrides it: 7
                                    // rows with pageSize 20 turns load-more off even if isNext
                                    // turned it on.
                                    if (count < pageSize) {
                                        xListView.setPullLoadEnable(false);
                                    } else {
                                        xListView.setPullLoadEnable(true);
                                    }
                                    for (int i = 0; i < count; i++) {
                                        data.add(new JSONObject(array.get(i).toString()));
                                    }
                                    // The empty view is hidden again here whenever rows are added.
                                    no_data.setVisibility(View.GONE);
                                    mAdapter.notifyDataSetChanged();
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

    //添加空的View
    private void noDataView() {
        no_data.setVisibility(View.VISIBLE);
        xListView.setPullLoadEnable(false);
        xListView.setVisibility(View.GONE);
        data.clear();
        mAdapter.notifyDataSetChanged();
        ImageView no_data_image = (ImageView) findViewById(R.id.no_data_image);
        TextView no_data_text = (TextView) findViewById(R.id.no_data_text);
        no_data_text.setText("暂无消息");
        no_data_image.setImageResource(R.drawable.messages_jpg_blood);
    }

    //是否有下一页
    private void isNext(int total) {
        if (pageNo <= total) {
            pageNo++;
            xListView.setPullLoadEnable(true);
        } else {
            xListView.setPullLoadEnable(false);
        }
    }

    @Override
    public void onRefresh() {

        // Data and adapter are cleared and pageNo is reset before the request, so page 1 fills an
        // empty list. onLoad runs right after the request starts, so the refresh indicator stops
        // without waiting for the response.
        data.clear();
        mAdapter.clear();
        mAdapter.notifyDataSetChanged();
        pageNo = 1;
        getData();
        onLoad();
        xListView.setRefreshTime(TimeUtil.getInstance().getTime());
    }

    @Override
    public void onLoadMore() {
        // Requests the page pageNo already points to, which isNext advanced after the previous
        // response.
        getData();
        mAdapter.notifyDataSetChanged();
        onLoad();
    }

    private void onLoad() {
        xListView.stopRefresh();
        xListView.stopLoadMore();
    }

}

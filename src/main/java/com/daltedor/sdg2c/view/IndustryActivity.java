/*
 * Loads a two-level industry tree from the server into an ExpandableListView and saves the user's
 * pick as their industry. initView creates the dialog, binds listView, starts the request and
 * attaches the click listeners. onCreate then attaches the adapter, so it relies on initView
 * having run inside super.onCreate. The shared list is filled by getData's callback and read by
 * the adapter and by both listeners by position. A group with no children is chosen by itself. A
 * child is saved as "group->child", and any other group click only expands or collapses it. Both
 * choices go through UserAction.changeUserInfo with the stored token.
 */
package com.daltedor.sdg2c.view;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import com.google.gson.Gson;
import com.daltedor.sdg2c.R;
import com.daltedor.sdg2c.adapter.IndustrAdapter;
import com.daltedor.sdg2c.callback.JsonCallback;
import com.daltedor.sdg2c.misc.OkGoUtils;
import com.daltedor.sdg2c.misc.UserAction;
import com.daltedor.sdg2c.utils.ActivityCollectorUtils;
import com.daltedor.sdg2c.utils.Prompt;
import com.daltedor.sdg2c.utils.SharedPreferences;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class IndustryActivity extends BaseActivity {
    private ExpandableListView listView;
    private IndustrAdapter mAdapter;
    private ProgressDialog mDialog;
    /**
     * Each entry is a map with "name", "id" and "endDataList", a list of child maps that each hold
     * "name" and "id". getData appends to it; the adapter and both listeners index into it.
     */
    List<Map<String, Object>> list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getToolbarTitle().setText("所属行业");
        // The adapter is given this same list instance, so rows that getData appends later appear
        // after notifyDataSetChanged.
        mAdapter = new IndustrAdapter(this, list);
        listView.setAdapter(mAdapter);
        // Removes the default expand arrow.
        listView.setGroupIndicator(null);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_industry;
    }

    @Override
    protected void initView() {
        mDialog = new CustomProgressDialog(this, "小闪正在为您加载...", R.drawable.frame);
        listView = (ExpandableListView) findViewById(R.id.listView);
        // The request is asynchronous, and its success callback uses mAdapter, which onCreate
        // assigns after initView returns.
        getData();
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                String groupValue = list.get(groupPosition).get("name").toString();
                List<Map<String, Object>> childList = (List<Map<String, Object>>) list.get(groupPosition).get("endDataList");
                // An empty endDataList means the group itself is the selectable industry, and its
                // bare name is sent.
                if(childList.size()==0){
                    //表示该行业下没有子节点
                    ActivityCollectorUtils.getInstance().addActivity(IndustryActivity.this);
                    Map<String, Object> params = new HashMap<>();
                    params.put("token", SharedPreferences.getInstance().getString("token"));
                    params.put("industry", groupValue);
                    UserAction.getInstance(IndustryActivity.this).changeUserInfo(params, 4, groupValue,true,null,null);
                }else {
                    //表示该行业下面有子节点
                    if (listView.isGroupExpanded(groupPosition)) {
                        listView.collapseGroup(groupPosition);
                    } else {
                        listView.expandGroup(groupPosition);
                    }
                }
                // Returning true consumes the click, so only the manual expand or collapse above
                // happens.
                return true;
            }
        });


        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                String groupValue = list.get(groupPosition).get("name").toString();
                List<Map<String, Object>> childList = (List<Map<String, Object>>) list.get(groupPosition).get("endDataList");
                String value = childList.get(childPosition).get("name").toString();
                // For example, group "Logistics" with child "Cold chain" is sent as
                // "Logistics->Cold chain".
                value = groupValue + "->" + value;
                // The child branch uses the same collector call and change request as a group with
                // no children, differing only in the combined value.
                ActivityCollectorUtils.getInstance().addActivity(IndustryActivity.this);
                Map<String, Object> params = new HashMap<>();
                params.put("token", SharedPreferences.getInstance().getString("token"));
                params.put("industry", value);
                UserAction.getInstance(IndustryActivity.this).changeUserInfo(params, 4, value,true,null,null);
                return true;
            }
        });
    }

    /**
     * 获取所属行业
     */
    private void getData() {
        Map<String, Object> params = new HashMap<>();
        // The stored token is the only field in the request body.
        params.put("token", SharedPreferences.getInstance().getString("token"));
        mDialog.show();
        OkGoUtils.getInstance().post("https://app-server.example/cschedulev1/driverManage/driver/basic_info/industry", new JSONObject(params), new JsonCallback<Object>() {
            @Override
            public void onSuccess(Response<Object> response) {
                mDialog.dismiss();
                try {
                    Gson gson = new Gson();
                    final JSONObject jsonObject = new org.json.JSONObject(gson.toJson(response.body()));
                    if (jsonObject.optInt("errcode", -1) == 0) {
                        // Each element of "result" is a group holding name, id and a "child"
                        // array, copied into the shape described for list.
                        JSONArray jsonArray = jsonObject.optJSONArray("result");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject groupJsonObject = jsonArray.optJSONObject(i);
                            Map<String, Object> map = new HashMap<>();
                            map.put("name", groupJsonObject.optString("name"));
                            map.put("id", groupJsonObject.optString("id"));
                            JSONArray child = groupJsonObject.optJSONArray("child");
                            List<Map<String, Object>> childList = new ArrayList<>();
                            // A group whose "child" array is empty gets an empty endDataList,
                            // which makes it directly selectable in onGroupClick; a group with two
                            // children gets a list of size 2.
                            for (int k = 0; k < child.length(); k++) {
                                JSONObject childJsonObject = child.optJSONObject(k);
                                Map<String, Object> childMap = new HashMap<>();
                                childMap.put("name", childJsonObject.optString("name"));
                                childMap.put("id", childJsonObject.optString("id"));
                                childList.add(childMap);
                            }
                            map.put("endDataList", childList);
                            // Groups are appended to whatever list already holds, and getData is
                            // called only once, from initView.
                            list.add(map);
                        }
                        mAdapter.notifyDataSetChanged();
                    } else {
                        // A non-zero or missing errcode shows the server message and leaves the
                        // list empty.
                        Prompt.show(jsonObject.optString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Response<Object> response) {
                super.onError(response);
                // The error path dismisses the dialog after the base callback's handling, leaving
                // the list empty.
                mDialog.dismiss();
            }
        });
    }
}

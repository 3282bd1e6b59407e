/*
 * Shows the user's saved lines as an expandable list fetched from the server, one group per depot
 * with its addresses as children, and lets the user use a line, edit one, add one or delete
 * several. getData posts the token and paging values, organizeData turns the returned rows into
 * maps kept in data, and a new ExpandableListAdapter is built over those maps. The maps are shared
 * state: the adapter reads their isShow and isChecked keys, while titleClick, setClickView and the
 * select-all listener write them and then ask the adapter to redraw. checkedList holds indices
 * into data, so it only fits the list it was built against; a successful delete therefore fetches
 * again.
 */
package com.daltedor.sdg2c.view;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.daltedor.sdg2c.R;
import com.daltedor.sdg2c.adapter.ExpandableListAdapter;
import com.daltedor.sdg2c.callback.JsonCallback;
import com.daltedor.sdg2c.misc.OkGoUtils;
import com.daltedor.sdg2c.model.AllCheckListener;
import com.daltedor.sdg2c.utils.ActivityCollectorUtils;
import com.daltedor.sdg2c.utils.Prompt;
import com.daltedor.sdg2c.utils.SharedPreferences;
import com.daltedor.sdg2c.utils.ToastUtil;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LineManageActivity extends BaseActivity implements View.OnClickListener {

    /**
     * One map per line, with depotName, depotId, endDataList (the raw JSONArray of addresses),
     * isShow and isChecked; replaced as a whole on every successful fetch.
     */
    private List<Map<String, Object>> data = new ArrayList<>();

    private TextView rightTitle;

    private CheckBox all;

    // 是否可删除
    private boolean isShow = false;

    // CheckBox状态改变的标识
    public boolean mIsFromItem = false;

    private Button add_line_btn;
    /**
     * 选中的checkBox的索引集合
     */
    private List<Integer> checkedList = new ArrayList<>();

    private ExpandableListView mListView;

    private ExpandableListAdapter adapter;

    private TextView delete_btn;

    private RelativeLayout delete_line;

    private View no_data;

    private ImageView no_data_image;

    private TextView no_data_text;

    // 获取线路列表的分页参数：页面大小；当前页
    private int pageSize = 20;

    private int pageNum = 1;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置标题
        getToolbarTitle().setText("常用线路");
        // 在这里，实现获取列表数据对方法，然后对mListView进行设置
        getData();
    }

    /**
     * 初始化ListView
     */
    private void initExpandListView(ExpandableListAdapter adapter) {

        // Called only after a fetch that returned lines, so the adapter is never empty here.
        mListView.setAdapter(adapter);

        // Removes the default expand arrow from group rows.
        mListView.setGroupIndicator(null);

        // Right after setAdapter every group is collapsed, so the visible item count equals the
        // number of groups; expanding each one shows every address under its line.
        int groupCount = mListView.getCount();

        Log.i("getCount", "" + mListView.getCount());
        for (int i = 0; i < groupCount; i++) {
            mListView.expandGroup(i);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.line_expand_list_layout;
    }

    @Override
    protected void initView() {
        no_data = findViewById(R.id.no_data);
        no_data_image = (ImageView) findViewById(R.id.no_data_image);
        no_data_text = (TextView) findViewById(R.id.no_data_text);
        mListView = (ExpandableListView) findViewById(R.id.list);
        delete_btn = (TextView) findViewById(R.id.delete_btn);
        delete_line = (RelativeLayout) findViewById(R.id.delete_line);
        rightTitle = (TextView) findViewById(R.id.right_title);
        // The title text doubles as the mode flag: titleClick compares against it to tell manage
        // mode from done mode.
        rightTitle.setText("管理");
        add_line_btn = (Button) findViewById(R.id.add_line_btn);
        all = (CheckBox) findViewById(R.id.all);
        rightTitle.setOnClickListener(this);
        add_line_btn.setOnClickListener(this);
        delete_btn.setOnClickListener(this);
        all.setOnCheckedChangeListener(checkedChangeListener);
    }

    /**
     * 根据后台返回的数据，来组织data，
     * @return
     */
    public List<Map<String, Object>> getData() {
        // Sends the token and paging values; the returned list is whatever data holds now, because
        // the response arrives later in onSuccess and replaces the field.
        Map<String, Object> params = new HashMap<>();
        params.put("token", SharedPreferences.getInstance().getString("token"));
        params.put("pageSize", pageSize);
        params.put("pageNum", pageNum);
        JSONObject jsonObject = new JSONObject(params);
        OkGoUtils.getInstance().post("https://app.example/cschedulev1/depotManage/line_manage/get_lines_list", jsonObject, new JsonCallback<Object>() {
            @Override
            public void onSuccess(Response<Object> response) {
                Gson gson = new Gson();
                try {
                    // Serialising the body with Gson and parsing it again turns any body type into
                    // a JSONObject; a missing errcode reads as -1 and is treated as a failure.
                    JSONObject jsonObject = new JSONObject(gson.toJson(response.body()));

                    int errcode = jsonObject.optInt("errcode", -1);
                    if (errcode == 0) {

                        JSONObject resultJsonObject = jsonObject.optJSONObject("result");
                        Log.i("resultJsonObject===", String.valueOf(resultJsonObject));
                        // A null result leaves the current list and views untouched.
                        if (resultJsonObject != null) {

                            data = organizeData(resultJsonObject);
                            Log.i("data===", data.toString());
                            // Zero rows, including a response with no rows array, hides the list
                            // and the manage title and shows the empty-state picture.
                            if (data.size() == 0) {
                                mListView.setVisibility(View.GONE);
                                rightTitle.setVisibility(View.GONE);
                               noLines();
                            } else {
                                adapter = new ExpandableListAdapter(LineManageActivity.this, data, allCheckListener, itemClick, useCarClick);
                                // Taken from the new adapter so indices reported by its rows and
                                // those written by the select-all box land in one list.
                                checkedList = adapter.checkBoxCheckedList;
                                // The new rows start unchecked, so the select-all box does too.
                                all.setChecked(false);
                                // If the box was checked, the setChecked(false) above fires
                                // checkedChangeListener, which marks every new row unchecked and
                                // clears checkedList before the list is shown.
                                initExpandListView(adapter);
                                mListView.setVisibility(View.VISIBLE);
                                rightTitle.setVisibility(View.VISIBLE);
                                no_data.setVisibility(View.GONE);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    } else {
                        // Any non-zero errcode shows the server's message and keeps the previous
                        // list.
                        Prompt.show(jsonObject.optString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onError(Response<Object> response) {
                super.onError(response);
                Prompt.show("网络异常");
            }
        });
        return data;
    }

    /**
     * Only fills the empty-state view; the caller hides the list and title itself.
     */
    private void noLines() {
        // 这里显示没有线路的图片
        no_data.setVisibility(View.VISIBLE);
        // 设置图片
        no_data_image.setImageResource(R.drawable.line_jpg_blood);
        // 在这里设置无历史看线路的文字
        no_data_text.setText("无常用线路");
    }

    /**
     * 根据传入的Json对象，组装data
     * @param jsonObject
     * @return
     */
    private List<Map<String, Object>> organizeData(JSONObject jsonObject) {
        List<Map<String, Object>> data = new ArrayList<>();
        if (jsonObject != null) {
            try {
                // A missing rows array makes length() throw; the catch then returns the empty
                // list, which getData shows as the no-data screen.
                JSONArray jsonArray = jsonObject.optJSONArray("rows");

                for (int i = 0; i < jsonArray.length(); i++) {

                    Map<String, Object> map = new HashMap<>();
                    // If an element is not a JSONObject the cast throws and the result keeps only
                    // the rows added before it.
                    JSONObject lineJsonObject = (JSONObject) jsonArray.get(i);
                    // 设置组item对应的字段
                    map.put("depotName", lineJsonObject.optString("depotName"));
                    map.put("depotId", lineJsonObject.optInt("depotId"));

                    // 设置子item对应的字段
                    JSONArray endDataList = lineJsonObject.optJSONArray("addressListResult");
                    // Stored as the JSONArray itself; useCarClick casts it back, so this key must
                    // keep that type.
                    map.put("endDataList", endDataList);

                    // 保存这两个用来判断状态的变量
                    // Rows fetched while in manage mode show their check boxes too.
                    map.put("isShow", isShow);
                    // Rows always start unchecked, so checkedList must start empty for a new list.
                    map.put("isChecked", false);
                    data.add(map);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    /**
     * 封装起始地址
     * @param jsonObject
     * @throws Exception
     */
    private void setValueForStart(JSONObject jsonObject) throws Exception {
        // Any exception from conversion propagates to useCarClick's catch, leaving the saved start
        // unchanged.
        JSONObject startJsonObject = convertJsonObject(jsonObject);
        SharedPreferences.getInstance().setString("start", startJsonObject.toString());
    }

    /**
     * 封装目的地，起始地址已封装，此时只需要封装目的地就可以了
     * @param jsonArray
     */
    private void setValueForEnd(JSONArray jsonArray) {

        JSONArray endArray = new JSONArray();
        // A null array writes nothing, so the previously saved end value stays.
        if (jsonArray != null) {
            try {
                // 由于第一个是起始地址，如果传入的JSONArray包含起始地址，那么就跳过
                for (int i = 1; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                    endArray.put(convertJsonObject(jsonObject));
                }
                // Written only after every element converted; a failure part way through skips the
                // write.
                SharedPreferences.getInstance().setString("end", endArray.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Renames the server's address fields to the keys saved under start and end, e.g. county
     * becomes district and consignee becomes people; absent fields take optString's default.
     */
    private JSONObject convertJsonObject(JSONObject jsonObject) throws Exception {
        JSONObject jsonObject1 = new JSONObject();
        // 封装一个地址
        jsonObject1.put("name", jsonObject.optString("addressDesc"));
        jsonObject1.put("address", jsonObject.optString("deliveryAddr"));

        jsonObject1.put("city", jsonObject.optString("city"));

        jsonObject1.put("province", jsonObject.optString("province"));

        jsonObject1.put("district", jsonObject.optString("county"));
        // 定义添加位置信息的位置信息
        JSONArray jsonArray2 = new JSONArray();
        // Latitude comes first, then longitude, both kept as strings.
        jsonArray2.put(jsonObject.optString("latitude"));
        jsonArray2.put(jsonObject.optString("longitude"));
        jsonObject1.put("location", jsonArray2);
        jsonObject1.put("people", jsonObject.optString("consignee"));
        jsonObject1.put("phone", jsonObject.optString("phone"));
        return jsonObject1;
    }



    /**
     * 虚拟数据，初始化data，可以用来初始化数据，防止后台没有数据
     * @return
     */
    private List<Map<String, Object>> getFalseData() {
        // 第一个组的子列表
        List<Map<String, Object>> endList = new ArrayList<>();

        // Builds two groups of two address maps each and appends them to the data field rather
        // than to a new list.
        Map<String, Object> startMap0 = new HashMap<>();
        startMap0.put("line_name_value", "延安榆林00");
        startMap0.put("line_name_id", "00001");
        startMap0.put("endDataList", endList);
        // 保存这两个用来判断状态的变量
        startMap0.put("isShow", false);
        startMap0.put("isChecked", false);

        Map<String, Object> endMap0 = new HashMap<>();
        endMap0.put("id", "00001");
        endMap0.put("userId", "000000001");

        endMap0.put("addressDesc", "榆林00");
        endMap0.put("province", "陕西省");
        endMap0.put("city", "西安市");
        endMap0.put("county", "雁塔区");
        endMap0.put("deliveryAddr", "榆林人民路325号00");

        endMap0.put("latitude", "00001");
        endMap0.put("longitude", "00001");
        endMap0.put("consignee", "榆林00");
        endMap0.put("phone", "13000000000");

        endMap0.put("createTime", "1544149668372");
        endMap0.put("sourceChannels", "2C");
        endMap0.put("remark", "start");

        // 第二个地址
        Map<String, Object> endMap1 = new HashMap<>();
        endMap1.put("id", "00001");
        endMap1.put("userId", "000000001");

        endMap1.put("addressDesc", "榆林00");
        endMap1.put("province", "陕西省");
        endMap1.put("city", "西安市");
        endMap1.put("county", "雁塔区");
        endMap1.put("deliveryAddr", "榆林人民路325号00");

        endMap1.put("latitude", "00001");
        endMap1.put("longitude", "00001");
        endMap1.put("consignee", "榆林00");
        endMap1.put("phone", "13000000000");

        endMap1.put("createTime", "1544149668372");
        endMap1.put("sourceChannels", "2C");
        endMap1.put("remark", "end");

        // 第二个组的子列表
        List<Map<String, Object>> endList1 = new ArrayList<>();
        Map<String, Object> startMap1 = new HashMap<>();
        startMap1.put("line_name_value", "延安榆林11");
        startMap0.put("line_name_id", "00002");
        startMap1.put("endDataList", endList1);
        // 保存这两个用来判断状态的变量
        startMap1.put("isShow", false);
        startMap1.put("isChecked", false);

        Map<String, Object> endMap2 = new HashMap<>();
        endMap2.put("id", "00001");
        endMap2.put("userId", "000000001");

        endMap2.put("addressDesc", "榆林00");
        endMap2.put("province", "陕西省");
        endMap2.put("city", "西安市");
        endMap2.put("county", "雁塔区");
        endMap2.put("deliveryAddr", "榆林人民路325号00");

        endMap2.put("latitude", "00001");
        endMap2.put("longitude", "00001");
        endMap2.put("consignee", "榆林00");
        endMap2.put("phone", "13000000000");

        endMap2.put("createTime", "1544149668372");
        endMap2.put("sourceChannels", "2C");
        endMap2.put("remark", "start");

        // 第四个地址
        Map<String, Object> endMap3 = new HashMap<>();
        endMap3.put("id", "00001");
        endMap3.put("userId", "000000001");

        endMap3.put("addressDesc", "榆林00");
        endMap3.put("province", "陕西省");
        endMap3.put("city", "西安市");
        endMap3.put("county", "雁塔区");
        endMap3.put("deliveryAddr", "榆林人民路325号00");

        endMap3.put("latitude", "00001");
        endMap3.put("longitude", "00001");
        endMap3.put("consignee", "榆林00");
        endMap3.put("phone", "13000000000");

        endMap3.put("createTime", "1544149668372");
        endMap3.put("sourceChannels", "2C");
        endMap3.put("remark", "end");

        endList.add(endMap0);
        endList.add(endMap1);

        endList1.add(endMap2);
        endList1.add(endMap3);

        data.add(startMap0);
        data.add(startMap1);

        return data;
    }

    @Override
    public void onClick(View view) {
        // Every case here is routed from the listeners set in initView.
        switch (view.getId()) {
            case R.id.right_title:
                titleClick();
                break;
            case R.id.add_line_btn:
                Intent intent = new Intent(LineManageActivity.this, AddLineActivity.class);
                // No result is awaited; onResume fetches again when this screen returns.
                startActivity(intent);
                break;
            case R.id.delete_btn:
                // 首先要更改删除按钮状态，改为不可选中，避免多次调用反复刷新；在回调中再改为可选中；
                delete_btn.setEnabled(false);
                deleteLine();
                break;
            default:
                break;
        }
    }

    /**
     * 点击用车按钮，保存该线路的起始地址和目的地
     */
    ExpandableListAdapter.UseCarClick useCarClick = new ExpandableListAdapter.UseCarClick() {
        @Override
        public void onClickUseCarBtn(int position) {

            try {
                // 首先获取线路信息
                JSONArray jsonArray = (JSONArray) data.get(position).get("endDataList");
                Log.i("endDataList===", jsonArray.toString());
                // An empty address array throws here, the catch swallows it, nothing is saved and
                // the screen stays open.
                JSONObject jsonObject = (JSONObject) jsonArray.get(0);
                // 封装数据
                setValueForStart(jsonObject);
                setValueForEnd(jsonArray);
                // Finishes this screen first, then asks the collector to close the activities it
                // tracks.
                LineManageActivity.this.finish();
                // 结束调用者的当前页面，即：关闭历史线路
                ActivityCollectorUtils.getInstance().finishAll();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * 点击线路，跳转到编辑线路页面
     */
    ExpandableListAdapter.ItemClick itemClick = new ExpandableListAdapter.ItemClick() {
        @Override
        public void onClickItem(int position) {
            try {
                Gson gson = new Gson();
                Intent intent = new Intent(LineManageActivity.this, EditLineActivity.class);
                Log.i("data===-----", data.toString());
                // Builds the JSON from the row map, including its isShow and isChecked keys, and
                // saves it under editLine for the next screen.
                JSONObject jsonObject = new JSONObject(data.get(position));

                // 存储被点击的item所代表的常用线路的信息
                SharedPreferences.getInstance().setString("editLine", jsonObject.toString());
                Log.i("编辑线路跳转带值:===", jsonObject.toString());

                // The row index goes along as an extra so the edit screen knows which line was
                // tapped.
                intent.putExtra("clickedIndex", position);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * 获取已被checked的线路的索引，并同步全选框的状态
     */
    AllCheckListener allCheckListener = new AllCheckListener() {
        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public void onCheckedChanged(boolean isChecked, List<Integer> checkBoxCheckedList) {
            Log.i("allCheckListener11", checkBoxCheckedList.toString());
            checkedList = checkBoxCheckedList;
            // No change needed when neither the rows nor the box are checked.
            if (!isChecked && !all.isChecked()){
                return;
            } else if (isChecked || all.isChecked()) {
                // Rows no longer all checked while the box is: uncheck the box and set the flag,
                // so the listener does not also uncheck every row.
                if(!isChecked && all.isChecked()) {
                    mIsFromItem = true;
                    all.setChecked(false);
                }else if( isChecked ){
                    // All rows checked: check the box, again with the flag set so checkedList is
                    // not rebuilt from scratch.
                    mIsFromItem = true;
                    all.setChecked(true);
                }
            }
        }
    };

    /**
     * 全选框状态改变时，设置所有线路的选中状态
     */
    CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The flag is cleared here so the next change, made by the user, updates the rows.
            if (mIsFromItem) {
                mIsFromItem = false;
                Log.e("mainCheckBox", "此时我不可以触发");
            } else {
                // 设置所有item是否被选中
                for(int i = 0; i < data.size(); i++) {
                    // Writes into the shared row maps, which the adapter reads when it redraws.
                    data.get(i).put("isChecked", isChecked);
                }
                // 主checkBox是否被选中，需要给checkedList赋所有值
                if (isChecked) {
                    checkedList.clear();
                    // Fills with every index, e.g. three lines give [0, 1, 2], so deleting after
                    // select-all removes every line in the list.
                    for (int i = 0; i < data.size(); i++) {
                        checkedList.add(i);
                    }
                } else {
                    checkedList.clear();
                }
                Log.i("allCheckListener", checkedList.toString());
                // Null until the first fetch that returns lines, yet the box can change before
                // that.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    };

    /**
     * 根据被checked的列表项的索引集合，获取对应线路的depotId集合
     * @return
     */
    private List<String> getCheckedDepotIds() {
        List<String> depotIds = new ArrayList<>();
        for (int i = 0; i < checkedList.size(); i++) {
            // Maps each index through data to its depotId; with checked indices [0, 2] and
            // depotIds 5 and 9 the result is ["5", "9"]. A row missing depotId gives "0" because
            // organizeData read it with optInt.
            depotIds.add(String.valueOf(data.get(checkedList.get(i)).get("depotId")));
        }
        return depotIds;
    }

    /**
     * 删除被选中的线路，成功后重新获取列表数据
     */
    private void deleteLine() {
        List<String> depotIds = getCheckedDepotIds();
        // With nothing checked no request is sent and the button, disabled by onClick, is enabled
        // again.
        if (depotIds.size() == 0) {
            ToastUtil.showTextToas(getApplicationContext(), "请选择要删除的线路");
            delete_btn.setEnabled(true);
        } else {
            Map<String, Object> params = new HashMap<>();
            params.put("token", SharedPreferences.getInstance().getString("token"));
            // The key is singular but carries the whole list of ids, sent as a JSON array.
            params.put("depotId", depotIds);
            JSONObject jsonObject = new JSONObject(params);
            OkGoUtils.getInstance().post("https://app.example/cschedulev1/depotManage/line_manage/delete_lines", jsonObject, new JsonCallback<Object>() {
                @Override
                public void onSuccess(Response<Object> response) {
                    Gson gson = new Gson();
                    try {
                        JSONObject jsonObject = new JSONObject(gson.toJson(response.body()));

                        int errcode = jsonObject.optInt("errcode", -1);
                        if (errcode == 0) {
                            // 如果都显示（即：“管理”）依然需要刷新数据
                            Prompt.show("删除成功");
                            // Cleared before getData so the refetched rows come back without check
                            // boxes, matching the title reset below.
                            isShow = false;
                            getData();
                            delete_line.setVisibility(View.GONE);
                            add_line_btn.setVisibility(View.VISIBLE);
                            rightTitle.setText("管理");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Outside the try, so the button comes back even when parsing fails or errcode
                    // is non-zero; in that case no message is shown.
                    delete_btn.setEnabled(true);
                }
                @Override
                public void onError(Response<Object> response) {
                    super.onError(response);
                    Prompt.show("网络异常");
                    delete_btn.setEnabled(true);
                }
            });
        }
    }

    /**
     * 根据右侧标题文字切换管理和完成状态
     */
    private void titleClick() {
        // The title text decides the mode: entering manage mode hides the add button and shows the
        // delete bar, leaving it reverses both.
        if (rightTitle.getText().toString().equals("管理")) {
            isShow = true;
            // 需要添加多选按钮，同时将右侧标题改变为：完成
            add_line_btn.setVisibility(View.GONE);
            delete_line.setVisibility(View.VISIBLE);
            setClickView(true);
            rightTitle.setText("完成");

        } else {
            isShow = false;
            add_line_btn.setVisibility(View.VISIBLE);
            delete_line.setVisibility(View.GONE);
            setClickView(false);
            rightTitle.setText("管理");
        }
    }

    /**
     * 设置列表项的isShow状态并刷新列表
     */
    private void setClickView(boolean isShow) {
        // Updates the rows already in data; isShow covers rows from later fetches.
        for (int i = 0; i < data.size(); i++) {
            Log.i("isShow", "isShow" + i);
            data.get(i).put("isShow", isShow);
        }
        // No adapter exists until the first fetch has brought lines.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 测量ListView以适合父容器View的高度，用来解决在ScrollView中显示ListView的问题。
     */

    private void setListViewHeight(ExpandableListView listView) {
        // Sums the measured height of every item produced by the adapter, then adds the dividers
        // between them.
        ListAdapter adapter = listView.getAdapter();
        int totalHeight = 0;
        int count = adapter.getCount();
        for (int i = 0; i < adapter.getCount(); i++) {
            View listItem = adapter.getView(i, null, listView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();

        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // With three items of 100 px and a 2 px divider, the height becomes 300 + 2 × 2 = 304 px.
        params.height = totalHeight + listView.getDividerHeight()
                * (adapter.getCount() - 1);
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    // 在这个方法中，重新调用网络请求，刷新数据
    @Override
    protected void onResume() {
        super.onResume();
        Log.i("进入onResume方法", "onResume===");
        // Runs each time the screen returns to the foreground, so lines added or edited on other
        // screens appear without a manual refresh.
        getData();
    }
}

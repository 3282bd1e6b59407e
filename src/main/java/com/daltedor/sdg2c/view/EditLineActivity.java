/*
 * Edits a delivery line: a depot name plus up to five stops, where the first stop is the start and
 * the rest are ends. The line lives in the cache as JSON under "editLine", with depotId, depotName
 * and an endDataList array. list mirrors endDataList and is rebuilt from the cache on every
 * onResume. Adding or deleting a stop changes list and the cached endDataList at the same
 * position, so an index means the same stop in both. EditLineMapActivity relies on this, since
 * tapping a stop passes it that index. Saving posts the depot name, id, token and every stop to
 * the server, then closes the screen when errcode is 0.
 */
package com.daltedor.sdg2c.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.daltedor.sdg2c.R;
import com.daltedor.sdg2c.adapter.EditLineAdapter;
import com.daltedor.sdg2c.callback.JsonCallback;
import com.daltedor.sdg2c.misc.OkGoUtils;
import com.daltedor.sdg2c.utils.Prompt;
import com.daltedor.sdg2c.utils.SharedPreferences;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改线路页面
 */
public class EditLineActivity extends BaseActivity implements AdapterView.OnItemClickListener,View.OnClickListener,EditLineAdapter.DeleteView{

    private Button add_line_btn;
    private Button add_address;
    private EditText search_text;
    private ListView mListView;
    private ImageView clear;
    /**
     * Stops in display order. Index 0 is the start stop, and each index matches the same entry in
     * the cached endDataList.
     */
    private List<JSONObject> list = new ArrayList<JSONObject>();
    private EditLineAdapter editLineAdapter;
    /**
     * The most recent blank stop built by formatEndAddressObject. addAddress reads it to append
     * the same object to the cache.
     */
    private JSONObject jsonObject;
    /**
     * Read from the cache and sent back unchanged in the save request. It stays 0 if the cache
     * cannot be parsed.
     */
    private int depotId;
    private String depotName;
    private int clickedIndex;//从哪个item跳转过来

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getToolbarTitle().setText("编辑线路");
        getItemData();
        search_text.setText(depotName);
        // Defaults to -1 when the extra is not passed.
        clickedIndex = getIntent().getIntExtra("clickedIndex",-1);
        // The cached "selectedCity" entry is cleared each time this screen is created.
        SharedPreferences.getInstance().removeKey("selectedCity");
    }

    /**
     * 获取传递过来的数据
     */
    private void getItemData(){
        // If this value cannot be parsed, depotId and depotName keep their defaults and list is
        // left as it was.
        String line = SharedPreferences.getInstance().getString("editLine");

        try {
            JSONObject jsonObject = new JSONObject(line);
            depotId = jsonObject.optInt("depotId");
            depotName = jsonObject.optString("depotName");
            JSONArray jsonArray = jsonObject.optJSONArray("endDataList");
            if(jsonArray != null && jsonArray.length() > 0){
                for (int i = 0; i < jsonArray.length(); i ++){
                    // Each element is cast to a JSONObject, so endDataList is expected to hold
                    // only objects.
                    list.add((JSONObject)jsonArray.get(i));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * 模拟数据
     */
    private void getData(){
        try{
            search_text.setText("南门线路1");
            JSONObject jsonObject1 = new JSONObject();
            jsonObject1.put("addressDesc", "榆林11");
            jsonObject1.put("deliveryAddr", "示例路1号11");
            jsonObject1.put("consignee", "张三11");
            jsonObject1.put("phone", "1101101101211");
            jsonObject1.put("longitude", "");
            jsonObject1.put("latitude", "");
            jsonObject1.put("sourceChannels", "2C");
            jsonObject1.put("remark", "start");
            list.add(jsonObject1);

            JSONObject jsonObject2 = new JSONObject();
            jsonObject2.put("addressDesc", "榆林22");
            jsonObject2.put("deliveryAddr", "示例路1号22");
            jsonObject2.put("consignee", "张三22");
            jsonObject2.put("phone", "1101101101222");
            jsonObject2.put("longitude", "");
            jsonObject2.put("latitude", "");
            jsonObject2.put("sourceChannels", "2C");
            jsonObject2.put("remark", "end");
            list.add(jsonObject2);

            JSONObject jsonObject3 = new JSONObject();
            jsonObject3.put("addressDesc", "榆林33");
            jsonObject3.put("deliveryAddr", "示例路1号33");
            jsonObject3.put("consignee", "张三33");
            jsonObject3.put("phone", "1101101101233");
            jsonObject3.put("longitude", "");
            jsonObject3.put("latitude", "");
            jsonObject3.put("sourceChannels", "2C");
            jsonObject3.put("remark", "end");
            list.add(jsonObject3);

        }catch(JSONException e){
            e.printStackTrace();
        }
    }
    @Override
    protected int getLayoutId() {
        return R.layout.edit_line_layout;
    }

    @Override
    protected void initView() {
        add_line_btn = (Button) findViewById(R.id.add_line_btn);
        add_address = (Button) findViewById(R.id.add_address);
        search_text = (EditText) findViewById(R.id.search_text);
        mListView = (ListView) findViewById(R.id.listView);
        clear = (ImageView) findViewById(R.id.clear);
        mListView.setOnItemClickListener(this);
        add_address.setOnClickListener(this);
        clear.setOnClickListener(this);
        add_line_btn.setOnClickListener(this);

    }

    /**
     * Called when the user taps a stop in the list.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String type;
        // The type is taken from the position, as in getLineParams. The index lets the map screen
        // find the same entry in the cache.
        if(position == 0){
            type = "0";
        }else{
            type = "1";
        }


        Intent intent = new Intent(this,EditLineMapActivity.class);
        intent.putExtra("index",position);
        intent.putExtra("type",type);
        startActivity(intent);
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View view) {
        switch(view.getId()){
            case R.id.add_address:
                addAddress();
                break;
            case R.id.clear:
                search_text.setText("");
                break;
            case R.id.add_line_btn:
                saveLine();
                break;
        }

    }

    /**
     * 保存线路
     */
    private void saveLine(){
        Map<String,Object> map = getLineParams();
        // 日志中不输出token
        Map<String,Object> logMap = new HashMap<String, Object>(map);
        logMap.remove("token");
        Log.i("updateLineParams===",new JSONObject(logMap).toString());
        // new JSONObject(map) turns the nested list of stop maps into a JSON array of objects in
        // the request body.
        OkGoUtils.getInstance().post("https://app.example/cschedulev1/depotManage/line_manage/edit_lines",new JSONObject(map), new JsonCallback<Object>() {
            @Override
            public void onSuccess(Response<Object> response) {
                Gson gson = new Gson();
                JSONObject jsonObject;
                try{
                    // The response body is typed as Object. It is serialised with Gson and parsed
                    // again so its fields can be read with org.json.
                    jsonObject = new JSONObject(gson.toJson(response.body()));
                    // A missing errcode counts as -1. Only an explicit 0 shows the server message
                    // and closes the screen, and any other code leaves the screen open without a
                    // prompt.
                    if(jsonObject.optInt("errcode",-1) == 0){
                        Prompt.show(jsonObject.optString("message"));
                        EditLineActivity.this.finish();
                    }

                }catch(JSONException e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Response<Object> response) {
                // Errors go to JsonCallback's default handling only.
                super.onError(response);
            }
        });

    }
    /**
     * Builds the save request from list. Each stop's type comes from its position: three stops
     * give types "0", "1", "1". sourceChannels is always sent as "2C", whatever the stop holds.
     * optString sends "" for a missing field, so a blank stop from formatEndAddressObject goes out
     * with empty strings. depotName is read from search_text, so a rename typed by the user
     * reaches the server.
     */
    private Map<String ,Object> getLineParams(){
        List<Map<String,Object>> lineList = new ArrayList<Map<String,Object>>();
        for(int i = 0 ; i < list.size();i++){
            JSONObject jsonObject = list.get(i);
            Map<String,Object> taskParams = new HashMap<String, Object>();
            taskParams.put("addressDesc", jsonObject.optString("addressDesc"));
            taskParams.put("province", jsonObject.optString("province"));
            taskParams.put("city", jsonObject.optString("city"));
            taskParams.put("county", jsonObject.optString("county"));
            taskParams.put("deliveryAddr",jsonObject.optString("deliveryAddr"));
            taskParams.put("longitude",jsonObject.optString("longitude"));
            taskParams.put("latitude",jsonObject.optString("latitude"));
            taskParams.put("consignee",jsonObject.optString("consignee"));
            taskParams.put("phone",jsonObject.optString("phone"));
            taskParams.put("sourceChannels", "2C");

            if(i == 0){//第一个字段，类型为start
                taskParams.put("type", "0");
            }else{//类型为end
                taskParams.put("type", "1");
            }

            lineList.add(taskParams);
        }

        Map<String,Object> taskParams = new HashMap<String, Object>();
        taskParams.put("lineList",lineList);
        taskParams.put("token",SharedPreferences.getInstance().getString("token"));
        taskParams.put("depotName",search_text.getText().toString());
        taskParams.put("depotId", depotId);

        return taskParams;
    }

    /**
     * 添加1个空的地址对象
     */
    private void formatEndAddressObject(){
        // Every field starts as "". type is "0" only when list is empty, which makes the new stop
        // the start, and "1" otherwise.
        jsonObject = new JSONObject();
        try {
            jsonObject.put("depotId","");
            jsonObject.put("depotName","");
            jsonObject.put("province","");
            jsonObject.put("city","");
            jsonObject.put("county","");
            jsonObject.put("addressDesc","");
            jsonObject.put("deliveryAddr","");
            jsonObject.put("longitude","");
            jsonObject.put("latitude","");
            jsonObject.put("consignee","");
            jsonObject.put("phone","");
            jsonObject.put("sourceChannels","");
            if(list.size() == 0){//第一个字段，类型为start
                jsonObject.put("type","0");
            }else{//类型为end
                jsonObject.put("type","1");
            }
            list.add(jsonObject);
        }catch(JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * 添加收货地址
     */
    private void addAddress(){
        Log.i("list===",list.toString());
        // The limit is five stops. With four stops the size is 4, so a fifth is added, and the
        // next tap sees size 5 and shows the prompt.
        if(list.size() > 4){
            Prompt.show("最多可填写5个地址");
        }else{
            try{
                formatEndAddressObject();
                // list gets the new stop first. The cache write below appends the same object to
                // endDataList, so the reload in onResume keeps it at the same index.
                editLineAdapter.notifyDataSetChanged();
                String editLine = SharedPreferences.getInstance().getString("editLine");
                Log.i("editLineJsonObject",new JSONObject(editLine) +"===");
                JSONObject editJsonObject = new JSONObject(editLine);
                Log.i("beforeJsonObject",editJsonObject.toString());
                if(editJsonObject != null){
                    JSONArray jsonArray = editJsonObject.optJSONArray("endDataList");
                    // A line cached without stops gets its list with this first one.
                    if (jsonArray == null) {
                        jsonArray = new JSONArray();
                        editJsonObject.put("endDataList", jsonArray);
                    }
                    jsonArray.put(jsonObject);
                }
                SharedPreferences.getInstance().setString("editLine",editJsonObject.toString());
                Log.i("afterJsonObject",editJsonObject.toString());

            }catch (Exception e){
                e.printStackTrace();
            }


            // Shows the list again after changeData hid it when the last stop was removed.
            if(list.size() > 0){
                mListView.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * 删除回调
     */
    @Override
    public void changeData(int position) {
        // The adapter calls this when a stop is deleted. The stop is removed from list and then
        // from the cached endDataList at the same position, which keeps the two aligned. Any
        // exception is swallowed.
        try{
            list.remove(position);
            if(list.size() == 0){
                mListView.setVisibility(View.GONE);
            }
            editLineAdapter.notifyDataSetChanged();
            updateSharedPreferences(position);
        }catch(Exception e){

        }

    }

    /**
     * 更新sharedPreferences缓存数据
     */
    private void updateSharedPreferences(int position) throws Exception {
        // The whole "editLine" object is read, the stop at position is removed from its
        // endDataList, and the object is written back.
        String editLine = SharedPreferences.getInstance().getString("editLine");
        JSONObject jsonObject = new JSONObject(editLine);
        if(jsonObject != null){
            JSONArray jsonArray = jsonObject.optJSONArray("endDataList");
            jsonArray.remove(position);
        }
        SharedPreferences.getInstance().setString("editLine",jsonObject.toString());
    }

    /**
     * 重新初始化数据源和绑定到列表上
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Clearing list before reloading stops the entries read in onCreate from being added
        // twice. The reload also shows any change written to the cache while this screen was in
        // the background.
        list.clear();
        getItemData();
        // A new adapter is created over the reloaded list on every resume. Setting mCallbackd on
        // it routes delete taps to changeData.
        editLineAdapter = new EditLineAdapter(this, list);
        mListView.setAdapter(editLineAdapter);
        editLineAdapter.mCallbackd = this;
    }
}

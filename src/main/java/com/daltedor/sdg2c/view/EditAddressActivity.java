/*
 * Edits the contact name and phone of one cached address: a shipping address (seleteType 0) or a
 * receiving address (any other seleteType). onCreate reads seleteType and sets the title. initView
 * binds the views and fills them from the cache. The submit button runs saveValue, which checks
 * the input and then writes people and phone back into the same cached JSON. Shipping uses the
 * single object under "start", and receiving uses element "index" of the array under "end". After
 * a successful save this screen closes, and so does the map selection screen if its static
 * reference is set.
 */
package com.daltedor.sdg2c.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.daltedor.sdg2c.R;
import com.daltedor.sdg2c.utils.PhoneNumberUtils;
import com.daltedor.sdg2c.utils.Prompt;
import com.daltedor.sdg2c.utils.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *发货地址，收货地址编辑页面
 */
public class EditAddressActivity extends BaseActivity {

    private TextView area;
    private TextView address;
    private TextView submit;
    private EditText phone;
    private EditText people;
    /**
     * Chooses the cache entry and the prompt wording: 0 reads and writes "start", and any other
     * value reads and writes "end". It is 0 when the extra is absent.
     */
    private int seleteType;
    private double latitude;
    private double longitude;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        seleteType = getIntent().getIntExtra("seleteType", 0);
        // A value other than 0 or 1 leaves the title unchanged, but getCacheValue and saveValue
        // still treat it as a receiving address.
        if(seleteType == 0){
            getToolbarTitle().setText("发货信息");
        }else if(seleteType == 1){
            getToolbarTitle().setText("收货信息");
        }

        // seleteType must already be set here, because getCacheValue inside initView uses it to
        // pick the cache key.
        initView();


    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit_address;
    }

    @Override
    protected void initView() {
        area = (TextView) findViewById(R.id.area);
        address = (TextView) findViewById(R.id.address);
        people = (EditText) findViewById(R.id.people);
        phone = (EditText) findViewById(R.id.phone);
        // Runs after the four display fields are bound, because setView writes into them.
        getCacheValue();

        submit = (TextView) findViewById(R.id.submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveValue();
            }
        });


    }

    /**
     * 与SharedPreferences交互
     */
    private void getCacheValue() {
        try {
            if(seleteType == 0){//发货信息
                // "start" holds one JSON object, while "end" holds a JSON array of address
                // objects.
                String start = SharedPreferences.getInstance().getString("start");
                Log.i("start",start);
                setView(start);

            }else{//收货信息
                String end = SharedPreferences.getInstance().getString("end");
                // An empty "end" cache leaves the fields blank. An "index" past the array's end
                // makes get throw a JSONException, which is caught, so the fields also stay blank.
                if(!TextUtils.isEmpty(end)){
                    JSONArray jsonArray = new JSONArray(SharedPreferences.getInstance().getString("end"));
                    int index = getIntent().getIntExtra("index",0);
                    setView(jsonArray.get(index).toString());
                }

            }
        }catch(JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * view显示
     */
    private void setView(String json){
        try {
            // optString returns "" for a missing key, so an absent field shows as empty. If
            // parsing fails, the exception is caught and the views keep their current text.
            JSONObject jsonObject = new JSONObject(json);
            Log.i("aaaaa",jsonObject.optString("name"));
            area.setText(jsonObject.optString("name"));
            address.setText(jsonObject.optString("address"));
            phone.setText(jsonObject.optString("phone"));
            people.setText(jsonObject.optString("people"));
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * 将新添加的内容存入json对象中
     */
    private JSONObject jsonObjectAddValue(String cachedAddress){
        // Only "people" and "phone" are overwritten, and every other key of the cached address is
        // kept. For example, {"name":"A","phone":"1"} with phone input "2" becomes
        // {"name":"A","phone":"2","people":<input>}. The method returns null if cachedAddress
        // cannot be parsed.
        JSONObject updated = null;
        try{
            updated = new JSONObject(cachedAddress);
            updated.put("people",people.getText().toString());
            updated.put("phone",phone.getText().toString());
        }catch (Exception e){
            e.printStackTrace();
        }
        return updated;
    }

    /**
     * 保存修改新添加的内容到SharedPreferences中
     */
    private void saveValue(){
        // The checks run in order: name empty, phone empty, then phone format. The first one that
        // fails shows its prompt and nothing is saved.
        if(TextUtils.isEmpty(people.getText().toString())){
            if(seleteType == 0){
                Prompt.show("请填写发货人姓名");
            }else{
                Prompt.show("请填写收货人姓名");
            }

        }else if(TextUtils.isEmpty(phone.getText().toString())){
            if(seleteType == 0){
                Prompt.show("请填写发货人电话");
            }else{
                Prompt.show("请填写收货人电话");
            }

        }else if(!PhoneNumberUtils.getInstance().verifyPhoneNum(phone.getText().toString())){
            Prompt.show("请填写正确的电话号码");

        }else{

            // Set once the contact is written; a missing or unreadable address saves nothing.
            boolean saved = false;
            try {
                if (seleteType == 0){
                    String start = SharedPreferences.getInstance().getString("start");
                    JSONObject startJsonObject =  jsonObjectAddValue(start);
                    if(startJsonObject != null){
                        SharedPreferences.getInstance().setString("start",startJsonObject.toString());
                        Log.i("start0101010101",SharedPreferences.getInstance().getString("start"));
                        saved = true;
                    }
                }else{
                    // The element at "index" is replaced inside the parsed array, and the whole
                    // array is then written back under "end". If the element cannot be parsed, the
                    // unchanged array is still written and saved stays false.
                    JSONArray jsonArray = new JSONArray(SharedPreferences.getInstance().getString("end"));
                    int index = getIntent().getIntExtra("index",0);
                    JSONObject endJsonObject = jsonObjectAddValue(jsonArray.get(index).toString());
                    if(endJsonObject!= null){
                        jsonArray.put(index,endJsonObject);
                        saved = true;
                    }
                    SharedPreferences.getInstance().removeKey("end");
                    SharedPreferences.getInstance().setString("end",jsonArray.toString());
                }
            }catch(Exception e){
                e.printStackTrace();
            }

            // saved is false after a parse failure or a missing cache entry. The screen then stays
            // open so the input is not lost.
            if (!saved) {
                Prompt.show("保存失败");
                return;
            }
            Prompt.show("保存成功");
            finish();
            // The map selection screen is reached through its static reference. Closing it as well
            // skips it on the way back.
            if(MapSeleteAddressActivity.mapSeleteAddressActivity != null){
                MapSeleteAddressActivity.mapSeleteAddressActivity.finish();
            }

        }

    }

}

/*
 * Fetches one order's details from the server and fills an order-detail screen with them. onCreate
 * sets the title, builds the loading dialog and calls get, which posts the saved token and the
 * intent's "trackId" to a search endpoint. A reply with errcode 0 passes its "result" object to
 * setView, which fills the text views, the driver avatar and the address list, using the handle
 * helpers to turn flag or remark objects into comma-joined text. setView also keeps the driver's
 * phone number, which onClick dials when the phone icon is tapped. The views that setView writes
 * are looked up in initView.
 */
package com.daltedor.sdg2c.view;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.daltedor.sdg2c.R;
import com.daltedor.sdg2c.adapter.AddressAdapter;
import com.daltedor.sdg2c.callback.JsonCallback;
import com.daltedor.sdg2c.imageloader.CircleTransform;
import com.daltedor.sdg2c.misc.OkGoUtils;
import com.daltedor.sdg2c.utils.DialogUtils;
import com.daltedor.sdg2c.utils.NumberUtils;
import com.daltedor.sdg2c.utils.Prompt;
import com.daltedor.sdg2c.utils.SharedPreferences;
import com.daltedor.sdg2c.widget.ListViewForScrollView;
import com.lzy.okgo.model.Response;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderInfoActivity extends BaseActivity implements View.OnClickListener {
    private TextView driver_name,drive_phone,order_num,user_car,car_type,
            special_car_type,price,payment_status;
    private ImageView head_img,phone_image;
    private ListViewForScrollView address;
    private TextView remark;
    private TextView service,back_status;
    private String couponsPrice;
    /**
     * Filled by setView from the order result; phoneNumString is what onClick passes to the
     * dialer.
     */
    private String estimateKilometre, startKilometre, startPrice, outKilometre, outKilometrePrice, phoneNumString;

    /**
     * Created in onCreate before get runs, because get shows it at once and both callbacks dismiss
     * it.
     */
    private ProgressDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getToolbarTitle().setText("订单详情");
        mDialog = new CustomProgressDialog(OrderInfoActivity.this, "小闪正在为您加载...",
                R.drawable.frame);
        get();
    }
    @Override
    protected int getLayoutId() {
        return R.layout.order_info;
    }
    /**
     * The "searchItem" value picks which query the endpoint runs, and "id1" carries the order id
     * the caller put in the intent under "trackId".
     */
    private void get(){
        Map<String,String> valueParam = new HashMap<>();
        valueParam.put("token",SharedPreferences.getInstance().getString("token"));
        valueParam.put("searchItem","tccustomerordersdetail");
        valueParam.put("id1",getIntent().getStringExtra("trackId"));
        mDialog.show();
        // The dialog is shown before the request starts and is dismissed in both onSuccess and
        // onError, so it does not stay on screen once the request ends.
        OkGoUtils.getInstance().post("https://api.shop.example/cschedulev1/trunkCenter/search/searchItem", new JSONObject(valueParam), new JsonCallback<Object>() {
            @Override
            public void onSuccess(Response<Object> response) {
                mDialog.dismiss();
                try {
                    Gson gson = new Gson();
                    // The body arrives as a generic Object, so it is turned back into JSON text
                    // with Gson and parsed again to use org.json's opt accessors.
                    JSONObject jsonObject =new JSONObject(gson.toJson(response.body()));
                    Log.i("jsonObject===price",jsonObject.toString());
                    // A missing errcode reads as -1 and so goes to the error branch; there,
                    // get("message") throws if that key is missing, and the catch only prints the
                    // trace.
                    if(jsonObject.optInt("errcode",-1)==0) {
                                Log.i("orderInfoResult===",jsonObject.toString()+"==="+jsonObject.optJSONObject("result").optLong("driverPhone")+"==="+new JSONObject());
                                Log.i("driverVehicleTypeString",jsonObject.optJSONObject("result").optString("driverVehicleType"));
                                setView(jsonObject.optJSONObject("result"));
                    }else {
                        Prompt.show(jsonObject.get("message").toString());
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            // Dismisses the loading dialog after the base callback's error handling so the screen
            // is usable after a failed request.
            public void onError(Response<Object> response){
                super.onError(response);
                mDialog.dismiss();
            }
        });
    }

    @Override
    protected void initView() {
        driver_name=findViewById(R.id.driver_name);
        drive_phone=findViewById(R.id.drive_phone);
        order_num=findViewById(R.id.order_num);
        user_car=findViewById(R.id.user_car);
        car_type=findViewById(R.id.car_type);
        special_car_type=findViewById(R.id.special_car_type);
        price=findViewById(R.id.price);
        payment_status=findViewById(R.id.payment_status);
        back_status=findViewById(R.id.back_status);
        service=findViewById(R.id.service);
        remark = findViewById(R.id.remark);
        head_img=findViewById(R.id.head_img);
        phone_image=findViewById(R.id.phone_image);
        address = findViewById(R.id.address);
        // Taps on the phone icon go to this activity's onClick.
        phone_image.setOnClickListener(this);
    }

    /**
     * Every step sits in one try block, so any exception, for example a malformed nested JSON
     * string, stops all later steps and leaves price, payment status, avatar and addresses as they
     * were.
     */
    private void setView(JSONObject jsonObject){
        try {
            estimateKilometre = jsonObject.optString("estimateKilometre");
            startKilometre = jsonObject.optString("startKilometre");
            startPrice = jsonObject.optString("startPrice");
            outKilometre = jsonObject.optString("outKilometre");
            outKilometrePrice = jsonObject.optString("outKilometrePrice");
            driver_name.setText(jsonObject.optString("driverName"));
            // optLong gives 0 when driverPhone is missing or not numeric, and the phone text is
            // then left unset.
            if((jsonObject.optLong("driverPhone",0))!=0){
                drive_phone.setText(String.valueOf(jsonObject.optLong("driverPhone",0)));
            }
            // With no driver name there is nobody to call, so the phone icon is hidden and a
            // placeholder name is shown.
            if(TextUtils.isEmpty(jsonObject.optString("driverName"))){
                phone_image.setVisibility(View.GONE);
                driver_name.setText("暂无司机信息");
            }
            // When driverPhone is missing this stores "0", and that is what onClick would dial.
            phoneNumString = String.valueOf(jsonObject.optLong("driverPhone",0));
            Log.i("transportId===",jsonObject.optString("transportId"));
            // trackId is shown when present; otherwise transportId is read as a number, which
            // shows "0" when it is also missing.
            if(TextUtils.isEmpty(jsonObject.optString("trackId"))){
                order_num.setText(String.valueOf(jsonObject.optLong("transportId",0)));
            }else {
                order_num.setText(jsonObject.optString("trackId"));
            }
            user_car.setText(jsonObject.optString("transportTime"));
            if(!TextUtils.isEmpty(jsonObject.optString("driverVehicleType"))){
                car_type.setText(jsonObject.optString("driverVehicleType"));
            }
            // optString turns a JSON null into the text "null", so both empty and "null" are
            // skipped. The value is JSON text, or a nested object that optString returns as JSON
            // text, and it is parsed again here.
            if(!(TextUtils.isEmpty(jsonObject.optString("specialVehicleType")))&&
                    !("null".equals(jsonObject.optString("specialVehicleType")))){
                JSONObject specialVehicleTypeJsonObject = new JSONObject(jsonObject.optString("specialVehicleType"));
                special_car_type.setText(handleSpecialVehicleType(specialVehicleTypeJsonObject));
            }
            if((!TextUtils.isEmpty(jsonObject.optString("additionalServices")))&&
                    !("null".equals(jsonObject.optString("additionalServices")))){
                JSONObject additionalServicesJsonObject = new JSONObject(jsonObject.optString("additionalServices"));
                service.setText(handleAdditionalServices(additionalServicesJsonObject));
            }
            Log.i("remark===",jsonObject.optString("remark"));
            // Same checks as the two blocks above, so a JSON null remark leaves the view as it is.
            if((!TextUtils.isEmpty(jsonObject.optString("remark")))&&
                    !("null".equals(jsonObject.optString("remark")))){
                JSONObject remarkJsonObject = new JSONObject(jsonObject.optString("remark"));
                remark.setText(handleRemark(remarkJsonObject));
            }
            Log.i("transportPrice===",jsonObject.optDouble("transportPrice")+"===");
            // optDouble yields NaN when transportPrice is missing or not a number, and
            // String.valueOf(NaN) is "NaN", so the price is cleared in that case.
            if(("NaN").equals(String.valueOf(jsonObject.optDouble("transportPrice")))){
                price.setText("");
            }else {
                price.setText(NumberUtils.getInstance().formatPrice(jsonObject.optDouble("transportPrice")));
            }
            String payStatus = jsonObject.optString("payStatus");
            // optString gives "" for a missing payStatus, so the switch never sees null; any value
            // without a case leaves the status text unchanged.
            switch (payStatus){
                case "nopay":
                    payment_status.setText("未支付");
                    break;
                case "paysuccess":
                    payment_status.setText("支付成功");
                    break;
                case "payfail":
                    payment_status.setText("支付失败");
                    break;
                case "resucess":
                    payment_status.setText("退款成功");
                    break;
                case "refail":
                    payment_status.setText("退款失败");
                    break;

            }
            if(!TextUtils.isEmpty(jsonObject.optString("driverPic"))){
                // The avatar is centered, cropped to a circle and resized to 40 by 40 pixels; a
                // failed load shows the default person drawable.
                Picasso.get().load(jsonObject.optString("driverPic")).centerInside().transform(new CircleTransform()).
                        resize(40,40).error(R.drawable.ic_personal_bitmap).into(head_img);
            }
            List<Object> locationList = new ArrayList<Object>();
            JSONArray location = jsonObject.optJSONArray("locations");
            if(location!=null){
                // optJSONObject returns null for an element that is not an object, so such entries
                // become null items in the adapter's list.
                for (int i=0;i<location.length();i++){
                    locationList.add(location.optJSONObject(i));
                }
            }
            // The adapter is set even when "locations" is missing, giving an empty list.
            address.setAdapter(new AddressAdapter(this,locationList));
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Returns the first non-empty argument in order: estimated, then start, then out kilometre.
     * For example ("", "5", "12") returns "5", and three empty strings return "".
     */
    private String handleString(String estimateKilometre, String startKilometre, String outKilometre) {
        String returnString = "";
        if (!"".equals(estimateKilometre)) {
            returnString = estimateKilometre;
        } else if (!"".equals(startKilometre)) {
            returnString = startKilometre;
        } else if (!"".equals(outKilometre)) {
            returnString = outKilometre;
        }
        return returnString;
    }




    /**
     * Each flag whose text equals "1" adds its label and a comma, in a fixed order; the final
     * comma is cut off. For example isTrolley "1" and isRope "1" give two labels joined by one
     * comma, and no set flags give "".
     */
    public String handleSpecialVehicleType(JSONObject specialVehicleTypeJsonObject) {
        StringBuffer stringBuffer = new StringBuffer();
        // A numeric 1 in the JSON also matches, because optString turns it into "1"; 1.0 would
        // become "1.0" and not match.
        if ("1".equals(specialVehicleTypeJsonObject.optString("isDemolition"))) {
            stringBuffer.append("小拖车");
            stringBuffer.append(",");
        }
        if ("1".equals(specialVehicleTypeJsonObject.optString("isTrolley"))) {
            stringBuffer.append("拆后座");
            stringBuffer.append(",");
        }
        if ("1".equals(specialVehicleTypeJsonObject.optString("isAllTrolley"))) {
            stringBuffer.append("全拆座");
            stringBuffer.append(",");
        }
        if ("1".equals(specialVehicleTypeJsonObject.optString("isHalfTrolley"))) {
            stringBuffer.append("半拆座");
            stringBuffer.append(",");
        }
        if ("1".equals(specialVehicleTypeJsonObject.optString("isRope"))) {
            stringBuffer.append("网绳");
            stringBuffer.append(",");
        }
        if ("1".equals(specialVehicleTypeJsonObject.optString("isLength"))) {
            stringBuffer.append("加长");
            stringBuffer.append(",");
        }
        return stringBuffer.length() > 0 ? stringBuffer.substring(0, stringBuffer.length() - 1) : "";
    }


    /**
     * Builds labels the same way as handleSpecialVehicleType: each flag equal to "1" adds its
     * label and a comma, and the last comma is removed, so no set flags give "".
     */
    public String handleAdditionalServices(JSONObject additionalServicesJsonObject) {
        StringBuffer stringBuffer = new StringBuffer();
        if ("1".equals(additionalServicesJsonObject.optString("isInstall"))) {
            stringBuffer.append("需要装货");
            stringBuffer.append(",");
        }
        if ("1".equals(additionalServicesJsonObject.optString("isDischarge"))) {
            stringBuffer.append("需要卸货");
            stringBuffer.append(",");
        }
        if ("1".equals(additionalServicesJsonObject.optString("isElectronicReceipt"))) {
            stringBuffer.append("电子回单");
            stringBuffer.append(",");
        }
        if ("1".equals(additionalServicesJsonObject.optString("isReceipt"))) {
            stringBuffer.append("需要回单");
            stringBuffer.append(",");
        }
        if ("1".equals(additionalServicesJsonObject.optString("isTail"))) {
            stringBuffer.append("需带尾款");
            stringBuffer.append(",");
        }
        return stringBuffer.length() > 0? stringBuffer.substring(0, stringBuffer.length() - 1):"";
    }



    /**
     * Any exception here, such as one from jsonArray.get, leaves resultString as "", so the caller
     * gets empty text instead of an error.
     */
    public String handleRemark(JSONObject remarkJsonObject) {
        String resultString = "";
        try {
            StringBuffer stringBuffer = new StringBuffer();
            JSONArray jsonArray = remarkJsonObject.optJSONArray("goodsDescription");
            String goodsDescription = "";
            if (jsonArray != null) {
                // Each description item is followed by a comma, so ["a","b"] becomes "a,b,".
                for (int i = 0; i < jsonArray.length(); i++) {
                    goodsDescription = goodsDescription + jsonArray.get(i) + ",";
                }
            }
            // A single empty item gives just ",", which is dropped; an empty or missing array
            // gives "" and adds nothing.
            if(!(",".equals(goodsDescription))){
                stringBuffer.append(goodsDescription);
            }
            // Each present measurement adds a labelled piece and a comma, in the order length,
            // height, count, weight.
            if (!("".equals(remarkJsonObject.optString("goodsLength")))) {
                stringBuffer.append("长度:"+remarkJsonObject.optString("goodsLength"));
                stringBuffer.append(",");
            }
            if (!("".equals(remarkJsonObject.optString("goodsHeight")))) {
                stringBuffer.append("高度:"+remarkJsonObject.optString("goodsHeight"));
                stringBuffer.append(",");
            }
            if (!("".equals(remarkJsonObject.optString("goodsNum")))) {
                stringBuffer.append("共"+remarkJsonObject.optString("goodsNum")+"件");
                stringBuffer.append(",");
            }
            if (!("".equals(remarkJsonObject.optString("goodsWeight")))) {
                stringBuffer.append("重"+remarkJsonObject.optString("goodsWeight")+"千克");
                stringBuffer.append(",");
            }
            // Every piece ends with a comma, so removing the last character trims the trailing
            // comma. For example ["a"] with goodsNum 3 gives "a," plus the count piece and a
            // comma, and the final comma is then removed.
            if(stringBuffer.length() > 0){
                resultString = stringBuffer.substring(0, stringBuffer.length() - 1);
            }else {
                resultString = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultString;
    }


    @Override
    public void onClick(View view) {
        // Only the phone icon is registered with this listener, so every other id falls through to
        // default.
        int id = view.getId();
        switch (id) {
            case R.id.phone_image:
                //调用系统拨号：
                DialogUtils.getInstance().callPhone(OrderInfoActivity.this, phoneNumString);
                break;
            default:break;
        }
    }



}

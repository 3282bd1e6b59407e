/*
 * Shows the details of one transport track opened from a push notice: driver, vehicle, pickup and
 * drop-off locations, contacts and price. onCreate reads trackId and the message type from the
 * intent, sets the toolbar title from the type and calls getData, which posts the token and
 * trackId. On success the result object is handed to setView on the UI thread. setView fills the
 * views and also stores phoneNum and price, which onClick later uses to open the payment screen or
 * place a call. For driver sign notices the price row and pay button are hidden.
 */
package com.daltedor.sdg2c.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.daltedor.sdg2c.R;
import com.daltedor.sdg2c.callback.JsonCallback;
import com.daltedor.sdg2c.imageloader.CircleTransform;
import com.daltedor.sdg2c.utils.DateUtils;
import com.daltedor.sdg2c.utils.DialogUtils;
import com.daltedor.sdg2c.utils.Prompt;
import com.daltedor.sdg2c.utils.SharedPreferences;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * @Description 消息详情
 */

public class MessageDetailInfoActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout price_layout;
    private TextView startContactName;
    private TextView startContactPhone;
    private TextView endContactName;
    private TextView endContactPhone;
    private ImageView head_img;
    private TextView driver_name;
    private TextView carType;
    private TextView carNum;
    private TextView order_num_label;
    private TextView order_num;
    private TextView user_car_label;
    private TextView user_car;
    private TextView start_address;
    private TextView start_address_detail;
    private TextView end_address;
    private TextView end_address_detail;
    private TextView sumPrice;
    private TextView seeVoucherBag;
    private Button goPay;
    private ImageView phone_image;
    /**
     * Driver phone captured by setView; it stays null until the detail response arrives, and
     * onClick checks it before calling.
     */
    private String phoneNum;
    /**
     * Price string captured by setView; it is both shown and passed to the payment screen.
     */
    private String price;
    /**
     * Boxed from the primitive long read in onCreate, so it is never null here.
     */
    private Long trackId;
    private String messageType;
    private RelativeLayout priceRelative;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the extra is missing, trackId is 0, and that value is sent in the request and shown
        // as the order number.
        trackId = getIntent().getLongExtra("trackId", 0);
        messageType = getIntent().getStringExtra("pushMessageType");
        // The title depends on the notice type; any other type, including a missing one, gets the
        // cancelled title.
        if ("noPayTrackNotice".equals(messageType)) {
            getToolbarTitle().setText("待支付");
        } else if ("driverSignNotice".equals(messageType)) {
            getToolbarTitle().setText("到达装货点");
        } else {
            getToolbarTitle().setText("已取消");
        }

        getData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.message_detail_info;
    }

    @Override
    protected void initView() {
        price_layout = (LinearLayout) findViewById(R.id.price_layout);
        priceRelative = (RelativeLayout) findViewById(R.id.priceLayout);
        startContactName = (TextView) this.findViewById(R.id.startContactName);
        startContactPhone = (TextView) this.findViewById(R.id.startContactPhone);
        endContactName = (TextView) this.findViewById(R.id.endContactName);
        endContactPhone = (TextView) this.findViewById(R.id.endContactPhone);
        phone_image = (ImageView) findViewById(R.id.phone_image);
        head_img = (ImageView) findViewById(R.id.head_img);

        driver_name = (TextView) findViewById(R.id.driver_name);
        carType = (TextView) findViewById(R.id.carType);
        carNum = (TextView) findViewById(R.id.carNum);

        order_num_label = (TextView) findViewById(R.id.order_num_label);
        order_num = (TextView) findViewById(R.id.order_num);
        user_car_label = (TextView) findViewById(R.id.user_car_label);
        user_car = (TextView) findViewById(R.id.user_car);
        start_address = (TextView) findViewById(R.id.start_address);
        start_address_detail = (TextView) findViewById(R.id.start_address_detail);
        end_address = (TextView) findViewById(R.id.end_address);
        end_address_detail = (TextView) findViewById(R.id.end_address_detail);
        sumPrice = (TextView) findViewById(R.id.sumPrice);
        seeVoucherBag = (TextView) findViewById(R.id.seeVoucherBag);
        goPay = (Button) findViewById(R.id.goPay);

        phone_image.setOnClickListener(this);
        goPay.setOnClickListener(this);
        price_layout.setOnClickListener(this);
        seeVoucherBag.setOnClickListener(this);

    }

    private void getData() {
        Map<String, String> valueParam = new HashMap<String, String>();
        valueParam.put("token", SharedPreferences.getInstance().getString("token"));
        // trackId is sent as a string, because the parameter map holds only strings.
        valueParam.put("trackId", String.valueOf(trackId));
        OkGo.<Object>post("https://www.app-server.example/cschedulev1/trunkCenter/track/push/detail")
                .upJson(new JSONObject(valueParam))
                .execute(new JsonCallback<Object>() {

                             @Override
                             public void onSuccess(Response<Object> response) {

                                 try {

                                     Gson gson = new Gson();
                                     // The body is serialized back to JSON with Gson and reparsed
                                     // with org.json so errcode and result can be read.
                                     final JSONObject jsonObject = new JSONObject(gson.toJson(response.body()));
                                     Log.i("orderInfo000", jsonObject.toString());
                                     if (jsonObject.optInt("errcode", -1) == 0) {
                                         Log.i("if", "enter if");
                                         // runOnUiThread makes setView run on the main thread,
                                         // which view updates require; if the callback is already
                                         // on that thread, it runs at once.
                                         runOnUiThread(new Runnable() {
                                             @Override
                                             public void run() {
                                                 try {
                                                     // If result is missing, get throws, the exception is
                                                     // only logged, and the views keep their layout
                                                     // defaults.
                                                     JSONObject orderInfo = new JSONObject(jsonObject.get("result").toString());
                                                     setView(orderInfo);
                                                 } catch (Exception e) {
                                                     e.printStackTrace();
                                                 }
                                             }
                                         });

                                     } else {
                                         // A missing message field makes get throw here; the outer
                                         // catch logs it and no prompt appears.
                                         Prompt.show(jsonObject.get("message").toString());
                                     }
                                 } catch (Exception e) {
                                     e.printStackTrace();
                                 }
                             }
                         }

                );
    }

    private void setView(JSONObject orderInfo) {
        // Only driver sign notices hide the price row and pay button; unpaid notices keep both so
        // the user can pay.
        if ("driverSignNotice".equals(messageType)) {
            priceRelative.setVisibility(View.GONE);
            goPay.setVisibility(View.GONE);
        }

        // optString gives an empty string for a missing key, so each guard below leaves the
        // layout's default text in place instead of blanking it.
        String headPic = orderInfo.optString("headPic");
        if (!TextUtils.isEmpty(headPic)) {
            // The fallback icon is shown if the image fails to load.
            Picasso.get().load(headPic).error(R.mipmap.icon_userinfo_head).transform(new CircleTransform()).into(head_img);
        }


        String driverName = orderInfo.optString("driverName");
        if (!TextUtils.isEmpty(driverName)) {
            driver_name.setText(driverName);
        }

        JSONObject carTypeJonObject = orderInfo.optJSONObject("vehicleTypeReq");
        if (carTypeJonObject != null) {
            String carName = carTypeJonObject.optString("name");
            if (!TextUtils.isEmpty(carName)) {
                carType.setText(carName);
            }
        }

        String plateNum = orderInfo.optString("plateNum");
        if (!TextUtils.isEmpty(plateNum)) {
            carNum.setText(plateNum);
        }

        // Stored even when empty; onClick skips the call in that case.
        phoneNum = orderInfo.optString("driverPhone");


        // The string form of a Long is never empty, so the order number is always set, showing 0
        // when the intent had no trackId.
        if (!TextUtils.isEmpty(trackId.toString())) {
            order_num.setText(trackId.toString());
        }

        // A missing createTime becomes 0, and that 0 is what gets formatted.
        long useCarTime = orderInfo.optLong("createTime");
        user_car.setText(DateUtils.getInstance().ToDateYearMonthDayPoint(useCarTime));


        // The first location is treated as the pickup point. An empty contact name or phone hides
        // its view instead of leaving a blank field.
        JSONObject startJsonObject = orderInfo.optJSONObject("firstLocation");
        if (startJsonObject != null) {
            String startAddress = startJsonObject.optString("address");
            if (!TextUtils.isEmpty(startAddress)) {
                start_address.setText(startAddress);
            }

            String name = startJsonObject.optString("consignee");
            if (!TextUtils.isEmpty(name)) {
                startContactName.setText(name);
            } else {
                startContactName.setVisibility(View.GONE);
            }

            String phone = startJsonObject.optString("phone");

            if (!TextUtils.isEmpty(phone)) {
                startContactPhone.setText(phone);
            } else {
                startContactPhone.setVisibility(View.GONE);
            }
        }

        // The last location is the drop-off point, and empty contact fields are hidden the same
        // way as for the pickup.
        JSONObject endJsonObject = orderInfo.optJSONObject("lastLocation");
        if (endJsonObject != null) {

            String endAddress = endJsonObject.optString("address");
            if (!TextUtils.isEmpty(endAddress)) {
                end_address.setText(endAddress);
            }

            String name = endJsonObject.optString("consignee");
            if (!TextUtils.isEmpty(name)) {
                endContactName.setText(name);
            } else {
                endContactName.setVisibility(View.GONE);
            }

            String phone = endJsonObject.optString("phone");

            if (!TextUtils.isEmpty(phone)) {
                endContactPhone.setText(phone);
            } else {
                endContactPhone.setVisibility(View.GONE);
            }
        }

        // Kept as a string so the same value can be shown and passed to the payment screen as
        // payMoney.
        price = orderInfo.optString("price");

        if (!TextUtils.isEmpty(price)) {
            sumPrice.setText(price);
        }


    }


    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.goPay:
                intent = new Intent(this, PayWayActivity.class);
                intent.putExtra("payMoney", price);
                // trackId is a boxed Long, so this call resolves to the Serializable overload of
                // putExtra.
                intent.putExtra("resultCode", trackId);
                startActivity(intent);
                break;
            case R.id.phone_image:
                // No dialog is opened when the response has not arrived or carried no driver
                // phone.
                if (!TextUtils.isEmpty(phoneNum))
                    DialogUtils.getInstance().callPhone(this, phoneNum);
                break;

            // Clicks on any other registered view do nothing.
            default:
                return;
        }

    }

}

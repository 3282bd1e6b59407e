/*
 * Loads and shows the customer's unpaid schedule. getData posts the saved token with searchItem
 * "tccustomernopayschedule". On errcode 0, setView fills the driver, vehicle, order number, date,
 * addresses, contacts and price from the "result" object on the UI thread. setView writes into the
 * views that initView looked up, so those views must be bound before a response is handled. The
 * pay button uses the price and scheduleId that setView stored, and the phone button dials the
 * phoneNum it stored.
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
import com.lzy.okgo.request.PostRequest;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 待支付订单信息
 */
public class UnpaidOrderDetailActivity extends BaseActivity implements View.OnClickListener {
    private ImageView phone_image, head_img;
    private TextView seeVoucherBag;
    private TextView startContactName, startContactPhone, endContactName,
            endContactPhone, driver_name, carType, carNum, order_num_label,
            order_num, user_car_label, user_car, start_address, start_address_detail,
            end_address, end_address_detail, sumPrice;
    /**
     * Phone number of the driver, set by setView from "driverPhone". It is empty when the reply
     * has no such field.
     */
    private String messageType;
    private String phoneNum;
    private RelativeLayout message_priceinfo_include;
    private LinearLayout price_layout;
    private RelativeLayout priceRelative;
    /**
     * trackId is shown as the order number. scheduleId is passed to the payment screen.
     */
    private Long trackId, scheduleId;
    private Button goPay;
    /**
     * Stays null until setView runs, which is how onClick tells whether an order has been loaded.
     */
    private Double price;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getToolbarTitle().setText("待支付");
        getData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.message_detail_info;
    }

    @Override
    protected void initView() {
        message_priceinfo_include = (RelativeLayout) findViewById(R.id.message_priceinfo_include);

        // The price block and pay button are hidden by default in the shared layout and made
        // visible for this screen.
        message_priceinfo_include.setVisibility(View.VISIBLE);

        price_layout = (LinearLayout) findViewById(R.id.price_layout);

        priceRelative = (RelativeLayout) findViewById(R.id.priceLayout);
        
        startContactName = (TextView) findViewById(R.id.startContactName);
        startContactPhone = (TextView) findViewById(R.id.startContactPhone);

        endContactName = (TextView) findViewById(R.id.endContactName);
        endContactPhone = (TextView) findViewById(R.id.endContactPhone);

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
        goPay.setVisibility(View.VISIBLE);


        phone_image.setOnClickListener(this);
        goPay.setOnClickListener(this);

        price_layout.setOnClickListener(this);

        seeVoucherBag.setOnClickListener(this);

    }

    private void getData() {
        Map<String, String> valueParam = new HashMap<>();
        // The request carries the login token saved in shared preferences together with a fixed
        // search item name.
        valueParam.put("token", SharedPreferences.getInstance().getString("token"));
        valueParam.put("searchItem", "tccustomernopayschedule");
        PostRequest<Object> postRequest = OkGo.<Object>post("https://www.app.example/cschedulev1/trunkCenter/search/searchItem")
                .upJson(new JSONObject(valueParam));
        postRequest.execute(new JsonCallback<Object>() {
            @Override
            public void onSuccess(Response<Object> response) {
                try {
                    Gson gson = new Gson();
                    final JSONObject jsonObject = new JSONObject(gson.toJson(response.body()));
                    // A missing errcode defaults to -1 and is treated as failure, and the server's
                    // message is then shown.
                    if (jsonObject.optInt("errcode", -1) == 0) {
                        // setView touches views, so it is posted to the UI thread.
                        UnpaidOrderDetailActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // "result" is parsed again from its string form. A parse
                                    // failure is logged and leaves every view at its layout
                                    // default.
                                    setView(new JSONObject(jsonObject.get("result").toString()));
                                } catch (Exception ignored) {
                                    ignored.printStackTrace();
                                }
                            }
                        });
                    } else Prompt.show(jsonObject.get("message").toString());
                } catch (Exception e) {
                    // A failed reply without a "message" field makes get throw, so that case ends
                    // here with only a logged stack trace.
                    e.printStackTrace();
                }
            }
        });
    }

    private void setView(JSONObject jsonObject) {
        // optString returns an empty string for missing keys. The emptiness checks below therefore
        // keep each view's layout default when a field is absent.
        Log.i("messageCenter===", jsonObject.toString());

        String headPic = jsonObject.optString("headPic");
        if (!TextUtils.isEmpty(headPic)) {
            // The circular transform is applied to the driver photo, and the default head icon is
            // shown if loading fails.
            Picasso.get().load(headPic)
                    .error(R.mipmap.icon_userinfo_head)
                    .transform(new CircleTransform()).into(head_img);
        }

        String driverName = jsonObject.optString("driverName");
        if (!TextUtils.isEmpty(driverName)) {
            driver_name.setText(driverName);
        }

        JSONObject carTypeJonObject = jsonObject.optJSONObject("vehicleTypeReq");
        if (carTypeJonObject != null) {
            String carName = carTypeJonObject.optString("name");
            if (!TextUtils.isEmpty(carName)) {
                carType.setText(carName);
            }
        }

        String plateNum = jsonObject.optString("plateNum");
        if (!TextUtils.isEmpty(plateNum)) {
            carNum.setText(plateNum);
        }

        phoneNum = jsonObject.optString("driverPhone");

        // optLong yields 0 when "trackId" is absent, so the order number then shows "0".
        trackId = jsonObject.optLong("trackId");
        if (!TextUtils.isEmpty(trackId.toString()))
            order_num.setText(trackId.toString());

        // A missing "createTime" gives 0, which is passed to the formatter unchanged.
        long useCarTime = jsonObject.optLong("createTime");

        user_car.setText(DateUtils.getInstance().ToDateYearMonthDayPoint(useCarTime));


        JSONObject startJsonObject = jsonObject.optJSONObject("firstLocation");
        // For each stop, a missing address keeps the default text, while a missing contact name or
        // phone hides that view.
        if (startJsonObject != null) {
            String startAddress = startJsonObject.optString("address");
            if (!TextUtils.isEmpty(startAddress))
                start_address.setText(startAddress);
            String name = startJsonObject.optString("consignee");
            if (!TextUtils.isEmpty(name))
                startContactName.setText(name);
            else startContactName.setVisibility(View.GONE);
            String phone = startJsonObject.optString("phone");
            if (!TextUtils.isEmpty(phone))
                startContactPhone.setText(phone);
            else startContactPhone.setVisibility(View.GONE);
        }

        JSONObject endJsonObject = jsonObject.optJSONObject("lastLocation");
        if (endJsonObject != null) {
            String endAddress = endJsonObject.optString("address");
            if (!TextUtils.isEmpty(endAddress))
                end_address.setText(endAddress);
            String name = endJsonObject.optString("consignee");
            if (!TextUtils.isEmpty(name))
                endContactName.setText(name);
            else endContactName.setVisibility(View.GONE);
            String phone = endJsonObject.optString("phone");
            if (!TextUtils.isEmpty(phone))
                endContactPhone.setText(phone);
            else endContactPhone.setVisibility(View.GONE);
        }
        // Defaults to 0.0 and is always assigned, so once a result has loaded, price is non-null
        // even if the reply had no price.
        price = jsonObject.optDouble("price", 0.0);
        Log.i("price=", price.toString());
        // only show a non-zero price
        if (price.doubleValue() != 0)
            sumPrice.setText(price.toString());
        // Becomes 0 when "scheduleId" is absent, and that 0 is what the pay button would send.
        scheduleId = jsonObject.optLong("scheduleId");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.phone_image:
                // Only dials when setView found a non-empty driver phone.
                if (!TextUtils.isEmpty(phoneNum))
                DialogUtils.getInstance().callPhone(UnpaidOrderDetailActivity.this, phoneNum);
                break;
            case R.id.goPay:
                // Payment opens only once the order has been loaded; until then price is null.
                if (price == null)
                    break;
                // For example, a price of 120.0 goes as the string "120.0" under "payMoney", and
                // scheduleId goes as a long under "resultCode".
                Intent intent = new Intent(UnpaidOrderDetailActivity.this, PayWayActivity.class);
                intent.putExtra("payMoney",price.toString());
                intent.putExtra("resultCode", scheduleId);
                startActivity(intent);
                // This screen closes once payment opens, so going back does not return to the
                // unpaid detail.
                finish();
                break;
        }
    }
}

/*
 * Shows a vehicle order for confirmation and lets the user add special-vehicle options, extra
 * services and goods remarks through bottom dialogs, then posts the order and follows its status.
 * Order data arrives as intent extras read in getIntentData. Each dialog writes its choices into
 * shared fields (carTypeClickedOne/Two, initadditionalServicesClicked, the goods*Clicked strings,
 * num, weight), and its confirm button turns them into a one-line summary. Tapping next runs
 * publishUseCar, which builds the request from those fields through getPublishUseCarParam and its
 * three JSON helpers. A successful create keeps the returned id, opens FindingCarActivity and
 * starts ThreadClass, whose messages make the handler query the push status until it answers
 * paying, which opens PayWayActivity.
 */
package com.daltedor.sdg2c.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Switch;
import android.widget.TextView;

import com.alibaba.sdk.android.ams.common.util.StringUtil;
import com.google.gson.Gson;
import com.daltedor.sdg2c.R;
import com.daltedor.sdg2c.adapter.ScoreAdapter;
import com.daltedor.sdg2c.callback.JsonCallback;
import com.daltedor.sdg2c.misc.OkGoUtils;
import com.daltedor.sdg2c.utils.ActivityCollectorUtils;
import com.daltedor.sdg2c.utils.HomeUtils;
import com.daltedor.sdg2c.utils.Prompt;
import com.daltedor.sdg2c.utils.SharedPreferences;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is the click listener for its own option rows, price link and next button, so all
 * of their taps arrive in onClick.
 */
public class OrderConfirmActivity extends BaseActivity implements View.OnClickListener {

    private Switch switchBtn;
    private TextView f_time, f_special_carType_value, f_additionalServices_value, f_remark_info_value, sumPrice,seeVoucherBag;
    private EditText f_contactPhone;
    private Button next;
    /**
     * Read from the serializable selectedMap extra; its name entry becomes vehicleTag, and it is
     * passed with carType to HomeUtils.handleJsonObject to get the fare breakdown.
     */
    private Map<String, Object> selectedMap;// 车类型
    /**
     * Each grid list holds one map per item with a 'text' label and a Boolean 'click' flag; the
     * lists are cleared and refilled in place each time a dialog opens.
     */
    private List<Map<String, Object>> carTypeDataOne = new ArrayList<>();                 // 专用车型1级列表
    private List<Map<String, Object>> carTypeDataTwo = new ArrayList<>();                 // 专用车型2级列表
    private List<Map<String, Object>> initadditionalServicesData = new ArrayList<>();     // 附加服务列表
    private List<Map<String, Object>> goodsDescribeData = new ArrayList<>();              // 货物描述列表
    private List<Map<String, Object>> goodsLengthData = new ArrayList<>();                // 货物长度列表
    private List<Map<String, Object>> goodsHeightData = new ArrayList<>();                // 货物高度列表
    /**
     * Level-two labels in tap order; a label is added only when absent and removed on the next
     * tap, so it never holds duplicates.
     */
    private List<String> carTypeClickedTwo = new ArrayList<>();                         // 专用车型2级gridView点击列表
    private List<String> initadditionalServicesClicked = new ArrayList<>();             // 附加服务点击列表
    /**
     * An empty string means nothing is chosen; each holds at most one label because its grid
     * allows a single selection.
     */
    private String goodsDescribeClicked = "", goodsLengthClicked = "", goodsHeightClicked = "", carTypeClickedOne = "";        // 货物描述、长度、高度及专用车型1级点击字符串
    private Dialog bottomDialog;                                                        // 底部弹窗对象
    /**
     * Bound only when the remark dialog opens, so showRemarkForOrder cannot run before
     * initRemarkDialog.
     */
    private EditText goodsNum, goods_weight_value;                                      // 备注信息件数与重量
    private String phone, orderTime;                                                    // 首页的联系电话和订单时间字符串
    private String priceNum;                                                            // 金额
    /**
     * num and weight stay null until the remark dialog is confirmed once, then hold the last
     * entered text or an empty string; paramDate is split on a space for bookings.
     */
    private String paramDate, distance, specialCarTypeParam, additionalServicesParam, remarkInfoParam, num, weight;      // 专车类型，附加服务，备注信息的返回拼接字符串
    /**
     * isBespokeBtn picks the booking branch for the time fields and the icon beside f_time;
     * switchBtnParam mirrors the switch and is sent as isFirstPush, 1 when on and 0 when off.
     */
    private boolean isBespokeBtn, switchBtnParam;                                            // 是否预约
    private String provinceStr;                                                         // 省
    private String cityStr;                                                             // 市
    private String areaStr;                                                             // 县
    private ScoreAdapter scoreAdapter;                                                  // 附加服务adapter
    /**
     * Read with a default of 0 and only forwarded to PriceDetailActivity.
     */
    private Double servicePrice;                                                        // 服务费
    /**
     * Fare data from the carType extra, used only to build the price breakdown.
     */
    private List<Map<String, Object>> carType = new ArrayList<>();                                          // 车类型
    /**
     * Static, so it outlives this instance: getIntentData keeps every launch intent that has
     * extras here and swaps it back in when the activity is started with none, so the order fields
     * are refilled from the last full launch.
     */
    private static Intent order;                                                        // 确认中的订单（用券后无extras打开时沿用）

    /**
     * Binds the views and registers this activity as their click handler; getIntentData writes
     * into f_contactPhone, f_time and sumPrice, so these bindings must exist before it runs.
     */
    @Override
    protected void initView() {
        seeVoucherBag=findViewById(R.id.seeVoucherBag);
        switchBtn = (Switch) findViewById(R.id.switchBtn);
        f_time = (TextView) findViewById(R.id.f_time);
        f_special_carType_value = (TextView) findViewById(R.id.f_special_carType_value);
        f_additionalServices_value = (TextView) findViewById(R.id.f_additionalServices_value);
        f_remark_info_value = (TextView) findViewById(R.id.f_remark_info_value);
        sumPrice = (TextView) findViewById(R.id.sumPrice);
        f_contactPhone = (EditText) findViewById(R.id.f_contactPhone);
        next = (Button) findViewById(R.id.next);
        next.setOnClickListener(this);
        f_special_carType_value.setOnClickListener(this);
        f_additionalServices_value.setOnClickListener(this);
        f_remark_info_value.setOnClickListener(this);
        sumPrice.setOnClickListener(this);
        seeVoucherBag.setOnClickListener(this);
        switchBtnListener();
    }

    /**
     * Only records the switch state; nothing is sent until getPublishUseCarParam reads
     * switchBtnParam.
     */
    private void switchBtnListener() {
        switchBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                switchBtnParam = isChecked;
            }
        });
    }

    /**
     * This poll counter is shared by the polling thread and the handler. Both it and pollRound are
     * reset to 1 when polling finishes, whether by payment or by failure.
     */
    AtomicInteger pollCounter = new AtomicInteger(1);
    /**
     * Set true when a ThreadClass starts and set false by the handler once the status is paying;
     * the loop tests it before each query.
     */
    private boolean polling;
    /**
     * Holds the counter value after the latest increment; the handler also reads it to decide when
     * to report failure.
     */
    int pollRound = 1;

    /**
     * Runs off the main thread and only posts messages; the handler makes each network call on the
     * main looper.
     */
    class ThreadClass implements Runnable {
        @Override
        public void run() {
            polling = true;
            // Each round sends one status query, then sleeps according to the new counter value.
            // With the counter starting at 1, queries go out at about 0 s, 10 s and 25 s. After
            // the third query the counter reaches 4, so the loop ends without sleeping. Setting
            // polling to false ends it earlier.
            while (polling && pollRound <= 3) {
                try {
                    // what = 1 is the only code handleMessage acts on.
                    Message msg = new Message();
                    msg.what = 1;
                    handler.sendMessage(msg); // 向handler发送消息，查询推送状态

                    pollRound = pollCounter.incrementAndGet();
                    if (pollRound == 1)
                        Thread.sleep(5000);
                    else if (pollRound == 2) {
                        Thread.sleep(10000);
                    } else if (pollRound == 3)
                        Thread.sleep(15000);

                    System.out.println("send...");
                } catch (Exception e) {
                    e.printStackTrace();
                    System.out.println("thread error...");
                }

            }
        }
    }

    /**
     * Each option row opens its dialog, and the dialog rebuilds its grid from the stored choices,
     * so reopening it shows what was chosen before.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.f_special_carType_value:
                initSpecialCarTypeBottomDialog();
                break;
            case R.id.f_additionalServices_value:
                initadditionalServicesBottomDialog();
                break;
            case R.id.f_remark_info_value:
                initRemarkDialog();
                break;
            case R.id.seeVoucherBag:
                Log.i("carTypeAndSelectedMap",carType+"====="+selectedMap);
                // The fare parts come from the carType list and the chosen vehicle; optString
                // gives an empty string for any of the three keys that is missing.
                JSONObject fareParts = HomeUtils.handleJsonObject(carType, selectedMap);
                Log.i("jsonObject1===",fareParts.toString());
                Intent intent = new Intent(this, PriceDetailActivity.class);
                // priceNum may already be the discounted amount that getIntentData read from
                // preferences.
                intent.putExtra("price", priceNum);
                intent.putExtra("kilometer", distance);
                intent.putExtra("label_starting_price", fareParts.optString("UK"));
                intent.putExtra("starting_price", fareParts.optString("UP"));
                intent.putExtra("mileage_price", fareParts.optString("OKP"));
                intent.putExtra("servicePrice", servicePrice);
                startActivity(intent);
                break;
            case R.id.next:
                publishUseCar();//发布用车

                break;
            default:
                break;
        }
    }

    /**
     * Builds a full-width sheet pinned to the bottom that cannot be closed by touching outside, so
     * only cancel or confirm end it; it is stored in the bottomDialog field, which both buttons
     * dismiss.
     */
    private void initSpecialCarTypeBottomDialog() {
        bottomDialog = new Dialog(this, R.style.BottomDialog);
        View contentView = LayoutInflater.from(this).inflate(R.layout.special_cartype_view, null);
        bottomDialog.setContentView(contentView);
        ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
        // The inflated root's own layout params get the screen width so the sheet spans the
        // display.
        layoutParams.width = getResources().getDisplayMetrics().widthPixels;
        contentView.setLayoutParams(layoutParams);
        bottomDialog.getWindow().setGravity(Gravity.BOTTOM);
        bottomDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        bottomDialog.setCanceledOnTouchOutside(false);
        bottomDialog.show();

        // The choices as last confirmed; cancel puts them back.
        final String keptOne = carTypeClickedOne;
        // A copy, because the tap handlers change carTypeClickedTwo in place and cancel must
        // restore the list as it stood when the sheet opened.
        final List<String> keptTwo = new ArrayList<>(carTypeClickedTwo);
        // Both grids rebuild their flags from the stored choices before the buttons are wired.
        initSpecialCarTypeOne(contentView);
        initSpecialCarTypeTwo(contentView);
        TextView cancelBtn = (TextView) contentView.findViewById(R.id.cancelBtn);
        TextView confirmBtn = (TextView) contentView.findViewById(R.id.confirmBtn);
        /*
        *关闭弹框
        * */
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                carTypeClickedOne = keptOne;
                carTypeClickedTwo.clear();
                carTypeClickedTwo.addAll(keptTwo);
                bottomDialog.dismiss();
            }
        });

        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm keeps whatever the taps left in the choice fields and only refreshes the
                // summary; the request is built from those fields, not from this text.
                specialCarTypeParam = showSpecialCarTypeForOrder();
                if (!TextUtils.isEmpty(specialCarTypeParam)) {
                    // Summaries over 18 characters are cut to 15 plus an ellipsis: a 20-character
                    // summary shows its first 15, while one of 16 to 18 characters is shown whole.
                    if (specialCarTypeParam.length() > 18) {
                        f_special_carType_value.setText(specialCarTypeParam.substring(0, 15).concat("···"));
                    } else {
                        f_special_carType_value.setText(specialCarTypeParam);
                    }
                }
                // A null summary means nothing is chosen and clears the row text.
                if (specialCarTypeParam == null) {
                    f_special_carType_value.setText(null);
                }
                bottomDialog.dismiss();
            }
        });
    }

    /**
     * Joins the level-one choice with a semicolon and the level-two labels with commas, then drops
     * the final separator. Level one 'A' with level two 'B','C' gives 'A;B,C'; only 'A' gives 'A';
     * only 'B' gives 'B'. Returns null when nothing is chosen.
     */
    private String showSpecialCarTypeForOrder() {
        StringBuilder stringBuilder = new StringBuilder();
        if (!"".equals(carTypeClickedOne)) {
            stringBuilder.append(carTypeClickedOne);
            stringBuilder.append(";");
        }
        for (String label : carTypeClickedTwo) {
            if (!"".equals(label)) {
                stringBuilder.append(label);
                stringBuilder.append(",");
            }
        }
        String substring = null;
        if (!TextUtils.isEmpty(stringBuilder)) {
            substring = stringBuilder.substring(0, stringBuilder.length() - 1);
        }
        Log.i("sssss",substring+"===");
        return substring;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_order_confirm;
    }

    /**
     * Reads the extras before picking the icon, since isBespokeBtn is set in getIntentData.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getToolbarTitle().setText("订单确认");
        getIntentData();
        Drawable nowIcon = getResources().getDrawable(R.drawable.tab_ss);
        Drawable bespokeIcon = getResources().getDrawable(R.drawable.tab_yy);
        if (isBespokeBtn) {
            // setCompoundDrawables draws a drawable only within bounds already set, so each icon
            // gets its minimum size first.
            bespokeIcon.setBounds(0, 0, bespokeIcon.getMinimumWidth(), bespokeIcon.getMinimumHeight());
            f_time.setCompoundDrawables(null, null, bespokeIcon, null);
        } else {
            nowIcon.setBounds(0, 0, nowIcon.getMinimumWidth(), nowIcon.getMinimumHeight());
            f_time.setCompoundDrawables(null, null, nowIcon, null);
        }
    }

    /**
     * Copies the launch extras into fields and writes phone, time and price into their views. Any
     * exception, such as a failed cast, is caught and printed, leaving the fields after it at
     * their defaults.
     */
    private void getIntentData() {
        try {
            // With no extras and no earlier launch kept, order is null, so the reads below throw
            // into the catch.
            if (getIntent().getExtras() == null) setIntent(order); else order = getIntent();
            servicePrice = getIntent().getDoubleExtra("servicePrice", 0);
            phone = getIntent().getStringExtra("phone");
            f_contactPhone.setText(phone);
            orderTime = getIntent().getStringExtra("orderTime");
            f_time.setText(orderTime);
            // A discounted amount saved in preferences takes priority over the priceNum extra; an
            // empty or missing value falls back to the extra.
            String discountAfterMoney = SharedPreferences.getInstance().getString("discountAfterMoney");
            if (!TextUtils.isEmpty(discountAfterMoney)) {
                priceNum = discountAfterMoney;
            } else {
                priceNum = getIntent().getStringExtra("priceNum");
            }
            // Unchecked casts: the extras must hold a map and a list of maps, otherwise the cast
            // throws into the catch.
            selectedMap = (Map<String, Object>) getIntent().getSerializableExtra("selectedMap");
            provinceStr = getIntent().getStringExtra("provinceStr");
            cityStr = getIntent().getStringExtra("cityStr");
            areaStr = getIntent().getStringExtra("areaStr");
            isBespokeBtn = getIntent().getBooleanExtra("isBespokeBtn", false);
            paramDate = getIntent().getStringExtra("paramDate");
            distance = getIntent().getStringExtra("distance");
            carType = (List<Map<String, Object>>) getIntent().getSerializableExtra("carType");
            Log.i("carType===-",carType+"==="+priceNum);
            sumPrice.setText(priceNum);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Created during construction over the list fields; the lists are later cleared and refilled
     * in place, so these adapters keep seeing current data as long as the lists are never
     * reassigned.
     */
    ScoreAdapter SpecialCarTypeGridViewAdapter = new ScoreAdapter(this, carTypeDataOne);
    ScoreAdapter SpecialCarTypeGridView2Adapter = new ScoreAdapter(this, carTypeDataTwo);

    /*
    *专用车一级选项
    * */
    private void initSpecialCarTypeOne(View contentView) {
        setCarTypeData();
        GridView gridView = (GridView) contentView.findViewById(R.id.SpecialCarTypeGridView);
        gridView.setAdapter(SpecialCarTypeGridViewAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Map<String, Object> click = carTypeDataOne.get(position);
                // The flag is always a Boolean put by setCarTypeData, so the unboxing cast holds
                // for every item.
                if ((boolean) click.get("click")) {
                    setFalseForListMapData(carTypeDataOne);
                    carTypeClickedOne="";
                } else {
                    setFalseForListMapData(carTypeDataOne);
                    click.put("click", true);
                    carTypeClickedOne=click.get("text").toString();
                }
                SpecialCarTypeGridViewAdapter.notifyDataSetChanged();
            }
        });
    }

    /*
    *设置一级数据
    * */
    private void setCarTypeData() {
        // Cleared first so reopening the dialog does not append a second copy of the array.
        carTypeDataOne.clear();
        String[] data = getResources().getStringArray(R.array.specialCarType1);
        for (int a = 0; a < data.length; a++) {
            Map<String, Object> map = new HashMap<>();
            map.put("text", data[a]);
            // Flags are rebuilt from the stored choice. The tap handlers update that choice
            // directly; cancel puts back the choice the dialog opened with.
            if (carTypeClickedOne.contains(data[a]))
                map.put("click", true);
            else
                map.put("click", false);
            carTypeDataOne.add(map);
            SpecialCarTypeGridViewAdapter.notifyDataSetChanged();
        }
    }

    /*
    *专用车二级选项
    * */
    private void initSpecialCarTypeTwo(View contentView) {
        setCarTypeDataTwo();
        GridView gridView = (GridView) contentView.findViewById(R.id.SpecialCarTypeGridView2);
        gridView.setAdapter(SpecialCarTypeGridView2Adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Map<String, Object> click = carTypeDataTwo.get(position);
                if (carTypeClickedTwo.contains(click.get("text").toString())) {
                    click.put("click", false);
                    carTypeClickedTwo.remove(click.get("text").toString());
                } else {
                    click.put("click", true);
                    carTypeClickedTwo.add(click.get("text").toString());
                }
                SpecialCarTypeGridView2Adapter.notifyDataSetChanged();
            }
        });
    }

    /*
    *设置二级数据
    * */
    private void setCarTypeDataTwo() {
        // Rebuilt from the string array on each opening, flagging the labels already in
        // carTypeClickedTwo.
        carTypeDataTwo.clear();
        String[] data = getResources().getStringArray(R.array.specialCarType2);
        for (int a = 0; a < data.length; a++) {
            Map<String, Object> map = new HashMap<>();
            map.put("text", data[a]);
            if (carTypeClickedTwo.contains(data[a]))
                map.put("click", true);
            else
                map.put("click", false);
            carTypeDataTwo.add(map);
            SpecialCarTypeGridView2Adapter.notifyDataSetChanged();
        }
    }

    /*
    * 附加服务BottomDialog
    * */
    private void initadditionalServicesBottomDialog() {
        Dialog bottomDialog = new Dialog(this, R.style.BottomDialog);
        View contentView = LayoutInflater.from(this).inflate(R.layout.special_cartype_view, null);
        bottomDialog.setContentView(contentView);
        ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
        layoutParams.width = getResources().getDisplayMetrics().widthPixels;
        contentView.setLayoutParams(layoutParams);
        bottomDialog.getWindow().setGravity(Gravity.BOTTOM);
        bottomDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        bottomDialog.setCanceledOnTouchOutside(false);
        bottomDialog.show();

        TextView cancelBtn = (TextView) contentView.findViewById(R.id.cancelBtn);
        TextView confirmBtn = (TextView) contentView.findViewById(R.id.confirmBtn);
        TextView remark_dialog_title = (TextView) contentView.findViewById(R.id.remark_dialog_title);
        remark_dialog_title.setText("附加服务");

        initadditionalServicesData();
        GridView gridView = (GridView) contentView.findViewById(R.id.SpecialCarTypeGridView);
        // A new adapter for each opening, over the shared list that initadditionalServicesData has
        // just rebuilt with flags from the stored labels.
        scoreAdapter = new ScoreAdapter(this, initadditionalServicesData);
        gridView.setAdapter(scoreAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Map<String, Object> click = initadditionalServicesData.get(position);
                // Multi-select toggle keyed by label, the same rule as the level-two car types.
                if (initadditionalServicesClicked.contains(click.get("text").toString())) {
                    click.put("click", false);
                    initadditionalServicesClicked.remove(click.get("text").toString());
                } else {
                    click.put("click", true);
                    initadditionalServicesClicked.add(click.get("text").toString());
                }
                Log.i("initadditionalServices", initadditionalServicesClicked.toString());
                scoreAdapter.notifyDataSetChanged();
            }
        });

        /*
        *关闭弹框
        * */
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomDialog.dismiss();
            }
        });

        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same 18/15 truncation as the car type row; a null or empty summary clears the
                // row.
                additionalServicesParam = showInitadditionalServicesForOrder();
                if (!TextUtils.isEmpty(additionalServicesParam)) {
                    if (additionalServicesParam.length() > 18) {
                        f_additionalServices_value.setText(additionalServicesParam.substring(0, 15).concat("···"));
                    } else {
                        f_additionalServices_value.setText(additionalServicesParam);
                    }
                } else {
                    f_additionalServices_value.setText(null);
                }
                bottomDialog.dismiss();
            }
        });

    }

    /**
     * Joins the chosen service labels with commas and drops the last one: 'X','Y' gives 'X,Y'.
     * Returns null when none are chosen.
     */
    private String showInitadditionalServicesForOrder() {
        StringBuilder stringBuilder = new StringBuilder();
        for (String label : initadditionalServicesClicked) {
            if (!"".equals(label)) {
                stringBuilder.append(label);
                stringBuilder.append(",");
            }
        }
        String substring = null;
        if (!TextUtils.isEmpty(stringBuilder)) {
            substring = stringBuilder.substring(0, stringBuilder.length() - 1);
        }
        return substring;
    }

    /**
     * Rebuilds the service items from their string array, flagging labels already stored.
     */
    private void initadditionalServicesData() {
        initadditionalServicesData.clear();
        String[] data = getResources().getStringArray(R.array.initadditionalSpecial);
        for (int b = 0; b < data.length; b++) {
            Map<String, Object> map = new HashMap<>();
            map.put("text", data[b]);
            if (initadditionalServicesClicked.contains(data[b]))
                map.put("click", true);
            else
                map.put("click", false);
            initadditionalServicesData.add(map);
        }
    }

    /*
    *备注信息BottomDialog
    * */
    private void initRemarkDialog() {
        Dialog bottomDialog = new Dialog(this, R.style.BottomDialog);
        View contentView = LayoutInflater.from(this).inflate(R.layout.order_remark_view, null);
        bottomDialog.setContentView(contentView);
        ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
        layoutParams.width = getResources().getDisplayMetrics().widthPixels;
        contentView.setLayoutParams(layoutParams);
        bottomDialog.getWindow().setGravity(Gravity.BOTTOM);
        bottomDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        bottomDialog.setCanceledOnTouchOutside(false);
        bottomDialog.show();

        TextView cancelBtn = (TextView) contentView.findViewById(R.id.cancelBtn);
        TextView confirmBtn = (TextView) contentView.findViewById(R.id.confirmBtn);
        // Reassigned on every opening, so showRemarkForOrder reads the fields of the sheet
        // currently shown.
        goodsNum = (EditText) contentView.findViewById(R.id.goodsNum);
        goods_weight_value = (EditText) contentView.findViewById(R.id.goods_weight_value);
        if (!StringUtil.isEmpty(num))
            goodsNum.setText(num);
        if (!StringUtil.isEmpty(weight))
            goods_weight_value.setText(weight);
        initGoodsDescribe(contentView);
        initLength(contentView);
        initHeight(contentView);
        /*
        *关闭弹框
        * */
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomDialog.dismiss();
            }
        });

        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                remarkInfoParam = showRemarkForOrder();
                if (!TextUtils.isEmpty(remarkInfoParam)) {
                    if (remarkInfoParam.length() > 18) {
                        f_remark_info_value.setText(remarkInfoParam.substring(0, 15).concat("···"));
                    } else {
                        f_remark_info_value.setText(remarkInfoParam);
                    }
                } else {
                    f_remark_info_value.setText(null);
                }
                bottomDialog.dismiss();
            }
        });

    }

    /**
     * Kept as a field like the car type adapters, so it survives across openings and follows the
     * list refilled in place.
     */
    final ScoreAdapter goodsDescribeAdapter = new ScoreAdapter(this, goodsDescribeData);

    /**
     * Same single-select rule as the level-one car types, stored in goodsDescribeClicked.
     */
    private void initGoodsDescribe(View contentView) {
        goodsDescribeData();
        GridView goodsDescribeGridView = (GridView) contentView.findViewById(R.id.goodsDescribeGridView);
        goodsDescribeGridView.setAdapter(goodsDescribeAdapter);
        goodsDescribeGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Map<String, Object> click = goodsDescribeData.get(position);
                if ((boolean) click.get("click")) {
                    setFalseForListMapData(goodsDescribeData);
                    goodsDescribeClicked="";
                } else {
                    setFalseForListMapData(goodsDescribeData);
                    click.put("click", true);
                    goodsDescribeClicked=click.get("text").toString();
                }
                goodsDescribeAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Rebuilds description items from their array, flagging the stored choice.
     */
    private void goodsDescribeData() {
        goodsDescribeData.clear();
        String[] data = getResources().getStringArray(R.array.goodsDescribe);
        for (int a = 0; a < data.length; a++) {
            Map<String, Object> map = new HashMap<>();
            map.put("text", data[a]);
            if (goodsDescribeClicked.contains(data[a]))
                map.put("click", true);
            else
                map.put("click", false);
            goodsDescribeData.add(map);
            goodsDescribeAdapter.notifyDataSetChanged();
        }
    }



    final ScoreAdapter goodsLengthAdapter = new ScoreAdapter(this, goodsLengthData);

    /**
     * Single-select length grid; an empty goodsLengthClicked means no length was picked.
     */
    private void initLength(View contentView) {
        goodsLengthData();
        GridView goodsLengthGridView = (GridView) contentView.findViewById(R.id.goodsLengthGridView);
        goodsLengthGridView.setAdapter(goodsLengthAdapter);
        goodsLengthGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Map<String, Object> click = goodsLengthData.get(position);
                if ((boolean) click.get("click")) {
                    setFalseForListMapData(goodsLengthData);
                    goodsLengthClicked="";
                } else {
                    setFalseForListMapData(goodsLengthData);
                    click.put("click", true);
                    goodsLengthClicked=click.get("text").toString();
                }
                goodsLengthAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Rebuilds length items from their array, flagging the stored choice.
     */
    private void goodsLengthData() {
        goodsLengthData.clear();
        String[] data = getResources().getStringArray(R.array.goodsLength);
        for (int a = 0; a < data.length; a++) {
            Map<String, Object> map = new HashMap<>();
            map.put("text", data[a]);
            if (goodsLengthClicked.contains(data[a]))
                map.put("click", true);
            else
                map.put("click", false);
            goodsLengthData.add(map);
            goodsLengthAdapter.notifyDataSetChanged();
        }
    }

    final ScoreAdapter goodsHeightAdapter = new ScoreAdapter(this, goodsHeightData);

    /**
     * Single-select height grid, same rule as length.
     */
    private void initHeight(View contentView) {
        goodsHeightData();
        GridView goodsHeightGridView = (GridView) contentView.findViewById(R.id.goodsHeightGridView);
        goodsHeightGridView.setAdapter(goodsHeightAdapter);
        goodsHeightGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Map<String, Object> click = goodsHeightData.get(position);
                if ((boolean) click.get("click")) {
                    setFalseForListMapData(goodsHeightData);
                    goodsHeightClicked="";
                } else {
                    setFalseForListMapData(goodsHeightData);
                    click.put("click", true);
                    goodsHeightClicked=click.get("text").toString();
                }
                goodsHeightAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Rebuilds height items from their array, flagging the stored choice.
     */
    private void goodsHeightData() {
        goodsHeightData.clear();
        String[] data = getResources().getStringArray(R.array.goodsHeight);
        for (int a = 0; a < data.length; a++) {
            Map<String, Object> map = new HashMap<>();
            map.put("text", data[a]);
            if (goodsHeightClicked.contains(data[a]))
                map.put("click", true);
            else
                map.put("click", false);
            goodsHeightData.add(map);
            goodsHeightAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Joins description, length, height, count with 件 and weight with 千克, in that order with
     * commas between, then drops the last comma. Description 'X', count 3 and weight 20 give
     * 'X,3件,20千克'. Returns null if all five are empty.
     */
    private String showRemarkForOrder() {
        StringBuilder stringBuilder = new StringBuilder();
        if (!"".equals(goodsDescribeClicked)) {
            stringBuilder.append(goodsDescribeClicked);
            stringBuilder.append(",");
        }
        if (!"".equals(goodsLengthClicked)) {
            stringBuilder.append(goodsLengthClicked);
            stringBuilder.append(",");
        }
        if (!"".equals(goodsHeightClicked)) {
            stringBuilder.append(goodsHeightClicked);
            stringBuilder.append(",");
        }
        if (!TextUtils.isEmpty(goodsNum.getText())) {
            stringBuilder.append(goodsNum.getText() + "件");
            stringBuilder.append(",");
            // num and weight are kept so reopening the dialog refills the fields and remark() can
            // send them; a cleared field clears them.
            num = goodsNum.getText().toString();
        } else {
            num = "";
        }
        if (!TextUtils.isEmpty(goods_weight_value.getText())) {
            stringBuilder.append(goods_weight_value.getText() + "千克");
            stringBuilder.append(",");
            weight = goods_weight_value.getText().toString();
        } else {
            weight = "";
        }
        String substring = null;
        if (!TextUtils.isEmpty(stringBuilder)) {
            substring = stringBuilder.substring(0, stringBuilder.length() - 1);
        }
        return substring;
    }

    /**
     * Clears every flag in the list; the single-select handlers call it before flagging the tapped
     * item.
     */
    private void setFalseForListMapData(List<Map<String, Object>> listMap) {
        for (Map<String, Object> map : listMap) {
            map.put("click", false);
        }
    }

    private ProgressDialog mDialog;

    /**
     * Shows a progress dialog, posts the create request, and on errcode 0 keeps the returned id,
     * saves the location parameter, opens FindingCarActivity and starts the status polling. A
     * non-zero or missing errcode (read as -1) only dismisses the progress dialog; a transport
     * error shows a prompt and dismisses it.
     */
    public void publishUseCar() {
        mDialog = new CustomProgressDialog(this, "", R.drawable.frame);
        mDialog.show();
        Map<String, Object> map = getPublishUseCarParam();
        Log.i("publishUseCarResult=", new JSONObject(map).toString());
        OkGoUtils.getInstance().post("https://app.example/cschedulev1/trunkCenter/schedule/create", new JSONObject(map), new JsonCallback<Object>() {
            @Override
            public void onSuccess(com.lzy.okgo.model.Response<Object> response) {
                try {
                    Gson gson = new Gson();
                    // The body arrives as a generic object, so it is written back to JSON text
                    // with Gson and parsed with org.json to read errcode and result.
                    JSONObject jsonObject = new JSONObject(gson.toJson(response.body()));
                    Log.i("publishUseCarResult=", jsonObject.toString());
                    int errcode = jsonObject.optInt("errcode", -1);
                    if (errcode == 0) {
                        // optLong gives 0 when result is missing; this id is what the handler
                        // sends in each status query and passes to PayWayActivity.
                        publishUseCarResult = jsonObject.optLong("result");
                        // getPublishUseCarParam runs again here, so the whole request map is
                        // rebuilt just to read its location entry.
                        SharedPreferences.getInstance().setString("orderLocationList", getPublishUseCarParam().get("location").toString());
                        SharedPreferences.getInstance().removeKey("oneMoreTimeCarType");
                        Intent intent = new Intent(OrderConfirmActivity.this, FindingCarActivity.class);
                        ActivityCollectorUtils.getInstance().addActivity(OrderConfirmActivity.this);
                        intent.putExtra("id", publishUseCarResult);
                        startActivity(intent);
                        // The polling thread belongs to this activity and its handler, so it keeps
                        // running after FindingCarActivity is shown.
                        new Thread(new ThreadClass()).start();
                    }
                    mDialog.dismiss();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mDialog.dismiss();
            }

            // Any transport failure shows a network prompt and no polling starts.
            @Override
            public void onError(com.lzy.okgo.model.Response<Object> response) {
                super.onError(response);
                Prompt.show("网络异常");
                mDialog.dismiss();
            }
        });
    }

    private long publishUseCarResult;

    /**
     * Builds the create request. Preconditions: selectedMap has a non-null name, since the log
     * line calls toString on it, and for bookings paramDate holds a space. Each optional part is
     * added only when its builder returns non-null; each builder runs twice, once to test and once
     * to store, building a fresh object each time.
     */
    private Map<String, Object> getPublishUseCarParam() {
        Map<String, Object> resultMap = new HashMap<>();
        Log.i("selectedMapName===",selectedMap.get("name").toString());
        resultMap.put("token", SharedPreferences.getInstance().getString("token"));       // 保存在本地的token
        resultMap.put("vehicleTag", selectedMap.get("name"));                                 //从上个界面来的
        // Null region parts become the text 'null' through concatenation, e.g. 'P,C,null'.
        resultMap.put("area", provinceStr + "," + cityStr + "," + areaStr);     // 所在地
        if (isBespokeBtn) {
            // paramDate 'A B' sends arrDepotTime 'B' and both delivery times 'A'; a value without
            // a space makes index 1 throw.
            resultMap.put("arrDepotTime", paramDate.split(" ")[1]);          // 最晚到库时间
            resultMap.put("deliveryStartTime", paramDate.split(" ")[0]);     // 提货最早时间
            resultMap.put("deliveryEndTime", paramDate.split(" ")[0]);           // 提货最晚时间
        }
        // HomeUtils.organizeLocationParam supplies the location value; publishUseCar saves its
        // text after a successful create.
        resultMap.put("location", HomeUtils.organizeLocationParam());                      // 地址拼接
        if (vehicleAddiReq() != null)
            resultMap.put("vehicleAddiReq", vehicleAddiReq());                                // 专用车请求参数
        if (handlingReq() != null)
            resultMap.put("handlingReq", handlingReq());                                      // 装卸请求参数
        if (remark() != null)
            resultMap.put("remark", remark());                                                // 备注信息
        resultMap.put("isFirstPush", switchBtnParam ? 1 : 0);
        resultMap.put("kilometers",distance);
        Log.i("jsonObjectParams=", new JSONObject(resultMap).toString());
        String accountProductId = SharedPreferences.getInstance().getString("accountProductId");
        // productId is left out when the preference is empty or missing.
        if(!TextUtils.isEmpty(accountProductId)) {
            resultMap.put("productId", accountProductId);
        }
        return resultMap;
    }

    /*
    *专用车辆请求参数
    * */
    private JSONObject vehicleAddiReq() {
        JSONObject jsonObject = new JSONObject();
        try {
            if (carTypeClickedTwo.isEmpty()&&TextUtils.isEmpty(carTypeClickedOne))
                jsonObject = null;
            else {
                // Every flag key is put first so the request always carries all six, set or not.
                jsonObject.put("isDemolition", "");
                jsonObject.put("isTrolley", "");
                jsonObject.put("isAllTrolley", "");
                jsonObject.put("isHalfTrolley", "");
                jsonObject.put("isRope", "");
                jsonObject.put("isLength", "");
                // 一级与二级选项合并判断，不改动二级点击列表
                List<String> carTypeClicked = new ArrayList<>(carTypeClickedTwo);
                // An empty level-one choice is added as '' and matches no label.
                carTypeClicked.add(carTypeClickedOne);
                for (int i = 0; i < carTypeClicked.size(); i++) {
                    String label = carTypeClicked.get(i);
                    if ("拆后座".equals(label))
                        jsonObject.put("isTrolley", "1");
                    else if ("全拆座".equals(label))
                        jsonObject.put("isAllTrolley", "1");
                    else if ("半拆座".equals(label))
                        jsonObject.put("isHalfTrolley", "1");
                    else if ("网绳".equals(label))
                        jsonObject.put("isRope", "1");
                    else if ("小拖车".equals(label))
                        jsonObject.put("isDemolition", "1");
                    else if ("加长".equals(label))
                        jsonObject.put("isLength", "1");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /*
    *装卸请求参数
    * */
    private JSONObject handlingReq() {
        JSONObject jsonObject = new JSONObject();
        try {
            if (initadditionalServicesClicked.isEmpty())
                jsonObject = null;
            else {
                jsonObject.put("isInstall", "");
                jsonObject.put("isDischarge", "");
                jsonObject.put("isElectronicReceipt", "");
                jsonObject.put("isReceipt", "");
                jsonObject.put("isTail", "");
                for (int i = 0; i < initadditionalServicesClicked.size(); i++) {
                    String label = initadditionalServicesClicked.get(i);
                    if ("需要装货".equals(label))
                        jsonObject.put("isInstall", "1");
                    else if ("需要卸货".equals(label))
                        jsonObject.put("isDischarge", "1");
                    else if ("需带尾款".equals(label))
                        jsonObject.put("isTail", "1");
                    else if ("电子回单".equals(label))
                        jsonObject.put("isElectronicReceipt", "1");
                    else if ("需带回单".equals(label))
                        jsonObject.put("isReceipt", "1");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /*
    *备注信息参数
    * */
    private JSONObject remark() {
        JSONObject jsonObject = new JSONObject();
        try {
            if (TextUtils.isEmpty(goodsDescribeClicked) && TextUtils.isEmpty(goodsLengthClicked) && TextUtils.isEmpty(goodsHeightClicked)
                    && TextUtils.isEmpty(num) && TextUtils.isEmpty(weight))
                jsonObject = null;
            else {
                JSONArray goodsDescriptionList = new JSONArray();
                String[] split = goodsDescribeClicked.split(",");
                for (int i = 0; i < split.length; i++) {
                    goodsDescriptionList.put(split[i]);
                }
                jsonObject.put("goodsDescription",goodsDescriptionList);
                jsonObject.put("goodsLength", goodsLengthClicked);
                jsonObject.put("goodsHeight", goodsHeightClicked);
                // num and weight are null until the remark dialog is confirmed; org.json's put
                // with a null value removes the key instead of storing it.
                jsonObject.put("goodsNum", num);
                jsonObject.put("goodsWeight", weight);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * 定义Handler对象
     * 用于查询推送用车单的状态
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            // The map is built for every message, but only what 1 is acted on.
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("token", SharedPreferences.getInstance().getString("token"));       // 保存在本地的token
            map.put("id", publishUseCarResult);
            if (msg.what == 1) {
                OkGoUtils.getInstance().post("https://app.example/cschedulev1/trunkCenter/getPushVehicleStatus", new JSONObject(map), new JsonCallback<Object>() {

                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<Object> response) {
                        Gson gson = new Gson();
                        try {
                            JSONObject jsonObject = new JSONObject(gson.toJson(response.body()));
                            int errcode = jsonObject.optInt("errcode", -1);
                            if (errcode == 0) {
                                String result = jsonObject.optString("result");
                                // 'paying' ends polling: it resets the counter, stops the thread's
                                // loop and opens PayWayActivity with the price and the order id.
                                if ("paying".equals(result)) {
                                    mDialog.dismiss();
                                    pollCounter = new AtomicInteger(1);
                                    polling = false;
                                    //  创建一个Intent对象
                                    Intent intent = new Intent(OrderConfirmActivity.this, PayWayActivity.class);
                                    intent.putExtra("payMoney", priceNum);
                                    intent.putExtra("resultCode", publishUseCarResult);
                                    //调用startActivity(Intent intent)方法开启另一个Activity
                                    startActivity(intent);
                                    pollRound = 1;
                                } else if (pollRound == 3) {
                                    Log.i("创建发布用车单失败", "创建发布用车单失败");
                                    mDialog.dismiss();
                                    Prompt.show("创建发布用车单失败!");
                                    pollRound = 1;
                                    pollCounter = new AtomicInteger(1);
                                }

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // Query errors are ignored; the next round, if any, asks again.
                    @Override
                    public void onError(com.lzy.okgo.model.Response<Object> response) {
                        super.onError(response);
                    }
                });
            }
        }
    };
}

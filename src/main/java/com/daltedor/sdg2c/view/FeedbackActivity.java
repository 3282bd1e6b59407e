/*
 * Lets the user send feedback in one of two modes: a general note, or a complaint tied to an order
 * picked on another screen. The chosen order travels through the "feedback_order" preference.
 * onCreate and onBackPressed clear it, onResume reads it to fill the order card, vailte and
 * organizaParam read it again at submit, and a successful complaint removes it. The mode follows
 * order_layout's visibility, which the two banner handlers toggle and the submit click checks.
 * Photos chosen with ImagePicker, up to MaxPic, live in imageArray and show in the grid, whose
 * adapter is rebuilt after each change.
 */
package com.daltedor.sdg2c.view;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.daltedor.sdg2c.R;
import com.daltedor.sdg2c.adapter.ImagerGridAdapter;
import com.daltedor.sdg2c.callback.JsonCallback;
import com.daltedor.sdg2c.imageloader.GlideImageLoader;
import com.daltedor.sdg2c.misc.OkGoUtils;
import com.daltedor.sdg2c.utils.KeyBoardUtil;
import com.daltedor.sdg2c.utils.Prompt;
import com.daltedor.sdg2c.utils.SharedPreferences;
import com.daltedor.sdg2c.utils.ToastUtil;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.view.CropImageView;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener, TextWatcher,
        ImagerGridAdapter.DeleteCallback {
    /**
     * Category chips; setView highlights one of the first four and copies its label into type.
     */
    private TextView type1, type2, type3, type4, type5;
    private Button submit, all_order;
    private EditText idea;
    /**
     * Category label sent as "type" with an order complaint; while it is null or empty, vailte
     * blocks order submission.
     */
    private String type;
    private TextView title_btn, orderBanner, otherBanner;
    private TextView time, start_address, order_id, end_address;
    private RelativeLayout order_layout, feedBackRelative, include_item;
    private LinearLayout order_question, other;
    /**
     * Set to the shown order's id in setViewShow and reset to empty by setView; the request reads
     * trackId from the stored JSON instead.
     */
    private String trackId;
    /**
     * Shown only while the order complaint request is in flight and dismissed in both of its
     * callbacks.
     */
    private CustomProgressDialog dialog;
    //选择照片
    private ImagePicker imagePicker;
    /**
     * Photos currently selected; a picker result replaces the whole list object rather than adding
     * to it.
     */
    private ArrayList<ImageItem> imageArray = new ArrayList<>();
    private GridView noScrollgridview;
    private ImagerGridAdapter adapter;
    /**
     * Caps both the picker's selection limit and the grid adapter's slot count.
     */
    private int MaxPic = 3;

    /**
     * Removing "feedback_order" before the first onResume means each visit starts with no order
     * card, even if an earlier visit left a selection behind.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getToolbarTitle().setText("问题反馈");
        dialog = new CustomProgressDialog(this, "", R.drawable
                .frame);
        SharedPreferences.getInstance().removeKey("feedback_order");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_feedback;
    }

    /**
     * Binds the views and sends clicks on the chips, submit, title button, order list button and
     * both banners to onClick, and watches idea so afterTextChanged can recolor submit.
     */
    @Override
    protected void initView() {
        include_item = findViewById(R.id.include_item);
        feedBackRelative = findViewById(R.id.feedBackRelative);
        orderBanner = findViewById(R.id.orderBanner);
        otherBanner = findViewById(R.id.otherBanner);
        order_question = findViewById(R.id.order_question);
        other = findViewById(R.id.other);
        type1 = findViewById(R.id.type1);
        type2 = findViewById(R.id.type2);
        type3 = findViewById(R.id.type3);
        type4 = findViewById(R.id.type4);
        type5 = findViewById(R.id.type5);
        time = findViewById(R.id.time);
        start_address = findViewById(R.id.start_address);
        order_id = findViewById(R.id.order_id);
        end_address = findViewById(R.id.end_address);
        order_layout = findViewById(R.id.order_layout);
        title_btn = findViewById(R.id.right_title);
        title_btn.setText("我的反馈");
        title_btn.setVisibility(View.GONE);
        idea = findViewById(R.id.idea);
        submit = findViewById(R.id.submit);
        all_order = findViewById(R.id.all_order);

        type1.setOnClickListener(this);
        type2.setOnClickListener(this);
        type3.setOnClickListener(this);
        type4.setOnClickListener(this);
        submit.setOnClickListener(this);
        title_btn.setOnClickListener(this);
        all_order.setOnClickListener(this);
        idea.addTextChangedListener(this);
        order_question.setOnClickListener(this);
        other.setOnClickListener(this);


        noScrollgridview = (GridView) findViewById(R.id.noScrollgridview);
        noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
        adapter = new ImagerGridAdapter(this, imageArray, MaxPic);

        imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new GlideImageLoader());
        noScrollgridview.setAdapter(adapter);
        // Lets the adapter report delete taps back to delete(); every place that builds a new
        // adapter sets this again.
        adapter.call = this;
        noScrollgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                KeyBoardUtil.getInstance().closeKeyBoard(FeedbackActivity.this, view);
                // The cell right after the last photo opens the picker: with two photos, taps at 0
                // and 1 land on photos and do nothing here, while a tap at 2 opens the picker with
                // the current list.
                if (position == imageArray.size()) {
                    //限制图片最多只能3张
                    selectPhoto(false, 0, imageArray);
                }
            }
        });
    }

    /**
     * Any result carrying RESULT_CODE_ITEMS is taken, whatever the request code. The returned list
     * becomes imageArray, and a new adapter is built over that new list object.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            imageArray.clear();
            imageArray = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
            adapter = new ImagerGridAdapter(this, imageArray, MaxPic);
            noScrollgridview.setAdapter(adapter);
            adapter.call = this;
            adapter.notifyDataSetChanged();
        }
    }

    /**
     *
     * @param crop 是否开启裁剪功能
     * @param requestCode 请求码
     * @param images 已选择的相片
     */
    private void selectPhoto(boolean crop, int requestCode, ArrayList<ImageItem> images) {
        //是否多选
        imagePicker.setMultiMode(true);
        //是否显示照相功能
        imagePicker.setShowCamera(true);
        //设置最大选择图片数目
        imagePicker.setSelectLimit(MaxPic);
        //是否开启裁剪功能
        imagePicker.setCrop(crop);
        //是否按矩形区域保存裁剪图片
        imagePicker.setSaveRectangle(crop);
        //使用圆形裁剪框
        imagePicker.setStyle(CropImageView.Style.CIRCLE);
        // The radius of 140 dp is turned into pixels for the screen's density, so at density 2.0
        // it becomes 280 px and the focus box is 560 × 560 px. The only caller passes crop as
        // false, so these crop sizes have no effect for now.
        int radius = 140;
        radius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                radius, getResources().getDisplayMetrics());//裁剪框半径
        //裁剪框宽度
        imagePicker.setFocusWidth(radius * 2);
        //裁剪框高度
        imagePicker.setFocusHeight(radius * 2);
        //输出图片的宽度
        imagePicker.setOutPutX(800);
        //输出图片的高度
        imagePicker.setOutPutY(800);
        // The picker receives the current selection under "IMAGES"; its returned list is treated
        // as the full selection, which is why onActivityResult replaces imageArray.
        Intent intent = new Intent(this, ImageGridActivity.class);
        //传递之前已经选择的图片
        intent.putExtra("IMAGES", images);
        // The only caller passes request code 0, and onActivityResult checks the result code, not
        // this value.
        startActivityForResult(intent, requestCode);
    }

    /**
     * The API 16 floor comes from setView, which calls View.setBackground.
     */
    @RequiresApi(api = 16)
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.type1:
                setView(0);
                break;
            case R.id.type2:
                setView(1);
                break;
            case R.id.type3:
                setView(2);
                break;
            case R.id.type4:
                setView(3);
                break;
            case R.id.type5:
                setView(4);
                break;
            // The mode is read from the screen: order_layout is GONE only after setViewForOther,
            // so that routes to the general feedback post; otherwise the order complaint path
            // runs.
            case R.id.submit:
                if (order_layout.getVisibility() == View.GONE) {
                    feedbackOther();
                } else {
                    feedbackOrderQuestion();
                }
                break;
            // This button is hidden in initView, so this branch runs only if something shows it
            // again.
            case R.id.right_title:
                Intent i = new Intent(this, MyFeedBackActivity.class);
                startActivity(i);
                break;
            // The order list is started without a result request; nothing comes back through
            // onActivityResult, and onResume reads "feedback_order" when this screen is shown
            // again.
            case R.id.all_order:
                Intent intent = new Intent(this, FeedBackOrderActivity.class);
                startActivity(intent);
                break;
            case R.id.order_question:
                setViewForOrderQuesetion();
                break;


            case R.id.other:
                setViewForOther();
                break;
        }

    }

    /**
     * Switches to general mode: it highlights the "other" banner, hides both order sections so
     * submit takes the feedbackOther path, and paints submit in the active color.
     */
    private void setViewForOther() {
        otherBanner.setTextColor(getResources().getColor(R.color.croci));
        orderBanner.setTextColor(getResources().getColor(R.color.login_view));
        order_layout.setVisibility(View.GONE);
        feedBackRelative.setVisibility(View.GONE);
        submit.setBackgroundColor(getResources().getColor(R.color.croci));
        submit.setTextColor(getResources().getColor(R.color.white));
    }

    /**
     * Switches to order mode: it shows the order sections and gives submit the inactive background
     * until entered text or a chosen chip recolors it.
     */
    private void setViewForOrderQuesetion() {
        otherBanner.setTextColor(getResources().getColor(R.color.login_view));
        orderBanner.setTextColor(getResources().getColor(R.color.croci));
        order_layout.setVisibility(View.VISIBLE);
        feedBackRelative.setVisibility(View.VISIBLE);
        submit.setBackgroundColor(getResources().getColor(R.color.not_submit_bg));
        submit.setTextColor(getResources().getColor(R.color.white));
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Purely visual: submit stays clickable, and vailte does the real checks. The cast needs
     * submit's background to be a ColorDrawable, which setBackgroundColor gives; any other
     * drawable type would throw ClassCastException here.
     */
    @Override
    public void afterTextChanged(Editable s) {
        Drawable drawable = submit.getBackground();
        ColorDrawable colorDrawable = (ColorDrawable) drawable;
        int sColor = colorDrawable.getColor();
        if (R.color.croci != sColor && !TextUtils.isEmpty(idea.getText().toString())) {
            submit.setBackgroundColor(getResources().getColor(R.color.croci));
            submit.setTextColor(getResources().getColor(R.color.white));
        }
    }


    /**
     * Resets all four chips' text color and clears trackId, then handles indexes 0 to 3 alike. It
     * highlights the chip, stores its label in type and activates submit; setView(2), for example,
     * makes type3 yellow and sets type to type3's text. Index 4 resets the chip backgrounds and
     * activates submit but leaves type as it was. Any other index only does the reset.
     */
    private void setView(int i) {
        type1.setTextColor(getResources().getColor(R.color.protocol));
        type2.setTextColor(getResources().getColor(R.color.protocol));
        type3.setTextColor(getResources().getColor(R.color.protocol));
        type4.setTextColor(getResources().getColor(R.color.protocol));
        trackId = "";
        if (i == 0) {
            type1.setBackground(getResources().getDrawable(R.drawable.round_line_yellow));
            type2.setBackground(getResources().getDrawable(R.drawable.round_line_deposit));
            type3.setBackground(getResources().getDrawable(R.drawable.round_line_deposit));
            type4.setBackground(getResources().getDrawable(R.drawable.round_line_deposit));
            type = type1.getText().toString();
            submit.setBackgroundColor(getResources().getColor(R.color.croci));
            submit.setTextColor(getResources().getColor(R.color.white));
            type1.setTextColor(getResources().getColor(R.color.white));
        } else if (i == 1) {
            type1.setBackground(getResources().getDrawable(R.drawable.round_line_deposit));
            type2.setBackground(getResources().getDrawable(R.drawable.round_line_yellow));
            type3.setBackground(getResources().getDrawable(R.drawable.round_line_deposit));
            type4.setBackground(getResources().getDrawable(R.drawable.round_line_deposit));
            type = type2.getText().toString();
            submit.setBackgroundColor(getResources().getColor(R.color.croci));
            submit.setTextColor(getResources().getColor(R.color.white));
            type2.setTextColor(getResources().getColor(R.color.white));
        } else if (i == 2) {
            type1.setBackground(getResources().getDrawable(R.drawable.round_line_deposit));
            type2.setBackground(getResources().getDrawable(R.drawable.round_line_deposit));
            type3.setBackground(getResources().getDrawable(R.drawable.round_line_yellow));
            type4.setBackground(getResources().getDrawable(R.drawable.round_line_deposit));
            type = type3.getText().toString();
            submit.setBackgroundColor(getResources().getColor(R.color.croci));
            submit.setTextColor(getResources().getColor(R.color.white));
            type3.setTextColor(getResources().getColor(R.color.white));
        } else if (i == 3) {
            type1.setBackground(getResources().getDrawable(R.drawable.round_line_deposit));
            type2.setBackground(getResources().getDrawable(R.drawable.round_line_deposit));
            type3.setBackground(getResources().getDrawable(R.drawable.round_line_deposit));
            type4.setBackground(getResources().getDrawable(R.drawable.round_line_yellow));
            type = type4.getText().toString();
            submit.setBackgroundColor(getResources().getColor(R.color.croci));
            submit.setTextColor(getResources().getColor(R.color.white));
            type4.setTextColor(getResources().getColor(R.color.white));
        } else if (i == 4) {
            type1.setBackground(getResources().getDrawable(R.drawable.round_line_deposit));
            type2.setBackground(getResources().getDrawable(R.drawable.round_line_deposit));
            type3.setBackground(getResources().getDrawable(R.drawable.round_line_deposit));
            type4.setBackground(getResources().getDrawable(R.drawable.round_line_deposit));
            submit.setBackgroundColor(getResources().getColor(R.color.croci));
            submit.setTextColor(getResources().getColor(R.color.white));
        }
    }

    /**
     * 反馈
     */
    private void feedbackOther() {
        // Checks only the note length, since no type or order is needed here. It wraps token and
        // content into one JSON string sent as the form field "str". Errcode 0 shows a toast and
        // closes the screen; any other errcode does nothing visible, and a request error shows a
        // network prompt.
        if (vailte("otherBtn")) {
            final Gson gson = new Gson();
            Map<String, Object> paramMap = new HashMap<>();
            Map<String, Object> organizParam = new HashMap<>();
            organizParam.put("token", SharedPreferences.getInstance().getString("token"));
            organizParam.put("content", idea.getText().toString());
            paramMap.put("str", new JSONObject(organizParam).toString());
            OkGoUtils.getInstance().post("https://api.delivery.example/driverv1/serviceCenter/customer_service/feedback", paramMap, new JsonCallback<Object>() {

                @Override
                public void onSuccess(Response<Object> response) {
                    try {
                        // The body arrives as a generic object, so it is turned back into JSON
                        // text with Gson and parsed to read errcode; a missing errcode counts as
                        // -1, a failure.
                        JSONObject jsonObject = new JSONObject(gson.toJson(response.body()));
                        if (jsonObject.optInt("errcode", -1) == 0) {
                            Log.i("feedbackOther===", jsonObject.toString());
                            ToastUtil.showTextToas(FeedbackActivity.this, "反馈成功");
                            finish();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Response<Object> response) {
                    super.onError(response);
                    Prompt.show("网络错误");
                }
            }, true);
        }
    }

    /**
     * Runs after vailte confirms a type, a stored order and a note of valid length. organizaParam
     * supplies the JSON body. On errcode 0 the stored order is removed so it does not carry into
     * the next feedback; otherwise the server's message is shown.
     */
    private void feedbackOrderQuestion() {
        if (vailte("orderQuestionBtn")) {
            dialog.show();
            OkGoUtils.getInstance().post("https://api.delivery.example/cschedulev1/security/complain/create", new JSONObject(organizaParam()),
                    new JsonCallback<Object>() {
                        @Override
                        public void onSuccess(Response<Object> response) {
                            dialog.dismiss();
                            Gson gson = new Gson();
                            try {
                                JSONObject jsonObject = new JSONObject(gson.toJson(response.body()));
                                Log.i("feedBackJsonObject===", jsonObject.toString());
                                if (jsonObject.optInt("errcode", -1) == 0) {
                                    SharedPreferences.getInstance().removeKey("feedback_order");
                                    Prompt.show("反馈成功");
                                    finish();
                                } else {
                                    Prompt.show(jsonObject.optString("message"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(Response<Object> response) {
                            super.onError(response);
                            dialog.dismiss();
                        }
                    });
        }
    }

    /**
     * Builds the complaint fields from the stored order. If "feedback_order" is empty or is not
     * valid JSON, the map comes back empty. trackId goes through optLong, so a missing or
     * non-numeric id is sent as 0. The note goes under the key "context".
     */
    private Map<String, Object> organizaParam() {
        String orderJson;
        Map<String, Object> paramMap = new HashMap<>();
        orderJson = SharedPreferences.getInstance().getString("feedback_order");
        try {
            if (!TextUtils.isEmpty(orderJson)) {
                JSONObject jsonObject = new JSONObject(orderJson);
                paramMap.put("token", SharedPreferences.getInstance().getString("token"));
                paramMap.put("trackId", jsonObject.optLong("trackId"));
                paramMap.put("type", type);
                paramMap.put("context", idea.getText().toString());
                // 日志中不输出token
                Map<String, Object> logMap = new HashMap<>(paramMap);
                logMap.remove("token");
                Log.i("paramMap===1", logMap + "===");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return paramMap;
    }

    /**
     * Here the parameter type names the mode, while this.type is the chosen category. Checks stop
     * at the first failure, show one prompt and return false. Order mode first needs a category
     * and a stored order. Both modes need a note of 5 to 200 characters, both ends included: 4
     * characters is rejected, 5 passes, 201 is rejected.
     */
    private boolean vailte(String type) {
        boolean isFlag = false;
        if ("orderQuestionBtn".equals(type)) {
            if (TextUtils.isEmpty(this.type)) {
                Prompt.show("请选择类型");
                return isFlag;
            }
            String jsonString = SharedPreferences.getInstance().getString("feedback_order");
            if (TextUtils.isEmpty(jsonString)) {
                Prompt.show("请选择订单");
                return isFlag;
            }

        }
        if (TextUtils.isEmpty(idea.getText().toString())) {
            Prompt.show("请填写建议");
        } else if (idea.getText().length() >= 5 && idea.getText().length() <= 200) {
            isFlag = true;
        } else {
            Prompt.show("建议请输入5-200个字符");

        }
        return isFlag;
    }


    /**
     * The position comes from the adapter and must be in range, or remove throws
     * IndexOutOfBoundsException. The adapter is then rebuilt over the shortened list.
     */
    @Override
    public void delete(int position) {//删除照片的接口回调
        imageArray.remove(position);
        adapter = new ImagerGridAdapter(this, imageArray, MaxPic);
        noScrollgridview.setAdapter(adapter);
        adapter.call = this;
        adapter.notifyDataSetChanged();
    }

    /**
     * startLocation and endLocation are JSON text nested inside the order, so each is parsed on
     * its own. If parsing fails, the card stays visible with the fields already set: order id,
     * trackId and time.
     */
    private void setViewShow(JSONObject jsonObject) {
        try {
            include_item.setVisibility(View.VISIBLE);
            order_id.setText("订单ID:" + jsonObject.optString("trackId"));
            trackId = jsonObject.optString("trackId");
            time.setText(jsonObject.optString("deliveryTime"));
            JSONObject jObjstartLocation = new JSONObject(jsonObject.optString("startLocation"));
            JSONObject jObjendLocation = new JSONObject(jsonObject.optString("endLocation"));
            start_address.setText(jObjstartLocation.optString("address"));
            end_address.setText(jObjendLocation.optString("address"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on first show and on return from the order list. A stored order fills the card through
     * setViewShow, and none hides it. Bad JSON leaves the card as it was.
     */
    @Override
    protected void onResume() {
        super.onResume();
        String jsonString = SharedPreferences.getInstance().getString("feedback_order");
        if (!TextUtils.isEmpty(jsonString)) {
            try {
                Log.i("-000001", jsonString);
                JSONObject jsonObject = new JSONObject(jsonString);
                setViewShow(jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            include_item.setVisibility(View.GONE);
        }
    }

    /**
     * super runs first and starts finishing the screen; the preference is still cleared
     * afterwards, so the next visit starts without an order.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        SharedPreferences.getInstance().removeKey("feedback_order");
    }
}

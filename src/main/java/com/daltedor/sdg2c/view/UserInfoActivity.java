/*
 * Shows the signed-in user's profile (avatar, nickname, phone, sex, industry) and lets each row be
 * changed. On every resume the locally stored user from UserAction is read again and bound to the
 * views, with hints for empty fields. Tapping a row either opens an edit screen, shows the sex
 * picker, or starts the image picker. Picker results and sex choices go to
 * UserAction.changeUserInfo together with the saved token. setView and onClick both depend on the
 * views and the picker that initView builds.
 */
package com.daltedor.sdg2c.view;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectChangeListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.daltedor.sdg2c.R;
import com.daltedor.sdg2c.bean.User;
import com.daltedor.sdg2c.imageloader.CircleTransform;
import com.daltedor.sdg2c.imageloader.GlideImageLoader;
import com.daltedor.sdg2c.misc.UserAction;
import com.daltedor.sdg2c.utils.SharedPreferences;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.view.CropImageView;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用户信息
 *
 */
public class UserInfoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Shared ImagePicker singleton; selectPhoto sets all of its options again before each launch.
     */
    private ImagePicker imagePicker;
    /**
     * Avatar items passed to the picker as its initial selection; setImageView appends to this
     * list and onActivityResult replaces it with the picker result.
     */
    private ArrayList<ImageItem> head_images = new ArrayList<>();
    /**
     * 头像
     */
    private RelativeLayout head_img_layout;
    private ImageView head_img;

    /**
     * 昵称
     */
    private RelativeLayout nickName_layout;
    private TextView nickName;

    private RelativeLayout phone_layout;

    private RelativeLayout sex_layout;
    private TextView sex;
    private ProgressDialog mDialog;


    /**
     * 行业
     */
    private RelativeLayout industry_layout;
    private TextView phone;
    private TextView industry;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getToolbarTitle().setText("个人信息");

    }

    @Override
    protected void initView() {//定义性别选择器
        // Built here so that sexPicker and sexItems exist before any tap on the sex row calls
        // sexPicker.show().
        initSexPicker();
        mDialog = new CustomProgressDialog(this, "小闪正在为您加载...", R.drawable.frame);

        // The Glide loader is what the picker's grid uses to draw thumbnails.
        imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new GlideImageLoader());
        nickName_layout = (RelativeLayout) findViewById(R.id.nickName_layout);
        phone_layout = (RelativeLayout) findViewById(R.id.phone_layout);
        sex_layout = (RelativeLayout) findViewById(R.id.sex_layout);
        industry_layout = (RelativeLayout) findViewById(R.id.industry_layout);
        head_img_layout = (RelativeLayout) findViewById(R.id.head_img_layout);


        sex = (TextView) findViewById(R.id.sex);
        industry = (TextView) findViewById(R.id.industry);
        nickName = (TextView) findViewById(R.id.nickName);
        phone = (TextView) findViewById(R.id.phone);
        head_img = (ImageView) findViewById(R.id.head_img);

        // All five rows share one listener; onClick tells them apart by view id.
        sex_layout.setOnClickListener(this);
        industry_layout.setOnClickListener(this);
        head_img_layout.setOnClickListener(this);
        nickName_layout.setOnClickListener(this);
        phone_layout.setOnClickListener(this);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Rebinding on each resume makes values saved in EditUserInfoActivity or IndustryActivity
        // appear when the user comes back.
        setView();
    }

    /**
     * 设置展示数据
     */
    private void setView() {
        // Any exception while reading the user or binding views is caught here, leaving the views
        // as they were.
        try {
            // With no local user nothing is bound and the layout's defaults stay.
            User userInfoBean = UserAction.getInstance().getLocalUser();
            if (userInfoBean != null) {
                // setImageView fills this empty item with the avatar path and appends it to
                // head_images.
                ImageItem imageItem = new ImageItem();
                //显示头像
                setImageView(head_img, userInfoBean.getHead(), imageItem, head_images, true);

                //显示名称
                //有昵称就显示,没有就提示填写
                if (!UserAction.getInstance().viewEmpty(userInfoBean.getNickName())) {
                    // With a nickname its text is shown; otherwise only a hint is set.
                    nickName.setText(userInfoBean.getNickName());
                } else {
                    nickName.setHint("请输入您的昵称");
                }

                //手机号
                if (!UserAction.getInstance().viewEmpty(userInfoBean.getPhone())) {
                    // There is no else branch, so an empty phone leaves the view's existing text.
                    phone.setText(userInfoBean.getPhone());
                }

                //性别
                if (!UserAction.getInstance().viewEmpty(userInfoBean.getSex())) {
                    sex.setText(userInfoBean.getSex());
                } else {
                    sex.setHint("请选择您的性别");
                }
                //行业
                if (!UserAction.getInstance().viewEmpty(userInfoBean.getIndustry())) {
                    industry.setText(userInfoBean.getIndustry());
                } else {
                    industry.setHint("请选择您的行业");
                }
            }

        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_info;
    }

    @Override
    public void onClick(View v) {
        int resId = v.getId();
        // Stays null for the avatar and sex rows, which act in place; only the rows that open
        // another screen create one.
        Intent intent = null;
        switch (resId) {
            // Request code 100 is the value onActivityResult checks before using the result.
            case R.id.head_img_layout:
                //图片选择器
                selectPhoto(true, 100, head_images);
                break;
            case R.id.nickName_layout:
                // The shown text goes as "value" and the field key as "type". When only a hint is
                // showing, getText returns an empty string.
                intent = new Intent(this, EditUserInfoActivity.class);
                intent.putExtra("value", nickName.getText().toString());
                intent.putExtra("type", "name");
                break;
            case R.id.phone_layout:
                intent = new Intent(this, EditUserInfoActivity.class);
                intent.putExtra("value", phone.getText().toString());
                intent.putExtra("type", "phone");
                break;
            case R.id.sex_layout:
                sexPicker.show();//选择性别
                break;
            case R.id.industry_layout:
                // IndustryActivity is started with no extras.
                intent = new Intent(this, IndustryActivity.class);
                break;
            default:
                break;
        }
        if (intent != null)
            startActivity(intent);
    }

    /**
     * 选择照片
     * @param cropOn            是否需要裁剪
     * @param requestCode       请求码
     * @param data              照片集
     */
    private void selectPhoto(boolean cropOn, int requestCode, ArrayList<ImageItem> data) {
        //////////设置照片选择器////////////////
        //图片单选
        imagePicker.setMultiMode(false);
        //显示相机
        imagePicker.setShowCamera(true);
        //允许裁剪
        imagePicker.setCrop(cropOn);
        //记录裁剪框位置
        imagePicker.setSaveRectangle(cropOn);
        //裁剪框样式，默认矩形，可设置为 CropImageView.Style.CIRCLE
        //此时忽略 Aspect Ratio 的相关设置
        imagePicker.setStyle(CropImageView.Style.CIRCLE);
        //焦点区域的宽度 在裁剪 可拖动范围为 CropImageView 宽高 - 焦点区域宽高
        //默认宽高为CropImageView宽高的75%
        Integer width = 140;
        // Converts 140 dp to pixels using the screen density. At density 3.0 that gives 420 px, so
        // the focus box below is 840 by 840 px.
        Integer widthPx = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, width, getResources()
                        .getDisplayMetrics());
        imagePicker.setFocusWidth(widthPx * 2);
        //焦点区域的高度
        imagePicker.setFocusHeight(widthPx * 2);
        // The cropped output is scaled to 800 by 800 px.
        imagePicker.setOutPutX(800);
        imagePicker.setOutPutY(800);
        // "IMAGES" carries the current list so the grid can open with it preselected.
        Intent intent = new Intent(this, ImageGridActivity.class);
        //传递初始照片数据
        intent.putExtra("IMAGES", data);
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result carrying selected items is handled; a cancel or any other result code is
        // ignored.
        if(resultCode == ImagePicker.RESULT_CODE_ITEMS){
            if(null != data) {
                if (requestCode == 100) {
                    head_images.clear();
                    // In single mode the list holds the chosen image, and the path of its first
                    // item becomes the new avatar.
                    head_images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                    Map map = new HashMap();
                    map.put("token", SharedPreferences.getInstance().getString("token"));
                    // The map holds only the token. The local path is passed separately with 0 as
                    // the numeric argument and head_img as the view to update. The sex picker
                    // calls the same method with 2 and a TextView.
                    UserAction.getInstance(this).changeUserInfo(map, 0, head_images.get(0).path , false, head_img, null);
                }
            }
        }
    }


    /**
     * 图片展示
     * @param im            待展示控件
     * @param path          图片路径
     * @param imageItem     照片实体
     * @param images        载入相册图片
     * @param cropon        是否圆形展示
     */
    private void setImageView(ImageView im, String path, ImageItem imageItem, ArrayList<ImageItem> images, boolean cropon) {//显示图片路径
        // An empty or null path shows the placeholder background and adds nothing to the list.
        if (TextUtils.isEmpty(path)) {
            im.setBackgroundResource(R.drawable.ic_personal_bitmap);
        } else {
            // The item is appended, and later lines load images.get(0), the first entry in the
            // list.
            imageItem.path = path;
            images.add(imageItem);
            Log.d("head",path);
            if(cropon){//圆形图片展示
                if (images.get(0).path.indexOf("https") != -1 || images.get(0).path.indexOf("http") != -1) {
                    //圆形插件加载网络图片
                    Log.d("head",images.get(0).path);
                    // Network loads skip Picasso's memory cache and the HTTP cache, so a changed
                    // avatar at the same URL is fetched again. CircleTransform draws it round, and
                    // failures show the placeholder.
                    Picasso.get()
                            .load(images.get(0).path)
                            .centerInside()
                            .transform(new CircleTransform())
                            .resize(800, 800)
                            .error(R.drawable.ic_personal_bitmap)
                            .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                            .networkPolicy(NetworkPolicy.NO_CACHE)
                            .into(im);
                } else {
                    //圆形插件加载本地图片
                    Picasso.get()
                            .load(new File(images.get(0).path))
                            .centerInside()
                            .transform(new CircleTransform())
                            .resize(800, 800)
                            .error(R.drawable.ic_personal_bitmap)
                            .into(im);
                }
            } else {
                // Same URL or file split as the round branch, but without CircleTransform.
                if (images.get(0).path.indexOf("https") != -1 || images.get(0).path.indexOf("http") != -1) {
                    //加载网络图片
                    Picasso.get()
                            .load(images.get(0).path)
                            .centerInside()
                            .resize(800, 800)
                            .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                            .networkPolicy(NetworkPolicy.NO_CACHE)
                            .error(R.drawable.ic_personal_bitmap)
                            .into(im);

                } else {
                    //加载本地图片
                    Picasso.get()
                            .load(new File(images.get(0).path))
                            .centerInside()
                            .resize(800, 800)
                            .error(R.drawable.ic_personal_bitmap)
                            .into(im);
                }
            }
        }
    }

    /**
     * 声明性别选择器并定义性别数据
     */

    private OptionsPickerView sexPicker;

    /**
     * Index 0 and 1 match the picker's first-column positions, which the select listener uses to
     * look up the text.
     */
    private List<String> sexItems = new ArrayList<>();//性别

    /**
     * Builds the single-column sex picker. On confirm, the chosen text goes both into the request
     * map and as the value handed to changeUserInfo, with the sex TextView as the view to update.
     */
    private void initSexPicker() {

        /**
         * 性别选择器
         */
        sexPicker = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                Map map = new HashMap();
                map.put("token", SharedPreferences.getInstance().getString("token"));
                // options1 indexes sexItems: 0 gives 男 and 1 gives 女. The other two indexes
                // carry nothing with a single list.
                map.put("sex", sexItems.get(options1));
                // No ImageView is passed; the sex TextView is the target for this change.
                UserAction.getInstance(UserInfoActivity.this).changeUserInfo(map, 2, sexItems.get(options1), false, null, sex);
            }
        })
                .setTitleText("性别选择")//标题文字
                .setTitleSize(16)//标题文字大小
                .setTitleColor(getResources().getColor(R.color.black))//标题文字颜色
                .setTitleBgColor(getResources().getColor(R.color.city_title_bg))//标题背景颜色
                .setSubmitColor(getResources().getColor(R.color.protocol))//确定按钮文字颜色
                .setSubmitText("确定")//确定按钮文字
                .setCancelColor(getResources().getColor(R.color.protocol))//取消按钮文字颜色
                .setCancelText("取消")//取消按钮文字
                .setContentTextSize(15)//滚轮文字大小
                .setDividerColor(getResources().getColor(R.color.line))//设置分割线的颜色
                .setSelectOptions(0, 1)//设置默认选中项
                .setBgColor(Color.WHITE)
                .setTextColorCenter(Color.BLACK)
                .isRestoreItem(true) //切换时是否还原，设置默认选中第一项。
                .isCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
                .setLabels("", "", "")
                .setBackgroundId(-1)

                .setOptionsSelectChangeListener(new OnOptionsSelectChangeListener() {
                    @Override
                    public void onOptionsSelectChanged(int option1, int option2, int options3) {
                        // This listener only logs scroll positions; nothing is saved until
                        // confirm.
                        Log.i("str", "options1: " + option1 + "\noptions2: " + option2 + "\noptions3: " + options3);
                    }
                })
                .build();
        // The items are added after build(), so they take effect only through setPicker below.
        sexItems.add("男");
        sexItems.add("女");

        // Passing null for the second and third lists leaves one column.
        sexPicker.setPicker(sexItems, null, null);
    }

}

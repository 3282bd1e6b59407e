/*
 * Lists the user's drivers with paging and lets the user add a driver by phone number or delete a
 * checked selection. getData posts the token and page and turns each returned driver into a
 * DriverModel in the list shared with MyDriverAdapter. isNext advances the page and sets whether
 * load-more is offered. The title button switches a manage mode that shows checkboxes and the
 * delete bar. The checked user ids are kept in selectValue, and the master checkbox, the adapter's
 * AllCheckListener and setSelectValue all update that list. After a successful add or delete,
 * refresh reloads from page 1.
 */
package com.daltedor.sdg2c.view;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.daltedor.sdg2c.R;
import com.daltedor.sdg2c.adapter.MyDriverAdapter;
import com.daltedor.sdg2c.callback.JsonCallback;
import com.daltedor.sdg2c.misc.OkGoUtils;
import com.daltedor.sdg2c.model.AllCheckListener;
import com.daltedor.sdg2c.model.DriverModel;
import com.daltedor.sdg2c.utils.PhoneNumberUtils;
import com.daltedor.sdg2c.utils.Prompt;
import com.daltedor.sdg2c.utils.SharedPreferences;
import com.daltedor.sdg2c.utils.TimeUtil;
import com.daltedor.sdg2c.widget.XListView;
import com.lzy.okgo.model.Response;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyDriverActivity extends BaseActivity implements XListView.IXListViewListener{
    private View no_data;
    private TextView delete;

    private XListView xListView;
    private MyDriverAdapter mAdapter;
    private List<DriverModel> data = new ArrayList<>();
    private int page = 1;
    private int pageSize = 20;
    private ProgressDialog mDialog;
    private CheckBox all;
    /**
     * Set just before the master checkbox is changed to mirror item state, so that
     * checkedChangeListener skips its bulk update on that change.
     */
    public boolean mIsFromItem = false;
    private Dialog bottomDialog;
    private TextView manager;
    /**
     * User ids of checked drivers, stored as Long values. delete sends this list, and getData
     * matches each loaded row against it, so checks survive paging and refresh.
     */
    public List<Object> selectValue = new ArrayList<>();
    private LinearLayout add_driver;
    private RelativeLayout delete_driver;
    /**
     * Holds the running instance in a static field, assigned in onCreate.
     */
    public static MyDriverActivity myDriverActivity;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myDriverActivity = this;
        getToolbarTitle().setText("我的司机");
        // Progress dialog shared by the list load, add and delete requests.
        mDialog = new CustomProgressDialog(MyDriverActivity.this,"小闪正在为您加载...",R.drawable.frame);
        mAdapter = new MyDriverAdapter(MyDriverActivity.this,data,allCheckListener);
        xListView.setAdapter(mAdapter);
        getData();

    }

    //布局
    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_driver;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void getData() {
        HashMap<String, Object> params = getRequestParams();
        // The progress dialog appears only for the first page, so load-more requests run without
        // it.
        if (page == 1){
            mDialog.show();
        }
        OkGoUtils.getInstance().post("https://www.app.example/cschedulev1/driverManage/driver/my_drivers",new JSONObject(params),new JsonCallback<Object>() {
            @Override
            public void onSuccess(Response<Object> response) {
                dismissDialog();
                Gson gson = new Gson();
                try {
                    JSONObject jsonObject = new JSONObject(gson.toJson(response.body()));
                    int errcode = jsonObject.optInt("errcode", -1);
                    if (errcode == 0) {
                       JSONObject result =jsonObject.optJSONObject("result");
                       if (result == null){
                           noDriver();
                       }else {
                           // A missing total reads as 0, which gives 0 pages and turns load-more
                           // off in isNext.
                           int totalCount = result.optInt("total");
                           DecimalFormat decimalFormat = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
                           // Page count rounded up. For example, total 45 with pageSize 20 gives
                           // 2.25 and so 3 pages.
                           int totalPage = (int) Math.ceil(Double.valueOf(decimalFormat.format((float) totalCount / pageSize)));
                           // isNext runs before the rows are read, so page already points at the
                           // next request when onLoadMore fires.
                           isNext(totalPage);
                           JSONArray list = result.optJSONArray("list");
                           if (list == null) {
                               noDriver();
                           } else {
                               int size = list.length();
                               if (size == 0) {
                                   noDriver();
                               } else {
                                   xListView.setVisibility(View.VISIBLE);
                                   // A short page is the last one, so load-more is turned off even
                                   // if isNext has just switched it on.
                                   if (size < pageSize) {
                                       xListView.setPullLoadEnable(false);
                                   }
                                   for (int i = 0; i < size; i++) {
                                       JSONObject jsonDriver = list.optJSONObject(i);
                                       DriverModel driverModel = new DriverModel();
                                       if (selectValue.size() > 0){
                                           // optLong boxes to Long, so this matches the Long ids
                                           // that setSelectValue and the master checkbox store.
                                           if (selectValue.contains(jsonDriver.optLong("userId"))){
                                               driverModel.setIscheck(true);
                                           }else {
                                               driverModel.setIscheck(false);
                                           }
                                       }else {
                                           driverModel.setIscheck(false);
                                       }
                                       // New rows follow the current manage mode, so rows loaded
                                       // while managing show their checkboxes.
                                       driverModel.setShow(isShow);
                                       driverModel.setName(jsonDriver.optString("name"));
                                       driverModel.setUserId(jsonDriver.optLong("userId"));
                                       driverModel.setHeadPic(jsonDriver.optString("headPic"));
                                       // grade arrives as text. An empty, missing or non-numeric
                                       // value reads as 0.
                                       driverModel.setGrade((float) jsonDriver.optDouble("grade", 0));
                                       driverModel.setPlateNum(jsonDriver.optString("plateNum"));
                                       driverModel.setVehicleType(jsonDriver.optString("vehicleType"));
                                       data.add(driverModel);
                                   }
                                   no_data.setVisibility(View.GONE);
                                   mAdapter.notifyDataSetChanged();
                               }
                           }
                       }
                    } else {
                        Prompt.show(jsonObject.get("message").toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Response<Object> response) {
                super.onError(response);
                // A failed request only closes the dialog and shows no message.
                dismissDialog();
            }
        });
    }

    private void noDriver() {
        // Unchecking the master box fires checkedChangeListener when the box was checked, which
        // unchecks every row and clears selectValue unless mIsFromItem is set.
        all.setChecked(false);
        xListView.setVisibility(View.GONE);
        xListView.setPullLoadEnable(false);
        no_data.setVisibility(View.VISIBLE);
        mAdapter.notifyDataSetChanged();
    }

    private void dismissDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    @Override
    protected void initView() {
        no_data= findViewById(R.id.no_data);
        delete = (TextView)findViewById(R.id.delete_btn);
        all  = (CheckBox)findViewById(R.id.all);
        delete_driver = (RelativeLayout) findViewById(R.id.delete_driver);
        add_driver = (LinearLayout) findViewById(R.id.add_driver);
        xListView = (XListView)findViewById(R.id.xListView);
        xListView.setPullRefreshEnable(true);//刷新
        xListView.setPullLoadEnable(false);//加载更多
        xListView.setXListViewListener(this);//更新操作
        xListView.setAutoLoadEnable(true);//是否自动加载
        xListView.setRefreshTime(TimeUtil.getInstance().getTime());
        manager = (TextView)findViewById(R.id.right_title);
        // This label doubles as the mode flag, because titleClick compares the label with the same
        // literal to choose which mode to enter.
        manager.setText("管理");
        add_driver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAdd();
           }
        });
        manager.setOnClickListener(onClickListener);
        all.setOnCheckedChangeListener(checkedChangeListener);
        delete.setOnClickListener(onClickListener);
    }


    @Override
    public void onRefresh() {
        refresh();
    }

    /**
     * Clears the rows and restarts at page 1 but keeps selectValue, so still-listed drivers come
     * back checked. The pull indicators stop at once rather than after the response.
     */
    private void refresh() {
        mAdapter.clear();
        data.clear();
        mAdapter.notifyDataSetChanged();
        page = 1;
        getData();
        onLoad();
        xListView.setRefreshTime(TimeUtil.getInstance().getTime());
    }

    @Override
    public void onLoadMore() {
        getData();
        onLoad();

    }
    private void onLoad() {  //停止刷新和加载更多
        xListView.stopRefresh();
        xListView.stopLoadMore();
    }
    //页码加一
    private void isNext(int count) {
        // With 3 pages, page goes from 1 to 2 and then to 3 with load-more on. The third response
        // leaves page at 3 and turns load-more off.
        if (page < count) {
            page++;
            xListView.setPullLoadEnable(true);
        }else {
            xListView.setPullLoadEnable(false);
        }
    }
    private HashMap getRequestParams() {
        HashMap<String,Object> params = new HashMap<>();
        params.put("token", SharedPreferences.getInstance().getString("token"));
        params.put("pageNum",page);
        params.put("pageSize",pageSize);
        return params;
    }

    /**
     * The adapter reports through b whether the master box should be checked. Only a change of the
     * master box's state is applied, and mIsFromItem is set first so that the per-item checks and
     * selectValue are left alone.
     */
    AllCheckListener allCheckListener = new AllCheckListener() {
        @Override
        public void onCheckedChanged(boolean b,List<Integer> checkBoxCheckedList) {
            if (b || all.isChecked()){
                if (!b && all.isChecked()){
                    mIsFromItem = true;
                    all.setChecked(false);
                }else {
                    if (b){
                        mIsFromItem = true;
                        all.setChecked(true);
                    }
                }
            }
        }
    };
    CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            // This change came from allCheckListener, so the flag is consumed and nothing else is
            // touched.
            if (mIsFromItem){
                mIsFromItem = false;
                Log.e("mainCheckBox","此时我不可以触发");
            }else {
                for (DriverModel item : data) {
                    item.setIscheck(b);
                }
                mAdapter.notifyDataSetChanged();
                // Checking the master box selects every loaded row, and unchecking it empties the
                // selection.
                if (b) {
                    selectValue.clear();
                    for (DriverModel item : data) {
                        selectValue.add(item.getUserId());
                    }
                } else {
                    selectValue.clear();
                }
            }
        }
    };


    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.right_title:
                    titleClick();
                    break;
                case R.id.delete_btn:
                    delete();
                    break;
            }
        }
    };

    /**
     * Whether row checkboxes are shown. titleClick sets it, and getData copies it into each new
     * row.
     */
    private boolean isShow = false;
    private void showAdd() {
        // Builds a fresh dialog on each call. bottomDialog always refers to the latest one, so
        // that addDriver can close it.
        bottomDialog = new Dialog(MyDriverActivity.this,R.style.BottomDialog);
        View contentView = LayoutInflater.from(MyDriverActivity.this).inflate(R.layout.add_driver,null);
        bottomDialog.setContentView(contentView);
        ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
        // The dialog is 124 pixels narrower than the screen. For example, a 1080-pixel-wide
        // display gives 956.
        layoutParams.width = getResources().getDisplayMetrics().widthPixels-124;
        contentView.setLayoutParams(layoutParams);
        bottomDialog.getWindow().setGravity(Gravity.CENTER);
        bottomDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        bottomDialog.setCanceledOnTouchOutside(true);
        bottomDialog.show();
        final EditText input = (EditText)contentView.findViewById(R.id.input);
        final ImageView delete = (ImageView)contentView.findViewById(R.id.delete);
        TextView cancel = (TextView)contentView.findViewById(R.id.cancel);
        TextView sure = (TextView)contentView.findViewById(R.id.sure);
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The clear button is hidden before each edit and shown again only when text
                // remains, so emptying the field keeps it hidden.
                delete.setVisibility(View.GONE);
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (!TextUtils.isEmpty(input.getText().toString())){
                    delete.setVisibility(View.VISIBLE);
                }
            }
        });
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                input.setText("");
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomDialog.dismiss();
            }
        });
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = input .getText().toString();
                // Only a number accepted by isMobile is sent. Otherwise a prompt is shown and the
                // dialog stays open.
                boolean isMoble = PhoneNumberUtils.getInstance().isMobile(phone);
                if (!isMoble){
                    Prompt.show("请输入合法的手机号");
                }else {
                    addDriver(phone);
                }
            }
        });
    }

    /**
     * Keeps selectValue free of duplicates. A boxed Long makes remove pick the remove(Object)
     * overload, so the id is removed by value and not by index.
     */
    public void setSelectValue(Long userId, boolean isSelect) {
        if (isSelect) {
            if (!selectValue.contains(userId)) {
                selectValue.add(userId);
            }
        } else {
            if (selectValue.contains(userId)) {
                selectValue.remove(userId);
            }
        }
    }

    private void addDriver(String phone) {
        Map<String,Object> map = new HashMap<>();
        map.put("token", SharedPreferences.getInstance().getString("token"));
        map.put("phone",phone);
        // The dialog is closed on both success and error, so the progress dialog never stays up
        // after the request ends.
        mDialog.show();
        OkGoUtils.getInstance().post("https://www.app.example/cschedulev1/driverManage/driver/add_driver", new JSONObject(map), new JsonCallback<Object>() {
            @Override
            public void onSuccess(Response<Object> response) {
                mDialog.dismiss();
                Gson gson = new Gson();
                try {
                    JSONObject jsonObject = new JSONObject(gson.toJson(response.body()));
                    int errcode = jsonObject.optInt("errcode", -1);
                    // Only success closes the add dialog and reloads the list. Codes -1 (also the
                    // default when errcode is missing), -2 and -3 show a prompt, and any other
                    // code shows nothing.
                    if (errcode == 0) {
                      Prompt.show("添加成功");
                      bottomDialog.dismiss();
                      refresh();
                    }else if (errcode == -1 ){
                        Prompt.show(jsonObject.optString("message"));
                    }else if (errcode == -2){
                        Prompt.show(" 该司机不存在");
                    }else if (errcode == -3){
                        Prompt.show(" 该司机已添加");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Response<Object> response) {
                super.onError(response);
                mDialog.dismiss();
            }
        });
    }
    private void delete() {
        // An empty selection shows a prompt and sends no request.
        if (selectValue.size() == 0) {
            Prompt.show("请您先选择要删除的司机");
        } else {
            Map<String,Object> map = new HashMap<>();
            map.put("token", SharedPreferences.getInstance().getString("token"));
            // JSONObject wraps the id list into a JSON array of user ids.
            map.put("userIds",selectValue);
            mDialog.show();
            OkGoUtils.getInstance().post("https://www.app.example/cschedulev1/driverManage/driver/delete_driver", new JSONObject(map), new JsonCallback<Object>() {
                @Override
                public void onSuccess(Response<Object> response) {
                    mDialog.dismiss();
                    Gson gson = new Gson();
                    try {
                        JSONObject jsonObject = new JSONObject(gson.toJson(response.body()));
                        int errcode = jsonObject.optInt("errcode", -1);
                        if (errcode == 0) {
                            Prompt.show(jsonObject.optString("message"));
                            // The deleted drivers leave the selection with their rows.
                            selectValue.clear();
                            refresh();
                        }else{
                            Prompt.show(jsonObject.optString("message"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Response<Object> response) {
                    super.onError(response);
                    mDialog.dismiss();
                }
            });
        }

    }

    private void titleClick() {
        // Entering manage mode hides the add button, shows the delete bar and row checkboxes, and
        // switches the label.
        if (manager.getText().toString().equals("管理")){
            isShow = true;
            add_driver.setVisibility(View.GONE);
            delete_driver.setVisibility(View.VISIBLE);
            setClickView(true);
            manager.setText("完成");
        }else {
            // Leaving manage mode drops the selection and unchecks every row and the master box,
            // so nothing stays selected for the next session.
            selectValue.clear();
            isShow = false;
            add_driver.setVisibility(View.VISIBLE);
            delete_driver.setVisibility(View.GONE);
            setClickView(false);
            setClick(false);
            all.setChecked(false);
            manager.setText("管理");
        }
    }

    // 设置checkBox是否处于显示状态
    private void setClickView(boolean isClick) {
        // Flags every loaded row and redraws. getData gives later rows the same flag through
        // isShow.
        for (DriverModel item : data) {
            item.setShow(isClick);
        }
        mAdapter.notifyDataSetChanged();
    }
    // 设置checkBox的选中状态
    private void setClick(boolean isClick) {
        // Sets the check state on rows only. selectValue is not changed here.
        for (DriverModel item : data) {
            item.setIscheck(isClick);
        }
        mAdapter.notifyDataSetChanged();
    }
}

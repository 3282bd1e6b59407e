/*
 * City picker that only accepts a city the server reports as having vehicles. initView runs
 * initData before initViews because the adapter and section decoration are built from the lists
 * and locate state that initData fills. Typing filters the list from the citypicker database, and
 * the side index bar scrolls it by section. Tapping a city geocodes its name, and getCarList posts
 * the resulting "province,city" area to the server. Only a reply with a result and errcode 0 saves
 * the city name to shared preferences, under one of two keys chosen by the "action" extra, and
 * closes the screen.
 */
package com.daltedor.sdg2c.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.google.gson.Gson;
import com.daltedor.sdg2c.R;
import com.daltedor.sdg2c.callback.JsonCallback;
import com.daltedor.sdg2c.misc.App;
import com.daltedor.sdg2c.misc.OkGoUtils;
import com.daltedor.sdg2c.utils.Prompt;
import com.daltedor.sdg2c.utils.SharedPreferences;
import com.lzy.okgo.model.Response;
import com.zaaach.citypicker.adapter.CityListAdapter;
import com.zaaach.citypicker.adapter.InnerListener;
import com.zaaach.citypicker.adapter.decoration.DividerItemDecoration;
import com.zaaach.citypicker.adapter.decoration.SectionItemDecoration;
import com.zaaach.citypicker.db.DBManager;
import com.zaaach.citypicker.model.City;
import com.zaaach.citypicker.model.HotCity;
import com.zaaach.citypicker.model.LocateState;
import com.zaaach.citypicker.model.LocatedCity;
import com.zaaach.citypicker.util.ScreenUtil;
import com.zaaach.citypicker.view.SideIndexBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 选择归属地，要求该地必须有车
 */
public class SelectCityActivity extends BaseActivity implements TextWatcher, View.OnClickListener, SideIndexBar.OnIndexTouchedChangedListener, InnerListener {
    private EditText mSearchBox;
    private ImageView mClearAllBtn;
    private TextView mCancelBtn;

    private LinearLayoutManager mLayoutManager;
    private TextView mOverlayTextView;
    private SideIndexBar mIndexBar;
    private View mEmptyView;

    private CityListAdapter mAdapter;
    /**
     * The list currently shown. It is the same list object as mAllCities whenever the search box
     * is empty, and a database search result otherwise.
     */
    private List<City> mResults;
    private DBManager dbManager;

    private List<City> mAllCities;
    private List<HotCity> mHotCities;

    private int locateState;
    private LocatedCity mLocatedCity;
    private RecyclerView mRecyclerView;
    /**
     * Null selects the default mode, which reads the other extras in onCreate and saves the picked
     * city under "selectedCity". Any non-null value saves it under "chargeViewSelectedCity"
     * instead.
     */
    private String action = null;
    private int index;
    private String type;
    private String cityString;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getToolbarTitle().setText("选择城市");
        Intent intent = getIntent();
        action = intent.getStringExtra("action");
        // The city, type and index extras are read only in the default mode. Type and index are
        // written straight to shared preferences, and index falls back to -1 when the extra is
        // absent.
        if (null == action) {
            cityString = intent.getStringExtra("city");
            type = intent.getStringExtra("type");
            index = intent.getIntExtra("index", -1);
            SharedPreferences.getInstance().setString("type", type);
            SharedPreferences.getInstance().setInt("index", index);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.selete_city;
    }

    @Override
    protected void initView() {
        initData();
        initViews();
    }

    private void initViews() {
        //init city list
        mRecyclerView = findViewById(R.id.cp_city_recyclerview);
        mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setHasFixedSize(true);
        // The section decoration must stay at index 0, because afterTextChanged fetches
        // getItemDecorationAt(0) and casts it to SectionItemDecoration to hand it each new list.
        mRecyclerView.addItemDecoration(new SectionItemDecoration(this, mAllCities), 0);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this), 1);

        // The adapter receives the same list objects that initData built, so rows 0 and 1 are the
        // located row and the hot-city header.
        mAdapter = new CityListAdapter(this, mAllCities, mHotCities, locateState);
        mAdapter.autoLocate(true);
        mAdapter.setInnerListener(this);
        mAdapter.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                //重新定位位置
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Redraws the located-city row only after scrolling stops, not on every scroll
                    // frame.
                    mAdapter.refreshLocationItem();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            }
        });

        mEmptyView = findViewById(R.id.cp_empty_view);

        //right index bar
        mOverlayTextView = findViewById(R.id.cp_overlay);
        mIndexBar = findViewById(R.id.cp_side_index_bar);
        mIndexBar.setNavigationBarHeight(ScreenUtil.getNavigationBarHeight(this));
        mIndexBar.setOverlayTextView(mOverlayTextView)
                .setOnIndexChangedListener(this);

        //search box
        mSearchBox = findViewById(R.id.cp_search_box);
        mSearchBox.addTextChangedListener(this);
        mCancelBtn = findViewById(R.id.cp_cancel);
        mClearAllBtn = findViewById(R.id.cp_clear_all);

        mCancelBtn.setOnClickListener(this);
        mClearAllBtn.setOnClickListener(this);
    }

    private void initData() {
        // Filled only when there is no hot list yet, giving nine fixed cities, each with an empty
        // code.
        if (mHotCities == null || mHotCities.isEmpty()) {
            mHotCities = new ArrayList<>();
            mHotCities.add(new HotCity("西安", "陕西省", ""));
            mHotCities.add(new HotCity("北京", "北京", ""));
            mHotCities.add(new HotCity("上海", "上海", ""));
            mHotCities.add(new HotCity("广州", "广东省", ""));
            mHotCities.add(new HotCity("深圳", "广东省", ""));
            mHotCities.add(new HotCity("杭州", "浙江省", ""));
            mHotCities.add(new HotCity("南京", "江苏省", ""));
            mHotCities.add(new HotCity("成都", "四川省", ""));
            mHotCities.add(new HotCity("武汉", "湖北省", ""));
        }
        // With a known App.mCity, the located row shows that city in the SUCCESS state. Otherwise
        // it shows the cp_locating text in the LOCATING state.
        if (!TextUtils.isEmpty(App.getInstance().mCity)) {
            mLocatedCity = new LocatedCity(App.getInstance().mCity, "", "0");
            locateState = LocateState.SUCCESS;
        } else {
            mLocatedCity = new LocatedCity(getString(R.string.cp_locating), "", "0");
            locateState = LocateState.LOCATING;
        }

        //init db
        dbManager = new DBManager(this);
        //热门城市和定位城市都没有id，设置为0
        mAllCities = dbManager.getAllCities();
        // Prepending shifts every database city down by two. Position 0 is the located row and
        // position 1 is the hot-city header row.
        mAllCities.add(0, mLocatedCity);
        mAllCities.add(1, new HotCity("热门城市", "", "0"));
        // Assigns a reference, not a copy, so mResults and mAllCities are the same list until a
        // search replaces mResults.
        mResults = mAllCities;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Both branches give the section decoration its new data before the adapter, so headers
        // match the rows. An empty keyword brings back the full list built in initData.
        final String keyword = s.toString();

            if (TextUtils.isEmpty(keyword)) {
                mClearAllBtn.setVisibility(View.GONE);
                mEmptyView.setVisibility(View.GONE);
                //update data
                mResults = mAllCities;
                ((SectionItemDecoration) mRecyclerView.getItemDecorationAt(0)).setData(mResults);
                mAdapter.updateData(mResults);

            } else {
                mClearAllBtn.setVisibility(View.VISIBLE);
                // Any non-empty keyword queries the database. A null or empty result only makes
                // the empty view visible.
                mResults = dbManager.searchCity(keyword);
                ((SectionItemDecoration) mRecyclerView.getItemDecorationAt(0)).setData(mResults);
                if (mResults == null || mResults.isEmpty()) {
                    mEmptyView.setVisibility(View.VISIBLE);
                } else {
                    mEmptyView.setVisibility(View.GONE);
                    //update data
                    mAdapter.updateData(mResults);
                }
            }
            // Every text change jumps back to the top, so a new filter never starts mid-list.
            mRecyclerView.scrollToPosition(0);

    }

    @Override
    public void onClick(View v) {
        // Cancel and clear-all act the same way. Emptying the box fires afterTextChanged with an
        // empty keyword, which restores the full list and hides the clear button.
        int viewId = v.getId();
        if (viewId == R.id.cp_cancel) {
            mSearchBox.setText("");

        } else if (viewId == R.id.cp_clear_all) {
            mSearchBox.setText("");

        }
    }

    @Override
    public void dismiss(int position, City data) {
        // Adapter callback for a tapped city. The screen does not return the city at once; it
        // geocodes first, and only a server check later saves it and finishes.
        getLatlon(data.getName(), data.getProvince());
    }

    @Override
    public void reloadLocation() {
        // Takes whatever App.mCity holds now and reports it to the adapter as SUCCESS.
        locationChanged(new LocatedCity(App.getInstance().mCity, "", "0"), LocateState.SUCCESS);
    }

    @Override
    public void locate() {}

    /**
     * 更新定位
     */
    public void locationChanged(LocatedCity location, int state) {
        // After the locate state is updated, the whole list is redrawn instead of only the located
        // row.
        mAdapter.updateLocateState(location, state);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onIndexChanged(String index, int position) {
        // Scrolls by the touched section letter through the adapter.
        mAdapter.scrollToSection(index);
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {}


    private void getLatlon(String cityName,String province) {
        // Each call creates its own GeocodeSearch with its own listener. The name and province
        // stay captured for the fallback branch.
        GeocodeSearch geocodeSearch = new GeocodeSearch(this);
        geocodeSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {

            }

            @Override
            public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {
                // Nothing happens for any rCode other than 1000: no prompt is shown and the screen
                // stays open.
                if (rCode == 1000) {
                    if (geocodeResult != null && geocodeResult.getGeocodeAddressList()!= null &&
                            geocodeResult.getGeocodeAddressList().size() > 0) {
                        // Uses the geocoder's first match. For example, a match with province 陕西省
                        // and city 西安市 sends area "陕西省,西安市" and saves "西安市".
                        GeocodeAddress geocodeAddress = geocodeResult.getGeocodeAddressList().get(0);
                        String provinceStr = geocodeAddress.getProvince();
                        String cityStr = geocodeAddress.getCity();
                        geocodeAddress.getDistrict();
                        String paramsArea = provinceStr + "," + cityStr;
                        getCarList(cityStr, paramsArea);
                    } else {
                        // When the geocoder returns no address, the picker's own fields are used.
                        // For example, province 陕西省 and name 西安 give area "陕西省,西安".
                        String paramsArea = province + "," + cityName;
                        getCarList(cityName, paramsArea);
                    }
                }
            }
        });
        // The trimmed city name is used as both the address and the city of the query, and the
        // result arrives later on the listener.
        GeocodeQuery geocodeQuery = new GeocodeQuery(cityName.trim(), cityName.trim());
        geocodeSearch.getFromLocationNameAsyn(geocodeQuery);
    }

    private void getLatlon(String cityName) {
        // Variant that keeps the given cityName as the saved value and sends only the geocoded
        // "province,city" as the area. If there is no match, it shows an error prompt instead of
        // falling back.
        GeocodeSearch geocodeSearch = new GeocodeSearch(this);
        geocodeSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {

            }

            @Override
            public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {
                if (rCode == 1000) {
                    if (geocodeResult != null && geocodeResult.getGeocodeAddressList()!= null &&
                            geocodeResult.getGeocodeAddressList().size() > 0) {
                        GeocodeAddress geocodeAddress = geocodeResult.getGeocodeAddressList().get(0);
                        String provinceStr = geocodeAddress.getProvince();
                        String cityStr = geocodeAddress.getCity();
                        geocodeAddress.getDistrict();
                        String paramsArea = provinceStr +","+ cityStr;
                        getCarList(cityName, paramsArea);
                    } else {
                        Prompt.show("获取城市列表出错！");
                    }
                }
            }
        });
        GeocodeQuery geocodeQuery = new GeocodeQuery(cityName.trim(), cityName.trim());
        geocodeSearch.getFromLocationNameAsyn(geocodeQuery);
    }

    /**
     * selectedCity is what gets saved: the geocoded name when the geocoder
     * found the city (the name the callers' maps show), else the picker's name.
     */
    private void getCarList(final String selectedCity,String paramsArea) {

        // The server receives a single field, "area", in "province,city" form.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("area", paramsArea);
        OkGoUtils.getInstance().post("https://www.app.example/cschedulev1/trunkCenter/getAreaIsPush",
                new JSONObject(params), new JsonCallback<Object>() {
                    @Override
                    public void onSuccess(Response<Object> response) {
                        Gson gson = new Gson();
                        try {
                            // The body arrives as a generic object, so it is serialized back to
                            // JSON text with Gson and re-parsed as a JSONObject to read its
                            // fields.
                            JSONObject jsonObject = new JSONObject(gson.toJson(response.body()));
                            // This check runs before errcode: a reply without a result shows its
                            // message and neither saves nor finishes.
                            if (jsonObject.isNull("result")) {
                                Prompt.show(jsonObject.optString("message"));
                            }else if (jsonObject.optInt("errcode", -2) == 0) {
                                if (null == action)
                                    SharedPreferences.getInstance().setString("selectedCity", selectedCity);
                                else
                                    SharedPreferences.getInstance().setString("chargeViewSelectedCity",selectedCity);
                                finish();
                            }
                        } catch (Exception e) {
                            // A reply that cannot be parsed is only logged, and the picker stays
                            // open.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Response<Object> response) {
                        // The base callback's error handling runs before the network-error prompt.
                        super.onError(response);
                        Prompt.show("网络错误");
                    }
                });
    }
}

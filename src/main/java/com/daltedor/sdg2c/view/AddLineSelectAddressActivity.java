/*
 * Lets the user pick a route's start point or one of its via points on an AMap map, and keeps the
 * choice in SharedPreferences. The intent's "type" picks the record: "0" edits the JSON object
 * under "addLineStart", and "1" edits the entry at "index" in the JSON array under "addLineEnd".
 * Each finished pan ends in a reverse-geocode whose result is written back to that record at once.
 * Typing in the search box asks for input tips within the labelled city, and picking a tip writes
 * it to the record and opens AddLineMapActivity. A marker pinned to the screen centre shows the
 * point being chosen.
 */
package com.daltedor.sdg2c.view;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.help.Tip;
import com.daltedor.sdg2c.R;
import com.daltedor.sdg2c.misc.App;
import com.daltedor.sdg2c.utils.KeyBoardUtil;
import com.daltedor.sdg2c.utils.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity registers itself for map, geocode, click, text, tip and list events, so every
 * callback below runs on this one instance and shares its fields.
 */
public class AddLineSelectAddressActivity extends AppCompatActivity implements AMap.OnMapLoadedListener, AMap.OnCameraChangeListener, GeocodeSearch.OnGeocodeSearchListener, View.OnClickListener, AMap.OnMarkerClickListener, TextWatcher, Inputtips.InputtipsListener, AdapterView.OnItemClickListener {
    // 声明地图控件、地图核心类AMap
    private MapView mMapView = null;
    private AMap aMap = null;
    /**
     * Pinned to a screen pixel by addMarkerInScreenCenter, so it stays at the view centre while
     * the map moves under it.
     */
    private Marker screenMarker = null;
    private GeocodeSearch geocodeSearch = null;
    /**
     * Last camera target from onCameraChangeFinish. getMapInfo stores these coordinates, not the
     * point inside the reverse-geocode result.
     */
    private double latitude; // 纬度
    private double longitude; // 经度
    private AutoCompleteTextView search;
    private ImageView clear;
    private TextView city;
    private Button submitBtn;
    private ListView minputlist;
    private Button query;
    /**
     * Rows of the tip list now shown. Each successful tip response replaces the list, and
     * onItemClick reads a row by the clicked position, so positions always match what is on
     * screen.
     */
    private List<HashMap<String, Object>> listString;
    /**
     * Mirrors the search box focus. onTextChanged asks for tips only while this is true, so code
     * that sets the box text while the box is unfocused, as getMapInfo does, starts no search.
     */
    private boolean fouse = false;
    /**
     * For "0" and "1" the code edits the start or via record. Other values skip initMapPoint and
     * the store in moveMapRefreshSharedPreferences, but onItemClick treats them as a via point.
     */
    private String type;
    /**
     * Via-point slot in the addLineEnd array; it is -1 when the intent has no "index" extra.
     */
    private int index;
    private JSONArray jsonArray1;
    private boolean firstResume;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_selete);
        initView();
        initMapView(savedInstanceState);
        // This must run before searchGaode below, which scopes its search by the city label set
        // here.
        initTypeAndIndex();
        // The first resume keeps the stored point; only a later one, back from the city picker,
        // moves to the selected city.
        firstResume = true;
        Log.i("intentName",getIntent().getStringExtra("name")+"===");
        // Requests tips for the name passed in, so a list can be offered at once; the response
        // fills it in onGetInputtips.
        searchGaode(getIntent().getStringExtra("name"));
    }

    private void initTypeAndIndex() {

        Intent intent = getIntent();
        city.setText(intent.getStringExtra("city"));
        type = intent.getStringExtra("type");//0是始发站点，1是途经站点
        index = intent.getIntExtra("index",-1);//途经站点下标
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
        // Recentres on the stored point each time the screen comes back, so a return from another
        // screen shows the saved choice again.
        initMapPoint();
        // When firstResume is false, the stored "selectedCity" replaces the city text and recentres
        // the map. firstResume is set in onCreate and reset on every resume, so the first resume
        // skips this.
        if (!firstResume) {//如果没点击city，将city 进行赋值
            String selectedCity = SharedPreferences.getInstance().getString("selectedCity");
            if (!TextUtils.isEmpty(selectedCity)) {
                // The label is set first: getLatlon looks the name up in the labelled city.
                city.setText(selectedCity);
                getLatlon(selectedCity);
            }
        }
        firstResume = false;//将firstResume重新赋值

    }

    /**
     * 初始化AMap对象
     */
    private void initMapView(Bundle savedInstanceState) {
        mMapView = findViewById(R.id.map);
        // 必须要写，否则地图显示不出来
        mMapView.onCreate(savedInstanceState);
        // 获取到AMap地图
        if (aMap == null) {
            aMap = mMapView.getMap();
        }
        // 对amp添加各种事件监听器
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.setOnMapLoadedListener(this);
        aMap.setOnCameraChangeListener(this);
        aMap.setOnMarkerClickListener(this);
        // This client handles only reverse-geocoding for the camera centre; its results reach
        // onRegeocodeSearched. getLatlon builds its own client, so name lookups never reach this
        // activity's handlers.
        geocodeSearch = new GeocodeSearch(this);
        geocodeSearch.setOnGeocodeSearchListener(this);
    }



    /**
     * Moves the camera, at zoom 15, to the stored point for the current type. It only reads;
     * writes happen in moveMapRefreshSharedPreferences and onItemClick. A malformed stored string
     * is logged and leaves the camera where it is.
     */
    private void initMapPoint() {
        try {
            if ("0".equals(type)) {//始发站
                String addLineStart = SharedPreferences.getInstance().getString("addLineStart");
                if (TextUtils.isEmpty(addLineStart)) {
                    // With nothing stored, it centres on the device position held by App.
                    aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(App.getInstance().mLatitude, App.getInstance().mLongitude), 15));
                } else {
                    JSONObject jsonObject = new JSONObject(addLineStart);
                    // optDouble accepts a number or a numeric string, so it reads both the doubles
                    // written by getMapInfo and the strings written by getNewJSONObject. A missing
                    // key gives NaN.
                    Double mLatitude = jsonObject.optDouble("latitude");
                    Double mLongitude = jsonObject.optDouble("longitude");
                    aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mLatitude, mLongitude), 15));
                }

            } else if ("1".equals(type)) {//途径站
                String addLineEnd = SharedPreferences.getInstance().getString("addLineEnd");
                if (!TextUtils.isEmpty(addLineEnd)) {
                    // The array holds one record per via point, reached by index.
                    JSONArray jsonArray = new JSONArray(addLineEnd);
                    Log.i("jsonArray=====", jsonArray.toString()+"==="+index);
                     // With the default index -1, an index past the end or an empty (null) slot
                     // there is no entry, and the camera does not move.
                     JSONObject jsonObject1 = jsonArray.optJSONObject(index);
                    if(jsonObject1!=null) {
                        // optString gives "" for a missing key, so an entry without a latitude
                        // leaves the camera unmoved.
                        if (jsonObject1.optString("latitude").equals("")) {
                        } else {
                            Double mLatitude = jsonObject1.optDouble("latitude");
                            Double mLongitude = jsonObject1.optDouble("longitude");
                            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mLatitude, mLongitude), 15));
                        }
                    }
                } else {
                    // An empty via array falls back to the device position, as for the start
                    // point.
                    aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(App.getInstance().mLatitude, App.getInstance().mLongitude), 15));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same zoom of 15 as every other camera move here.
     */
    private void movaMap(double mLatitude, double mLongitude) {
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mLatitude, mLongitude), 15));
    }


    protected void initView() {
        submitBtn = findViewById(R.id.submitBtn);
        search = findViewById(R.id.search);
        city = findViewById(R.id.city);
        clear = findViewById(R.id.clear);
        minputlist = findViewById(R.id.inputlist);
        query = findViewById(R.id.query);
        city.setOnClickListener(this);
        query.setOnClickListener(this);
        clear.setOnClickListener(this);
        search.clearFocus();
        search.addTextChangedListener(this);


        minputlist.setOnItemClickListener(this);
        submitBtn.setOnClickListener(this);
        search.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                fouse = hasFocus;
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        try {
            HashMap<String, Object> hashMap = listString.get(i);
            //获取选中item的经纬度
            movaMap(Double.valueOf(hashMap.get("latitude").toString()), Double.valueOf(hashMap.get("longitude").toString()));
            minputlist.setVisibility(View.GONE);
            search.clearFocus();
            KeyBoardUtil.getInstance().closeKeyBoard(this, search);
            // The JSON carries the row keys addressDesc, deliveryAddr, latitude, longitude, city,
            // province and county. getNewJSONObject copies all of them except deliveryAddr.
            JSONObject jsonObject = new JSONObject(hashMap);
            //0是始发站，1是途经
            if (type.equals("0")) {
                String addLineStart = SharedPreferences.getInstance().getString("addLineStart");
                // A start point is only updated here, never created. With nothing stored under
                // addLineStart, the tip itself is not saved.
                if (!TextUtils.isEmpty(addLineStart)) {
                    JSONObject jsonObject2 = new JSONObject(addLineStart);
                    jsonObject2 = getNewJSONObject(jsonObject2, jsonObject);
                    SharedPreferences.getInstance().setString("addLineStart", jsonObject2.toString());
                }
            } else {
                organizationToAddress(jsonObject);
            }
            toAddLineMapActivity();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * finish is called first, and startActivity still opens the next screen. Back navigation then
     * skips this one, and the new screen gets type and index to find the same record.
     */
    private void toAddLineMapActivity() {
        finish();
        Intent intent = new Intent(this,AddLineMapActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("index", index);
        Log.i("typeAndIndex000", type + "===" + index);
        startActivity(intent);
    }

    /**
     * Writes a picked tip into the via-point array. With nothing stored, the array becomes this
     * single entry, whatever the index. Otherwise the entry at the index extra is merged and put
     * back; that extra defaults to 0 here, not -1 as in the field. A slot outside the array, or a
     * null one, makes get throw, and the caller's catch then stops the hand-off.
     */
    private void organizationToAddress(JSONObject jsonObject) throws Exception {
        String addLineEnd = SharedPreferences.getInstance().getString("addLineEnd");
        if (TextUtils.isEmpty(addLineEnd)) {
            List<JSONObject> list = new ArrayList<>();
            list.add(jsonObject);
            JSONArray jsonArray = new JSONArray(list);
            SharedPreferences.getInstance().setString("addLineEnd", jsonArray.toString());
        } else {
            JSONArray jsonArray = new JSONArray(SharedPreferences.getInstance().getString("addLineEnd"));
            int index = getIntent().getIntExtra("index", 0);
            JSONObject jsonObject2 = new JSONObject(jsonArray.get(index).toString());
            jsonObject2 = getNewJSONObject(jsonObject2, jsonObject);
            jsonArray.put(index, jsonObject2);
            SharedPreferences.getInstance().removeKey("addLineEnd");
            SharedPreferences.getInstance().setString("addLineEnd", jsonArray.toString());
        }
    }

    /**
     * Copies the six location fields from the tip onto the stored record and keeps its other keys.
     * It returns the object it was given. optString turns each value into text, so a latitude of
     * 39.9 is stored as "39.9" and a missing key as "".
     */
    private JSONObject getNewJSONObject(JSONObject jsonObject2, JSONObject jsonObject) throws Exception {
        jsonObject2.put("addressDesc", jsonObject.optString("addressDesc"));
        jsonObject2.put("latitude", jsonObject.optString("latitude"));
        jsonObject2.put("longitude", jsonObject.optString("longitude"));
        jsonObject2.put("province", jsonObject.optString("province"));
        jsonObject2.put("city", jsonObject.optString("city"));
        jsonObject2.put("county", jsonObject.optString("county"));
        return jsonObject2;
    }

    /**
     * Choosing the city opens SelectCityActivity with the current label, type and index. onResume
     * later reads the "selectedCity" preference to relabel and recentre.
     */
    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        switch (viewId) {
            case R.id.city:
                Intent intent = new Intent(this, SelectCityActivity.class);
                intent.putExtra("city", city.getText().toString());
                intent.putExtra("type", type);
                intent.putExtra("index", index);
                startActivity(intent);
                break;

            case R.id.query:
                // Geocodes the typed text within the labelled city and moves the map to the first
                // match.
                getLatlon(search.getText().toString());
                break;
            case R.id.clear:
                search.setText("");
                break;
            case R.id.location:
                aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(App.getInstance().mLatitude, App.getInstance().mLongitude), 15));
                break;
            case R.id.submitBtn:
                // Leaves with no hand-off. The stored point stays as the last pan left it, because
                // each pan already saved it.
                finish();
                break;
        }
    }

    /**
     * The overlays are cleared and the centre marker is added only after the map is laid out,
     * because addMarkerInScreenCenter needs the camera target's screen pixel.
     */
    @Override
    public void onMapLoaded() {
        aMap.clear();
        addMarkerInScreenCenter();
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
    }

    /**
     * After each finished pan or zoom, it asks for the address within 500 metres of the new
     * centre, given in AMap coordinates. onRegeocodeSearched then stores the address.
     */
    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        LatLng target = cameraPosition.target;
        LatLonPoint latLonPoint = new LatLonPoint(target.latitude, target.longitude);
        RegeocodeQuery regeocodeQuery = new RegeocodeQuery(latLonPoint, 500, GeocodeSearch.AMAP);
        geocodeSearch.getFromLocationAsyn(regeocodeQuery);
        latitude = target.latitude;
        longitude = target.longitude;
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
        // A failed search (any code but 1000) brings no result and leaves the stored point as it is.
        if (rCode == 1000 && regeocodeResult != null) {
            RegeocodeAddress regeocodeAddress = regeocodeResult.getRegeocodeAddress();
            moveMapRefreshSharedPreferences(regeocodeAddress);
        }
    }

    /**
     * Shows the result's city in the label, then merges the address into the record for the type
     * and saves it. For a via point with nothing stored, a new array takes the entry at the index;
     * put fills the earlier slots with null, so index 2 leaves slots 0 and 1 null, and index -1
     * throws. With an existing array, the slot must already hold an object, or the get or the cast
     * fails. Each failure is logged, and the stored value stays unchanged.
     */
    private void moveMapRefreshSharedPreferences(RegeocodeAddress regeocodeAddress) {
        try {
            // The label also scopes later tip and name searches, so a pan into another city moves
            // those searches with it.
            city.setText(regeocodeAddress.getCity());
            if (type.equals("0")) {
                String addLineStart = SharedPreferences.getInstance().getString("addLineStart");
                JSONObject jsonObject;
                if (TextUtils.isEmpty(addLineStart)) {
                    jsonObject = getMapInfo(regeocodeAddress, null);
                } else {
                    jsonObject = new JSONObject(addLineStart);
                    jsonObject = getMapInfo(regeocodeAddress, jsonObject);
                }
                //移动地图时，实时存储信息
                SharedPreferences.getInstance().setString("addLineStart", jsonObject.toString());
            } else if (type.equals("1")) {
                String addLineEnd = SharedPreferences.getInstance().getString("addLineEnd");
                JSONArray jsonArray ;
                if (TextUtils.isEmpty(addLineEnd)) {
                    jsonArray = new JSONArray();
                    JSONObject jsonObject = getMapInfo(regeocodeAddress, null);
                    jsonArray.put(index, jsonObject);
                } else {
                    jsonArray = new JSONArray(addLineEnd);
                    JSONObject jsonObject = (JSONObject) jsonArray.get(index);
                    jsonObject=getMapInfo(regeocodeAddress,jsonObject);
                    jsonArray.put(index, jsonObject);
                    SharedPreferences.getInstance().removeKey("addLineEnd");
                }
                SharedPreferences.getInstance().setString("addLineEnd", jsonArray.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills jsonObject, or a new object when it is null, with a place name, the saved camera point
     * and the result's province, city and district. It also mirrors the name into the search box.
     * The name is the first nearby POI's title. With no POI it is the formatted address after its
     * first "区", so "甲省乙市丙区丁路8号" gives "丁路8号". An address without "区" is kept whole, because
     * indexOf gives -1. Latitude and longitude are stored as numbers.
     */
    private JSONObject getMapInfo(RegeocodeAddress regeocodeAddress, JSONObject jsonObject) {
        String formatAddress = regeocodeAddress.getFormatAddress();
        formatAddress = formatAddress.substring(formatAddress.indexOf("区") + 1);
        try {
            if (jsonObject == null) {
                jsonObject = new JSONObject();
            }
            if (regeocodeAddress.getPois().size() > 0) {
                jsonObject.put("addressDesc", regeocodeAddress.getPois().get(0).getTitle());
                // Setting the box text fires onTextChanged, which searches only while the box has
                // focus.
                search.setText(regeocodeAddress.getPois().get(0).getTitle());
            } else {
                jsonObject.put("addressDesc", formatAddress);
                search.setText(formatAddress);
            }
            jsonObject.put("longitude", longitude);
            jsonObject.put("latitude", latitude);
            jsonObject.put("city", regeocodeAddress.getCity());
            jsonObject.put("province", regeocodeAddress.getProvince());
            jsonObject.put("county", regeocodeAddress.getDistrict());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        marker.showInfoWindow();
        return true;
    }
    /**
     * Adds a marker with the start icon when the intent's type is "0" and the finish icon
     * otherwise. It then pins the marker to the pixel of the camera target, the view centre, so
     * panning moves the map under it rather than moving the marker.
     */
    private void addMarkerInScreenCenter() {
        LatLng latLng = aMap.getCameraPosition().target;
        Point screenPosition = aMap.getProjection().toScreenLocation(latLng);
        if (getIntent().getStringExtra("type").equals("0")) {
            screenMarker = aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ponit_begin)));
        } else {
            screenMarker = aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ponit_finish)));
        }
        //设置Marker在屏幕上,不跟随地图移动
        screenMarker.setPositionByPixels(screenPosition.x, screenPosition.y);
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        // Lets the map view keep its own state in the same bundle.
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
    }


    /**
     * Looks up the given name, with the city label as the search city, and moves the camera to the
     * first match at zoom 15. A fresh client and listener are made on each call. Codes other than
     * 1000 are ignored, and an empty match list is only logged.
     */
    private void getLatlon(final String city) {
        GeocodeSearch geocodeSearch = new GeocodeSearch(AddLineSelectAddressActivity.this);
        geocodeSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {

            }

            @Override
            public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {
                if (rCode == 1000) {
                    if (geocodeResult != null && geocodeResult.getGeocodeAddressList() != null && geocodeResult.getGeocodeAddressList().size() > 0) {
                        GeocodeAddress address = geocodeResult.getGeocodeAddressList().get(0);
                        double latitude = address.getLatLonPoint().getLatitude();//纬度
                        double longititude = address.getLatLonPoint().getLongitude();//经度
                        String adcode = address.getAdcode();//区域编码
                        Log.e("地理编码", adcode + "");
                        Log.e("纬度latitude", latitude + "");
                        Log.e("经度longititude", longititude + "");
                        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longititude), 15));
                    } else {
                        Log.e("地址名出错", "地址名出错");
                    }
                }
            }
        });
        // Looked up in the city the label shows.
        GeocodeQuery geocodeQuery = new GeocodeQuery(city.trim(), this.city.getText().toString());
        geocodeSearch.getFromLocationNameAsyn(geocodeQuery);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence newText, int i, int i1, int i2) {

        if (fouse) {
            String text = newText.toString().trim();
            searchGaode(text);
        }
    }


    /**
     * Requests tips for the text; setCityLimit(true) keeps results inside the labelled city. The
     * answer arrives in onGetInputtips on this activity.
     */
    private void searchGaode(String newText) {
        InputtipsQuery inputquery = new InputtipsQuery(newText, city.getText().toString());
        inputquery.setCityLimit(true);//限制在当前城市
        Inputtips inputTips = new Inputtips(this, inputquery);
        inputTips.setInputtipsListener(this);
        inputTips.requestInputtipsAsyn();
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }

    /**
     * On code 1000, it rebuilds listString from the tips that carry a point and shows them. Other
     * codes leave the old list and adapter untouched.
     */
    @Override
    public void onGetInputtips(List<Tip> tipList, int rCode) {
        if (rCode == 1000) {// 正确返回
            listString = new ArrayList<>();

            Log.i("tipList===", tipList.toString());
            if (tipList != null) {
                int size = tipList.size();
                for (int i = 0; i < size; i++) {
                    Tip tip = tipList.get(i);
                    // A tip without a point (a category or a bus line) names no place to go to.
                    if (tip != null && tip.getPoint() != null) {
                        HashMap<String, Object> map = new HashMap<String, Object>();
                        map.put("addressDesc", tip.getName());
                        map.put("deliveryAddr", tip.getDistrict());//供下面提示显示
                        map.put("latitude", tip.getPoint().getLatitude());//纬度
                        map.put("longitude", tip.getPoint().getLongitude());//经度
                        String district = tip.getDistrict();//获取省市县
                        // Splits the district by "省" and "市". "甲省乙市丙区" gives province "甲省", city
                        // "乙市", county "丙区". Without "省", indexOf is -1: province becomes "" and
                        // city runs from the start through "市". Without "市" ("甲省丙区") the city is "".
                        int cityEnd = Math.max(district.indexOf("省"), district.indexOf("市")) + 1;
                        map.put("city", district.substring(district.indexOf("省") + 1, cityEnd));
                        map.put("province", district.substring(0, district.indexOf("省") + 1));
                        map.put("county", district.substring(cityEnd, district.length()));
                        listString.add(map);
                    }
                }
                // Each row shows addressDesc and deliveryAddr in its two text views. The other
                // keys stay in the row map for onItemClick to read.
                SimpleAdapter aAdapter = new SimpleAdapter(getApplicationContext(), listString, R.layout.item_layout, new String[]{"addressDesc", "deliveryAddr"}, new int[]{R.id.poi_field_id, R.id.poi_value_id});
                // The list is shown even when no tip had a point, in which case it shows no rows.
                minputlist.setVisibility(View.VISIBLE);
                minputlist.setAdapter(aAdapter);
                aAdapter.notifyDataSetChanged();

            }
        } else {
            Log.d("sssss", "" + rCode);
        }

    }


}

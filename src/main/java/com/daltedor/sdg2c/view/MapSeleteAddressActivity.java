/*
 * Lets the user pick a start point or a destination in two ways: by dragging an AMap map under a
 * fixed center marker, or by choosing from place-name suggestions. The choice is written into
 * shared preferences. Each finished camera move starts a reverse-geocode, whose result becomes a
 * JSON entry stored under "start" for type "0" or at position index of the "end" array for type
 * "1". Typing in the focused search box requests input tips limited to the shown city, and tapping
 * one merges it into the same stored data and opens EditContactInfoActivity. The query button and
 * a city picked in SelectCityActivity use forward geocoding, which moves the camera and so feeds
 * back into the reverse-geocode path.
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

public class MapSeleteAddressActivity extends AppCompatActivity implements AMap.OnMapLoadedListener, AMap.OnCameraChangeListener, GeocodeSearch.OnGeocodeSearchListener, View.OnClickListener, AMap.OnMarkerClickListener, TextWatcher, Inputtips.InputtipsListener, AdapterView.OnItemClickListener {
    private MapView mMapView = null;
    private AMap aMap = null;
    private Marker screenMarker = null;//图标
    private GeocodeSearch geocodeSearch = null;
    private AutoCompleteTextView search;//搜索
    private ImageView clear;//清除按钮
    private Button query;
    private String type;//0起点，1目的地
    /**
     * Position of the destination being edited inside the stored "end" array, read from the
     * "index" extra; -1 when the extra is absent.
     */
    private int index;
    private TextView city;
    /**
     * Set to the most recently created instance in initTypeAndIndex, so code holding this static
     * field reaches the latest screen.
     */
    public static MapSeleteAddressActivity mapSeleteAddressActivity = null;
    private Button submitBtn;
    private String area;
    /**
     * Rows built in onGetInputtips. The list adapter is built from this same list, so a tapped
     * position in onItemClick indexes straight into it.
     */
    private List<HashMap<String, Object>> suggestions;
    /**
     * Camera target at the last finished move. getMapInfo reads these fields when the
     * reverse-geocode answer arrives, rather than the point carried by the answer.
     */
    private double latitude;
    private double longitude;
    private ListView minputlist;
    private JSONArray jsonArray1;
    private String address;
    private String cityString;
    /**
     * Kept in sync by the focus listener and cleared in onItemClick. Only while it is true does
     * typing start a suggestion search.
     */
    private boolean searchFocused = false;
    /**
     * True from onCreate until the end of the first onResume, so the first resume does not reload
     * a city chosen on an earlier visit.
     */
    private boolean justCreated;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_selete);
        // Views are bound first because the map callbacks and searchGaode read the city and search
        // views.
        initView();
        initMapView(savedInstanceState);
        initTypeAndIndex();
        justCreated = true;
        // The first suggestion search uses the "name" extra with whatever city text the layout
        // holds at this point.
        searchGaode(getIntent().getStringExtra("name"));
    }

    //获取选取类型和下标
    private void initTypeAndIndex() {
        Intent intent = getIntent();
        type = intent.getStringExtra("type");
        index = intent.getIntExtra("index", -1);
        // The static reference is set here, after type and index are known.
        mapSeleteAddressActivity = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
        // Later resumes usually follow a return from SelectCityActivity. The chosen city is
        // geocoded to move the map there and is shown as the city filter for suggestions.
        if (!justCreated) {
            String city = SharedPreferences.getInstance().getString("selectedCity");
            if (!TextUtils.isEmpty(city)) {
                getLatlon(city);
                this.city.setText(city);
            }
        }
        justCreated = false;
    }

    private void initMapView(Bundle savedInstanceState) {
        mMapView = findViewById(R.id.map);
        // MapView must receive onCreate with the saved state before getMap is used. The other
        // lifecycle overrides forward onResume, onPause, onDestroy and state saving in the same
        // way.
        mMapView.onCreate(savedInstanceState);
        if (aMap == null) {
            aMap = mMapView.getMap();
        }
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.setOnMapLoadedListener(this);
        aMap.setOnCameraChangeListener(this);
        aMap.setOnMarkerClickListener(this);
        // This search object serves only reverse-geocoding from camera moves. getLatlon makes its
        // own instance with a separate listener.
        geocodeSearch = new GeocodeSearch(this);
        geocodeSearch.setOnGeocodeSearchListener(this);

        // The "location" extra holds latitude then longitude as strings. When it is missing, or
        // its first element is empty, the map opens at the device position kept in App.
        String[] locations = getIntent().getStringArrayExtra("location");
        if (locations == null) {
            movaMap(App.getInstance().mLatitude, App.getInstance().mLongitude);
        } else if (TextUtils.isEmpty(locations[0])) {
            movaMap(App.getInstance().mLatitude, App.getInstance().mLongitude);
        } else {
            movaMap(Double.valueOf(locations[0]), Double.valueOf(locations[1]));
        }
    }

    private void movaMap(double mLatitude, double mLongitude) {
        // 移动到指定位置并指定地图缩放比
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mLatitude, mLongitude), 15));
    }

    protected void initView() {
        city = findViewById(R.id.city);
        clear = findViewById(R.id.clear);
        search = findViewById(R.id.search);
        minputlist = findViewById(R.id.inputlist);
        query = findViewById(R.id.query);
        submitBtn = findViewById(R.id.submitBtn);

        city.setOnClickListener(this);
        query.setOnClickListener(this);
        clear.setOnClickListener(this);
        submitBtn.setOnClickListener(this);
        // The box starts without focus, so searchFocused stays false and text set by code does not
        // start a search.
        search.clearFocus();
        search.addTextChangedListener(this);
        minputlist.setOnItemClickListener(this);
        //记录搜索框是否获得焦点
        search.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                searchFocused = hasFocus;
            }
        });
        // When the "clickStart" preference is the string "true", the city selector is hidden and
        // so cannot be tapped to open SelectCityActivity.
        String isClick = SharedPreferences.getInstance().getString("clickStart");
        if ("true".equals(isClick)) {
            city.setVisibility(View.GONE);
        } else {
            city.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        HashMap<String, Object> hashMap = suggestions.get(position);
        // "name" and "address" are the keys filled in onGetInputtips, where "address" holds the
        // tip's district text.
        address = hashMap.get("name").toString();
        area = hashMap.get("address").toString();
        minputlist.setVisibility(View.GONE);
        search.clearFocus();
        searchFocused = false;
        Log.i("hashMap===", address + "===" + hashMap);
        KeyBoardUtil.getInstance().closeKeyBoard(this, search);
        // The JSON copy carries name, address, location, city, province and district for the merge
        // below.
        JSONObject jsonObject = new JSONObject(hashMap);
        try {
            // For a start point, the pick is merged only into an existing "start" entry. When
            // nothing is cached under "start", nothing is written, but the screen still moves on.
            if (type.equals("0")) {
                String startInfo = SharedPreferences.getInstance().getString("start");
                if (!TextUtils.isEmpty(startInfo)) {
                    JSONObject startObj = new JSONObject(startInfo);
                    startObj = getNewJSONObject(startObj, jsonObject);
                    SharedPreferences.getInstance().setString("start", startObj.toString());
                    Log.i("cacheObject--", "===" + startObj.toString());
                }
            } else {
                organizationToAddress(jsonObject);
            }
            // Reached only when the merge did not throw; on an exception the stack trace is
            // printed and this screen stays open.
            toEditContactInfoActivity();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void toEditContactInfoActivity() {
        // This screen finishes before EditContactInfoActivity starts, so going back from the
        // editor does not return here.
        finish();
        Intent intent = new Intent(this, EditContactInfoActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("index", index);
        Log.i("typeAndIndex000", type + "===" + index);
        startActivity(intent);
    }

    /**
     * Overwrites name, location, province, city and district on startObj and blanks its address,
     * but keeps its other keys such as people and phone. Only the first two location elements are
     * copied, latitude then longitude.
     */
    private JSONObject getNewJSONObject(JSONObject startObj, JSONObject jsonObject) throws Exception {
        startObj.put("name", jsonObject.optString("name"));
        startObj.put("address", "");
        JSONArray location = new JSONArray();
        location.put(jsonObject.optJSONArray("location").get(0));
        location.put(jsonObject.optJSONArray("location").get(1));
        startObj.put("location", location);
        startObj.put("province", jsonObject.optString("province"));
        startObj.put("city", jsonObject.optString("city"));
        startObj.put("district", jsonObject.optString("district"));
        return startObj;
    }

    /**
     * Writes a picked destination into the "end" array.
     */
    private void organizationToAddress(JSONObject pickedAddress) {
        try {
            String historyEndAddress = SharedPreferences.getInstance().getString("end");
            // With no saved destinations, a one-element array holding the whole picked object is
            // stored, whatever the index.
            if (TextUtils.isEmpty(historyEndAddress)) {
                List<JSONObject> jsonObjects = new ArrayList<JSONObject>();
                jsonObjects.add(pickedAddress);
                JSONArray jsonArray = new JSONArray(jsonObjects);
                SharedPreferences.getInstance().setString("end", jsonArray.toString());
            } else {
                JSONArray jsonArray = new JSONArray(SharedPreferences.getInstance().getString("end"));
                // Otherwise the entry at the intent's index is parsed, merged through
                // getNewJSONObject and put back in place. For example, index 1 in a three-element
                // array replaces only the second entry.
                int indexClick = getIntent().getIntExtra("index", -1);
                JSONObject oldEndAddress = new JSONObject(jsonArray.get(indexClick).toString());
                oldEndAddress = getNewJSONObject(oldEndAddress, pickedAddress);
                jsonArray.put(indexClick, oldEndAddress);
                // The key is removed before the new array is stored under the same name.
                SharedPreferences.getInstance().removeKey("end");
                SharedPreferences.getInstance().setString("end", jsonArray.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("indexClick===", String.valueOf(this.index));
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        Log.i("enterEdit000", "enterEdit000");
        switch (id) {
            case R.id.city:
                // The current city, type and index go along. After SelectCityActivity, onResume
                // picks up the "selectedCity" preference.
                Intent intent = new Intent(this, SelectCityActivity.class);
                intent.putExtra("city", city.getText().toString());
                intent.putExtra("type", type);
                intent.putExtra("index", index);
                startActivity(intent);
                break;
            case R.id.clear:
                search.setText("");
                break;
            case R.id.query:
                // Forward-geocodes the typed text. The resulting camera move then triggers
                // reverse-geocoding and caching, just as a drag would.
                getLatlon(search.getText().toString());
                break;
            case R.id.submitBtn:
                // Closes without further saving. Any reverse-geocode result written so far stays
                // in preferences.
                finish();
                break;
            case R.id.location:
                // Animates back to the device position kept in App. The camera change that follows
                // leads to a new reverse-geocode.
                aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(App.getInstance().mLatitude, App.getInstance().mLongitude), 15));
                break;
            default:
                break;
        }
    }

    @Override
    public void onMapLoaded() {
        // 添加一个图标，指示地图位置中心点
        aMap.clear();
        addMarkerInScreenCenter();
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        // The new center is reverse-geocoded within a 500 m radius in AMap coordinates. The answer
        // arrives later in onRegeocodeSearched.
        LatLng formatLatLng = cameraPosition.target;
        LatLonPoint latLonPoint = new LatLonPoint(formatLatLng.latitude, formatLatLng.longitude);
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 500, GeocodeSearch.AMAP);
        geocodeSearch.getFromLocationAsyn(query);
        // Stored after the request is sent. If the map moves again before the answer comes,
        // getMapInfo uses the newer point.
        latitude = formatLatLng.latitude;
        longitude = formatLatLng.longitude;
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
        // A failed look-up (e.g. offline) leaves the cached address as it was.
        if (rCode != 1000 || regeocodeResult == null || regeocodeResult.getRegeocodeAddress() == null) {
            return;
        }
        final RegeocodeAddress regeocodeAddress = regeocodeResult.getRegeocodeAddress();
        // Only a successful result with an address reaches the cache update.
        moveMapRefreshSharedPreferences(regeocodeAddress);
    }

    private void moveMapRefreshSharedPreferences(RegeocodeAddress regeocodeAddress) {
        // The city label follows the map, so later suggestion searches are limited to the city
        // under the center.
        city.setText(regeocodeAddress.getCity());
        JSONObject jsonObject = null;
        // Type "0" builds or updates the single "start" object; type "1" updates the entry at
        // index in the "end" array. Any other type changes only the city label and the search
        // text.
        if (type.equals("0")) {
            String cacheInfo = SharedPreferences.getInstance().getString("start");
            if (TextUtils.isEmpty(cacheInfo)) {
                jsonObject = getMapInfo(regeocodeAddress, null);
            } else {
                try {
                    jsonObject = new JSONObject(cacheInfo);
                    jsonObject = getMapInfo(regeocodeAddress, jsonObject);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            SharedPreferences.getInstance().setString("start", jsonObject.toString());
        } else if (type.equals("1")) {
            String endStop = SharedPreferences.getInstance().getString("end");
            JSONArray jsonArray = null;
            if (TextUtils.isEmpty(endStop)) {
                // With no saved destinations, JSONArray.put at index pads the lower slots with
                // nulls. For example, index 2 gives [null, null, entry].
                jsonArray = new JSONArray();
                try {
                    jsonObject = getMapInfo(regeocodeAddress, null);
                    jsonArray.put(index, jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    jsonArray = new JSONArray(endStop);
                    // The existing element at index is cast to JSONObject and updated in place, so
                    // its other keys survive the merge.
                    jsonObject = (JSONObject) jsonArray.get(index);
                    jsonObject = getMapInfo(regeocodeAddress, jsonObject);
                    jsonArray.put(index, jsonObject);
                    SharedPreferences.getInstance().removeKey("end");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            SharedPreferences.getInstance().setString("end", jsonArray.toString());
        }
        Log.i("SharedPreferenceSt===", SharedPreferences.getInstance().getString("start"));
    }

    private JSONObject getMapInfo(RegeocodeAddress regeocodeAddress, JSONObject jsonObject) {
        // The text after the first "区" is kept. For example, "广东省广州市天河区体育西路" gives "体育西路". When
        // there is no "区", indexOf returns -1 and the whole string is kept.
        String address = regeocodeAddress.getFormatAddress();
        address = address.substring(address.indexOf("区") + 1);
        JSONArray locationObj = null;
        try {
            // Coordinates are stored as strings, latitude first, the same as the entries built
            // from input tips.
            locationObj = new JSONArray();
            locationObj.put(0, String.valueOf(latitude));
            locationObj.put(1, String.valueOf(longitude));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (jsonObject == null) {
                jsonObject = new JSONObject();
            }
            // The nearest POI title, when there is one, becomes the entry name and the search
            // text. Otherwise the shortened address is used.
            if (regeocodeAddress.getPois().size() > 0) {
                jsonObject.put("name", regeocodeAddress.getPois().get(0).getTitle());
                search.setText(regeocodeAddress.getPois().get(0).getTitle());
            } else {
                jsonObject.put("name", address);
                search.setText(address);
            }
            jsonObject.put("location", locationObj);
            jsonObject.put("city", regeocodeAddress.getCity());
            jsonObject.put("province", regeocodeAddress.getProvince());
            jsonObject.put("district", regeocodeAddress.getDistrict());
            // people and phone are reset to empty strings, so each reverse-geocode clears any
            // contact values cached in this entry.
            jsonObject.put("people", "");
            jsonObject.put("phone", "");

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
        // Returning true consumes the tap, so the map does not run its default marker-click
        // handling.
        marker.showInfoWindow();
        return true;
    }

    private void addMarkerInScreenCenter() {
        // The camera target is turned into a screen pixel, and the marker is pinned there by
        // setPositionByPixels. It therefore stays at the screen center while the map pans under
        // it.
        LatLng target = aMap.getCameraPosition().target;
        Point screenPosition = aMap.getProjection().toScreenLocation(target);
        // Both branches currently add the same icon with its center on the point.
        if ("0".equals(type)) {
            Log.i("000000", type + "===" + index);
            screenMarker = aMap.addMarker(new MarkerOptions()
                    .anchor(0.5f, 0.5f)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ponit_finish)));
        } else {
            Log.i("111111", type + "===" + index);

            screenMarker = aMap.addMarker(new MarkerOptions()
                    .anchor(0.5f, 0.5f)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ponit_finish)));
        }
        screenMarker.setPositionByPixels(screenPosition.x, screenPosition.y);
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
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

    private void getLatlon(final String name) {
        GeocodeSearch geocodeSearch = new GeocodeSearch(this);
        // A separate listener handles forward geocoding, so its results never reach the activity's
        // empty onGeocodeSearched.
        geocodeSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {
            }

            @Override
            public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {
                // Only a 1000 result code with at least one match moves the map. Other codes are
                // ignored without a log entry.
                if (rCode == 1000) {
                    if (geocodeResult != null && geocodeResult.getGeocodeAddressList() != null &&
                            geocodeResult.getGeocodeAddressList().size() > 0) {
                        // The first match is taken. The camera then jumps without animation, which
                        // ends in onCameraChangeFinish and a reverse-geocode of the new center.
                        GeocodeAddress address = geocodeResult.getGeocodeAddressList().get(0);
                        double latitude = address.getLatLonPoint().getLatitude();//纬度
                        double longitude = address.getLatLonPoint().getLongitude();//经度
                        address.getAdcode();//区域编码
                        Log.e("地理编码", "" + address.getAdcode());
                        Log.e("纬度latitude", "" + latitude);
                        Log.e("经度longititude", "" + longitude);
                        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 15));
                    } else {
                        Log.e("地址名出错", "地址名出错");
                    }
                }
            }
        });
        // name表示地址，第二个参数表示查询城市，中文或者中文全拼，citycode、adcode
        GeocodeQuery query = new GeocodeQuery(name.trim(), "29");
        geocodeSearch.getFromLocationNameAsyn(query);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Text written by code while the box lacks focus, such as the POI title set in getMapInfo,
        // does not start a suggestion search.
        if (searchFocused) {
            String newText = s.toString().trim();
            searchGaode(newText);
        }
    }

    private void searchGaode(String name) {
        Log.i("searchText===", getIntent().getStringExtra("name") + "===" + city.getText().toString());
        // Suggestions are limited to the city shown in the city label; setCityLimit(true) drops
        // results from other cities.
        InputtipsQuery inputquery = new InputtipsQuery(name, city.getText().toString());
        inputquery.setCityLimit(true);
        Inputtips inputTips = new Inputtips(this, inputquery);
        inputTips.setInputtipsListener(this);
        inputTips.requestInputtipsAsyn();
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onGetInputtips(List<Tip> tipList, int rCode) {
        // A new list is made for each successful answer, so earlier rows are dropped.
        if (rCode == 1000) {// 正确返回
            suggestions = new ArrayList<HashMap<String, Object>>();
            // When tipList is null, the list view keeps its previous adapter, while suggestions is
            // already empty.
            if (null != tipList) {
                int size = tipList.size();
                for (int i = 0; i < size; i++) {
                    Tip tip = tipList.get(i);
                    // A tip without a point (e.g. a category or a bus line) names no place and is
                    // left out.
                    if (tip != null && tip.getPoint() != null) {
                        Log.i("tip", tip.getAddress() + "===" + tip.getDistrict() + "===" + tip.getName() + "===" + tip.getPoint().getLatitude() + "===" + tip.getPoint().getLongitude());
                        HashMap<String, Object> map = new HashMap<String, Object>();
                        map.put("name", tip.getName());
                        map.put("address", tip.getDistrict());
                        JSONArray locationArray = new JSONArray();
                        locationArray.put(String.valueOf(tip.getPoint().getLatitude()));
                        locationArray.put(String.valueOf(tip.getPoint().getLongitude()));
                        map.put("location", locationArray);
                        String tipCity = tip.getDistrict();
                        // This splits the district text on "省" and "市". For example, "广东省广州市天河区"
                        // gives province "广东省", city "广州市" and district "天河区". For "北京市朝阳区" there
                        // is no "省", so province is "" and city is "北京市". For "湖北省神农架林区" there is
                        // no "市", so city is "" and district is "神农架林区".
                        int cityEnd = Math.max(tipCity.indexOf("省"), tipCity.indexOf("市")) + 1;
                        // The city starts after any "省" and ends just after whichever of "省" or
                        // "市" comes later in the text.
                        map.put("city", tipCity.substring(tipCity.indexOf("省") + 1, cityEnd));
                        map.put("province", tipCity.substring(0, tipCity.indexOf("省") + 1));
                        map.put("district", tipCity.substring(cityEnd, tipCity.length()));
                        suggestions.add(map);
                    }
                }
                Log.i("listString", suggestions.toString());
                // Each row shows the tip name and its district text in the two text views of
                // item_layout.
                SimpleAdapter adapter = new SimpleAdapter(getApplicationContext(), suggestions,
                        R.layout.item_layout, new String[]{"name", "address"}, new int[]{R.id.poi_field_id,
                        R.id.poi_value_id});
                minputlist.setVisibility(View.VISIBLE);
                minputlist.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
        } else {
            // On a failing code the previous suggestions list and adapter are kept, and only the
            // code is logged.
            Log.d("sssss", "" + rCode);
        }
    }
}

/*
 * Lets the user pick the address of one stop of a line being edited, and stores it as JSON in the
 * shared "editLine" preference. A marker is pinned to the screen centre. Each time the camera
 * stops, the centre is reverse-geocoded and the result is written into entry index of the
 * endDataList array, and the city label and search text are refreshed. The search box asks for
 * input tips limited to the labelled city; choosing one stores that place and hands over to
 * EditLineMapActivity with the same type and index. The query button and a city picked in
 * SelectCityActivity are looked up by name, which only moves the camera. The type and index
 * extras, the city label and the last camera centre are the state these paths share.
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

public class EditLineSelectAddressActivity extends
        AppCompatActivity implements
        AMap.OnMapLoadedListener,
        AMap.OnCameraChangeListener,
        GeocodeSearch.OnGeocodeSearchListener,
        View.OnClickListener,
        AMap.OnMarkerClickListener,
        TextWatcher,
        Inputtips.InputtipsListener,
        AdapterView.OnItemClickListener {

    private static final String TAG = "MapSeleteAddressActivity";
    private MapView mMapView = null;
    private AMap aMap = null;
    /**
     * Marker fixed at a screen pixel position rather than a map coordinate, so the map slides
     * under it while the user drags.
     */
    private Marker screenMarker = null;
    /**
     * Used only to reverse-geocode the camera centre; name lookups in getLatlon build their own
     * instance with a separate listener.
     */
    private GeocodeSearch geocodeSearch = null;
    private Button submitBtn;
    private AutoCompleteTextView search;
    private Button query;
    /**
     * Rows of the latest tip list, in the same order as the adapter, so a clicked position indexes
     * it directly.
     */
    private List<HashMap<String, Object>> listString;
    private ArrayList<Marker> markers = new ArrayList<Marker>();
    public static EditLineSelectAddressActivity addLineSeleteAddressActivity = null;
    /**
     * City label, shown to the user and also passed as the city for tip searches and name lookups;
     * each reverse-geocode result overwrites it.
     */
    private TextView city;
    private ImageView clear;
    private JSONArray endDataList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_selete);
        // initView has to come before initTypeAndIndex, which writes into the city label that
        // initView looks up.
        initView();
        initMapView(savedInstanceState);
        initTypeAndIndex();
        // initTypeAndIndex must run first, because the tips query is limited to the city label it
        // sets.
        // The first resume keeps the stored point; only a later one, back from the city picker,
        // moves to the selected city.
        firstResume = true;
        // Fills the tip list for the name passed in, so matches can show before the user types.
        searchGaode(getIntent().getStringExtra("name"));
    }
    private void initTypeAndIndex() {
        Intent intent = getIntent();
       city.setText(intent.getStringExtra("city"));
        // Type "0" marks a start point (begin icon, remark "start"); any other value marks an end
        // point.
        type = intent.getStringExtra("type");
        // Position of the edited entry in endDataList; -1 when the extra is missing.
        index = intent.getIntExtra("index",-1);
    }
    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
        // 移动到已保存的地点
        initMapPoint();
       if (!firstResume){
           String selectedCity = SharedPreferences.getInstance().getString("selectedCity");
           if (!TextUtils.isEmpty(selectedCity)){
               // The label is set first: getLatlon looks the name up in the labelled city.
               city.setText(selectedCity);
               getLatlon(selectedCity);
           }

       }
        firstResume = false;

    }

    /**
     * 初始化AMap对象
     */
    private void initMapView(Bundle savedInstanceState) {
        mMapView = (MapView) findViewById(R.id.map);
        // The map view has to receive onCreate before getMap is called on it.
        mMapView.onCreate(savedInstanceState);
        if (aMap == null) {
            aMap = mMapView.getMap();
        }
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.setOnMapLoadedListener(this);
        aMap.setOnCameraChangeListener(this);
        aMap.setOnMarkerClickListener(this);
        geocodeSearch = new GeocodeSearch(this);
        geocodeSearch.setOnGeocodeSearchListener(this);
        // Sets the initial camera from the intent; onResume may then re-centre it on the stored
        // entry.
        pointerMove();
    }
    /**
     * The longitude extra alone decides the case: if it is empty, the app's current location is
     * used; otherwise both the latitude and longitude extras are parsed as doubles.
     */
    private void pointerMove() {
        Intent intent = getIntent();
        if (intent == null) {
            movaMap(App.getInstance().mLatitude, App.getInstance().mLongitude);
        } else if (TextUtils.isEmpty(intent.getStringExtra("longitude"))) {
            movaMap(App.getInstance().mLatitude, App.getInstance().mLongitude);
        } else {
            movaMap(Double.valueOf(intent.getStringExtra("latitude")), Double.valueOf(intent.getStringExtra("longitude")));
        }
    }

    /**
     * Jumps without animation to zoom level 15, the level used by every camera move in this class.
     */
    private void movaMap(double mLatitude, double mLongitude) {

        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mLatitude, mLongitude), 15));
    }

    /**
     * 初始化控件
     */
    protected void initView() {
       submitBtn = (Button) findViewById(R.id.submitBtn);
        city = (TextView) findViewById(R.id.city);
        clear = (ImageView) findViewById(R.id.clear);
        search = (AutoCompleteTextView) findViewById(R.id.search);
        minputlist = (ListView) findViewById(R.id.inputlist);
        query = (Button) findViewById(R.id.query);
        city.setOnClickListener(this);
        query.setOnClickListener(this);
        clear.setOnClickListener(this);
        search.clearFocus();
        search.addTextChangedListener(this);
        minputlist.setOnItemClickListener(this);
        submitBtn.setOnClickListener(this);
        search.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // onTextChanged checks this flag to tell typing apart from text set in code.
                fouse = hasFocus;
            }
        });

    }
    private String type;
    private int index;
    @Override
    public void onClick(View view) {
        int id = view.getId();
        Log.i("enterEdit000","enterEdit000");
        switch (id) {
            // Only closes the screen; each reverse-geocode result has already written the current
            // centre into the stored line.
            case R.id.submitBtn:
                finish();
                break;
            case R.id.city:
                // The chosen city comes back through the selectedCity preference, which onResume
                // reads.
                Intent intent = new Intent(this, SelectCityActivity.class);
                intent.putExtra("city", city.getText().toString());
                startActivity(intent);
                break;

            case R.id.location:
                aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(App.getInstance().mLatitude, App.getInstance().mLongitude), 15));
                break;
            case R.id.clear:
                search.setText("");
                break;

            case R.id.query:
                // Looks up the typed text in the labelled city; this only moves the camera.
                getLatlon(search.getText().toString());
                break;

        }
    }

    /**
     * 地图加载完成的回调
     */
    @Override
    public void onMapLoaded() {
        // Clears the map first so that the centre marker is its only overlay.
        aMap.clear();
        addMarkerInScreenCenter();
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

    }

    /**
     * 地图移动结束后,对屏幕中心点做逆地理编码
     */
    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition)
    {
        LatLng target = cameraPosition.target;
        LatLonPoint lp = new LatLonPoint(target.latitude, target.longitude);
        // Searches within 500 (metres in this API) of the centre; GeocodeSearch.AMAP sets the
        // coordinate system of the point.
        RegeocodeQuery query = new RegeocodeQuery(lp, 500, GeocodeSearch.AMAP);
        geocodeSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求
        // Saved for getMapInfo, which runs when the asynchronous result arrives and stores these
        // values as the entry's coordinates.
        latitude = target.latitude;
        longitude = target.longitude;
    }
    private double latitude;
    private double longitude;
    /**
     * 逆地理编码回调
     */
    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        // A failed search (any code but 1000) brings no result and leaves the stored point as it is.
        if (rCode == 1000 && result != null) {
            RegeocodeAddress regeocodeAddress = result.getRegeocodeAddress();
            moveMapRefreshSharedPreferences(regeocodeAddress);
        }
    }
    private String address;
    /**
     * Stores the reverse-geocoded place at entry index of endDataList and rewrites the whole
     * editLine string. If there is no endDataList yet, a fresh array holding only this entry is
     * created, whatever the index. Any failure, such as unparsable stored text or an index outside
     * the array, is logged and nothing is written.
     */
    private void moveMapRefreshSharedPreferences(RegeocodeAddress regeocodeAddress) {
        try {
            // The label is updated even if storing fails below, so later searches use the new
            // city.
            city.setText(regeocodeAddress.getCity());
            //拼接数据
            String editLine = SharedPreferences.getInstance().getString("editLine");
            Log.i("editLine-",editLine+"===");
            JSONObject mapJsonObject = new JSONObject(editLine);
            JSONArray jsonArray = mapJsonObject.optJSONArray("endDataList");
            if (jsonArray==null){
               JSONObject newJSONObject =  getMapInfo(regeocodeAddress,null);
                jsonArray = new JSONArray();
                jsonArray.put(newJSONObject);
                mapJsonObject.put("endDataList", jsonArray);
            }else {
               JSONObject oldJSONObject = (JSONObject) jsonArray.get(index);
              JSONObject newJSONObject =  getMapInfo(regeocodeAddress,oldJSONObject);
                // Putting at an existing index replaces that entry.
                jsonArray.put(index,newJSONObject);
            }
            SharedPreferences.getInstance().setString("editLine", mapJsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private String detailAddress;
    private String area;

    /**
     * Builds or updates an entry from a reverse-geocode result and copies its description into the
     * search box. A null old entry gets a new object tagged with sourceChannels "2C" and a remark
     * of start or end taken from type. An existing entry keeps its other keys, and only its
     * address fields are overwritten. The coordinates come from the latitude and longitude fields,
     * not from the result.
     */
    private JSONObject getMapInfo(RegeocodeAddress regeocodeAddress, JSONObject oldJSONObject) {
        String formatAddress = regeocodeAddress.getFormatAddress();
        // Keeps the text after the first "区": "XX市YY区ZZ路" becomes "ZZ路". With no "区", indexOf
        // gives -1, so the whole string is kept.
        formatAddress = formatAddress.substring(formatAddress.indexOf("区") + 1);
        JSONObject newJSONObject = oldJSONObject;
        if (oldJSONObject==null){
            newJSONObject = new JSONObject();
            try {
                newJSONObject.put("sourceChannels", "2C");

                if ("0".equals(type)) {
                    newJSONObject.put("remark", "start");
                } else {
                    newJSONObject.put("remark", "end");
                }
            } catch (Exception e) {
                e.printStackTrace();
                return newJSONObject;
            }
        }
        try {
            // The first POI title is preferred as the description; the trimmed formatted address
            // is used only when there are no POIs.
            if (regeocodeAddress.getPois().size() > 0) {
                newJSONObject.put("addressDesc", regeocodeAddress.getPois().get(0).getTitle());
                // This setText fires onTextChanged, which searches only when the field has focus.
                search.setText(regeocodeAddress.getPois().get(0).getTitle());
            } else {
                newJSONObject.put("addressDesc", formatAddress);
                search.setText(formatAddress);
            }

            newJSONObject.put("province", regeocodeAddress.getProvince());
            newJSONObject.put("city", regeocodeAddress.getCity());
            newJSONObject.put("county", regeocodeAddress.getDistrict());
            // Stored as numbers here; the tip path stores them as strings through
            // getNewJSONObject.
            newJSONObject.put("latitude", latitude);
            newJSONObject.put("longitude", longitude);
        } catch (Exception e) {
            e.printStackTrace();
            return newJSONObject;
        }
        return newJSONObject;
    }

    /**
     * Stores a chosen tip in editLine. If nothing is stored yet, the tip becomes the only entry of
     * a new line and is tagged as a start. Otherwise its address fields are copied over the entry
     * at the intent's index (0 when the extra is missing) and the line is written back. Failures
     * are logged and leave the stored text as it was.
     */
    private void organizationToAddress(JSONObject newJSONObject) {
        try {
            String editLine = SharedPreferences.getInstance().getString("editLine");
            Log.i("editLine===",editLine.toString());
            if (TextUtils.isEmpty(editLine)){
                newJSONObject.put("sourceChannels", "2C");
                newJSONObject.put("remark", "start");
               endDataList = new JSONArray();
                endDataList.put(newJSONObject);
                // A new line holding the stop as its only entry.
                JSONObject mapJsonObject = new JSONObject();
                mapJsonObject.put("endDataList",endDataList);
                SharedPreferences.getInstance().setString("editLine", mapJsonObject.toString());
            }else {
                JSONObject mapJsonObject = new JSONObject(editLine);
                JSONArray jsonArray = mapJsonObject.optJSONArray("endDataList");
                int entryIndex = getIntent().getIntExtra("index", 0);
                // The entry is copied through its string form, then put back at the same index.
                JSONObject oldJsonObject = new JSONObject(jsonArray.get(entryIndex).toString());
                // The first argument is the target that receives the fields; the second is the
                // tip.
                oldJsonObject=getNewJSONObject(oldJsonObject,newJSONObject);
                jsonArray.put(entryIndex, oldJsonObject);
                mapJsonObject.put("endDataList",jsonArray);
                SharedPreferences.getInstance().removeKey("editLine");
                SharedPreferences.getInstance().setString("editLine", mapJsonObject.toString());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 地理编码回调
     */
    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        marker.showInfoWindow();
        // Returning true marks the click as handled.
        return true;
    }
    /**
     * 在屏幕中心添加一个Marker
     */
    private void addMarkerInScreenCenter() {
        // The marker goes on the screen point of the camera target, which is where the camera is
        // centred.
        LatLng latLng = aMap.getCameraPosition().target;
        Point screenPosition = aMap.getProjection().toScreenLocation(latLng);
        if (getIntent().getStringExtra("type").equals("0")) {

            screenMarker = aMap.addMarker(new MarkerOptions()
                    .anchor(0.5f, 0.5f)
                    .icon(BitmapDescriptorFactory
                            .fromResource(R.drawable.ponit_begin)));

        } else {

            //出发地马克点图标：ponit_begin 目的地马克点图标：ponit_finish
            screenMarker = aMap.addMarker(new MarkerOptions()
                    .anchor(0.5f, 0.5f)
                    .icon(BitmapDescriptorFactory
                            .fromResource(R.drawable.ponit_finish)));
        }
        //设置Marker在屏幕上,不跟随地图移动
        screenMarker.setPositionByPixels(screenPosition.x, screenPosition.y);
    }
    /**
     * Re-centres the camera on the coordinates stored for entry index. An entry without a latitude
     * leaves the camera where it is, and a line with no endDataList sends it to the app's current
     * location. optDouble also parses coordinates that were stored as strings. A bad index or
     * unparsable stored text throws JSONException, which is logged and leaves the camera
     * unchanged.
     */
    private void initMapPoint() {
        try {
            String editLine = SharedPreferences.getInstance().getString("editLine");
            JSONObject mapJsonObject = new JSONObject(editLine);
            JSONArray jsonArray = mapJsonObject.optJSONArray("endDataList");
            if (jsonArray!=null){
                JSONObject oldJsonObject = (JSONObject) jsonArray.get(index);
                if (oldJsonObject!=null&&!oldJsonObject.optString("latitude").equals("")){
                    Log.i("121212","121212");
                    Double latS = oldJsonObject.optDouble("latitude");
                    Double lonS = oldJsonObject.optDouble("longitude");
                    aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latS, lonS), 15));
                }
            }else {
                Log.i("3434343","34343434");
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(App.getInstance().mLatitude, App.getInstance().mLongitude), 15));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        // The map view keeps its own state in the same bundle.
        mMapView.onSaveInstanceState(outState);
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
    }
    private boolean firstResume=false;
    /**
     * Looks up a place name within the labelled city and centres the camera on the first match. It
     * uses a separate GeocodeSearch with its own listener, so its results never reach this
     * activity's empty onGeocodeSearched. A failed search does nothing, and an empty result is
     * only logged.
     */
    private void getLatlon(String name) {
        GeocodeSearch geocodeSearch = new GeocodeSearch(this);
        geocodeSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {

            }

            @Override
            public void onGeocodeSearched(GeocodeResult result, int rCode) {


                if (rCode == 1000) {

                    if (result != null && result.getGeocodeAddressList() != null
                            && result.getGeocodeAddressList().size() > 0) {
                        GeocodeAddress address = result.getGeocodeAddressList().get(0);
                        double latitude = address.getLatLonPoint().getLatitude();//纬度
                        double longititude = address.getLatLonPoint().getLongitude();//经度
                        String adCode = address.getAdcode();//区域编码
                        Log.e("地理编码", adCode + "");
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
        GeocodeQuery query = new GeocodeQuery(name.trim(), city.getText().toString());// 第一个参数表示地址，第二个参数表示查询城市，中文或者中文全拼，citycode、adcode均可
        geocodeSearch.getFromLocationNameAsyn(query);
    }
    private ListView minputlist;

    /**
     * True while the search field has focus.
     */
    private boolean fouse = false;
    @Override
    public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

    }
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Only typing into the focused field starts a tip search; text set in code while the field
        // is unfocused does not.
        if (fouse) {
            String newText = s.toString().trim();
            searchGaode(newText);
        }
    }
    /**
     * Requests tips for the text asynchronously, limited to the labelled city; the results come
     * back to onGetInputtips.
     */
    private void searchGaode(String newText) {
        InputtipsQuery inputquery = new InputtipsQuery(newText, city.getText().toString());
        inputquery.setCityLimit(true);//限制在当前城市
        Inputtips inputTips = new Inputtips(this, inputquery);
        inputTips.setInputtipsListener(this);
        inputTips.requestInputtipsAsyn();
    }
    @Override
    public void afterTextChanged(Editable s) {

    }
    @Override
    public void onGetInputtips(List<Tip> list, int rCode) {
        // On failure the previous list and adapter stay as they were.
        if (rCode == 1000) {
            listString = new ArrayList<HashMap<String, Object>>();
            if (list != null) {
                int size = list.size();

                for (int i = 0; i < size; i++) {
                    Tip inputTip = list.get(i);
                    // A tip without a point (a category or a bus line) names no place to go to.
                    if (inputTip != null && inputTip.getPoint() != null) {
                        HashMap<String, Object> map = new HashMap<String, Object>();
                        map.put("addressDesc", inputTip.getName());
                        map.put("deliveryAddr", inputTip.getDistrict());// 下拉显示的内容
                        map.put("latitude", inputTip.getPoint().getLatitude());
                        map.put("longitude", inputTip.getPoint().getLongitude());
                        // 按“省”“市”把行政区拆成省、市、区县
                        String deliveryAddr = inputTip.getDistrict();

                        // Splits the tip's district text at the first "省" and "市". "A省B市C区" gives
                        // province "A省", city "B市" and county "C区". "B市C区" gives province "", city
                        // "B市" and county "C区". "A省C区" gives province "A省", city "" and county "C区".
                        int provinceIndex = deliveryAddr.indexOf("省");

                        // With neither "省" nor "市" in the text, both indices are -1, so province
                        // and city are "" and the whole text becomes the county.
                        int cityIndex = Math.max(provinceIndex, deliveryAddr.indexOf("市"));
                        String city = deliveryAddr.substring(provinceIndex+1,cityIndex+1);
                        map.put("city",city);
                        String province = deliveryAddr.substring(0,provinceIndex+1);
                        map.put("province",province);
                        map.put("county", deliveryAddr.substring(cityIndex+1,deliveryAddr.length()));
                        listString.add(map);
                    }
                }
                // Shows the name and district of each row in item_layout.
                SimpleAdapter aAdapter = new SimpleAdapter(getApplicationContext(),
                        listString,
                        R.layout.item_layout,
                        new String[]{"addressDesc", "deliveryAddr"},
                        new int[]{R.id.poi_field_id, R.id.poi_value_id});
                // The list is made visible even when no tip passed the filter.
                minputlist.setVisibility(View.VISIBLE);
                minputlist.setAdapter(aAdapter);
                aAdapter.notifyDataSetChanged();
            }
        }
        else {
            Log.d("sssss", rCode + "");
        }
    }
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        try {
            // Position i matches listString because the adapter was built from it.
            HashMap<String, Object> map = listString.get(i);
            movaMap(Double.valueOf(map.get("latitude").toString()),Double.valueOf(map.get("longitude").toString()));
            minputlist.setVisibility(View.GONE);
            search.clearFocus();
            KeyBoardUtil.getInstance().closeKeyBoard(this, search);
            // The map's keys become the JSON fields that getNewJSONObject copies.
            JSONObject jsonObject = new JSONObject(map);
            Log.i("jsonObject---",jsonObject.toString());
            organizationToAddress(jsonObject);
            toEditLineMapActivity();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * finish only marks this activity to close, so the new screen still starts; type and index are
     * passed on unchanged.
     */
    private void toEditLineMapActivity() {
        finish();
        Intent intent = new Intent(EditLineSelectAddressActivity.this,EditLineMapActivity.class);
        intent.putExtra("type",type);
        intent.putExtra("index",index);
        Log.i("typeAndIndex000",type+"==="+index);
        startActivity(intent);
    }
    /**
     * Copies the six address fields of the tip into the target entry with optString, so numbers
     * are stored as text and missing keys as "". Other keys of the target, such as remark, are
     * kept.
     */
    private JSONObject getNewJSONObject(JSONObject newJSONObject, JSONObject jsonObject) throws Exception{
        Log.i("addressDesc---",jsonObject.optString("addressDesc")+"===");
        newJSONObject.put("addressDesc", jsonObject.optString("addressDesc"));
        newJSONObject.put("latitude", jsonObject.optString("latitude"));
        newJSONObject.put("longitude", jsonObject.optString("longitude"));
        newJSONObject.put("province", jsonObject.optString("province"));
        newJSONObject.put("city", jsonObject.optString("city"));
        newJSONObject.put("county", jsonObject.optString("county"));
        return newJSONObject;
    }
}

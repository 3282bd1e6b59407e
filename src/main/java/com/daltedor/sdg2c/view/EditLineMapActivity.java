/*
 * Lets the user place one stop of a route by panning the map under a fixed center marker, and edit
 * that stop's contact fields. The state it shares with other screens is the "editLine" preference
 * string: a JSON object whose "endDataList" array holds the stops, and this screen works on the
 * entry at the intent's index. When the camera stops, a reverse geocode request is sent. Its
 * result fills the address label and writes province, city, county and coordinates into the entry.
 * onResume moves the map to the entry's stored point and fills the text fields from it. A picked
 * phone contact or the confirm button writes fields back into the same entry.
 */
package com.daltedor.sdg2c.view;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.PhoneLookup;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.sdk.android.ams.common.util.StringUtil;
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
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.google.gson.Gson;
import com.daltedor.sdg2c.R;
import com.daltedor.sdg2c.misc.App;
import com.daltedor.sdg2c.utils.PhoneNumberUtils;
import com.daltedor.sdg2c.utils.Prompt;
import com.daltedor.sdg2c.utils.SharedPreferences;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditLineMapActivity extends BaseActivity implements AMap.OnMapLoadedListener,
        AMap.OnCameraChangeListener, GeocodeSearch.OnGeocodeSearchListener, View.OnClickListener {
    private static final String TAG = "AddLineMapActivity";
    private MapView mMapView = null;
    private AMap aMap = null;
    /**
     * Set once the map has loaded; it is positioned by pixels, not by coordinates, so it stays at
     * the same screen spot while the map pans beneath it.
     */
    private Marker screenMarker = null;
    /**
     * Reverse geocoder created in initMapView; its results arrive later through
     * onRegeocodeSearched on this activity.
     */
    private GeocodeSearch geocodeSearch = null;
    private Gson gson;
    private EditText street_num_values, people, phone;
    private Button location, closeEditContact, next, next_step, back, confirm_save_contact;
    private TextView position_info, contactInfo, address, city, mailList_icon;
    private View bottomSheet;
    private BottomSheetBehavior behavior;
    private ArrayList<Marker> markers = new ArrayList<>();
    /**
     * True until the first reverse geocode result has been handled; while true, an existing entry
     * is left untouched so the camera move that restores the saved point does not rewrite it.
     */
    private boolean firstGeocodeResult = true;
    /**
     * Position of the edited entry in "endDataList", read from the intent; -1 when the extra is
     * absent, which makes every jsonArray.get(index) throw a JSONException.
     */
    private int index;
    /**
     * "0" marks a start point, which requires a phone number and gives new entries remark "start";
     * any other value gives remark "end".
     */
    private String type;
    /**
     * Camera target at the last camera stop, recorded in onCameraChangeFinish and copied into the
     * entry by getMapInfo.
     */
    private double latitude;
    private double longitude;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The map is set up before initView so the camera already points at the stored location.
        // Removing "selectedCity" makes onResume show the app's city until a new value is stored.
        super.onCreate(savedInstanceState);
        initMapView(savedInstanceState);
        initTypeAndIndex();
        getToolbarTitle().setText("西安");
        initView();
        SharedPreferences.getInstance().removeKey("selectedCity");
    }

    /**
     * Reads "type" and "index" once; selectAddress may later reassign them with the same values.
     */
    private void initTypeAndIndex() {
        Intent intent = getIntent();
        type = intent.getStringExtra("type");
        index = intent.getIntExtra("index", -1);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_line_map;
    }

    /**
     * 初始化地图
     *
     * @param savedInstanceState
     */
    private void initMapView(Bundle savedInstanceState) {
        // MapView.onCreate must receive the saved state before getMap is called. The listeners
        // route camera stops and geocode results back to this activity, and the camera starts on
        // the app's last location at zoom 15.
        mMapView = (MapView) findViewById(R.id.map);
        mMapView.onCreate(savedInstanceState);
        if (aMap == null) {
            aMap = mMapView.getMap();
        }
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.setOnCameraChangeListener(this);
        aMap.setOnMapLoadedListener(this);
        geocodeSearch = new GeocodeSearch(this);
        geocodeSearch.setOnGeocodeSearchListener(this);
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(App.getInstance().mLatitude,
                App.getInstance().mLongitude), 15));
    }

    @Override
    protected void initView() {
        // Reused layout: the close button is hidden, and the toolbar title view doubles as the
        // city label.
        closeEditContact = (Button) findViewById(R.id.closeEditContact);
        closeEditContact.setVisibility(View.GONE);
        street_num_values = (EditText) findViewById(R.id.street_num_values);//室号
        people = (EditText) findViewById(R.id.people);//工作联系人
        phone = (EditText) findViewById(R.id.phone);//联系电话
        confirm_save_contact = (Button) findViewById(R.id.confirm_save_contact);
        mailList_icon = (TextView) findViewById(R.id.mailList_icon);
        contactInfo = (TextView) findViewById(R.id.contactInfo);
        // The heading text comes from the launching screen's "contactTitle" extra.
        String contactTitle = getIntent().getStringExtra("contactTitle");
        contactInfo.setText(contactTitle);//联系信息title
        address = (TextView) findViewById(R.id.address);//最近收发货地址
        city = (TextView) findViewById(R.id.toolbar_title);//城市
        location = (Button) findViewById(R.id.location); //定位
        position_info = (TextView) findViewById(R.id.position_info);
        location.setOnClickListener(this);
        mailList_icon.setOnClickListener(this);
        confirm_save_contact.setOnClickListener(this);
        position_info.setOnClickListener(this);
        city.setText(App.getInstance().mCity);
        initBottomBehavior();
    }

    /**
     * The callback ignores every state change and slide, so the sheet follows the behavior's
     * default handling.
     */
    private void initBottomBehavior() {
        bottomSheet = findViewById(R.id.bottom_sheet);
        behavior = BottomSheetBehavior.from(bottomSheet);
        behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            }
        });
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onClick(View view) {
        // Tapping the address label opens the address picker and closes this screen at once, so
        // the picker's result is not returned here.
        int viewId = view.getId();
        switch (viewId) {
            case R.id.location://定位
                // animateCamera rather than moveCamera, so the jump back to the user's location is
                // shown; the camera stop then triggers a new reverse geocode.
                aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(App.getInstance().mLatitude,
                        App.getInstance().mLongitude), 15));
                break;
            case R.id.mailList_icon://mailList入口按钮
                showMailList();
                break;
            case R.id.confirm_save_contact://确定按钮
                saveContactInfo(type, index);
                break;
            case R.id.position_info://选择地址
                selectAddress(type,index);
                finish();
                break;
        }
    }

    /**
     * The picker gets the entry index, the type, the city shown in the toolbar and the current
     * label text. Any exception from starting it is only logged.
     */
    private void selectAddress(String addressType,int addressIndex) {
        try{
            type = addressType;
            index = addressIndex;
            Intent intent = new Intent(this, EditLineSelectAddressActivity.class);
            intent.putExtra("index", index);
            intent.putExtra("city", getToolbarTitle().getText());
            intent.putExtra("type", type);
            intent.putExtra("name", position_info.getText().toString());
            startActivity(intent);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 显示mailList
     */
    private void showMailList() {
        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS);
        // The picker opens only when the permission is already held.
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            // Request code 100 identifies the permission request; the picker itself uses request
            // code 0, which onActivityResult handles.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, 100);
        } else {
            Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
            startActivityForResult(intent, 0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 0 (the contact picker) is handled. Null data, as when the picker is
        // cancelled, returns before super is called. The written contact reaches the text fields
        // because onResume runs after this callback and refills them.
        switch (requestCode) {
            case 0:
                if (data != null) {
                    Uri uri = data.getData();
                    String[] contacts = getPhoneContacts(uri);
                    saveMailListToSharedPreferences(contacts);
                }else {
                    return;
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Writes the picked name and number into the entry at index, with spaces stripped from the
     * number, e.g. "138 0000 0000" becomes "13800000000". A null array or a missing list throws
     * inside the try and is only logged, so nothing is stored.
     */
    private void saveMailListToSharedPreferences(String[] contact) {
        try{
            String editLine = SharedPreferences.getInstance().getString("editLine");
            if (!TextUtils.isEmpty(editLine)) {
                JSONObject jsonObject = new JSONObject(editLine);
                if (jsonObject != null) {
                    JSONArray jsonArray = jsonObject.optJSONArray("endDataList");
                    JSONObject entry = (JSONObject) jsonArray.get(index);
                    if (entry != null) {
                        entry.put("consignee", contact[0]);//名字
                        entry.put("phone", contact[1].replace(" ", ""));//电话
                    }
                }
                SharedPreferences.getInstance().setString("editLine", jsonObject.toString());
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 获取联系人的方法
     */
    private String[] getPhoneContacts(Uri uri) {
        // Index 0 holds the display name and index 1 the first phone number, "" for a contact
        // without a number. Returns null when the contact query returns no cursor.
        String[] contact = new String[2];
        //得到ContentResolver对象
        ContentResolver cr = getContentResolver();
        //取得电话本中开始一项的光标
        Cursor cursor = cr.query(uri, null, null, null, null);
        if (cursor != null) {
            // The picked contact row gives the display name and the contact _ID. The _ID then
            // selects rows of the phone data table, whose "data1" column holds the number.
            cursor.moveToFirst();
            //取得联系人姓名
            int nameFieldColumnIndex = cursor.getColumnIndex(PhoneLookup.DISPLAY_NAME);
            contact[0] = cursor.getString(nameFieldColumnIndex);
            //取得电话号码
            String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
            Cursor phoneCursor = cr.query(Phone.CONTENT_URI, null,
                    Phone.CONTACT_ID + "=" + contactId, null, null);
            if (phoneCursor != null) {
                // Only the first phone row is used; a contact with several numbers yields just
                // one.
                contact[1] = phoneCursor.moveToFirst() ? phoneCursor.getString(phoneCursor.getColumnIndex("data1")) : "";
                phoneCursor.close();
            }
            cursor.close();
        } else {
            contact = null;
        }
        return contact;
    }

    /**
     * Every check runs even after one fails, so several prompts can show at once. For example,
     * type "0" with an empty phone and an empty address shows two prompts and returns false.
     */
    private boolean validateContactInfo() {
        boolean valid = true;
        String contactPhone = phone.getText().toString();//联系人电话
        String position = position_info.getText().toString();//联系人的地址
        //发货点的联系电话为必选项
        if ("0".equals(type) && StringUtil.isEmpty(contactPhone)) {
            Prompt.show("请填写联系电话");
            valid = false;
        }
        // A non-empty number must pass isNum for any type, so an optional number still has to be
        // well formed.
        if (!StringUtil.isEmpty(contactPhone)) {
            if (!PhoneNumberUtils.getInstance().isNum(contactPhone)) {
                Prompt.show("电话格式不正确");
                valid = false;
            }
        }
        if (StringUtil.isEmpty(position)) {
            if ("0".equals(type)) {
                Prompt.show("请选择发货地址");
            } else if ("1".equals(type)) {
                Prompt.show("请选择收货地址");
            }
            valid = false;
        }
        return valid;
    }

    /**
     * 确认保存联系人信息
     */
    private void saveContactInfo(String type, int index) {
        // On success, the four text fields overwrite the same keys in the entry at index, the
        // whole object is stored again and the screen closes. Invalid input or a missing list
        // leaves the screen open.
        if (validateContactInfo()) {
            try {
                String editLine = SharedPreferences.getInstance().getString("editLine");
                if (!TextUtils.isEmpty(editLine)) {
                    JSONObject jsonObject = new JSONObject(editLine);
                    JSONArray jsonArray = jsonObject.optJSONArray("endDataList");
                    if (jsonArray != null) {
                        JSONObject entry = (JSONObject) jsonArray.get(index);
                        entry.put("addressDesc", position_info.getText().toString());//联系人地址
                        entry.put("deliveryAddr", street_num_values.getText().toString());//室号
                        entry.put("consignee", people.getText().toString());//联系人名字
                        entry.put("phone", phone.getText().toString());//联系人电话
                        jsonArray.put(index, entry);
                        SharedPreferences.getInstance().setString("editLine", jsonObject.toString());
                        finish();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 当地图的状态改变时触发此回调。改变中
     *
     * @param cameraPosition
     */
    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
    }

    /**
     * 当地图的状态改变时触发此回调。停止移动。
     *
     * @param cameraPosition
     */
    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        // Asks for addresses within a 500 m radius of the new center, using AMap coordinates. The
        // reply arrives later through onRegeocodeSearched.
        LatLng target = cameraPosition.target;
        LatLonPoint latLonPoint = new LatLonPoint(target.latitude, target.longitude);
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 500, GeocodeSearch.AMAP);
        geocodeSearch.getFromLocationAsyn(query);
        // getMapInfo reads these fields when the reply arrives, so it stores the center of the
        // latest camera stop.
        latitude = target.latitude;
        longitude = target.longitude;
    }

    /**
     * 根据 经纬度 解析地址
     *
     * @param regeocodeResult
     * @param rCode
     */
    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
        // A failed search (any code but 1000) brings no result and leaves the stored point as it is.
        if (rCode == 1000 && regeocodeResult != null) {
            RegeocodeAddress regeocodeAddress = regeocodeResult.getRegeocodeAddress();
            moveMapRefreshSharedPreferences(regeocodeAddress);
        }
    }

    /**
     * 移动地图并刷新本地缓存
     */
    private void moveMapRefreshSharedPreferences(RegeocodeAddress regeocodeAddress) {
        // The toolbar shows the result's city. If the list is absent, a new list with one new
        // entry is created. If it exists, the entry at index is updated, except on the first
        // result. An empty "editLine" makes new JSONObject throw before anything is stored, so the
        // flag stays true.
        try {
            getToolbarTitle().setText(regeocodeAddress.getCity());
            String editLine = SharedPreferences.getInstance().getString("editLine");
            JSONObject jsonObject = new JSONObject(editLine);
            JSONArray jsonArray = jsonObject.optJSONArray("endDataList");
            if (jsonArray == null) {
                jsonArray = new JSONArray();
                JSONObject newEntry = getMapInfo(regeocodeAddress, null);
                jsonArray.put(newEntry);
            } else if (!firstGeocodeResult) {
                // 首次回调不覆盖已保存的点
                JSONObject entry = getMapInfo(regeocodeAddress, (JSONObject) jsonArray.get(index));
                jsonArray.put(index, entry);
            }
            // Puts the list back under its key, which matters only when a new list was created
            // above.
            jsonObject.put("endDataList", jsonArray);
            SharedPreferences.getInstance().setString("editLine", jsonObject.toString());
            // Cleared after the first handled result, so every later camera stop updates the
            // entry.
            firstGeocodeResult = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private JSONObject getMapInfo(RegeocodeAddress regeocodeAddress, JSONObject jsonObject) {
        // Keeps the text after the first "区". For example, "AB市CD区EF路" becomes "EF路"; with no "区",
        // indexOf gives -1 and substring(0) keeps the whole string.
        String formatAddress = regeocodeAddress.getFormatAddress();
        formatAddress = formatAddress.substring(formatAddress.indexOf("区") + 1);
        try {
            // A null entry becomes a new object tagged "start" or "end" by type. A given entry is
            // changed in place and returned.
            if (jsonObject == null) {
                jsonObject = new JSONObject();
                if ("0".equals(type)) {
                    jsonObject.put("remark", "start");
                } else {
                    jsonObject.put("remark", "end");
                }
            }
            // The label prefers the first nearby point of interest's title and falls back to the
            // trimmed address. Only the region fields and the coordinates go into the entry.
            if (regeocodeAddress.getPois().size() > 0) {
                position_info.setText(regeocodeAddress.getPois().get(0).getTitle());
            } else {
                position_info.setText(formatAddress);
            }
            jsonObject.put("province", regeocodeAddress.getProvince());
            jsonObject.put("city", regeocodeAddress.getCity());
            jsonObject.put("county", regeocodeAddress.getDistrict());
            jsonObject.put("latitude", latitude);
            jsonObject.put("longitude", longitude);
            Log.i("returnjsonObject===", jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * 根据解析 地址 --> 经纬度
     *
     * @param geocodeResult
     * @param rCode
     */
    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {

    }

    /**
     * 地图加载完成
     */
    @Override
    public void onMapLoaded() {
        // Removes any overlays present before placing the single center marker.
        aMap.clear();
        addMarkerInScreenCenter();
    }

    /**
     * 在屏幕中心添加一个Marker
     */
    private void addMarkerInScreenCenter() {
        // Takes the screen pixel of the current target. setPointToCenter makes the map treat a
        // point 350 px higher as its center, and the marker is pinned to that same pixel. For a
        // target at (540, 960), both become (540, 610).
        LatLng latLng = aMap.getCameraPosition().target;
        Log.i("坐标:", latLng.latitude + "," + latLng.longitude);
        Point screenPosition = aMap.getProjection().toScreenLocation(latLng);
        screenMarker = aMap.addMarker(new MarkerOptions()
                //设置Marker在屏幕上,不跟随地图移动
                .anchor(0.5f, 0.5f)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_point)));
        //设置Marker offset
        aMap.setPointToCenter(screenPosition.x, screenPosition.y - 350);
        screenMarker.setPositionByPixels(screenPosition.x, screenPosition.y - 350);
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        // Forwards the map's own state into the bundle so it can be restored through initMapView.
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The MapView needs its host's pause and destroy calls passed on to release its resources.
        mMapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }

    @Override
    protected void onResume() {
        // Order matters: the camera is moved to the saved point first, which also leads to a
        // camera stop and a geocode. Then the fields are filled, and the title uses a stored
        // "selectedCity" if one exists, otherwise the app's city.
        super.onResume();
        mMapView.onResume();
        initMapPoint();
        fillTextValueForMailList();
        String selectedCity = SharedPreferences.getInstance().getString("selectedCity");
        if (!StringUtil.isEmpty(selectedCity)) {
            getToolbarTitle().setText(selectedCity);
        } else {
            getToolbarTitle().setText(App.getInstance().mCity);
        }
    }

    /**
     * 每个线路的选择收货人信息
     */
    private void fillTextValueForMailList() {
        // An empty "editLine" clears all fields. An empty list leaves them as they are. Any parse
        // or index error is only logged.
        try {
            String editLine = SharedPreferences.getInstance().getString("editLine");
            Log.i("editLine=====",editLine);
            if (!TextUtils.isEmpty(editLine)) {
                JSONObject jsonObject = new JSONObject(editLine);
                JSONArray jsonArray = jsonObject.optJSONArray("endDataList");
                if (jsonArray != null && jsonArray.length() > 0) {
                    JSONObject entry = (JSONObject) jsonArray.get(index);
                    organizeFillTextValue(entry);
                }

            } else {
                organizeFillTextValue(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * optString returns "" for missing keys, so a partial entry shows blank fields instead of
     * "null".
     */
    private void organizeFillTextValue(JSONObject jsonObject) {
        if (jsonObject != null) {
            Log.i("name===00",jsonObject.optString("addressDesc"));
            position_info.setText(jsonObject.optString("addressDesc"));
            street_num_values.setText(jsonObject.optString("deliveryAddr"));
            people.setText(jsonObject.optString("consignee"));
            phone.setText(jsonObject.optString("phone"));
        } else {
            // Both branches set the same empty label; for any other index the label keeps its
            // current text, while the three input fields are always cleared.
            if (index == 0) {
                position_info.setText("");
            } else if (1 == index) {
                position_info.setText("");
            }
            street_num_values.setText("");
            people.setText("");
            phone.setText("");
        }
    }

    /**
     * 初始化地图点
     */
    private void initMapPoint() {
        // Without stored data, the map goes to the app's location. Otherwise it goes to the
        // entry's saved coordinates at zoom 15; optDouble gives NaN for a missing coordinate. Only
        // JSONException is caught here.
        try {
            String editLine = SharedPreferences.getInstance().getString("editLine");
            if (TextUtils.isEmpty(editLine)) {
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(App.getInstance().mLatitude,
                        App.getInstance().mLongitude), 15));
            } else {
                JSONObject jsonObject = new JSONObject(editLine);
                Log.i("editLineJson--",jsonObject.toString());
                JSONObject entry = (JSONObject) jsonObject.optJSONArray("endDataList").get(index);
                Log.i("index===",index+"====="+jsonObject.optJSONArray("endDataList").length()+"==="+entry);
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(entry.optDouble("latitude"),
                        entry.optDouble("longitude")), 15));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}

/*
 * Lets the user pick a start or end point by panning a map under a fixed center marker,
 * reverse-geocoding each resting camera position, and keeps the chosen address and contact as JSON
 * in shared preferences. The intent's "type" picks the target: "0" edits the single object under
 * "addLineStart", and "1" edits the element at "index" of the array under "addLineEnd". onResume
 * re-reads type and index, moves the camera to any stored point and refills the form from storage.
 * Each camera stop starts a geocode query, and its result overwrites the stored location fields;
 * the exception is the first result when an entry already exists. A phone-book pick or the confirm
 * button writes name, phone and address back into the same entry.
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
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.google.gson.Gson;
import com.daltedor.sdg2c.R;
import com.daltedor.sdg2c.misc.App;
import com.daltedor.sdg2c.misc.UserAction;
import com.daltedor.sdg2c.utils.PhoneNumberUtils;
import com.daltedor.sdg2c.utils.Prompt;
import com.daltedor.sdg2c.utils.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself for map load, camera, marker, geocode and click events, all wired up in
 * initMapView and initView.
 */
public class AddLineMapActivity extends BaseActivity implements AMap.OnMapLoadedListener, AMap.OnCameraChangeListener, GeocodeSearch.OnGeocodeSearchListener, View.OnClickListener, AMap.OnMarkerClickListener {
    private static final String TAG = "AddLineMapActivity";
    private MapView mMapView = null;
    private AMap aMap = null;
    private Marker screenMarker = null;
    private Gson gson;
    private TextView city;
    private EditText people;
    private EditText phone;
    private Button back;
    private Button next;
    /**
     * 地理位置编码
     */
    private GeocodeSearch geocodeSearch = null;
    private ArrayList<Marker> markers = new ArrayList<>();
    private BottomSheetBehavior behavior;
    private Button confirm_save_contact;
    private TextView mailList_icon;
    private TextView contactInfo;
    private Button closeEditContact;
    private View bottomSheet;
    /**
     * Stays true until one geocode result has been handled without an exception. While it is true,
     * a stored entry that already exists is not overwritten, so opening the screen does not
     * replace saved fields with the initial camera position.
     */
    private boolean firstGeocodeResult = true;
    /**
     * Position of the edited element inside the "addLineEnd" array; -1 when the intent carries no
     * "index".
     */
    private int index;
    private String type;
    /**
     * Last camera target, set in onCameraChangeFinish; getMapInfo writes whatever this and
     * latitude hold when a geocode result arrives.
     */
    private double longitude;
    private TextView position_info;
    private EditText street_num_values;
    private double latitude;
    private Button next_step,location;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Type and index are read before the views are set up because initView uses type to decide
        // whether to prefill the phone field.
        super.onCreate(savedInstanceState);
        initTypeAndIndex();
        initMapView(savedInstanceState);
        initView();
    }

    private void initTypeAndIndex() {
        Intent intent = getIntent();
        type = intent.getStringExtra("type");
        index = intent.getIntExtra("index", -1);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_line_map;
    }

    private void initMapView(Bundle savedInstanceState) {
        mMapView = findViewById(R.id.map);
        // The MapView needs the activity lifecycle forwarded; this class forwards onCreate,
        // onResume, onPause, onDestroy and the saved state to it.
        mMapView.onCreate(savedInstanceState);
        if (aMap == null) {
            aMap = mMapView.getMap();
        }
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.setOnMapLoadedListener(this);
        aMap.setOnCameraChangeListener(this);
        aMap.setOnMarkerClickListener(this);
        // Reverse-geocode results for camera stops come back asynchronously to onRegeocodeSearched
        // on this activity.
        geocodeSearch = new GeocodeSearch(this);
        geocodeSearch.setOnGeocodeSearchListener(this);
        // Starts at the app's current coordinates at zoom 15; onResume may move the camera again
        // to a stored point.
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(App.getInstance().mLatitude, App.getInstance().mLongitude), 15));
    }

    /**
     * 初始化页面
     */
    @Override
    protected void initView() {
        city = findViewById(R.id.city);
        street_num_values = findViewById(R.id.street_num_values);
        position_info = findViewById(R.id.position_info);
        people = findViewById(R.id.people);
        phone = findViewById(R.id.phone);
        Log.i("typeaaa---", type + "===" + UserAction.getInstance().getLocalUser().getPhone());
        // Only the start entry gets the logged-in user's phone here. fillTextValueForMailList in
        // onResume may replace this value with a stored one.
        if ("0".equals(type)) {
            phone.setText(UserAction.getInstance().getLocalUser().getPhone());
        }
        confirm_save_contact = findViewById(R.id.confirm_save_contact);
        mailList_icon = findViewById(R.id.mailList_icon);
        closeEditContact = findViewById(R.id.closeEditContact);
        closeEditContact.setVisibility(View.GONE);
        contactInfo = findViewById(R.id.contactInfo);//联系人标题
        // The contact section title comes from the intent extra "contactTitle".
        final String contactTitle = getIntent().getStringExtra("contactTitle");
        contactInfo.setText(contactTitle);
        location = findViewById(R.id.location);
        location.setOnClickListener(this);
        mailList_icon.setOnClickListener(this);
        confirm_save_contact.setOnClickListener(this);
        position_info.setOnClickListener(this);
        initBottomBehavior();
    }

    private void initBottomBehavior() {
        bottomSheet = findViewById(R.id.bottom_sheet);
        // The callback only attaches the sheet behaviour; both handlers are empty, so state
        // changes and slides have no effect here.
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


    /**
     * 地图移动到存在起点位置
     */
    private void initMapPoint() {
        try {
            // For "0", the camera goes to the stored start coordinates, or to the app location
            // when nothing is stored.
            if ("0".equals(type)) {
                Log.i("1111", "1111");
                String addLineStart = SharedPreferences.getInstance().getString("addLineStart");
                if (TextUtils.isEmpty(addLineStart)) {
                    aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(App.getInstance().mLatitude, App.getInstance().mLongitude), 15));
                } else {
                    JSONObject jsonObject = new JSONObject(addLineStart);
                    Double mLatitude = jsonObject.optDouble("latitude");
                    Double mLongitude = jsonObject.optDouble("longitude");
                    aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mLatitude, mLongitude), 15));
                }
            } else if ("1".equals(type)) {
                Log.i("2222", "2222");
                String addLineEnd = SharedPreferences.getInstance().getString("addLineEnd");
                Log.i("addLineEnd---",addLineEnd);
                // For "1" with a stored array, the camera moves only if the element at index has a
                // non-empty latitude string. A blank entry from getNullJSONObject has latitude "",
                // so the camera stays where it was.
                if (!TextUtils.isEmpty(addLineEnd)) {
                    Log.i("null","null");
                    JSONArray jsonArray = new JSONArray(addLineEnd);
                    // JSONArray.get throws JSONException for an out-of-range index such as -1; the
                    // catch below logs it and leaves the camera unchanged.
                    JSONObject endJsonObject = (JSONObject) jsonArray.get(index);
                    if (endJsonObject!=null&&!endJsonObject.optString("latitude").equals("")){
                        Double mLatitude = endJsonObject.optDouble("latitude");
                        Double mLongitude = endJsonObject.optDouble("longitude");
                        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mLatitude, mLongitude), 15));
                    }
                }else{
                    aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(App.getInstance().mLatitude, App.getInstance().mLongitude), 15));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        switch (viewId) {
            // Confirm saves the form, and the screen finishes only if validation and the write
            // both succeed.
            case R.id.confirm_save_contact:
                saveContactInfo(type, index);
                break;
            case R.id.location:
                // Animates back to the app's current location; the resulting camera stop triggers
                // a reverse geocode just like a manual pan.
                aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(App.getInstance().mLatitude,App.getInstance().mLongitude), 15));
                break;
            case R.id.mailList_icon:
                showMailList();
                break;
            case R.id.position_info:
                // Starts the address picker and then closes this screen right after starting it.
                selectAddress(type, index);
                finish();
                break;
            default:
                break;
        }

    }



    /**
     * 选择起点/终点地址
     *
     * @param type  0:起点，1：终点
     * @param index 终点索引
     */
    private void selectAddress(String type, int index) {
        try {
            Log.i("asdf", type + "===" + index);
            this.type = type;
            // Callers pass the current fields, so these assignments keep type and index as they
            // were.
            this.index = index;
            Intent intent = new Intent(this, AddLineSelectAddressActivity.class);
            intent.putExtra("index", index);
            // The toolbar title holds the city, set in onResume or from the latest geocode result.
            intent.putExtra("city", getToolbarTitle().getText());
            intent.putExtra("type", type);
            intent.putExtra("name", position_info.getText().toString());
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示通讯录
     */
    private void showMailList() {
        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS);
        // When READ_CONTACTS is not granted, this call only requests it with code 100 and does not
        // open the picker.
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, 100);
        } else {
            Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
            // Request code 0 is the one onActivityResult handles.
            startActivityForResult(intent, 0);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 0 is handled, and resultCode is not checked. A null intent, as from a
        // cancelled pick, returns before super is called.
        switch (requestCode) {
            case 0:
                if (data != null) {
                    Uri uri = data.getData();
                    String[] contacts = getPhoneContacts(uri);
                    // Only storage is updated here. Because onActivityResult runs before onResume,
                    // fillTextValueForMailList then shows the picked name and number in the form.
                    saveMailListToSharedPreferences(contacts);
                } else {
                    return;
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 将选中的联系人保存到SharedPreferences
     */
    private void saveMailListToSharedPreferences(String[] contact) {
        try {
            String addLineEnd = SharedPreferences.getInstance().getString("addLineEnd");
            String addLineStart = SharedPreferences.getInstance().getString("addLineStart");
            // The start entry is updated only if one is already stored. The number loses its
            // spaces, e.g. "138 0000 0000" becomes "13800000000".
            if ("0".equals(type) && !TextUtils.isEmpty(addLineStart)) {
                JSONObject jsonObject = new JSONObject(addLineStart);
                jsonObject.put("consignee", contact[0]);
                jsonObject.put("phone", contact[1].replace(" ", ""));
                SharedPreferences.getInstance().setString("addLineStart", jsonObject.toString());
            }
            if ("1".equals(type) && !StringUtil.isEmpty(addLineEnd)) {
                JSONArray jsonArray = new JSONArray(addLineEnd);
                // The element at index is copied, given the contact fields and put back. The array
                // is written back even when it is empty.
                if (jsonArray.length() > 0) {
                    JSONObject jsonObject = new JSONObject(jsonArray.get(index).toString());
                    jsonObject.put("consignee", contact[0]);
                    jsonObject.put("phone", contact[1].replace(" ", ""));
                    jsonArray.put(index, jsonObject);
                }
                SharedPreferences.getInstance().setString("addLineEnd", jsonArray.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取手机联系人电话
     */
    private String[] getPhoneContacts(Uri uri) {
        // contact[0] is the display name and contact[1] is the number from the first phone row, ""
        // for a contact without a number. contact[1] stays null when the phone query gives no
        // cursor, and the method returns null when the contact cursor is null.
        String[] contact = new String[2];
        //得到ContentResolver对象
        ContentResolver cr = getContentResolver();
        //取得电话本中开始一项的光标
        Cursor cursor = cr.query(uri, null, null, null, null);
        if (cursor != null) {
            // Only the first row of the picked contact's cursor is read.
            cursor.moveToFirst();
            //取得联系人姓名
            int nameFieldColumnIndex = cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME);
            contact[0] = cursor.getString(nameFieldColumnIndex);
            //取得电话号码
            String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
            // The phone rows are selected by CONTACT_ID equal to the picked contact's _ID, built
            // into the selection string.
            Cursor phoneCursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + contactId, null, null);
            if (phoneCursor != null) {
                // "data1" is the column behind Phone.NUMBER, so this reads the first number of the
                // contact.
                contact[1] = phoneCursor.moveToFirst() ? phoneCursor.getString(phoneCursor.getColumnIndex("data1")) : "";
                phoneCursor.close();
            }
            cursor.close();
        } else {
            return null;
        }
        return contact;
    }

    /**
     * 校验填写信息
     */
    private boolean validateContactInfo() {
        // Every check runs, so several prompts can show at once. The phone is required only for
        // type "0"; for any type a non-empty phone must pass isNum. An address text is required
        // for both types.
        boolean valid = true;
        String contactName = people.getText().toString();
        String contactPhone = phone.getText().toString();
        String position = position_info.getText().toString();
        if ("0".equals(type) && StringUtil.isEmpty(contactPhone)) {
            Prompt.show("请填写联系电话");
            valid = false;
        }
        if (!StringUtil.isEmpty(contactPhone) && !PhoneNumberUtils.getInstance().isNum(contactPhone)) {
            Prompt.show("电话格式不正确");
            valid = false;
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
     * 保存填写的联系人信息
     */
    private void saveContactInfo(String type, int index) {
        // On success the form values are merged into the stored entry and the screen finishes.
        if (validateContactInfo()) {
            try {
                if ("0".equals(type)) {
                    // An empty stored start string makes the JSONObject constructor throw; the
                    // catch logs it and finish is skipped, so the screen stays open.
                    JSONObject jsonObject = new JSONObject(SharedPreferences.getInstance().getString("addLineStart"));
                    jsonObject = getConfirmInfo(jsonObject);
                    Log.i("jsonObject==", jsonObject.toString());
                    SharedPreferences.getInstance().setString("addLineStart", jsonObject.toString());
                } else if ("1".equals(type)) {
                    String addLineEnd = SharedPreferences.getInstance().getString("addLineEnd");
                    // For "1" with nothing stored, nothing is written but the screen still
                    // finishes.
                    if (!TextUtils.isEmpty(addLineEnd)) {
                        JSONArray jsonArray = new JSONArray(addLineEnd);
                        // The element is edited in place and put back at the same index, so other
                        // end entries stay as they were.
                        JSONObject jsonObject = (JSONObject) jsonArray.get(index);
                        jsonObject = getConfirmInfo(jsonObject);
                        jsonArray.put(index, jsonObject);
                        SharedPreferences.getInstance().setString("addLineEnd", jsonArray.toString());
                    }
                }
                finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Overwrites only the four form keys on the given object and returns that same object.
     * Coordinates, city, province and county from earlier geocode results stay untouched.
     */
    private JSONObject getConfirmInfo(JSONObject jsonObject) throws Exception {
        jsonObject.put("addressDesc", position_info.getText().toString());
        jsonObject.put("deliveryAddr", street_num_values.getText().toString());
        jsonObject.put("consignee", people.getText().toString());
        jsonObject.put("phone", phone.getText().toString());
        return jsonObject;
    }

    @Override
    public void onMapLoaded() {
        // Waits for the map to load before adding the marker, because the projection from
        // coordinates to screen pixels is needed to place it.
        aMap.clear();
        addMarkerInScreenCenter();
    }


    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        // Each camera stop queries the address within 500 m of the new target using AMap
        // coordinates.
        LatLng target = cameraPosition.target;
        LatLonPoint latLonPoint = new LatLonPoint(target.latitude, target.longitude);
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 500, GeocodeSearch.AMAP);
        geocodeSearch.getFromLocationAsyn(query);

        // The coordinates are stored at once, before the asynchronous result arrives.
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
     * 地图移动刷新sharedPreference
     */
    private void moveMapRefreshSharedPreferences(RegeocodeAddress regeocodeAddress) {
        try {
            Log.i("type=-=-", "===" + type + "===" + index);
            // The toolbar city follows every successful reverse geocode.
            getToolbarTitle().setText(regeocodeAddress.getCity());
            if ("0".equals(type)) {
                Log.i("type=-=-000", "===" + type + "===" + index);
                String addLineStart = SharedPreferences.getInstance().getString("addLineStart");
                // When no start is stored, a new object is built from the result, even on the
                // first result.
                if (TextUtils.isEmpty(addLineStart)) {
                    Log.i("type=-=-111", "===" + type + "===" + index);
                    JSONObject jsonObject = getMapInfo(regeocodeAddress, null);
                    SharedPreferences.getInstance().setString("addLineStart", jsonObject.toString());
                } else if (!firstGeocodeResult) {
                    Log.i("type=-=-222", "===" + type + "===" + index);
                    JSONObject jsonObject = new JSONObject(addLineStart);
                    jsonObject = getMapInfo(regeocodeAddress, jsonObject);
                    SharedPreferences.getInstance().setString("addLineStart", jsonObject.toString());
                }
            } else if ("1".equals(type)) {
                String addLineEnd = SharedPreferences.getInstance().getString("addLineEnd");
                // When no end array exists, a one-element array is created from this result.
                if (TextUtils.isEmpty(addLineEnd)) {
                    Log.i("type=-=-333", "===" + type + "===" + index);
                    JSONArray jsonArray = new JSONArray();
                    JSONObject jsonObject = getMapInfo(regeocodeAddress, null);
                    jsonArray.put(jsonObject);
                    SharedPreferences.getInstance().setString("addLineEnd", jsonArray.toString());
                } else if (!firstGeocodeResult) {
                    Log.i("type=-=-444", "===" + type + "===" + index);
                    JSONArray jsonArray = new JSONArray(addLineEnd);
                    // Otherwise the element at index gets the new location fields and is written
                    // back at the same position.
                    JSONObject endJsonObject = (JSONObject) jsonArray.get(index);
                    endJsonObject = getMapInfo(regeocodeAddress, endJsonObject);
                    jsonArray.put(index, endJsonObject);
                    Log.i("jsonArraytoString",jsonArray.toString());
                    // The old value is removed before the new array string is set under the same
                    // key.
                    SharedPreferences.getInstance().removeKey("addLineEnd");
                    SharedPreferences.getInstance().setString("addLineEnd", jsonArray.toString());
                    Log.i("endShared===", SharedPreferences.getInstance().getString("addLineEnd"));
                }
            }
            // Cleared after any handled result, whichever branch ran.
            firstGeocodeResult = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取地图获取的数据
     */
    private JSONObject getMapInfo(RegeocodeAddress regeocodeAddress, JSONObject jsonObject) {
        String formatAddress = regeocodeAddress.getFormatAddress();
        Log.i("formatAddress",formatAddress+"==="+regeocodeAddress.getDistrict()+"==="+regeocodeAddress.toString());
        // Keeps the text after the first "区" character, e.g. "AB区CD" becomes "CD". When that
        // character is absent, indexOf returns -1 and substring(0) keeps the whole address.
        formatAddress = formatAddress.substring(formatAddress.indexOf("区") + 1);

        try {
            if (jsonObject == null) {
                jsonObject = new JSONObject();
            }
            // The first nearby POI title is preferred over the trimmed formatted address. Either
            // one is shown in position_info as well as stored.
            if (regeocodeAddress.getPois().size() > 0) {
                jsonObject.put("addressDesc", regeocodeAddress.getPois().get(0).getTitle());
                position_info.setText(regeocodeAddress.getPois().get(0).getTitle());
            } else {
                jsonObject.put("addressDesc", formatAddress);
                position_info.setText(formatAddress);
            }
            // Location fields come from the latest camera target, and the district is stored under
            // "county". Form fields on a passed-in object are left as they are.
            jsonObject.put("longitude", longitude);
            jsonObject.put("latitude", latitude);
            jsonObject.put("city", regeocodeAddress.getCity());
            jsonObject.put("province", regeocodeAddress.getProvince());
            jsonObject.put("county", regeocodeAddress.getDistrict());
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.i("jsonObject111", "===" + jsonObject);
        return jsonObject;
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning true marks the click as handled after showing the info window.
        marker.showInfoWindow();
        return true;
    }

    /**
     * 在屏幕中心添加一个Marker
     */
    private void addMarkerInScreenCenter() {
        // Reads the screen pixel of the current camera target. The map's center point is then
        // moved 350 px above it, and the marker is pinned to those same pixels, so the point under
        // the marker is the target reported to onCameraChangeFinish. For example, a target at
        // pixel (540, 960) puts both center and marker at (540, 610).
        LatLng latLng = aMap.getCameraPosition().target;
        Point screenPosition = aMap.getProjection().toScreenLocation(latLng);
        screenMarker = aMap.addMarker(new MarkerOptions()
                .anchor(0.5f, 0.5f)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_point)));
        //设置Marker在屏幕上,不跟随地图移动
        aMap.setPointToCenter(screenPosition.x, screenPosition.y - 350);
        screenMarker.setPositionByPixels(screenPosition.x, screenPosition.y - 350);
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        // Lets the map view keep its own state in the same bundle.
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
        // The intent is read again on every resume. The camera is then moved to the stored point
        // before the form is refilled, and the form picks up any contact written by
        // onActivityResult.
        initTypeAndIndex();
        initMapPoint();
        fillTextValueForMailList();
        // A non-empty "selectedCity" in storage takes precedence over the app's current city for
        // the toolbar.
        String selectedCity = SharedPreferences.getInstance().getString("selectedCity");
        if (!StringUtil.isEmpty(selectedCity)) {
            getToolbarTitle().setText(selectedCity);
        } else {
            getToolbarTitle().setText(App.getInstance().mCity);
        }

    }


    /**
     * 填充联系人及地址信息
     */
    private void fillTextValueForMailList() {
        Log.i("type1", type + "---");
        try {
            String addLineEnd = SharedPreferences.getInstance().getString("addLineEnd");
            String addLineStart = SharedPreferences.getInstance().getString("addLineStart");
            Log.i("type1", addLineStart + "---");
            if ("0".equals(type)) {
                if (!TextUtils.isEmpty(addLineStart)) {
                    Log.i("addLineStart000", addLineStart.toString());
                    JSONObject jsonObject = new JSONObject(addLineStart);
                    organizeFillTextValue(jsonObject, "0");
                } else {
                    Log.i("addLineStart111", addLineStart.toString());
                    organizeFillTextValue(null, "0");
                }
            }
            if ("1".equals(type)) {
                // A stored array fills the form from the element at index, read as a copy.
                if (!StringUtil.isEmpty(addLineEnd)) {
                    JSONArray jsonArray = new JSONArray(addLineEnd);
                    if (jsonArray.length() > 0) {
                        JSONObject jsonObject = new JSONObject(jsonArray.get(index).toString());
                        organizeFillTextValue(jsonObject, "1");
                    }
                } else {
                    // Seeds one blank entry. ArrayList.toString wraps each JSONObject's JSON text
                    // in brackets, so the result is a valid JSON array. Because the key is now
                    // non-empty, the first geocode result does not fill this entry while
                    // firstGeocodeResult is true.
                    organizeFillTextValue(null, "1");
                    // The blank entry has every key set to an empty string.
                    JSONObject jsonObject = getNullJSONObject();
                    List<JSONObject> arrayList = new ArrayList<JSONObject>();
                    arrayList.add(jsonObject);
                    SharedPreferences.getInstance().setString("addLineEnd",arrayList.toString());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void organizeFillTextValue(JSONObject jsonObject, String type) {

        // Missing keys come back from optString as "", so absent fields clear their views.
        if (jsonObject!=null){
            Log.i("name===00",jsonObject.optString("addressDesc")+"==="+type);
            position_info.setText(jsonObject.optString("addressDesc"));
            street_num_values.setText(jsonObject.optString("deliveryAddr"));
            people.setText(jsonObject.optString("consignee"));
            String phoneNum = jsonObject.optString("phone");
            // For the start, an empty stored phone falls back to the logged-in user's phone.
            if ("0".equals(type)) {

                if (TextUtils.isEmpty(phoneNum)) {
                    Log.i("name===11",jsonObject.optString("addressDesc")+"==="+type);
                    phone.setText(UserAction.getInstance().getLocalUser().getPhone());
                } else {
                    Log.i("name===22", jsonObject.optString("addressDesc") + "===" + type);
                    phone.setText(phoneNum);

                }
            } else {
                Log.i("name===33",jsonObject.optString("addressDesc")+"==="+type);
                phone.setText(phoneNum);
            }
        }else{
            // 没有已保存的地址时填入默认提示
            Log.i("name===44","==="+type);
            String phoneNum = "";
            // With no saved entry, the start shows a prompt and the user's phone. The end shows a
            // placeholder and an empty phone. Both are hints, so the address stays empty until
            // one is picked.
            if ("0".equals(type)){
                position_info.setText("");
                position_info.setHint("请选择起点地址");
                if (TextUtils.isEmpty(phoneNum)) {
                    Log.i("name===55","==="+type);
                    phone.setText(UserAction.getInstance().getLocalUser().getPhone());
                } else {
                    Log.i("name===66","==="+type);
                    phone.setText(phoneNum);

                }
            }else if ("1".equals(type)){
                Log.i("name===77","==="+type);
                position_info.setText("");
                position_info.setHint("您的收货地址");
                phone.setText(phoneNum);
            }
            street_num_values.setText("");
            people.setText("");

        }


    }

    private JSONObject getNullJSONObject() {
        // Holds every key a stored entry uses, all set to empty strings. The empty latitude is
        // what initMapPoint checks before it moves the camera.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id","");
            jsonObject.put("userId", "");
            jsonObject.put("addressDesc","");
            jsonObject.put("province","");
            jsonObject.put("city", "");
            jsonObject.put("county", "");
            jsonObject.put("deliveryAddr","");
            jsonObject.put("latitude", "");
            jsonObject.put("longitude", "");
            jsonObject.put("consignee", "");
            jsonObject.put("phone", "");
            jsonObject.put("createTime", "");
            jsonObject.put("sourceChannels", "");
            jsonObject.put("type", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Forwards the pause to the map view after the activity's own onPause.
        mMapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Forwards destruction to the map view so it can release its resources.
        mMapView.onDestroy();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }
}

/*
 * Shows the driver who has accepted the order on a map screen, with the driver's photo, name,
 * rating, plate and car model taken from the launching Intent, and the order's stops listed below.
 * onCreate runs a fixed order: views are looked up first, then the toolbar back button and the map
 * are set up, and only then are the Intent extras written into those views. The stop list comes
 * from a JSON array saved in SharedPreferences. Once the map has loaded, a single marker is pinned
 * above the screen centre. The back button closes every collected activity and reopens the order
 * list.
 */
package com.daltedor.sdg2c.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.daltedor.sdg2c.R;
import com.daltedor.sdg2c.adapter.AlwayReceiptOrderItemAdapter;
import com.daltedor.sdg2c.imageloader.CircleTransform;
import com.daltedor.sdg2c.misc.App;
import com.daltedor.sdg2c.utils.ActivityCollectorUtils;
import com.daltedor.sdg2c.utils.DialogUtils;
import com.daltedor.sdg2c.utils.SharedPreferences;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AlwayReceiptActivity extends AppCompatActivity implements AMap.OnMapLoadedListener,
        AMap.OnCameraChangeListener, View.OnClickListener, AMap.OnMarkerClickListener, GeocodeSearch.OnGeocodeSearchListener {


    /**
     * mMapView owns the map's lifecycle; the lifecycle overrides below forward onCreate, onResume,
     * onPause, onSaveInstanceState and onDestroy to it.
     */
    private Context mContext;
    private MapView mMapView = null;
    private AMap aMap = null;
    private GeocodeSearch geocodeSearch = null;
    /**
     * The pin added in onMapLoaded; it is kept on screen by pixel position rather than by
     * coordinates.
     */
    private Marker screenMarker = null;
    private String headPic;
    private String driverName;
    private String driverPhone;
    private String plateNum;
    private String grade;
    private String carName;

    private ImageView driver_head_img;
    private ImageView phone;
    private TextView drive_name;
    private ListView listView;
    private TextView car_num;
    private TextView car_name;
    private RatingBar score;
    private AlwayReceiptOrderItemAdapter adapter;//已接单

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alway_receipt);
        // Runs before getIntentData, which writes into the views found here.
        initView();
        showBack();
        initMapView(savedInstanceState);
        getIntentData();
        // An empty list still gives a valid adapter, so the ListView is simply blank when nothing
        // was saved.
        List<JSONObject> list = getLocationJsonArray();
        adapter = new AlwayReceiptOrderItemAdapter(this, list);
        listView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
    }

    private void getIntentData() {
        Intent intent = getIntent();
        headPic = intent.getStringExtra("headPic");
        driverName = intent.getStringExtra("driverName");
        driverPhone = intent.getStringExtra("driverPhone");
        plateNum = intent.getStringExtra("plateNum");
        grade = intent.getStringExtra("grade");
        carName = intent.getStringExtra("carName");
        // Each field is written only when its extra is non-empty, so the layout's default text
        // stays otherwise.
        if (!TextUtils.isEmpty(driverName)) {
            drive_name.setText(driverName);
        }
        if (!TextUtils.isEmpty(grade)) {
            // grade must be numeric text such as "4.5"; Float.valueOf throws on anything else.
            score.setRating(Float.valueOf(grade));
        }
        if (!TextUtils.isEmpty(plateNum)) {
            car_num.setText(plateNum);
        }
        if (!TextUtils.isEmpty(carName)) {
            car_name.setText(carName);
        }
        if (!TextUtils.isEmpty(headPic)) {
            // Picasso loads the photo asynchronously, crops it to a circle and falls back to the
            // default head icon when loading fails.
            Picasso.get()
                    .load(headPic)
                    .error(R.mipmap.icon_userinfo_head)
                    .transform(new CircleTransform())
                    .into(driver_head_img);
        }
    }

    protected void initView() {
        this.driver_head_img = (ImageView) findViewById(R.id.driver_head_img);
        this.phone = (ImageView) findViewById(R.id.phone);
        this.drive_name = (TextView) findViewById(R.id.drive_name);
        this.car_num = (TextView) findViewById(R.id.car_num);
        this.car_name = (TextView) findViewById(R.id.car_name);
        this.score = (RatingBar) findViewById(R.id.score);
        // Disabled so the rating is display-only and the user cannot change it.
        this.score.setEnabled(false);
        this.listView = (ListView) findViewById(R.id.listView);
        this.phone.setOnClickListener(this);

    }

    /**
     * Returns the saved stop list parsed from the "orderLocationList" preference. A missing or
     * empty string gives an empty list. If parsing fails, or an element is not a JSONObject, the
     * exception is caught and the objects added before it are still returned.
     */
    private List<JSONObject> getLocationJsonArray() {
        List<JSONObject> list = new ArrayList<>();
        try {
            String orderLocationList = SharedPreferences.getInstance().getString("orderLocationList");
            if (!TextUtils.isEmpty(orderLocationList)) {
                JSONArray jsonArray = new JSONArray(orderLocationList);
                for (int i = 0; i < jsonArray.length(); i++) {
                    list.add((JSONObject) jsonArray.get(i));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        return list;
    }

    /**
     * 初始化AMap对象
     */
    private void initMapView(Bundle savedInstanceState) {
        mMapView = (MapView) findViewById(R.id.map);
        // The MapView needs its own onCreate with the saved state before getMap is used.
        mMapView.onCreate(savedInstanceState);
        if (aMap == null) {
            aMap = mMapView.getMap();
        }
        aMap.getUiSettings().setZoomControlsEnabled(false);// 是否显示放大缩小控件
        aMap.setOnMapLoadedListener(this);
        aMap.setOnCameraChangeListener(this);
        aMap.setOnMarkerClickListener(this);

        geocodeSearch = new GeocodeSearch(this);
        geocodeSearch.setOnGeocodeSearchListener(this);

        // Starts at the position held in App at zoom level 15. The pin is only placed later, in
        // onMapLoaded.
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(App.getInstance().mLatitude, App
                .getInstance().mLongitude), 15));
    }

    /**
     * 在屏幕中心上方添加标记点
     */
    private void  addMarkerInScreenCenter() {
        // Converts the camera target to screen pixels. The map centre and the marker then both
        // move 350 px above it; for example, a target at (540, 960) gives (540, 610). The marker
        // is placed by pixels, so it stays at that screen point while the map moves under it.
        LatLng latLng = aMap.getCameraPosition().target;
        Point screenPosition = aMap.getProjection().toScreenLocation(latLng);
        screenMarker = aMap.addMarker(new MarkerOptions()
                .anchor(0.5f, 0.5f)
                .icon(BitmapDescriptorFactory
                        .fromResource(R.drawable.ic_point)));
        aMap.setPointToCenter(screenPosition.x, screenPosition.y-350);
        screenMarker.setPositionByPixels(screenPosition.x, screenPosition.y-350);
    }

    @Override
    public void onMapLoaded() {
        // Clearing first leaves exactly one pin if the map reports loaded more than once.
        aMap.clear();
        addMarkerInScreenCenter();
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {

    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.phone:
                // With no phone extra, tapping the icon does nothing.
                if (!TextUtils.isEmpty(driverPhone)) {
                    DialogUtils.getInstance().callPhone(this, driverPhone);

                }
                break;
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning false leaves AMap's default marker-click handling in place.
        return false;
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {

    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

    }

    public Toolbar getToolbar() {
        return (Toolbar) findViewById(R.id.toolbar);
    }

    /**
     * 显示返回键
     */
    private void showBack() {
        getToolbar().setNavigationIcon(R.drawable.ic_back);
        getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes every activity registered with the collector, then this one, and starts
                // the order list on tab index 0.
                ActivityCollectorUtils.getInstance().finishAll();
                AlwayReceiptActivity.this.finish();
                Intent intent = new Intent(AlwayReceiptActivity.this, MyOrderActivity.class);
                intent.putExtra("index", 0);
                startActivity(intent);
            }
        });
    }
}

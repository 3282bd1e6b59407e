/*
 * Shows the freight price table for one area. It builds a "province,city,district" string, posts
 * it to a pricing endpoint, and turns each returned vehicle entry into a tab and a map in carType;
 * the price labels then show the selected vehicle. A city stored under chargeViewSelectedCity
 * takes priority: it is first geocoded asynchronously, and only the geocode callback sends the
 * request, so areaParams is set before it is read. Without a stored city, App's location fields
 * are used directly. Tab taps, pager swipes and the two arrow images are kept in step through the
 * listeners wired in initViewPager.
 */
package com.daltedor.sdg2c.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.google.gson.Gson;
import com.daltedor.sdg2c.R;
import com.daltedor.sdg2c.adapter.PagerAdapter;
import com.daltedor.sdg2c.callback.JsonCallback;
import com.daltedor.sdg2c.misc.App;
import com.daltedor.sdg2c.misc.OkGoUtils;
import com.daltedor.sdg2c.utils.Prompt;
import com.daltedor.sdg2c.utils.SharedPreferences;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChargeView extends BaseActivity {
    /**
     * One map per vehicle with keys name, weight, volume, long_weight_height, image and
     * priceParams; list index equals tab position and pager page.
     */
    private List<Map<String,Object>> carType;
    private PagerAdapter pd;
    private TabLayout tb;
    private ViewPager mvp;
    private ImageView turn_right,turn_left;
    private TextView time_price;
    private LinearLayout car_type_layout;
    private TextView starting_label;
    private TextView price_starting;
    private TextView kilometers_price;
    /**
     * Sent as the "area" request value; written by onResume or by the geocode callback just before
     * each request.
     */
    private String areaParams;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_charge_view;
    }

    public ChargeView(){
        carType=new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title first uses App's city; onResume replaces it when a stored city exists.
        getToolbarTitle().setText("收费标准-"+App.getInstance().mCity);
        getToolbarTitle().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent toolbarTitleIntent = new Intent(ChargeView.this, SelectCityActivity.class);
                toolbarTitleIntent.putExtra("action","ChargeView");
                startActivity(toolbarTitleIntent);
            }
        });
    }

    @Override
    protected void initView() {
        time_price = findViewById(R.id.time_price);
        car_type_layout = findViewById(R.id.car_type_layout);

        starting_label = findViewById(R.id.starting_label);
        price_starting = findViewById(R.id.price_starting);
        kilometers_price = findViewById(R.id.kilometers_price);
        tb = (TabLayout) findViewById(R.id.tab);
        mvp = (ViewPager) findViewById(R.id.vp);
        turn_left = (ImageView) findViewById(R.id.turn_left);
        turn_right = (ImageView) findViewById(R.id.turn_right);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read on every resume, so a city stored while another screen was in front is picked up
        // when this one returns.
        String city = SharedPreferences.getInstance().getString("chargeViewSelectedCity");
        if(!TextUtils.isEmpty(city)){
            getLatlon(city);
            getToolbarTitle().setText("收费标准-"+city);
        }else{
            // For example mProvince "A", mCity "B" and mDistrice "C" give "A,B,C".
            areaParams = App.getInstance().mProvince + ","+App.getInstance().mCity+","+App.getInstance().mDistrice;
            getVehicleTypeListData();
        }
    }

    /**
     * 根据城市名地理编码得到省市区，再请求车型列表
     *
     */
    private void getLatlon(final String cityName) {
        GeocodeSearch geocodeSearch = new GeocodeSearch(this);
        geocodeSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {

            }

            @Override
            public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {
                // Any other result code leaves areaParams unchanged and sends no request, so the
                // screen keeps its previous prices.
                if (rCode == 1000) {
                    if (geocodeResult != null && geocodeResult.getGeocodeAddressList() != null && geocodeResult.getGeocodeAddressList().size() > 0) {
                        GeocodeAddress address = geocodeResult.getGeocodeAddressList().get(0);
                        // Only the first geocode match is used.
                        areaParams = address.getProvince()+","+address.getCity()+","+address.getDistrict();
                    }else{
                        // The placeholder area is still sent, so the server's reply decides what
                        // is shown.
                        areaParams = "未知省,未知市,未知区";
                    }
                    getVehicleTypeListData();
                }
            }
        });

        GeocodeQuery query = new GeocodeQuery(cityName.trim(), cityName.trim());// 第一个参数表示地址，第二个参数表示查询城市，中文或者中文全拼，citycode、adcode
        geocodeSearch.getFromLocationNameAsyn(query);// 设置异步地理编码请求
    }

    /**
     * 车型列表请求参数
     * @return
     */
    private Map<String, Object> getVehicleTypeParams() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("area",areaParams);
        return params;
    }

    private void getVehicleTypeListData() {
        Map<String, Object> params = getVehicleTypeParams();
        String url = "https://app-api.example/cschedulev1/trunkCenter/getAreaIsPush";
        OkGoUtils.getInstance().post(url, new JSONObject(params), new JsonCallback<Object>() {
            @Override
            public void onSuccess(Response<Object> response) {
                Gson gson = new Gson();
                JSONObject jsonObject = null;
                try {
                    // Gson re-serializes whatever body JsonCallback produced so that org.json can
                    // read it by key.
                    jsonObject = new JSONObject(gson.toJson(response.body()));
                    Log.i("jsonObject===", jsonObject.toString());
                    // A reply without a result switches to the "not open" view, whatever errcode
                    // says. A nonzero errcode with a result leaves the screen as it was.
                    if(jsonObject.isNull("result")){
                        noView();
                    }else{
                        // A reply without errcode defaults to -2 and is treated as failure.
                        int errcode = jsonObject.optInt("errcode", -2);
                        if (errcode == 0) {
                            car_type_layout.setVisibility(View.VISIBLE);
                            // Parses the same body a second time to read the result array.
                            JSONObject json = new JSONObject(gson.toJson(response.body()));
                            JSONArray jsonArray = json.optJSONArray("result");
                            organizeVehicleTypeListData(jsonArray);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Response<Object> response) {
                super.onError(response);
                // Only a toast; labels and tabs keep their previous values.
                Prompt.show("网络错误");
            }
        });
    }

    /**
     * Hides the vehicle selector and shows "not open" for both prices; time_price keeps whatever
     * it held.
     */
    private void noView() {
        car_type_layout.setVisibility(View.GONE);
        starting_label.setText("起步价");
        price_starting.setText("暂未开通");
        kilometers_price.setText("暂未开通");
    }

    private void organizeVehicleTypeListData(JSONArray jsonArray) {
        try {
            // Cleared before rebuilding so a repeated response does not append duplicate tabs or
            // types.
            carType.clear();
            tb.removeAllTabs();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                // A missing vehicleAttrs reads as no attributes. A malformed one throws here, which
                // ends the loop with the earlier tabs kept and the pager not rebuilt.
                JSONObject vehicleTypeJsonObject = new JSONObject(jsonObject.optString("vehicleAttrs", "{}"));
                // Tab text and the map's name both come from vehicleTag, which is empty when the
                // key is absent.
                tb.addTab(tb.newTab().setText(jsonObject.optString("vehicleTag")));
                Map<String, Object> carInfo = new HashMap<String, Object>();
                carInfo.put("name", jsonObject.optString("vehicleTag"));
                // optString returns "" for a missing key, so a vehicle without loadWeight shows
                // just "吨".
                carInfo.put("weight", vehicleTypeJsonObject.optString("loadWeight") + "吨");
                carInfo.put("volume", vehicleTypeJsonObject.optString("volume") + "方");
                // optDouble returns NaN for a missing key; length 4.2, width 1.8 and height 1.9
                // give "4.2*1.8*1.9米".
                carInfo.put("long_weight_height", vehicleTypeJsonObject.optDouble("length") + "*" + vehicleTypeJsonObject.optDouble("width") + "*" + vehicleTypeJsonObject.optDouble("height") + "米");
                carInfo.put("image", jsonObject.optString("paramType"));
                carInfo.put("priceParams", jsonObject.optString("priceParams"));
                carType.add(carInfo);
            }
            initViewPager();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }




    /**
     * With an empty carType nothing changes and any earlier adapter stays attached. Otherwise each
     * call creates a new PagerAdapter over carType, attaches it, adds a page-change listener and
     * replaces the tab listener.
     */
    private void initViewPager() {
        if (carType.size() > 0) {
            if(pd!=null&&tb!=null){
                pd.notifyDataSetChanged();
            }
            // Prices start on the first vehicle.
            showView(0);
            pd = new PagerAdapter(carType, this);
            mvp.setAdapter(pd);
            // Swiping the pager updates the selected tab, which then runs onTabSelected below.
            mvp.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tb));
            tb.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    int position=tab.getPosition();
                    // The page moves first so that updateArrows reads the new current item.
                    mvp.setCurrentItem(position);
                    showView(tab.getPosition());
                    updateArrows();
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });
            // Sets the arrows for the pager's current item right after the new adapter is
            // attached.
            updateArrows();
        }
    }



    /**
     * Reads the four price keys from the vehicle's priceParams JSON. With UK "5" and UP 30 the
     * labels read "起步价(5公里以内)" and "30.0元". getDouble throws on a missing or non-numeric key,
     * which stops the remaining labels from being set, so they keep their old text.
     */
    private void showView(int position) {


        if (carType != null && carType.size() > 0) {
            // position must be a valid index; callers pass 0 or a tab position.
            Map<String, Object> selectedMap = carType.get(position);
            try {
                JSONObject jsonObject = new JSONObject(selectedMap.get("priceParams").toString());
                starting_label.setText("起步价(" + jsonObject.optString("UK") + "公里以内)");
                price_starting.setText(jsonObject.getDouble("UP") + "元");
                kilometers_price.setText(jsonObject.getDouble("OKP") + "元/公里");
                time_price.setText(jsonObject.getDouble("FWT") + "分钟");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 根据滑动时的位置动态修改与之对应的左右箭头的显隐
     */
    private void updateArrows() {
        int position=mvp.getCurrentItem();
        setLeftVisible(position);
        setRightVisible(position);
    }

    /**
     * 设置左箭头的显隐
     *
     * @param position 当前显示位置
     */
    private void setLeftVisible(int position) {
        if (position == 0) {
            turn_left.setVisibility(View.INVISIBLE);
        } else {
            turn_left.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置右箭头的显隐
     *
     * @param position 当前显示位置
     */
    private void setRightVisible(int position) {
        // With a single vehicle, position 0 is also the last index, so both arrows are hidden.
        if (position == carType.size() - 1) {
            turn_right.setVisibility(View.INVISIBLE);
        } else {
            turn_right.setVisibility(View.VISIBLE);
        }
    }

}

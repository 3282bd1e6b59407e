/*
 * Shows one driver's profile. It posts the stored token and the driverId extra, fills the text
 * labels from the reply, maps driverType codes to readable labels, and loads up to nine pictures
 * through Picasso with a circular crop and a fallback icon. getData runs at the start of initView,
 * before any view is bound; the handler only touches the views when the reply arrives, so it
 * relies on the callback not running before initView returns.
 */
package com.daltedor.sdg2c.view;

import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.sdk.android.ams.common.util.StringUtil;
import com.google.gson.Gson;
import com.daltedor.sdg2c.R;
import com.daltedor.sdg2c.callback.JsonCallback;
import com.daltedor.sdg2c.imageloader.CircleTransform;
import com.daltedor.sdg2c.utils.Prompt;
import com.daltedor.sdg2c.utils.SharedPreferences;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DriverInfoActivity extends BaseActivity{

    private static final String TAG = "DriverInfoActivity";
    /**
     * Each label receives one field of the driver record, as set in onSuccess.
     */
    private TextView drive_name,score,phone,num,drive_type,car_type,car_num,car_brand,driving_type,experience;
    /**
     * image1 to image8 take, in order, the ID front, ID back, handheld ID, licence, permit
     * reverse, vehicle inside, vehicle side and permit front pictures; head takes headPic.
     */
    private ImageView image1,image2,image3,image4,image5,image6,image7,image8,auth_status,head;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_driver_info;
    }

    @Override
    protected void initView() {
        getData();
        drive_name = findViewById(R.id.drive_name);
        score =findViewById(R.id.score);
        phone = findViewById(R.id.phone);
        num = findViewById(R.id.num);
        drive_type = findViewById(R.id.drive_type);
        car_type = findViewById(R.id.car_type);
        car_num = findViewById(R.id.car_num);
        car_brand = findViewById(R.id.car_brand);
        driving_type = findViewById(R.id.driving_type);
        experience = findViewById(R.id.experience);
        image1 = findViewById(R.id.image1);
        image2 = findViewById(R.id.image2);
        image3 = findViewById(R.id.image3);
        image4 = findViewById(R.id.image4);
        image5 = findViewById(R.id.image5);
        image6 = findViewById(R.id.image6);
        image7 = findViewById(R.id.image7);
        image8 = findViewById(R.id.image8);
        auth_status = findViewById(R.id.auth_status);
        head = findViewById(R.id.head);

    }


    private void getData(){
        Map<String,Object> params = new HashMap<String,Object>();
        params.put("token", SharedPreferences.getInstance().getString("token"));
        // The driver chosen on the previous screen is passed in the driverId extra and sent as
        // userId.
        params.put("userId",getIntent().getStringExtra("driverId"));
        JSONObject jsonObject = new JSONObject(params);
        String url = "https://app-api.example/cschedulev1/drivermanage/custmertransportdriverget";
        OkGo.<Object>post(url)
                .upJson(jsonObject)
                .execute(new JsonCallback<Object>() {
                    @Override
                    public void onSuccess(Response<Object> response) {
                        Gson gson = new Gson();
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(gson.toJson(response.body()));
                            Log.i("jsonObject",jsonObject.toString());
                            // A reply without errcode defaults to -1 and falls to the else branch.
                            if (jsonObject.optInt("errcode", -1) == 0) {
                                // The nested result object is read as text and parsed again before
                                // its fields are used.
                                JSONObject result=new JSONObject(jsonObject.optString("result"));
                                Log.i(TAG, "setView: "+result);
                                drive_name.setText(result.optString("name"));
                                String compositeScore=result.optString("grade");
                                // An empty grade shows as 0; grade "4.5" gives "综合评分: 4.5 分".
                                if(StringUtil.isEmpty(compositeScore)){
                                    compositeScore="综合评分: 0 分" ;
                                }else{
                                    compositeScore="综合评分: "+compositeScore+" 分" ;
                                }
                                score.setText(compositeScore);
                                phone.setText(result.optString("phone"));
                                // runTimes 12 gives "12 次"; a missing key gives " 次".
                                num.setText(result.optString("runTimes")+" 次");
                                // Only company, team and personal are translated; any other code
                                // is shown as returned, and a missing key shows "".
                                String type=result.optString("driverType");
                                if(type.equals("company")){
                                    type="运输公司";
                                }else if(type.equals("team")){
                                    type = "车队司机";
                                }else if(type.equals("personal")){
                                    type="个体司机";
                                }
                                drive_type.setText(type);
                                // getString throws when vehicleType is absent; the catch below
                                // then skips every later label and picture, while the fields
                                // already set stay.
                                JSONObject vehicleType=new JSONObject(result.getString("vehicleType"));
                                // The four vehicle values are joined by two spaces; isCertificate
                                // and isTailBoard are shown exactly as the server sends them.
                                car_type.setText(vehicleType.optString("name")+"  "+vehicleType.optString("length")+"  "+vehicleType.optString("isCertificate")+"  "
                                        +vehicleType.optString("isTailBoard"));
                                car_num.setText(result.optString("plateNum"));
                                car_brand.setText(result.optString("vehicleBrand"));
                                driving_type.setText(result.optString("licenseType"));
                                experience.setText(result.optString("deliveryExperience"));
                                // Empty picture URLs are skipped, because Picasso's load rejects
                                // an empty path, and that view keeps its layout image. A load that
                                // fails shows icon_up_photo instead.
                                if(!result.optString("idcardPositivePic").equals("")){
                                    Picasso.get().load(result.optString("idcardPositivePic"))
                                            .error(R.mipmap.icon_up_photo).transform(new CircleTransform()).into(image1);
                                }
                                if(!result.optString("idcardReversePic").equals("")){
                                    Picasso.get().load(result.optString("idcardReversePic"))
                                            .error(R.mipmap.icon_up_photo).transform(new CircleTransform()).into(image2);
                                }
                                if(!result.optString("handingIdcardPic").equals("")){
                                    Picasso.get().load(result.optString("handingIdcardPic"))
                                            .error(R.mipmap.icon_up_photo).transform(new CircleTransform()).into(image3);
                                }
                                if(!result.optString("licensePic").equals("")){
                                    Picasso.get().load(result.optString("licensePic"))
                                            .error(R.mipmap.icon_up_photo).transform(new CircleTransform()).into(image4);
                                }
                                if(!result.optString("permitReversePic").equals("")){
                                    Picasso.get().load(result.optString("permitReversePic"))
                                            .error(R.mipmap.icon_up_photo).transform(new CircleTransform()).into(image5);
                                }
                                if(!result.optString("vehicleInsidePic").equals("")){
                                    Picasso.get().load(result.optString("vehicleInsidePic"))
                                            .error(R.mipmap.icon_up_photo).transform(new CircleTransform()).into(image6);
                                }
                                if(!result.optString("vehicleSidePic").equals("")){
                                    Picasso.get().load(result.optString("vehicleSidePic")).
                                            error(R.mipmap.icon_up_photo).transform(new CircleTransform()).into(image7);
                                }
                                if(!result.optString("permitPositivePic").equals("")){
                                    Picasso.get().load(result.optString("permitPositivePic"))
                                            .error(R.mipmap.icon_up_photo).transform(new CircleTransform()).into(image8);
                                }
                                if(!result.optString("headPic").equals("")){
                                    Picasso.get().load(result.optString("headPic"))
                                            .error(R.mipmap.icon_up_photo).transform(new CircleTransform()).into(head);
                                }
                            } else {
                               // The failure is only logged; unlike a network error, the user sees
                               // no prompt.
                               Log.i("else","enter else");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Response<Object> response) {
                        super.onError(response);
                        // Only a toast; the labels keep their layout text.
                        Prompt.show("网络错误！");
                    }
                });
    }
}

/*
 * Helpers that read a stored start point (key "start", a JSON object) and a list of destinations
 * (key "end", a JSON array) from SharedPreferences.getInstance(). They turn that stored data into
 * map coordinates, a straight-line distance, waypoint lists, request parameter arrays and flags
 * that decide whether UI icons show. Most readers drop destinations whose name or either location
 * entry is an empty string, so the blank placeholder written by organizeNullEndJsonObject counts
 * as no destination. The call chains are getKilometres → getStartAndEnd and nextParamVerification
 * → organizeLocationParam → getNotNullEnd. Date helpers and a fixed vehicle-type list complete the
 * set.
 */
package com.daltedor.sdg2c.utils;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static methods and no fields; the only shared state is the two preference strings,
 * which organizeNullEndJsonObject alone writes.
 */
public class HomeUtils {

    /**
     * Returns true when at least one stored destination has a name and both coordinates; any parse
     * or structure error yields false.
     */
    public static boolean getLastAddressValue() {
        boolean showChangeLocationIcon = false;
        JSONArray newLocationJsonArray = new JSONArray();
        try {
            String endString = SharedPreferences.getInstance().getString("end");
            if (!TextUtils.isEmpty(endString)) {
                JSONArray endJSONArray =new JSONArray(endString);
                for (int i = 0; i < endJSONArray.length(); i++) {
                    JSONObject object = (JSONObject) endJSONArray.get(i);
                    // An entry without a "location" array makes optJSONArray return null, and the
                    // resulting NullPointerException ends the scan through the catch below.
                    if (object != null && !object.optString("name").equals("") && !object.optString("").equals("province") && !object.optJSONArray("location").get(0).equals("") && !object.optJSONArray("location").get(1).equals("")) {
                        newLocationJsonArray.put(object);
                    }
                }
            }

            if (newLocationJsonArray.length() > 0) {
                showChangeLocationIcon = true;
            }
        } catch (Exception e) {
            // showChangeLocationIcon is set only after the loop finishes, so an exception on a
            // later entry returns false even when earlier entries qualified.
            e.printStackTrace();
        }
        return showChangeLocationIcon;
    }

    /**
     * Builds a map with "latLng1" for the start and "latLng2" for the last valid destination; on
     * failure the map may lack one or both keys, which callers must handle.
     */
    public static Map<String, Object> getStartAndEnd() {
        Map<String, Object> latlngMap = new HashMap<String, Object>();
        try {
            String start = SharedPreferences.getInstance().getString("start");
            JSONObject startJsonObject = new JSONObject(start);
            // Parsing through toString() accepts coordinates stored either as JSON strings or as
            // numbers, unlike getNotNullEnd, which casts to String.
            Double start_latitude = Double.parseDouble(startJsonObject.optJSONArray("location").get(0).toString());
            Double start_longitude = Double.parseDouble(startJsonObject.optJSONArray("location").get(1).toString());
            LatLng start_latlng = new LatLng(start_latitude, start_longitude);
            //定义一个 LatLng
            latlngMap.put("latLng1", start_latlng);

            JSONArray newLocationJsonArray = new JSONArray();
            String endString = SharedPreferences.getInstance().getString("end");
            if (!TextUtils.isEmpty(endString)) {
                JSONArray endJSONArray = new JSONArray(endString);
                for (int i = 0; i < endJSONArray.length(); i++) {
                    JSONObject object = (JSONObject) endJSONArray.get(i);
                    if (object != null && !object.optString("name").equals("") && !object.optString("").equals("province") && !object.optJSONArray("location").get(0).equals("") && !object.optJSONArray("location").get(1).equals("")) {
                        newLocationJsonArray.put(object);
                    }
                }
            }

            // The last valid destination is the route's end point; with no valid destination,
            // get(-1) throws, and the map keeps only "latLng1".
            JSONObject endJsonObject = (JSONObject) newLocationJsonArray.get(newLocationJsonArray.length() - 1);
            Double end_latitude = Double.parseDouble(endJsonObject.optJSONArray("location").get(0).toString());
            Double end_longitude = Double.parseDouble(endJsonObject.optJSONArray("location").get(1).toString());
            LatLng end_latlng = new LatLng(end_latitude, end_longitude);
            //定义一个 LatLng
            latlngMap.put("latLng2", end_latlng);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return latlngMap;
    }

    public static String getKilometres() {
        // Reads both points through getStartAndEnd, so a missing start or destination shows up
        // here as a null LatLng.
        Map<String, Object> latlngMap = getStartAndEnd();
        LatLng start_latlng = (LatLng) latlngMap.get("latLng1");
        LatLng end_latlng = (LatLng) latlngMap.get("latLng2");
//计算两点之间距离，单位为公里
        float distance = AMapUtils.calculateLineDistance(start_latlng, end_latlng) / 1000;
        Log.i("123123", distance + "===");

        // calculateLineDistance returns metres, so the division gives kilometres; a US number
        // format rounds to at most two decimals, e.g. 1234.567 km becomes "1,234.57", and 3.0
        // becomes "3".
        NumberFormat fmt = NumberFormat.getNumberInstance(Locale.US);
        //最多保留两位小数
        fmt.setMaximumFractionDigits(2);
        //最后格式化并输出
        String kilometres = fmt.format(distance);
        // Strips US grouping separators so the result parses as a plain number, e.g. "1,234.57"
        // becomes "1234.57".
        kilometres = kilometres.replace(",", "");
        Log.i("123123", kilometres + "===");

        return kilometres;
    }

    /**
     * Returns the current moment plus seven calendar days in the default time zone.
     */
    public static Date getDateAfterDay() {
        Date date = new Date();
        Calendar ca = Calendar.getInstance();
        ca.setTime(date);
        // Calendar.add rolls over month and year boundaries, so adding 7 to the 28th of a 30-day
        // month lands on the 5th of the next month.
        ca.add(Calendar.DATE, 7);  //加七天
        date = ca.getTime();
        return date;
    }

    /**
     * Finds the entry in list whose "name" equals map's "name" and parses its "priceParams" string
     * into a JSONObject; returns null when nothing matches, the string is empty or parsing fails.
     */
    public static JSONObject handleJsonObject(List<Map<String, Object>> list, Map<String, Object> map) {
        JSONObject paramTypeJsonObject = null;
        try {
            String paramsString = null;
            String name = (String) map.get("name");

                for (int j = 0; j < list.size(); j++) {
                    Map<String, Object> curentObject = list.get(j);
                    // The loop does not break, so with duplicate names the last matching entry
                    // wins; an entry without "name" throws here and the method returns null.
                    if (curentObject.get("name").equals(name)) {
                        paramsString = (String) curentObject.get("priceParams");
                    }
                }

            // TextUtils.isEmpty treats both null (no match) and "" as absent, leaving the result
            // null.
            if (!TextUtils.isEmpty(paramsString)) {
                paramTypeJsonObject = new JSONObject(paramsString);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return paramTypeJsonObject;
    }

    /**
     * Returns the valid destinations reshaped into request form with type "1"; the objects come
     * from a fresh parse, so the stored preference string is not changed.
     */
    private static JSONArray getNotNullEnd() {
        String endString = SharedPreferences.getInstance().getString("end");
        JSONArray newLocationJsonArray = new JSONArray();
        try {
            if (!TextUtils.isEmpty(endString)) {
                JSONArray endJSONArray = new JSONArray(endString);
                for (int i = 0; i < endJSONArray.length(); i++) {
                    JSONObject object = (JSONObject) endJSONArray.get(i);
                    if (object != null && !object.optString("name").equals("") && !object.optString("").equals("province") && !object.optJSONArray("location").get(0).equals("") && !object.optJSONArray("location").get(1).equals("")) {
                        // The casts require coordinates stored as strings; a number throws
                        // ClassCastException, and only the entries converted before that point are
                        // returned.
                        String latitude = (String) object.optJSONArray("location").get(0);
                        String longitude = (String) object.optJSONArray("location").get(1);
                        object.put("latitude", Double.valueOf(latitude));
                        object.put("longitude", Double.valueOf(longitude));
                        // Any stored "address" is overwritten by the name, unlike the start entry,
                        // which joins the two.
                        object.put("address", object.optString("name"));
                        object.put("county", object.optString("district"));
                        object.put("consignee", object.optString("people"));
                        object.put("type", "1");
                        // Removing the original keys leaves only the request field names alongside
                        // untouched keys such as "phone", "city" and "province".
                        object.remove("name");
                        object.remove("district");
                        object.remove("people");
                        object.remove("location");
                        newLocationJsonArray.put(object);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return newLocationJsonArray;
    }

    /**
     * Produces the request array with the start entry (type "0") first, followed by each valid
     * destination in stored order.
     */
    public static JSONArray organizeLocationParam() {
        String startString = SharedPreferences.getInstance().getString("start");
        JSONArray paramsJsonArray = new JSONArray();
        try {
            JSONObject startJsonObject = new JSONObject(startString);
            String latitude = (String) startJsonObject.optJSONArray("location").get(0);
            String longitude = (String) startJsonObject.optJSONArray("location").get(1);
            startJsonObject.put("latitude", Double.valueOf(latitude));
            startJsonObject.put("longitude", Double.valueOf(longitude));

            String address = startJsonObject.optString("address");
            // With name "A" and address "Room 5" the result is "A,Room 5"; with an empty address
            // it is just "A".
            if ("".equals(address)) {
                startJsonObject.put("address", startJsonObject.optString("name"));
            } else {
                startJsonObject.put("address", (startJsonObject.optString("name") + "," + address));
            }
            startJsonObject.put("county", startJsonObject.optString("district"));
            startJsonObject.put("consignee", startJsonObject.optString("people"));
            startJsonObject.put("type", "0");
            startJsonObject.remove("name");
            startJsonObject.remove("district");
            startJsonObject.remove("people");
            startJsonObject.remove("location");
            paramsJsonArray.put(startJsonObject);

            // Destinations come from getNotNullEnd, so blank placeholder entries never reach the
            // request.
            JSONArray endJsonArray = getNotNullEnd();
            if (endJsonArray.length() > 0) {
                for (int i = 0; i < endJsonArray.length(); i++) {
                    paramsJsonArray.put(endJsonArray.get(i));
                }
            }
        } catch (Exception e) {
            // If the start entry fails to parse, nothing has been added yet and an empty array is
            // returned.
            e.printStackTrace();
        }
        return paramsJsonArray;
    }

    /**
     * Returns "1" when the route has fewer than two points, "0" when the start has no phone, and
     * null when both checks pass or an exception occurs.
     */
    public static String nextParamVerification() {
        String status = null;
        try {
            JSONArray addressJsonArray = HomeUtils.organizeLocationParam();
            // Two entries mean the start plus at least one valid destination; an unparsable start
            // gives an empty array and therefore "1".
            if (addressJsonArray != null && addressJsonArray.length() >= 2) {
                for (int j = 0; j < addressJsonArray.length(); j++) {
                    JSONObject jsonObject = (JSONObject) addressJsonArray.get(j);
                    // Only index 0, the start entry, is checked; destination phones are never
                    // examined.
                    if (j == 0) {
                        String phone = jsonObject.optString("phone");
                        if (TextUtils.isEmpty(phone)) {
                            //起点未填写联系电话
                            return "0";
                        }
                    }
                }
            } else {
                return "1";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // status is never assigned, so null signals success to the caller.
        return status;
    }

    /**
     * 判断时间是否不早于当前时间
     * @return 时间布局不可见或所选时间不早于当前时间时返回 true
     */
    public static boolean isLessCurrentDate(LinearLayout additional_time_layout,TextView additional_time_layout_time){
        // Defaults to true, so a hidden layout, empty text or an unparsable time all count as
        // valid.
        boolean isGreaterData =true;
        Log.i("000","000");
        try {
            if(additional_time_layout.getVisibility() == View.VISIBLE){
                Log.i("111","111");
                String nowTime = additional_time_layout_time.getText().toString();//要转换的时间
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                // The pattern has minute precision, so a time of 10:30 today checked at 10:30:45
                // parses to 10:30:00, is before now, and yields false.
                Date selectedDate = sdf.parse(nowTime);
                Date now = new Date();
                // A selected time exactly equal to now is not before it, so it passes.
                isGreaterData = selectedDate.before(now) ? false : true ;
                Log.i("date===", selectedDate + "===" + now + "===" + isGreaterData);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return isGreaterData;
    }

    /**
     * Returns true only when both preference strings and both text views are non-empty, the start
     * and the first destination both have coordinates, and jsonObjectsList is empty.
     */
    public static boolean isShowChangeAddressIcon(TextView txt_start_address, TextView txt_end_address, List<JSONObject> jsonObjectsList) {
        String startString = SharedPreferences.getInstance().getString("start");
        String endString = SharedPreferences.getInstance().getString("end");

        String startTxt = txt_start_address.getText().toString();
        String endTxt = txt_end_address.getText().toString();
        boolean showChangeAddressIcon = false;
        try {
            if (!TextUtils.isEmpty(startString) && !TextUtils.isEmpty(endString)) {
                JSONObject startJsonObject = new JSONObject(startString);
                JSONArray endJSONArray = new JSONArray(endString);
                if (endJSONArray.length() > 0) {
                    // Only the first destination is inspected, not the first valid one, so a
                    // leading blank placeholder yields false.
                    JSONObject jsonObject = (JSONObject) endJSONArray.get(0);
                    if (!startTxt.equals("") && !endTxt.equals("")
                            && !startJsonObject.optJSONArray("location").get(0).equals("") && !startJsonObject.optJSONArray("location").get(1).equals("")
                            && !jsonObject.optJSONArray("location").get(0).equals("") && !jsonObject.optJSONArray("location").get(1).equals("")
                            && jsonObjectsList.size() == 0) {
                        showChangeAddressIcon = true;
                    }
                }
            }
        } catch (JSONException e) {
            // Only JSONException is caught; a missing "location" array throws NullPointerException
            // to the caller.
            e.printStackTrace();
        }
        return showChangeAddressIcon;
    }

    /**
     * Replaces the stored destinations with a single entry whose every field, including both
     * coordinates, is an empty string.
     */
    public static void organizeNullEndJsonObject() throws Exception {
        JSONObject endObject = new JSONObject();
        endObject.put("name", "");
        endObject.put("address", "");
        endObject.put("city", "");
        endObject.put("province", "");
        endObject.put("district", "");
        JSONArray locationArray = new JSONArray();
        locationArray.put("");
        locationArray.put("");
        endObject.put("location", locationArray);
        endObject.put("people", "");
        endObject.put("phone", "");
        JSONArray endArray = new JSONArray();
        endArray.put(endObject);
        // This overwrites every existing destination; the entry fails every coordinate filter, so
        // readers treat the list as having no destination.
        SharedPreferences.getInstance().setString("end", endArray.toString());
    }

    /**
     * Returns true when endString has at least one entry with both coordinates non-empty; unlike
     * the other filters, it does not require a name.
     */
    public static boolean isNullStringEnd(String endString) {
        JSONArray newLocationJsonArray = new JSONArray();
        boolean flag = false;
        try {
            if (!TextUtils.isEmpty(endString)) {
                JSONArray endJSONArray = new JSONArray(endString);
                for (int i = 0; i < endJSONArray.length(); i++) {
                    JSONObject object = (JSONObject) endJSONArray.get(i);
                    // Parses the passed string rather than the preference, so callers can test an
                    // unsaved value.
                    if (object != null && !object.optJSONArray("location").get(0).equals("") && !object.optJSONArray("location").get(1).equals("")) {
                        newLocationJsonArray.put(object);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The check sits outside the try, so entries accepted before an exception still make the
        // result true.
        if(newLocationJsonArray.length()>0){
            flag = true;
        }

        return flag;
    }

    /**
     * Returns a new array holding only the entries whose two location values are not empty
     * strings; the order is kept and names are not checked.
     */
    public static JSONArray getNewJSONArray(JSONArray jsonArray) {
        JSONArray newJSONArray = new JSONArray();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                JSONArray locationJSONArray = jsonObject.optJSONArray("location");
                if(!locationJSONArray.get(0).equals("") && !locationJSONArray.get(1).equals("")){
                    newJSONArray.put(jsonObject);
                }
            }
        } catch (JSONException e) {
            // Only JSONException is caught, so an entry without "location" or a null jsonArray
            // throws NullPointerException to the caller.
            e.printStackTrace();
        }
        return newJSONArray;
    }

    /**
     * Builds a fixed list of three vehicle types, each with a tag, an image address under
     * "paramType" and an attribute object under "vehicleAttrs".
     */
    public static JSONArray VehicleTypeListFalseData() {
        JSONArray dataJsonArray = new JSONArray();
        try{
            JSONObject dataJsonObject = new JSONObject();
            JSONObject paramTypeJsonObject = new JSONObject();
            // All three attribute objects carry the same load weight, volume and dimensions;
            // height is stored as the integer 1.
            paramTypeJsonObject.put("loadWeight", 1.5);
            paramTypeJsonObject.put("volume", 2.3);
            paramTypeJsonObject.put("length", 1.9);
            paramTypeJsonObject.put("width", 1.2);
            paramTypeJsonObject.put("height", 1);

            JSONObject paramTypeJsonObject1 = new JSONObject();
            paramTypeJsonObject1.put("loadWeight", 1.5);
            paramTypeJsonObject1.put("volume", 2.3);
            paramTypeJsonObject1.put("length", 1.9);
            paramTypeJsonObject1.put("width", 1.2);
            paramTypeJsonObject1.put("height", 1);

            JSONObject paramTypeJsonObject2 = new JSONObject();
            paramTypeJsonObject2.put("loadWeight", 1.5);
            paramTypeJsonObject2.put("volume", 2.3);
            paramTypeJsonObject2.put("length", 1.9);
            paramTypeJsonObject2.put("width", 1.2);
            paramTypeJsonObject2.put("height", 1);

            dataJsonObject.put("vehicleTag","小型面包");
            dataJsonObject.put("paramType","https: //www.freight.example/uploadfile/c2trunkcenter/小型面包.png");
            dataJsonObject.put("vehicleAttrs",paramTypeJsonObject);
            dataJsonArray.put(dataJsonObject);

            JSONObject dataJsonObject1 = new JSONObject();
            dataJsonObject1.put("vehicleTag","金杯");
            dataJsonObject1.put("paramType","https://www.freight.example/uploadfile/c2trunkcenter/金杯.png");
            dataJsonObject1.put("vehicleAttrs",paramTypeJsonObject1);
            dataJsonArray.put(dataJsonObject1);

            JSONObject dataJsonObject2 = new JSONObject();
            dataJsonObject2.put("vehicleTag","小型箱货");
            dataJsonObject2.put("paramType","https://www.freight.example/uploadfile/c2trunkcenter/小型箱货.png");
            dataJsonObject2.put("vehicleAttrs",paramTypeJsonObject2);
            dataJsonArray.put(dataJsonObject2);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return dataJsonArray;
    }

    /**
     * Returns only the intermediate waypoints: the start and all valid destinations are collected
     * in order, then the first and last points are removed.
     */
    public static List<LatLonPoint> organizeThroughPoint() {
        List<LatLonPoint> throughPointList = new ArrayList<LatLonPoint>();
        try {
            String start = SharedPreferences.getInstance().getString("start");
            JSONObject startJsonObject = new JSONObject(start);
            Double start_latitude = Double.parseDouble(startJsonObject.optJSONArray("location").get(0).toString());
            Double start_longitude = Double.parseDouble(startJsonObject.optJSONArray("location").get(1).toString());
            LatLonPoint startPoint = new LatLonPoint(start_latitude, start_longitude);//定义一个 LatLonPoint
            throughPointList.add(startPoint);


            String endString = SharedPreferences.getInstance().getString("end");
            Log.i("end===", endString);
            if (!TextUtils.isEmpty(endString)) {
                JSONArray endJSONArray = new JSONArray(endString);
                for (int i = 0; i < endJSONArray.length(); i++) {
                    JSONObject object = (JSONObject) endJSONArray.get(i);
                    // This filter needs a name and both coordinates but, unlike the others, has no
                    // province-related condition.
                    if(object!=null && !object.optString("name").equals("") && !object.optJSONArray("location").get(0).equals("") && !object.optJSONArray("location").get(1).equals("")){
                        Log.i("location===" + i, object.optJSONArray("location").toString());
                        String latitude = (String) object.optJSONArray("location").get(0);
                        String longitude = (String) object.optJSONArray("location").get(1);
                        LatLonPoint endPoint = new LatLonPoint(Double.valueOf(latitude), Double.valueOf(longitude));//定义一个 LatLonPoint
                        throughPointList.add(endPoint);
                    }
                }
            }
            // 去掉起点和终点，只保留途经点
            throughPointList.remove(0);
            // With a start and three valid destinations the list has four points, and removing
            // index 0 and the last leaves two; with no destination, remove(-1) throws after the
            // start is removed, leaving an empty list.
            throughPointList.remove(throughPointList.size() - 1);
        } catch (Exception e) {
            // If an exception occurs before the trimming, such as a numeric coordinate failing the
            // String cast, the list is returned untrimmed with the start point still at index 0.
            e.printStackTrace();
        }
        return throughPointList;
    }

    /**
     * 时间获取
     *
     * @return 返回字符串格式 MM月dd日 HH:mm
     */
    public static String currentDataFormat() {

        // Uses the default locale and time zone; the pattern gives zero-padded month, day, 24-hour
        // hour and minute with 月 and 日 as literal separators.
        SimpleDateFormat df = new SimpleDateFormat("MM月dd日 HH:mm");//设置日期格式
        return df.format(new Date());
    }

}

/*
 * Keeps a client's session for the app: it logs in by password or verification code, stores the
 * returned token and a cached profile in shared preferences, logs out, and updates profile fields
 * on the server and in the local cache. Every network call posts to the server through OkGoUtils
 * and treats a response as successful only when its errcode field is 0; otherwise the server's
 * message is shown. On a successful login, loginInfo saves the token, the account and the profile,
 * then JumpView opens either the home screen or the set-password screen. The cached profile is
 * Base64-encoded JSON under the key "cacheUser", which getLocalUser, updateUserInfo and
 * changeUserInfo all read or rewrite. The static context and loading dialog are set by
 * getInstance(Context), so that call must run before any method that shows mDialog or uses the
 * static mContext.
 */
package com.daltedor.sdg2c.misc;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.daltedor.sdg2c.R;
import com.daltedor.sdg2c.bean.User;
import com.daltedor.sdg2c.callback.JsonCallback;
import com.daltedor.sdg2c.imageloader.CircleTransform;
import com.daltedor.sdg2c.utils.ActivityCollectorUtils;
import com.daltedor.sdg2c.utils.Base64Utils;
import com.daltedor.sdg2c.utils.Prompt;
import com.daltedor.sdg2c.utils.Sha256Utils;
import com.daltedor.sdg2c.utils.SharedPreferences;
import com.daltedor.sdg2c.utils.SystemUtil;
import com.daltedor.sdg2c.utils.ToastUtil;
import com.daltedor.sdg2c.utils.Utils;
import com.daltedor.sdg2c.view.CustomProgressDialog;
import com.daltedor.sdg2c.view.HomeActivity;
import com.daltedor.sdg2c.view.LoginActivity;
import com.daltedor.sdg2c.view.SetPassWordActivity;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserAction {
    private static final String TAG = "UserAction";
    /**
     * Single shared instance, created lazily by either getInstance overload.
     */
    public static UserAction  instance = null;
    /**会话*/
    public static Context mContext = null;
    /**
     * Loading dialog shared by every request that shows one; it is replaced on each
     * getInstance(Context) call and stays null until that overload has run at least once.
     */
    public static ProgressDialog mDialog;
    /**校验错误次数*/
    private int error_Frequency = 0;
    /**获得单例*/
    public static synchronized UserAction getInstance(Context context) {
        // Only the first call builds the instance, but every call replaces the static context and
        // builds a new loading dialog, so the latest caller's context is the one later callbacks
        // navigate from.
        if (instance == null) {
            instance = new UserAction();
        }
        mContext = context;

        mDialog = new CustomProgressDialog(context,"小闪正在为您加载...",R.drawable.frame);
        return instance;
    }
    public static synchronized UserAction getInstance(){
        if(instance == null){
            instance = new UserAction();
        }
        return instance;
    }
    /**密码登录，不弹出loading*/
    public void loginIn(String account,String password,Context mContext){
        // Logs in with the password but passes "2" rather than "1" as the type to loginInfo, so
        // the token, account and profile are saved but the password hash is not stored, and no
        // loading dialog is shown.
        Map<String, Object> params = getParams("1","",account,password);
        params.put("loginInfo",getLoginInfo(mContext));
        JSONObject paramsJsonObject = new JSONObject(params);
        OkGoUtils.getInstance().post("https://app.example/cschedulev1/security/user/login", paramsJsonObject, new JsonCallback<Object>() {
            @Override
            public void onSuccess(Response<Object> response) {
                try {
                    Gson gson =new Gson();
                    JSONObject jsonObject = new JSONObject(gson.toJson(response.body()));
                    // optInt returns -1 when errcode is missing or not a number, so such responses
                    // go to the error branch.
                    if(jsonObject.optInt("errcode",-1) == 0){
                        JSONObject resultObject = jsonObject.optJSONObject("result");
                        loginInfo(resultObject,"2",account,password);
                    }else{
                        Prompt.show(jsonObject.get("message").toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Response<Object> response) {
                super.onError(response);
            }
        });
    }
    /**
     * 提交登录数据 请求body为JSON格式
     * @params  code 验证码
     * @params account 手机号
     * @params password 密码
     * 验证码登录 type=0
     * 密码登录 type=1
     * 返回校验错误次数
     * */
    public int submit(String type,String code,String account,String password,Context mContext){
        // Type "0" sends the verification code and type "1" sends the SHA-256 hash of the
        // password; the counter returned at the end is its value when this method returns, while
        // the callback adds one for each error response.
        Map<String, Object> params = getParams(type,code,account,password);
        Log.i("type666",type+"===");
        params.put("loginInfo",getLoginInfo(mContext));
        JSONObject paramsJsonObject = new JSONObject(params);
        mDialog.show();
        OkGoUtils.getInstance().post("https://app.example/cschedulev1/security/user/login",paramsJsonObject,new JsonCallback<Object>() {
            @Override
            public void onSuccess(Response<Object> response) {
                // The dialog is dismissed before parsing, so it also closes when parsing throws.
                mDialog.dismiss();
                try {
                    Gson gson =new Gson();
                    JSONObject jsonObject = new JSONObject(gson.toJson(response.body()));
                    if(jsonObject.optInt("errcode",-1) == 0){
                        JSONObject resultObject = jsonObject.optJSONObject("result");
                        loginInfo(resultObject,type,account,password);
                    }else{
                        // Each error response raises the failure count; when the caller is the
                        // login screen, the new count is passed to it so that it can decide
                        // whether to show the image code.
                        error_Frequency++;
                        Prompt.show(jsonObject.get("message").toString());
                        if (mContext instanceof LoginActivity) ((LoginActivity) mContext).showImageCode(error_Frequency);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Response<Object> response) {
                super.onError(response);
                mDialog.dismiss();
            }
        });
        return error_Frequency;
    }
    /**封装登录参数*/
    private Map<String, Object> getParams(String type,String code,String account,String password) {
        // Builds the login body: userName and a fixed userType of "client" are always sent; "0"
        // adds verifyCode, "1" adds the hashed password, and any other type adds neither.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userName", account);
        params.put("userType","client");
        if ("0".equals(type)) {
            params.put("verifyCode", code);
        } else if ("1".equals(type)) {
            password = Sha256Utils.getInstance().getSHA256StrJava(password);
            params.put("password", password);
        }
        return params;
    }
    /**保存登录信息并跳转页面*/
    private void loginInfo(JSONObject result,String type,String account,String password){
        // Runs only after errcode 0 and uses the static mContext field, not a parameter, to
        // navigate, so the context given to the latest getInstance(Context) call must be an
        // Activity.
        String token = result.optString("token");
        SharedPreferences.getInstance().setString("token",token);
        if(TextUtils.isEmpty(account)){
            SharedPreferences.getInstance().setString("account",Base64Utils.encode(account));
        }
        // The account is saved Base64-encoded on every login, whatever the result of the empty
        // check above.
        SharedPreferences.getInstance().setString("account",Base64Utils.encode(account));//账号
        // Only type "1" stores the password, as the same SHA-256 hash that getParams sends, so a
        // code login leaves any earlier saved hash in place.
        if(type.equals("1")){
            SharedPreferences.getInstance().setString("password",Sha256Utils.getInstance().getSHA256StrJava(password));//密码
        }

        // The callers wrap this in a try block, so a missing currentUser makes the calls below
        // throw and end the method before the profile is saved or the screen changes.
        JSONObject currentUser = result.optJSONObject("currentUser");
        Log.i("currentUser===",currentUser.toString());
        JSONObject cacheUser = new JSONObject();
        try{
            cacheUser.put("head",currentUser.optString("headPic",""));
            cacheUser.put("nickName",currentUser.optString("nickName",""));
            cacheUser.put("username",currentUser.optString("userName",""));
            // The phone field is filled from userName, because the account name is the phone
            // number used to log in.
            cacheUser.put("phone",currentUser.optString("userName",""));
            cacheUser.put("sex",currentUser.optString("sex",""));
            cacheUser.put("industry",currentUser.optString("industry",""));
            cacheUser.put("integral",currentUser.optInt("score",0));
            cacheUser.put("status",currentUser.optInt("status",0));
        }catch (JSONException e){
            e.printStackTrace();
        }
        SharedPreferences.getInstance().setString("cacheUser",Base64Utils.encode(cacheUser.toString()));
        SharedPreferences.getInstance().setString("userId",String.valueOf(currentUser.optLong("userId")));
        boolean hasPassWord = false;
        // A non-empty password field in the server's user record means a password is already set;
        // an empty or missing one sends the user to the set-password screen instead of home.
        if(!currentUser.optString("password","").equals("")){
            hasPassWord = true;
        }

        JumpView(mContext,hasPassWord,true);
    }
    /**页面跳转*/
    public void JumpView(Context mContext,boolean jumpHomeView,boolean isLogin){
        // Both branches clear the task and start a fresh one; only the home branch casts the
        // context to Activity and finishes it, so that branch needs an Activity context, and the
        // toast appears only when isLogin is true.
        if(jumpHomeView){
            Intent intent=new Intent(mContext, HomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            mContext.startActivity(intent);
            ((Activity) mContext).finish();
            if(isLogin){
                ToastUtil.showTextToas(mContext,"登录成功");
            }
        }else{
            Intent intent=new Intent(mContext, SetPassWordActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            mContext.startActivity(intent);
        }
    }
    /**退出登录*/
    public void loginOut(Context mContext){
        // Sends the stored token to the logout endpoint; local data is cleared and the login
        // screen opened only on errcode 0, so a failed logout leaves the session intact.
        Map<String,String> params = new HashMap<>();
        params.put("token",SharedPreferences.getInstance().getString("token"));
        JSONObject paramsJsonObject = new JSONObject(params);
        mDialog.show();
        OkGoUtils.getInstance().post("https://app.example/cschedulev1/security/user/logout", paramsJsonObject, new JsonCallback<Object>() {
            @Override
            public void onSuccess(Response<Object> response) {
                mDialog.dismiss();
                try {
                    Gson gson =new Gson();
                    JSONObject jsonObject = new JSONObject(gson.toJson(response.body()));
                    if(jsonObject.optInt("errcode",-1) == 0){
                        clearSharePreferences();
                        Intent intent = new Intent(mContext, LoginActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        mContext.startActivity(intent);
                        ((Activity) mContext).finish();
                    }
                } catch (Exception e) {
                    Log.i(TAG, e.getMessage());
                }
            }

            @Override
            public void onError(Response<Object> response) {
                super.onError(response);
                mDialog.dismiss();
            }
        });
    }
    /**清除数据*/
    public void clearSharePreferences(){
        // Removes the six session keys; the user must log in again after this, because hasLogin
        // checks only the token.
        SharedPreferences.getInstance().removeKey("account");//账号
        SharedPreferences.getInstance().removeKey("password");//密码
        SharedPreferences.getInstance().removeKey("token");//token
        SharedPreferences.getInstance().removeKey("cacheUser");//缓存登录用户信息
        SharedPreferences.getInstance().removeKey("userId");
        SharedPreferences.getInstance().removeKey("phone");//手机号码

    }
    /**获取user被JSON化的对象数据*/
    public User getLocalUser(){
        // Returns null when no profile is cached; otherwise Gson maps the decoded JSON onto User.
        User user = null;
        String cacheUser = Base64Utils.decode(SharedPreferences.getInstance().getString("cacheUser"));
        Log.i("cacheUser",cacheUser);
        if(!TextUtils.isEmpty(cacheUser)){
            Gson gson = new Gson();
            user = gson.fromJson(cacheUser,User.class);
        }
        return user ;
    }
    /**局部更新数据：根据key值更新*/
    public void updateUserInfo(String key,Object value){
        // Changes one key of the cached profile JSON and writes it back encoded; when nothing is
        // cached, nothing is written, and a parse error leaves the old cache as it was.
        String cacheUser = Base64Utils.decode(SharedPreferences.getInstance().getString("cacheUser"));
        if(!TextUtils.isEmpty(cacheUser)){
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(cacheUser);
                jsonObject.remove(key);
                jsonObject.put(key,value);
                SharedPreferences.getInstance().setString("cacheUser",Base64Utils.encode(jsonObject.toString()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    /**返回是否登录了*/
    public boolean hasLogin(){
        // Being logged in means only that a non-empty token is stored; the token is not checked
        // with the server.
        boolean result = true;
        if(TextUtils.isEmpty(SharedPreferences.getInstance().getString("token"))){
            result = false;
        }
        return result;
    }
    /**判断未登录的话 跳转到登录界面*/
    public boolean noLoginJumpLoginView(Context mContext){
        // Returns true when it has opened the login screen because no token is stored, and false
        // when the user is already logged in.
        boolean isLogin = false;
        if(!hasLogin()){
            Intent intent = new Intent(mContext, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            mContext.startActivity(intent);
            isLogin = true;
        }
        return isLogin;
    }
    /**设置本地头像：path-本地文件路径 */
    public void setHeadView(String path,ImageView imageView,boolean circle){
        // Loads a local image file scaled to fit 800 by 800; when circle is true it is also
        // cropped to a circle.
        if(circle){
            Picasso.get().load(new File(path)).centerInside()
                    .transform(new CircleTransform()).resize(800,800).into(imageView);
        }else{
            Picasso.get().load(new File(path)).centerInside().resize(800,800).into(imageView);
        }
    }
    /**设置头像：网络地址或本地文件*/
    public void setImageView(String path,ImageView imageView,boolean circle){
        if(circle){
            // Any path containing "http" (which includes every "https" path) loads as a URL with
            // the memory and network caches turned off, so a new avatar at the same address is
            // fetched again; all other paths load as local files.
            if(path.indexOf("https")!=-1||path.indexOf("http")!=-1){
                Picasso.get().load(path).centerInside().transform(new CircleTransform())
                        .resize(800,800).error(R.drawable.ic_personal_bitmap)
                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                        .networkPolicy(NetworkPolicy.NO_CACHE)
                        .into(imageView);
            }else {
                Picasso.get().load(new File(path)).centerInside().transform(new CircleTransform())
                        .resize(800,800).error(R.drawable.ic_personal_bitmap).into(imageView);
            }
        }else{
            if(path.indexOf("https")!=-1||path.indexOf("http")!=-1){
                Picasso.get().load(path).centerInside().resize(800,800)
                        .error(R.drawable.ic_personal_bitmap)
                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                        .networkPolicy(NetworkPolicy.NO_CACHE)
                        .into(imageView);
            }else{
                Picasso.get().load(new File(path)).centerInside()
                        .resize(800,800).error(R.drawable.ic_personal_bitmap).into(imageView);
            }

        }
    }
    /**修改用户数据，显示dialog*/
    public void changeUserInfo(Map<String, Object> params, final int type, final String value, final boolean finish, final ImageView head_img, final TextView sex){
        // The type picks the field: 0 head picture (value is a local file path), 1 nickname, 2
        // sex, 3 phone, and any other number industry. The dialog is shown first and dismissed in
        // both callbacks.
        mDialog.show();
        HttpParams httpParams = new HttpParams();
        //data转JSON
        httpParams.put("param", new JSONObject(params).toString());
        if(type == 0){
            File headPicture;
            try {
                headPicture = new File(value);
                //压缩图片
                headPicture = new Compressor(mContext).compressToFile(headPicture);
                httpParams.put("head_pic", headPicture);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        OkGoUtils.getInstance().post("https://app.example/cschedulev1/security/user/updateInfo", httpParams,new JsonCallback<Object>() {
            @Override
            public void onSuccess(Response<Object> response) {
                mDialog.dismiss();
                try {
                    Gson gson =new Gson();
                    JSONObject jsonObject = new JSONObject(gson.toJson(response.body()));
                    if(jsonObject.optInt("errcode",-1) == 0){
                        // When nothing is cached, a new User is used, so the rewritten cache then
                        // holds only the field changed here.
                        User user = getLocalUser();
                        if(user == null){
                            user = new User();
                        }
                        if(type == 0){
                            // The new head address comes from the server's result, while the image
                            // view is loaded from the local file that was uploaded, so no download
                            // is needed to show it.
                            user.setHead(jsonObject.optString("result"));
                            setHeadView(value,head_img,true);
                        }else if(type == 1){
                            user.setNickName(value);
                        }else if(type == 2){
                            user.setSex(value);
                            sex.setText(value);
                        }else if(type == 3) {
                            user.setPhone(value);
                        }else{
                            user.setIndustry(value);
                        }
                        SharedPreferences.getInstance().removeKey("cacheUser");
                        // getLocalUser reads this value back with Gson, so User.toString must
                        // produce JSON for the cache to stay readable.
                        SharedPreferences.getInstance().setString("cacheUser",Base64Utils.encode(user.toString()));
                        Prompt.show("保存成功");
                        if(finish){
                            // When finish is true, all activities tracked by
                            // ActivityCollectorUtils are closed after the save.
                            ActivityCollectorUtils.getInstance().finishAll();
                        }
                    }else{
                        Prompt.show(jsonObject.optString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Response<Object> response) {
                super.onError(response);
                mDialog.dismiss();
            }
        },true);
    }

    /**判断view是否为空*/
    public boolean viewEmpty(String value){
        // Treats null, the empty string and the literal text "null" as empty, since a server value
        // may arrive as the word null.
        return TextUtils.isEmpty(value)||value.equals("null");
    }
    /**登录设备信息*/
    private JSONObject getLoginInfo(Context mContext){
        // Device details sent with each login; if any put throws, the exception is only printed
        // and the object is returned with the fields added so far.
        JSONObject loginInfo = new JSONObject();
        //brand ► 品牌，例如：华为
        //ip ► IP地址，例如：192.168.39.25
        //deviceId ► 设备id（获取不到的传空字符即可）
        //address ► 地址，例如：深圳 - 福田
        //sysVersion ► 操作系统版本，例如：8.1.0
        //设备品牌
        try {
            loginInfo.put("brand",  SystemUtil.getDeviceBrand());
            //IP地址
            loginInfo.put("ip", Utils.getIPAddress(mContext));
            //操作系统版本
            loginInfo.put("sysVersion", SystemUtil.getSystemVersion());
            //得到设备 imei
            loginInfo.put("deviceId", App.getInstance().mImei);
            //定位数据
            loginInfo.put("address", App.getInstance().mAddress);

        }catch (Exception e){
            e.printStackTrace();
        }
        return loginInfo;
    }

    /**
     * 提交登录数据 请求数据为JSON类型
     * */
    public int submit(JSONObject jsonObject, Context mContext){
        // Sends a body the caller has already built, shows no dialog and only stores the token on
        // success, with no navigation; the returned counter behaves as in the other submit
        // overload.
        OkGoUtils.getInstance().post("https://app.example/cschedulev1/security/user/login",jsonObject,new JsonCallback<Object>() {

            @Override
            public void onSuccess(Response<Object> response) {
                try {
                    Gson gson =new Gson();
                    JSONObject jsonObject = new JSONObject(gson.toJson(response.body()));
                    if(jsonObject.optInt("errcode",-1) == 0){
                        // Here result is read as a string and parsed again, so it works whether
                        // the server sends it as a nested object or as a JSON string.
                        JSONObject resultObject = new JSONObject(jsonObject.optString("result"));
                        String token = resultObject.optString("token");
                        SharedPreferences.getInstance().setString("token",token);
                    }else{
                        error_Frequency++;
                        Prompt.show(jsonObject.get("message").toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Response<Object> response) {
                super.onError(response);
                Prompt.show("网络错误");
            }
        });
        return error_Frequency;
    }
    /**获取用户数据并缓存，然后跳转页面*/
    public void getUserInfo(Context mContext,boolean jumpHomeView,boolean isLogin){
        // Posts the stored token, caches the result Base64-encoded as the profile, and then calls
        // JumpView, so jumpHomeView chooses between the home and set-password screens and isLogin
        // chooses whether to show the toast.
        Map<String,Object> params = new HashMap<>();
        params.put("token",SharedPreferences.getInstance().getString("token"));
        mDialog.show();
        OkGoUtils.getInstance().post("https://app.example/cschedulev1/payment/repayment", new JSONObject(params), new JsonCallback<Object>() {
            @Override
            public void onSuccess(Response<Object> response) {
                mDialog.dismiss();
                try {
                    Gson gson =new Gson();
                    JSONObject jsonObject = new JSONObject(gson.toJson(response.body()));
                    if(jsonObject.optInt("errcode",-1) == 0){
                            SharedPreferences.getInstance().setString("cacheUser",Base64Utils.encode(jsonObject.optString("result")));
                        JumpView(mContext,jumpHomeView,isLogin);
                    }else{
                        Prompt.show(jsonObject.optString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Response<Object> response) {
                super.onError(response);
                mDialog.dismiss();
            }
        });
    }

    /**写入测试用户数据并跳转页面*/
    private void test(Context mContext,boolean jumpHomeView,boolean isLogin){
        // Writes a fixed profile into the cache without any request, then navigates as JumpView
        // does, except that the success message is shown with Prompt instead of a toast.
        SharedPreferences.getInstance().setString("cacheUser",Base64Utils.encode("" +
                "{\"head\": \"https://www.runoob.com/wp-content/uploads/2015/07/62291148.jpg\",\""+
                " username\": \"\",\n\"phone\": \"13800000000\",\"integral\": \"0\",\"nickName\": \"测试用户\"," +
                "\"sex\": \"男\",\"industry\": \"批发零售->批发零售儿子1\",\"isAudit\": false,\" status\": 0}"));
        if(jumpHomeView){
            Intent intent=new Intent(mContext, HomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            mContext.startActivity(intent);
            ((Activity) mContext).finish();
            if(isLogin){
                Prompt.show("登录成功");
            }
        }else{
            Intent intent=new Intent(mContext, SetPassWordActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            mContext.startActivity(intent);
        }
    }

    /**
     * 获取用户数据并缓存，需要时跳转首页
     * */
    public void getUserInfo(Context mContext,boolean jumpHomeView){
        // Same request and caching as the three-argument overload, but an error shows no message,
        // and the screen changes only when jumpHomeView is true.
        Map<String,Object> params = new HashMap<>();
        params.put("token",SharedPreferences.getInstance().getString("token"));
        mDialog.show();
        OkGoUtils.getInstance().post("https://app.example/cschedulev1/payment/repayment", new JSONObject(params), new JsonCallback<Object>() {
            @Override
            public void onSuccess(Response<Object> response) {
                mDialog.dismiss();
                try {
                    Gson gson =new Gson();
                    JSONObject jsonObject = new JSONObject(gson.toJson(response.body()));
                    if(jsonObject.optInt("errcode",-1) == 0){
                        SharedPreferences.getInstance().setString("cacheUser",Base64Utils.encode(jsonObject.optString("result")));
                        if(jumpHomeView){
                            Intent intent=new Intent(mContext, HomeActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            mContext.startActivity(intent);
                            ((Activity) mContext).finish();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Response<Object> response) {
                super.onError(response);
                mDialog.dismiss();
            }
        });
    }
    /**
     * 直接 修改本地信息
     * */
    private void testUpUserInfo(int type,String value,boolean finish,ImageView head_img,TextView sex){
        // Applies the same per-type update as the success path of changeUserInfo, but without any
        // request, and with a fixed head address for type 0.
        User user = getLocalUser();
        if(user == null){
            user = new User();
        }
        if(type == 0){
            user.setHead("https://www.runoob.com/wp-content/uploads/2015/07/62291148.jpg");
            setHeadView(value,head_img,true);
        }else if(type == 1){
            user.setNickName(value);
        }else if(type == 2){
            user.setSex(value);
            sex.setText(value);
        }else if(type == 3) {
            user.setPhone(value);
        }else{
            user.setIndustry(value);
        }
        SharedPreferences.getInstance().removeKey("cacheUser");
        SharedPreferences.getInstance().setString("cacheUser",Base64Utils.encode(user.toString()));
        Prompt.show("保存成功");
        if(finish){
            ActivityCollectorUtils.getInstance().finishAll();
        }
    }
}

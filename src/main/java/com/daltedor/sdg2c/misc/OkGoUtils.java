/*
 * Wraps OkGo GET and POST calls so that each successful response passes through one check before
 * it reaches the caller's JsonCallback. Each request method builds an OkGo request and executes it
 * with an inner JsonCallback. On success, that callback hands the response to successCallBack,
 * which looks for errcode -1001 and, if found, opens LoginActivity instead of calling the caller
 * back. Errors go to the caller's onError, and the POST variants first show a network-error
 * prompt. The Context used for that redirect is static state set through getInstance(Context) and
 * shared by all requests.
 */
package com.daltedor.sdg2c.misc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.gson.Gson;
import com.daltedor.sdg2c.callback.JsonCallback;
import com.daltedor.sdg2c.utils.Prompt;
import com.daltedor.sdg2c.view.LoginActivity;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

import java.util.Map;

import org.json.JSONObject;

public class OkGoUtils {
    private static final String TAG = "OkGoUtils";
    /**
     * Holds the last Context passed to getInstance(Context). It is replaced on each such call, and
     * when null the redirect uses the App instance.
     */
    private static Context mContext;
    /**
     * Created lazily by getInstance. It is public and non-final, so it can also be read or
     * reassigned directly.
     */
    public static OkGoUtils instance = null;

    /**
     * Private, so instances come only from getInstance.
     */
    private OkGoUtils() {

    }

    /**
     * synchronized keeps two threads from each creating an instance on first use. This overload
     * leaves the stored Context untouched.
     */
    public static synchronized OkGoUtils getInstance() {
        if (instance == null) {
            instance = new OkGoUtils();
        }
        return instance;
    }

    /**
     * 保存用于在登录超时时打开登录页的context
     */
    public static synchronized OkGoUtils getInstance(Context context) {
        // Assigned before the null check, so it replaces the previous Context even when the
        // instance already exists.
        mContext = context;
        if (instance == null) {
            instance = new OkGoUtils();
        }
        return instance;
    }

    /**
     * Sends jsonObject as the JSON request body. The caller's onSuccess runs only through
     * successCallBack, so a -1001 response never reaches it.
     */
    public void post(String url, JSONObject jsonObject, final JsonCallback<Object> callback) {

        PostRequest post = OkGo.post(url).upJson(jsonObject);
        post.execute(new JsonCallback<Object>() {
            @Override
            public void onSuccess(Response<Object> response) {
                successCallBack(callback, response);
            }

            @Override
            public void onError(Response<Object> response) {
                // The prompt appears before forwarding. The caller's onError can add its own
                // handling on top.
                Prompt.show("网络错误！");
                callback.onError(response);
            }
        });
    }

    /**
     * Sends httpParams as request parameters. The flow is otherwise the same as the JSON variant.
     */
    public void post(String url, HttpParams httpParams, final JsonCallback<Object> callback) {
        PostRequest post = OkGo.post(url).params(httpParams);
        post.execute(new JsonCallback<Object>() {
            @Override
            public void onSuccess(Response<Object> response) {
                successCallBack(callback, response);
            }

            @Override
            public void onError(Response<Object> response) {
                Prompt.show("网络错误！");
                callback.onError(response);
            }
        });
    }

    /**
     * When isMuitpart is true, OkGo is asked to send the parameters as a multipart form.
     */
    public void post(String url, HttpParams httpParams, final JsonCallback<Object> callback, boolean isMuitpart) {
        PostRequest post = OkGo.post(url).params(httpParams).isMultipart(isMuitpart);
        post.execute(new JsonCallback<Object>() {
            @Override
            public void onSuccess(Response<Object> response) {
                successCallBack(callback, response);
            }

            @Override
            public void onError(Response<Object> response) {
                Prompt.show("网络错误！");
                callback.onError(response);
            }
        });
    }

    /**
     * Takes a raw Map of parameters, so its entry types are not checked at compile time.
     */
    public void post(String url, Map map, final JsonCallback<Object> callback, boolean isMuitpart) {
        PostRequest post = OkGo.post(url).params(map).isMultipart(isMuitpart);
        post.execute(new JsonCallback<Object>() {
            @Override
            public void onSuccess(Response<Object> response) {
                successCallBack(callback, response);
            }

            @Override
            public void onError(Response<Object> response) {
                Prompt.show("网络错误！");
                callback.onError(response);
            }
        });
    }


    /**
     * Unlike the POST methods, a failed GET shows no prompt; the caller's onError alone decides
     * what the user sees.
     */
    public void get(String url, HttpParams httpParams, final JsonCallback<Object> callback) {
        GetRequest get = OkGo.get(url).params(httpParams);
        get.execute(new JsonCallback<Object>() {
            @Override
            public void onSuccess(Response<Object> response) {
                successCallBack(callback, response);
            }

            @Override
            public void onError(Response<Object> response) {
                callback.onError(response);
            }
        });
    }

    /**
     * Turns the response body back into JSON text with Gson and parses it as a JSONObject only to
     * read errcode. The caller still receives the original response object.
     */
    private void successCallBack(JsonCallback<Object> callback, Response<Object> response) {
        try {
            String json = new Gson().toJson(response.body());
            JSONObject jsonObject = new JSONObject(json);
            // optInt yields 0 when errcode is missing or not numeric, so such bodies count as
            // ordinary success.
            int errcode = jsonObject.optInt("errcode");
            //-1001 登录超时，跳转登录页
            if (errcode == -1001) {
                // Prefers the stored Context. Without one, the application instance starts the
                // login screen.
                if (mContext != null) {

                    Intent intent = new Intent(mContext, LoginActivity.class);
                    // NEW_TASK lets a non-Activity Context start the screen. CLEAR_TASK empties
                    // that task, so Back does not return to the screen that received -1001.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    mContext.startActivity(intent);
                    // A stored Activity is also finished so it does not stay behind the login
                    // screen.
                    if (Activity.class.isInstance(mContext)) {
                        Activity activity = (Activity) mContext;
                        activity.finish();
                    }
                } else {
                    Intent intent = new Intent(App.getInstance(), LoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    App.getInstance().startActivity(intent);
                }
            } else {
                // Any other errcode, including 0, is delivered unchanged.
                callback.onSuccess(response);
            }

        } catch (Exception e) {
            // A body that is not a JSON object, such as an array or a bare string, throws here.
            // The exception is logged and the response still goes to onSuccess, so only the -1001
            // check is skipped.
            e.printStackTrace();
            Log.i(TAG, e.getMessage());
            callback.onSuccess(response);
        }
    }

}

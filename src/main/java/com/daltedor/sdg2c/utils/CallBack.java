/*
 * Single-method callback that receives a parsed JSONObject on success.
 */
package com.daltedor.sdg2c.utils;

import org.json.JSONObject;

public interface CallBack {
    void onSuccess(JSONObject jsonObject);
}

/*
 * Parses a fixed JSON literal of size and weight fields with org.json and prints it back; a
 * JSONException is printed as a stack trace instead.
 */
package com.daltedor.sdg2c.view;

import org.json.JSONException;
import org.json.JSONObject;

public class Test {
    public static void main(String[] args) {
        String json = "{\\\"length\":10,\"width\":5,\"height\":3,\"volume\":3,\"loadWeight\":10,\"weight\":10}";
        try {
            JSONObject jsonObject = new JSONObject(json);
            System.out.println(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}

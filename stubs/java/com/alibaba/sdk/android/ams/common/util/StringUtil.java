// Small working replacement of Alibaba's ams StringUtil (only isEmpty, which the project calls).
package com.alibaba.sdk.android.ams.common.util;

public class StringUtil {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}

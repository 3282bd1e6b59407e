/*
 * Checks phone numbers and digit strings against regular expressions, compiled once when the
 * shared instance is built. verifyPhoneNum accepts a number that is either a mobile or a landline.
 */
package com.daltedor.sdg2c.utils;

import java.util.regex.Pattern;

public class PhoneNumberUtils {

    public static PhoneNumberUtils instance;
    /**
     * Mainland mobile number: 11 digits starting 13 to 19, e.g. "13800000000".
     */
    String mobile = "^1[3-9]\\d{9}$";
    /**
     * Landline with area code, dash optional, e.g. "0755-12345678" or "01012345678".
     */
    String landline = "^0\\d{2,3}-?\\d{7,8}$";
    /**
     * Digits only, at least one.
     */
    String num = "^[0-9]+$";
    private final Pattern mobilePattern;
    private final Pattern landlinePattern;
    private final Pattern numPattern;

    /**
     * The patterns are compiled once here and reused by every check.
     */
    private PhoneNumberUtils() {
        mobilePattern = Pattern.compile(mobile);
        landlinePattern = Pattern.compile(landline);
        numPattern = Pattern.compile(num);
    }

    public static synchronized PhoneNumberUtils getInstance() {
        if (instance == null) {
            instance = new PhoneNumberUtils();
        }
        return instance;
    }

    //校验手机号
    public boolean isMobile(String phone) {
        return phone != null && mobilePattern.matcher(phone).matches();
    }

    //校验是否纯数字
    public boolean isNum(String str) {
        // "" gives false, because the pattern needs at least one digit; null also gives false.
        return str != null && numPattern.matcher(str).matches();
    }

    //校验电话号码：手机或固话
    public boolean verifyPhoneNum(String phone) {
        // "13800000000" passes as a mobile; "0755-12345678" fails the mobile check and passes as a
        // landline.
        return isMobile(phone) || (phone != null && landlinePattern.matcher(phone).matches());
    }
}

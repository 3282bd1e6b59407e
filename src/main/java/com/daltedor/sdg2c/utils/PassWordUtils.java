/*
 * Checks passwords and usernames against fixed regular expressions compiled once in a lazily
 * created shared instance. Callers get the instance from getInstance() and call ispwd or
 * isUserName, which return true only when the whole string matches.
 */
package com.daltedor.sdg2c.utils;

import java.util.regex.Pattern;

public class PassWordUtils {

    public static PassWordUtils instance;
    /**
     * Allows 6 to 16 characters taken from ASCII letters, digits, ASCII symbols and the full-width
     * symbols listed in the class.
     */
    String passwordRegex = "^[!@#$%^&*！@#￥%……&*0-9a-zA-Z]{6,16}$";
    /**
     * Allows 2 to 25 ASCII letters or digits, with no symbols or spaces.
     */
    String userNameRegex = "^[0-9a-zA-Z]{2,25}$";
    private final Pattern passwordPattern;
    private final Pattern userNamePattern;

    private PassWordUtils() {
        // 支持6到16位的由大小写字母或者是数字或者特殊符号组合
        passwordPattern = Pattern.compile(passwordRegex);
        userNamePattern = Pattern.compile(userNameRegex);
    }


    /**
     * Synchronized so that threads racing on the first call still create only one instance.
     */
    public static synchronized PassWordUtils getInstance() {
        if (instance == null) {
            instance = new PassWordUtils();
        }
        return instance;
    }

    public boolean ispwd(String pwd) {
        // matches() requires the entire string to fit the pattern, not just a substring, and a
        // null argument throws from matcher().
        return this.passwordPattern.matcher(pwd).matches();
    }

    public boolean isUserName(String userName) {
        return this.userNamePattern.matcher(userName).matches();
    }
}

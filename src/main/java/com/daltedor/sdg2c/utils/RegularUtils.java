package com.daltedor.sdg2c.utils;

/**
 * Another name for the checks in PassWordUtils, which holds them.
 */
public class RegularUtils {

    public static RegularUtils instance;

    private RegularUtils() {
    }

    public static synchronized RegularUtils getInstance() {
        if (instance == null) {
            instance = new RegularUtils();
        }
        return instance;
    }

    /**
     * Same rule as PassWordUtils.ispwd: 6 to 16 letters, digits or the listed symbols.
     */
    public boolean isPassWord(String pwd) {
        return PassWordUtils.getInstance().ispwd(pwd);
    }
}

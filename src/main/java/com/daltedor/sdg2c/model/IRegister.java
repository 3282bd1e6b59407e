/*
 * Contract for a registration model exposing a phone number and a phone check.
 */
package com.daltedor.sdg2c.model;

public interface IRegister {
    /**
     * 获取手机号
     */
    String getPhone();

    boolean checkLoginVisible(String phone);
}

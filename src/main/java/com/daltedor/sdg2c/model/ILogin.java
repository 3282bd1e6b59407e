/*
 * Contract for a login model: it exposes the stored credentials and offers a plain login call and
 * one that takes a type and a code.
 */
package com.daltedor.sdg2c.model;

public interface ILogin {
    /**
     * 获取用户名
     */
    String getUserName();
    /**
     * 获取密码
     */
    String getPassWord();
    /**
     * 发起登录请求
     */
    boolean checkLoginVisible(String userName, String passWord);

    String checkLoginVisible(String userName, String passWord, int type, String code);
}

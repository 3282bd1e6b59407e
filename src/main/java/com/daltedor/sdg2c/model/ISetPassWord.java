/*
 * Contract exposing a new password and its second, confirming entry.
 */
package com.daltedor.sdg2c.model;

public interface ISetPassWord {
    /**
     * 获取密码
     */
    String getPassWord();
    String getSurePassWord();
}

/*
 * Presenter contract with two login overloads: plain credentials, or with an added login type and
 * code.
 */
package com.daltedor.sdg2c.presenter;

public interface LoginPresenter {
    void login(String username, String password);

    void login(String username, String verificationCode,int loginType,String phoneCode);
}

/*
 * Callback interface that reports login outcomes to the view, with or without a success flag.
 */
package com.daltedor.sdg2c.view;

/**
 * 描述：登录调用者接口
 */
public interface ILoginView {

    void LoginResult(boolean flag, String message);

    /**
     * 登录按钮处理
     */
    void LoginResult(String message);

}

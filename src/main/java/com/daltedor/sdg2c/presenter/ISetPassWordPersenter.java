/*
 * Presenter contract with a single submit action that takes a phone string.
 */
package com.daltedor.sdg2c.presenter;

public interface ISetPassWordPersenter {
    void submit(String phone);
}

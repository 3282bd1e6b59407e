/*
 * Holds the password and confirmation given at construction and returns them unchanged through
 * ISetPassWord. No comparison between them happens here.
 */
package com.daltedor.sdg2c.model;

public class SetPassWordModle implements ISetPassWord {
    private String passWord;
    private String surePassWord;

    public SetPassWordModle(String passWord, String surePassWord) {
        this.passWord = passWord;
        this.surePassWord = surePassWord;
    }

    @Override
    public String getPassWord() {
        return passWord;
    }

    @Override
    public String getSurePassWord() {
        return surePassWord;
    }
}

package com.daltedor.sdg2c.bean;

import com.google.gson.Gson;

/**
 * The logged-in user as cached by UserAction (SharedPreferences "cacheUser", Base64 of JSON).
 * Field names are the JSON keys UserAction writes at login: head, nickName, username, phone, sex,
 * industry, integral, status.
 */
public class User {
    //头像地址
    private String head;
    //昵称
    private String nickName;
    //账号
    private String username;
    //手机号
    private String phone;
    //性别
    private String sex;
    //行业
    private String industry;
    //积分
    private int integral;
    private int status;

    public String getHead() {
        return head;
    }

    public void setHead(String head) {
        this.head = head;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getIndustry() {
        return industry;
    }

    public void setIndustry(String industry) {
        this.industry = industry;
    }

    public int getIntegral() {
        return integral;
    }

    /**
     * The JSON that UserAction stores and later reads back with Gson; fields that are null are
     * left out.
     */
    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}

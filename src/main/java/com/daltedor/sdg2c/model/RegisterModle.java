/*
 * IRegister implementation in which getPhone always returns null and checkLoginVisible always
 * returns false.
 */
package com.daltedor.sdg2c.model;

public class RegisterModle implements IRegister {
    private String phone;
    @Override
    public String getPhone() {
        return null;
    }

    @Override
    public boolean checkLoginVisible(String phone) {
        return false;
    }
}

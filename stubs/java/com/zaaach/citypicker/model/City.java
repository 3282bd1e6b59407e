package com.zaaach.citypicker.model;

/**
 * Small working replacement of the city picker's city entry. pinyin holds the initial letter the
 * city list is grouped by; entries that are not grouped by letter (located city, hot cities) hold
 * their section title there instead.
 */
public class City {
    private final String name;
    private final String province;
    private final String pinyin;
    private final String code;

    public City(String name, String province, String pinyin, String code) {
        this.name = name;
        this.province = province;
        this.pinyin = pinyin;
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public String getProvince() {
        return province;
    }

    public String getPinyin() {
        return pinyin;
    }

    /** The upper-case initial letter, or the whole title for the located and hot entries. */
    public String getSection() {
        char first = pinyin.isEmpty() ? '#' : pinyin.charAt(0);
        if (first >= 'a' && first <= 'z' || first >= 'A' && first <= 'Z') {
            return String.valueOf(Character.toUpperCase(first));
        }
        return pinyin;
    }
}

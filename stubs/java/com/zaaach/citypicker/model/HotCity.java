package com.zaaach.citypicker.model;

/**
 * Small working replacement of the city picker's hot city: a city in the "热门城市" section.
 */
public class HotCity extends City {
    public HotCity(String name, String province, String code) {
        super(name, province, "热门城市", code);
    }
}

package com.zaaach.citypicker.model;

/**
 * Small working replacement of the city picker's located city: the entry of the "定位城市" section.
 */
public class LocatedCity extends City {
    public LocatedCity(String name, String province, String code) {
        super(name, province, "定位城市", code);
    }
}

// Stand-in for AMap's Tip: one suggestion for a typed keyword.
package com.amap.api.services.help;

import com.amap.api.services.core.LatLonPoint;

public class Tip {
    private final String name;
    private final String district;
    private final String address;
    private final LatLonPoint point;

    public Tip(String name, String district, String address, LatLonPoint point) {
        this.name = name;
        this.district = district;
        this.address = address;
        this.point = point;
    }

    public String getName() {
        return name;
    }

    /** Province, city and district run together, e.g. "广东省广州市天河区" or "北京市朝阳区". */
    public String getDistrict() {
        return district;
    }

    public String getAddress() {
        return address;
    }

    public LatLonPoint getPoint() {
        return point;
    }
}

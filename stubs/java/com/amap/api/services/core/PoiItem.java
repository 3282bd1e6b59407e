// Stand-in for AMap's PoiItem: a named place found near a point.
package com.amap.api.services.core;

public class PoiItem {
    private final LatLonPoint latLonPoint;
    private final String title;

    public PoiItem(LatLonPoint latLonPoint, String title) {
        this.latLonPoint = latLonPoint;
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}

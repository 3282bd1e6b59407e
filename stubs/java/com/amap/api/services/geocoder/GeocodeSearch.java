// Small working replacement of AMap's GeocodeSearch over the place table in Places: name to place, and
// point to address (the nearest known place). Results reach the listener later on the main thread, code 1000.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.Places;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GeocodeSearch {
    public static final String AMAP = "autonavi";
    private static final int SUCCESS = 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener listener;

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode);

        void onGeocodeSearched(GeocodeResult geocodeResult, int rCode);
    }

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    /**
     * The best match for the name: a named place whose name or street the query contains wins over a
     * district, a district over a city ("广州" and "广州市" both give the city), and a longer match over a shorter
     * one. A query city the table knows limits the search to it. No match gives an empty list.
     */
    public void getFromLocationNameAsyn(GeocodeQuery query) {
        String name = query.getLocationName() == null ? "" : query.getLocationName();
        boolean limited = Places.isKnownCity(query.getCity());
        Places.Place best = null;
        int bestScore = 0;
        for (Places.Place place : Places.ALL) {
            if (limited && !place.inCity(query.getCity())) {
                continue;
            }
            String title = place.title();
            int score = 0;
            if (place.isCity() || place.isDistrict()) {
                if (!name.isEmpty() && name.contains(title)) {
                    score = (place.isCity() ? 100 : 200) + title.length();
                } else if (place.isCity() && name.contains(Places.shortName(title))) {
                    score = 100 + Places.shortName(title).length();
                }
            } else {
                // The place's own province, city and district are taken out first, so that "西湖区"
                // does not name the place "西湖". Its street names it too.
                String rest = name.replace(place.province, "").replace(place.city, "").replace(place.district, "");
                if (rest.contains(place.name)) {
                    score = 300 + place.name.length();
                } else if (rest.contains(place.address)) {
                    score = 300 + place.address.length();
                }
            }
            if (score > bestScore) {
                best = place;
                bestScore = score;
            }
        }
        List<GeocodeAddress> addresses = new ArrayList<GeocodeAddress>();
        if (best != null) {
            addresses.add(new GeocodeAddress(best.region() + best.address, best.province, best.city, best.district, best.adcode, best.point()));
        }
        final GeocodeResult result = new GeocodeResult(addresses);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGeocodeSearched(result, SUCCESS);
                }
            }
        });
    }

    /**
     * The address of the nearest named place (province, city, district, street), and as pois every
     * named place within the query's radius, nearest first.
     */
    public void getFromLocationAsyn(RegeocodeQuery query) {
        final LatLonPoint point = query.getPoint();
        Places.Place nearest = null;
        List<Places.Place> near = new ArrayList<Places.Place>();
        for (Places.Place place : Places.ALL) {
            if (place.name.isEmpty()) {
                continue;
            }
            if (nearest == null || place.distanceTo(point) < nearest.distanceTo(point)) {
                nearest = place;
            }
            if (place.distanceTo(point) <= query.getRadius()) {
                near.add(place);
            }
        }
        Collections.sort(near, new Comparator<Places.Place>() {
            @Override
            public int compare(Places.Place a, Places.Place b) {
                return Float.compare(a.distanceTo(point), b.distanceTo(point));
            }
        });
        List<PoiItem> pois = new ArrayList<PoiItem>();
        for (Places.Place place : near) {
            pois.add(new PoiItem(place.point(), place.name));
        }
        final RegeocodeResult result = new RegeocodeResult(new RegeocodeAddress(nearest.region() + nearest.address,
                nearest.province, nearest.city, nearest.district, pois));
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRegeocodeSearched(result, SUCCESS);
                }
            }
        });
    }
}

// Small working replacement of AMap's Inputtips over the place table in Places: the places, districts and
// cities whose name or street contains the keyword. The list reaches the listener later on the main thread, code 1000.
package com.amap.api.services.help;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.Places;

import java.util.ArrayList;
import java.util.List;

public class Inputtips {
    private static final int SUCCESS = 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final InputtipsQuery query;
    private InputtipsListener listener;

    public interface InputtipsListener {
        void onGetInputtips(List<Tip> tipList, int rCode);
    }

    public Inputtips(Context context, InputtipsQuery query) {
        this.query = query;
    }

    public void setInputtipsListener(InputtipsListener listener) {
        this.listener = listener;
    }

    /**
     * Tips in the query's city come first. With the city limit set and a city the table knows, only
     * those are given. An empty keyword gives an empty list.
     */
    public void requestInputtipsAsyn() {
        String keyword = query.getKeyword() == null ? "" : query.getKeyword().trim();
        String city = query.getCity();
        boolean known = Places.isKnownCity(city);
        List<Tip> inCity = new ArrayList<Tip>();
        List<Tip> elsewhere = new ArrayList<Tip>();
        if (!keyword.isEmpty()) {
            for (Places.Place place : Places.ALL) {
                if (!place.title().contains(keyword) && !place.address.contains(keyword)) {
                    continue;
                }
                Tip tip = new Tip(place.title(), place.region(), place.address, place.point());
                if (!known || place.inCity(city)) {
                    inCity.add(tip);
                } else if (!query.getCityLimit()) {
                    elsewhere.add(tip);
                }
            }
        }
        final List<Tip> tips = new ArrayList<Tip>(inCity);
        tips.addAll(elsewhere);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetInputtips(tips, SUCCESS);
                }
            }
        });
    }
}

package com.zaaach.citypicker.db;

import android.content.Context;

import com.daltedor.sdg2c.misc.Data;
import com.zaaach.citypicker.model.City;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Small working replacement of the city picker's city store. The cities are the app's own list,
 * Data.citiesJson ({"datas":[{"alifName":letter,"addressList":[{"id","name"}]}]}), kept in
 * memory; it names no province, so every city's province is "".
 */
public class DBManager {
    private final List<City> cities = new ArrayList<>();

    public DBManager(Context context) {
        try {
            JSONArray groups = new JSONObject(Data.citiesJson).getJSONArray("datas");
            for (int i = 0; i < groups.length(); i++) {
                JSONObject group = groups.getJSONObject(i);
                String letter = group.getString("alifName");
                JSONArray addresses = group.getJSONArray("addressList");
                for (int j = 0; j < addresses.length(); j++) {
                    JSONObject address = addresses.getJSONObject(j);
                    cities.add(new City(address.getString("name"), "", letter, String.valueOf(address.getInt("id"))));
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** All cities in letter order, as a new list the caller may change. */
    public List<City> getAllCities() {
        return new ArrayList<>(cities);
    }

    /** Cities whose name contains the keyword, or whose initial letter is the keyword. */
    public List<City> searchCity(String keyword) {
        List<City> result = new ArrayList<>();
        for (City city : cities) {
            if (city.getName().contains(keyword) || city.getPinyin().equalsIgnoreCase(keyword)) {
                result.add(city);
            }
        }
        return result;
    }
}

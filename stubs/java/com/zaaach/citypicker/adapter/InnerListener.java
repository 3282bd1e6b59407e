package com.zaaach.citypicker.adapter;

import com.zaaach.citypicker.model.City;

/**
 * Small working replacement of the city list's callbacks to its screen.
 */
public interface InnerListener {
    /** A city (listed, hot or located) was picked. */
    void dismiss(int position, City data);

    /** The list wants a location: called once when the located entry is first shown while locating. */
    void locate();

    /** The located entry was tapped while not located. */
    void reloadLocation();
}

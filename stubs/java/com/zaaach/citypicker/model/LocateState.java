package com.zaaach.citypicker.model;

/**
 * Small working replacement of the city picker's location states.
 */
public class LocateState {
    public static final int LOCATING = 0;
    public static final int SUCCESS = 1;
}

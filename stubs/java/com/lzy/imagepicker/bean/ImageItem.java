package com.lzy.imagepicker.bean;

import java.io.Serializable;

/**
 * Small working replacement of the image picker's picture entry: a picture file on the device.
 */
public class ImageItem implements Serializable {
    public String name;
    public String path;
}

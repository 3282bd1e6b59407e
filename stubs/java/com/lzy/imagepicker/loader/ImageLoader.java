package com.lzy.imagepicker.loader;

import android.app.Activity;
import android.widget.ImageView;

/**
 * Small working replacement of the image picker's loader type: the app supplies the image loading
 * library that shows the thumbnails in ImageGridActivity.
 */
public interface ImageLoader {
    void displayImage(Activity activity, String path, ImageView imageView, int width, int height);
}

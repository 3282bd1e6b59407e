package com.daltedor.sdg2c.imageloader;

import android.app.Activity;
import android.widget.ImageView;

import com.lzy.imagepicker.loader.ImageLoader;
import com.squareup.picasso.Picasso;

import java.io.File;

/**
 * 图片选择器的图片加载器: shows the picker's local pictures with Picasso (the app's image library),
 * scaled down to the cell size.
 */
public class GlideImageLoader implements ImageLoader {

    @Override
    public void displayImage(Activity activity, String path, ImageView imageView, int width, int height) {
        Picasso.get()
                .load(new File(path))
                .resize(width, height)
                .centerCrop()
                .into(imageView);
    }
}

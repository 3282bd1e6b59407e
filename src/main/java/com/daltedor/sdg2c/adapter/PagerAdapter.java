/*
 * Builds ViewPager pages from a list of maps. Each page is inflated with its weight, volume and
 * size text and a car image loaded through Picasso. instantiateItem adds the page view to the
 * container and returns it as the page key. isViewFromObject matches on that key, and destroyItem
 * removes the view again. When the view-list constructor is used, maps stays null and the pager
 * reports zero pages.
 */
package com.daltedor.sdg2c.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltedor.sdg2c.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PagerAdapter extends android.support.v4.view.PagerAdapter {
    private ArrayList<View> mlist ;
    private List<Map<String, Object>> maps;
    private Context mContext;
    ImageView car;
    Bitmap bitmap;
    /**
     * Draws a Bitmap taken from a message onto car, which points at the image view of the most
     * recently instantiated page.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            car.setImageBitmap((Bitmap)msg.obj);
        }
    };

    /**
     * Leaves maps and mContext null, so getCount returns 0 and instantiateItem is never reached.
     */
    public PagerAdapter(ArrayList<View> mlist) {
        this.mlist = mlist;
        Log.i("mlist===",mlist.toString());
    }
    public PagerAdapter(List<Map<String, Object>> maps,Context context) {
        this.maps = maps;
        this.mContext = context;
        Log.i("map===111",maps.toString());
    }

    @Override
    public int getCount() {
        return null == maps ? 0 : maps.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page view itself is the key object returned by instantiateItem.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_pager_layout,null);
        TextView weight_value =  view.findViewById(R.id.weight_value);
        TextView volume_value =  view.findViewById(R.id.volume_value);
        TextView long_weight_height_value =  view.findViewById(R.id.long_weight_height_value);
        // Overwritten on every call, so the field only tracks the latest page.
        car =  view.findViewById(R.id.car);
        Map<String, Object> data = maps.get(position);
        Log.i("data===",data.toString());
        // A missing "weight" shows "null". The "volume", "image" and "long_weight_height" values
        // must be present, because toString on a null value throws.
        weight_value.setText(String.valueOf(data.get("weight")));
        volume_value.setText(data.get("volume").toString());
        Log.i("dataImage===",data.get("image").toString());
        // The image is resized to 1500×650, and the fallback drawable is shown if loading fails.
        Picasso.get().load(data.get("image").toString()).resize(1500, 650).error(R.drawable.homepage_ic_jb).into(car);
        long_weight_height_value.setText(data.get("long_weight_height").toString());
        container.addView(view);
        return view;


    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}

/*
 * Shows the delivery records of an order, one row per JSONObject: a fixed status title, the
 * arrival and creation times, the address, the consignee, the phone and up to three proof photos
 * loaded with Picasso. The three image views are made visible on every bind and then those beyond
 * the photo count are hidden, so each row's visibility matches its own data. Photos are fetched on
 * every bind, with Picasso told to skip its memory cache, not store into it, and skip the disk
 * cache.
 */
package com.daltedor.sdg2c.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltedor.sdg2c.R;
import com.daltedor.sdg2c.utils.DateUtils;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeliveryAdapter extends BaseAdapter {

    private Context mContext;
    private List<JSONObject> list;

    public DeliveryAdapter(Context context, List<JSONObject> list) {
        mContext = context;
        this.list = list;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        if (convertView == null) {
            LayoutInflater factory = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = factory.inflate(R.layout.delivery, null);
            holder = new ViewHolder();
            holder.mark_img = convertView.findViewById(R.id.mark_img);
            holder.title = convertView.findViewById(R.id.tt_title);
            holder.arriveTime = convertView.findViewById(R.id.tt_arrivetime);
            holder.leaveTime = convertView.findViewById(R.id.tt_leavetime);
            holder.address = convertView.findViewById(R.id.tt_address);
            holder.image1 =  convertView.findViewById(R.id.image1);
            holder.image2 =  convertView.findViewById(R.id.image2);
            holder.image3 =  convertView.findViewById(R.id.image3);
            holder.image_layout =  convertView.findViewById(R.id.image_layout);
            holder.consigneeName = convertView.findViewById(R.id.consigneeName);
            holder.consigneePhone = convertView.findViewById(R.id.consigneePhone);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        JSONObject jsonObject = list.get(position);

        // Reset before the count checks below, because those checks only hide views; without it, a
        // row reused after a one-photo record would keep image2 and image3 hidden.
        holder.image1.setVisibility(View.VISIBLE);
        holder.image2.setVisibility(View.VISIBLE);
        holder.image3.setVisibility(View.VISIBLE);

        holder.title.setText("妥投");
        // The arriveTime view shows arriveTime and the leaveTime view shows createTime, both
        // formatted by DateUtils.stringToDate; a missing key hands it "".
        holder.arriveTime.setText(DateUtils.getInstance().stringToDate(jsonObject.optString("arriveTime")));
        holder.leaveTime.setText(DateUtils.getInstance().stringToDate(jsonObject.optString("createTime")));
        holder.address.setText(jsonObject.optString("address"));
        holder.consigneeName.setText(jsonObject.optString("consignee"));
        holder.consigneePhone.setText(jsonObject.optString("phone"));

        // optJSONArray returns null when deliveryImg is missing or is not an array, and that hides
        // the whole photo block.
        JSONArray images = jsonObject.optJSONArray("deliveryImg");
        ImageView[] imageViews = new ImageView[]{holder.image1, holder.image2, holder.image3};
        if (images != null) {
            holder.image_layout.setVisibility(View.VISIBLE);
            // One photo hides image2 and image3, two photos hide image3, and three keep all three.
            // An empty array shows the block with all three views visible and nothing loaded into
            // them.
            if (images.length() == 1) {
                holder.image2.setVisibility(View.GONE);
                holder.image3.setVisibility(View.GONE);
            } else if (images.length() == 2) {
                holder.image3.setVisibility(View.GONE);
            }
            // Precondition: deliveryImg holds at most three entries, because photo i goes into
            // imageViews[i] and there are only three views.
            for (int i = 0; i < images.length(); i++) {
                // The URL is the element's string form. centerInside with resize(800, 800) scales
                // the photo to fit within 800 by 800 while keeping its aspect ratio. into cancels
                // any earlier request for the same view, so an old load for a recycled row does
                // not land here.
                Picasso.get().load(images.opt(i).toString()).centerInside().resize(800, 800).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).networkPolicy(NetworkPolicy.NO_CACHE).into(imageViews[i]);
            }
        } else {
            holder.image_layout.setVisibility(View.GONE);
        }
        return convertView;
    }


    /**
     * Empties the stored list, which is the caller's own list.
     */
    public void clear() {
        this.list.clear();
    }


    /**
     * Row view cache kept on the view tag, including the three photo slots and the block that
     * contains them.
     */
    static class ViewHolder {
        TextView title;
        TextView arriveTime;
        TextView leaveTime;
        TextView address;
        TextView consigneeName;
        TextView consigneePhone;
        ImageView image1;
        ImageView image2;
        ImageView image3;
        ImageView mark_img;
        LinearLayout image_layout;
    }
}

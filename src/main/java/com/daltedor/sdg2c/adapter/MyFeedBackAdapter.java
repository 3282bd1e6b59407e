/*
 * Binds feedback records held as JSON objects to rows showing the user's text and submission date,
 * up to three attached images, and a platform reply block with its own date. Each bind first makes
 * all three image views visible and then hides the ones not needed, so a recycled row does not
 * keep a previous record's layout. Missing fields read through optString come back empty, which
 * gives a blank date or a hidden reply block. Images are fetched with Picasso with memory and HTTP
 * caching turned off.
 */
package com.daltedor.sdg2c.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.ams.common.util.StringUtil;
import com.daltedor.sdg2c.R;
import com.daltedor.sdg2c.utils.DateUtils;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyFeedBackAdapter extends BaseAdapter{
    private Context mContext;
    private List<JSONObject> list;
    public MyFeedBackAdapter(Context mContext, List<JSONObject> list) {
        super();
        this.mContext = mContext;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.my_feed_back_item, null);

            holder = new ViewHolder();

            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.platform_label = (TextView) convertView.findViewById(R.id.platform_label);
            holder.content = (TextView) convertView.findViewById(R.id.content);
            holder.platform_content = (TextView) convertView.findViewById(R.id.platform_content);
            holder.platform_time = (TextView) convertView.findViewById(R.id.platform_time);
            holder.imageView1 = (ImageView) convertView.findViewById(R.id.image1);
            holder.imageView2 = (ImageView) convertView.findViewById(R.id.image2);
            holder.imageView3 = (ImageView) convertView.findViewById(R.id.image3);
            holder.image_layout = (LinearLayout) convertView.findViewById(R.id.image_layout);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Reset before binding because an earlier record shown in this recycled view may have
        // hidden some of them.
        holder.imageView1.setVisibility(View.VISIBLE);
        holder.imageView2.setVisibility(View.VISIBLE);
        holder.imageView3.setVisibility(View.VISIBLE);
        JSONObject jsonObject = list.get(position);
        holder.content.setText(jsonObject.optString("content"));

        // optJSONArray returns null when the key is absent or its value is not an array.
        JSONArray images = jsonObject.optJSONArray("feedbackImg");
        ImageView[] imageViews = new ImageView[]{holder.imageView1, holder.imageView2,holder.imageView3};
        // A missing, empty or non-array "feedbackImg" hides the whole image strip. With one image the
        // second and third views are hidden, and with two only the third. The loop indexes
        // imageViews, so at most three entries fit.
        if (images != null && images.length() > 0) {
            // Made visible here because a recycled row may have had the strip hidden.
            holder.image_layout.setVisibility(View.VISIBLE);
            if(images.length() ==1){
                holder.imageView2.setVisibility(View.GONE);
                holder.imageView3.setVisibility(View.GONE);

            }else if(images.length() ==2){
                holder.imageView3.setVisibility(View.GONE);
            }
            for (int i = 0; i < images.length(); i++) {
                // Each entry's toString is used as the image URL, and entries fill image1 to
                // image3 in order. The memory and network policies bypass caches, so every bind
                // downloads the image again.
                Picasso.get().load(images.opt(i).toString()).centerInside().resize(800, 800).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).networkPolicy(NetworkPolicy.NO_CACHE).into(imageViews[i]);
            }
        } else {
            holder.image_layout.setVisibility(View.GONE);
        }
        String time_str = "";
        // Dates are formatted only when the field is present; otherwise the text stays empty, so a
        // record with no "feedbackTime" shows a blank time.
        if (!StringUtil.isEmpty(jsonObject.optString("feedbackTime"))) {

            time_str = DateUtils.getInstance().stringToDateYearMonthDay(jsonObject.optString("feedbackTime"));
        }

        String platform_time_str = "";
        if (!StringUtil.isEmpty(jsonObject.optString("replyTime"))) {

            platform_time_str = DateUtils.getInstance().stringToDateYearMonthDay(jsonObject.optString("replyTime"));
        }
        // The reply label, text and time are hidden together when "platformReply" is missing or
        // empty and shown together otherwise; a reply without "replyTime" shows an empty time.
        if(StringUtil.isEmpty(jsonObject.optString("platformReply"))){
            Log.i("enterEmpty","enterEmpty");
            holder.platform_content.setVisibility(View.GONE);
            holder.platform_time.setVisibility(View.GONE);
            holder.platform_label.setVisibility(View.GONE);
        }else {
            Log.i("enterNotEmpty","enterNotEmpty");
            holder.platform_content.setVisibility(View.VISIBLE);
            holder.platform_time.setVisibility(View.VISIBLE);
            holder.platform_label.setVisibility(View.VISIBLE);
            holder.platform_content.setText(jsonObject.optString("platformReply"));
            holder.platform_time.setText(platform_time_str);
        }

        holder.content.setText(jsonObject.optString("content"));
        holder.time.setText(time_str);
        return convertView;
    }

    /**
     * Empties the list passed to the constructor, which the caller also holds.
     */
    public void clear() {
        list.clear();
    }


    /**
     * Child views looked up once per inflated row and reused through the view's tag.
     */
    static class ViewHolder {
        TextView  time;
        TextView  platform_label;
        TextView  content;
        TextView  platform_content;
        TextView  platform_time;
        ImageView imageView1;
        ImageView imageView2;
        ImageView imageView3;
        LinearLayout image_layout;
    }


}

/*
 * Shows a list of JSON order records, one row each, with the delivery time, order id, a complaint
 * label and the start and end addresses. getView caches the row views in a holder kept in the view
 * tag. The addresses come from "startLocation" and "endLocation", which hold JSON text and are
 * parsed on every bind. clear empties the caller's list in place.
 */
package com.daltedor.sdg2c.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daltedor.sdg2c.R;

import java.util.List;

import org.json.JSONObject;

public class FeedBackOrderAdapters extends BaseAdapter {
    /**
     * Held by reference, so getCount and getView read the owner's current contents.
     */
    private List<JSONObject> list;
    private Context mContext;

    public FeedBackOrderAdapters(Context mContext, List<JSONObject> list) {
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row inflates the layout and caches its child views; a recycled row takes the
        // holder from its tag.
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.feedbackadapteritem, null);
            holder = new ViewHolder();
            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.status = (TextView) convertView.findViewById(R.id.status);
            holder.start_address = (TextView) convertView.findViewById(R.id.start_address);
            // The trackId field is bound to the view whose id is order_id.
            holder.trackId = (TextView) convertView.findViewById(R.id.order_id);
            holder.end_address = (TextView) convertView.findViewById(R.id.end_address);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.time.setText(list.get(position).optString("deliveryTime"));
        // A fixed prefix is joined to the track id, so a missing id leaves only the prefix.
        holder.trackId.setText("订单ID:"+list.get(position).optString("trackId"));
        String status = list.get(position).optString("complain");
        // The status text is written only when "complain" equals "canComplain", and cleared otherwise.
        if("canComplain".equals(status)){
            holder.status.setText("可投诉");
        } else {
            holder.status.setText("");
        }
        list.get(position).optJSONArray("location");
        try {
            // If either parse throws, the catch skips the address lines not yet set. A missing
            // field yields an empty string, which fails to parse, and a recycled row can then keep
            // another order's address.
            JSONObject startLocation =  new JSONObject(list.get(position).optString("startLocation"));
            JSONObject endLocation = new JSONObject(list.get(position).optString("endLocation"));
            holder.start_address.setText(startLocation.optString("address"));
            holder.end_address.setText(endLocation.optString("address"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }
    static class ViewHolder {
        TextView time, status, start_address,trackId,end_address;

    }
    /**
     * Empties the caller's list too, since it is the same object; call notifyDataSetChanged
     * afterwards to refresh the rows.
     */
    public void clear() {
        list.clear();
    }
}

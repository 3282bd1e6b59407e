/*
 * Backs the nested destination list of one saved line, reading each entry of a JSONArray and
 * showing its address, area, contact and phone. The array is held as given, so getCount follows
 * its current length.
 */
package com.daltedor.sdg2c.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daltedor.sdg2c.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonLinesEndListAdapter extends BaseAdapter {

    private Context context;
    /**
     * Destination entries; the toString text of each element must be JSON object text.
     */
    private JSONArray list;

    public CommonLinesEndListAdapter(Context mContext, JSONArray jsonArray) {
        this.context=mContext;
        this.list=jsonArray;
    }

    @Override
    public int getCount() {
        return list.length();
    }

    @Override
    public Object getItem(int position) {
        return list.length();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.common_lines_end_list_layout, null);
            viewHolder.to_address = convertView.findViewById(R.id.to_address);
            viewHolder.to_area = convertView.findViewById(R.id.to_area);
            viewHolder.to_contact = convertView.findViewById(R.id.to_contact);
            viewHolder.to_phone = convertView.findViewById(R.id.to_phone);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        JSONObject jsonObject=null;
        try {
            // Each element is parsed again from its text form, so the row reads a new object and
            // nothing done with it here reaches the array.
            jsonObject=new JSONObject(list.get(position).toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // optString returns "" for an absent key, so a missing field clears its view rather than
        // keeping a recycled row's text.
        viewHolder.to_address.setText(jsonObject.optString("to_address"));
        viewHolder.to_area.setText(jsonObject.optString("to_area"));
        viewHolder.to_contact.setText(jsonObject.optString("to_contact"));
        viewHolder.to_phone.setText(jsonObject.optString("to_phone"));

        return convertView;
    }

    /**
     * Row view cache kept on the view tag.
     */
    public static class ViewHolder {
        TextView to_address,to_area,to_contact,to_phone;
    }

}

/*
 * Renders saved delivery lines, one row per map in the caller's list, with the line name and the
 * origin's address, area, contact and phone. Each row holds a nested ListView, and its
 * CommonLinesEndListAdapter lists that line's destinations from the endDataList array. A new inner
 * adapter is built on every bind, so scrolling rebuilds each destination list from the map data.
 * The map keys read here have the same names as the views they fill.
 */
package com.daltedor.sdg2c.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.daltedor.sdg2c.R;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommonLinesAdapter extends BaseAdapter {

    private Context context;
    /**
     * One map per line; endDataList is read as an array, so it must be a JSONArray or a value the
     * JSONObject map constructor wraps as one.
     */
    private List<Map<String, Object>> list;

    public CommonLinesAdapter(Context mContext, List<Map<String, Object>> list) {
        this.context=mContext;
        this.list=list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.size();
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
            convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.common_lines_item_layout, null);
            viewHolder.xListView = convertView.findViewById(R.id.xListView);
            viewHolder.line_name_value = convertView.findViewById(R.id.line_name_value);
            viewHolder.from_address = convertView.findViewById(R.id.from_address);
            viewHolder.from_area = convertView.findViewById(R.id.from_area);
            viewHolder.from_contact = convertView.findViewById(R.id.from_contact);
            viewHolder.from_phone = convertView.findViewById(R.id.from_phone);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The map is wrapped as a JSONObject so fields can be read with optString, which returns
        // "" for absent keys. optJSONArray returns null when endDataList is absent or is not an
        // array; such a line gets an empty inner list.
        JSONObject jsonObject=new JSONObject(list.get(position));
        viewHolder.line_name_value.setText(jsonObject.optString("line_name_value"));
        viewHolder.from_address.setText(jsonObject.optString("from_address"));
        viewHolder.from_area.setText(jsonObject.optString("from_area"));
        viewHolder.from_contact.setText(jsonObject.optString("from_contact"));
        viewHolder.from_phone.setText(jsonObject.optString("from_phone"));
        // Stays null only if building the inner adapter throws; setAdapter then gets null and the
        // nested list shows no rows.
        CommonLinesEndListAdapter commonLinesEndListAdapter=null;
        try {
            JSONArray endDataList = jsonObject.optJSONArray("endDataList");
            commonLinesEndListAdapter = new CommonLinesEndListAdapter(context, endDataList != null ? endDataList : new JSONArray());
            Log.i("endDataListJsonArray",jsonObject.optJSONArray("endDataList").toString());
        }catch (Exception e){
            e.printStackTrace();
        }

        // Replacing the adapter on every bind resets the nested list, so a recycled row never
        // shows another line's destinations.
        viewHolder.xListView.setAdapter(commonLinesEndListAdapter);
        return convertView;
    }

    /**
     * Row view cache kept on the view tag, including the nested destination list.
     */
    public static class ViewHolder {
        TextView line_name_value,from_address,from_contact,from_phone,from_area;
        ListView xListView;
    }
}

package com.daltedor.sdg2c.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daltedor.sdg2c.R;

import java.util.List;
import java.util.Map;

/**
 * Grid of tags. Each item is a map with "text" (shown) and "click" (Boolean, marked or not). The
 * callers toggle "click" in the same list and call notifyDataSetChanged.
 */
public class ScoreAdapter extends BaseAdapter {

    // Only stored here: some callers build the adapter in a field initializer, before the
    // Activity has its base context.
    private Context mContext;
    private List<Map<String, Object>> list;

    public ScoreAdapter(Context context, List<Map<String, Object>> list) {
        this.mContext = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.score_item, null);
            holder = new ViewHolder();
            holder.text = (TextView) convertView.findViewById(R.id.score_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Map<String, Object> map = list.get(position);
        holder.text.setText(String.valueOf(map.get("text")));
        // Both branches set colour and background because recycled views keep the old values.
        if (Boolean.TRUE.equals(map.get("click"))) {
            holder.text.setBackgroundResource(R.drawable.round_line_yellow);
            holder.text.setTextColor(mContext.getResources().getColor(R.color.white));
        } else {
            holder.text.setBackgroundResource(R.drawable.round_line_deposit);
            holder.text.setTextColor(mContext.getResources().getColor(R.color.black));
        }
        return convertView;
    }

    static class ViewHolder {
        TextView text;
    }
}

/*
 * Shows bill entries as rows of delivery line, arrival date and schedule price, each read from a
 * JSONObject in the caller's list. The date is converted by DateUtils.stringToDateYearMonthDay.
 * Rows are recycled through a ViewHolder, and the title, time and price are rewritten on every
 * bind, so a reused row shows no earlier values in them.
 */
package com.daltedor.sdg2c.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.sdk.android.ams.common.util.StringUtil;
import com.daltedor.sdg2c.R;
import com.daltedor.sdg2c.utils.DateUtils;

import java.util.List;

import org.json.JSONObject;

public class BillDetailListAdapter extends BaseAdapter {

    private Context mContext;
    private List<JSONObject> list;
    private List<Button> buttons;
    private String cancelString = "";

    private int status;

    public BillDetailListAdapter(Context context, List<JSONObject> list) {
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
        ViewHolder viewHolder;
        if (convertView == null) {
            LayoutInflater factory = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = factory.inflate(R.layout.bill_list_item, null);
            viewHolder = new ViewHolder();
            viewHolder.title = convertView.findViewById(R.id.title);
            viewHolder.time = convertView.findViewById(R.id.time);
            viewHolder.status = convertView.findViewById(R.id.status);
            viewHolder.price = convertView.findViewById(R.id.price);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // optString gives "" for a missing key, so a missing deliveryLine clears the title instead
        // of throwing.
        viewHolder.title.setText(list.get(position).optString("deliveryLine"));
        // A new DateUtils is made on each bind to reach the instance method
        // stringToDateYearMonthDay.
        DateUtils dateUtils=new DateUtils();
        // The date is formatted only when arrivalTime is present, so an empty string never reaches
        // the date parser; without it the time is cleared, as the view may be a recycled row's.
        if (!StringUtil.isEmpty(list.get(position).optString("arrivalTime"))){
viewHolder.time.setText(dateUtils.stringToDateYearMonthDay(list.get(position).optString("arrivalTime")));

        }else{
            viewHolder.time.setText("");
        }
        // The price is shown as the raw string, with no formatting or currency sign added; a
        // missing schedulePrice clears the field.
        viewHolder.price.setText(list.get(position).optString("schedulePrice"));

        return convertView;
    }


    /**
     * Empties the stored list, which is the caller's own list.
     */
    public void clear() {
        this.list.clear();
    }


    /**
     * Row view cache kept on the view tag; status is looked up here.
     */
    static class ViewHolder {
        TextView title;
        TextView time;
        TextView status;
        TextView price;

    }
}

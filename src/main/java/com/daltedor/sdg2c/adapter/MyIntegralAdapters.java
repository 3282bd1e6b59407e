/*
 * Binds points records, held as JSON objects, to rows showing a label for the record type, the
 * score, a formatted time, and an income or expenditure icon chosen by the sign of the score. Rows
 * are inflated from integral_item once per recycled view, and their children are cached in a
 * ViewHolder tag.
 */
package com.daltedor.sdg2c.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltedor.sdg2c.R;
import com.daltedor.sdg2c.utils.DateUtils;

import java.util.List;

import org.json.JSONObject;

public class MyIntegralAdapters extends BaseAdapter {
    private Context mContext;
    private List<JSONObject> list;
    public MyIntegralAdapters(Context mContext, List<JSONObject> list) {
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
            convertView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.integral_item, null);
            holder = new ViewHolder();
            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.price = (TextView) convertView.findViewById(R.id.price);
            holder.image = (ImageView) convertView.findViewById(R.id.image);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        JSONObject jsonObject = list.get(position);
        // optString yields an empty string for a missing "type", so translation never receives
        // null from here and the title is simply blank.
        holder.title.setText(translation(jsonObject.optString("type")));
        holder.price.setText(jsonObject.optString("score"));
        // The time is read as a long number, 0 when missing, and formatted by DateUtils.
        holder.time.setText(DateUtils.getInstance().stringToDateYearMonthDayPoint(jsonObject.optLong("time")));
        // The icon depends on the parsed score: 5 gives the income icon, while -3, 0, or a missing
        // or unparsable score (optInt returns 0) gives the expenditure icon. The text above shows
        // the raw string.
        int score = jsonObject.optInt("score");
        if (score > 0) {
            holder.image.setBackgroundResource(R.drawable.integral_ic_inconme);
        } else {
            holder.image.setBackgroundResource(R.drawable.integral_ic_expenditure);
        }
        return convertView;
    }
    /**
     * Maps the four known type codes to labels. Any other code is shown unchanged. type must not be
     * null.
     */
    private String translation(String type) {
        if (type.equals("SIGN_IN")) {
            type = "每日签到";
        } else if (type.equals("USE_VEHICLE")){
            type = "每次用车";
        } else if (type.equals("PAY_IN_TWELVE")){
            type = "用车即时结算";
        } else if (type.equals("EVALUATE")){
            type = "评价司机";
        }
        return type;
    }

    /**
     * Empties the caller's list in place.
     */
    public void clear() {
        list.clear();
    }


    static class ViewHolder {
        TextView  time;
        TextView  title;
        TextView  price;
        ImageView image;
    }
}

/*
 * Binds a list of voucher records, each a JSONObject, to list rows, inflating the row layout once
 * and caching its views in a ViewHolder kept as the view's tag. Each bind first resets the row to
 * gray backgrounds and one text color, picks a status stamp, and then uses the record's "type" to
 * choose which card section is visible and how the price text is built. The arrow button toggles
 * the detail text between one line and several lines. It stores that choice as a "click" flag
 * inside the same JSONObject, so the expanded state follows the data rather than the recycled
 * view.
 */
package com.daltedor.sdg2c.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltedor.sdg2c.R;
import com.daltedor.sdg2c.utils.DateUtils;

import java.util.List;

import org.json.JSONObject;

public class HistoryRecordWraparoundAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * This is the caller's list object itself, not a copy, so clear() and the "click" flags
     * written by the arrow button change the caller's data.
     */
    private List<JSONObject> list;

    public HistoryRecordWraparoundAdapter(Context mContext, List<JSONObject> list) {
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
        final ViewHolder holder;
        // A recycled convertView skips inflation and every lookup, so each value below must be set
        // again on every bind or it keeps what the previous record left.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = inflater.inflate(R.layout.wraparound_item_layout,
                    null);
            holder = new ViewHolder();
            holder.time = ((TextView) convertView.findViewById(R.id.time));
            holder.title = ((TextView) convertView.findViewById(R.id.title));
            holder.price = ((TextView) convertView.findViewById(R.id.price));
            holder.price_detail = ((TextView) convertView.findViewById(R.id.price_detail));
            holder.use = ((TextView) convertView.findViewById(R.id.use));
            holder.row = ((ImageView) convertView.findViewById(R.id.row));
            holder.status = ((ImageView) convertView.findViewById(R.id.status));
            holder.up = convertView.findViewById(R.id.up);
            holder.down = convertView.findViewById(R.id.down);
            holder.price_desc = (TextView) convertView.findViewById(R.id.price_desc);
            holder.price_relative1 = (RelativeLayout) convertView.findViewById(R
                    .id.price_relative1);
            holder.price_relative2 = (RelativeLayout) convertView.findViewById(R
                    .id.price_relative2);
            //判断满减 优惠券等的标签
            holder.price_label = (TextView) convertView.findViewById(R.id.price_label);

            //浮动折扣优惠券
            holder.floating_relative = (RelativeLayout) convertView.findViewById(R.id
                    .floating_relative);
            holder.floating_title = convertView.findViewById(R.id.floating_title);
            holder.floating_time = convertView.findViewById(R.id.floating_time);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.title.setText(list.get(position).optString("productName"));
        // optLong gives 0 when endTime is absent, and that 0 is passed to the date formatter
        // unchanged.
        holder.time.setText("有效期至" + DateUtils.getInstance().stringToDateYearMonthDay(list.get(position).optLong("endTime")));
        holder.use.setVisibility(View.GONE);
        String statusString = list.get(position).optString("status");
        // Reset on every bind to the gray backgrounds and the login_view text color, so a recycled
        // row never keeps styling from an earlier record.
        holder.up.setBackground(mContext.getResources().getDrawable(R.drawable.voucher_bg_gray_up));
        holder.down.setBackground(mContext.getResources().getDrawable(R.drawable
                .voucher_bg_gray_down));
        holder.floating_relative.setBackground(mContext.getResources().getDrawable(R.drawable
                .voucher_up_gray));
        holder.status.setVisibility(View.VISIBLE);
        holder.title.setTextColor(mContext.getResources().getColor(R.color.login_view));
        holder.price_label.setTextColor(mContext.getResources().getColor(R.color.login_view));
        holder.price.setTextColor(mContext.getResources().getColor(R.color.login_view));
        holder.price_desc.setTextColor(mContext.getResources().getColor(R.color.login_view));
        // optString gives an empty string for a missing status, so only the exact value "unused"
        // gets the voucher_ic_sx stamp; anything else, a missing status included, gets
        // voucher_ic_seal.
        if (statusString.equals("unused")) {
            holder.status.setImageResource(R.drawable.voucher_ic_sx);
        } else {
            holder.status.setImageResource(R.drawable.voucher_ic_seal);

        }

        // The type picks the card section: coupon, discountCoupons and fullReducedCoupon use the
        // up/down card and fill price, while floatingDiscount hides that card and fills the
        // floating one with name and date. A type matching none of the four changes neither
        // section nor price, so they stay as the recycled row last had them.
        String type = list.get(position).optString("type");
        if ("coupon".equals(type)) {
            holder.floating_relative.setVisibility(View.GONE);
            holder.up.setVisibility(View.VISIBLE);
            holder.price_desc.setVisibility(View.GONE);
            holder.price_label.setVisibility(View.VISIBLE);
            holder.price.setText(list.get(position).optString("preferenceContent"));
        } else if ("discountCoupons".equals(type)) {//折扣优惠券
            holder.up.setVisibility(View.VISIBLE);
            holder.floating_relative.setVisibility(View.GONE);
            holder.price_desc.setVisibility(View.VISIBLE);
            holder.price_label.setVisibility(View.GONE);
            // maximumPreferentialAmount is truncated toward zero: 50.9 shows as "最大优惠50元"; a
            // missing value is NaN, which intValue turns into 0.
            holder.price_desc.setText("最大优惠" + new Double(list.get(position).optDouble("maximumPreferentialAmount")).intValue() + "元");
            Double preferenceValue = list.get(position).optDouble("preferenceContent");
            // preferenceContent is a fraction scaled by ten and printed as a double, so 0.75
            // becomes "7.5折" and 0.5 becomes "5.0折"; a missing value prints as "NaN折".
            Double discountRatio = preferenceValue * 10;
            holder.price.setText(discountRatio + "折");
        } else if ("floatingDiscount".equals(type)) {
            holder.floating_relative.setVisibility(View.VISIBLE);
            holder.up.setVisibility(View.GONE);
            holder.floating_title.setText(list.get(position).optString("productName"));
            holder.floating_time.setText("有效期至" + DateUtils.getInstance().stringToDateYearMonthDay
                    (list.get(position).optLong("endTime")));
        } else if ("fullReducedCoupon".equals(type)) {//	"fullReducedCoupon"满减优惠券
            holder.floating_relative.setVisibility(View.GONE);
            holder.up.setVisibility(View.VISIBLE);
            holder.price_desc.setVisibility(View.GONE);
            holder.price_label.setVisibility(View.GONE);
            // Both numbers are truncated: usageMoneyLow 100 and preferenceContent "20" show as
            // "满100减20". A missing or blank amount is NaN, which converts to 0.
            holder.price.setText("满" + new Double(list.get(position).optDouble("usageMoneyLow")).intValue
                    () + "减" + new Double(list.get(position).optDouble("preferenceContent")).intValue());
        }

        // optBoolean is false when "click" is absent, so every record starts collapsed, with
        // one-line detail and the down arrow.
        if (!list.get(position).optBoolean("click")) {
            holder.price_detail.setSingleLine(true);
            holder.row.setImageResource(R.drawable.personal_ic_down_gray);
        } else {
            holder.price_detail.setSingleLine(false);
            holder.row.setImageResource(R.drawable.personal_ic_up_gray);
        }
        // A new listener is attached on each bind so it captures this bind's position and holder.
        // It writes the new state back into the record under "click", where it survives recycling,
        // and put can throw JSONException, hence the try.
        holder.row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (!list.get(position).optBoolean("click")) {
                        holder.price_detail.setSingleLine(false);
                        holder.row.setImageResource(R.drawable.personal_ic_up_gray);
                        list.get(position).put("click", true);
                    } else {
                        holder.price_detail.setSingleLine(true);
                        holder.row.setImageResource(R.drawable.personal_ic_down_gray);
                        list.get(position).put("click", false);
                    }
                    // Redraws the list so getView re-applies the stored flag to whichever view now
                    // shows this position.
                    notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        holder.use.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        return convertView;
    }

    /**
     * Empties the caller's list in place; the list view is not redrawn until notifyDataSetChanged
     * is called.
     */
    public void clear() {
        list.clear();
    }

    static class ViewHolder {
        TextView time;
        TextView title;
        TextView price;
        TextView price_detail;
        TextView use;
        ImageView row;
        ImageView status;
        RelativeLayout up, down;
        TextView price_desc;
        RelativeLayout price_relative1;
        RelativeLayout price_relative2;
        TextView price_label;
        RelativeLayout floating_relative;
        TextView floating_title;
        TextView floating_time;

    }

}

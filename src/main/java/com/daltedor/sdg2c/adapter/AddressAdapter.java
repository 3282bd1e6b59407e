/*
 * Binds consignee address entries to list rows, showing the contact name, the phone, a two-part
 * address and a coloured marker chosen by type. Each item is rebuilt as a JSONObject from its
 * toString text, so any item whose text is JSON object text can be used. Tapping the phone field
 * hands its current text to DialogUtils.callPhone. Any failure while binding is printed and the
 * row view is returned as it stands.
 */
package com.daltedor.sdg2c.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daltedor.sdg2c.R;
import com.daltedor.sdg2c.utils.DialogUtils;

import java.util.List;

import org.json.JSONObject;

public class AddressAdapter extends BaseAdapter {

    private Context mContext;
    private List<Object> list;

    private int status;

    public AddressAdapter(Context context, List<Object> list) {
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

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        // Final because the phone click listener reads the holder when the tap happens.
        final ViewHolder holder;
        if (convertView == null) {
            LayoutInflater factory = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = factory.inflate(R.layout.address_item, null);
            holder = new ViewHolder();
            holder.people = convertView.findViewById(R.id.people);
            holder.phone = convertView.findViewById(R.id.phone);
            holder.address = convertView.findViewById(R.id.address);
            holder.address_detail = convertView.findViewById(R.id.address_detail);
            holder.start_point = convertView.findViewById(R.id.start_point);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        try {
            // An item whose text is not a JSON object throws JSONException here, and the row's
            // fields keep whatever they held before.
            JSONObject jsonObject = new JSONObject(list.get(position).toString());
            holder.people.setText(jsonObject.optString("consignee"));
            // The tab separates the phone from the name only when a consignee is present; with no
            // name the phone starts flush.
            if (TextUtils.isEmpty(jsonObject.optString("consignee")))
                holder.phone.setText(jsonObject.optString("phone"));
            else
                holder.phone.setText("\t" + jsonObject.optString("phone"));
            // address holds an area and a detail separated by a comma: "A,B" puts A on the first
            // line and B on the second. With no comma the detail is empty, and text after a second
            // comma is not shown.
            holder.address.setText(jsonObject.optString("address").split(",")[0]);
            holder.address_detail.setText(jsonObject.optString("address").split(",").length > 1 ? jsonObject.optString("address").split(",")[1] : "");
            // Type 0, which is also what optInt returns for a missing or non-numeric type, gets
            // the green marker; any other value gets the red one.
            if (jsonObject.optInt("type") == 0)
                holder.start_point.setBackgroundResource(R.drawable.roundness_green);
            else
                holder.start_point.setBackgroundResource(R.drawable.roundness_red);

            holder.phone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The text is read at tap time, so the tab prefix added above is part of the
                    // number passed on.
                    DialogUtils.getInstance().callPhone(mContext, holder.phone.getText().toString());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }


    public void clear() {
        this.list.clear();
    }


    static class ViewHolder {
        TextView people;
        TextView phone;
        TextView address;
        TextView address_detail;
        View start_point;
    }
}

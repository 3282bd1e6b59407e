/*
 * Shows a list of JSON destination records, one row each, filling the address text from the
 * record's "name" and adding a delete icon. getView caches the row's views in a holder kept in the
 * view tag. It reports icon taps through the public DeleteView callback with the row's position.
 * clear empties the caller's list in place because the adapter holds it by reference.
 */
package com.daltedor.sdg2c.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltedor.sdg2c.R;

import java.util.List;

import org.json.JSONObject;

public class EditLineTerminusAddressAdapter extends BaseAdapter {

    private List<JSONObject> list;
    private Context mContext;
    private int status;

    /**
     * Callback for the delete icon; it receives the position of the tapped row.
     */
    public interface DeleteView {
        public void changeData(int position);
    }

    /**
     * Stays null until the owner assigns it; the click handler checks for null, so taps before
     * then do nothing.
     */
    public DeleteView mCallbackd;

    public EditLineTerminusAddressAdapter(Context mContext, List<JSONObject> list) {
        this.mContext = mContext;
        this.list = list;
    }

    @Override
    public long getItemId(int position) {
        // Row ids equal positions.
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
        // Only a new row inflates the layout and looks up its child views; a recycled row reuses
        // the holder stored as its tag.
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.edit_line_terminus_address_item, null);
            holder = new ViewHolder();
            // getView writes only the address text and the icon's listener; the other views are
            // looked up and kept in the holder.
            holder.to_green_point = (TextView) convertView.findViewById(R.id.to_green_point);
            holder.to_add_address = (TextView) convertView.findViewById(R.id.to_add_address);
            holder.to_add_area = (TextView) convertView.findViewById(R.id.to_add_area);
            holder.to_add_contact = (TextView) convertView.findViewById(R.id.to_add_contact);
            holder.to_add_phone = (TextView) convertView.findViewById(R.id.to_add_phone);
            holder.add_right_icon = (ImageView) convertView.findViewById(R.id.add_right_icon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Rebound on every call so recycled rows report their current position
        holder.add_right_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View v) {
                if (mCallbackd != null) {
                    mCallbackd.changeData(position);
                }
            }
        });
        // optString yields "" when "name" is absent, so a row without a name shows the hint
        // instead of text. The text is cleared, as a recycled view may hold another row's name.
        String name = list.get(position).optString("name");
        if (TextUtils.isEmpty(name)) {
            holder.to_add_address.setText("");
            holder.to_add_address.setHint("您的收货地址");
        } else {
            holder.to_add_address.setText(name);
        }
        return convertView;
    }

    static class ViewHolder {
        TextView to_green_point, to_add_address, to_add_area, to_add_contact, to_add_phone;
        ImageView add_right_icon;
    }

    /**
     * Empties the same list object the caller passed in; the ListView shows the change only after
     * notifyDataSetChanged.
     */
    public void clear() {
        list.clear();
    }
}

/*
 * Binds a list of JSON address records to ListView rows, drawing row 0 as the start point and
 * every other row as a stop. getView reuses each row's views through a holder kept in the view's
 * tag. It fills the address, area, contact and phone from the record, and for rows after the first
 * it wires the right icon to the DeleteView callback with that row's position. The adapter only
 * reads the list; the owner edits it and assigns the callback after construction.
 */
package com.daltedor.sdg2c.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltedor.sdg2c.R;

import java.util.List;

import org.json.JSONObject;

public class EditLineAdapter extends BaseAdapter {

    /**
     * Held by reference, not copied, so getCount and getView read the owner's current contents;
     * after editing it the owner must call notifyDataSetChanged.
     */
    private List<JSONObject> list;
    private Context mContext;
    /**
     * Record of the row that getView bound most recently; each call overwrites it and reads it
     * only within that call.
     */
    private JSONObject jsonObject;

    /**
     * Receives the position of the row whose delete icon was tapped; the adapter itself removes
     * nothing.
     */
    public interface DeleteView {
        public void changeData(int position);
    }

    /**
     * The constructor does not set this, so it stays null until the owner assigns it, and taps
     * before then are ignored.
     */
    public DeleteView mCallbackd;

    public EditLineAdapter(Context mContext, List<JSONObject> list) {
        this.mContext = mContext;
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
        // Ids are the positions themselves, so they shift when an earlier record is removed.
        return position;
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final EditLineHolder holder;
        // A new row inflates the layout once and caches its child views in a holder, so recycled
        // rows skip findViewById.
        if (convertView == null) {
            holder = new EditLineHolder();
            LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.edit_line_item_layout, null);
            holder.green_point = (TextView) convertView.findViewById(R.id.green_point);
            holder.from_address = (TextView) convertView.findViewById(R.id.from_address);
            holder.from_area = (TextView) convertView.findViewById(R.id.from_area);
            holder.from_contact = (TextView) convertView.findViewById(R.id.from_contact);
            holder.from_phone = (TextView) convertView.findViewById(R.id.from_phone);
            holder.right_icon = (ImageView) convertView.findViewById(R.id.right_icon);
            convertView.setTag(holder);

        } else {
            holder = (EditLineHolder) convertView.getTag();
        }
        try {
            jsonObject = list.get(position);
            Log.i("listToString111", list.toString());
            // Position 0 gets the start marker and a non-clickable edit icon; every later position
            // gets the end marker and a delete icon.
            if (position == 0) {
                Drawable startDrawable = mContext.getResources().getDrawable(R.drawable.round_start);
                // setCompoundDrawables draws nothing unless bounds are set, so the drawable is
                // sized to its minimum width and height.
                startDrawable.setBounds(0, 0, startDrawable.getMinimumWidth(), startDrawable.getMinimumHeight());
                holder.from_address.setCompoundDrawables(startDrawable, null, null, null);
                holder.right_icon.setImageResource(R.drawable.line_ic_editline);
                // A recycled view may carry a later row's delete listener. The start's icon has
                // none, so a tap on it goes to the row.
                holder.right_icon.setOnClickListener(null);
                holder.right_icon.setClickable(false);
            } else {
                Drawable endDrawable = mContext.getResources().getDrawable(R.drawable.round_end);
                endDrawable.setBounds(0, 0, endDrawable.getMinimumWidth(), endDrawable.getMinimumHeight());
                holder.from_address.setCompoundDrawables(endDrawable, null, null, null);
                holder.right_icon.setImageResource(R.drawable.ic_selectcity_search_delete);
                // A new listener on each bind captures this call's position, so a view that last
                // showed row 3 and now shows row 1 reports 1.
                holder.right_icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick( View v) {
                        if (mCallbackd != null) {
                            mCallbackd.changeData(position);
                        }
                    }
                });
            }

            // optString returns an empty string for a missing key, so an absent field shows as
            // blank instead of throwing.
            holder.from_address.setText(jsonObject.optString("addressDesc"));
            holder.from_area.setText(jsonObject.optString("deliveryAddr"));
            String name = jsonObject.optString("consignee");
            // Visibility is set in both branches because a recycled view may have been hidden by
            // an earlier row with no name.
            if (TextUtils.isEmpty(name)) {
                holder.from_contact.setVisibility(View.GONE);
            } else {
                holder.from_contact.setVisibility(View.VISIBLE);
                holder.from_contact.setText(name);
            }
            holder.from_phone.setText(jsonObject.optString("phone"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }


    static class EditLineHolder {
        TextView green_point, from_address, from_area, from_contact, from_phone;
        ImageView right_icon;
    }

}

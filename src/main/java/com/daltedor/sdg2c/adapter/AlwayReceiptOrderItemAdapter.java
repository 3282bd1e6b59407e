/*
 * Lists the stops of a route order as rows, each bound from a JSONObject in the caller's list. The
 * first row gets a start marker and every later row an end marker, drawn to the left of the
 * address. The area, contact and phone lines appear only when their values are present. Any
 * exception during binding is printed and the row view is returned as it is.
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
import android.widget.TextView;

import com.daltedor.sdg2c.R;

import java.util.List;

import org.json.JSONObject;

public class AlwayReceiptOrderItemAdapter extends BaseAdapter {

    private Context mContext;
    private List<JSONObject> list;
    /**
     * Scratch field overwritten on each getView call with the item being bound; it carries nothing
     * between calls.
     */
    private JSONObject jsonObject;
    public DeleteView mCallbackd;

    public AlwayReceiptOrderItemAdapter(Context context, List<JSONObject> list) {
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

        /**
         * The annotation marks this method, for lint, as needing API 16 or higher.
         */
        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            EditLineHolder holder;
            if (convertView == null) {
                holder = new EditLineHolder();
                LayoutInflater factory = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = factory.inflate(R.layout.alway_receipt_order_item, null);
                holder.green_point = convertView.findViewById(R.id.green_point);
                holder.from_address = convertView.findViewById(R.id.from_address);
                holder.from_area = convertView.findViewById(R.id.from_area);
                holder.from_contact = convertView.findViewById(R.id.from_contact);
                holder.from_phone = convertView.findViewById(R.id.from_phone);
                convertView.setTag(holder);
            } else {
                holder = (EditLineHolder) convertView.getTag();
            }

            try{
                jsonObject=list.get(position);
                // Logs the whole list each time a row is bound.
                Log.i("listToString111",list.toString());
                // Position 0 is the origin and gets round_start; every other position, the last
                // included, gets round_end. The marker is set in both branches, so a recycled row
                // never keeps the other row's marker.
                if (position == 0) {
                    Drawable drawable = mContext.getResources().getDrawable(R.drawable.round_start);
                    // setCompoundDrawables draws using the drawable's own bounds, so they are set
                    // to its minimum size; a drawable with a 20 by 20 minimum gets bounds (0, 0,
                    // 20, 20), and without this step the bounds would be empty and nothing would
                    // show.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    holder.from_address.setCompoundDrawables(drawable, null, null, null);
                } else {
                    Drawable drawable = mContext.getResources().getDrawable(R.drawable.round_end);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    holder.from_address.setCompoundDrawables(drawable, null, null, null);
                }
                // The address is set even when it is empty, so stale text from a recycled row is
                // replaced.
                holder.from_address.setText(jsonObject.optString("address"));

                // Optional fields are visible only when they are non-empty, and hidden otherwise so a
                // recycled row shows nothing of another stop. optString returns "" for a missing
                // key, so absent keys count as empty.
                if (!TextUtils.isEmpty(jsonObject.optString("deliveryAddr"))){
                    holder.from_area.setText(jsonObject.optString("deliveryAddr"));
                    holder.from_area.setVisibility(View.VISIBLE);
                } else {
                    holder.from_area.setVisibility(View.GONE);
                }

                if (!TextUtils.isEmpty(jsonObject.optString("consignee"))){
                    holder.from_contact.setText(jsonObject.optString("consignee"));
                    holder.from_contact.setVisibility(View.VISIBLE);
                } else {
                    holder.from_contact.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(jsonObject.optString("phone"))){
                    holder.from_phone.setText(jsonObject.optString("phone"));
                    holder.from_phone.setVisibility(View.VISIBLE);
                } else {
                    holder.from_phone.setVisibility(View.GONE);
                }

            }catch (Exception e){
                e.printStackTrace();
            }

            return convertView;
        }


        /**
         * Callback contract for acting on a row by position; the host receives it by assigning
         * mCallbackd.
         */
        public interface DeleteView{
            void changeData(int position);
        }


        /**
         * Caches the row's views on the tag so findViewById runs only once per inflated row.
         */
        static class EditLineHolder {
            TextView from_address,from_contact,from_phone,from_area,green_point;
        }

    }

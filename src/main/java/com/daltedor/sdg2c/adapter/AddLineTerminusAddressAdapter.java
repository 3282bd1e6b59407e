/*
 * Feeds a list of address rows, each a JSONObject, to a list view, showing each row's addressDesc
 * and a delete icon. A tap on the icon is passed to the public mCallbackd listener as the row
 * position, and the host decides what to remove. The adapter keeps the caller's list rather than a
 * copy, so changes made through clear or by the caller show once the adapter is notified. A
 * one-shot mflag value read through the SharedPreferences helper changes how one row is drawn.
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
import com.daltedor.sdg2c.utils.SharedPreferences;

import java.util.List;

import org.json.JSONObject;

public class AddLineTerminusAddressAdapter extends BaseAdapter {

    private Context mContext;
    private List<JSONObject> list;
    /**
     * Listener for delete taps; it may stay null, in which case taps do nothing.
     */
    public DeleteView mCallbackd;

    private int status;
    private String type;

    public AddLineTerminusAddressAdapter(Context context, List<JSONObject> list) {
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
        ViewHolder holder;
        if (convertView == null) {
            LayoutInflater factory = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with a null parent, so the root layout parameters of the item layout are
            // not applied.
            convertView = factory.inflate(R.layout.add_line_terminus_address_item, null);
            holder = new ViewHolder();
            holder.name = convertView.findViewById(R.id.name);
            holder.delete = convertView.findViewById(R.id.icon_delete);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Rebound on every call so a recycled row reports its current position
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallbackd != null) {
                    mCallbackd.changeData(position);
                }
            }
        });
        String addressDesc = list.get(position).optString("addressDesc");
        // When mflag holds any non-empty value, the row being bound removes the key and shows the
        // fixed hint instead of its addressDesc. Later calls then read an empty flag and show
        // addressDesc, so only the first row bound after the flag is set takes this branch.
        String mflag = SharedPreferences.getInstance().getString("mflag");
        if (TextUtils.isEmpty(mflag)) {
            holder.name.setText(addressDesc);
        } else {
            SharedPreferences.getInstance().removeKey("mflag");
            holder.name.setHint("您的收货地址");
        }

        return convertView;
    }


    /**
     * Empties the stored list itself, which is the caller's list, not a copy.
     */
    public void clear() {
        this.list.clear();
    }


    static class ViewHolder {
        TextView name;
        ImageView delete;
    }

    /**
     * Implemented by the host to react to a delete tap; position indexes the adapter's list.
     */
    public interface DeleteView {
        void changeData(int position);
    }
}

package com.daltedor.sdg2c.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltedor.sdg2c.R;

import java.util.List;

import org.json.JSONObject;

/**
 * HomeActivity's extra destinations, end[1..] of the stored "end" array, so list position p is end
 * index p + 1. Each row's delete icon reports its position through mCallbackd, and its contact
 * button asks editContactCallback to edit the receiver of end[p + 1].
 */
public class TerminusAddressAdapter extends BaseAdapter {

    private Context mContext;
    private List<JSONObject> list;
    public DeleteView mCallbackd;
    public EditContactIcon editContactCallback;

    public TerminusAddressAdapter(Context context, List<JSONObject> list) {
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
            convertView = factory.inflate(R.layout.terminus_address_item, null);
            holder = new ViewHolder();
            holder.name = convertView.findViewById(R.id.terminus_name);
            holder.contact = convertView.findViewById(R.id.terminus_contact);
            holder.delete = convertView.findViewById(R.id.terminus_delete);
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
        holder.contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editContactCallback != null) {
                    // "1" is the receiver type; end[0] is not in list, hence the + 1.
                    editContactCallback.editContact("1", position + 1);
                }
            }
        });
        // A placeholder added by "添加地址" has an empty name and shows the hint.
        String name = list.get(position).optString("name");
        holder.name.setText(name);
        if (TextUtils.isEmpty(name)) {
            holder.name.setHint("您的收货地址");
        }
        return convertView;
    }

    static class ViewHolder {
        TextView name;
        Button contact;
        ImageView delete;
    }

    /**
     * Receives the position of the row whose delete icon was tapped. The adapter does not remove
     * the item itself; the implementer does.
     */
    public interface DeleteView {
        void changeData(int position);
    }

    /**
     * Receives the contact type and the index in the "end" array whose receiver is to be edited.
     */
    public interface EditContactIcon {
        void editContact(String type, int index);
    }
}

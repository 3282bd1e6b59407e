/*
 * Binds a list of bill maps to list rows, each showing a month label, a yen-prefixed amount and a
 * status text. getView inflates my_bill_detail_item once per recycled row, keeps its three
 * TextViews in a ViewHolder stored as the view's tag, and fills them from the map at the given
 * position. The list is the caller's own object, so clear empties it for both.
 */
package com.daltedor.sdg2c.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daltedor.sdg2c.R;

import java.util.HashMap;
import java.util.List;

public class MyBillDetailAdapter extends BaseAdapter{
    private Context mContext;
    private List<HashMap<String,Object>> list;
    public MyBillDetailAdapter(Context mContext, List<HashMap<String,Object>> list) {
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
            convertView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.my_bill_detail_item, null);

            holder = new ViewHolder();

            holder.month = (TextView) convertView.findViewById(R.id.month);
            holder.money = (TextView) convertView.findViewById(R.id.money);
            holder.type = (TextView) convertView.findViewById(R.id.type);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The "month", "finalAccount" and "billStatusnew" keys must all hold non-null values,
        // because toString is called on each, and month must be non-empty for substring(0,1).
        HashMap<String, Object> hashMap = list.get(position);
        Log.i("list.get","hashMap");
        String month =  hashMap.get("month").toString();
        String first = month.substring(0,1);
        // Only one leading zero is stripped: "03" becomes "3月", while "12" stays "12月".
        if(first.equals("0")){
            month =  month.substring(1);
            Log.i("money",month);
        }


        holder.month.setText(month + "月");
        holder.money.setText("¥"+hashMap.get("finalAccount").toString());
        holder.type.setText(hashMap.get("billStatusnew").toString());

        return convertView;
    }

    public void clear() {
        list.clear();
    }


    static class ViewHolder {
        TextView  month;
        TextView  money;
        TextView  type;
    }


}

/*
 * Shows bills grouped by year: each outer row holds a year label and a nested ListView of that
 * year's monthly bills. On every bind the year's "detail" JSON array is turned into a list of
 * string maps, with the status code replaced by a display label, and handed to a new
 * MyBillDetailAdapter. Tapping a monthly row starts BillDetailActivity with that bill's fields as
 * string extras. The nested list's height is then fixed to the total height of its rows, so every
 * month shows at once.
 */
package com.daltedor.sdg2c.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.daltedor.sdg2c.R;
import com.daltedor.sdg2c.view.BillDetailActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyBillAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Each map needs a "year" and a "detail" whose toString is JSON array text; a missing "year"
     * throws before the try block is reached.
     */
    private List<HashMap<String, Object>> list;

    public MyBillAdapter(Context context, List<HashMap<String, Object>> list) {
        this.mContext = context;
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
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = inflater.inflate(R.layout.my_bill_item,
                    null);

            holder = new ViewHolder();

            holder.year = (TextView) convertView.findViewById(R.id.year);
            holder.detailList = (ListView) convertView.findViewById(R.id.detail_list);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final HashMap<String, Object> hashMap = list.get(position);

        holder.year.setText(hashMap.get("year").toString());

        // Everything from parsing to sizing runs in one try whose catch does nothing, so malformed
        // detail JSON leaves the nested list as a recycled row last had it.
        try {
            final List<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
            // The detail array is reparsed from text on every bind, and each element is reparsed
            // again as its own object.
            JSONArray jsonArray = new JSONArray(list.get(position).get("detail").toString());
            Log.i("jsonArray010101", jsonArray.toString());
            for (int i = 0; i < jsonArray.length(); i++) {
                HashMap<String, Object> detailHashMap = new HashMap<String, Object>();
                JSONObject jsonObject = new JSONObject(jsonArray.get(i).toString());

                // optString yields an empty string for any missing field, so every value put in
                // the map is non-null and the toString calls in the click handler cannot fail on
                // it.
                String month = jsonObject.optString("month");

                String payAmount = jsonObject.optString("payAmount");
                String price = jsonObject.optString("price");
                detailHashMap.put("month", month);
                detailHashMap.put("payAmount", payAmount);
                detailHashMap.put("price", price);

                String finalAccount = jsonObject.optString("finalAccount");
                detailHashMap.put("finalAccount", finalAccount);

                String billStartTime = jsonObject.optString("billStartTime");
                detailHashMap.put("billStartTime", billStartTime);

                String billEndTime = jsonObject.optString("billEndTime");
                detailHashMap.put("billEndTime", billEndTime);

                String paidMoney = jsonObject.optString("paidMoney");
                detailHashMap.put("paidMoney", paidMoney);
                String deadlineTime = jsonObject.optString("deadlineTime");
                detailHashMap.put("deadlineTime", deadlineTime);

                String isDefault = jsonObject.optString("isDefault");
                detailHashMap.put("isDefault", isDefault);

                String billstatus = jsonObject.optString("status");

                // Known codes become display labels, for example "settled" becomes "已结清"; any
                // other status is stored unchanged.
                if (billstatus.equals("not_settle")) {
                    billstatus = "未结清";
                } else if (billstatus.equals("settled")) {
                    billstatus = "已结清";
                } else if (billstatus.equals("part_settle")) {
                    billstatus = "部分结清";
                }
                detailHashMap.put("billStatusnew", billstatus);
                data.add(detailHashMap);
            }

            Log.i("data------", data.toString());

            MyBillDetailAdapter adapter = new MyBillDetailAdapter(mContext, data);
            holder.detailList.setAdapter(adapter);
            // A fresh listener per bind captures this year's map and data list, so a tap always
            // reports the bill from the year the row currently shows.
            holder.detailList.setOnItemClickListener(new AdapterView
                    .OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> adapterView, View view,
                                        int itemPosition, long id) {
                    Intent intent = new Intent(mContext, BillDetailActivity.class);
                    intent.putExtra("year", hashMap.get("year").toString());
                    intent.putExtra("month", data.get(itemPosition).get("month").toString());
                    intent.putExtra("finalAccount", data.get(itemPosition).get("finalAccount").toString());
                    intent.putExtra("billStartTime", data.get(itemPosition).get("billStartTime").toString());
                    intent.putExtra("billEndTime", data.get(itemPosition).get("billEndTime").toString());
                    intent.putExtra("paidMoney", data.get(itemPosition).get("paidMoney").toString());
                    intent.putExtra("deadlineTime", data.get(itemPosition).get("deadlineTime").toString());
                    intent.putExtra("isDefault", data.get(itemPosition).get("isDefault").toString());
                    intent.putExtra("billStatus", data.get(itemPosition).get("billStatusnew").toString());
                    mContext.startActivity(intent);
                }
            });
            //设置ListView高度
            setListViewHeightByItem(holder.detailList);
        } catch (Exception e) {
        }
        return convertView;
    }

    /**
     * Sets the list's height to the sum of its rows' natural heights plus the dividers between
     * them, for example 3 rows of 120 px with a 2 px divider give 360 + 2 × 2 = 364 px. It returns
     * early when there is no list or no adapter.
     */
    private void setListViewHeightByItem(ListView listView) {
        if (listView == null) {
            return;
        }

        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // Each row is built fresh through the adapter with no recycled view and measured with
            // unspecified width and height, so it reports its natural size rather than one limited
            // by the screen.
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0); // 计算子项View的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit only between rows, hence the row count minus one.
        params.height = listView.getDividerHeight() * (listAdapter.getCount() - 1)
                + totalHeight;
        listView.setLayoutParams(params);

    }

    static class ViewHolder {
        TextView year;
        ListView detailList;
    }

    public void clear() {
        list.clear();
    }

}

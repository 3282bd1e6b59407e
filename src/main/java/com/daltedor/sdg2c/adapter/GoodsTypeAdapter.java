/*
 * Shows every goods type in allList as a row with a checkbox, checked when the type appears in the
 * list built from selectedList. For each row it draws, getView keeps map in step with that list: a
 * selected type's position is put in map and any other is removed. The checkbox then follows map.
 * Callers can change the public list to alter what is checked on the next redraw.
 */
package com.daltedor.sdg2c.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.daltedor.sdg2c.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoodsTypeAdapter extends BaseAdapter {

    private Context mContext;
    private String[] allList;
    /**
     * Keys are the positions of rows drawn as checked. getView rebuilds it from list row by row,
     * so it covers only rows drawn so far.
     */
    public Map<Integer, Boolean> map= new HashMap<Integer, Boolean>();//新建map是为了给checkbox设置是否显示
    private String []selectedList;//已选中的货物类型
    /**
     * A separate modifiable copy of selectedList, so changing it leaves the caller's array
     * untouched. getView tests membership with equals on the type strings.
     */
    public List list;

    public GoodsTypeAdapter(Context mContext, String[] allList, String[] selectedList) {
        this.mContext = mContext;
        this.allList = allList;
        this.selectedList = selectedList;
        this.list = new ArrayList<>(Arrays.asList(selectedList));
    }

    @Override
    public int getCount() {
        // One row for each entry of allList, selected or not.
        return allList.length;
    }

    @Override
    public Object getItem(int position) {
        return allList[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.goods_type_item, null);
            holder = new ViewHolder();
            holder.goodsType = (TextView) convertView.findViewById(R.id.goods_text);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.goodsType.setText(allList[position]);

        // Membership in list decides each row: with allList {A, B, C} and list [B], position 1
        // goes into map and positions 0 and 2 are removed.
        if(list.contains(allList[position])){
            Log.i("contains","contains"+position);
                holder.checkBox.setChecked(true);
                map.put(position, true);
        }else{
            map.remove(position);
        }


        // Sets the checkbox from map, which was just updated for this position, so a checkbox
        // reused from another row is reset either way.
        if (map != null && map.containsKey(position)) {
            holder.checkBox.setChecked(true);
        }else{
            holder.checkBox.setChecked(false);
        }
        return convertView;
    }

    @Nullable
    @Override
    public CharSequence[] getAutofillOptions() {
        // Returns an empty array of autofill options.
        return new CharSequence[0];
    }

    static class ViewHolder {
        TextView goodsType;
        CheckBox checkBox;
    }


}

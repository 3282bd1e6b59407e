/*
 * Describes vehicle types in two lines per row: the name with the length, and a line of feature
 * labels built from four VechileType flag strings. A flag counts as set when its string is
 * non-empty, whatever the string contains, so "0" also adds its label. The second line is hidden
 * when no flag is set. Any exception while binding is swallowed, and the row is returned with only
 * the parts bound before it.
 */
package com.daltedor.sdg2c.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daltedor.sdg2c.R;
import com.daltedor.sdg2c.bean.VechileType;

import java.util.List;

public class CarTypeAdapter extends BaseAdapter {

    private Context mContext;
    private List<VechileType> list;

    public CarTypeAdapter(Context context, List<VechileType> list) {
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
            convertView = factory.inflate(R.layout.car_type_item, null);
            holder = new ViewHolder();
            holder.text = convertView.findViewById(R.id.text);
            holder.text2 =  convertView.findViewById(R.id.text2);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        try {
            // First line: the name, then a space and the length only when the length is non-empty;
            // name "A" with length "4.2" gives "A 4.2".
            StringBuffer sb = new StringBuffer();
            sb.append(list.get(position).getName());
            if (!list.get(position).getLength().isEmpty()) {
                sb.append(" ").append(list.get(position).getLength());
            }
            holder.text.setText(sb.toString());

            // The second line starts from a fresh buffer. Every label after the certificate one is
            // prefixed with a space, so with only the tail-board and cold flags set the text is "
            // 带尾板 冷藏", with a leading space.
            sb = new StringBuffer();
            if (!list.get(position).getIsCertificate().isEmpty()) {
                sb.append("有证");
            }
            if (!list.get(position).getIsTailBoard().isEmpty()) {
                sb.append(" ").append("带尾板");
            }
            if (!list.get(position).getIsElectric().isEmpty()) {
                sb.append(" ").append("电动");
            }
            if (!list.get(position).getIsCold().isEmpty()) {
                sb.append(" ").append("冷藏");
            }
            // Any label makes the text non-empty and shows the view; with no label the view is
            // hidden rather than left blank.
            if (!sb.toString().isEmpty()) {
                holder.text2.setText(sb.toString());
                holder.text2.setVisibility(View.VISIBLE);
            } else {
                holder.text2.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }
        return convertView;
    }

    /**
     * Empties the stored list, which is the caller's own list.
     */
    public void clear() {
        this.list.clear();
    }

    static class ViewHolder {
        TextView text,text2;
    }
}

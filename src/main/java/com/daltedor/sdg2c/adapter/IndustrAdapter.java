/*
 * Feeds a two-level expandable list from a list of maps. Each group map supplies a "name" for its
 * header and an "endDataList" list whose maps supply the child rows' "name". Group and child rows
 * are inflated once, with their views cached in holders kept as view tags. The header's arrow
 * image flips between up and down with the expanded state and is hidden for a group with no
 * children.
 */
package com.daltedor.sdg2c.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltedor.sdg2c.R;

import java.util.List;
import java.util.Map;

public class IndustrAdapter extends BaseExpandableListAdapter {

    private       Context               context;
    private       List<Map<String, Object>> list;

    public IndustrAdapter(Context context, List<Map<String, Object>> list) {
        super();
        this.context = context;
        this.list = list;
    }

    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        ChildHolder holder;
        if (convertView == null) {
            holder = new ChildHolder();
            LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context
                    .LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.industry_child, null);
            holder.child = (TextView) convertView.findViewById(R.id.child);
            convertView.setTag(holder);
        } else {
            holder = (ChildHolder) convertView.getTag();
        }
        // The cast is unchecked: each group map must hold "endDataList" as a List of maps, and
        // each child map a non-null "name", or binding throws.
        List<Map<String, Object>> endDataList = (List<Map<String, Object>>) list.get(groupPosition).get
                ("endDataList");
        holder.child.setText((endDataList.get(childPosition).get
                ("name")).toString());
        return convertView;
    }

    static class ChildHolder {
        TextView child;
    }

    /**
     * The child count is the size of the group's "endDataList", so every group map must carry that
     * list, even if it is empty.
     */
    public int getChildrenCount(int groupPosition) {
        List<Map<String, Object>> dataList = (List<Map<String, Object>>) list.get(groupPosition).get
                ("endDataList");
        return dataList.size();
    }

    public Object getGroup(int groupPosition) {
        return list.get(groupPosition);
    }

    public int getGroupCount() {
        return list.size();
    }

    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder holder;
        if (convertView == null) {
            holder = new GroupHolder();
            LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context
                    .LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.industr_group, null);
            holder.group = (TextView) convertView.findViewById(R.id.group);
            holder.image = (ImageView) convertView.findViewById(R.id.image);
            convertView.setTag(holder);
        } else {
            holder = (GroupHolder) convertView.getTag();
        }
        // Set from isExpanded on every bind, so a recycled header always shows the arrow for the
        // group it now holds.
        if (isExpanded) {
            holder.image.setBackgroundResource(R.drawable.personal_ic_up_gray);
        } else {
            holder.image.setBackgroundResource(R.drawable.personal_ic_down_gray);
        }

        holder.group.setText((list.get(groupPosition).get("name")).toString());

        List<Map<String, Object>> endDataList = (List<Map<String, Object>>) list.get(groupPosition).get
                ("endDataList");
        //判断是否有endDataList数据  显示下拉按钮
        if (endDataList.size() == 0) {
            // An empty "endDataList" hides the arrow because the group has nothing to expand; the
            // else branch shows it again on recycled headers.
            holder.image.setVisibility(View.GONE);
        } else {
            holder.image.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    static class GroupHolder {
        TextView  group;
        ImageView image;
    }

    public boolean hasStableIds() {
        return true;
    }

    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

}

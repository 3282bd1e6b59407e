/*
 * Feeds an ExpandableListView in which each group is a map for one line, holding a depot name,
 * check and visibility flags, and an "endDataList" JSONArray whose entries are the child rows.
 * Tapping a group row toggles its checkbox, records or drops the group's position in
 * checkBoxCheckedList, and writes "isChecked" back into the map. It then tells the
 * AllCheckListener whether every group is checked. Child rows show one address record each, with
 * the start marker on the first and the use-car button only on the last. Taps on a child row or on
 * that button pass the group position to ItemClick or UseCarClick.
 */
package com.daltedor.sdg2c.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltedor.sdg2c.R;
import com.daltedor.sdg2c.model.AllCheckListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExpandableListAdapter extends BaseExpandableListAdapter {

    private Context context;
    /**
     * Every map must hold "depotName" as a CharSequence, "isShow" and "isChecked" as Boolean, and
     * "endDataList" as a JSONArray, because the casts in this class expect these types.
     */
    private List<Map<String, Object>> list;
    private AllCheckListener allCheckListener;
    private ItemClick itemClick;
    private UseCarClick useCarClick;
    /**
     * Positions of groups checked by a row tap, in tap order. It is public so the owner can read
     * or reset it. A group already marked checked in its map is not added until it is tapped.
     */
    public List<Integer> checkBoxCheckedList = new ArrayList<>();

    public interface ItemClick {
        void onClickItem(int groupPosition);
    }

    public interface UseCarClick {
        void onClickUseCarBtn(int groupPosition);
    }

    /**
     * Sets no listeners; the click handlers call them without null checks, so lists whose rows get
     * tapped need the five-argument constructor.
     */
    public ExpandableListAdapter(Context context, List<Map<String, Object>> list) {
        this.context = context;
        this.list = list;
    }

    public ExpandableListAdapter(Context context, List<Map<String, Object>> list, AllCheckListener allCheckListener, ItemClick itemClick, UseCarClick useCarClick) {
        this.context = context;
        this.list = list;
        this.allCheckListener = allCheckListener;
        this.itemClick = itemClick;
        this.useCarClick = useCarClick;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Children are not returned as objects; getChildView reads them directly from the group's
        // endDataList.
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final ChildHolder holder;
        if (convertView == null) {
            holder = new ChildHolder();
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.line_child_layout, null);
            holder.from_address = (TextView) convertView.findViewById(R.id.from_address);
            holder.from_area = (TextView) convertView.findViewById(R.id.from_area);
            holder.from_contact = (TextView) convertView.findViewById(R.id.from_contact);
            holder.from_phone = (TextView) convertView.findViewById(R.id.from_phone);
            holder.green_point = (TextView) convertView.findViewById(R.id.green_point);
            holder.lineChildLayout = (RelativeLayout) convertView.findViewById(R.id.lineChildLayout);
            holder.useCar = (Button) convertView.findViewById(R.id.useCar);
            convertView.setTag(holder);
        } else {
            holder = (ChildHolder) convertView.getTag();
        }
        // The group's child records; childPosition indexes into this array.
        JSONArray childList = (JSONArray) list.get(groupPosition).get("endDataList");
        try {
            // The marker depends only on the position in the group: index 0 gets the start dot and
            // every later index the end dot.
            if (childPosition != 0) {
                Log.i("111111", "===" + childPosition + "===");
                holder.green_point.setBackgroundResource(R.drawable.round_end);
            } else {
                holder.green_point.setBackgroundResource(R.drawable.round_start);
            }
            Log.i("childPosition=====", childPosition + "===" + childList.length());
            // Only the last child shows the use-car button; with 3 children only childPosition 2
            // shows it. Other rows hide it because the view may be recycled from a last child.
            if (childPosition == childList.length() - 1) {
                Log.i("222222", "===" + childPosition + "===");
                holder.useCar.setVisibility(View.VISIBLE);
            } else {
                holder.useCar.setVisibility(View.GONE);
            }
            // JSONArray.get throws JSONException for an index out of range, and the catch below
            // only prints it.
            holder.from_address.setText(((JSONObject) childList.get(childPosition)).optString("addressDesc"));
            holder.from_area.setText(((JSONObject) childList.get(childPosition)).optString("deliveryAddr"));
            String name = ((JSONObject) childList.get(childPosition)).optString("consignee");
            if (TextUtils.isEmpty(name)) {
                holder.from_contact.setVisibility(View.GONE);
            } else {
                holder.from_contact.setVisibility(View.VISIBLE);
                holder.from_contact.setText(name);
            }
            holder.from_phone.setText(((JSONObject) childList.get(childPosition)).optString("phone"));
            // Both listeners report the group, not the child, so every child row acts for its
            // whole line. They are rebuilt on each bind, so a recycled row reports its current
            // group.
            holder.lineChildLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick( View v) {
                    itemClick.onClickItem(groupPosition);
                }
            });
            holder.useCar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick( View v) {
                    useCarClick.onClickUseCarBtn(groupPosition);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }



    @Override
    public int getChildrenCount(int groupPosition) {
        // Every group map must hold a JSONArray under "endDataList"; the child count is that
        // array's length.
        return ((JSONArray) list.get(groupPosition).get("endDataList")).length();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return list.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return list.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        final GroupHolder holder;
        if (convertView == null) {
            holder = new GroupHolder();
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.line_group_layout, null);
            holder.line_name_value = (TextView) convertView.findViewById(R.id.line_name_value);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.radioBtn);
            holder.line_layout = (RelativeLayout) convertView.findViewById(R.id.line_layout);
            convertView.setTag(holder);
        } else {
            holder = (GroupHolder) convertView.getTag();
        }
        try {
            Log.i("depotNameAndOther", list.get(groupPosition).get("depotName").toString() + "===" + list.get(groupPosition).toString());
            holder.line_name_value.setText((CharSequence) list.get(groupPosition).get("depotName"));
            // These are unboxing casts: a missing or non-Boolean flag throws, and the catch leaves
            // the row as the reused view had it.
            boolean isShow = (boolean) list.get(groupPosition).get("isShow");
            boolean isChecked = (boolean) list.get(groupPosition).get("isChecked");
            // The check state is read from the map on each bind, so a recycled row shows this
            // group's flag.
            holder.checkBox.setChecked(isChecked);
            if (isShow) {
                holder.checkBox.setVisibility(View.VISIBLE);
            } else {
                holder.checkBox.setVisibility(View.GONE);
            }

            // The listener is rebuilt on each bind and captures this bind's holder and
            // groupPosition.
            holder.line_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick( View v) {
                    CheckBox checkBox = holder.checkBox;
                    // The checkbox's current state decides which way to toggle, and the map and
                    // checkBoxCheckedList are then updated to match.
                    if (checkBox.isChecked()) {
                        for (int i = 0; i < checkBoxCheckedList.size(); i++) {
                            // The Integer from the list is unboxed, so this compares values.
                            if (checkBoxCheckedList.get(i) == groupPosition) {
                                checkBoxCheckedList.remove(i);
                            }
                        }
                        checkBox.setChecked(false);
                        list.get(groupPosition).put("isChecked", false);
                    } else {
                        checkBoxCheckedList.add(groupPosition);
                        checkBox.setChecked(true);
                        list.get(groupPosition).put("isChecked", true);
                    }
                    // Reports false at the first unchecked group and true only when all are
                    // checked; for flags [true, false, true] it stops at index 1 with false. In
                    // both cases it passes the live checkBoxCheckedList.
                    for (int i = 0; i < list.size(); i++) {
                        boolean checked = (boolean) list.get(i).get("isChecked");
                        if (!checked) {
                            allCheckListener.onCheckedChanged(false, checkBoxCheckedList);
                            return;
                        }
                    }
                    allCheckListener.onCheckedChanged(true, checkBoxCheckedList);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }



    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are not selectable, so taps reach the listeners set in getChildView.
        return false;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    static class GroupHolder {
        TextView line_name_label, line_name_value;
        CheckBox checkBox;
        RelativeLayout line_layout;
    }

    static class ChildHolder {
        TextView from_address, from_area, from_contact, from_phone, green_point;
        RelativeLayout lineChildLayout;
        Button useCar;
    }
}

/*
 * Binds push-notification records, each a JSONObject, to list rows showing a title, a formatted
 * time, a one-line message and an icon chosen by message type. The message body is a JSON string
 * held in "pushContent", parsed on each bind to read its "content" field. All binding runs inside
 * one try block, so a bad record stops partway and the row keeps whatever the earlier steps or an
 * earlier recycled record left.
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
import com.daltedor.sdg2c.utils.DateUtils;

import java.util.List;

import org.json.JSONObject;

public class MessageAdapter extends BaseAdapter {

    private       Context           mContext;
    private       List<JSONObject> list;
    private TextUtils.TruncateAt end;

    public MessageAdapter(Context mContext, List<JSONObject> list) {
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
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.message_item,
                    null);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.message = (TextView) convertView.findViewById(R.id.message);
            holder.image = (ImageView) convertView.findViewById(R.id.image);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        try {
            // pushTime is stored as text and parsed to a long; an empty or non-numeric value
            // throws NumberFormatException, which skips the whole bind, title included.
            String time = DateUtils.getInstance().stringToDateYearMonthDayPoint(Long.parseLong(list
                    .get(position).optString
                            ("pushTime")));
            holder.title.setText(list.get(position).optString("pushTitle"));//标题
            holder.time.setText(time);//时间
            holder.message.setSingleLine(true);
            holder.message.setEllipsize(end);

            String pushContent = list.get(position).optString("pushContent");
            // Parsed after the title and time are set, so a pushContent that is not valid JSON
            // still shows this record's title and time, but the message and icon are not updated.
            JSONObject jsonObject = new JSONObject(pushContent);
            String pushMessageType = list.get(position).optString("pushMessageType");
            // noPayTrackNotice and driverSignNotice both get the order icon; any other type
            // matches no case and leaves the icon and message text as they were.
            switch (pushMessageType) {
                case "noPayTrackNotice":
                    holder.image.setImageResource(R.drawable.messages_ic_order);
                    holder.message.setText(jsonObject.optString("content"));
                    break;
                case "driverSignNotice"://驾驶员签收
                    holder.image.setImageResource(R.drawable.messages_ic_order);
                    holder.message.setText(jsonObject.optString("content"));
                    break;
                case "systemMessage"://系统消息
                    holder.image.setImageResource(R.drawable.messages_ic_system);
                    holder.message.setText(jsonObject.optString("content"));
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    static class ViewHolder {
        TextView  title;
        TextView  time;
        TextView  message;
        ImageView image;
    }

    public void clear() {
        list.clear();
    }

}

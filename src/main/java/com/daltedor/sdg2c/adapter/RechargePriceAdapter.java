/*
 * Shows recharge amount options as "充X元" items. Each option is drawn selected or plain according
 * to a "click" flag in its JSONObject. The flag is only read here, so it must already be set in
 * the list before the view refreshes.
 */
package com.daltedor.sdg2c.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daltedor.sdg2c.R;

import java.util.List;

import org.json.JSONObject;

public class RechargePriceAdapter extends BaseAdapter{


	private Context mContext;
	private List<JSONObject> list;
	public RechargePriceAdapter(Context context,List<JSONObject> list) {
		super();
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
		//配置缓存
		final ViewHolder holder;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.recharge_price_item, null);  //有布局文件
			holder = new ViewHolder();
			holder.text = convertView.findViewById(R.id.text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
			// 对控件赋值
		JSONObject jsonObject = list.get(position);
		// For example, a "cardAmount" of "50" shows "充50元".
		holder.text.setText("充"+jsonObject.optString("cardAmount")+"元");
		// Both branches set the text color and background, so a recycled view never keeps the
		// selected look from another row.
		if(list.get(position).optBoolean("click")){
			holder.text.setTextColor(Color.WHITE);
			holder.text.setBackgroundResource(R.drawable.round_line_rechage_click);
		}else{
			holder.text.setBackgroundResource(R.drawable.round_line_rechage);
			holder.text.setTextColor(mContext.getResources().getColor(R.color.login_view_click));
		}
		return convertView;
	}
	static class ViewHolder {
		TextView text;

	}

	/**
	 * Empties the shared list without notifying the list view.
	 */
	public void clear(){
		list.clear();
	}
}

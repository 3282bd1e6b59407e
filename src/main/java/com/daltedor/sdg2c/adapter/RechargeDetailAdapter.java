/*
 * Shows one row per recharge record. Each row holds the pay method and validity text, the amount
 * with a plus sign, the formatted recharge time and a success or failure label. Views are recycled
 * through a tag-held ViewHolder.
 */
package com.daltedor.sdg2c.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daltedor.sdg2c.R;
import com.daltedor.sdg2c.utils.DateUtils;

import java.util.List;

import org.json.JSONObject;

public class RechargeDetailAdapter extends BaseAdapter{


	private Context mContext;
	private List<JSONObject> list;
	public RechargeDetailAdapter(Context context,List<JSONObject> list) {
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
			convertView = inflater.inflate(R.layout.recharge_detail_item, null);  //有布局文件
			holder = new ViewHolder();
			holder.time = convertView.findViewById(R.id.time);
			holder.price = convertView.findViewById(R.id.price);
			holder.recharge_time = convertView.findViewById(R.id.recharge_time);
			holder.status = convertView.findViewById(R.id.status);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
			// 对控件赋值
		JSONObject jsonObject = list.get(position);
		// The two values are joined with no separator, and a missing key adds "".
		holder.time.setText(jsonObject.optString("payWay")+jsonObject.optString("valid"));
		// The amount string is shown as given, so "100" becomes "+100".
		holder.price.setText("+"+jsonObject.optString("cardAmount"));
		holder.recharge_time.setText(DateUtils.getInstance().ToDateYearMonthDayPoint(jsonObject.optLong("inchargeTime")));
		// Only the exact string "success" shows 成功; any other value, or a missing one, shows 失败.
		if(jsonObject.optString("status").equals("success")){
			holder.status.setText("成功");
		}else{
			holder.status.setText("失败");
		}
		return convertView;
	}
	static class ViewHolder {
		TextView time;
		TextView price;
		TextView recharge_time;
		TextView status;

	}

	/**
	 * Empties the shared list without notifying the list view.
	 */
	public void clear(){
		list.clear();
	}
}

/*
 * Shows refund records grouped into rows by year. For each row it parses the "detail" JSON array
 * into maps holding the refund method label, the formatted date, the status and the amount. Those
 * maps feed a nested ListView through RefundRecordDetailAdapter. The nested list's height is then
 * set to the sum of its item heights so all items show inside the outer row.
 */
package com.daltedor.sdg2c.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.daltedor.sdg2c.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RefundRecordAdapter extends BaseAdapter{


	private Context mContext;
	private List<HashMap<String, Object >> list;
	public RefundRecordAdapter(Context context,List<HashMap<String,Object>> list) {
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
			convertView = inflater.inflate(R.layout.refunf_record_item, null);  //有布局文件
			holder = new ViewHolder();
			holder.year = convertView.findViewById(R.id.year);
			holder.detailList = convertView.findViewById(R.id.detail_list);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
			// 对控件赋值
		HashMap<String, Object> hashMap = list.get(position);
		// "year" must be present, because this toString runs outside the try block.
		holder.year.setText(hashMap.get("year").toString());

		try{
			// The detail list and its adapter are rebuilt on every bind of the row.
			List<HashMap<String, Object >> detailList = new ArrayList<>();
			// The "detail" value's string form must be JSON array text, or the catch below returns
			// the row early.
			JSONArray jsonArray = new JSONArray(list.get(position).get("detail").toString());
			for (int i=0;i<jsonArray.length();i++){
				HashMap<String, Object> detailHashMap = new HashMap<>();
				JSONObject jsonObject = new JSONObject(jsonArray.get(i).toString());
				String repayDate = jsonObject.optString("repayDate");
				String time = "";
				// A leading zero on the month is dropped: "0315" gives "3-15" and "1205" gives
				// "12-05". A repayDate shorter than two characters throws and ends the bind
				// through the catch.
				if(repayDate.substring(0,1).equals("0")){
					time = repayDate.substring(1,2)+"-"+repayDate.substring(2,repayDate.length());
				}else{
					time = repayDate.substring(0,2)+"-"+repayDate.substring(2,repayDate.length());
				}
				String type = jsonObject.optString("repayStatus");
				String moneyDetail = jsonObject.optString("repayAmount");
				String refundType = jsonObject.optString("repayDetailWay");
				// Known method codes are mapped to display labels, and any unknown code is shown
				// as it is.
				if ("alipay".equals(refundType)){
					refundType = "支付宝";
				}else if ("wechat".equals(refundType)){
					refundType = "微信";
				}else if ("unionpay".equals(refundType)){
					refundType = "银联";
				}else if ("automatic".equals(refundType)){
					refundType = "系统自动";
				}else if ("underline_alipay".equals(refundType)){
					refundType = "线下-支付宝";
				}else if ( "underline_wechat".equals(refundType)){
					refundType = "线下-微信";
				}else if ("underline_pos".equals(refundType)){
					refundType = "线下-pos机刷卡";
				}else if ("underline_transfer".equals(refundType)){
					refundType = "线下-转账";
				}else if ("underline_cash".equals(refundType)){
					refundType = "线下-现金";
				}else if ("other".equals(refundType)){
					refundType = "其它";
				}
				detailHashMap.put("refundType",refundType);
				detailHashMap.put("time",time);
				detailHashMap.put("type",type);
				detailHashMap.put("moneyDetail",moneyDetail);
				detailList.add(detailHashMap);
			}
			holder.detailList.setAdapter(new RefundRecordDetailAdapter(mContext,detailList));
			setListViewHeightByItem(holder.detailList); //设置listview高度
		}catch (Exception e){
			return convertView;
		}
		return convertView;
	}
	/**
	 * Sums the natural height of every item plus one divider between each pair. For example, three
	 * 40px items with a 1px divider give 122.
	 */
	private void setListViewHeightByItem(ListView listView){
		if(listView == null){
			return;
		}
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null){
			return;
		}
		int totalHeight = 0;
		for (int i=0; i<listAdapter.getCount();i++){
			View item = listAdapter.getView(i,null,listView);
			// measure(0,0) passes UNSPECIFIED specs, so each item reports its unconstrained
			// height.
			item.measure(0,0);
			totalHeight +=item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
		layoutParams.height = totalHeight+listView.getDividerHeight()*(listAdapter.getCount()-1);
		listView.setLayoutParams(layoutParams);
	}
	static class ViewHolder {
		TextView year;
		ListView detailList;

	}

	/**
	 * Empties the shared list without notifying the list view.
	 */
	public void clear(){
		list.clear();
	}
}

/*
 * Binds coupon JSON objects to voucher rows and picks backgrounds, visible blocks and price text
 * from each object's "status" and "type". Rows whose status is "unused" get normal backgrounds and
 * a use button. Every other status gets gray backgrounds and a stamp image instead. Each row's
 * detail text expands or collapses from a "click" flag written back into its JSONObject, so the
 * state survives view recycling. Tapping a use button posts the coupon id, token and the stored
 * "priceText" to the coupon price service. On errcode 0 it saves the discounted price and id to
 * SharedPreferences, starts OrderConfirmActivity and calls ActivityCollectorUtils.finishAll.
 */
package com.daltedor.sdg2c.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.daltedor.sdg2c.R;
import com.daltedor.sdg2c.callback.JsonCallback;
import com.daltedor.sdg2c.misc.OkGoUtils;
import com.daltedor.sdg2c.utils.ActivityCollectorUtils;
import com.daltedor.sdg2c.utils.DateUtils;
import com.daltedor.sdg2c.utils.Prompt;
import com.daltedor.sdg2c.utils.SharedPreferences;
import com.daltedor.sdg2c.view.OrderConfirmActivity;
import com.lzy.okgo.model.Response;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MyWraparoundAdapter extends BaseAdapter{


	private Context mContext;
	private List<JSONObject> list;
	/**
	 * Holds the discounted price from the latest successful afterDiscountPrice call; each success
	 * overwrites it.
	 */
	String discountAfterMoney;
	/**
	 * Keeps a reference to the caller's list, not a copy, so clear() and the click toggles change
	 * that same list.
	 */
	public MyWraparoundAdapter(Context context,List<JSONObject> list) {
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		//配置缓存
		final ViewHolder holder;
		// Rows are only inflated when there is no recycled view. The holder rides on the view's
		// tag, so findViewById runs once per row view.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.wraparound_item_layout, null);  //有布局文件
			holder = new ViewHolder();
			holder.time = convertView.findViewById(R.id.time);
			holder.title = convertView.findViewById(R.id.title);
			holder.price = convertView.findViewById(R.id.price);
			holder.price_detail= convertView.findViewById(R.id.price_detail);
			holder.use = convertView.findViewById(R.id.use);
			holder.row = convertView.findViewById(R.id.row);
			holder.status = convertView.findViewById(R.id.status);
			holder.up = convertView.findViewById(R.id.up);
			holder.down = convertView.findViewById(R.id.down);
			holder.price_desc = convertView.findViewById(R.id.price_desc);
			holder.price_relative1 = convertView.findViewById(R.id.price_relative1);
			holder.price_relative2 = convertView.findViewById(R.id.price_relative2);
			holder.price_label = convertView.findViewById(R.id.price_label);
			holder.floating_relative =convertView.findViewById(R.id.floating_relative);
			holder.floating_title =convertView.findViewById(R.id.floating_title);
			holder.floating_time =convertView.findViewById(R.id.floating_time);
			holder.floating_use =convertView.findViewById(R.id.floating_use);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
			// 对控件赋值
		holder.title.setText(list.get(position).optString("productName"));
		// optLong returns 0 when "endTime" is absent, and that 0 is still formatted and shown.
		holder.time.setText("有效期至"+DateUtils.getInstance().stringToDateYearMonthDay(list.get(position).optLong("endTime")));
		String priceDetailStr = list.get(position).optString("productDescription");
		// optString turns a missing key into "", so an absent description also shows the fixed
		// placeholder text.
		if (TextUtils.isEmpty(priceDetailStr)) {
			holder.price_detail.setText("无限制条件");
		}else{
			holder.price_detail.setText(priceDetailStr);
		}
		//是否使用 ，unused未使用
		String statusString = list.get(position).optString("status");
		// Any other status, including a missing one read as "", takes the gray branch below.
		if (statusString.equals("unused")){
			holder.use.setVisibility(View.VISIBLE);
			holder.status.setVisibility(View.GONE);
			// Backgrounds are set on every bind because a recycled view may still carry the gray
			// set from an earlier row.
			holder.up.setBackground(mContext.getResources().getDrawable(R.drawable.voucher_bg_normal_up));
			holder.down.setBackground(mContext.getResources().getDrawable(R.drawable.voucher_bg_normal_down));
			holder.floating_relative.setBackground(mContext.getResources().getDrawable(R.drawable.voucher_up_normal));

			String type = list.get(position).optString("type");
			if ("coupon".equals(type)){//优惠券
				holder.floating_relative.setVisibility(View.GONE);
				holder.up.setVisibility(View.VISIBLE);
				holder.price_desc.setVisibility(View.GONE);
				holder.price_label.setVisibility(View.VISIBLE);

				holder.price.setText(list.get(position).optString("preferenceContent"));
			}else if ("discountCoupons".equals(type)){//折扣券
				holder.up.setVisibility(View.VISIBLE);
				holder.floating_relative.setVisibility(View.GONE);
				holder.price_desc.setVisibility(View.VISIBLE);
				holder.price_label.setVisibility(View.GONE);
				// The cap is truncated to int, so 50.8 shows as "最大优惠50元".
				holder.price_desc.setText("最大优惠"+new Double(list.get(position).optDouble("maximumPreferentialAmount")).intValue()+"元");
				//折扣
				Double preferenceValue = list.get(position).optDouble("preferenceContent");
				// preferenceContent is a fraction that is scaled by ten for display: 0.85 becomes
				// 8.5 and shows "8.5折", while 0.9 shows "9.0" because a Double is concatenated.
				Double discountRatio = preferenceValue*10;
				holder.price.setText(discountRatio + "折");
			}else if ("floatingDiscount".equals(type)){
//              浮动优惠
				holder.floating_relative.setVisibility(View.VISIBLE);
				// A floating discount swaps the normal block for its own block, filled with the
				// name and end date.
				holder.up.setVisibility(View.GONE);
				holder.floating_title.setText(list.get(position).optString("productName"));
				holder.floating_time.setText("有效期至"+DateUtils.getInstance().stringToDateYearMonthDay(list.get(position).optLong("endTime")));
			}else if ("fullReducedCoupon".equals(type)){
//              满减券
				holder.floating_relative.setVisibility(View.GONE);
				holder.up.setVisibility(View.VISIBLE);
				holder.price_desc.setVisibility(View.GONE);
				holder.price_label.setVisibility(View.GONE);
				// Both amounts are truncated to int: 100.5 and "20" display as 100 and 20. A
				// missing or blank amount is NaN, which converts to 0.
				holder.price.setText("满"+new Double(list.get(position).optDouble("usageMoneyLow")).intValue()+"减"+new Double(list.get(position).optDouble("preferenceContent")).intValue());
			}
		}else{
			holder.use.setVisibility(View.GONE);
			holder.status.setVisibility(View.VISIBLE);
			holder.up.setBackground(mContext.getResources().getDrawable(R.drawable.voucher_bg_gray_up));
			holder.down.setBackground(mContext.getResources().getDrawable(R.drawable.voucher_bg_gray_down));
			holder.floating_relative.setBackground(mContext.getResources().getDrawable(R.drawable.voucher_up_gray));
			// A floating discount shows its own block, every other type the normal one.
			boolean floating = "floatingDiscount".equals(list.get(position).optString("type"));
			holder.floating_relative.setVisibility(floating ? View.VISIBLE : View.GONE);
			holder.up.setVisibility(floating ? View.GONE : View.VISIBLE);
			// The floating title and date are filled for every type here, even when that block
			// stays hidden.
			holder.floating_title.setText(list.get(position).optString("productName"));
			holder.floating_time.setText("有效期至"+DateUtils.getInstance().stringToDateYearMonthDay(list.get(position).optLong("endTime")));
			// Only "use" gets the used stamp; every other non-unused status gets the expired
			// image.
			if(statusString.equals("use")){
//         已使用
				holder.status.setImageResource(R.drawable.voucher_ic_seal);
			}else {
//            过期
				holder.status.setImageResource(R.drawable.voucher_ic_sx);
			}
		}

		//判断展开关闭
		if(!list.get(position).optBoolean("click")){
			// A missing "click" key reads as false, so a row starts collapsed to one line with the
			// down arrow.
			holder.price_detail.setSingleLine(true);
			holder.row.setImageResource(R.drawable.personal_ic_down_gray);
		}else{
			holder.price_detail.setSingleLine(false);
			holder.row.setImageResource(R.drawable.personal_ic_up_gray);
		}
		// The toggle updates the views at once, then stores the flag and re-binds through
		// notifyDataSetChanged so getView redraws from the flag.
		holder.row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try{
					if(!list.get(position).optBoolean("click")){
						holder.price_detail.setSingleLine(false);
						holder.row.setImageResource(R.drawable.personal_ic_up_gray);
						// JSONObject.put can throw JSONException, which the catch below swallows
						// and leaves the flag unchanged.
						list.get(position).put("click",true);
					}else{
						holder.price_detail.setSingleLine(true);
						holder.row.setImageResource(R.drawable.personal_ic_down_gray);
						list.get(position).put("click",false);
					}
					notifyDataSetChanged();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});
		// The id is captured on each bind, and both listeners are replaced on each bind, so a
		// recycled view always acts on its current row.
		final String accountProductId = list.get(position).optString("accountProductId");
		holder.use.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				afterDiscountPrice(accountProductId);
			}
		});
		holder.floating_use.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				afterDiscountPrice(accountProductId);
			}
		});
		return convertView;
	}

	/**
	 * Asks the server for the price after applying the given coupon to the stored "priceText"
	 * amount. It only navigates when the reply has errcode 0 and a parseable result.
	 */
	private void afterDiscountPrice(final String accountProductId){
		final Gson gson = new Gson();
		String price = SharedPreferences.getInstance().getString("priceText");
		Map<String, Object> paramMap = new HashMap<>();
		paramMap.put("token", SharedPreferences.getInstance().getString("token"));
		paramMap.put("accountCouponId", accountProductId);
		paramMap.put("useMoney", price);
		OkGoUtils.getInstance().post("https://app.example/cschedulev1/trunkCenter/coupon/coupon_price", new JSONObject(paramMap), new JsonCallback<Object>(){
			@Override
			public void onSuccess(Response<Object> response) {
				JSONObject jsonObject = null;
				try {
					// The body is converted back to JSON text with Gson so it can be read as a
					// JSONObject. A missing errcode defaults to -1 and is treated as failure.
					jsonObject = new JSONObject(gson.toJson(response.body()));
					int errCode = jsonObject.optInt("errcode", -1);
					if (errCode == 0) {
						// A missing "result" becomes "", and new JSONObject("") throws. The catch
						// below then skips saving and navigation.
						JSONObject resultJsonObject = new JSONObject(jsonObject.optString("result"));
						if (resultJsonObject!=null){
							discountAfterMoney = resultJsonObject.optString("discountAfterMoney");
							SharedPreferences.getInstance().setString("discountAfterMoney",discountAfterMoney);
							SharedPreferences.getInstance().setString("accountProductId", accountProductId);
							Log.i("afterDiscountPrice===", jsonObject.toString()+"===" + discountAfterMoney);
							//折扣后价格，返回给订单界面，失败则不走
							Intent intent = new Intent(mContext, OrderConfirmActivity.class);
							mContext.startActivity(intent);
							ActivityCollectorUtils.getInstance().finishAll();
						}
					}
				}catch (Exception e){
					e.printStackTrace();
				}
			}
			@Override
			public void onError(Response<Object> response) {
				super.onError(response);
				// On a failed request nothing is stored and the user only sees the prompt.
				Prompt.show("网络异常");
			}
		});
	}
	/**
	 * Caches the row's views once per inflated row so rebinding skips the lookups.
	 */
	static class ViewHolder {
		TextView time;
		TextView title;
		TextView price;
		TextView price_desc;
		TextView price_detail;
		TextView use;
		ImageView row;
		ImageView status;
		RelativeLayout up;
		RelativeLayout down;
		RelativeLayout price_relative1;
		RelativeLayout price_relative2;
		TextView price_label;
		RelativeLayout floating_relative;
		TextView floating_title;
		TextView floating_time;
		TextView floating_use;
	}

	/**
	 * Empties the shared list without notifying, so the caller must call notifyDataSetChanged to
	 * refresh the list.
	 */
	public void clear(){
		list.clear();
	}
}

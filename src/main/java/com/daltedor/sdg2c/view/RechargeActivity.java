/*
 * Lists recharge cards from the server and lets the user pick one before paying. getRechargeValue
 * fills data, which RechargePriceAdapter draws, with one derived item per card. A grid tap stores
 * the position in index, flags only that item as clicked, and shows its price, saving and tips.
 * Submit then passes the chosen item's discounted price and cardId to RechargePayWayActivity.
 * index stays -1 until the first tap, which is how submit knows that nothing has been chosen yet.
 */
package com.daltedor.sdg2c.view;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.daltedor.sdg2c.R;
import com.daltedor.sdg2c.adapter.RechargePriceAdapter;
import com.daltedor.sdg2c.callback.JsonCallback;
import com.daltedor.sdg2c.misc.OkGoUtils;
import com.daltedor.sdg2c.utils.Prompt;
import com.daltedor.sdg2c.utils.SharedPreferences;
import com.daltedor.sdg2c.widget.GridViewForScrollView;
import com.lzy.okgo.model.Response;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RechargeActivity extends BaseActivity {

    private GridViewForScrollView money_grid_view;
    private RechargePriceAdapter mAdapter;
    private TextView detail;
    private TextView submit;
    private TextView price;
    private TextView price_detail;
    private ScrollView scrollView;
    private ProgressDialog mDialog;
    /**
     * Position in data of the chosen card, or -1 while none is chosen.
     */
    private int index = -1;
    /**
     * Handed to mAdapter when it is created. Every change here is followed by notifyDataSetChanged
     * so the grid redraws.
     */
    private List<JSONObject> data = new ArrayList<>();
    /**
     * Always prints exactly two decimals, e.g. 5.0 becomes 5.00.
     */
    DecimalFormat df = new DecimalFormat("######0.00");


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getToolbarTitle().setText("充值");
        mDialog = new CustomProgressDialog(this, "小闪正在为您加载...", R.drawable.frame);
        mAdapter = new RechargePriceAdapter(this, data);
        money_grid_view.setAdapter(mAdapter);
        getRechargeValue();
    }

    private void getRechargeValue() {
        Map<String, Object> params = new HashMap<>();
        params.put("token", SharedPreferences.getInstance().getString("token"));
        mDialog.show();
        OkGoUtils.getInstance().post("https://app-server.example/cschedulev1/finance/recharge_card/recharge_info", new JSONObject(params), new JsonCallback<Object>() {
            @Override
            public void onSuccess(Response<Object> response) {
                mDialog.dismiss();
                Gson gson = new Gson();
                try {
                    JSONObject jsonObject = new JSONObject(gson.toJson(response.body()));
                    if (jsonObject.optInt("errcode", -1) == 0) {
                        JSONArray result = jsonObject.optJSONArray("result");
                        for (int i = 0; i < result.length(); i++) {
                            JSONObject card = result.optJSONObject(i);
                            JSONObject item = new JSONObject();
                            item.put("cardId", card.optLong("id"));
                            // Keeps the face value as text. It is read back as a number when the
                            // saving is computed.
                            item.put("cardAmount", card.optString("price","0"));
                            // preferenceContent is a discount out of 10: a price of 100 with "9.5"
                            // gives 100 * 9.5 / 10 = 95.0 payable. A missing value becomes 0 and
                            // prices the card at 0. A non-numeric value throws, which stops the
                            // loop and skips the adapter refresh.
                            Double discount = Double.valueOf(card.optString("preferenceContent","0"));
                            item.put("discount", discount);
                            item.put("price", card.optDouble("price",0) * discount / 10);
                            item.put("tips", card.optString("tips"));
                            item.put("click", false);
                            card.put("click", false);
                            data.add(item);
                        }
                        mAdapter.notifyDataSetChanged();
                    } else {
                        Prompt.show(jsonObject.optString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            //加载失败是会回调此方法，一般加载失败是在加载结束，解析之前，所以数据体相关的东西都为空
            @Override
            public void onError(Response<Object> response) {
                super.onError(response);
                mDialog.dismiss();
            }

        });
    }

    @Override
    protected void initView() {
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        money_grid_view = (GridViewForScrollView) findViewById(R.id.money_grid_view);
        detail = (TextView) findViewById(R.id.detail);
        submit = (TextView) findViewById(R.id.submit);
        price = (TextView) findViewById(R.id.price);
        price_detail = (TextView) findViewById(R.id.price_detail);

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (index == -1) {
                    Prompt.show("请选择充值金额");
                } else {
                    Intent intent = new Intent(RechargeActivity.this, RechargePayWayActivity.class);
                    // The money extra is the discounted payable price, not the card's face value.
                    intent.putExtra("money", data.get(index).optString("price"));
                    intent.putExtra("cardId", data.get(index).optLong("cardId"));
                    startActivity(intent);
                }
            }
        });

        money_grid_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                index = position;
                // Scrolls the page to its bottom.
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                price.setText(data.get(index).optString("price"));
                // Saving is face value minus payable price, e.g. 100 - 95.0 = 5.0, which is shown
                // as 已优惠5.00元.
                double saving = data.get(index).optDouble("cardAmount") - data.get(index).optDouble("price");
                price_detail.setText("已优惠" + df.format(saving) + "元");
                try {
                    // Every flag is reset before the tapped one is set, so exactly one item reads
                    // as clicked.
                    for (int j = 0; j < data.size(); j++) {
                        data.get(j).put("click", false);

                    }
                    data.get(position).put("click", true);
                    mAdapter.notifyDataSetChanged();
                    // Tips carry literal backslash-n sequences, which become real line breaks
                    // here. All spaces are removed.
                    detail.setText(data.get(position).optString("tips").replace("\\n", "\n").replace(" ", ""));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_recharge;
    }
}

/*
 * Lists the user's orders from JSON objects and turns each row's status and payStatus into a
 * status icon and a set of action buttons: view track, rate, order again, cancel and pay. Each
 * action either starts another screen with the row's fields or posts to a server through
 * OkGoUtils. Each reply body is turned back into JSON text with Gson and read for an errcode.
 * Rating opens a bottom dialog whose tag grid shares resonData, badClick and goodClick with the
 * helper methods until submit. Ordering again stores the server's copied order in preferences
 * under fixed keys and then closes the collected activities.
 */
package com.daltedor.sdg2c.adapter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.daltedor.sdg2c.R;
import com.daltedor.sdg2c.callback.JsonCallback;
import com.daltedor.sdg2c.misc.OkGoUtils;
import com.daltedor.sdg2c.utils.ActivityCollectorUtils;
import com.daltedor.sdg2c.utils.NumberUtils;
import com.daltedor.sdg2c.utils.Prompt;
import com.daltedor.sdg2c.utils.SharedPreferences;
import com.daltedor.sdg2c.view.AlwayReceiptActivity;
import com.daltedor.sdg2c.view.CustomProgressDialog;
import com.daltedor.sdg2c.view.PayWayActivity;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyOrderAdapters extends BaseAdapter {

    /**
     * Holds the caller's list itself, not a copy, so clear() and the score written after rating
     * change the caller's data too.
     */
    private List<JSONObject> list;
    private Context mContext;
    /**
     * Replaced on each score dialog; scoreView and the grid click handler notify whichever adapter
     * the newest dialog made.
     */
    private ScoreAdapter scoreAdapter;
    /**
     * Backing list for the score grid; setData empties and refills this same instance rather than
     * making a new one, so the adapter built on it sees each change.
     */
    private List<Map<String, Object>> resonData = new ArrayList<>();
    /**
     * Bad-tag texts the user has picked in the open score dialog; emptied each time a dialog
     * opens, and read by getReason when the score is 3 or lower.
     */
    private List<String> badClick = new ArrayList<>();
    /**
     * Good-tag texts picked for a score above 3; kept apart from badClick so moving the rating
     * across 3 and back restores the earlier picks.
     */
    private List<String> goodClick = new ArrayList<>();
    /**
     * Loading dialog shared by the calls: built here, rebuilt by cancelOrder, shown before the
     * rating post and dismissed in every callback.
     */
    private ProgressDialog mDialog;
    /**
     * Told to reload only after a cancel succeeds.
     */
    public RefreshDataLister refreshDataLister;


    /**
     * Leaves the list and context unset; the three-argument constructor is the one that gives the
     * other methods what they use.
     */
    public MyOrderAdapters() {
    }

    public MyOrderAdapters(Context context, List<JSONObject> list, RefreshDataLister refreshDataLister) {
        this.mContext = context;
        this.list = list;
        this.refreshDataLister = refreshDataLister;
        // Built once up front so scorePost can show it without building its own.
        this.mDialog = new CustomProgressDialog(mContext, "小闪正在为您加载...", R.drawable.frame);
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


    /**
     * Binds one order row and attaches its listeners; every listener reads list.get(position) when
     * clicked, not when bound.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates a row and caches its views in a ViewHolder only when there is no recycled view;
        // a recycled view brings its holder back through its tag.
        if (convertView == null) {
            // Inflated with no parent, so the row's root layout parameters are not resolved
            // against the list.
            convertView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.my_order_item, null);

            holder = new ViewHolder();
            holder.time = (TextView) convertView.findViewById(R.id.time);//日期
            holder.carType = (TextView) convertView.findViewById(R.id.carType);//车类型
            holder.status = (ImageView) convertView.findViewById(R.id.status);//订单状态
            holder.price = (TextView) convertView.findViewById(R.id.price);//运费

            holder.start_address = (TextView) convertView.findViewById(R.id.start_address);//起点地址
            holder.start_address_detail = (TextView) convertView.findViewById(R.id.start_address_detail);//起点详细地址
            holder.end_address = (TextView) convertView.findViewById(R.id.end_address);//终点地址
            holder.end_address_detail = (TextView) convertView.findViewById(R.id.end_address_detail);//终点详细地址

            holder.look_track = (TextView) convertView.findViewById(R.id.look_track);//查看轨迹
            holder.score = (TextView) convertView.findViewById(R.id.score);//评分
            holder.order_next = (TextView) convertView.findViewById(R.id.order_next);//再来一单

            holder.pay_order = (TextView) convertView.findViewById(R.id.pay_order);//支付
            holder.barLinear = (LinearLayout) convertView.findViewById(R.id.barLinear);
            holder.cancel_order = (TextView) convertView.findViewById(R.id.cancel_order);//取消订单


            holder.appointmentIcon = (ImageView) convertView.findViewById(R.id.appointmentIcon);//预约单

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A failure anywhere in binding is only printed, so the row may come back partly bound
        // with the previous order's values still in its recycled views.
        try {
            holder.time.setText(list.get(position).optString("deliveryTime"));
            // optDouble gives NaN when vehiclePrice is absent or not a number, and that NaN goes
            // to formatPrice as it is.
            holder.price.setText(NumberUtils.getInstance().formatPrice(list.get(position).optDouble("vehiclePrice")));
            holder.carType.setText(list.get(position).optString("vehicleType"));
            // Start and end locations arrive as JSON text inside the order. A missing or malformed
            // value reads as an empty location, so the rest of the row is still bound.
            final JSONObject startJsonObject = location(list.get(position).optString("startLocation"));
            final JSONObject endJsonObject = location(list.get(position).optString("endLocation"));
            holder.start_address.setText(startJsonObject.optString("address"));
            holder.start_address_detail.setText("");
            holder.end_address.setText(endJsonObject.optString("address"));
            holder.end_address_detail.setText("");
            //订单状态显示（传来后台status参数状态）
            final String status = list.get(position).optString("status");
            // An absent payStatus reads as "", as does orderType below, so the row is still bound.
            final String payStatus = list.get(position).optString("payStatus");
            // Status icon table: running, waiting, or finished with nopay show the in-progress
            // icon; finished with paysuccess, or evaluation, show the done icon; canceled and
            // expire have their own icons; anything else hides it. For example, finished with
            // payfail matches none of the first two rules and hides the icon, though the pay
            // button below still shows.
            if ("running".equals(status) ||
                    "waiting".equals(status) ||
                    ("nopay".equals(payStatus) && "finished".equals(status))) {
                holder.status.setVisibility(View.VISIBLE);
                holder.status.setBackgroundResource(R.drawable.order_ic_ing);
            } else if (("finished".equals(status) && "paysuccess".equals(payStatus)) ||
                    "evaluation".equals(status)) {
                holder.status.setVisibility(View.VISIBLE);
                holder.status.setBackgroundResource(R.drawable.order_ic_ed);
            } else if ("canceled".equals(status)) {
                holder.status.setVisibility(View.VISIBLE);
                holder.status.setBackgroundResource(R.drawable.order_ic_cancel);
            } else if ("expire".equals(status)) {
                holder.status.setVisibility(View.VISIBLE);
                holder.status.setBackgroundResource(R.drawable.order_ic_invalid);
            } else {
                holder.status.setVisibility(View.GONE);
            }

            // Set on both branches, like every other toggle here, because a recycled row keeps the
            // visibility left by its last order.
            final String orderType = list.get(position).optString("orderType");
            if ("reservation".equals(orderType)) {//处理后台传来订单类型，如果orderType为reservation，就显示预约单的图标。
                holder.appointmentIcon.setVisibility(View.VISIBLE);
            } else {
                holder.appointmentIcon.setVisibility(View.GONE);
            }

            // An order rated here keeps its score in the row, so the button stays hidden on rebind.
            if ("finished".equals(status) && "paysuccess".equals(payStatus) && !list.get(position).has("score")) {
                holder.score.setVisibility(View.VISIBLE);
            } else {
                holder.score.setVisibility(View.GONE);
            }
            // Order-again appears for finished with paysuccess, or for evaluation; an evaluation
            // row gets this button but never the score button above.
            if ("finished".equals(status) && "paysuccess".equals(payStatus) ||
                    "evaluation".equals(status)) {
                holder.order_next.setVisibility(View.VISIBLE);
            } else {
                holder.order_next.setVisibility(View.GONE);
            }
            // Pay appears only for a finished order whose payment is nopay or payfail; optString
            // never returns null, so calling equals on payStatus here cannot fail on an absent
            // field.
            if ("finished".equals(status) && ("nopay".equals(payStatus) ||
                    payStatus.equals("payfail"))) {
                holder.pay_order.setVisibility(View.VISIBLE);
            } else {
                holder.pay_order.setVisibility(View.GONE);
            }
            // Only waiting orders can be cancelled from the list.
            if ("waiting".equals(status)) {
                holder.cancel_order.setVisibility(View.VISIBLE);
            } else {
                holder.cancel_order.setVisibility(View.GONE);
            }

            // Final copy of the holder so the anonymous listeners can hand its buttons to the
            // rating and order-again calls.
            final ViewHolder holderRef = holder;
            // Listeners are set again on every bind so that a recycled row acts on the order it
            // now shows, not the one it was built for.
            holder.look_track.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The order's stops go where AlwayReceiptActivity reads them, as OrderConfirmActivity writes them.
                    SharedPreferences.getInstance().setString("orderLocationList", new JSONArray().put(startJsonObject).put(endJsonObject).toString());
                    Intent intent = new Intent(mContext, AlwayReceiptActivity.class);
                    // Each driver field goes across as a string extra; optString turns an absent
                    // key into "", so the next screen always gets a value.
                    for (String key : new String[]{"headPic", "driverName", "driverPhone", "plateNum", "grade", "carName"}) {
                        intent.putExtra(key, list.get(position).optString(key));
                    }
                    mContext.startActivity(intent);
                }
            });

            // Passes the row's own score button so a successful rating can hide it right away,
            // without waiting for a rebind.
            holder.score.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showScoreDialog(mContext, list.get(position).optString("trackId"), position, holderRef.score);
                }
            });
            // The button view is passed along, while the ids come from the row at click time.
            holder.order_next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    orderNext(holderRef.order_next, list.get(position).optString("trackId"), list.get(position).optString("scheduleId"), position);
                }
            });

            // Sends both ids; cancelOrder does not check them before posting.
            holder.cancel_order.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancelOrder(list.get(position).optString("trackId"), list.get(position).optString("scheduleId"));
                }
            });

            holder.pay_order.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, PayWayActivity.class);
                    intent.putExtra("payMoney", list.get(position).optString("vehiclePrice"));
                    // optLong gives 0 when scheduleId is absent or cannot be read as a number, so
                    // PayWayActivity then gets 0 as resultCode.
                    intent.putExtra("resultCode", list.get(position).optLong("scheduleId"));
                    Log.i("22222", list.get(position).optString("vehiclePrice") + "===" + list.get(position).optLong("scheduleId"));

                    mContext.startActivity(intent);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * Parses a location given as JSON text; missing or malformed text gives an empty location.
     */
    private JSONObject location(String text) {
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /**
     * Caches the row's views once per inflated row, so a rebind skips the findViewById lookups.
     */
    static class ViewHolder {

        TextView time;//日期
        TextView carType;//车类型
        ImageView status;//订单状态图片
        TextView price;//运费
        TextView start_address;//起点地址
        TextView start_address_detail;//起点详细地址
        TextView end_address;//终点地址
        TextView end_address_detail;//终点详细地址
        TextView look_track;//查看轨迹
        TextView score;//评分
        TextView order_next;//再来一单
        TextView pay_order;//支付按钮
        LinearLayout barLinear;
        TextView cancel_order;//取消订单
        ImageView appointmentIcon;//预约单图片
    }

    /**
     * Posts a refund request for one order. On errcode 0 it shows the server's message and asks
     * the listener to reload; any other errcode only closes the loading dialog.
     */
    private void cancelOrder(String trackId, String scheduleId) {
        Map<String, Object> map = new HashMap<>();
        map.put("trackId", trackId);
        map.put("scheduleId", scheduleId);
        map.put("token", SharedPreferences.getInstance().getString("token"));
        // Replaces the shared loading dialog, so later calls show and dismiss this newer one.
        mDialog = new CustomProgressDialog(mContext, "小闪正在为您加载...", R.drawable.frame);
        mDialog.show();
        OkGoUtils.getInstance().post("https://www.freight.example/cschedulev1/paymentCenter/payment/apptrack/refund",
                new JSONObject(map),
                new JsonCallback<Object>() {
                    @Override
                    public void onSuccess(Response<Object> response) {
                        mDialog.dismiss();
                        Gson gson = new Gson();
                        try {
                            // The body comes back from JsonCallback as a plain Object; serialising
                            // it with Gson and parsing that text gives a JSONObject for the optX
                            // reads.
                            JSONObject jsonObject = new JSONObject(gson.toJson(response.body()));
                            // A missing errcode reads as -1, so only an explicit 0 counts as
                            // success.
                            if (jsonObject.optInt("errcode", -1) == 0) {
                                Log.i("cancelOrderjsonObject", jsonObject.toString());
                                Prompt.show(jsonObject.optString("message"));
                                refreshDataLister.refreshData();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Response<Object> response) {
                        super.onError(response);
                        // Dismissed after super.onError, whatever that does, so the spinner is
                        // gone before the prompt.
                        mDialog.dismiss();
                        Prompt.show("网络错误");
                    }
                });
    }

    //清空订单列表
    public void clear() {
        // Empties the caller's list as well, since the adapter holds that same list.
        list.clear();
    }

    /**
     * Opens a full-width bottom sheet for rating one order. The grid shows bad tags first because
     * the bar starts at a rating of 3 or lower. Rating changes swap the tag set, and submit reads
     * the score back from the label text.
     */
    private void showScoreDialog(Context mContext, String trackId, int index, TextView hscore) {
        // A new dialog starts with no picks, so tags chosen for another order are not carried
        // over.
        badClick.clear();
        goodClick.clear();

        final Dialog bottomDialog = new Dialog(mContext, R.style.BottomDialog);
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.score_layout, null);
        bottomDialog.setContentView(contentView);
        // Widening the content to the screen width needs the layout params that the parentless
        // inflate above still provided.
        ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
        layoutParams.width = mContext.getResources().getDisplayMetrics().widthPixels;
        contentView.setLayoutParams(layoutParams);
        bottomDialog.getWindow().setGravity(Gravity.BOTTOM);
        bottomDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        bottomDialog.setCanceledOnTouchOutside(true);
        // Shown before its views are looked up; the lookups below go through contentView, not the
        // dialog window.
        bottomDialog.show();

        final RatingBar score = (RatingBar) contentView.findViewById(R.id.score);
        final TextView score_value = (TextView) contentView.findViewById(R.id.score_value);
        final TextView textByScore = (TextView) contentView.findViewById(R.id.textByScore);
        final EditText other_reason = (EditText) contentView.findViewById(R.id.other_reason);

        ImageView close = (ImageView) contentView.findViewById(R.id.close);
        final GridView gridView = (GridView) contentView.findViewById(R.id.reason_grid);
        // Loads the bad tags into resonData before the adapter is made, so the grid opens with
        // them.
        setData(true);
        scoreAdapter = new ScoreAdapter(mContext, resonData);
        gridView.setAdapter(scoreAdapter);
        // Toggles the tapped tag in the pick list chosen by the current rating, and flips the same
        // map's click flag that the adapter draws. For example, at 2 stars tapping a tag twice
        // adds it to badClick and then removes it.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                float scoreValue = score.getRating();
                Map<String, Object> click = resonData.get(position);
                // The same cut-off of 3 is used by scoreView and getReason, so the list edited
                // here is the one the grid shows and the one that is submitted.
                if (scoreValue <= 3) {
                    if (badClick.contains(click.get("text").toString())) {
                        click.put("click", false);
                        badClick.remove(click.get("text").toString());
                    } else {
                        click.put("click", true);
                        badClick.add(click.get("text").toString());
                    }
                } else {
                    if (goodClick.contains(click.get("text").toString())) {
                        click.put("click", false);
                        goodClick.remove(click.get("text").toString());
                    } else {
                        click.put("click", true);
                        goodClick.add(click.get("text").toString());
                    }
                }
                scoreAdapter.notifyDataSetChanged();
            }
        });
        // Each rating change relabels the score and may rebuild the grid with the other tag set.
        score.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean b) {
                scoreView(rating, score_value, textByScore);
            }
        });
        TextView submit = (TextView) contentView.findViewById(R.id.submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Drops the last character of the label that scoreView writes, so "4.5分" becomes
                // the float 4.5.
                float scoreValueFloat = Float.valueOf(score_value.getText().toString().substring(0, score_value.getText().toString().length() - 1));
                scorePost(bottomDialog, other_reason.getText().toString(), scoreValueFloat, trackId, index, hscore);
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomDialog.dismiss();
            }
        });
    }


    /**
     * Refills resonData with the bad or good tags from resources; each entry is a text plus a
     * click flag set from the matching pick list, so picks survive a swap of tag sets.
     */
    private void setData(boolean isBad) {
        // Cleared in place, because the adapter holds this exact list.
        resonData.clear();
        String[] tags;
        if (isBad) {
            tags = mContext.getResources().getStringArray(R.array.bad);
        } else {
            tags = mContext.getResources().getStringArray(R.array.good);
        }
        // Tags keep their resource-array order; matching against a pick list is by exact string.
        for (int i = 0; i < tags.length; i++) {
            Map<String, Object> map = new HashMap<>();
            map.put("text", tags[i]);
            if (isBad) {
                if (badClick.contains(tags[i])) {
                    map.put("click", true);
                } else {
                    map.put("click", false);
                }
            } else {
                if (goodClick.contains(tags[i])) {
                    map.put("click", true);
                } else {
                    map.put("click", false);
                }
            }
            resonData.add(map);
        }
    }

    /**
     * Writes the score label, sets the description text for the star band and reloads the matching
     * tag set.
     */
    private void scoreView(float rating, TextView score_value, TextView textByScore) {
        score_value.setText(rating + "分");
        // Bands are open below and closed above: 3.5 falls in (3,4] and shows "比较好，仍需改进". A rating
        // of 0 matches no band, so the text stays as it was.
        if (rating > 0 && rating <= 1) {
            textByScore.setText("服务非常差");
        } else if (rating > 1 && rating <= 2) {
            textByScore.setText("服务差");
        } else if (rating > 2 && rating <= 3) {
            textByScore.setText("一般，需要改进");
        } else if (rating > 3 && rating <= 4) {
            textByScore.setText("比较好，仍需改进");
        } else if (rating > 4 && rating <= 5) {
            textByScore.setText("非常好，无可挑剔");
        }

        // A rating of 3 or less, including 0, loads the bad tags; above 3 loads the good ones.
        if (rating <= 3) {
            setData(true);
        } else {
            setData(false);
        }
        // Needed because setData changes resonData without telling the adapter.
        scoreAdapter.notifyDataSetChanged();
    }

    /**
     * Checks the score and reasons, posts the rating, and on success records the score in the row
     * and hides its button.
     */
    private void scorePost(final Dialog bottomDialog, String otherReason, final float scoreValueFloat, String trackId, final int index, final TextView hscore) {
        // Compared with 0.1, so a zero rating is refused, while the lowest nonzero value the label
        // can show still gets through.
        if (scoreValueFloat < 0.1) {
            Prompt.show("评分不能为空");
        } else {
            // Free text alone is enough here: getReason returns ";text" when no tag is picked,
            // which is not empty.
            String reasonAll = getReason(otherReason, scoreValueFloat);
            if (TextUtils.isEmpty(reasonAll)) {
                Prompt.show("请选择标签");
            } else {
                Map<String, Object> valueMap = new HashMap<>();
                valueMap.put("trackId", trackId);
                valueMap.put("token", SharedPreferences.getInstance().getString("token"));
                // Sent as a float, so the JSON body carries a number rather than the label text.
                valueMap.put("score", scoreValueFloat);
                valueMap.put("context", reasonAll);

                // token is left out of the log
                Log.i("feedbackParams===", "trackId=" + trackId + ", score=" + scoreValueFloat + ", context=" + reasonAll);
                // Shows whichever loading dialog the constructor or the last cancelOrder left in
                // mDialog.
                mDialog.show();
                OkGoUtils.getInstance().post("https://www.freight.example/cschedulev1/security/grade/create", new JSONObject(valueMap), new JsonCallback<Object>() {
                    @Override
                    public void onSuccess(Response<Object> response) {
                        mDialog.dismiss();
                        try {
                            Gson gson = new Gson();
                            JSONObject jsonObject = new JSONObject(gson.toJson(response.body()));
                            Log.i("feedbackResult===", jsonObject.toString());
                            if (jsonObject.optInt("errcode", -1) == 0) {
                                // Storing the score in the order is what keeps the score button
                                // hidden when getView binds this row again.
                                list.get(index).put("score", scoreValueFloat);
                                // Hidden at once, because the list is not notified and would not
                                // rebind the row by itself.
                                hscore.setVisibility(View.GONE);
                                bottomDialog.dismiss();
                                Prompt.show("评价成功");
                            } else {
                                // get throws when the reply has no message; the catch below then
                                // swallows it, and no prompt is shown.
                                Prompt.show(jsonObject.get("message").toString());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Response<Object> response) {
                        super.onError(response);
                        mDialog.dismiss();
                        // On a network error the rating dialog also closes, and the picks are lost
                        // until the next dialog starts fresh.
                        bottomDialog.dismiss();
                    }
                });
            }
        }
    }

    /**
     * Joins the picks for the current side with commas, then adds ";" and the free text if there
     * is any. For example, bad picks A and B with text x give "A,B;x", and no picks with no text
     * give "".
     */
    private String getReason(String otherReason, float scoreValueFloat) {
        StringBuffer sb = new StringBuffer();
        // Only the list on the rating's side is used; picks left in the other list are ignored.
        if (scoreValueFloat <= 3) {
            for (int i = 0; i < badClick.size(); i++) {
                sb.append(badClick.get(i));
                if (i < badClick.size() - 1) {
                    sb.append(",");
                }
            }
        } else {
            for (int i = 0; i < goodClick.size(); i++) {
                sb.append(goodClick.get(i));
                if (i < goodClick.size() - 1) {
                    sb.append(",");
                }
            }
        }
        // TextUtils.isEmpty treats both null and "" as no text.
        if (!TextUtils.isEmpty(otherReason)) {
            sb.append(";");
            sb.append(otherReason);
        }

        return sb.toString();
    }

    /**
     * Asks the server to copy an existing order, then stores the copy locally so an order can be
     * placed again.
     */
    private void orderNext(View view, String trackId, String scheduleId, final int index) {
        Map<String, Object> params = new HashMap<>();
        params.put("token", SharedPreferences.getInstance().getString("token"));
        // A trackId of "0" is replaced by the scheduleId, which is then sent under the trackId
        // key.
        if ("0".equals(trackId)) {
            params.put("trackId", scheduleId);
        } else {
            params.put("trackId", trackId);
        }
        // token is left out of the log
        Log.i("orderNextParams", "trackId=" + params.get("trackId"));
        // The loading dialog is dismissed in both callbacks, but it is not shown before this post.
        OkGoUtils.getInstance().post("https://www.freight.example/cschedulev1/trunkCenter/client/copy", new JSONObject(params), new JsonCallback<Object>() {
            @Override
            public void onSuccess(Response<Object> response) {
                mDialog.dismiss();
                Gson gson = new Gson();
                try {
                    JSONObject jsonObject = new JSONObject(gson.toJson(response.body()));
                    // optInt with no default reads a missing errcode as 0, so a reply without one
                    // is treated as success here, unlike the other two calls.
                    if (jsonObject.optInt("errcode") == 0) {
                        JSONObject resultJsonObject = jsonObject.optJSONObject("result");
                        // Any exception thrown while storing the copy, including a null result, is
                        // caught and printed below.
                        saveResultJsonObjectToOtherSharedPreferences(resultJsonObject);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Response<Object> response) {
                mDialog.dismiss();
                super.onError(response);
            }
        });
    }

    /**
     * Builds a fixed order object shaped like the server's copy: vehicle details, service and
     * handling text, and a location array with the start stop first and one end stop after it.
     */
    private JSONObject getFalseDateForOrderNext() throws Exception {

        JSONObject jsonObject = new JSONObject();
        JSONObject vehicleTypeJsonObject = new JSONObject();
        JSONArray locationJsonArray = new JSONArray();

        // vehicleTypeJsonObject is turned into a string at this point, so the fields added to it
        // further down do not show up in this value.
        jsonObject.put("vehicleType", vehicleTypeJsonObject.toString());//车辆类型
        jsonObject.put("area", "西安");//区域
        jsonObject.put("arrDepotTime", "");//到库时数
        jsonObject.put("deliveryStartTime", "");//装货开始时数
        jsonObject.put("deliveryEndTime", "");//装货结束时数
        jsonObject.put("deliveryCycle", "");//运输周期

        // The array is put in now but filled later; JSONObject keeps the reference, so the two
        // stops added at the end still appear in the result.
        jsonObject.put("location", locationJsonArray);//地址信息

        jsonObject.put("vehicleAddiReq", "拆后座;网绳,小拖车,加长");//可用附加服务
        jsonObject.put("handlingReq", "需要装卸,需带尾款,电子回单");//搬运要求
        jsonObject.put("isFirstPush", "true");//是否首次推送
        jsonObject.put("remark", "生鲜水果;1米以内;2.5米以上;12;25");//备注信息
        vehicleTypeJsonObject.put("isCertificate", "");//是否随车证件
        vehicleTypeJsonObject.put("isCold", "");//是否冷藏
        vehicleTypeJsonObject.put("isElectric", "");//是否电动车
        vehicleTypeJsonObject.put("isTailBoard", "");//是否需要尾板
        vehicleTypeJsonObject.put("length", "2");//车长
        vehicleTypeJsonObject.put("name", "平板");//车型名
        vehicleTypeJsonObject.put("width", "6");//车宽
        vehicleTypeJsonObject.put("height", "5");//车高
        vehicleTypeJsonObject.put("volume", "8");//车载空间
        vehicleTypeJsonObject.put("weight", "9");//车载重量


        JSONObject start = new JSONObject();
        start.put("address", "鹏博大厦");//详细地址
        start.put("consignee", "张三");//姓名
        start.put("province", "陕西省");//省份
        start.put("city", "西安市");//城市
        start.put("county", "碑林区");//区域
        start.put("phone", "10000000000");//收货人电话
        start.put("latitude", 34.232488);//纬度
        start.put("longitude", 108.964523);//经度
        start.put("type", "0");//地址类别

        JSONObject end = new JSONObject();
        end.put("address", "翠华路小学");//详细地址
        end.put("consignee", "张三1");//姓名
        end.put("province", "陕西省");//省份
        end.put("city", "西安市");//城市
        end.put("county", "碑林区");//区域
        end.put("phone", "10000000000");//收货人电话
        end.put("latitude", 34.226780);//纬度
        end.put("longitude", 108.956888);//经度
        end.put("type", "1");//地址类别

        // Start goes first and the end after it, the same order in which
        // saveResultJsonObjectToOtherSharedPreferences reads stops.
        locationJsonArray.put(start);
        locationJsonArray.put(end);

        return jsonObject;
    }

    /**
     * Stores the copied order under the keys it writes: car type, start, end, extra services,
     * handling, first-push flag and remark. It then finishes every collected activity.
     */
    private void saveResultJsonObjectToOtherSharedPreferences(JSONObject resultJsonObject) throws Exception {
        Log.i("resultJsonObject", resultJsonObject.toString());

        // A null result skips all the writes and the finishAll call.
        if (resultJsonObject != null) {
            String vehicleTag = resultJsonObject.optString("vehicleTag");
            SharedPreferences.getInstance().setString("oneMoreTimeCarType", vehicleTag);

            JSONArray locationJsonArray = resultJsonObject.optJSONArray("location");
            // Stop 0 is the start. With three stops, start gets stop 0 and end gets the array of
            // stops 1 and 2.
            if (locationJsonArray.length() > 0) {
                //获取起点地址对象组装数据，然后保存
                JSONObject startJsonObject = (JSONObject) locationJsonArray.get(0);
                SharedPreferences.getInstance().setString("start", convertJsonObject(startJsonObject).toString());
            }
            JSONArray endJsonArray = new JSONArray();
            // With only one stop, "end" is not written and keeps whatever value it held before.
            if (locationJsonArray.length() > 1) {
                //从第二个开始都是终点地址的数组
                for (int i = 1; i < locationJsonArray.length(); i++) {
                    //获取终点地址数组对象组装数据，然后保存
                    JSONObject endJsonObject = (JSONObject) locationJsonArray.get(i);
                    endJsonArray.put(convertJsonObject(endJsonObject));
                }
                SharedPreferences.getInstance().setString("end", endJsonArray.toString());
            }

            String vehicleAddiReq = resultJsonObject.optString("vehicleAddiReq");
            SharedPreferences.getInstance().setString("oneMoreTimeVehicleAddiReq", vehicleAddiReq);

            String handlingReq = resultJsonObject.optString("handlingReq");
            SharedPreferences.getInstance().setString("oneMoreTimehandlingReq", handlingReq);

            String isFirstPush = resultJsonObject.optString("isFirstPush");
            SharedPreferences.getInstance().setString("oneMoreTimeisFirstPush", isFirstPush);
            String remark = resultJsonObject.optString("remark");
            SharedPreferences.getInstance().setString("oneMoreTimeremark", remark);
            // Runs after all the writes, so any screen that opens next finds the copied order
            // already stored.
            ActivityCollectorUtils.getInstance().finishAll();//组装后台传数据给缓存，去发布货源界面。
            Log.i("oneMoreTimeCarTpe000", SharedPreferences.getInstance().getString("oneMoreTimeCarType") + "===");
        }

    }

    /**
     * Renames a server stop into the layout stored under start and end: address becomes name,
     * county becomes district, consignee becomes people, and the coordinates become a two-item
     * array.
     */
    private JSONObject convertJsonObject(JSONObject locationJsonObject) throws Exception {
        JSONObject startOrEndJsonObject = new JSONObject();
        startOrEndJsonObject.put("name", locationJsonObject.optString("address"));
        startOrEndJsonObject.put("city", locationJsonObject.optString("city"));
        startOrEndJsonObject.put("province", locationJsonObject.optString("province"));
        startOrEndJsonObject.put("district", locationJsonObject.optString("county"));
        JSONArray locationJsonArray = new JSONArray();
        // Latitude comes before longitude. optString turns the numbers into their string form, so
        // the array holds strings, not numbers.
        locationJsonArray.put(locationJsonObject.optString("latitude"));
        locationJsonArray.put(locationJsonObject.optString("longitude"));
        startOrEndJsonObject.put("location", locationJsonArray);
        startOrEndJsonObject.put("people", locationJsonObject.optString("consignee"));
        startOrEndJsonObject.put("phone", locationJsonObject.optString("phone"));
        return startOrEndJsonObject;
    }

    /**
     * Implemented by the owner of the list so that it can reload the orders after a cancel
     * succeeds.
     */
    public interface RefreshDataLister {
        void refreshData();
    }
}

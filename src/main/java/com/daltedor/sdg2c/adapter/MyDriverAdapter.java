/*
 * Binds driver models to rows showing name, plate and vehicle type, a star rating, a circular head
 * picture and a checkbox that is visible only when the model's isShow flag is set. Views are
 * inflated from my_driver_item once per recycled row and cached in a ViewHolder tag. Tapping a row
 * whose driver is shown toggles both the checkbox and the model's check flag. It then passes the
 * user id and new state to the static MyDriverActivity.myDriverActivity and reports through
 * allCheckListener whether every driver in the list is now checked.
 */
package com.daltedor.sdg2c.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.daltedor.sdg2c.R;
import com.daltedor.sdg2c.imageloader.CircleTransform;
import com.daltedor.sdg2c.model.AllCheckListener;
import com.daltedor.sdg2c.model.DriverModel;
import com.daltedor.sdg2c.view.MyDriverActivity;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

public class MyDriverAdapter extends BaseAdapter {
    private Context mContext;
    private List<DriverModel> list;
    /**
     * Set only by the three-argument constructor; the row click path calls it whenever isShow is
     * true, so adapters with selectable rows need that constructor.
     */
    private AllCheckListener allCheckListener;
    public MyDriverAdapter(Context mContext, List<DriverModel> list) {
        super();
        this.mContext = mContext;
        this.list = list;
    }

    public MyDriverAdapter(Context mContext, List<DriverModel> list,AllCheckListener allCheckListener) {
        super();
        this.mContext = mContext;
        this.list = list;
        this.allCheckListener = allCheckListener;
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
        ViewHolder holder;
        if (convertView == null) {
            convertView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.my_driver_item, null);

            holder = new ViewHolder();

            holder.user_name = (TextView) convertView.findViewById(R.id.user_name);
            holder.car = (TextView) convertView.findViewById(R.id.car);
            holder.head = (ImageView) convertView.findViewById(R.id.head);
            holder.score = (RatingBar) convertView.findViewById(R.id.score);
            holder.checkBox = (CheckBox)convertView.findViewById(R.id.ckb);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final DriverModel driver = list.get(position);
        holder.user_name.setText(driver.getName());
        // Plate number and vehicle type are joined by two tabs on one line.
        holder.car.setText(driver.getPlateNum() + "\t\t" + driver.getVehicleType());
        String path = driver.getHeadPic();
        holder.score.setRating(driver.getGrade());
        // Any non-null path, empty included, reaches setImageView, which shows the default head
        // for an empty one; rows always request a circular image.
        if (path != null || !TextUtils.isEmpty(path)) {
            setImageView(holder.head, path, true);
        }
        // Checkbox state and visibility are set on every bind because a recycled row may carry
        // another driver's values.
        holder.checkBox.setChecked(driver.isCheck());
        if(driver.isShow()){
            holder.checkBox.setVisibility(View.VISIBLE);
        }else {
            holder.checkBox.setVisibility(View.GONE);
        }
        // A new listener replaces the one from the row's previous bind and captures this position;
        // at click time it reads the model from the list again rather than using the captured
        // driver.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (list.get(position).isShow()){
                    CheckBox checkBox = holder.checkBox;
                    Long userId = list.get(position).getUserId();
                    // The checkbox's current state decides the toggle, and the model and the
                    // activity are updated to match, so all three stay in step.
                    if (checkBox.isChecked()) {
                        checkBox.setChecked(false);
                        list.get(position).setIscheck(false);

                        MyDriverActivity.myDriverActivity.setSelectValue(userId,false);

                    } else {
                        checkBox.setChecked(true);
                        list.get(position).setIscheck(true);

                        MyDriverActivity.myDriverActivity.setSelectValue(userId,true);
                    }
                    // Any unchecked driver, including ones whose isShow is false, ends the scan
                    // with false; true is reported only when all are checked. The list is
                    // non-empty here because a row was clicked.
                    for (DriverModel driverModel: list){
                        if (!driverModel.isCheck()){

                            allCheckListener.onCheckedChanged(false,null);
                            return;
                        }
                    }
                    allCheckListener.onCheckedChanged(true,null);
                }

            }
        });

        return convertView;
    }

    /**
     *  @params isCricle,  true:显示圆形头像，false正常显示
     */
    private void setImageView(ImageView imageView, String path, boolean
            isCricle) {
        // An empty path shows the default head image in place of any earlier row's picture or its
        // pending load. Otherwise the image is resized to 800x800, and CircleTransform is added
        // when isCricle is true.
        if (TextUtils.isEmpty(path)) {
            Picasso.get().cancelRequest(imageView);
            imageView.setImageResource(R.drawable.ic_personal_bitmap);
        } else {
            if (isCricle) {
                if (path.indexOf("https") == -1 && path.indexOf("http") == -1) {
                    // 图片工具
                    Picasso.get().load(new File(path)).centerInside().transform(new CircleTransform()).resize(800, 800).into(imageView);


                } else {
                    // 图片工具
                    Picasso.get().load(path).centerInside().transform(new CircleTransform()).resize(800, 800).into(imageView);
                }
            } else {
                // 图片工具
                if (path.indexOf("https") == -1 && path.indexOf("http") == -1) {
                    // 图片工具
                    Picasso.get().load(new File(path)).centerInside().resize(800, 800).into(imageView);


                } else {
                    // 图片工具
                    Picasso.get().load(path).centerInside().resize(800, 800).into(imageView);
                }
            }
        }
    }

    /**
     * Empties the caller's list in place; nothing here calls notifyDataSetChanged.
     */
    public void clear() {
        list.clear();
    }


    /**
     * Holds the row's child views, found once at inflation, so rebinding skips findViewById.
     */
    static class ViewHolder {
        TextView user_name;
        TextView car;
        ImageView head;
        RatingBar score;
        CheckBox checkBox;
    }
}

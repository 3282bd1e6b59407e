/*
 * Shows picked images in a grid followed by one extra "add" tile, loading each image from its file
 * path with Picasso and hiding that cell's progress bar once it loads. The image list is a static
 * field, so every instance reads the same list, and each constructor call replaces it with the
 * list it is given. A tap on a delete button is reported through the DeleteCallback set by
 * setOnDelete, passing the cell's position. One cell, at the cap given by maxSize or at 3 when
 * maxSize is 0, has its image and delete button hidden.
 */
package com.daltedor.sdg2c.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.daltedor.sdg2c.R;
import com.lzy.imagepicker.bean.ImageItem;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public class ImagerGridAdapter extends BaseAdapter {

    private final Context          context;
    private final LayoutInflater   inflater;
    private       int              selectedPosition = -1;// 选中的位置

    /**
     * Static, so the list passed to the most recently constructed adapter is the one every
     * instance shows, and clear() empties it for all of them.
     */
    public static ArrayList<ImageItem> imageUrl = new ArrayList<>();
    public DeleteCallback call;

    private boolean shape;

    public ImagerGridAdapter(Context context, ArrayList<ImageItem> mImageUrl) {
        this.context = context;
        imageUrl = mImageUrl;
        inflater = LayoutInflater.from(context);
    }

    private int maxSize;

    public ImagerGridAdapter(Context context, ArrayList<ImageItem> mImageUrl, int maxSize) {
        this.context = context;
        imageUrl = mImageUrl;
        inflater = LayoutInflater.from(context);
        this.maxSize = maxSize;
    }

    public boolean isShape() {
        return shape;
    }

    public void setShape(boolean shape) {
        this.shape = shape;
    }

    @Override
    public int getCount() {
        // One more than the image count for the trailing add tile: 2 images give 3 cells, with the
        // add tile at position 2.
        return imageUrl.size()+1;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_published_grida,
                    parent, false);
            holder = new ViewHolder();
            holder.image = convertView.findViewById(R.id.item_grida_image);
            holder.delete = convertView.findViewById(R.id.delete);
            convertView.setTag(holder);

            holder.progress = convertView.findViewById(R.id.progress); //拿到ProgressBar控件
            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Until a callback is set through setOnDelete, a tap on delete does nothing.
                    if (call != null)
                        call.delete((Integer) v.getTag());
                }
            });

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Made visible again on every bind because the cap check below may have hidden it during
        // an earlier use of this recycled cell.
        holder.image.setVisibility(View.VISIBLE);
        // The delete button reads the position of its current bind, not of the first one.
        holder.delete.setTag(position);
        if (position == imageUrl.size()) {
            holder.image.setImageBitmap(BitmapFactory.decodeResource(
                    context.getResources(), R.drawable.add));
            holder.delete.setVisibility(View.GONE);
            holder.progress.setVisibility(View.GONE);
        } else {
            holder.delete.setVisibility(View.VISIBLE);
            ProgressBar progressBar = holder.progress;
            progressBar.setVisibility(View.VISIBLE);
            // The file is scaled to fit inside 800 by 1500 pixels keeping its aspect ratio; the
            // error callback does nothing, so on failure the progress bar stays visible.
            Picasso.get()
                    .load(new File(imageUrl.get(position).path))
                    .centerInside()
                    .resize(800, 1500)
                    .into(holder.image, new Callback() {
                        @Override
                        public void onSuccess() {
                            progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError(Exception e) {

                        }
                    });
        }

        // With maxSize left at 0 the cap is 3: once 3 images are picked, position 3 is the add
        // tile and it is hidden. With maxSize 9 the add tile disappears when the ninth image is
        // added.
        if (maxSize == 0) {
            if (position == 3) {
                holder.image.setVisibility(View.GONE);
                holder.delete.setVisibility(View.GONE);
            }
        } else {
            if (position == maxSize) {
                holder.image.setVisibility(View.GONE);
                holder.delete.setVisibility(View.GONE);
            }
        }
        return convertView;
    }


    public class ViewHolder {
        public ImageView   image, delete;
        public ProgressBar progress;

    }

    public interface DeleteCallback {
        void delete(int position);
    }

    public void setOnDelete(DeleteCallback call) {
        this.call = call;

    }

    public void clear() {
        imageUrl.clear();
    }
}

package com.lzy.imagepicker.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Small working replacement of the image picker's grid screen: it shows the pictures in the
 * device's MediaStore, newest first, in a grid built in code. In single mode a tap returns that
 * picture (cut to outPutX × outPutY around its centre when crop is on); in multi mode taps mark up
 * to selectLimit pictures and the button returns them. The result is ImagePicker.RESULT_CODE_ITEMS
 * with the pictures under ImagePicker.EXTRA_RESULT_ITEMS; Back cancels.
 */
public class ImageGridActivity extends Activity {
    private static final int REQUEST_PERMISSION = 1;
    private static final String PERMISSION = Build.VERSION.SDK_INT >= 33
            ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;

    private final ImagePicker picker = ImagePicker.getInstance();
    private final ArrayList<ImageItem> images = new ArrayList<>();
    private final ArrayList<ImageItem> selected = new ArrayList<>();
    private BaseAdapter adapter;
    private Button done;
    private int cellSize;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<ImageItem> given = (ArrayList<ImageItem>) getIntent().getSerializableExtra(ImagePicker.EXTRA_IMAGES);
        if (picker.isMultiMode() && given != null) {
            selected.addAll(given);
        }
        cellSize = getResources().getDisplayMetrics().widthPixels / 3;

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        GridView grid = new GridView(this);
        grid.setNumColumns(3);
        adapter = new GridAdapter();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener((parent, view, position, id) -> onPicked(images.get(position)));
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        if (picker.isMultiMode()) {
            done = new Button(this);
            done.setOnClickListener(v -> returnSelected());
            root.addView(done, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            updateDone();
        }
        setContentView(root);

        if (ContextCompat.checkSelfPermission(this, PERMISSION) == PackageManager.PERMISSION_GRANTED) {
            loadImages();
        } else {
            // If the permission is refused, nothing follows: the grid stays empty and the screen
            // stays open. The library's grid shows a toast saying the permission was denied.
            ActivityCompat.requestPermissions(this, new String[]{PERMISSION}, REQUEST_PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadImages();
        }
    }

    private void loadImages() {
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME},
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                ImageItem item = new ImageItem();
                item.path = cursor.getString(0);
                item.name = cursor.getString(1);
                images.add(item);
            }
            cursor.close();
        }
        adapter.notifyDataSetChanged();
    }

    private int indexOfSelected(ImageItem item) {
        for (int i = 0; i < selected.size(); i++) {
            if (selected.get(i).path.equals(item.path)) {
                return i;
            }
        }
        return -1;
    }

    private void onPicked(ImageItem item) {
        if (!picker.isMultiMode()) {
            selected.add(picker.isCrop() ? crop(item) : item);
            returnSelected();
            return;
        }
        int index = indexOfSelected(item);
        if (index >= 0) {
            selected.remove(index);
        } else if (selected.size() < picker.getSelectLimit()) {
            selected.add(item);
        } else {
            Toast.makeText(this, "最多选择" + picker.getSelectLimit() + "张图片", Toast.LENGTH_SHORT).show();
        }
        updateDone();
        adapter.notifyDataSetChanged();
    }

    private void updateDone() {
        done.setText("完成(" + selected.size() + "/" + picker.getSelectLimit() + ")");
    }

    /** Cuts the largest centred outPutX:outPutY region, scales it to outPutX × outPutY and saves it as JPEG. */
    private ImageItem crop(ImageItem item) {
        Bitmap source = BitmapFactory.decodeFile(item.path);
        if (source == null) {
            return item;
        }
        int outX = picker.getOutPutX();
        int outY = picker.getOutPutY();
        // The library lets the user drag a crop frame; here the region is fixed as the largest
        // centred outX:outY area. For a 4000 × 3000 picture with outX = outY = 800, width =
        // min(4000, 3000 × 800 / 800) = 3000 and height = 3000, cut from x = 500, y = 0 and then
        // scaled to 800 × 800.
        int width = Math.min(source.getWidth(), source.getHeight() * outX / outY);
        int height = width * outY / outX;
        Bitmap region = Bitmap.createBitmap(source, (source.getWidth() - width) / 2, (source.getHeight() - height) / 2, width, height);
        Bitmap output = Bitmap.createScaledBitmap(region, outX, outY, true);
        File file = new File(getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            output.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            return item;
        }
        ImageItem cropped = new ImageItem();
        cropped.path = file.getAbsolutePath();
        cropped.name = file.getName();
        return cropped;
    }

    private void returnSelected() {
        Intent data = new Intent();
        data.putExtra(ImagePicker.EXTRA_RESULT_ITEMS, selected);
        setResult(ImagePicker.RESULT_CODE_ITEMS, data);
        finish();
    }

    private class GridAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public Object getItem(int position) {
            return images.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView view = (ImageView) convertView;
            if (view == null) {
                view = new ImageView(ImageGridActivity.this);
                view.setLayoutParams(new AbsListView.LayoutParams(cellSize, cellSize));
                view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            ImageItem item = images.get(position);
            // A chosen picture gets a green frame.
            boolean chosen = indexOfSelected(item) >= 0;
            int frame = chosen ? cellSize / 20 : 0;
            view.setPadding(frame, frame, frame, frame);
            view.setBackgroundColor(chosen ? Color.rgb(26, 173, 25) : Color.TRANSPARENT);
            picker.getImageLoader().displayImage(ImageGridActivity.this, item.path, view, cellSize, cellSize);
            return view;
        }
    }
}

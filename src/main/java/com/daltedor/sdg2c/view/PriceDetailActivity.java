/*
 * Reads the extras once, in initView, and formats them into six labels, adding the 公里 and 元 units
 * in code. Nothing is fetched or edited on this screen.
 */
package com.daltedor.sdg2c.view;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.daltedor.sdg2c.R;

/**
 * Shows a fare breakdown built only from the string extras that HomeActivity and
 * OrderConfirmActivity put: price, kilometer, label_starting_price (the kilometres the starting
 * price covers), starting_price and mileage_price.
 */
public class PriceDetailActivity extends BaseActivity {
    private TextView price;
    private TextView kilometer;
    private TextView label_starting_price;
    private TextView starting_price;
    private TextView label_mileage_price;
    private TextView mileage_price;
    private ProgressDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getToolbarTitle().setText("价格明细");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_price_detail;
    }

    @Override
    protected void initView() {
        price = (TextView) findViewById(R.id.price);
        kilometer = (TextView) findViewById(R.id.kilometer);
        label_starting_price = (TextView) findViewById(R.id.label_starting_price);
        starting_price = (TextView) findViewById(R.id.starting_price);
        label_mileage_price = (TextView) findViewById(R.id.label_mileage_price);
        mileage_price = (TextView) findViewById(R.id.mileage_price);
        setView();
    }

    /**
     * The label_starting_price extra is used twice: once for the starting-price label and once for
     * the distance above which mileage is charged. For example, "3" gives 起步价(3公里) and 里程费(超出3公里).
     * An absent extra is concatenated as the text "null".
     */
    private void setView() {
        Intent intent = getIntent();
        // price is shown exactly as given, with no unit appended.
        price.setText(intent.getStringExtra("price"));
        kilometer.setText(intent.getStringExtra("kilometer") + "公里");
        label_starting_price.setText("起步价(" + intent.getStringExtra("label_starting_price") + "公里)");
        starting_price.setText(intent.getStringExtra("starting_price") + "元");
        label_mileage_price.setText("里程费(超出" + intent.getStringExtra("label_starting_price") + "公里)");
        mileage_price.setText(intent.getStringExtra("mileage_price") + "元");
    }
}

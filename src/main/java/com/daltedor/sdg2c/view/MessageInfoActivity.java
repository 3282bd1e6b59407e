/*
 * Displays one system message whose title, formatted time and content arrive as intent extras from
 * the message list. onCreate reads the extras into fields, looks up the three text views, then
 * writes the fields into them, in that order.
 */
package com.daltedor.sdg2c.view;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.daltedor.sdg2c.R;

/**
 * @Description 消息详情信息
 */
public class MessageInfoActivity extends BaseActivity {

    private TextView title;
    private TextView time;
    private TextView content;

    private String pushTitle;
    private String pushTime;
    private String pushContent;
    private String pushMessageType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getToolbarTitle().setText("消息详情");
        // Extras must be read and views found before setView, otherwise it would write into null
        // views or show null text.
        initIntent();
        initView();
        setView();

    }

    private void initIntent() {
        Intent intent = getIntent();
        pushTitle = intent.getStringExtra("pushTitle");
        pushTime = intent.getStringExtra("pushTime");
        pushContent = intent.getStringExtra("pushContent");
        pushMessageType = intent.getStringExtra("pushMessageType");
    }

    @Override
    protected void initView() {
        title = (TextView) findViewById(R.id.title);
        time = (TextView) findViewById(R.id.time);
        content = (TextView) findViewById(R.id.content);
    }

    private void setView() {
        title.setText(pushTitle);
        time.setText(pushTime);
        content.setText(pushContent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_message_info;
    }
}

/*
 * Displays a web page chosen by the caller, taking the title and address from intent extras.
 */
package com.daltedor.sdg2c.view;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.daltedor.sdg2c.R;

/**
 * Shows the web page at extra "url" under the title in extra "title".
 */
public class WebViewActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_web_view;
    }

    @Override
    protected void initView() {
        getToolbarTitle().setText(getIntent().getStringExtra("title"));
        WebView webView = (WebView) findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps followed links inside this view instead of handing them to a
        // browser app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}

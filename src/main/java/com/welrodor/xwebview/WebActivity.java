/*
 * Opens the URL from the "url" extra in an embedded WebView. Both the on-screen back button and
 * the system back key go through one handler, which walks back through the page history before it
 * closes the screen.
 */
package com.welrodor.xwebview;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garvenor.tj.R;

/**
 * Shows the page of the "url" extra; back returns to the page before it, then closes.
 */
public class WebActivity extends Activity {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        webView = (WebView) findViewById(R.id.web_view);
        // Without a WebViewClient, a link tap would hand the URL to an outside browser; with one,
        // navigation stays in this view.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
        findViewById(R.id.web_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}

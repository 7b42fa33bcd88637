/*
 * Shows the page whose address arrives in the URL_KEY intent extra in a web view with JavaScript
 * turned on.
 */
package com.example.josh.chuangxing.InfoList;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

import com.example.josh.chuangxing.R;

public class WebViewActivity extends AppCompatActivity {

    WebView webview;
    String url = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        webview = findViewById(R.id.my_web_view);
        // JavaScript is enabled before the page loads so that its scripts can run.
        webview.getSettings().setJavaScriptEnabled(true);
        url = getIntent().getStringExtra("URL_KEY");
        webview.loadUrl(url);
    }
}

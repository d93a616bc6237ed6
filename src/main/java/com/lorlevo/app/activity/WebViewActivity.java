/*
 * Displays a web page inside the app with JavaScript and DOM storage enabled. The address comes
 * from the "URL" extra, or from the product_msg of a "PostInfo" extra, which takes priority when
 * present. A progress bar tracks loading. The page's title replaces the screen title only when no
 * PostInfo was passed. Back steps through the page history before it closes the screen.
 */
package com.lorlevo.app.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.lorlevo.app.bean.PostInfo;
import com.lorlevo.app.util.StringUtils;

import com.thevoicelover2.app.R;

/**
 * 功能：网页界面。打开Intent中的"URL"，或文章"PostInfo"的来源链接
 */
public class WebViewActivity extends BaseActivity {

    private WebView webView;
    private ProgressBar progressBar;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        progressBar = (ProgressBar) getViewById(R.id.progressBar);
        webView = (WebView) getViewById(R.id.webView);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // With wide viewport and overview mode, the page is laid out at its own viewport width and
        // zoomed out to fit the screen.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
                // When a PostInfo was passed, the post's product name stays as the title.
                // Otherwise the page title replaces the raw URL that was shown at start.
                if (!StringUtils.isEmpty(view.getTitle()) && getIntent().getSerializableExtra("PostInfo") == null) {
                    setActivityTitle(view.getTitle());
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress arrives from the WebChromeClient as 0 to 100 and is passed straight to
                // the bar.
                progressBar.setProgress(newProgress);
            }
        });

        String url = getIntent().getStringExtra("URL");
        PostInfo postInfo = (PostInfo) getIntent().getSerializableExtra("PostInfo");
        if (postInfo != null) {
            setActivityTitle(postInfo.getProduct_name());
            // When a PostInfo is present, any "URL" extra is ignored.
            url = postInfo.getProduct_msg();
        } else {
            setActivityTitle(url);
        }
        // A null or empty address closes the screen without loading anything.
        if (StringUtils.isEmpty(url)) {
            finish();
            return;
        }
        if (!url.startsWith("http")) {
            url = "http://" + url;
        }
        webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        // Back first walks the WebView's own history; only on the first page does it close the
        // screen.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // The WebView is destroyed before super.onDestroy so its resources are released along
            // with the screen.
            webView.destroy();
        }
        super.onDestroy();
    }
}

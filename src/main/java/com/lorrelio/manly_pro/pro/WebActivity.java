/*
 * Loads a server page into a WebView and keeps every link inside that view. onCreate wires the
 * close button to finish, requests RESTfulFactory.getBaseUrl() plus "manly/plusDesc", then turns
 * on JavaScript, wide viewport and overview mode. It also installs a WebViewClient that loads each
 * URL the page navigates to in the same view.
 */
package com.lorrelio.manly_pro.pro;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alphatech.ManlyAndroid.R;
import com.lorrelio.manly_pro.click.DebouncedClickListener;
import com.lorrelio.manly_pro.utils.analytic.AnalyticActivity;
import com.lorrelio.manly_pro.utils.apimanager.RESTfulFactory;

/**
 * Shows the pro description page of the content server with a close button.
 */
public class WebActivity extends AnalyticActivity{
    private View closeButton;
    private WebView webView;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aj);

        closeButton = findViewCompat(R.id.cr);
        webView = (WebView) findViewCompat(R.id.sm);
        closeButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                finish();
            }
        });
        // Plain string concatenation, so getBaseUrl() must end with "/" for the path to join
        // correctly.
        webView.loadUrl(RESTfulFactory.getBaseUrl() + "manly/plusDesc");
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Wide viewport together with overview mode zooms the page out so its full width fits the
        // screen.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webView.setWebViewClient(new WebViewClient() {

            // The WebResourceRequest overload exists only from API 21, hence @TargetApi; older
            // devices call the String overload below, and both return true after loading the URL
            // in this view so that no other app handles it.
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                view.loadUrl(request.getUrl().toString());
                return true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

        });
    }
}

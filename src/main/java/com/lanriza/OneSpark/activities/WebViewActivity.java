/*
 * Shows one web page in a WebView, taking the URL, a header flag and an optional title from the
 * starting intent's extras. With the flag set, it colours the action bar and shows the title;
 * without it, the activity has no title bar. A loader view stays visible until the first page
 * finishes loading.
 */
package com.lanriza.OneSpark.activities;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanriza.OneSpark.R;

/**
 * A plain web view screen. UserActions.doWebviewNav starts it with the page's URL, whether to show
 * the action bar, and the title to show there. Back leaves it.
 */
public class WebViewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The intent must carry extras, since every value below is read from this bundle.
        Bundle extras = getIntent().getExtras();
        if (extras.getBoolean(MainWebViewActivity.SHOW_HEADER_EXTRA, false)) {
            getActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.onespark_dark_purple)));
            String title = extras.getString(MainWebViewActivity.TITLE_EXTRA);
            // If no title was passed, the app name string is shown instead.
            getActionBar().setTitle(title == null ? getString(R.string.onespark) : title);
        } else {
            // requestWindowFeature only works before setContentView, so this branch has to run
            // before the layout is set.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        setContentView(R.layout.activity_web_view);
        // The shared layout contains a splash view that this screen never uses.
        findViewById(R.id.splash_layout).setVisibility(View.GONE);

        final View loaderLayout = findViewById(R.id.loader_layout);
        WebView webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // Replacing the client also keeps link taps inside this WebView. onPageFinished hides the
        // loader once the page has loaded.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                loaderLayout.setVisibility(View.GONE);
            }
        });
        webView.loadUrl(extras.getString(MainWebViewActivity.URL_EXTRA));
    }
}

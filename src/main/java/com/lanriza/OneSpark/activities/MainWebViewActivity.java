/*
 * Hosts a full-screen WebView that loads a fixed mobile site, optionally under a purple action bar
 * whose title comes from the launching intent. shouldOverrideUrlLoading filters navigation: pages
 * on the event host under /mobile or /auth, and Facebook login or OAuth pages, stay in the view,
 * and other links go to an ACTION_VIEW intent. A splash image is hidden after five seconds. A
 * polling loop on the field handler checks connectivity every five seconds, shows the loader
 * overlay when offline and reloads once the network is back. onDestroy clears that handler so
 * polling ends with the activity.
 */
package com.lanriza.OneSpark.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanriza.OneSpark.R;

import java.net.URL;

public class MainWebViewActivity extends Activity {
    /**
     * Set to the fixed site address in onCreate and loaded once; the url parameter of
     * shouldOverrideUrlLoading shadows it.
     */
    private String url;
    private boolean showHeader = false;
    private String title;
    private WebView webView;
    private RelativeLayout loaderLayout;
    private TextView loaderMessage;
    private ImageView splashLayout;

    public static final String URL_EXTRA = "urlExtra";
    public static final String TITLE_EXTRA = "titleExtra";
    public static final String SHOW_HEADER_EXTRA = "showHeaderExtra" ;

    /**
     * The poller sets this when it finds no network and clears it when it reloads, so a reload
     * happens once per outage rather than on every online poll.
     */
    boolean lookingForInternet = false;
    /**
     * Created on the main thread, so runnables posted by internetCheck run there and may touch
     * views.
     */
    private final Handler handler = new Handler();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            url = "https://www.eventsite.example/mobile";
            // getExtras() is null when the intent has no extras; the resulting exception lands in
            // the catch, so the header stays off and title stays null.
            showHeader = getIntent().getExtras().getBoolean(SHOW_HEADER_EXTRA, false);
            title = getIntent().getExtras().getString(TITLE_EXTRA);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (showHeader) {
            getActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.onespark_dark_purple)));
            // A header request without TITLE_EXTRA falls back to the app name string.
            if (title == null) {
                title = getResources().getString(R.string.onespark);
            }
            getActionBar().setTitle(title);
        } else {
            // Window features must be requested before setContentView, which is why this branch
            // runs before the layout is set.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        setContentView(R.layout.activity_web_view);
        webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(android.webkit.WebView view,
                                       String url) {
                // Guarded because the callback reads a field that is assigned only after loadUrl
                // is called.
                if (loaderLayout!=null) {
                    loaderLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean external = true;
                try {

                    URL u = new URL(url);
                    String host = u.getHost();
                    String path = u.getPath();
                    Log.i("WEB NAV", "host:"+host+" path:"+path);
                    if (TextUtils.indexOf(host,"eventsite.example") ==-1 || !(path.contains("/mobile") || path.contains("/auth") )) {
                        // Facebook login pages stay inside the web view
                        if (host.contains("facebook.com")) {
                            // A facebook.com page with oauth or login in its path, such as
                            // /login.php, clears external and so also falls through to false.
                            if (path.contains("oauth") || path.contains("login")) {
                                external = false;
                            }
                        }

                        if (external) {
                            // Any other link is handed to whatever app handles ACTION_VIEW, and
                            // returning true stops the WebView from loading it.
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(Uri.parse(url));
                            startActivity(i);
                            return true;
                        }
                    }
                } catch (Exception e) {
                }
                // Reached for internal URLs and also when URL parsing or the intent launch throws;
                // false lets the WebView load the URL itself.
                return false;
            }
        });
        webView.setWebChromeClient(new WebChromeClient());
        webView.loadUrl(url);
        // These views are looked up after loadUrl, but page callbacks run later on the main
        // thread, so the fields are set by the time onPageFinished reads them.
        loaderLayout = (RelativeLayout) findViewById(R.id.loader_layout);
        loaderMessage = (TextView) findViewById(R.id.loader_message);
        splashLayout = (ImageView) findViewById(R.id.splash_layout);
        // This local Handler is separate from the field handler, so removeCallbacksAndMessages in
        // onDestroy does not cancel the splash hide.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    splashLayout.setVisibility(View.GONE);
                } catch (Exception e) {
                }
            }
        }, 5000);
        // Starts the poll chain; the first check runs five seconds after creation.
        internetCheck();
    }

    /**
     * Each run schedules the next one. Offline, it shows the loader with a retry message. Once
     * online again, it reloads the page only if it had been offline and the loader is still
     * visible. The polling ends when the activity is destroyed.
     */
    private void internetCheck() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (isNetworkStatusAvialable(getApplicationContext())) {
                        // The reload happens only if onPageFinished has not hidden the loader
                        // since the outage was seen.
                        if (lookingForInternet && loaderLayout.getVisibility()==View.VISIBLE) {
                            lookingForInternet = false;
                            loaderMessage.setText("Loading...");
                            webView.reload();
                        }
                    } else {
                        lookingForInternet = true;
                        loaderMessage.setText("No internet connection. Retrying....");
                        loaderLayout.setVisibility(View.VISIBLE);
                    }
                    // The next run is scheduled only after the checks above complete; an exception
                    // earlier in the try skips this call and ends the polling.
                    internetCheck();
                } catch (Exception e) {
                }
            }
        }, 5000);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the options menu is empty.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Compares against the app's own R.id.home, finishes on a match, and still passes the item
        // to the superclass.
        if (item.getItemId() == R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Back steps through web history, and closes this screen on the first page.
     */
    @Override
    public void onBackPressed() {
        try {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                super.onBackPressed();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onDestroy() {
        // Drops pending runnables from the field handler, which ends the internetCheck chain so no
        // poll touches views after destruction.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * True only when a ConnectivityManager exists, it reports an active network, and that network
     * is connected; static, so any Context will do.
     */
    public static boolean isNetworkStatusAvialable (Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null)
        {
            NetworkInfo netInfos = connectivityManager.getActiveNetworkInfo();
            if (netInfos != null)
                if (netInfos.isConnected())
                    return true;
        }
        return false;
    }


}

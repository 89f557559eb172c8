/*
 * Hosts a web app inside a WebView owned by WebViewController. onCreate creates the UI helper and
 * the controller, turns on cookies, JavaScript, storage and caching, and exposes a
 * JavascriptBridge to page scripts as "pease". It then sets the user agent, the Chrome and view
 * clients and the recents-screen entry, and finally picks the start URL from the launch intent.
 * The lifecycle overrides forward resume, pause and destroy to the WebView. Back presses go to the
 * web history before the default behaviour. channel is taken from the application singleton for
 * other code to use.
 */
package com.printer.example.pwawrapper;

import android.app.ActivityManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.webkit.CookieManager;
import android.webkit.WebSettings;

import com.a.a.g.channel.Channel;
import com.printer.example.app.BaseApplication;
import com.printer.example.pwawrapper.ui.ActivityUiHelper;
import com.printer.example.pwawrapper.web.JavascriptBridge;
import com.printer.example.pwawrapper.web.WebAppChromeClient;
import com.printer.example.pwawrapper.web.WebAppViewClient;
import com.printer.example.pwawrapper.web.WebViewController;
import com.sparkitcs.pease.mobile.R;

import java.util.Locale;

public class MainActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that it applies to the window being created.
        setTheme(R.style.AppTheme_NoActionBar);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_w);

        channel = BaseApplication.getInstance().channel;

        activityHelper = new ActivityUiHelper(this);

        // The controller supplies webView and webSettings, which every setting below uses, so it
        // must be created first.
        webViewController = new WebViewController(this, activityHelper, this);

        CookieManager.getInstance().setAcceptCookie(true);
        webViewController.webSettings.setJavaScriptEnabled(true);
        webViewController.webSettings.setSupportMultipleWindows(true);

        // Page scripts reach the bridge as the global object "pease"; the bridge is built from the
        // controller's activity and bridgeTarget.
        webViewController.webView.addJavascriptInterface(new JavascriptBridge
                (webViewController.activity,
                        webViewController.bridgeTarget),
                "pease");
        // The database path is set only below API 19.
        if (Build.VERSION.SDK_INT < 19) {
            webViewController.webSettings.setDatabasePath(webViewController.activity.getApplicationContext()
                    .getFilesDir().getAbsolutePath());
        }
        // The app cache size limit is raised only below API 18.
        if (Build.VERSION.SDK_INT < 18) {
            webViewController.webSettings.setAppCacheMaxSize(Long.MAX_VALUE);
        }
        webViewController.webSettings.setDomStorageEnabled(true);
        webViewController.webSettings.setAppCachePath(webViewController.activity.getApplicationContext()
                .getCacheDir().getAbsolutePath());
        webViewController.webSettings.setAppCacheEnabled(true);
        webViewController.webSettings.setDatabaseEnabled(true);

        // Mixed content is allowed only when AppConfig permits it and on API 21+, where
        // setMixedContentMode exists.
        if (AppConfig.allowMixedContent && Build.VERSION.SDK_INT >= 21) {
            webViewController.webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webViewController.refreshState();
        // The override replaces the default agent, and the append then adds a space and the
        // suffix. For example, with only append set, default "UA" and suffix "S" give "UA S". With
        // both set, the result is customUserAgent + " S".
        if (AppConfig.overrideUserAgent || AppConfig.appendUserAgent) {
            String agent = webViewController.webSettings.getUserAgentString();
            if (AppConfig.overrideUserAgent) {
                agent = AppConfig.customUserAgent;
            }

            if (AppConfig.appendUserAgent) {
                agent = agent + " " + AppConfig.userAgentSuffix;
            }

            webViewController.webSettings.setUserAgentString(agent);
        }

        webViewController.webView.setWebChromeClient(new WebAppChromeClient(webViewController));

        webViewController.webView.setWebViewClient(new WebAppViewClient(webViewController));

        // Label, icon and colour of the task in the recents screen
        // TaskDescription and setTaskDescription require API 21.
        if (Build.VERSION.SDK_INT >= 21) {
            Bitmap icon = BitmapFactory.decodeResource(activityHelper.activity.getResources(), R.drawable.ic_appbar);
            TypedValue typedValue = new TypedValue();
            activityHelper.activity.getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true);
            // After resolveAttribute, data holds the resolved colorPrimary as an ARGB int.
            int color = typedValue.data;
            ActivityManager.TaskDescription description = new ActivityManager.TaskDescription(activityHelper.activity.getResources()
                    .getString(R.string.app_name), icon, color);
            activityHelper.activity.setTaskDescription(description);
            // The bitmap is recycled once it has been passed into the TaskDescription.
            icon.recycle();
        }

        // A VIEW intent whose URL is on the app host loads that URL, and any other URL or none loads home.
        // intentHandled limits this to once per instance, and any exception falls back to home.
        try {
            Intent intent = getIntent();
            String action = intent.getAction();
            if (!intentHandled && action != null && action.equals(Intent
                    .ACTION_VIEW)) {
                Uri data = intent.getData();
                String url = "";
                if (data != null) {
                    url = data.toString();
                }
                if (!url.equals("")) {
                    intentHandled = true;
                    if (!url.equals("") && isAppHost(data)) {
                        webViewController.webView.loadUrl(url);
                    } else {
                        webViewController.loadHome();
                    }
                } else {
                    this.webViewController.loadHome();
                }
            } else {
                this.webViewController.loadHome();
            }
        } catch (Exception e) {
            this.webViewController.loadHome();
        }
    }

    @Override
    public void onResume() {
        // The WebView resumes first, then the controller refreshes its state before the activity
        // resume completes.
        webViewController.webView.onResume();
        webViewController.refreshState();
        super.onResume();
    }

    @Override
    public void onPause() {
        webViewController.webView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // The null check and the reset make destroy run only once on the WebView, and they leave
        // later code a null to test.
        if (webViewController.webView != null) {
            webViewController.webView.destroy();
            webViewController.webView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // goBack returns false when the web history cannot go back; only then does the default
        // back action run.
        if (!webViewController.goBack()) {
            super.onBackPressed();
        }
    }

    /**
     * Compares hosts without regard to case: an exact match or any subdomain. With AppConfig.host
     * "example.org", "M.Example.org" returns true, while "badexample.org" returns false because a
     * dot must come before the app host.
     */
    private static boolean isAppHost(Uri uri) {
        String host = uri.getHost();
        if (host == null) {
            return false;
        }
        String appHost = AppConfig.host.toLowerCase(Locale.ROOT);
        host = host.toLowerCase(Locale.ROOT);
        return host.equals(appHost) || host.endsWith("." + appHost);
    }

    // Default back handling without asking the WebView first
    void callSuperBackPressed() {
        super.onBackPressed();
    }

    WebViewController webViewController;
    private ActivityUiHelper activityHelper;
    /**
     * Set once a VIEW intent with a non-empty URL is handled, so this instance does not handle it
     * again.
     */
    private boolean intentHandled = false;

    public Channel channel;
}

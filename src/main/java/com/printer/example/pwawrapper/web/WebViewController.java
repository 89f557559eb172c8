/*
 * Looks up the screen's WebView and wraps the actions the web-app screen needs. These are stepping
 * back through history, loading the configured home page and picking a cache mode from the network
 * state. The constructor must run after the activity's layout is set, because it finds the view by
 * id and reads its settings at once.
 */
package com.printer.example.pwawrapper.web;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.printer.example.pwawrapper.AppConfig;
import com.printer.example.pwawrapper.MainActivity;
import com.printer.example.pwawrapper.ui.ActivityUiHelper;
import com.sparkitcs.pease.mobile.R;

/**
 * The WebView of activity_main_w and what the screen does with it.
 */
public class WebViewController {

    public WebViewController(Activity activity, ActivityUiHelper helper, MainActivity bridgeTarget) {
        this.activity = activity;
        this.bridgeTarget = bridgeTarget;
        // Before setContentView this lookup gives null, and getSettings on the next line would
        // then throw.
        this.webView = (WebView) activity.findViewById(R.id.webView);
        this.webSettings = webView.getSettings();
    }

    /**
     * False when the WebView has no page to go back to.
     */
    public boolean goBack() {
        if (webView.canGoBack()) {
            webView.goBack();
            // Returning true tells the caller that the back press was used; false lets the caller
            // fall through to default back handling.
            return true;
        }
        return false;
    }

    public void loadHome() {
        webView.loadUrl(AppConfig.homeUrl);
    }

    /**
     * Offline, pages come from the cache.
     */
    public void refreshState() {
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // A null NetworkInfo (no active network) counts as offline, and so does a network that is
        // not connected.
        boolean online = info != null && info.isConnected();
        // Online uses the normal rules. Offline, a cached copy is used whenever one exists, even a
        // stale one. The cache mode changes only when this method is called.
        webSettings.setCacheMode(online ? WebSettings.LOAD_DEFAULT : WebSettings.LOAD_CACHE_ELSE_NETWORK);
    }

    public final Activity activity;
    public final MainActivity bridgeTarget;
    public WebView webView;
    public final WebSettings webSettings;
}

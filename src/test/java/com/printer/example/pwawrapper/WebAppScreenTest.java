/*
 * Robolectric tests of the web-app screen. They cover WebView settings and the task look, deep
 * links, and back navigation from the system and from the page. They also cover printing through
 * the printer screen's channel by way of the JavaScript bridge, the cache mode on resume and the
 * user-agent settings. Helpers build the screen from an intent and read results from the shadowed
 * WebView rather than from real page content.
 */
package com.printer.example.pwawrapper;

import static com.printer.example.PrinterSide.reply;
import static com.printer.example.PrinterSide.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.a.a.f.listener.ListenerRegistry;
import com.printer.example.PrinterSide;
import com.printer.example.activity.PrinterScreenTest;
import com.printer.example.pwawrapper.web.JavascriptBridge;
import com.sparkitcs.pease.mobile.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboWebSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WebAppScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void forgetScreens() {
        // Screens register themselves in the shared registry, so it is cleared to keep them out of
        // later tests.
        ListenerRegistry.getInstance().listeners.clear();
    }

    static ActivityController<MainActivity> screen(Intent intent) {
        // setup runs the lifecycle through resume, so the first page load and the bridge are in
        // place when a test starts.
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    static ActivityController<MainActivity> link(String url) {
        return screen(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    static WebView webView(Activity activity) {
        return (WebView) activity.findViewById(R.id.webView);
    }

    static String loaded(Activity activity) {
        // Robolectric records the URL but loads no page, so tests check where the screen
        // navigated, not what it shows.
        return shadowOf(webView(activity)).getLastLoadedUrl();
    }

    static JavascriptBridge bridge(Activity activity) {
        // Looked up by "pease", the name page scripts use to call the bridge.
        return (JavascriptBridge) shadowOf(webView(activity)).getJavascriptInterface("pease");
    }

    static boolean left(Activity activity) {
        // Either finishing or moving the task back counts as leaving, so the test holds whichever
        // way default back handling behaves.
        return activity.isFinishing() || shadowOf(activity).isTaskMovedToBack();
    }

    @Test
    public void startsOnTheHomePageWithTheSettingsAndTaskLook() {
        MainActivity activity = screen(new Intent(app, MainActivity.class)).get();

        assertEquals(AppConfig.homeUrl, loaded(activity));
        RoboWebSettings settings = (RoboWebSettings) webView(activity).getSettings();
        // JavaScript, DOM storage, database and app cache must all be on for the page to work.
        assertTrue(settings.getJavaScriptEnabled());
        assertTrue(settings.getDomStorageEnabled());
        assertTrue(settings.getDatabaseEnabled());
        assertTrue(settings.getAppCacheEnabled());
        // With AppConfig.allowMixedContent true, the screen runs in compatibility mode for mixed
        // content.
        assertEquals(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, settings.getMixedContentMode());
        assertTrue(CookieManager.getInstance().acceptCookie());
        // The task description is read by reflection from the activity's mTaskDescription field.
        ActivityManager.TaskDescription task = ReflectionHelpers.getField(activity, "mTaskDescription");
        assertEquals(app.getString(R.string.app_name), task.getLabel());
        assertEquals(0xFF1565C0, task.getPrimaryColor());
        assertNotNull(task.getIcon());
    }

    @Test
    public void deepLinkOnTheAppHostLoadsThatUrl() {
        // A link on AppConfig.host is loaded as given, path included.
        assertEquals("http://localhost/orders", loaded(link("http://localhost/orders").get()));
    }

    @Test
    public void deepLinkOnASubdomainLoadsItAndAnyOtherHostLoadsHome() {
        // The host check ignores case and accepts subdomains of the app host.
        assertEquals("https://shop.LocalHost/a", loaded(link("https://shop.LocalHost/a").get()));
        // notlocalhost only ends with the host's text and is not a dot-separated subdomain, so the
        // home page loads instead.
        assertEquals(AppConfig.homeUrl, loaded(link("http://notlocalhost/a").get()));
    }

    @Test
    public void backWalksTheHistoryThenLeaves() {
        MainActivity activity = screen(new Intent(app, MainActivity.class)).get();
        // A fake history: back steps the WebView back once and the screen stays.
        shadowOf(webView(activity)).setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, shadowOf(webView(activity)).getGoBackInvocations());
        assertFalse(left(activity));

        shadowOf(webView(activity)).setCanGoBack(false);
        // With no history, back falls through to default handling and the screen leaves.
        activity.onBackPressed();
        assertTrue(left(activity));
    }

    @Test
    public void pagePrintsThroughThePrinterScreensChannel() throws Exception {
        // Connect from the printer screen first, because the bridge prints through that screen's
        // channel.
        Activity printerScreen = PrinterScreenTest.connected();
        printerScreen.findViewById(R.id.btn_template_print).performClick();
        // The intent the template print button started is used to build the web-app screen, as a
        // tap would.
        MainActivity activity = screen(shadowOf(printerScreen).getNextStartedActivity()).get();

        bridge(activity).print("1B40");
        // The hex text reaches the socket as exactly two bytes.
        assertArrayEquals(new byte[]{0x1B, 0x40}, PrinterSide.read(2));
        reply(1, 1);
        // Status 1 sets bit 0x01, so PrintResultCallback shows "paper out". showedToast checks
        // every toast shown, not only the latest.
        waitFor(() -> ShadowToast.showedToast("print status：paper out"));
    }

    @Test
    public void printWithNoPrinterSaysToConnectFirst() {
        MainActivity activity = screen(new Intent(app, MainActivity.class)).get();
        // No channel is connected, so the bridge shows a toast instead of writing.
        bridge(activity).print("1B40");

        assertEquals(app.getString(R.string.pls_connect_printer_first), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pageBackWalksTheHistoryThenLeaves() {
        MainActivity activity = screen(new Intent(app, MainActivity.class)).get();
        shadowOf(webView(activity)).setCanGoBack(true);
        // A back request from the page follows the same rule, history first, by posting
        // GoBackRunnable to the UI thread.
        bridge(activity).goBack();
        assertEquals(1, shadowOf(webView(activity)).getGoBackInvocations());
        assertFalse(left(activity));

        shadowOf(webView(activity)).setCanGoBack(false);
        bridge(activity).goBack();
        assertTrue(left(activity));
    }

    @Test
    public void resumeRefreshesTheCacheModeFromTheNetwork() {
        ActivityController<MainActivity> controller = screen(new Intent(app, MainActivity.class));
        WebSettings settings = webView(controller.get()).getSettings();
        // Robolectric's default network counts as online, which gives LOAD_DEFAULT.
        assertEquals(WebSettings.LOAD_DEFAULT, settings.getCacheMode());

        // A null active network means offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // The cache mode is recomputed on resume, so pausing and resuming applies the change.
        controller.pause().resume();
        assertEquals(WebSettings.LOAD_CACHE_ELSE_NETWORK, settings.getCacheMode());
    }

    @Test
    public void userAgentOverrideAndSuffixTogether() {
        // AppConfig is static and shared, so the finally block turns both flags off again for
        // later tests.
        AppConfig.overrideUserAgent = true;
        AppConfig.customUserAgent = "Custom";
        AppConfig.appendUserAgent = true;
        AppConfig.userAgentSuffix = "Suffix";
        try {
            MainActivity activity = screen(new Intent(app, MainActivity.class)).get();
            // The override replaces the agent string, and the suffix is then added after a space.
            assertEquals("Custom Suffix", webView(activity).getSettings().getUserAgentString());
        } finally {
            AppConfig.overrideUserAgent = false;
            AppConfig.appendUserAgent = false;
        }
    }
}

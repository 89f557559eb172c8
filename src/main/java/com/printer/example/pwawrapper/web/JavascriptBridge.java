/*
 * Gives page JavaScript two calls: print and goBack. print checks that the channel from the
 * printer screen is connected, routes the connection's replies to a PrintResultCallback, then
 * writes the decoded bytes. Any work that touches views or the activity is posted with
 * runOnUiThread.
 */
package com.printer.example.pwawrapper.web;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.a.a.g.channel.Channel;
import com.a.a.h.codec.HexUtil;
import com.printer.example.pwawrapper.GoBackRunnable;
import com.printer.example.pwawrapper.MainActivity;
import com.printer.example.pwawrapper.PrintResultCallback;
import com.printer.example.util.ToastUtil;
import com.printer.library.state.ConnectionState;
import com.sparkitcs.pease.mobile.R;

/**
 * The page's "pease" object. Its calls come on the WebView's own thread.
 */
public class JavascriptBridge {

    public JavascriptBridge(Activity activity, MainActivity mainActivity) {
        this.activity = activity;
        this.mainActivity = mainActivity;
    }

    /**
     * Writes the printer bytes, given as hex text, through the printer screen's channel.
     */
    @JavascriptInterface
    public void print(String hex) {
        Channel channel = mainActivity.channel;
        // The checks short-circuit in order (channel, then connection, then state), so a missing
        // channel or connection never reaches getState and never throws.
        if (channel == null || channel.connection == null || channel.connection.getState() != ConnectionState.CONNECTED) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showToast(activity, activity.getString(R.string.pls_connect_printer_first));
                }
            });
            return;
        }
        // The listener is set before the write, so the printer's reply to these bytes already goes
        // to the toast callback of this screen.
        channel.connection.setListener(new PrintResultCallback(mainActivity));
        // "1B40" becomes the bytes 0x1B 0x40. The tests show that odd-length text such as "ABC" is
        // read as 0x0A 0xBC.
        channel.write(HexUtil.fromHexString(hex));
    }

    @JavascriptInterface
    public void goBack() {
        // Going back touches the WebView and the activity, so the step is posted to the UI thread
        // instead of running on the caller's thread.
        activity.runOnUiThread(new GoBackRunnable(mainActivity));
    }

    final Activity activity;
    final MainActivity mainActivity;
}

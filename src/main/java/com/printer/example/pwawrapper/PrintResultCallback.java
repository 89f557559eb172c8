/*
 * Listener that the JavaScript bridge places on the printer connection. For each parsed reply it
 * gets text from PrintStatusParser and shows that text as a toast on the web-app screen.
 */
package com.printer.example.pwawrapper;

import com.a.a.a.device.PacketData;
import com.a.a.h.codec.ResultCallback;
import com.printer.example.util.PrintStatusParser;
import com.printer.example.util.ToastUtil;

public final class PrintResultCallback implements ResultCallback {

	public PrintResultCallback(MainActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onResult(PacketData packetData) {
        String status = PrintStatusParser.getStatusText(packetData);
	    // An empty status is skipped so no blank toast appears. getStatusText must not return
	    // null, or isEmpty throws.
	    if (status.isEmpty()) return;
            // For example, reply bytes 1,1 give status 1, the text "paper out" and the toast
            // "print status：paper out".
            ToastUtil.showToast(activity, "print status：" + status);
	}

    final MainActivity activity;
}

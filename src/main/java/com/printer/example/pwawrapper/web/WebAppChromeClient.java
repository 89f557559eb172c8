/*
 * WebChromeClient for the web-app WebView. It keeps its controller but overrides no callbacks, so
 * default behaviour applies.
 */
package com.printer.example.pwawrapper.web;

import android.webkit.WebChromeClient;

public final class WebAppChromeClient extends WebChromeClient {

	public WebAppChromeClient(WebViewController controller) {
		this.controller = controller;
	}

    final WebViewController controller;
}

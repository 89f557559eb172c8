/*
 * WebViewClient for the web-app WebView. It keeps its controller but overrides no callbacks, so
 * default behaviour applies.
 */
package com.printer.example.pwawrapper.web;

import android.webkit.WebViewClient;

public final class WebAppViewClient extends WebViewClient {

	public WebAppViewClient(WebViewController controller) {
		this.controller = controller;
	}

    final WebViewController controller;
}

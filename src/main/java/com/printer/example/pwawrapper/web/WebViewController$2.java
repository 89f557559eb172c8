package com.printer.example.pwawrapper.web;

import android.webkit.WebViewClient;

public final class WebViewController$2 extends WebViewClient {

	public WebViewController$2(WebViewController controller) {
		this.controller = controller;
	}

    final WebViewController controller;
}

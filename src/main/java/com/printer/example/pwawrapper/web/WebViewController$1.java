package com.printer.example.pwawrapper.web;

import android.webkit.WebChromeClient;

public final class WebViewController$1 extends WebChromeClient {

	public WebViewController$1(WebViewController controller) {
		this.controller = controller;
	}

    final WebViewController controller;
}

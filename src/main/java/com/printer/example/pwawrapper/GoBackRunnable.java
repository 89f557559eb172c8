/*
 * Carries one back step for the web-app screen, so that the JavaScript bridge can post it to the
 * UI thread.
 */
package com.printer.example.pwawrapper;

public final class GoBackRunnable implements Runnable {
	
	public GoBackRunnable(MainActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void run() {
        // Same rule as onBackPressed: WebView history first, then default back handling.
        if (!activity.webViewController.goBack()) {
            activity.callSuperBackPressed();
        }
	}

    final MainActivity activity;

}

package com.printer.example.pwawrapper;

public final class MainActivity$1 implements Runnable {
	
	public MainActivity$1(MainActivity activity) {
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

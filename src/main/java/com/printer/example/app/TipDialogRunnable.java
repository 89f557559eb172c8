/*
 * Holds a message so that a tip dialog can be shown later, for example by handing this Runnable to
 * runOnUiThread.
 */
package com.printer.example.app;

import android.app.AlertDialog;

import com.sparkitcs.pease.mobile.R;

/**
 * Shows a tip dialog with the given message. The back button has no listener, so it only closes
 * the dialog.
 */
public final class TipDialogRunnable implements Runnable {

	public TipDialogRunnable(BaseActivity activity, String message) {
		this.activity = activity;
		this.message = message;
	}
	
	@Override
	public final void run() {
        // The builder and show() work with views and windows, so run() has to execute on the UI
        // thread of the activity.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.dialog_tip).setMessage(message).setNegativeButton(R.string.dialog_back, null);
        builder.show();
	}

    final BaseActivity activity;
    final String message;
}

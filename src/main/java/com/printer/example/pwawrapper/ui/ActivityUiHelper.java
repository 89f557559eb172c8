/*
 * Keeps a fixed reference to one activity for the web-app screen's UI code.
 */
package com.printer.example.pwawrapper.ui;

import android.app.Activity;

/**
 * The activity whose task label, icon and colour the screen sets.
 */
public class ActivityUiHelper {
    public final Activity activity;

    public ActivityUiHelper(Activity activity) {
        this.activity = activity;
    }
}

/*
 * Gives activities a shared base whose only addition is showToast, which shows a short toast with
 * the activity as its context.
 */
package com.printer.example.app;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

/**
 * 基类
 */
public abstract class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public final void showToast(String s) {
        Toast.makeText(this, s, Toast.LENGTH_SHORT).show();
    }

}

/*
 * Shows a short toast with the given message and context through one static call.
 */
package com.printer.example.util;

import android.content.Context;
import android.widget.Toast;

/**
 * show a Toast
 */
public final class ToastUtil {
    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}

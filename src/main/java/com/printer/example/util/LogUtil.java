/*
 * Formats a call time and a tag as a tab-separated string inside a synchronized static method.
 */
package com.printer.example.util;

public final class LogUtil {
    public static synchronized void log(String tag, long callTime) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(callTime).append("\t").append(tag);
    }
}

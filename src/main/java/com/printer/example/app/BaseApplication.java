/*
 * Stores itself in a static field when the process starts. Code without a Context can then reach
 * the shared channel and the mode and commandType values.
 */
package com.printer.example.app;

import android.app.Application;

import com.a.a.g.channel.Channel;

/**
 * Holds the printer channel that both screens use.
 */
public class BaseApplication extends Application {
    public static BaseApplication instance;

    public Channel channel;
    public int mode;
    public int commandType;

    /**
     * Returns null if called before onCreate has run.
     */
    public static BaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}

/*
 * Base thread that holds a volatile running flag, a result callback and an active flag.
 */
package com.a.a.transport;

import com.a.a.h.codec.ResultCallback;

public abstract class WorkerThread extends Thread {
    public volatile boolean running = true;

    public ResultCallback listener;

    protected boolean active = true;
}

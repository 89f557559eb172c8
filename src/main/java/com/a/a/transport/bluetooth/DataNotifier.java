/*
 * Runnable posted to the main looper. When run, it passes one parsed packet to the socket thread's
 * current result listener.
 */
package com.a.a.transport.bluetooth;

import com.a.a.a.device.PacketData;

final class DataNotifier implements Runnable {
    final BluetoothSocketThread thread;
    final PacketData data;

    DataNotifier(BluetoothSocketThread thread, PacketData data) {
        this.thread = thread;
        this.data = data;
    }

    @Override
    public final void run() {
        thread.listener.onResult(this.data);
    }

}

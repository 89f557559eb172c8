package com.a.a.transport.bluetooth;

/**
 * Runs on BluetoothConnection's writer thread; the synchronized write keeps chunks of separate
 * calls apart.
 */
public final class WriteRunnable implements Runnable {
    final BluetoothSocketThread thread;
    final byte[] data;

    public WriteRunnable(BluetoothSocketThread bluetoothSocketThread, byte[] data) {
        thread = bluetoothSocketThread;
        this.data = data;
    }

    @Override
    public final void run() {
        //真正做写入的操作在这里
        thread.write(this.data);
    }

}

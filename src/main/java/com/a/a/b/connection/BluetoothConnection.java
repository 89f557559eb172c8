package com.a.a.b.connection;

import com.a.a.h.codec.ResultCallback;
import com.a.a.a.device.BluetoothEdrConfigBean;
import com.printer.library.state.ConnectionState;
import com.a.a.transport.bluetooth.BluetoothSocketThread;
import com.a.a.transport.bluetooth.WriteRunnable;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Bluetooth Edr
 */
public final class BluetoothConnection extends Connection {

    /**
     * write, setListener and disconnect do nothing until connect has created the thread.
     */
    private BluetoothSocketThread thread;

    /**
     * One writer thread for all writes, so they reach the printer in call order.
     */
    private static final ExecutorService WRITER = Executors.newSingleThreadExecutor();

    @Override
    public final void connect(Object obj) throws Exception {
        // obj.toString() runs before the type check, so a null obj throws here.
        System.out.println("com.rt.printerlibrary.connect.BluetoothInterface.connect:" + obj.toString());
        if (!(obj instanceof BluetoothEdrConfigBean)) {
            throw new Exception("Method com.rt.printerlibrary.connect.BluetoothInterface.connect's param must be BluetoothEdrConfigBean");
        }
        BluetoothEdrConfigBean config = (BluetoothEdrConfigBean) obj;
        // A thread starts only once, so a later call stops the old one and builds a new one.
        if (thread != null) {
            thread.interrupt();
        }
        thread = new BluetoothSocketThread(config);
        //启动一个线程连接
        thread.connection = this;
        thread.start();
    }

    @Override
    public final void write(byte[] data) {
        if (this.thread != null) {
            // Each write returns at once; the writer thread sends the calls in order.
            this.thread.running = true;
            // 在单独的线程中写入
            WRITER.execute(new WriteRunnable(this.thread, data));
        }
    }

    @Override
    public final void disconnect() {
        if (this.thread != null) {
            this.thread.close();
        }
    }

    @Override
    public final void setListener(ResultCallback callback) {
        if (this.thread != null) {
            this.thread.listener = callback;
        }
    }

    /**
     * Checks the live socket on each call rather than a stored flag.
     */
    @Override
    public final int getState() {
        //状态
        if (this.thread != null && this.thread.socket != null && this.thread.socket.isConnected()) {
            //已经连接
            state = ConnectionState.CONNECTED;
        } else {
            //未链接
            state = ConnectionState.DISCONNECTED;
        }
        return this.state;
    }
}

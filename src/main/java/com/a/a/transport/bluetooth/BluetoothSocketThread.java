/*
 * Runs one RFCOMM Bluetooth connection. run opens the socket, reports CONNECTED to every
 * registered PrinterListener, then polls the input stream every 200 ms until the socket field
 * becomes null. Incoming bytes go to each PrinterListener's onDataReceived. When a result listener
 * is set, the bytes are also parsed into a PacketData, and results whose status is not OK are
 * posted to the main thread. write and close are synchronized on this thread object, so a write
 * from the connection's writer thread and a close from another thread never overlap. close
 * releases the streams and socket and reports DISCONNECTED, and the null socket is the shared
 * signal that ends the read loop.
 */
package com.a.a.transport.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Looper;

import com.a.a.h.codec.HexUtil;
import com.a.a.h.codec.PacketParser;
import com.a.a.h.codec.StatusCode;
import com.a.a.b.connection.BluetoothConnection;
import com.a.a.a.device.BluetoothEdrConfigBean;
import com.a.a.a.device.PacketData;
import com.a.a.f.listener.ListenerRegistry;
import com.a.a.f.listener.PrinterListener;
import com.a.a.transport.WorkerThread;
import com.printer.library.state.ConnectionState;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public final class BluetoothSocketThread extends WorkerThread {
    /**
     * Fixed service UUID passed to createRfcommSocketToServiceRecord in run; it selects which
     * service record on the remote device the socket targets.
     */
    private final UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private BluetoothEdrConfigBean config;

    private InputStream inputStream;

    private OutputStream outputStream;

    public BluetoothSocketThread(BluetoothEdrConfigBean config) {
        this.config = config;
    }

    /**
     * Public so BluetoothConnection.getState can check isConnected; set in run and set back to
     * null by close.
     */
    public BluetoothSocket socket;
    /**
     * Set by BluetoothConnection before start; if it is null, listeners are still called, just
     * with a null connection and without the config copy.
     */
    public BluetoothConnection connection;

    /**
     * Reports DISCONNECTED; config is copied onto connection for listeners.
     */
    private void notifyCallbacks() {
        for (PrinterListener listener : ListenerRegistry.getInstance().listeners) {
            if (this.connection != null) {
                this.connection.config = this.config;
            }
            listener.onStatusChanged(this.connection, ConnectionState.DISCONNECTED);
        }
    }

    /**
     * Each stream closes on its own so one failure won't skip the rest; a null socket ends the
     * read loop. Synchronized with write, so a running write ends before the streams go.
     */
    public final synchronized void close() {
        try {
            if (this.inputStream != null) {
                this.inputStream.close();
                this.inputStream = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (this.outputStream != null) {
                this.outputStream.close();
                this.outputStream = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (this.socket != null) {
                this.socket.close();
                this.socket = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        notifyCallbacks();
    }

    /**
     * Synchronized so each call's chunks go as one run and close waits for it.
     */
    public final synchronized void write(byte[] data) {
        // running stays true for the whole write and is reset on every exit path below, including
        // when there is no output stream yet.
        this.running = true;
        if (this.outputStream != null) {
            try {
                //每256分一次写入
                int size = 256;
                // Example: 600 bytes gives count 2 and resLen 88, so two 256-byte chunks are sent,
                // each followed by a 10 ms pause, then one 88-byte write and a flush.
                int len = data.length;
                int count = len / size;
                int resLen = len % size;
                            /*
                             * 写入
                             */
                for (int i = 0; i < count; i++) {
                    byte[] ba = new byte[size];
                    for (int k = 0; k < size; k++) {
                        ba[k] = data[size * i + k];
                    }
                    this.outputStream.write(ba);
                    Thread.sleep(10);
                }
                // If the length is zero or a multiple of 256, resLen is 0 and an empty array is
                // written before the flush.
                byte[] remains = new byte[resLen];
                for (int k = 0; k < resLen; k++) {
                    remains[k] = data[size * count + k];
                }
                this.outputStream.write(remains);
                this.outputStream.flush();
            } catch (IOException e) {
                // An I/O failure closes the connection, which nulls the socket and so also ends
                // the read loop in run; close re-enters the monitor this thread already holds.
                e.printStackTrace();
                close();
            } catch (InterruptedException e) {
                // An interrupted pause drops the rest of this write but leaves the connection
                // open.
                e.printStackTrace();
            }
            this.running = false;
        }
        this.running = false;
    }

    @Override
    public final void run() {
        super.run();
        // Discovery is cancelled first because an ongoing device scan slows the connect.
        BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
        // socket.connect blocks this thread until it connects or throws; on IOException, close
        // reports DISCONNECTED and the null socket skips the read loop.
        try {
            //创建一个Socket连接：只需要服务器在注册时的UUID号
            this.socket = this.config.device.createRfcommSocketToServiceRecord(this.uuid);
            //连接
            this.socket.connect();
            //通过Socket获取到输入/输出流，用于接收或者发送消息
            this.inputStream = this.socket.getInputStream();
            this.outputStream = this.socket.getOutputStream();
            // CONNECTED is reported only after both streams exist, so a write before this point
            // finds outputStream null and sends nothing.
            for (PrinterListener listener : ListenerRegistry.getInstance().listeners) {
                if (this.connection != null) {
                    this.connection.config = this.config;
                }
                listener.onStatusChanged(this.connection, ConnectionState.CONNECTED);
            }
        } catch (IOException e) {
            e.printStackTrace();
            close();
        }

        // The loop ends once close sets socket to null, whether close ran on this thread or
        // through disconnect on another.
        while (this.socket != null && isAlive()) {
            //要保存的数据
            byte[] bytes;

            // While active is false, the loop only sleeps in 200 ms steps and reads nothing.
            if (!this.active) {
                try {
                    Thread.sleep(200L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                bytes = new byte[1024];
                try {
                    // available is checked so read is not called on an empty stream; at most 1024
                    // bytes are taken per pass, and longer input is read over later passes.
                    if (this.inputStream.available() != 0) {
                        int num; //表示读取的字节数，如果已经达到末尾则为-1
                        num = this.inputStream.read(bytes);
                        if (num != -1) {
                            // The buffer and the count num go through a HexUtil hex-string round
                            // trip before listeners see the bytes.
                            bytes = HexUtil.fromHexString(HexUtil.toHexString(bytes, num));
                            for (PrinterListener listener : ListenerRegistry.getInstance().listeners) {
                                if (this.connection != null) {
                                    this.connection.config = this.config;
                                }
                                listener.onDataReceived(bytes);
                            }
                            //做解析相关
                            if (this.listener != null) {
                                PacketData packetData = PacketParser.parse(bytes);
                                // Only packets whose status is not OK are handed on, on the main
                                // looper, through DataNotifier.
                                if (packetData.status != StatusCode.OK) {
                                    new Handler(Looper.getMainLooper()).post(new DataNotifier(this, packetData));
                                }
                            }
                        }
                    }
                    // The sleep runs whether or not data arrived, so each pass does at most one
                    // read.
                    Thread.sleep(200L);
                } catch (IOException e) {
                    // Any failure, including an interrupt, closes the connection and returns,
                    // ending the thread.
                    e.printStackTrace();
                    close();
                    return;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    close();
                    return;
                } catch (Exception pe) {
                    pe.printStackTrace();
                    close();
                    return;
                }
            }
        }
    }
}

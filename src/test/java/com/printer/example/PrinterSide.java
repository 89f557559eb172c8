/*
 * Test helpers that play the printer's end of Robolectric's Bluetooth socket. They get the named
 * remote device and reach the shared RFCOMM socket. They feed reply bytes into the app's input
 * stream and read what the app wrote to its output stream. They also poll conditions while
 * draining the main looper, so that work posted by the app's background threads runs.
 */
package com.printer.example;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Looper;

import java.io.InputStream;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/**
 * The printer's side of Robolectric's Bluetooth socket, for the tests.
 */
public final class PrinterSide {
    public static final String ADDRESS = "00:11:22:33:44:55";

    public static BluetoothDevice printer() {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
        // The name is set so that screens show "Printer"; the tests compare against "Printer|"
        // plus ADDRESS or "Printer [" plus ADDRESS.
        shadowOf(device).setName("Printer");
        return device;
    }

    /** Robolectric hands every RFCOMM connect the same socket. */
    public static BluetoothSocket socket() throws Exception {
        return printer().createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
    }

    /** Feeds one reply and waits until the app has read it, so that replies stay apart. */
    public static void reply(int... bytes) throws Exception {
        BluetoothSocket socket = socket();
        for (int b : bytes) {
            // Each int is written as one byte, keeping its low 8 bits.
            shadowOf(socket).getInputStreamFeeder().write(b);
        }
        shadowOf(socket).getInputStreamFeeder().flush();
        InputStream appSide = socket.getInputStream();
        // The app has read the bytes once nothing is left to read, so the next reply cannot merge
        // with this one into a single read.
        waitFor(() -> available(appSide) == 0);
    }

    public static byte[] read(int count) throws Exception {
        InputStream sink = shadowOf(socket()).getOutputStreamSink();
        // Blocks until the app has written at least count bytes; waitFor fails after about 5 s if
        // it never does.
        waitFor(() -> available(sink) >= count);
        byte[] bytes = new byte[count];
        sink.read(bytes);
        return bytes;
    }

    private static int available(InputStream stream) {
        try {
            return stream.available();
        } catch (Exception e) {
            return 0;
        }
    }

    /** Runs the main looper until the app's threads have done what is awaited. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 100 rounds of 50 ms, about 5 s. After each sleep the main looper is idled, so
        // that toasts and view changes posted by background threads take effect.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // One last idle runs work posted just after the condition became true; then the condition
        // must hold or the test fails.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }
}

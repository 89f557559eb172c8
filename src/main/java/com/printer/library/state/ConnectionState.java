/*
 * Integer connection states compared with Connection.getState and with listener status values.
 */
package com.printer.library.state;

/**
 * Connection states, the same values that PrinterListener reports as status.
 */
public final class ConnectionState {
    public static final int DISCONNECTED = 0;
    public static final int CONNECTED = 1;
}

/*
 * Callbacks a printer listener implements: connection status changes and raw received bytes.
 */
package com.a.a.f.listener;

import com.a.a.b.connection.Connection;

public interface PrinterListener {
    void onStatusChanged(Connection conn, int status);

    void onDataReceived(byte[] bytes);
}

/*
 * Connection factory that returns a new BluetoothConnection on every call; MainActivity then sets
 * its config before sending.
 */
package com.a.a.e.connectionfactory;

import com.a.a.b.connection.BluetoothConnection;
import com.a.a.b.connection.Connection;

public final class BluetoothConnectionFactory extends ConnectionFactory {
    @Override
    public final Connection createConnection() {
        return new BluetoothConnection();
    }
}

/*
 * Declares the one factory method that hands callers a Connection.
 */
package com.a.a.e.connectionfactory;

import com.a.a.b.connection.Connection;

public abstract class ConnectionFactory {
    public abstract Connection createConnection();
}

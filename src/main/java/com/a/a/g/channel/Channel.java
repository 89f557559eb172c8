/*
 * Base for a channel built around a public Connection field; subclasses route sending, writing and
 * disconnecting through that field.
 */
package com.a.a.g.channel;

import com.a.a.b.connection.Connection;

public abstract class Channel<T> {
    public Connection connection;

    public abstract void send(T t) throws Exception;

    public abstract void disconnect();

    public abstract void write(byte[] bytes);
}

/*
 * Channel that forwards each call to its connection field. send passes its argument to connect and
 * does nothing while the field is null; disconnect and write need the field set.
 */
package com.a.a.g.channel;

public final class DefaultChannel extends Channel {

    @Override
    public final void disconnect() {
        connection.disconnect();
    }

    @Override
    public final void send(Object obj) throws Exception {
        if (connection != null) {
            connection.connect(obj);
        }
    }

    @Override
    public final void write(byte[] bytes) {
        connection.write(bytes);
    }
}

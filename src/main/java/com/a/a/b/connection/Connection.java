/*
 * Abstract transport with a config of type T. A caller connects, writes bytes, sets a result
 * listener, reads state and disconnects.
 */
package com.a.a.b.connection;

import com.a.a.h.codec.ResultCallback;

/**
 * 连接方式服务
 *  T--连接配置相关
 */
public abstract class Connection<T> {
    public T config;

    private String name = "";

    int state;

    public abstract void connect(T config) throws Exception;

    public abstract void write(final byte[] data);

    public abstract void disconnect();


    public abstract void setListener(ResultCallback listener);

    public abstract int getState();
}

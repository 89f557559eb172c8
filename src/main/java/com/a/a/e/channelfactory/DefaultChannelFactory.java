/*
 * Channel factory whose createChannel returns a new DefaultChannel on every call, with its
 * connection field still null.
 */
package com.a.a.e.channelfactory;

import com.a.a.g.channel.Channel;
import com.a.a.g.channel.DefaultChannel;

public final class DefaultChannelFactory extends ChannelFactory {
    @Override
    public final Channel createChannel() {
        return new DefaultChannel();
    }
}

/*
 * Declares the one factory method that hands callers a Channel.
 */
package com.a.a.e.channelfactory;

import com.a.a.g.channel.Channel;

public abstract class ChannelFactory {
    public abstract Channel createChannel();
}

/*
 * Single-method callback that hands one parsed PacketData to its implementer.
 */
package com.a.a.h.codec;

import com.a.a.a.device.PacketData;

public interface ResultCallback {
    void onResult(PacketData packetData);
}

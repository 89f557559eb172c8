/*
 * Carries one parsed reply: its type byte, its status byte and a flag for an OK status.
 */
package com.a.a.a.device;

/**
 * One printer reply, as PacketParser reads it.
 */
public final class PacketData {
    public int type;
    public int status;
    public boolean success;
}

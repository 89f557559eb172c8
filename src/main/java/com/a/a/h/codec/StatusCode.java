/*
 * Values that PacketParser compares the first two reply bytes against.
 */
package com.a.a.h.codec;

/**
 * Reply types (byte 0) and the status that means no fault (byte 1).
 */
public final class StatusCode {
    public static final int OK = 0;
    public static final int PRINT_RESULT = 1;
    public static final int STATUS = 2;
    public static final int STATUS_REPORT = 3;
}

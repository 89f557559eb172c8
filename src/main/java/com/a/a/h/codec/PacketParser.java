/*
 * Turns raw reply bytes into a PacketData, and a PacketData into a short line of text. parse reads
 * at most the first two bytes, so any bytes after them are ignored. format names the three known
 * reply types and adds either "ok" or the status in hex.
 */
package com.a.a.h.codec;

import com.a.a.a.device.PacketData;

/**
 * A reply is byte 0 the type, byte 1 the status: OK or fault bits. Missing bytes read as 0.
 */
public final class PacketParser {
    public static PacketData parse(byte[] bytes) {
        PacketData packetData = new PacketData();
        if (bytes.length > 0) {
            // Masking with 0xFF reads the byte as unsigned, so (byte) 200 gives 200 and not -56.
            packetData.type = bytes[0] & 0xFF;
        }
        if (bytes.length > 1) {
            packetData.status = bytes[1] & 0xFF;
        }
        // success depends only on the status, so an empty or one-byte reply counts as OK.
        packetData.success = packetData.status == StatusCode.OK;
        return packetData;
    }

    public static String format(PacketData packetData) {
        String type;
        switch (packetData.type) {
            case StatusCode.PRINT_RESULT:
                type = "print result";
                break;
            case StatusCode.STATUS:
                type = "status";
                break;
            case StatusCode.STATUS_REPORT:
                type = "status report";
                break;
            default:
                type = "type " + packetData.type;
        }
        // The status is printed as two uppercase hex digits, so status 0x85 gives "fault 0x85".
        return type + (packetData.success ? ": ok" : String.format(": fault 0x%02X", packetData.status));
    }
}

/*
 * Builds readable text from a reply's status byte, for toasts after a print.
 */
package com.printer.example.util;

import com.a.a.a.device.PacketData;

public final class PrintStatusParser {
    /**
     * Status bits 0x01, 0x02 and 0x04, in that order.
     */
    private static final String[] FAULTS = {"paper out", "cover open", "overheated"};

    /**
     * "" when the status is OK, else the faults its bits name, or the status itself when it names
     * none.
     */
    public static String getStatusText(PacketData packetData) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < FAULTS.length; i++) {
            // Bit i of the status picks FAULTS[i], and bits above 0x04 are ignored here. For
            // example, 0x85 sets bits 0 and 2, giving "paper out, overheated".
            if ((packetData.status & (1 << i)) != 0) {
                text.append(text.length() == 0 ? "" : ", ").append(FAULTS[i]);
            }
        }
        // The raw status is shown only when no named bit matched and the status is not OK. So 0x08
        // gives "fault 0x08", and status 0 gives "".
        if (text.length() == 0 && !packetData.success) {
            text.append(String.format("fault 0x%02X", packetData.status));
        }
        return text.toString();
    }
}

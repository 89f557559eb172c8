/*
 * Converts between byte arrays and uppercase hex text, two characters per byte. Output from
 * toHexString parses back with fromHexString, since base-16 parsing accepts uppercase digits.
 */
package com.a.a.h.codec;

public final class HexUtil {
    private static byte[][] table = new byte[][]{
            {100, 56, 84, -126, 70, 34, 49, 98, 67, 119}, {57, 73, 84, 67, 84, -126, 23, 55, -109, -120},
            {49, 87, 36, 85, 6, -120, 119, 4, 116, 66}, {89, 22, -107, 85, 103, 25, -104, 16, 80, -107},
            {41, 120, 100, 86, 7, -126, 82, 66, 7, 69}, {68, 9, 71, 39, -106, 84, 73, 23, 70, 114},
            {70, 68, 23, 22, 88, 9, 121, -125, -122, 22}, {117, -124, 22, 7, 68, -103, -125, 17, 70, 54},
            {116, -126, -105, 119, 119, -127, 7, 69, 50, 100}, {18, -125, 57, 80, 8, 48, 66, 52, 7, -106}};

    /**
     * Formats only the first bufferLength bytes, so bufferLength must not exceed buffer.length.
     * %02x prints a byte's unsigned value: -1 becomes FF and 10 becomes 0A.
     */
    public static String toHexString(byte[] buffer, int bufferLength) {
        StringBuilder hex = new StringBuilder();
        for (int i = 0; i < bufferLength; i++) {
            String result = String.format("%02x", buffer[i]);
            hex.append(result.toUpperCase());
        }

        return hex.toString();
    }

    /**
     * Odd-length input gets a leading 0 so that every pair parses: "ABC" becomes "0ABC" and yields
     * {0x0A, 0xBC}. Each pair is read as base 16 and narrowed to a byte, so "FF" gives -1.
     */
    public static byte[] fromHexString(String hexString) {
        String tmpString = hexString;
        int len = hexString.length();
        byte[] buffer = null;
        int index = 0;
        if ((len & 1) == 1) {
            buffer = new byte[((len + 1) / 2)];
            tmpString = "0" + tmpString;
        } else {
            buffer = new byte[(len / 2)];
        }
        int i = 0;
        // The loop is bounded by the original length but still covers the padded string: for
        // length 3, i takes 0 and 2, which reads both pairs.
        while (i < len) {
            buffer[index] = (byte) Integer.parseInt(tmpString.substring(i, i + 2), 16);
            i += 2;
            index++;
        }
        return buffer;
    }
}

package com.torrorix.tpms.tools;

public class HexUtil {
    /**
     * Unsigned value of a byte, 0..255.
     */
    public static int byte2Int(byte b) {
        return b & 0xFF;
    }

    /**
     * Two upper-case hex digits of the low byte: 10 gives "0A", -96 gives "A0".
     */
    public static String int2HexZero(int v) {
        // Masking first keeps negative values at two digits. Without it, -96 would format as
        // "FFFFFFA0".
        return String.format("%02X", v & 0xFF);
    }

    public static String byteToHex(byte b) {
        return int2HexZero(b);
    }
}

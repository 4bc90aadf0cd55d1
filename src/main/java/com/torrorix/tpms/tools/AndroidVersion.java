package com.torrorix.tpms.tools;

import android.os.Build;

public class AndroidVersion {
    /**
     * True from Android 12 (API 31), which needs the BLUETOOTH_SCAN and BLUETOOTH_CONNECT
     * permissions.
     */
    public static boolean isAndroid12() {
        // VERSION_CODES.S is 31, so API 31 itself counts.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;
    }
}

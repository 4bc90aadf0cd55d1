package com.torrorix.tpms.enums;

/**
 * Output channel(s) an intensity command is sent to.
 */
public enum DeviceControlType {
    /**
     * DeviceControlTypeAB targets channels A and B together.
     */
    DeviceControlTypeA, DeviceControlTypeB, DeviceControlTypeAB;
}

/*
 * Callback for each validated BleAdvertiseInfo that BluetoothControl dispatches, typed as Object.
 */
package com.torrorix.tpms.blueUtils;

public interface BluetoothListener {
    void onReceiveData(Object data);
}

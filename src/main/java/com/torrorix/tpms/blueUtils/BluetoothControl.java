/*
 * Holds the single Bluetooth adapter and runs BLE scans that match one service UUID. Advertisement
 * bytes are parsed into BleAdvertiseInfo objects, cached by device address, and sent to registered
 * BluetoothListeners. The usual path is initBT, then the enable dialog if needed, then
 * receiveActivityResult, then startScan. BlueService then repeats scanLeDevice on a timer.
 * appBecomeActive replays the cache, and connect and disconnect are handed to a lazily made
 * BleControl. The listener list and the cache are plain unsynchronized collections shared by the
 * scan callback and the public methods.
 */
package com.torrorix.tpms.blueUtils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.os.ParcelUuid;
import android.util.Log;
import android.widget.Toast;

import com.blankj.utilcode.util.PermissionUtils;
import com.torrorix.tpms.R;
import com.torrorix.tpms.dataModels.BleAdvertiseInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

@SuppressLint("NewApi")
public class BluetoothControl {

    /**
     * Used by BlueService as the period of its rescan timer.
     */
    static final int RESEARCH_TIME_INTERVAL = 3000;
    /**
     * The scan filter in scanLeDevice accepts only advertisers of this service UUID.
     */
    public static final UUID JA_SERVICE_UUID = UUID.fromString("0000fbb0-0000-1000-8000-00805f9b34fb");
    /**
     * Lets receiveActivityResult tell this enable request apart from other activity results.
     */
    private static final int ENABLE_BLUETOOTH_REQ_CODE = 1234;
    private static final String blueTag = "blueTag";

    private static volatile BluetoothControl singleton = null;


    /**
     * Double-checked locking: the volatile field makes the instance built inside the lock visible
     * to threads that skip the lock.
     */
    public static BluetoothControl getInstance() {
        if (singleton == null) {
            synchronized (BluetoothControl.class) {
                if (singleton == null) {
                    singleton = new BluetoothControl();
                }
            }
        }
        return singleton;
    }

    private BluetoothManager bluetoothManager;
    private BluetoothAdapter bluetoothAdapter;
    private BleControl bleControl;
    private final byte[] sendAddr = new byte[]{(byte) 0xcc, (byte) 0xcc, (byte) 0xcc, (byte) 0xcc};

    private List<BTDeviceInfo> deviceInfos = new ArrayList<>();
    private List<BluetoothListener> mListeners = new ArrayList<>();
    /**
     * Cache of parsed advertisements keyed by MAC address. This class only adds or updates
     * entries, so each address seen keeps its last parse.
     */
    private Map<String, BleAdvertiseInfo> blueMaps=new HashMap<>();

    /**
     * Throws ClassCastException unless the context is an Activity, which initBT needs whenever it
     * must launch the enable dialog.
     */
    private Activity getBaseActivity(Context context) {
        return (Activity) context;
    }

    /**
     * The adapter is fetched once and kept. If it is missing or off, the system enable dialog
     * opens, and the caller's onActivityResult must forward to receiveActivityResult for scanning
     * to start.
     */
    public void initBT(Context context) {
        bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager != null && bluetoothAdapter == null) {
            bluetoothAdapter = bluetoothManager.getAdapter();
        }
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            //请求用户开启
            Intent openBT = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            getBaseActivity(context).startActivityForResult(openBT, ENABLE_BLUETOOTH_REQ_CODE);
            //结果在receiveActivityResult中处理
        } else {
            initScanner();
            if (!bluetoothAdapter.isMultipleAdvertisementSupported()) {
                Log.d(blueTag, "Device does not support BLE advertisement.");
            }
        }
    }

    public boolean isBTEnable() {
        if (bluetoothAdapter != null) {
            return bluetoothAdapter.isEnabled();
        }
        return false;
    }

    /**
     * Only a result carrying ENABLE_BLUETOOTH_REQ_CODE is handled. On RESULT_OK, startScan re-runs
     * initBT, which now finds the adapter enabled.
     */
    public void receiveActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        if (requestCode == ENABLE_BLUETOOTH_REQ_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                startScan(context);
            } else {
                Toast.makeText(context, context.getResources().getString(R.string.please_open_system_bluetooth), Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void startScan(Context context) {
        // Without fine location permission no scan starts, and any running scan on scanCallback is
        // stopped instead.
        if (PermissionUtils.isGranted(Manifest.permission.ACCESS_FINE_LOCATION)) {
            initBT(context);
            scanLeDevice();
        } else {
            stopScan();
        }
    }

    private void initScanner() {

    }

    /**
     * Returns silently while the adapter is off. Otherwise it starts a scan with the shared
     * scanCallback, so results from every call arrive in the same handler.
     */
    public void scanLeDevice() {
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            return;
        }
        ScanFilter.Builder filterBuilder = new ScanFilter.Builder();
        //设置需要查找的UUID
        filterBuilder.setServiceUuid(ParcelUuid.fromString(JA_SERVICE_UUID.toString()));
        ScanFilter filter = filterBuilder.build();
        //查找的过滤器
        List<ScanFilter> filters = new ArrayList<>();
        filters.add(filter);
        //设置查找方式
        ScanSettings settings = createScanSetting();
        bluetoothAdapter.getBluetoothLeScanner().startScan(filters, settings, scanCallback);
    }

    public ScanSettings createScanSetting() {
        ScanSettings.Builder builder = new ScanSettings.Builder();
        builder.setScanMode(ScanSettings.SCAN_MODE_LOW_POWER);
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            // CALLBACK_TYPE_ALL_MATCHES is only set from API 23. It reports every matching
            // advertisement, not just the first sighting, so repeated packets keep refreshing the
            // cache.
            builder.setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES);
        }
        return builder.build();
    }

    public void stopScan() {
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            return;
        }
        bluetoothAdapter.getBluetoothLeScanner().stopScan(scanCallback);
    }

    private ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
            BluetoothDevice device = result.getDevice();
            String deviceName = device.getName();
            String deviceAdd = device.getAddress();

            ScanRecord scanRecord = result.getScanRecord();

            // The whole raw advertisement is handed to BleAdvertiseInfo. Records of 26 bytes or
            // fewer are dropped, while 27 or more are parsed.
            byte[] bytes = scanRecord.getBytes();
            if (deviceAdd!=null) {
                Log.d("address", deviceAdd);
            }
            if (bytes.length > 26) {
                if (deviceAdd!=null){
                    // A known address re-parses its existing object in place, so listeners keep
                    // receiving the same instance per device.
                    BleAdvertiseInfo info=blueMaps.get(deviceAdd);
                    if (info!=null){
                        info.parseBytes(bytes);
                    }else{
                        info=new BleAdvertiseInfo(bytes);
                        blueMaps.put(deviceAdd,info);
                    }
                    // Listeners hear only records whose getIsCheckOK is true; failed parses stay
                    // cached but are not sent.
                    if (info.getIsCheckOK()){
                        for (BluetoothListener listener:mListeners){
                            if (listener!=null){
                                listener.onReceiveData(info);
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            // No report delay is set in createScanSetting, so results come through onScanResult,
            // and batches are only passed to super.
            super.onBatchScanResults(results);
        }

        @Override
        public void onScanFailed(int errorCode) {
            // Scan failures go only to super, and nothing reports them to listeners.
            super.onScanFailed(errorCode);
        }
    };

    /**
     * Copies len bytes one at a time; an offset plus len past either array's end throws
     * ArrayIndexOutOfBoundsException.
     */
    private void copyByte(byte[] dest, int destOffSet, byte[] source, int sOffset, int len) {
        for (int i = 0; i < len; i++) {
            dest[destOffSet + i] = source[sOffset + i];
        }
    }

    private BTDeviceInfo currentDeviceInfo;
    private List<BTDeviceInfo> deviceConfigs;
    private boolean isAdded;
    /**
     * A match needs both the same deviceId and an equal localName. The local isAdded shadows the
     * field of the same name, which stays untouched.
     */
    private boolean isContainDevice(int deviceId, String localName) {
        boolean isAdded = false;
        for (int i = 0; i < deviceInfos.size(); i++) {
            BTDeviceInfo deviceInfo = deviceInfos.get(i);
            if (deviceInfo.deviceId == deviceId && deviceInfo.localName.equals(localName)) {
                isAdded = true;
                break;
            }
        }
        return isAdded;
    }

    /**
     * BleControl is built on first use, and later connect and disconnect calls share it.
     */
    private BleControl getBleControl() {
        if (bleControl == null) {
            bleControl = new BleControl();
        }
        return bleControl;
    }

    public BluetoothDevice getBluetoothDeviceByAddress(String address) {
        if (bluetoothAdapter != null) {
            // Returns null until initBT has obtained an adapter; getRemoteDevice rejects a
            // malformed address with IllegalArgumentException.
            return bluetoothAdapter.getRemoteDevice(address);
        }
        return null;
    }

    public void connectDevice(BluetoothDevice device, Context context) {

        getBleControl().connectDevice(device, context);
    }

    public void disConnectDevice() {
        getBleControl().disConnectDevice();
    }

    /**
     * Matching is by reference, so adding the same listener twice has no effect. A null listener
     * can be stored, which is why dispatch checks for null.
     */
    public void addListener(BluetoothListener listener) {
        boolean isContain = false;
        for (BluetoothListener listenerTmp : mListeners) {
            if (listenerTmp == listener) {
                isContain = true;
                break;
            }
        }
        if (!isContain) {
            mListeners.add(listener);
        }
    }

    /**
     * Removes only the first reference-equal entry; a null argument is ignored.
     */
    public void removeListener(BluetoothListener listener) {
        if (listener == null) {
            return;
        }
        int index = -1;
        for (int i = 0; i < mListeners.size(); i++) {
            BluetoothListener listenerTmp = mListeners.get(i);
            if (listenerTmp == listener) {
                index = i;
                break;
            }
        }
        if (index != -1) {
            mListeners.remove(index);
        }
    }

    /**
     * Resends every cached record that passed its check, so a screen returning to the foreground
     * gets current data without waiting for new advertisements.
     */
    public void appBecomeActive() {
        for (String address:blueMaps.keySet()){
            BleAdvertiseInfo info=blueMaps.get(address);
            if (info!=null&&info.getIsCheckOK()){
                for (BluetoothListener listener:mListeners){
                    if (listener!=null){
                        listener.onReceiveData(info);
                    }
                }
            }
        }
    }

}

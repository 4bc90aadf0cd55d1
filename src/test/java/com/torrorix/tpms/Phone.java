package com.torrorix.tpms;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Set;

/** Robolectric as the phone: the user has allowed location and Bluetooth, and the adapter is on. */
final class Phone {

    /** The started MainActivity's lifecycle, to leave the app and come back. */
    static ActivityController<MainActivity> app;

    /**
     * Singletons are dropped first so the new activity builds fresh ones. Permissions and the
     * adapter are set before setup, so MainActivity sees them from its first lifecycle call.
     */
    static MainActivity start() {
        newProcess();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter.getDefaultAdapter().enable();
        app = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return app.get();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A sensor advertisement: flags, service fbb0, then maker data whose bytes 11 to 25 are battery, pressure,
     * temperature, event flag, sensor volts, checksum 1, date, checksum 2, radio volts and the address, the code's
     * first byte at 25. By the rule in BleAdvertiseInfo's comments checksum 1 is the NOT of the XOR of bytes 11-15,
     * 23 and 24, checksum 2 the NOT of the sum of bytes 11-15, checksum 1, 24 and 25, both mod 256.
     */
    static byte[] advertisement(String code, int battery, int pressure, int temperature, int flag) {
        // Bytes 0-2 are the flags and 3-6 the 16-bit service list with fbb0 stored little-endian.
        // Byte 7 is the length, 23, of bytes 8 to 30, and byte 8 is the maker data type 0xFF, for
        // 31 bytes in all. The zeros at 16, 18 and 23-25 are filled below.
        int[] b = {2, 1, 6, 3, 3, 0xB0, 0xFB, 23, 0xFF, 0, 1, battery, pressure, temperature, flag, 33, 0, 0x35, 0, 33,
                0x11, 0x22, 0x33, 0, 0, 0, 0, 0, 0, 0, 0};
        // The code goes in reversed: "C3B2A1" puts 0xC3 at 25, 0xB2 at 24 and 0xA1 at 23.
        for (int i = 0; i < 3; i++) {
            b[25 - i] = Integer.parseInt(code.substring(2 * i, 2 * i + 2), 16);
        }
        // ~ on an int sets the high bits too, so & 0xFF keeps one byte. For "C3B2A1" with 100, 40,
        // 80, 0 the XOR is 46, so byte 16 is 0xD1.
        b[16] = ~(b[11] ^ b[12] ^ b[13] ^ b[14] ^ b[15] ^ b[23] ^ b[24]) & 0xFF;
        // This sums byte 16, so it must come after the line above. For the same example the sum is
        // 835 and byte 18 is 0xBC.
        b[18] = ~(b[11] + b[12] + b[13] + b[14] + b[15] + b[16] + b[24] + b[25]) & 0xFF;
        byte[] record = new byte[b.length];
        for (int i = 0; i < b.length; i++) {
            // The cast keeps the low eight bits, so 128 to 255 become negative bytes with the same
            // bits.
            record[i] = (byte) b[i];
        }
        return record;
    }

    /** The radio hears the record from the device: each scan the app registered gets it. Returns how many did. */
    static int advertise(byte[] record, String deviceAddress) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        ScanResult result = new ScanResult(adapter.getRemoteDevice(deviceAddress), ScanRecord.parseFromBytes(record),
                -50, SystemClock.elapsedRealtimeNanos());
        // Only scans the app has started are here. With none, nothing hears the record and 0 is
        // returned.
        Set<ScanCallback> callbacks = shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks();
        for (ScanCallback callback : callbacks) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
        // Runs what the callbacks posted, and anything they delay by up to 20 ms, before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        return callbacks.size();
    }

    /** The phone can play the app's raw sound with this id. */
    static void canPlay(int rawId) {
        Context context = RuntimeEnvironment.getApplication();
        // The MediaPlayer shadow needs media info for a data source before a player can use it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, Uri.parse("android.resource://"
                + context.getPackageName() + "/" + rawId)), new ShadowMediaPlayer.MediaInfo());
    }

    /** Each test is a new process: no singleton may keep the last test's app, adapter, views or receivers. */
    private static void newProcess() {
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        // Each name is a class under com.torrorix.tpms with a static field called singleton. A
        // renamed class or field makes the reflection throw at start.
        for (String name : new String[] {"blueUtils.BluetoothControl", "blueUtils.DeviceManager", "managers.AppManager",
                "managers.CarsManager", "managers.PositionNamesManager", "managers.SettingManager", "managers.SoundPlayer",
                "managers.SpeechManager", "managers.TireSettingManager", "managers.TranslationManager", "managers.UrlsManager"}) {
            ReflectionHelpers.setStaticField(ReflectionHelpers.loadClass(Phone.class.getClassLoader(),
                    "com.torrorix.tpms." + name), "singleton", null);
        }
    }
}

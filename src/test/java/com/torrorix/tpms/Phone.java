package com.torrorix.tpms;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import com.torrorix.tpms.blueUtils.BluetoothControl;

/** Robolectric as the phone: the user has allowed location and Bluetooth, and the adapter is on. */
final class Phone {

    static MainActivity start() {
        // A started app builds its Bluetooth control anew, on this app's adapter.
        ReflectionHelpers.setStaticField(BluetoothControl.class, "singleton", null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter.getDefaultAdapter().enable();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}

package com.torrorix.tpms;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** Robolectric as the phone: the user has allowed location and Bluetooth, and the adapter is on. */
final class Phone {

    /** The started MainActivity's lifecycle, to leave the app and come back. */
    static ActivityController<MainActivity> app;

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

    /** Each test is a new process: no singleton may keep the last test's app, adapter, views or receivers. */
    private static void newProcess() {
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        for (String name : new String[] {"blueUtils.BluetoothControl", "blueUtils.DeviceManager", "managers.AppManager",
                "managers.CarsManager", "managers.PositionNamesManager", "managers.SettingManager", "managers.SoundPlayer",
                "managers.SpeechManager", "managers.TireSettingManager", "managers.TranslationManager", "managers.UrlsManager"}) {
            ReflectionHelpers.setStaticField(ReflectionHelpers.loadClass(Phone.class.getClassLoader(),
                    "com.torrorix.tpms." + name), "singleton", null);
        }
    }
}

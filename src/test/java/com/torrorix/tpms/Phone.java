package com.torrorix.tpms;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.os.Looper;

import com.torrorix.tpms.blueUtils.BluetoothControl;
import com.torrorix.tpms.managers.CarsManager;
import com.torrorix.tpms.managers.PositionNamesManager;
import com.torrorix.tpms.managers.SettingManager;
import com.torrorix.tpms.managers.SpeechManager;
import com.torrorix.tpms.managers.TireSettingManager;
import com.torrorix.tpms.managers.TranslationManager;
import com.torrorix.tpms.managers.UrlsManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Robolectric as the phone: the user has allowed location and Bluetooth, and the adapter is on. */
final class Phone {

    static MainActivity start() {
        // Robolectric gives each test a fresh app but keeps static fields: drop the app's
        // singletons that hold the last app's Bluetooth adapter, speech engine, car and language.
        for (Class<?> c : new Class<?>[]{BluetoothControl.class, SpeechManager.class, TireSettingManager.class,
                SettingManager.class, CarsManager.class, PositionNamesManager.class, TranslationManager.class,
                UrlsManager.class}) {
            ReflectionHelpers.setStaticField(c, "singleton", null);
        }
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

/*
 * Holds app-wide settings in two forms: three public in-memory fields on a singleton, which return
 * to the constructor defaults each time the process starts, and getter/setter pairs stored in the
 * private "setting" SharedPreferences file. Each accessor fetches the preferences again through
 * ContextVal's application context. Each setter uses commit, which writes synchronously before it
 * returns. MeFragment sets bleInputType before opening the exchange screen, and SpeechManager
 * writes isJpan and reads the park flag.
 */
package com.torrorix.tpms.managers;

import android.content.Context;
import android.content.SharedPreferences;

import com.torrorix.tpms.enums.BleInputType;
import com.torrorix.tpms.tools.ContextVal;

public class SettingManager {
    /**
     * The three public fields are in memory only and are not saved to preferences, so a new
     * process starts again from the constructor values.
     */
    public boolean hasFactoryPsw;
    /**
     * Starts as BleInputTypeHand; MeFragment switches it to BleInputTypeExChange, and it keeps
     * that value until something assigns it again.
     */
    public BleInputType bleInputType;
    /**
     * Written by SpeechManager.onInit from the locale's country code, only when the speech engine
     * starts up successfully.
     */
    public boolean isJpan;

    private static volatile SettingManager singleton;

    public static SettingManager getInstance() {
        if (SettingManager.singleton == null) {
            synchronized (SettingManager.class) {
                if (SettingManager.singleton == null) {
                    SettingManager.singleton = new SettingManager();
                }
            }
        }

        return SettingManager.singleton;
    }

    /**
     * The constructor is public, so an instance made directly has its own in-memory fields, while
     * its persisted values still come from the same preferences file.
     */
    public SettingManager() {
        this.bleInputType = BleInputType.BleInputTypeHand;
        this.hasFactoryPsw = false;
        this.isJpan = false;
    }

    public String getCurrentCarId() {
        Context appContext = ContextVal.getAppContext();
        SharedPreferences sharedPreferences = appContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
        // Returns "" when no car id has been stored yet.
        return sharedPreferences.getString("currentCarId", "");
    }

    public void setCurrentCarId(String carId) {
        Context appContext = ContextVal.getAppContext();
        SharedPreferences sharedPreferences = appContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("currentCarId", carId);
        // commit blocks the calling thread until the value is written to storage.
        editor.commit();
    }

    public long getAppStartTime() {
        Context appContext = ContextVal.getAppContext();
        SharedPreferences sharedPreferences = appContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
        // Returns 0 when no start time has been stored yet.
        return sharedPreferences.getLong("startTime", 0);
    }

    public void setAppStartTime(long startTime) {
        Context appContext = ContextVal.getAppContext();
        SharedPreferences sharedPreferences = appContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong("startTime", startTime);
        editor.commit();
    }

    public int getNotificationId() {
        Context appContext = ContextVal.getAppContext();
        SharedPreferences sharedPreferences = appContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
        // Returns 0 when no notification id has been stored yet.
        return sharedPreferences.getInt("notification_id", 0);
    }

    public void setNotificationId(int notificationId) {
        Context appContext = ContextVal.getAppContext();
        SharedPreferences sharedPreferences = appContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("notification_id", notificationId);
        editor.commit();
    }

    public boolean getIsCarPark() {
        Context appContext = ContextVal.getAppContext();
        SharedPreferences sharedPreferences = appContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
        // Defaults to true, so until something stores false, SpeechManager.addText drops every
        // announcement.
        return sharedPreferences.getBoolean("is_car_park", true);
    }

    /**
     * 设置停车状态
     * @param isCarPark true：停车状态，不进行语音播报； false：开车状态
     */
    public void setIsCarPark(boolean isCarPark) {
        Context appContext = ContextVal.getAppContext();
        SharedPreferences sharedPreferences = appContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("is_car_park", isCarPark);
        editor.commit();
    }
}

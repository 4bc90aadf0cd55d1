/*
 * Sets up app-wide state on launch and tracks whether the app is in the foreground. onCreate
 * forces light mode, sets ContextVal, prepares speech, records the first-launch time, clears the
 * running notification and applies the saved language. Lifecycle callbacks keep AppManager's
 * activity list and a count of started activities. When the count drops to 0, leaveApp marks the
 * app as backgrounded, broadcasts "kAppInOutNotification" and posts a running notification. The
 * next activity start reverses this in back2App and wakes Bluetooth.
 */
package com.torrorix.tpms;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.torrorix.tpms.blueUtils.BluetoothControl;
import com.torrorix.tpms.managers.AppManager;
import com.torrorix.tpms.managers.SettingManager;
import com.torrorix.tpms.managers.SpeechManager;
import com.torrorix.tpms.managers.TireSettingManager;
import com.torrorix.tpms.tools.ContextVal;
import com.torrorix.tpms.tools.LanguageHelper;
import com.torrorix.tpms.tools.MainHandler;
import com.torrorix.tpms.tools.NotificationHelper;

import java.util.Date;

public class JAApplication extends Application{
    /**
     * Number of activities started but not yet stopped. Zero means no screen is visible.
     */
    private int appCount = 0;
    private boolean isRunInBackground = false;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("application","application");
        // Set before any activity is created, so every screen starts in the non-night theme.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        initBackgroundCallBack();
        // ContextVal first holds the application. onActivityResumed later replaces the first
        // context with the resumed activity.
        ContextVal.setContext(this);
        ContextVal.setAppContext(this);
        SpeechManager.getInstance().setup();

        setupAppStartTime();

        // Notification 10000 is the id leaveApp posts its running notice under, so one still
        // showing from an earlier background period is cleared.
        NotificationHelper.cancelNotification(10000);

        LanguageHelper.changeAppLanguage(this, LanguageHelper.getLanguageLocal(this));

    }

    private void initBackgroundCallBack() {
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
                AppManager.getAppManager().addActivity(activity);
            }

            @Override
            public void onActivityStarted(@NonNull Activity activity) {
                // When activity A opens B, B is started (count 2) before A is stopped (count 1),
                // so moving between screens never reaches 0 or fires a background event.
                appCount++;
                // The flag limits back2App to the first start after leaving the app.
                if (isRunInBackground) {
                    back2App(activity);
                }
            }

            @Override
            public void onActivityResumed(@NonNull Activity activity) {
                ContextVal.setContext(activity);
            }

            @Override
            public void onActivityPaused(@NonNull Activity activity) {

            }

            @Override
            public void onActivityStopped(@NonNull Activity activity) {
                appCount--;
                if (appCount == 0) {
                    leaveApp(activity);
                }
            }

            @Override
            public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(@NonNull Activity activity) {
                AppManager.getAppManager().removeActivity(activity);
            }
        });
    }

    private void back2App(Activity activity) {
        isRunInBackground = false;
        ContextVal.setIsRunInBackground(false);

        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
        Intent intent = new Intent("kAppInOutNotification");
        intent.putExtra("isEnterBackground", false);
        localBroadcastManager.sendBroadcast(intent);

        Log.d("app","back2App");
        // Removes the running notice that leaveApp posted under the same id.
        NotificationHelper.cancelNotification(10000);

        BluetoothControl.getInstance().appBecomeActive();

    }

    private void leaveApp(Activity activity) {
        isRunInBackground = true;
        ContextVal.setIsRunInBackground(true);

        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
        Intent intent = new Intent("kAppInOutNotification");
        intent.putExtra("isEnterBackground", true);
        localBroadcastManager.sendBroadcast(intent);

        Log.d("app","leaveApp");
        Toast.makeText(this,getString(R.string.leave_app_tip), Toast.LENGTH_LONG).show();
        NotificationHelper.addRunningNotification(10000, getString(R.string.ibar_is_running));
    }

    private void startNotiTimer() {
        MainHandler.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Each run reposts itself at the end, so once started it repeats every 3000 ms
                // with nothing shown that stops it.
                if (TireSettingManager.getInstance().getIsOpenDialogReport()) {
                    NotificationHelper.addNotification(2, ContextVal.getAppContext().getString(R.string.app_name),
                            JAApplication.this.getString(R.string.ibar_is_running));
                }

                SpeechManager.getInstance().addText("你好吗?",2);
                startNotiTimer();
            }
        }, 3000);
    }

    private void setupAppStartTime() {

        long startTime = SettingManager.getInstance().getAppStartTime();
        // A stored 0 means no start time yet, so only the first launch records one, and later
        // launches keep it. DatePickerActivity's all-dates button reads this value as its begin.
        if (startTime == 0) {
            Date date = new Date();
            startTime = date.getTime();

            SettingManager.getInstance().setAppStartTime(startTime);
        }
    }

    public boolean getIsRunInBackground() {
        return isRunInBackground;
    }
}

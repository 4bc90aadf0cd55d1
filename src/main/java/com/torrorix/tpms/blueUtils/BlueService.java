/*
 * Keeps BLE scanning alive in the background as a started, unbound foreground service. Each timer
 * tick calls BluetoothControl.scanLeDevice every RESEARCH_TIME_INTERVAL. A looping sound_silent
 * track plays while the app reports it is in the background, toggled by the local
 * "kAppInOutNotification" broadcast. onCreate promotes the service to foreground, and every
 * onStartCommand rebuilds the timer and the receiver. onDestroy unregisters the receiver, frees
 * the player and sends a global destroy broadcast.
 */
package com.torrorix.tpms.blueUtils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.torrorix.tpms.R;
import com.torrorix.tpms.tools.CustomTimer;

public class BlueService extends Service {
    private static final int SERVICE_ID = 0x01;
    MediaPlayer mediaPlayer;
    CustomTimer timer;

    public BlueService() {

    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not offered, so the service runs only through startService-style starts.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if(Build.VERSION.SDK_INT<18){
            startForeground(SERVICE_ID,new Notification());
        }else if (Build.VERSION.SDK_INT<26){
            startForeground(SERVICE_ID,new Notification());
        }else {
            // From API 26 a notification needs a channel, so one is created first. If the manager
            // is null, startForeground is not called at all.
            NotificationManager manager=(NotificationManager)getSystemService(NOTIFICATION_SERVICE);
            String channelId="channel";
            String channalName="iBar";
            int importance=NotificationManager.IMPORTANCE_NONE;
            NotificationChannel channel=new NotificationChannel(channelId,channalName,importance);
            if (manager!=null){
                manager.createNotificationChannel(channel);
                startForeground(SERVICE_ID,new Notification.Builder(this,channelId).build());
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start command replaces the timer and the receiver, so repeated starts leave one of
        // each. START_STICKY lets the system restart the service with a null intent, which is
        // harmless because the intent is never read.
        startTimer();
        addNotifications();
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        removeNotifications();
        if (mediaPlayer!=null){
            mediaPlayer.release();
            mediaPlayer=null;
        }
        Log.d("timer","onDestroy");
        // This goes through the Context's global broadcast, not localBroadcastManager, so
        // listeners must register with a Context receiver.
        sendBroadcast(new Intent("com.blue.service.destory"));
    }

    /**
     * The player is created once and reused; stopMusic only pauses it, so a later call resumes the
     * same looping player.
     */
    private void playMusic(){
        if (mediaPlayer==null){
            mediaPlayer=MediaPlayer.create(this, R.raw.sound_silent);
            mediaPlayer.setLooping(true);
        }
        mediaPlayer.start();
    }

    private void stopMusic(){
        if (mediaPlayer!=null){
            mediaPlayer.pause();
        }
    }

    private void timeReach(){
        Log.d("timer","timeReach service");
        BluetoothControl.getInstance().scanLeDevice();
    }

    private void stopTimer(){
        if (timer!=null){
            timer.stopTimer();
            timer=null;
        }
    }

    private void startTimer() {
        // Stopping first keeps a second onStartCommand from leaving an old timer still firing
        // alongside the new one.
        stopTimer();
        timer = new CustomTimer(BluetoothControl.RESEARCH_TIME_INTERVAL, true);
        timer.callBack = new CustomTimer.CustomTimerCallBack() {
            @Override
            public void timerCallback(CustomTimer timer) {
                timeReach();
            }
        };
        timer.startTimer(true);
    }


    private BroadcastReceiver broadcastReceiver;
    private LocalBroadcastManager localBroadcastManager;
    private void addNotifications() {
        Log.d("timer","addNotifications");
        // Unregistering the previous receiver first prevents duplicate registrations, which would
        // run playMusic or stopMusic twice per broadcast.
        removeNotifications();
        localBroadcastManager= LocalBroadcastManager.getInstance(BlueService.this);
        IntentFilter intentFilter=new IntentFilter("kAppInOutNotification");
        broadcastReceiver=new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("kAppInOutNotification")){
                    Log.d("timer","isEnterBackground");
                    // A missing extra defaults to false and is treated as coming to the
                    // foreground, which pauses playback.
                    if (intent.getBooleanExtra("isEnterBackground",false)){
                        playMusic();
                    }else{
                        stopMusic();
                    }
                }
            }
        };
        localBroadcastManager.registerReceiver(broadcastReceiver,intentFilter);
    }

    private void removeNotifications() {
        if (localBroadcastManager!=null) {
            localBroadcastManager.unregisterReceiver(broadcastReceiver);
        }
    }

}

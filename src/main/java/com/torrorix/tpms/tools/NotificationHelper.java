/*
 * Posts and removes this app's status-bar notifications through the system NotificationManager,
 * using the application context from ContextVal. Both posting methods run in the same order:
 * vibrate the device, register a high-importance channel with its own vibration off on Android O
 * and later, then build a notification whose tap opens MainActivity and post it under the caller's
 * id. addNotification posts a dismissible alert and records its id in SettingManager.
 * addRunningNotification posts one the user cannot swipe away, and cancelNotification removes
 * either kind given the same id.
 */
package com.torrorix.tpms.tools;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.os.Build;
import android.os.Vibrator;

import androidx.core.app.NotificationManagerCompat;

import com.torrorix.tpms.MainActivity;
import com.torrorix.tpms.R;
import com.torrorix.tpms.managers.SettingManager;

public class NotificationHelper {
    /**
     * 添加常规通知
     */
    public static void addNotification(int notyId, String channelId, String content) {
        Context context = ContextVal.getAppContext();
        // The vibration runs before the try block, so it still fires if building or posting the
        // notification later throws.
        playNotificationVibrate(context);

        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .build();

        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        // Channels exist only from Android O on, and creating a channel again with an existing id
        // does not change that channel's importance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(channelId, channelId, importance);
            mChannel.setName(context.getString(R.string.app_name));
            mChannel.setDescription(channelId);
            mChannel.setShowBadge(true);

            mChannel.enableVibration(false);
            mNotificationManager.createNotificationChannel(mChannel);

            builder = new Notification.Builder(context, channelId);
        } else {
            // Older versions have no channels, so priority set on the builder stands in for
            // channel importance.
            builder = new Notification.Builder(context).setPriority(Notification.PRIORITY_HIGH);
        }

        try {
            Intent intent = new Intent(context, MainActivity.class);
            // Request code 0 keeps this PendingIntent separate from the one built with code 1 in
            // addRunningNotification.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
            builder.setContentIntent(pendingIntent)
                    .setContentTitle(context.getString(R.string.notification_title))
                    .setContentText(content)
                    .setAutoCancel(true).setWhen(System.currentTimeMillis())
                    .setOngoing(false).setShowWhen(true).setSmallIcon(R.mipmap.app_logo);
            Notification notification = builder.build();

            // Only this method stores the id in SettingManager; the id of the running notification
            // is not recorded.
            SettingManager.getInstance().setNotificationId(notyId);
            mNotificationManager.notify(notyId, notification);

        } catch (Exception e) {

        }
    }

    //保持挂起通知
    public static void addRunningNotification(int notyId, String content) {
        Context context = ContextVal.getAppContext();
        playNotificationVibrate(context);

        // The channel id is the localized app name, so it follows the app language and a separate
        // channel is created for each distinct name.
        String channelId = ContextVal.getAppContext().getString(R.string.app_name);
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(channelId, channelId, importance);
            mChannel.setName(context.getString(R.string.app_name));
            mChannel.setDescription(channelId);
            mChannel.setShowBadge(true);

            mChannel.enableVibration(false);
            mNotificationManager.createNotificationChannel(mChannel);

            builder = new Notification.Builder(context, channelId);
        } else {
            builder = new Notification.Builder(context).setPriority(Notification.PRIORITY_HIGH);
        }

        try {
            Intent intent = new Intent(context, MainActivity.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 1, intent, PendingIntent.FLAG_IMMUTABLE);
            builder.setContentIntent(pendingIntent)
                    .setContentTitle(content)
                    .setAutoCancel(false).setWhen(System.currentTimeMillis())
                    .setOngoing(false).setShowWhen(true).setSmallIcon(R.mipmap.app_logo);
            Notification notification = builder.build();
            // These flags are set on the built notification, so they apply even though the builder
            // was given setOngoing(false); the notification stays until cancelNotification removes
            // it.
            notification.flags |= (Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT);
            mNotificationManager.notify(notyId, notification);

        } catch (Exception e) {

        }
    }

    /**
     * 取消指定通知
     */
    public static void cancelNotification(int notyId) {
        Context context = ContextVal.getAppContext();
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancelling an id that has no posted notification does nothing.
        mNotificationManager.cancel(notyId);
    }

    /**
     * 判断是否开启了通知
     */
    public static boolean isNotificationEnabled() {
        Context context = ContextVal.getAppContext();
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
        // Reports the app-wide notification switch, not the state of any single channel.
        return notificationManagerCompat.areNotificationsEnabled();
    }

    /**
     * 开启通知设置
     */
    public static void openNotificationSetting() {
        Context context = ContextVal.getAppContext();
        CommonUtil.toSelfSetting(context);
    }

    /**
     * 播放通知振动
     */
    private static void playNotificationVibrate(final Context context) {
        final Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // Pattern entries alternate wait and vibrate times, so this waits 500 ms and then vibrates
        // 500 ms; -1 plays the pattern once without repeating.
        v.vibrate(new long[]{500, 500}, -1);
    }
}

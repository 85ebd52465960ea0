/*
 * Reacts to any broadcast it receives by marking the five-minute wait timer as finished in the
 * app's shared preferences. It stores the local time the timer finished, then posts a
 * sound-enabled notification telling the driver the passenger will now be charged. The intent's
 * action and extras are never read, so every delivery has the same effect. The preference keys
 * written here are the hand-off to screens that read them later.
 */
package com.tech.linez.brixlanedriver.services;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.tech.linez.brixlanedriver.R;
import com.tech.linez.brixlanedriver.utils.NotificationHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class AppBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Mark the five-minute wait as finished and notify the driver
        String currentDateTimeString = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").format(Calendar.getInstance().getTime());
        // Uses the same preference file name as the messaging and cancel-ride services, so every
        // value written here is visible to them.
        SharedPreferences sharedPreferences = context.getSharedPreferences("app_shared_preference", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("is_five_minutes_timer_finished", true);
        // The value is formatted as MM/dd/yyyy HH:mm:ss in the device's default time zone and
        // locale, and is stored as a string rather than a timestamp.
        editor.putString("timer_finished_time", currentDateTimeString);
        // commit writes synchronously, so both values are on disk before the notification appears;
        // its boolean result is ignored.
        editor.commit();
        sendSimpleNotification(context, "5 Min Wait Has Exceed", "Now the passenger will be charged.");
    }

    private void sendSimpleNotification(Context context, String contentTitle, String contentText) {
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // On the app's channel, which NotificationHelper creates: Android 8 and above need one
        // for the notification to show.
        new NotificationHelper(context);
        // Passing the channel id lets the same builder work both below and above Android 8.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, NotificationHelper.CHANNEL_ID);
        notificationBuilder.setSmallIcon(getNotificationIcon());
        // An empty title is left unset instead of being shown as a blank line.
        if (contentTitle.length() > 0) {
            notificationBuilder.setContentTitle(contentTitle);
        }
        notificationBuilder.setContentText(contentText);
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setSound(soundUri);
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Uses notification id 0, so a new id-0 notification from this app replaces any earlier
        // one still showing.
        mNotificationManager.notify(0, notificationBuilder.build());
    }

    private int getNotificationIcon() {
        // On Android 5.0 and above the transparent drawable is used; older versions get the other
        // drawable.
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.pic_notification_transparent : R.drawable.pic_notification;
    }

}

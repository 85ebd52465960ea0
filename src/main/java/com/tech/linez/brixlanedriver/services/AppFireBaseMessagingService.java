/*
 * Receives Firebase Cloud Messaging tokens and data messages for the driver app. Tokens are saved
 * to shared preferences. Each data message is dispatched on its "title" value to a handler that
 * may store booking details, send an in-app broadcast, open a screen, or post a notification. All
 * broadcasts use the "unique_name" action and are told apart by extras such as notification_name
 * or receiver_status. The shared preference file "app_shared_preference" is the state shared with
 * screens and other services, which read request_id, registration_id and is_logged_in from it.
 */
package com.tech.linez.brixlanedriver.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.tech.linez.brixlanedriver.R;
import com.tech.linez.brixlanedriver.activities.LoginScreen;
import com.tech.linez.brixlanedriver.activities.MainScreen;
import com.tech.linez.brixlanedriver.utils.NotificationHelper;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class AppFireBaseMessagingService extends FirebaseMessagingService {

    /**
     * Stores each refreshed token under registration_id, which CancelRideService later sends to
     * the server. A new token overwrites the old one.
     */
    @Override
    public void onNewToken(@NonNull String token) {
        super.onNewToken(token);
        Log.d("Registration_ID", "Refreshed token received");
        SharedPreferences sharedPreferences = getSharedPreferences("app_shared_preference",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("registration_id", token);
        editor.commit();
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        // Only the data payload is read; a notification payload, if present, is ignored here.
        Map<String, String> receivedMessage = remoteMessage.getData();
        String notificationName = receivedMessage.get("title");
        String notificationMessage = receivedMessage.get("text");
        // Messages missing either "title" or "text" are dropped with no broadcast or notification.
        if (notificationName == null ||
                notificationMessage == null) {
            return;
        }
        newMessageReceived(notificationName, notificationMessage);
    }

    /**
     * Dispatches on an exact, case-sensitive match of the title. A title with no matching case
     * leaves preferences and screens untouched. For most cases the message text is a JSON array of
     * strings whose layout depends on the case.
     */
    private void newMessageReceived(String notificationName, String fcmMessage) {
        Log.d("fcm", "Title: " + notificationName + "Message: " + fcmMessage);
        SharedPreferences sharedPreferences_my = getSharedPreferences("app_shared_preference", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor_my = sharedPreferences_my.edit();
        switch (notificationName) {
            // Expects at least six elements: request id, pickup, drop-off, pickup latitude, pickup
            // longitude and request type, in that order.
            case "New Booking Received":
                JSONArray jsonArray = null;
                try {
                    jsonArray = new JSONArray(fcmMessage);
                    Log.d("dev_fcm_message", "Size: " + jsonArray.length());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Copies each element into a plain String array by position, so later code indexes
                // by fixed slot.
                String[] arrayData = new String[jsonArray.length()];
                for (int i = 0; i < jsonArray.length(); i++) {
                    try {
                        arrayData[i] = jsonArray.getString(i);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                String requestId = arrayData[0];
                String pick_up = arrayData[1];
                String drop_off = getString(R.string.message_guide_driver);
                // An empty drop-off keeps the guide message instead. For example, ["R1","Main
                // St","","1.2","3.4","T"] stores the guide text as request_drop_off.
                if (arrayData[2].length() > 0) {
                    drop_off = arrayData[2];
                }
                String pick_up_latitude = arrayData[3];
                String pick_up_longitudes = arrayData[4];
                String request_type = arrayData[5];
                editor_my.putString("request_id", requestId);
                editor_my.putString("request_pick_up", pick_up);
                editor_my.putString("request_drop_off", drop_off);
                editor_my.putString("pick_up_latitude", pick_up_latitude);
                editor_my.putString("pick_up_longitude", pick_up_longitudes);
                editor_my.putString("request_type", request_type);

                // Defaults to false, so if screens never set the flag, the activity-launch branch
                // below is taken.
                boolean is_app_in_foreground = sharedPreferences_my.getBoolean("is_app_in_foreground", false);
                if (is_app_in_foreground) {
                    // Committing before broadcasting ensures that a screen reacting to the
                    // broadcast can read the new request details from preferences.
                    editor_my.commit();
                    // Foreground screens listen on this action string; every broadcast in this
                    // class shares it and is told apart by its extras. Each goes to this app alone.
                    Intent intent = new Intent("unique_name");
                    intent.putExtra("receiver_status", notificationName);
                    intent.putExtra("app_life_status", "app_life_status_foreground");
                    intent.putExtra("request_id", requestId);
                    intent.setPackage(getPackageName());
                    getApplicationContext().sendBroadcast(intent);
                } else {
                    // Committed before the activity starts, so MainScreen finds the stored request
                    // on launch.
                    editor_my.commit();
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.setComponent(new ComponentName(getApplicationContext().getPackageName(), MainScreen.class.getName()));
                    // NEW_TASK is required to start an activity from a service context, which has
                    // no task of its own.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("request_id", requestId);
                    // Tells MainScreen the request arrived while the app was not in the
                    // foreground.
                    intent.putExtra("is_request_from_back_ground", true);
                    getApplicationContext().startActivity(intent);
                }
                break;

            // Unlike a new booking, this broadcast carries notification_name rather than
            // receiver_status, and nothing is saved to preferences.
            case "Booking Confirmed":
                JSONArray confirmationArray = null;
                try {
                    confirmationArray = new JSONArray(fcmMessage);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String[] confirmationData = new String[confirmationArray.length()];
                for (int i = 0; i < confirmationArray.length(); i++) {
                    try {
                        confirmationData[i] = confirmationArray.getString(i);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                final Intent confirmedIntent = new Intent("unique_name");
                confirmedIntent.putExtra("notification_name", notificationName);
                // Index 1 of the confirmation payload is the amount sent on as an extra; index 0
                // is the request id.
                confirmedIntent.putExtra("INTENT_EXTRA_pamount", confirmationData[1]);
                confirmedIntent.setPackage(getPackageName());
                getApplicationContext().sendBroadcast(confirmedIntent);
                break;

            case "Booking Not Confirmed":
                final Intent notConfirmedIntent = new Intent("unique_name");
                notConfirmedIntent.putExtra("notification_name", notificationName);
                notConfirmedIntent.setPackage(getPackageName());
                getApplicationContext().sendBroadcast(notConfirmedIntent);
                break;

            // The array's index 1 holds the passenger's message text, so at least two elements are
            // needed.
            case "Chat Message":
                JSONArray chatArray = null;
                try {
                    chatArray = new JSONArray(fcmMessage);
                    Log.d("dev_fcm_message", "Size: " + chatArray.length());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String[] chatData = new String[chatArray.length()];
                for (int i = 0; i < chatArray.length(); i++) {
                    try {
                        chatData[i] = chatArray.getString(i);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                final Intent chatIntent = new Intent("unique_name");
                chatIntent.putExtra("notification_name", notificationName);
                chatIntent.putExtra("passenger_message", chatData[1]);
                chatIntent.setPackage(getPackageName());
                getApplicationContext().sendBroadcast(chatIntent);
                break;

            // Sets both notification_name and receiver_status, so listeners keyed on either extra
            // see the cancellation. A user-visible notification follows the broadcast.
            case "Booking CANCELLED":
                final Intent cancelledIntent = new Intent("unique_name");
                cancelledIntent.putExtra("notification_name", notificationName);
                cancelledIntent.putExtra("receiver_status", notificationName);
                cancelledIntent.putExtra("is_booking_cancelled", true);
                cancelledIntent.setPackage(getPackageName());
                getApplicationContext().sendBroadcast(cancelledIntent);
                // On Android 8 and above the notification goes through NotificationHelper's
                // builder with id 1. Older versions use the compat builder with id 0, so the two
                // paths never replace each other's notifications.
                if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                    NotificationHelper notificationHelper = new NotificationHelper(getBaseContext());
                    Notification.Builder builder = notificationHelper.getNotification(getString(R.string.title_ride_status),
                            getString(R.string.message_passenger_cancelled));
                    notificationHelper.getManager().notify(1, builder.build());
                }else{
                    sendSimpleNotification(getString(R.string.title_ride_status),
                            getString(R.string.message_passenger_cancelled));
                }
                break;

            // Also flags is_booking_cancelled and forwards the raw message text, so listeners can
            // show the same value the notification does.
            case "Booking Charged":
                final Intent chargedIntent = new Intent("unique_name");
                chargedIntent.putExtra("notification_name", notificationName);
                chargedIntent.putExtra("receiver_status", notificationName);
                chargedIntent.putExtra("is_booking_cancelled", true);
                chargedIntent.putExtra("intent_fcm_message", fcmMessage);
                chargedIntent.setPackage(getPackageName());
                getApplicationContext().sendBroadcast(chargedIntent);
                if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                    NotificationHelper notificationHelper = new NotificationHelper(getBaseContext());
                    // The body is the first string resource, the raw message, a space, then the
                    // second string resource. For example, a message "5.00" becomes part one +
                    // "5.00 " + part two.
                    Notification.Builder builder = notificationHelper.getNotification(getString(R.string.title_fcm_ride_cancelled),
                            getString(R.string.message_cancel_ride_fcm_1)+ fcmMessage+" "+
                                    getString(R.string.message_cancel_ride_fcm_2));
                    notificationHelper.getManager().notify(1, builder.build());
                }else{
                    sendSimpleNotification(getString(R.string.title_fcm_ride_cancelled),
                            getString(R.string.message_cancel_ride_fcm_1)+ fcmMessage+" "+
                                    getString(R.string.message_cancel_ride_fcm_2));
                }
                break;

            // Marks the driver as logged out before stopping location updates and opening the
            // login screen, so a later check of is_logged_in sees false.
            case "New Login Detected":
                editor_my.putBoolean("is_logged_in", false);
                editor_my.commit();
                try {
                    // A failure to stop the location service is logged and swallowed, so the login
                    // screen still opens.
                    Intent mServiceIntent = new Intent(getApplicationContext(), UpdateLocationServeis.class);
                    stopService(mServiceIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Intent loginIntent = new Intent(getApplicationContext(), LoginScreen.class);
                loginIntent.setAction(Intent.ACTION_MAIN);
                loginIntent.addCategory(Intent.CATEGORY_HOME);
                loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // Each setFlags call replaces the previous flags. The flags that take effect are
                // NEW_TASK and CLEAR_TASK, which clears the existing activities from the task so
                // LoginScreen becomes its only activity.
                loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(loginIntent);
                break;

            // Shows the title itself as the notification text under the app name; the message text
            // is not used.
            case "Investigation Complete":
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationHelper notificationHelper = new NotificationHelper(getBaseContext());
                    Notification.Builder builder = notificationHelper.getNotification(getString(R.string.app_name),
                            notificationName);
                    notificationHelper.getManager().notify(1, builder.build());
                } else {
                    sendSimpleNotification(getString(R.string.app_name), notificationName);
                }
                break;
        }
    }

    /**
     * Called in this class only on versions below Android 8, where the builder works without a
     * channel id. An empty title is left unset.
     */
    private void sendSimpleNotification(String contentTitle, String contentText) {
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this);
        notificationBuilder.setSmallIcon(getNotificationIcon());
        if (contentTitle.length() > 0) {
            notificationBuilder.setContentTitle(contentTitle);
        }
        notificationBuilder.setContentText(contentText);
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setSound(soundUri);
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Uses id 0, the same id as AppBroadcastReceiver's notification, so either one replaces
        // the other while it is still showing.
        mNotificationManager.notify(0, notificationBuilder.build());
    }

    /**
     * On Android 5.0 and above this returns pic_notification, otherwise the transparent drawable,
     * which is the reverse of AppBroadcastReceiver's mapping.
     */
    private int getNotificationIcon() {
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.pic_notification : R.drawable.pic_notification_transparent;
    }
}

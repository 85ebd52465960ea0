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

/**
 * Receives push messages whose data holds "title" and "text"; the title selects the action and the
 * text carries its payload.
 */
public class AppFireBaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onNewToken(@NonNull String token) {
        super.onNewToken(token);
        Log.d("Registration_ID", "Refreshed token received");
        SharedPreferences sharedPreferences = getSharedPreferences("app_shared_preference",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Stored token is read back later, for example by CancelRideService as registration_id.
        editor.putString("registration_id", token);
        editor.commit();
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Map<String, String> receivedMessage = remoteMessage.getData();
        String notificationName = receivedMessage.get("title");
        String notificationMessage = receivedMessage.get("text");
        // Messages without both data keys are dropped with no action.
        if (notificationName == null ||
                notificationMessage == null) {
            return;
        }
        newMessageReceived(notificationName, notificationMessage);
    }

    /**
     * Dispatches on the exact title string; titles not listed here are ignored.
     */
    private void newMessageReceived(String notificationName, String fcmMessage) {
        Log.d("fcm", "Title: " + notificationName + "Message: " + fcmMessage);
        SharedPreferences sharedPreferences_my = getSharedPreferences("app_shared_preference", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor_my = sharedPreferences_my.edit();
        // Each case writes preferences through editor_my only where it commits; unmatched titles
        // leave it uncommitted.
        switch (notificationName) {
            case "New Booking Received":
                JSONArray jsonArray = null;
                try {
                    // Payload is a JSON array of strings; for a booking, index 0 is the request
                    // id, 1 pick-up, 2 drop-off, 3 and 4 pick-up coordinates, 5 the request type.
                    jsonArray = new JSONArray(fcmMessage);
                    Log.d("dev_fcm_message", "Size: " + jsonArray.length());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // If parsing failed jsonArray is still null and this line throws; an array with
                // fewer than six entries throws further down.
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
                // Empty drop-off falls back to the guide text, so a blank drop-off is never
                // stored.
                String drop_off = getString(R.string.message_guide_driver);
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

                // The flag is kept by the screens; when it is false the app is treated as
                // backgrounded.
                boolean is_app_in_foreground = sharedPreferences_my.getBoolean("is_app_in_foreground", false);
                if (is_app_in_foreground) {
                    // Commit before broadcasting so the receiver reads the new request from
                    // preferences.
                    editor_my.commit();
                    final String uniqueName = "unique_name";
                    // Foreground screens listen on this action string; every broadcast in this
                    // class shares it and is told apart by its extras. Each goes to this app alone.
                    Intent intent = new Intent(uniqueName);
                    intent.putExtra("receiver_status", notificationName);
                    intent.putExtra("app_life_status", "app_life_status_foreground");
                    intent.putExtra("request_id", requestId);
                    intent.setPackage(getPackageName());
                    getApplicationContext().sendBroadcast(intent);
                } else {
                    editor_my.commit();
                    // From the background the main screen is launched directly; NEW_TASK is
                    // required when starting an activity from a non-activity context.
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.setComponent(new ComponentName(getApplicationContext().getPackageName(), MainScreen.class.getName()));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("request_id", requestId);
                    intent.putExtra("is_request_from_back_ground", true);
                    getApplicationContext().startActivity(intent);
                }
                break;

            case "Booking Confirmed":
                JSONArray jsonArray2 = null;
                try {
                    jsonArray2 = new JSONArray(fcmMessage);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String[] arrayData2 = new String[jsonArray2.length()];
                for (int i = 0; i < jsonArray2.length(); i++) {
                    try {
                        arrayData2[i] = jsonArray2.getString(i);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                String request_id = arrayData2[0];
                String pamount = arrayData2[1];
                final String uniqueName2 = "unique_name";
                final Intent intentIntent2 = new Intent(uniqueName2);
                intentIntent2.putExtra("notification_name", notificationName);
                // Index 1 of the confirmation payload is the amount sent on as an extra.
                intentIntent2.putExtra("INTENT_EXTRA_pamount", arrayData2[1]);
                intentIntent2.setPackage(getPackageName());
                getApplicationContext().sendBroadcast(intentIntent2);
                break;

            case "Booking Not Confirmed":
                final String uniqueName3 = "unique_name";
                final Intent intentIntent3 = new Intent(uniqueName3);
                intentIntent3.putExtra("notification_name", notificationName);
                intentIntent3.setPackage(getPackageName());
                getApplicationContext().sendBroadcast(intentIntent3);
                break;

            case "Chat Message":
                JSONArray jsonArray3 = null;
                try {
                    jsonArray3 = new JSONArray(fcmMessage);
                    Log.d("dev_fcm_message", "Size: " + jsonArray3.length());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String[] arrayData3 = new String[jsonArray3.length()];
                for (int i = 0; i < jsonArray3.length(); i++) {
                    try {
                        arrayData3[i] = jsonArray3.getString(i);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                String request_id3 = arrayData3[0];
                String passenger_message3 = arrayData3[1];
                final String uniqueName6 = "unique_name";
                final Intent intentIntent6 = new Intent(uniqueName6);
                intentIntent6.putExtra("notification_name", notificationName);
                // Index 1 holds the passenger's chat text; index 0 is the request id.
                intentIntent6.putExtra("passenger_message", arrayData3[1]);
                intentIntent6.setPackage(getPackageName());
                getApplicationContext().sendBroadcast(intentIntent6);
                break;

            case "Booking CANCELLED":
                final String uniqueName7 = "unique_name";
                final Intent intentIntent7 = new Intent(uniqueName7);
                intentIntent7.putExtra("notification_name", notificationName);
                intentIntent7.putExtra("receiver_status", notificationName);
                // The cancelled flag lets the listening screen reset the ride state.
                intentIntent7.putExtra("is_booking_cancelled", true);
                intentIntent7.setPackage(getPackageName());
                getApplicationContext().sendBroadcast(intentIntent7);
                // Android 8 and above need a notification channel, supplied by NotificationHelper;
                // older versions use the plain builder.
                if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                    NotificationHelper notificationHelper = new NotificationHelper(getBaseContext());
                    Notification.Builder builder = notificationHelper.getnotifictaion(getString(R.string.title_ride_status),
                            getString(R.string.message_passenger_cancelled));
                    // Id 1 is shared by every channel notification here, so each replaces the
                    // last.
                    notificationHelper.getManager().notify(1, builder.build());
                }else{
                    sendSimpleNotification(getString(R.string.title_ride_status),
                            getString(R.string.message_passenger_cancelled));
                }
                break;

            case "Booking Charged":
                final String notificationName8 = "unique_name";
                final Intent intent8 = new Intent(notificationName8);
                intent8.putExtra("notification_name", notificationName);
                intent8.putExtra("receiver_status", notificationName);
                // Charged bookings also set the cancelled flag, so listeners clear the ride the
                // same way as a cancellation.
                intent8.putExtra("is_booking_cancelled", true);
                // Raw payload is passed on and also spliced into the text between the two message
                // strings.
                intent8.putExtra("intent_fcm_message", fcmMessage);
                intent8.setPackage(getPackageName());
                getApplicationContext().sendBroadcast(intent8);
                if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                    NotificationHelper notificationHelper = new NotificationHelper(getBaseContext());
                    Notification.Builder builder = notificationHelper.getnotifictaion(getString(R.string.title_fcm_ride_cancelled),
                            getString(R.string.message_cancel_ride_fcm_1)+ fcmMessage+" "+
                                    getString(R.string.message_cancel_ride_fcm_2));
                    notificationHelper.getManager().notify(1, builder.build());
                }else{
                    sendSimpleNotification(getString(R.string.title_fcm_ride_cancelled),
                            getString(R.string.message_cancel_ride_fcm_1)+ fcmMessage+" "+
                                    getString(R.string.message_cancel_ride_fcm_2));
                }
                break;

            case "New Login Detected":
                // Another device signed in: mark logged out, stop location updates, then return to
                // login.
                editor_my.putBoolean("is_logged_in", false);
                editor_my.commit();
                try {
                    Intent mServiceIntent = new Intent(getApplicationContext(), UpdateLocationServeis.class);
                    stopService(mServiceIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Intent intent10 = new Intent(getApplicationContext(), LoginScreen.class);
                intent10.setAction(Intent.ACTION_MAIN);
                intent10.addCategory(Intent.CATEGORY_HOME);
                intent10.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent10.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // Each setFlags replaces the previous value, so only NEW_TASK with CLEAR_TASK
                // takes effect, giving a fresh task with the login screen alone.
                intent10.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent10);
                break;

            case "Investigation Complete":
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationHelper notificationHelper = new NotificationHelper(getBaseContext());
                    Notification.Builder builder = notificationHelper.getnotifictaion(getString(R.string.app_name),
                            notificationName);
                    notificationHelper.getManager().notify(1, builder.build());
                } else {
                    sendSimpleNotification(getString(R.string.app_name), notificationName);
                }
                break;
        }
    }

    /**
     * Pre-Oreo fallback; id 0 keeps it separate from the channel notifications with id 1.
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
        mNotificationManager.notify(0, notificationBuilder.build());
    }

    private int getNotificationIcon() {
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        // Icon choice is the reverse of the one in AppBroadcastReceiver.
        return useWhiteIcon ? R.drawable.pic_notification : R.drawable.pic_notification_transparent;
    }
}

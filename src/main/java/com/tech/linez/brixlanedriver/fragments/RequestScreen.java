/*
 * Shows an incoming ride request to the driver for 15 seconds, with a looping ringtone and a
 * countdown ring, then reports the driver's answer to the server. onCreateView reads the driver,
 * registration and request IDs from the "app_shared_preference" store, starts the countdown and
 * starts CancelRideService. An accept tap, a decline tap or the timer running out calls
 * runAPIUpdateRideStatus with ACCEPTED, REJECTED or EXPIRED. A successful accept chains into
 * runAPIGetBookingDetail, which builds a Booking and swaps in JobStartScreen, while rejections and
 * expiries return to MainScreen. While the fragment is resumed, a broadcast receiver watches for a
 * "Booking CANCELLED" notice and leaves the request.
 */
package com.tech.linez.brixlanedriver.fragments;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.github.pavlospt.CircleView;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.tech.linez.brixlanedriver.R;
import com.tech.linez.brixlanedriver.activities.MainScreen;
import com.tech.linez.brixlanedriver.app_database.AppDatabase;
import com.tech.linez.brixlanedriver.interfaces.OnClickOneButtonAlertDialog;
import com.tech.linez.brixlanedriver.models.Booking;
import com.tech.linez.brixlanedriver.models.RatingModel;
import com.tech.linez.brixlanedriver.services.CancelRideService;
import com.tech.linez.brixlanedriver.utils.Constants;
import com.tech.linez.brixlanedriver.utils.HelperAlertDialogMessage;
import com.tech.linez.brixlanedriver.utils.HelperNetworkConnectivity;
import com.tech.linez.brixlanedriver.utils.HelperRequestQueue;
import com.tech.linez.brixlanedriver.utils.HelperToastMessage;
import com.tech.linez.brixlanedriver.utils.HelperUpdateTLS;
import com.tech.linez.brixlanedriver.utils.NotificationHelper;

import io.paperdb.Paper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestScreen extends Fragment implements View.OnClickListener, OnClickOneButtonAlertDialog {

    private View fragment_view;
    private TextView tv_request_type, tv_pick_up_location;
    private Button btn_accept, btn_decline;
    private CircularProgressBar circular_progressbar;
    private CircleView tv_timer_value;
    /**
     * Read once in onCreateView; each becomes an empty string when its preference key is missing.
     */
    private String driver_id,registration_id, request_id;
    private MediaPlayer media_player;
    /**
     * Set to null by onFinish, so later cancel calls are skipped once the countdown has already
     * ended.
     */
    private CountDownTimer count_down_timer;
    private boolean is_booking_expired = false;
    /**
     * These two flags make each button send its status request at most once, however often it is
     * tapped.
     */
    private boolean is_btn_accept_pressed = false;
    private boolean is_btn_reject_pressed = false;
    /**
     * Created in onCreateView and reused later by the status response handler and by onDestroy, so
     * it must exist before either of them runs.
     */
    SharedPreferences.Editor editor;
    /**
     * Filled by runAPIGetBookingDetail just before showJobScreen hands it on, and null until then.
     */
    private Booking booking_detail;
    private boolean is_app_kill=true;



    public RequestScreen() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Must be inflated before initialization(), which looks up every view inside this layout.
        fragment_view = inflater.inflate(R.layout.fragment_request_screen, container, false);

        // initialization
        initialization();

        // retrieve user credentials
        Paper.init(getContext());
        // The same preference file is written again by onClick, the status response and the
        // receiver, so all of them share these keys.
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(
                "app_shared_preference", Context.MODE_PRIVATE);
        driver_id = sharedPreferences.getString("driver_id", "");
        registration_id=sharedPreferences.getString("registration_id","");
        request_id = sharedPreferences.getString("request_id", "");
        // "Loading..." stays on screen when no pickup has been stored yet.
        tv_pick_up_location.setText(sharedPreferences.getString("request_pick_up", "Loading..."));
        tv_request_type.setText(sharedPreferences.getString("request_type", "") + " Ride Request");
        // Runs after initialization() because the timer writes straight into the timer text and
        // the progress ring.
        startRequestTimer();

        // Recall Services For Canceling status
        try {
            editor = sharedPreferences.edit();
            // "is_kill" stays false while this screen is alive; onDestroy sets it back to true.
            editor.putBoolean("is_kill", false);
            editor.commit();

            // Any failure while writing the flag or starting the service is swallowed, and the
            // view is still returned.
            Intent intent = new Intent(getContext(), CancelRideService.class);
            getContext().startService(intent);
        } catch (Exception e) {
        }



        return fragment_view;
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onClick(View view) {

        // stop count down timer and media player
        if (count_down_timer != null) {
            // Cancelling first means onFinish cannot send EXPIRED after the driver has already
            // answered.
            count_down_timer.cancel();
        }
        if (media_player.isPlaying() && media_player != null)
            media_player.stop();

        if (view.getId() == R.id.btn_accept) {
            if (is_btn_accept_pressed == false) {
                is_btn_accept_pressed = true;
                // Stopping CancelRideService before the request goes out happens on both the
                // accept path and the decline path.
                is_app_kill=false;

                Intent intent = new Intent(getContext(), CancelRideService.class);
                getContext().stopService(intent);

                if (HelperNetworkConnectivity.isInternetConnectivityAvailable(getContext())) {
                    runAPIUpdateRideStatus(driver_id,registration_id,request_id, "ACCEPTED", "ACCEPTED");
                } else {
                    // Offline, the status is not sent, and because the pressed flag is already
                    // set, later taps on this button do nothing.
                    HelperAlertDialogMessage.showAlertMessageWithOneButtons(getContext(), this,
                            "", "", getString(R.string.message_no_internet),
                            getString(R.string.text_try_again));
                }

                // Resets "is_driver_arrived" for the new ride; this is written even when the
                // device is offline.
                SharedPreferences.Editor editor = getActivity().getSharedPreferences("app_shared_preference", Context.MODE_PRIVATE).edit();
                editor.putBoolean("is_driver_arrived", false);
                editor.commit();
            }

            // Clear Travelled Route table

            AppDatabase appDatabase=new AppDatabase(getActivity());
            // The travelled-route table is opened, emptied and closed on every accept tap,
            // including repeat taps after the first.
            appDatabase.open();
            appDatabase.deleteTravelledRoutes();
            appDatabase.close();


        } else if (view.getId() == R.id.btn_decline) {
            if (is_btn_reject_pressed == false) {
                is_btn_reject_pressed = true;
                is_app_kill=false;

                Intent intent = new Intent(getContext(), CancelRideService.class);
                getContext().stopService(intent);

                if (HelperNetworkConnectivity.isInternetConnectivityAvailable(getContext())) {
                    runAPIUpdateRideStatus(driver_id,registration_id ,request_id, "REJECTED", "REJECTED");
                } else {
                    HelperAlertDialogMessage.showAlertMessageWithOneButtons(getContext(), this,
                            "", "", getString(R.string.message_no_internet),
                            getString(R.string.text_try_again));
                }
            }
        }
    }

    private void initialization() {
        tv_request_type = fragment_view.findViewById(R.id.tv_request_type);
        tv_pick_up_location = fragment_view.findViewById(R.id.tv_pick_up_location);
        btn_accept = fragment_view.findViewById(R.id.btn_accept);
        btn_decline = fragment_view.findViewById(R.id.btn_decline);
        tv_timer_value = fragment_view.findViewById(R.id.tv_timer_value);
        circular_progressbar = fragment_view.findViewById(R.id.circular_progressbar);
        btn_accept.setOnClickListener(this);
        btn_decline.setOnClickListener(this);
    }

    // start timer for booking request
    private void startRequestTimer() {

        // A one-element array is used because the anonymous timer class cannot reassign a captured
        // local variable, but it can change an array slot.
        final float[] progress_bar_count = {0};

        // Infinite sound until user click any button
        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);

        // Plays the device's default ringtone, falling back to the bundled raw ringtone when
        // create returns null, for example when no default ringtone can be opened.
        media_player = MediaPlayer.create(getActivity(), notification);
        if (media_player == null) {
            media_player = MediaPlayer.create(getContext(), R.raw.ringtone);
        }
        media_player.setLooping(true);
        media_player.start();

        // Runs for 15000 ms in total and ticks once per 1000 ms.
        count_down_timer = new CountDownTimer(15000L, 1000L) {
            @Override
            public void onTick(long l) {
                // Shows whole seconds left; for example, 9400 ms remaining displays "9".
                tv_timer_value.setTitleText("" + l / 1000);
                // circular progress bar
                circular_progressbar.setProgress(progress_bar_count[0] += 6.6);
                // Each tick adds 6.6, so after 10 ticks the ring is at 66 and after about 15 ticks
                // it is near 99; onFinish then forces the ring to 100.
                Log.d("request_clock_timer", "Progress Bar Value: " + progress_bar_count[0]);
            }

            @Override
            public void onFinish() {
                // Clearing the reference tells onClick, the receiver and onDestroy that there is
                // nothing left to cancel.
                count_down_timer = null;
                circular_progressbar.setProgress(100);
                Log.d("request_clock_timer", "Progress Bar Value: " + progress_bar_count[0]);
                tv_timer_value.setTitleText("0");
                // stop sound
                if (media_player.isPlaying() && media_player != null)
                    media_player.stop();

                // With no stored request_id, no status is sent and the screen stays as it is.
                if (!request_id.isEmpty()) {

                    if (HelperNetworkConnectivity.isInternetConnectivityAvailable(getContext())) {
                        runAPIUpdateRideStatus(driver_id, registration_id,request_id, "EXPIRED", "EXPIRED");
                    } else {

                        // session expire and revert to driver online screen
                        showDriverOnlineScreen("");
                    }
                }
            }
        };

        // Cancels and restarts the timer with the ring, the counter text and the shared progress
        // slot set back to 0.
        if (count_down_timer != null) {
            count_down_timer.cancel();
            tv_timer_value.setTitleText("10");
            circular_progressbar.setProgress(0);
            progress_bar_count[0] = 0;
            count_down_timer.start();
        } else {
            tv_timer_value.setTitleText("15");
            count_down_timer.start();
        }
    }

    // show job screen after accepted request
    private void showJobScreen() {
        // Requires booking_detail to be filled first; it is passed to JobStartScreen under
        // "bundle_booking_detail".
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        Fragment fragment = new JobStartScreen();

        // set data to be send to job screen
        Bundle bundle = new Bundle();
        bundle.putSerializable("bundle_booking_detail", booking_detail);
        fragment.setArguments(bundle);
        ft.replace(R.id.container_fragments_main_content, fragment);
        ft.commit();
    }

    /**
     * paymentError is "" for ordinary returns and "paymnet_error" after server code 5000;
     * finishing the host activity keeps Back from returning to this request.
     */
    private void showDriverOnlineScreen(String paymentError) {
        Intent intent = new Intent(getActivity(), MainScreen.class);
        intent.putExtra("INTENT_EXTRA_paymnet_error",paymentError);
        startActivity(intent);
        getActivity().finish();
    }


    // run API to update ride status
    private void runAPIUpdateRideStatus(final String driver_id, final String registration_id , final  String request_id, final String rideStatus, final String status_name) {

        // On devices older than Lollipop, HelperUpdateTLS is called on the activity before any
        // request is made.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            HelperUpdateTLS.updateTLS(getActivity());
        }

        // json object request parameters
        Map<String, String> postParam = new HashMap<>();
        // The body becomes, for example,
        // {"request_id":"…","status":"ACCEPTED","driver_id":"…","registration_id":"…"}. rideStatus
        // goes to the server, while status_name picks the local branch below; every caller passes
        // the same value for both.
        postParam.put("request_id", request_id);
        postParam.put("status", rideStatus);
        postParam.put("driver_id", driver_id);
        postParam.put("registration_id", registration_id);

        String url = Constants.API_NAME_UPDATE_BOOKING_RIDE_STATUS;
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, new JSONObject(postParam), new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("TAG_ChECK", response.toString());
                // The screen may have gone while the request was pending.
                if (!isAdded()) {
                    return;
                }
                JSONObject object;
                try {
                    // The reply must hold a "status" object with "code" and "message". If either
                    // is missing, a JSONException is thrown, which is only logged, and the screen
                    // stays.
                    object = response.getJSONObject("status");
                    switch (object.getString("code")) {
                        // Code 1000 clears "is_request_received" through the shared editor, then
                        // acts on status_name, shows the server message and returns.
                        case "1000":

                            // accepted or rejected, clear the request credentials
                            editor.putBoolean("is_request_received", false);
                            editor.commit();

                            if (status_name.equals("ACCEPTED")) {

                                // check rating model. if isRated=false
                                RatingModel ratingModel = new RatingModel(request_id, false);
                                // Records this request as not yet rated, stored through Paper
                                // under the key "check_rating".
                                Paper.book().write("check_rating", ratingModel);

                                // show job screen
                                runAPIGetBookingDetail(driver_id, registration_id, request_id);

                            } else if (status_name.equals("REJECTED")) {
                                // show driver online screen
                                HelperToastMessage.showMessageToast(getActivity(), getString(R.string.text_booking_cancelled));

                                // session expire and revert to driver online screen
                                showDriverOnlineScreen("");

                            } else if (status_name.equals("EXPIRED") || status_name.equals("Request Expired")) {
                                // show driver online screen
                                HelperToastMessage.showMessageToast(getActivity(), getString(R.string.text_booking_cancelled));

                                // session expire and revert to driver online screen
                                showDriverOnlineScreen("");
                            } else if (status_name.equals("Booking Cancelled")) {


                                // show driver online screen
                                HelperToastMessage.showMessageToast(getActivity(), getString(R.string.text_booking_cancelled));

                                // session expire and revert to driver online screen
                                showDriverOnlineScreen("");

                            }
                            HelperToastMessage.showSampleToast(getActivity(), object.getString("message"));
                            return;

                        // Code 4000 returns without any toast or navigation.
                        case "4000":

                            return;

                        case "5000":

                            // Code 5000 returns to MainScreen with the payment-error flag, posts a
                            // notification, then breaks out to the toast below.
                            showDriverOnlineScreen("paymnet_error");

                            // send notification
                            sendSimpleNotification("Driver App", getString(R.string.some_things_wrong));
                            break;

                    }
                    // Reached after code 5000 and for any code the switch does not match.
                    HelperToastMessage.showSampleToast(getActivity(), object.getString("message"));
                    if (object.getString("message").equals("Request Expired")) {

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // Once the fragment has been detached, no toast is shown.
                if (!isAdded()) {
                    return;
                }
                Toast.makeText(getContext(), "Server Side Error", Toast.LENGTH_SHORT).show();
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };

        // Sets a 50000 ms timeout with Volley's default retry count and backoff, so a slow server
        // can receive the same POST more than once.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(50000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        HelperRequestQueue.getRequestInstance(getActivity()).addRequest(jsonObjectRequest);

    }


    // send simple notification to user
    private void sendSimpleNotification(String title, String message) {
        Uri notification_sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // On the app's channel, which NotificationHelper creates: Android 8 and above need one.
        new NotificationHelper(getContext());
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getContext(), NotificationHelper.CHANNEL_ID);
        notificationBuilder.setSmallIcon(getNotificationIcon());
        // An empty title leaves the notification without a title line.
        if (title.length() > 0) {
            notificationBuilder.setContentTitle(title);
        }
        notificationBuilder.setContentText(message);
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setSound(notification_sound);

        NotificationManager notificationManager = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // Uses notification id 0, so a later call replaces this notice instead of adding a second
        // one.
        notificationManager.notify(0, notificationBuilder.build());
    }

    // for notification icon
    private int getNotificationIcon() {
        // From Lollipop onward the transparent icon is used; older versions get the plain one.
        boolean isNotificationIcon = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        return isNotificationIcon ? R.drawable.pic_notification_transparent : R.drawable.pic_notification;
    }

    // run API to retrieve booking detail
    private void runAPIGetBookingDetail(final String driver_id,final String registration_id, final String request_id) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            HelperUpdateTLS.updateTLS(getActivity());
        }

        // json object request parameters
        Map<String, String> postParam = new HashMap<>();
        postParam.put("request_id", request_id);
        postParam.put("driver_id", driver_id);
        postParam.put("registration_id", registration_id);

        String url = Constants.API_NAME_GET_BOOKING_DETAILS;

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, new JSONObject(postParam), new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                JSONObject object;
                Log.d("TAG", response.toString());
                try {
                    object = response.getJSONObject("status");
                    // Code 1000 needs the "request", "passenger", "rating" and "vehicle" objects
                    // with every field read below. Any missing field throws a JSONException, which
                    // is only logged, so the screen stays.
                    if (object.getString("code").equals("1000")) {

                        JSONObject requestObject = response.getJSONObject("request");
                        String booking_id = requestObject.getString("id");
                        String payment_type = requestObject.getString("payment_type");
                        String pick_up = requestObject.getString("pickup");
                        String pick_up_latitude = requestObject.getString("pickup_latitude");
                        String pick_up_longitude = requestObject.getString("pickup_longitude");
                        String destination = requestObject.getString("destination");
                        String destination_latitude = requestObject.getString("destination_latitude");
                        String destination_longitude = requestObject.getString("destination_longitude");
                        String vehicle_number_of_passengers = requestObject.getString("vehicle_number_of_passengers");
                        String is_confirm = requestObject.getString("is_confirm");

                        JSONObject passengerObject = response.getJSONObject("passenger");
                        String passenger_id = passengerObject.getString("passenger_id");
                        // This local variable shadows the parameter, so the Booking receives the
                        // passenger's registration_id, not the driver's.
                        String registration_id = passengerObject.getString("registration_id");
                        String passenger_first_name = passengerObject.getString("passenger_first_name");
                        String passenger_last_name = passengerObject.getString("passenger_last_name");
                        String email = passengerObject.getString("email");
                        String mobile = passengerObject.getString("mobile");
                        String picture = passengerObject.getString("picture");

                        JSONObject ratingObject = response.getJSONObject("rating");
                        String rating_passenger = ratingObject.getString("rating_passenger");
                        String rating_driver = ratingObject.getString("rating_driver");

                        // included wait_per_minute_fare
                        // included rate_min_fare
                        JSONObject vehicleObject = response.getJSONObject("vehicle");
                        String wait_per_minute_fare = vehicleObject.getString("wait_per_minute_fare");
                        String rate_min_fare = vehicleObject.getString("rate_min_fare");

                        // get vehicle_class_id
                        String vehicle_class_id = requestObject.getString("vehicle_class_id");



                        // include for guide for destination
                        String guide_message=getString(R.string.message_guide_driver);
                        // An empty destination is replaced by the guide message text, which then
                        // goes into the Booking's destination slot.
                        if(destination.length()>0){
                            guide_message=destination;
                        }

                        booking_detail = new Booking(booking_id, pick_up,
                                pick_up_latitude, pick_up_longitude, guide_message,
                                destination_latitude, destination_longitude, passenger_id,
                                registration_id,passenger_first_name, passenger_last_name, email, mobile,
                                picture, rating_driver, rating_passenger, "",
                                wait_per_minute_fare,
                                vehicle_number_of_passengers,
                                rate_min_fare,
                                vehicle_class_id,
                                payment_type,is_confirm);

                        Toast.makeText(getContext(), R.string.accept_ride, Toast.LENGTH_SHORT).show();


                        // booking_detail has just been assigned, which showJobScreen depends on.
                        showJobScreen();
                    } else {
                        // Any other code shows the server message and leaves the driver on this
                        // screen.
                        HelperToastMessage.showSampleToast(getActivity(), object.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // The ride is accepted on the server: the main screen offers to resume it.
                if (isAdded()) {
                    HelperToastMessage.showSampleToast(getActivity(), getString(R.string.some_things_wrong));
                    showDriverOnlineScreen("");
                }
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };

        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(50000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        HelperRequestQueue.getRequestInstance(getActivity()).addRequest(jsonObjectRequest);
    }

    @Override
    public void clickPositiveDialogButton(String identifier) {

    }



    // Broadcast for Canceling Status

    String status = "";

    /**
     * A missing "notification_name" extra makes status null, and the resulting exception is caught
     * by the outer catch, so nothing happens.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            try {
                status = intent.getStringExtra("notification_name");
                if (status.equals("Booking CANCELLED")) {

                    try {

                        // The receiver unregisters itself here, so onStop's later unregister
                        // throws and is swallowed there.
                        getActivity().unregisterReceiver(mMessageReceiver);
                        Log.d("check_broadcast", "Broadcast New Ride Request is Unregistered from Driver Status");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }



                    SharedPreferences.Editor editor = getActivity().getSharedPreferences("app_shared_preference", Context.MODE_PRIVATE).edit();
                    editor.putBoolean("is_driver_arrived", false);
                    editor.commit();

                    try {


                        // Opens MainScreen marked as cancelled with no cancellation charge; this
                        // activity itself is not finished here.
                        Intent intent_2 = new Intent(getActivity(), MainScreen.class);
                        intent_2.putExtra("is_booking_cancelled",true);
                        intent_2.putExtra("is_booking_cancelled_charge",false);
                        intent_2.putExtra("is_booking_cancelled_charge_base_fare","");
                        startActivity(intent_2);


                    }catch (Exception e){

                        e.printStackTrace();
                    }


                    // Finish the media_player for alarm, and the countdown, so no EXPIRED follows
                    if (media_player.isPlaying() && media_player != null)
                        media_player.stop();
                    if (count_down_timer != null) {
                        count_down_timer.cancel();
                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
            }





        }
    };

    // register receiver for ride cancellation broadcasts
    @Override
    public void onResume() {
        super.onResume();
        // Accepts only this app's own broadcasts with the action "unique_name", and stays
        // registered from onResume until onStop.
        ContextCompat.registerReceiver(getActivity(), mMessageReceiver, new IntentFilter("unique_name"),
                ContextCompat.RECEIVER_NOT_EXPORTED);

    }

    //Must unregister onStop()
    @Override
    public void onStop() {
        super.onStop();
        try {
            // Unregistering throws IllegalArgumentException when the receiver already removed
            // itself; that exception is ignored here.
            getActivity().unregisterReceiver(mMessageReceiver);
        } catch (Exception e) {
        }

    }

    // when application destroyed

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stops the countdown and the ringtone, releases the player and marks "is_kill" true. The
        // editor comes from onCreateView, and any failure here is only logged.
        try {
            if (count_down_timer != null) {
                count_down_timer.cancel();
            }
            if (media_player.isPlaying() && media_player != null)
                media_player.stop();
            media_player.release();

            editor.putBoolean("is_kill", true);
            editor.commit();

        } catch (Exception e) {

            e.printStackTrace();
        }

    }
}

/*
 * Runs the driver's screen from accepting a booking until the ride starts. It shows the driver and
 * the pick-up on a map, follows fused location fixes, redraws the route, and moves the booking
 * through arrival, start and cancellation with server calls. onResume builds and connects a
 * location client. onConnected starts updates, and showTripInfo places both markers and starts a
 * 5-second vehicle timer and a 2-second camera timer; their work is posted to the main thread and
 * reads the driver_latlng that onLocationChanged writes. The single action button's label doubles
 * as the ride state: confirmed arrival posts ARRIVED, stores the start time and sets a wait alarm,
 * and the next press posts STARTED and swaps in JobEndScreen. Most exit paths call
 * stopRunningHandler before leaving, and the arrival flag and start time are kept in the
 * "app_shared_preference" file so a reopened screen comes back in the right state.
 */
package com.tech.linez.brixlanedriver.fragments;

import android.Manifest;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.squareup.picasso.Picasso;
import com.tech.linez.brixlanedriver.Common.Common;
import com.tech.linez.brixlanedriver.R;
import com.tech.linez.brixlanedriver.activities.MainScreen;
import com.tech.linez.brixlanedriver.adapters.ChatMessageAdapter;
import com.tech.linez.brixlanedriver.interfaces.OnClickTwoButtonsAlertDialog;
import com.tech.linez.brixlanedriver.interfaces.OnDirectionFinderListener;
import com.tech.linez.brixlanedriver.models.Booking;
import com.tech.linez.brixlanedriver.models.Message;
import com.tech.linez.brixlanedriver.models.Route;
import com.tech.linez.brixlanedriver.services.AppBroadcastReceiver;
import com.tech.linez.brixlanedriver.utils.Constants;
import com.tech.linez.brixlanedriver.utils.HelperAlertDialogMessage;
import com.tech.linez.brixlanedriver.utils.HelperDirectionFinder;
import com.tech.linez.brixlanedriver.utils.HelperRequestQueue;
import com.tech.linez.brixlanedriver.utils.HelperToastMessage;
import com.tech.linez.brixlanedriver.utils.HelperUpdateTLS;
import com.tech.linez.brixlanedriver.utils.NotificationHelper;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own listener for map readiness, clicks, the location client, location fixes,
 * direction results, the two-button dialogs, the sliding chat panel and camera idle events, so
 * every callback below runs on this one instance.
 */
public class JobStartScreen extends Fragment implements OnMapReadyCallback, View.OnClickListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener,
        OnDirectionFinderListener, OnClickTwoButtonsAlertDialog, SlidingUpPanelLayout.PanelSlideListener, GoogleMap.OnCameraIdleListener {

    private View fragment_view;
    private MapView map_start_job;
    private GoogleMap map_object;
    /**
     * Static, so every instance of this fragment shares the one field; onResume replaces it with a
     * newly built client each time Play services are available.
     */
    private static GoogleApiClient mGoogleApiClient;
    /**
     * Last accepted fix, written both by showTripInfo from the last known location and by
     * onLocationChanged.
     */
    private Location mLastLocation;
    private LocationRequest mLocationRequest;
    /**
     * request_id is read from preferences in onResume and is null until then; it feeds
     * cancellation, the arrival check and chat. The status update instead takes the request id
     * stored in booking_detail.
     */
    private String driver_id, registration_id, driver_mob_no, mobile_code, request_id;
    private TextView tv_passenger_name, tv_passenger_info, tv_pick_up_location;
    private ImageView iv_btn_call, iv_close_sliding_menu, iv_send_message, iv_navigate_driver_location;
    private Button btn_arrived_start_rides, btn_cancel_ride;
    private RelativeLayout rl_btn_navigate_pick_up;
    private SlidingUpPanelLayout sliding_view_rating;
    private Booking booking_detail;
    /**
     * driver_latlng is written on the main thread by the location callbacks and read by the timer
     * work posted to the same thread. It stays null until the first usable fix. pick_up_latlng
     * comes from the fragment arguments.
     */
    private LatLng driver_latlng, pick_up_latlng;
    /**
     * Created once in showTripInfo; a null marker_driver is how the code tells that the markers
     * have not been placed yet.
     */
    private Marker marker_driver, marker_pick_up;
    private ListView lv_messages;
    private EditText et_message_field;
    /**
     * Chat history held in memory only; passenger messages from the broadcast and driver messages
     * confirmed by the server are appended in arrival order.
     */
    private ArrayList<Message> messages_list;
    ProgressBar progess_bar;
    private AlertDialog alertDialog_rating;
    PowerManager.WakeLock mWakeLock;
    /**
     * The route line on the map. Setting polylineOptions_path to null makes the next direction
     * result create a new line instead of updating this one.
     */
    private Polyline polyline_path;
    private PolylineOptions polylineOptions_path;
    /**
     * timer and doAsynchronousTask hold the vehicle timer; a non-null task means one is scheduled.
     */
    private Timer timer, timer_draw_routes;
    private TimerTask doAsynchronousTask, asynchronous_task_draw_routes;
    /**
     * Sent as the distance in every status update; this class assigns it only here, so each update
     * carries "0.0".
     */
    private String distance_covered = "0.0";
    String TAG = "update_location_driver";
    private Timer timer_map_movement;
    private TimerTask asynchronous_task_map_movement;
    private float actual_bearing;
    /**
     * Starts at -1 so the first camera tick jumps to the driver, then is set to 1 so later ticks
     * animate.
     */
    private int count_animation;
    /**
     * Stays false until the camera timer has positioned the map once, so onCameraIdle ignores the
     * idle events from the map's initial load.
     */
    private boolean is_animated_first_time;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragment_view = inflater.inflate(R.layout.fragment_job_start_screen, container, false);
        // initializations must run first because showMap uses map_start_job, which is looked up
        // there.
        initializations();
        showMap(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            booking_detail = (Booking) bundle.getSerializable("bundle_booking_detail");
            // Coordinates arrive as strings and are parsed here, so a non-numeric value throws.
            // showTripInfo and the button handlers read booking_detail as well, so they rely on
            // these arguments being present.
            pick_up_latlng = new LatLng(Double.parseDouble(booking_detail.getPick_up_latitude()), Double.parseDouble(booking_detail.getPick_up_longitude()));
            tv_passenger_name.setText(booking_detail.getPassenger_first_name());
            tv_pick_up_location.setText(booking_detail.getPick_up_name());
        }
        // Keep the screen awake while the job is running
        PowerManager powerManager = (PowerManager) getContext().getSystemService(Context.POWER_SERVICE);
        // SCREEN_DIM_WAKE_LOCK keeps the screen on, dimmed, while the driver heads to the pick-up.
        mWakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "BrixlaneDriver:JobStart");
        // No timeout is given, so the lock lasts until stopRunningHandler or onDestroy releases
        // it.
        mWakeLock.acquire();
        return fragment_view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // MapView needs its host's lifecycle events forwarded to draw and keep tracking.
        map_start_job.onResume();
        if (checkPlayServices()) {
            // connect() inside buildGoogleApiClient is asynchronous, so onConnected arrives on a
            // later main-thread turn, after createLocationRequest has set mLocationRequest.
            buildGoogleApiClient();
            createLocationRequest();
        }
        // The ids are read again here because the booking's request_id may have been stored after
        // the view was created.
        SharedPreferences pref = getActivity().getSharedPreferences("app_shared_preference", Context.MODE_PRIVATE);
        driver_id = pref.getString("driver_id", "");
        registration_id = pref.getString("registration_id", "");
        request_id = pref.getString("request_id", "");
        // Registered on every onResume, after the registration of an earlier resume is taken back,
        // and unregistered on exit paths. Each unregister is wrapped because unregistering a
        // receiver that is not registered throws IllegalArgumentException.
        try {
            getActivity().unregisterReceiver(mMessageReceiver);
        } catch (Exception e) {
        }
        // Listens for the app's "unique_name" action. RECEIVER_NOT_EXPORTED limits delivery to
        // broadcasts sent from inside this app, such as the relays from MainScreen.
        ContextCompat.registerReceiver(getActivity(), mMessageReceiver, new IntentFilter("unique_name"),
                ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The client of this resume stops; the next resume builds and connects a new one.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            stopLocationUpdates();
            mGoogleApiClient.disconnect();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Forwarded so the MapView can free its map resources.
        map_start_job.onDestroy();
        try {
            getActivity().unregisterReceiver(mMessageReceiver);
            Log.d("check_broadcast", "Broadcast New Ride Request is Unregistered from Driver Status");
        } catch (Exception e) {
        }
        // Releases the lock taken in onCreateView, unless the end of the job released it already.
        // Acquiring without a timeout keeps the screen on until then.
        if (mWakeLock.isHeld()) {
            mWakeLock.release();
        }
        // Also cancels both timers so their posted work does not touch views after the fragment is
        // gone. The wake lock check inside it finds the lock already released and skips it.
        stopRunningHandler();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // MapView asks to be told about low memory so it can trim its caches.
        map_start_job.onLowMemory();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // map_object stays null until this callback, which is why onLocationChanged checks it
        // before setting up markers.
        map_object = googleMap;
        // Lets onCameraIdle see when the driver has panned or zoomed away from the followed
        // position.
        map_object.setOnCameraIdleListener(this);
    }

    @Override
    public void onClick(View v) {
        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        switch (v.getId()) {
            case R.id.btn_arrived_start_rides:
                // The label is the ride state: the arrived text means the driver has not yet
                // confirmed arrival, and any other text means the ride is waiting to start.
                if (btn_arrived_start_rides.getText().equals(getString(R.string.text_arrived_pick_up))) {
                    // The answer comes back through clickPositiveDialogButton under the name
                    // "dialog_name_arrived".
                    HelperAlertDialogMessage.showAlertMessageWithTwoButtons(getContext(), this,
                            "dialog_name_arrived", "", getString(R.string.message_sure_arrived_to_pick_up), getString(R.string.text_Yes), getString(R.string.text_no));
                } else {
                    // On success, runAPIUpdateRideDriverStatus sees a label other than the arrived
                    // text and takes its completion branch, which opens JobEndScreen.
                    runAPIUpdateRideDriverStatus(driver_id, registration_id, booking_detail.getRequest_id(), "STARTED", distance_covered);
                }
                break;
            case R.id.btn_cancel_ride:
                // Once the driver has arrived, cancelling is held back until WAIT_TIME minutes
                // have passed since the stored start time.
                if (btn_arrived_start_rides.getText().equals(getString(R.string.text_start_ride))) {
                    SharedPreferences pref = getActivity().getSharedPreferences("app_shared_preference", Context.MODE_PRIVATE);
                    String stored_start_time = pref.getString("start_ride_time", "no_time");
                    Log.d("check_cancel", "Before Cancel Press Ride Start Time: " + stored_start_time);
                    SimpleDateFormat formatter;
                    // The pattern has to match the one runAPIUpdateRideDriverStatus uses to write
                    // start_ride_time, or the parse fails.
                    formatter = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", java.util.Locale.getDefault());
                    Date ride_start_time = null;
                    try {
                        ride_start_time = formatter.parse(stored_start_time);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    Date current_date = new Date();
                    long different = current_date.getTime() - ride_start_time.getTime();
                    // Integer division truncates at each step. A start of 10:00:00 and a current
                    // time of 10:07:30 give 450000 ms, then 450 s, then 7 minutes.
                    long seconds = different / 1000;
                    long minutes = seconds / 60;
                    Log.d("check_cancel", "Minutes: " + minutes);
                    // With enough minutes elapsed, the cancel is confirmed and then charged for
                    // waiting. Otherwise the driver is told how many minutes remain: after 3 full
                    // minutes, WAIT_TIME - 3 is shown.
                    if (minutes >= Constants.WAIT_TIME) {
                        HelperAlertDialogMessage.showAlertMessageWithTwoButtons(getContext(), this,
                                "dialog_name_cancel_ride_after_ride", "", getString(R.string.message_sure_cancel_ride),
                                getString(R.string.text_yes), getString(R.string.text_no));
                    } else {
                        HelperAlertDialogMessage.showAlertMessage(getActivity(), getString(R.string.message_ride_cannot_be_cancelled_1) + " " + (Constants.WAIT_TIME - minutes) + " " + getString(R.string.message_ride_cannot_be_cancelled_2));
                    }
                } else {
                    // Before arrival, cancelling only needs confirmation and carries no waiting
                    // charge.
                    HelperAlertDialogMessage.showAlertMessageWithTwoButtons(getActivity(), this,
                            "dialog_name_cancel_ride", "", getString(R.string.message_sure_cancel_ride),
                            getString(R.string.text_yes), getString(R.string.text_no));
                }
                break;
            case R.id.iv_btn_call:
                showCallSMSSelectionOptions();
                break;
            case R.id.iv_close_sliding_menu:
                // Hides the chat panel completely and closes the keyboard that the message field
                // may have opened.
                sliding_view_rating.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
                if (inputManager != null) {
                    inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                break;
            case R.id.tv_passenger_info:
                showPassengerInfoAlertDialog();
                break;
            case R.id.rl_btn_navigate_pick_up:
                showDialogNavigationOptions();
                break;
            case R.id.iv_send_message:
                String message = et_message_field.getText().toString();
                // An empty message is rejected. The field is cleared before sending, and the text
                // joins the chat list only after the server reports success.
                if (message.length() > 0) {
                    et_message_field.setText("");
                    runAPISendMessage(message, request_id, driver_id, registration_id, booking_detail.getPassenger_id(), booking_detail.getPassenger_reg_id());
                } else {
                    HelperToastMessage.showMessageToast(getActivity(), getString(R.string.message_enter_message));
                }
                break;
            case R.id.iv_navigate_driver_location:
                // The recenter button hides itself and restarts the camera timer, which puts
                // onCameraIdle back into watching for manual moves.
                iv_navigate_driver_location.setVisibility(View.GONE);
                startMapAnimation();
                break;
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Updates start first. showTripInfo then places the markers from the last known location,
        // and if there is none yet, the first onLocationChanged fix does it.
        startLocationUpdates();
        showTripInfo();
        Log.d("check_google_api_1", "OnConnected is called");
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Asks the client to reconnect; onConnected then runs again and restarts updates.
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    }

    @Override
    public void onLocationChanged(Location location) {
        // Fixes with an exact 0 latitude or longitude are dropped as not yet valid. Otherwise
        // driver_latlng is updated; the marker moves on the next timer tick.
        if (location != null && location.getLatitude() != 0 && location.getLongitude() != 0) {
            mLastLocation = location;
            driver_latlng = new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude());
            Log.d("check_google_api", "On Location is updated -> Job Start Screen");
            // The first fix sets up the markers and timers when the device had none on connecting.
            if (marker_driver == null && map_object != null) {
                showTripInfo();
            }
        }
    }

    @Override
    public void onDirectionFinderSuccess(List<Route> routes) {
        try {
            // The first result draws a new line. Each route in the list overwrites
            // polylineOptions_path and polyline_path, so the field ends up holding the last
            // route's line.
            if (polylineOptions_path == null) {
                for (Route route : routes) {
                    polylineOptions_path = new
                            PolylineOptions().geodesic(true).color(ContextCompat.getColor(getActivity(), R.color.color_bg_gray_dark)).width(10);
                    for (int i = 0; i < route.points.size(); i++)
                        polylineOptions_path.add(route.points.get(i));
                    polyline_path = map_object.addPolyline(polylineOptions_path);
                }
            } else {
                Log.d("check_size", "Routes Size: " + routes.size());
                for (int i = 0; i < routes.size(); i++) {
                    Route route = routes.get(i);
                    Log.d("check_size", "Points Size Total: " + route.points.size());
                    if (polyline_path != null) {
                        polyline_path.setPoints(route.points);
                    }
                }
            }
        } catch (java.lang.Exception e) {
        }
    }

    @Override
    public void clickPositiveDialogButton(String dialogName) {
        // The names must match the strings that onClick passes to HelperAlertDialogMessage.
        switch (dialogName) {
            case "dialog_name_cancel_ride":
                Log.d("request_id", "Request ID: " + request_id);
                // Cancel before arrival, with no charge.
                runAPICancelRide(driver_id, registration_id, request_id);
                break;
            case "dialog_name_cancel_ride_after_ride":
                SharedPreferences pref = getActivity().getSharedPreferences("app_shared_preference", Context.MODE_PRIVATE);
                String stored_start_time = pref.getString("start_ride_time", "");
                SimpleDateFormat formatter;
                formatter = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", java.util.Locale.getDefault());
                Date startDate = null;
                try {
                    startDate = formatter.parse(stored_start_time);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                Date endDate = new Date();
                // Minutes elapsed since the ride start time recorded at arrival, truncated as in
                // onClick.
                long different = endDate.getTime() - startDate.getTime();
                long seconds = different / 1000;
                long minutes = seconds / 60;
                // Defaults used when the booking fields do not parse. If the per-minute fee fails,
                // base_fare is never parsed and stays 10.00. On any failure the per-minute fee
                // ends up at 0.25.
                Double base_fare = 10.00, minute_travelling_fare = 0.25;
                try {
                    minute_travelling_fare = Double.parseDouble(booking_detail.getWait_per_minute_fee());
                    base_fare = Double.parseDouble(booking_detail.getRate_minimum_fare());
                } catch (Exception e) {
                    minute_travelling_fare = 0.25;
                }
                // Five minutes are added to the elapsed count: 7 elapsed minutes become 12.
                long total_minutes = minutes + 5;
                // Only reached when minutes is -5 or lower, which happens when the stored start
                // time lies ahead of the device clock.
                if (total_minutes <= 0) {
                    total_minutes = 1;
                }
                // Base fare plus the per-minute fee times the minutes. With 10.00, 0.25 and 12
                // minutes: 10.00 + 3.00 = 13.00.
                Double total_waiting_charges = base_fare + (total_minutes * minute_travelling_fare);
                Log.d("check_date", "Start Date: " + startDate + "End Date " + endDate);
                Log.d("check_date", "Total Mins: " + total_minutes);
                Log.d("check_date", "Total Waiting Charges: " + total_waiting_charges);
                // The Double goes into the request as text through concatenation, for example
                // "13.0".
                runAPICancelAfterArrived(driver_id, registration_id, request_id,
                        total_waiting_charges + "");
                break;
            case "dialog_name_arrived":
                // Before posting ARRIVED, the booking is fetched again in case the passenger has
                // cancelled in the meantime.
                runAPIGetBookingDetails(driver_id, registration_id, request_id);
                break;
        }
    }

    @Override
    public void clickNegativeDialogButton(String dialogName) {
    }

    @Override
    public void onPanelSlide(View panel, float slideOffset) {
    }

    @Override
    public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
        // Any state other than fully expanded, such as collapsed or anchored, sends the panel
        // straight to hidden, so the chat is either open or gone.
        if (newState != SlidingUpPanelLayout.PanelState.EXPANDED) {
            sliding_view_rating.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputManager != null) {
                inputManager.hideSoftInputFromWindow(panel.getWindowToken(), 0);
            }
        }
    }

    @Override
    public void onCameraIdle() {
        // Checks only while following, that is with the recenter button hidden, and only after the
        // camera timer has positioned the map once. marker_driver is set by then, because
        // is_animated_first_time is only set when it exists.
        if (iv_navigate_driver_location.getVisibility() == View.GONE && is_animated_first_time) {
            Location driver_location = new Location("");
            driver_location.setLatitude(marker_driver.getPosition().latitude);
            driver_location.setLongitude(marker_driver.getPosition().longitude);
            Location camera_location = new Location("");
            camera_location.setLatitude(map_object.getCameraPosition().target.latitude);
            camera_location.setLongitude(map_object.getCameraPosition().target.longitude);
            // Straight-line distance in metres between the driver marker and the camera centre.
            float distance = driver_location.distanceTo(camera_location);
            Log.d("camera_position", "Distance => " + distance);
            Log.d("camera_position", "Zoom Level => " + map_object.getCameraPosition().zoom);
            // More than 170 m away means the driver has panned. Following stops so the next
            // 2-second tick does not drag the map back, and the button lets them return. A 300 m
            // pan shows the button.
            if (distance > 170) {
                iv_navigate_driver_location.setVisibility(View.VISIBLE);
                stopMapAnimation();
            } else {
                // A pinch zoom with the centre near the driver also counts as a manual move. The
                // timer's own animation ends at the follow zoom and does not trigger this.
                if (map_object.getCameraPosition().zoom != Constants.ZOOM_LEVEL_START_JOB_SCREEN) {
                    iv_navigate_driver_location.setVisibility(View.VISIBLE);
                    stopMapAnimation();
                }
            }
        }
    }

    //Initialize All Views
    private void initializations() {
        map_start_job = fragment_view.findViewById(R.id.map_start_job);
        tv_passenger_name = fragment_view.findViewById(R.id.tv_passenger_name);
        tv_passenger_info = fragment_view.findViewById(R.id.tv_passenger_info);
        tv_pick_up_location = fragment_view.findViewById(R.id.tv_pick_up_location);
        iv_btn_call = fragment_view.findViewById(R.id.iv_btn_call);
        iv_close_sliding_menu = fragment_view.findViewById(R.id.iv_close_sliding_menu);
        iv_send_message = fragment_view.findViewById(R.id.iv_send_message);
        progess_bar = fragment_view.findViewById(R.id.progess_bar);
        // The tint is applied to the indeterminate drawable, the one shown while requests run.
        progess_bar.setIndeterminate(true);
        progess_bar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.color_black),
                android.graphics.PorterDuff.Mode.MULTIPLY);
        iv_navigate_driver_location = fragment_view.findViewById(R.id.iv_navigate_driver_location);
        rl_btn_navigate_pick_up = fragment_view.findViewById(R.id.rl_btn_navigate_pick_up);
        btn_arrived_start_rides = fragment_view.findViewById(R.id.btn_arrived_start_rides);
        btn_cancel_ride = fragment_view.findViewById(R.id.btn_cancel_ride);
        sliding_view_rating = fragment_view.findViewById(R.id.sliding_view_rating);
        lv_messages = fragment_view.findViewById(R.id.lv_messages);
        et_message_field = fragment_view.findViewById(R.id.et_message_field);

        // Every control sends its clicks to onClick, which dispatches on the view id.
        btn_arrived_start_rides.setOnClickListener(this);
        btn_cancel_ride.setOnClickListener(this);
        rl_btn_navigate_pick_up.setOnClickListener(this);
        tv_passenger_info.setOnClickListener(this);
        iv_btn_call.setOnClickListener(this);
        iv_close_sliding_menu.setOnClickListener(this);
        iv_send_message.setOnClickListener(this);
        iv_navigate_driver_location.setOnClickListener(this);

        iv_navigate_driver_location.setVisibility(View.GONE);
        // The chat panel starts hidden; refreshMessageChat and the SMS option open it.
        sliding_view_rating.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
        sliding_view_rating.addPanelSlideListener(this);

        SharedPreferences pref = getActivity().getSharedPreferences("app_shared_preference", Context.MODE_PRIVATE);
        driver_id = pref.getString("driver_id", "");
        registration_id = pref.getString("registration_id", "");
        driver_mob_no = pref.getString("mobile_number", "");
        mobile_code = pref.getString("mobile_country_code", "");

        // The arrival flag is stored in preferences, so a screen reopened after arrival starts
        // with the start-ride label.
        boolean is_driver_arrived = pref.getBoolean("is_driver_arrived", false);
        if (is_driver_arrived) {
            btn_arrived_start_rides.setText(getString(R.string.text_start_ride));
        } else {
            btn_arrived_start_rides.setText(getString(R.string.text_arrived_pick_up));
        }
        messages_list = new ArrayList<>();
        // Reset so that, for this view, the first camera move jumps and onCameraIdle waits for it.
        count_animation = -1;
        is_animated_first_time = false;
    }

    private void showMap(Bundle savedInstanceState) {
        // MapView has to be created with the fragment's saved state before the map is requested.
        map_start_job.onCreate(savedInstanceState);
        // Gets to GoogleMap from the MapView and does initialization stuff
        try {
            MapsInitializer.initialize(getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The map arrives later in onMapReady; until then map_object is null.
        map_start_job.getMapAsync(this);
    }

    private void refreshMessageChat(ArrayList<Message> messages_list) {
        // A new adapter is built for each change, so the list is redrawn in full from
        // messages_list.
        lv_messages.setAdapter(new ChatMessageAdapter(getActivity(), messages_list));
        // A new message opens the hidden panel, but a panel that is already open is left as it is.
        if (sliding_view_rating.getPanelState() == SlidingUpPanelLayout.PanelState.HIDDEN) {
            sliding_view_rating.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        }
    }

    private void createLocationRequest() {
        mLocationRequest = LocationRequest.create();
        mLocationRequest.setInterval(Constants.UPDATE_INTERVAL);
        // The fastest interval caps how often fixes arrive when other apps request more; the
        // smallest displacement suppresses fixes that moved less than that distance.
        mLocationRequest.setFastestInterval(Constants.FATEST_INTERVAL);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setSmallestDisplacement(Constants.DISPLACEMENT);
    }

    /**
     * Creating google api client object
     */
    private synchronized void buildGoogleApiClient() {
        // Builds a client for the fused location API, with this fragment receiving the connection
        // callbacks.
        mGoogleApiClient = new GoogleApiClient.Builder(getActivity()).addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API).build();
        mGoogleApiClient.connect();
    }

    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());
        if (resultCode != ConnectionResult.SUCCESS) {
            // A problem the user can fix gets the Play services dialog. Any other problem ends the
            // activity. Both cases return false, so onResume builds no client.
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, getActivity(),
                        Constants.PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                HelperToastMessage.showMessageToast(getActivity(), "This device is not supported");
                getActivity().finish();
            }
            return false;
        }
        return true;
    }

    /**
     * Starting the location updates
     */
    private void startLocationUpdates() {
        // Without either location permission, the method returns without requesting updates, and
        // no prompt is shown here.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Fixes are delivered to onLocationChanged at the rate set in createLocationRequest.
        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient,
                mLocationRequest, this);
    }

    /**
     * Stopping location updates
     */
    private void stopLocationUpdates() {

        LocationServices.FusedLocationApi.removeLocationUpdates(
                mGoogleApiClient, this);
    }

    private void showTripInfo() {
        // The same permission gate as startLocationUpdates; getLastLocation requires it.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        mLastLocation = LocationServices.FusedLocationApi
                .getLastLocation(mGoogleApiClient);
        if (mLastLocation != null) {
            double latitude;
            double longitude;
            latitude = mLastLocation.getLatitude();
            longitude = mLastLocation.getLongitude();
            driver_latlng = new LatLng(latitude, longitude);
            // Markers and timers are set up only once, so later calls only refresh driver_latlng.
            if (marker_driver == null) {
                // Plotting Driver Position First Time
                final BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_driver);
                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.position(new LatLng(driver_latlng.latitude, driver_latlng.longitude));
                markerOptions.icon(icon);
                // A flat marker lies on the map surface, so the bearing rotation applied by the
                // vehicle timer points along the road even when the map is tilted.
                markerOptions.flat(true);
                LatLng pick_up_point = new LatLng(Double.parseDouble(booking_detail.getPick_up_latitude()),
                        Double.parseDouble(booking_detail.getPick_up_longitude()));
                MarkerOptions marker_pick_up_option = new MarkerOptions();
                marker_pick_up_option.position(pick_up_point);
                marker_pick_up_option.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_pick_up_2));
                // Needs map_object. onLocationChanged checks for it, but the call from onConnected
                // relies on onMapReady having run first.
                marker_driver = map_object.addMarker(markerOptions);
                marker_pick_up = map_object.addMarker(marker_pick_up_option);
                startMapAnimation();
                // The guard keeps a second call from scheduling another vehicle timer.
                if (doAsynchronousTask == null) {
                    startVehicleMovementHandler();
                    Log.d("handler_car_movement", "Movement Vehicle Handler is started");
                }
            }
        } else {
            Log.d("check_google_api_1", "Last Location is null -> Set Driver Position");
        }
    }

    /**
     * Animates the marker over 5 seconds, the same length as the vehicle timer period, so one move
     * usually ends as the next tick arrives.
     */
    private void smoothlyMoveTaxi(final Marker marker_driver, final LatLng toPosition) {
        final LatLng startPosition = marker_driver.getPosition();
        // A Handler created on the main thread, so each frame runs where the marker may be
        // changed.
        final Handler handler = new Handler();
        final long start = SystemClock.uptimeMillis();
        final float durationInMs = 5 * 1000;
        final boolean hideMarker = false;

        handler.post(new Runnable() {
            long elapsed;
            float t;
            float v;

            @Override
            public void run() {
                elapsed = SystemClock.uptimeMillis() - start;
                // Fraction of the animation done, clamped to 1. After 2500 ms, t is 0.5.
                t = Math.min(elapsed / durationInMs, 1f);
                // Linear interpolation from the marker's start position to the target. At t = 0.5
                // the marker sits halfway. The last frame stops at the target, however late it runs.
                LatLng new_position = new LatLng(startPosition.latitude * (1 - t) + toPosition.latitude * t, startPosition.longitude * (1 - t) + toPosition.longitude * t);
                marker_driver.setPosition(new_position);
                if (t < 1.0) {
                    // A frame every 16 ms, about 60 per second, or roughly 312 frames over the 5
                    // seconds.
                    handler.postDelayed(this, 16);
                } else {
                    // hideMarker is fixed at false, so the marker is left visible at the end.
                    if (hideMarker) {
                        marker_driver.setVisible(false);
                    } else {
                        marker_driver.setVisible(true);
                    }
                }
            }
        });
    }

    /**
     * Returns the arithmetic mean of the points. (10, 20) and (12, 24) give (11, 22). An empty
     * list divides zero by zero and gives NaN.
     */
    private LatLng getCenterPoint(List<LatLng> polylineOptions) {

        int size = polylineOptions.size();

        double latitude = 0;
        double longitude = 0;

        for (LatLng element : polylineOptions) {

            latitude += element.latitude;
            longitude += element.longitude;
        }

        return new LatLng(latitude / size, longitude / size);
    }

    /**
     * This stops location updates, the vehicle timer and the map-follow timer, and lets the screen
     * sleep again. It can be called more than once because each step checks its own state.
     */
    private void stopRunningHandler() {
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
        }
        // Stops the fixes before disconnecting, because removing updates needs a connected client.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            stopLocationUpdates();
            mGoogleApiClient.disconnect();
            Log.d("check_google_api_1", "Google API is stopped");
        }
        if (doAsynchronousTask != null) {
            // The task and its Timer are both cancelled, so the Timer's background thread ends.
            // Clearing the task lets showTripInfo schedule a new one.
            doAsynchronousTask.cancel();
            doAsynchronousTask = null;
            timer.cancel();
            Log.d("handler_car_movement", "Vehicle Movement Handler is stopped");
        }
        if (asynchronous_task_map_movement != null) {
            // The same cleanup for the camera timer; stopMapAnimation does this step alone.
            asynchronous_task_map_movement.cancel();
            asynchronous_task_map_movement = null;
            timer_map_movement.cancel();
            Log.d("handler_map", "Map Movement Handler is stopped");
        }
    }

    //Handler For Drawing Routes And Moving Driver Car
    private void startVehicleMovementHandler() {
        // The Handler is created on the main thread. The Timer runs on its own thread and posts
        // each tick through the Handler, because map and marker calls must run on the main thread.
        final Handler handler = new Handler();
        timer = new Timer();
        doAsynchronousTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Nothing happens until the first fix has set driver_latlng.
                            if (driver_latlng != null) {
                                LatLng driver_point_new = new LatLng(driver_latlng.latitude, driver_latlng.longitude);
                                // A new route from the pick-up to the driver is requested every
                                // tick while the two are at least 100 m apart; closer than that,
                                // the line is removed.
                                drawShortestPath(marker_pick_up.getPosition(), driver_point_new);
                                Location old_location = new Location("");
                                old_location.setLatitude(marker_driver.getPosition().latitude);
                                old_location.setLongitude(marker_driver.getPosition().longitude);
                                Location new_location = new Location("");
                                new_location.setLatitude(driver_point_new.latitude);
                                new_location.setLongitude(driver_point_new.longitude);
                                // Moves smaller than DISTANCE_TO_ROTATE from the marker's current
                                // spot are ignored, so GPS jitter neither turns nor slides the
                                // car.
                                if (old_location.distanceTo(new_location) >= Constants.DISTANCE_TO_ROTATE) {
                                    // Bearing in degrees east of true north, from the marker's
                                    // position to the new fix, applied as the flat marker's
                                    // rotation.
                                    float bearing_angle = old_location.bearingTo(new_location);
                                    Log.d("driver_bearing", "Bearing: " + bearing_angle);
                                    marker_driver.setRotation(bearing_angle);
                                    smoothlyMoveTaxi(marker_driver, driver_point_new);
                                    Location pick_up_location = new Location("");
                                    pick_up_location.setLatitude(marker_pick_up.getPosition().latitude);
                                    pick_up_location.setLongitude(marker_pick_up.getPosition().longitude);
                                    // Within 100 m of the pick-up the phone vibrates and an alert
                                    // is shown. This repeats on each tick that moves the marker
                                    // while inside that radius.
                                    if (new_location.distanceTo(pick_up_location) <= 100) {
                                        try {
                                            Common.vibrate_phone(getContext());
                                            AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.AlertDialogTheme);
                                            builder.setMessage(getString(R.string.reached_pickup)
                                                    + "\n"
                                                    + booking_detail.getPick_up_name()).setTitle(R.string.text_pick_up_location);
                                            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.dismiss();
                                                }
                                            });
                                            builder.create().show();
                                        } catch (Exception e) {
                                        }
                                    }
                                }
                                Log.d("update_movement_2", "");
                                Log.d("update_movement_2", "Driver Movement Handler is called Pick Up");
                                Log.d("update_movement_2", "");
                            }
                        } catch (Exception e) {
                        }
                    }
                });
            }
        };
        // First run after 1 second, then every 5 seconds.
        timer.schedule(doAsynchronousTask, 1000, 5000); // Milli Secs, every 5 second for update driver position
    }


    /**
     * Does the same work as startVehicleMovementHandler, without the arrival alert or the
     * exception guard. It writes the same timer and doAsynchronousTask fields, so
     * stopRunningHandler cancels whichever of the two was scheduled last.
     */
    private void startShortestPathHandler() {
        final Handler handler = new Handler();
        timer = new Timer();
        doAsynchronousTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {

                        if (driver_latlng != null) {

                            LatLng driver_point_new = new LatLng(driver_latlng.latitude, driver_latlng.longitude);
                            drawShortestPath(
                                    marker_pick_up.getPosition(),
                                    driver_point_new
                            );
                            Location old_location = new Location("");
                            old_location.setLatitude(marker_driver.getPosition().latitude);
                            old_location.setLongitude(marker_driver.getPosition().longitude);
                            Location new_location = new Location("");
                            new_location.setLatitude(driver_point_new.latitude);
                            new_location.setLongitude(driver_point_new.longitude);
                            if (old_location.distanceTo(new_location) >= Constants.DISTANCE_TO_ROTATE) {
                                float bearing_angle = old_location.bearingTo(new_location);
                                Log.d("driver_bearing", "Bearing: " + bearing_angle);
                                marker_driver.setRotation(bearing_angle);
                                smoothlyMoveTaxi(marker_driver, driver_point_new);
                            }
                            Log.d("update_movement_2", "");
                            Log.d("update_movement_2", "Driver Movement Handler is called Pick Up");
                            Log.d("update_movement_2", "");
                        }
                    }
                });
            }
        };
        timer.schedule(doAsynchronousTask, 1000, 5000); // Milli Secs, every 5 second for update driver position
    }

    private void startMapMovementHandler() {
        final Handler handler = new Handler();
        // Kept separate from the vehicle timer so the camera can stop following while the car
        // keeps moving.
        timer_map_movement = new Timer();
        asynchronous_task_map_movement = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (marker_driver != null) {
                                // Jump to the driver the first time, animate afterwards
                                if (count_animation >= 0) {
                                    // Later ticks animate to the driver at the follow zoom. Each
                                    // animation ends at the driver, which onCameraIdle does not
                                    // count as a manual move.
                                    map_object.animateCamera(CameraUpdateFactory.newLatLngZoom(marker_driver.getPosition(), Constants.ZOOM_LEVEL_START_JOB_SCREEN));
                                } else {
                                    map_object.moveCamera(CameraUpdateFactory.newLatLngZoom(marker_driver.getPosition(), Constants.ZOOM_LEVEL_START_JOB_SCREEN));
                                    count_animation = 1;
                                }
                                // From here on, onCameraIdle treats a camera that drifts away as a
                                // manual move.
                                is_animated_first_time = true;
                            }
                        } catch (Exception e) {

                        }
                    }
                });
            }
        };
        // Starts at once and repeats every 2 seconds, re-centring the map; this is why
        // onCameraIdle must stop it when the driver pans.
        timer_map_movement.schedule(asynchronous_task_map_movement, 0, 2000); // Milli Secs, every 2 seconds
    }

    private void drawShortestPath(LatLng origin, LatLng destination) {

        Location origin_location = new Location("");
        origin_location.setLatitude(origin.latitude);
        origin_location.setLongitude(origin.longitude);

        Location destination_location = new Location("");
        destination_location.setLatitude(destination.latitude);
        destination_location.setLongitude(destination.longitude);

        // 100 m or more apart: directions are requested, and the result arrives in
        // onDirectionFinderSuccess with this fragment as the listener.
        if (destination_location.distanceTo(origin_location) >= 100) {
            HelperDirectionFinder df = new HelperDirectionFinder(JobStartScreen.this, origin, destination);
            try {
                df.showDirection();
            } catch (UnsupportedEncodingException e) {
                progess_bar.setVisibility(View.GONE);
            }
        } else {
            if (polyline_path != null) {
                polyline_path.remove();
                // A later route is drawn as a new line.
                polylineOptions_path = null;
            }
        }
    }

    @Override
    public void onDirectionFinderStart() {
    }

    public void startMapAnimation() {
        // The null check keeps a second call from scheduling a second camera timer.
        if (asynchronous_task_map_movement == null) {
            startMapMovementHandler();
            Log.d("handler_state", "Map Movement Handler is started");
        }
    }

    public void stopMapAnimation() {
        // Safe to call repeatedly; once the task is null, it does nothing.
        if (asynchronous_task_map_movement != null) {
            asynchronous_task_map_movement.cancel();
            asynchronous_task_map_movement = null;
            timer_map_movement.cancel();
            Log.d("update_movement_2", "Map Movement Handler is stopped");
        }
    }

    private void showRatingScreenAlertDialog(Booking booking, String total_charges, String brixlane_charges, String driver_earning) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(R.layout.custom_dialog_rating_screen);
        alertDialog_rating = builder.create();
        // The dialog cannot be dismissed by back or an outside touch, so the submit button is the
        // only way out.
        alertDialog_rating.setCancelable(false);
        alertDialog_rating.setCanceledOnTouchOutside(false);
        // The dialog's views exist only after show(), so the lookups below must come after it.
        alertDialog_rating.show();
        ImageView iv_dialog_passenger_pic = alertDialog_rating.findViewById(R.id.iv_dialog_passenger_pic);
        ImageView iv_map_rating = alertDialog_rating.findViewById(R.id.iv_map_rating);
        TextView tv_dialog_passenger_name = alertDialog_rating.findViewById(R.id.tv_dialog_passenger_name);
        TextView tv_total_fare = alertDialog_rating.findViewById(R.id.tv_total_fare);
        TextView tv_brixlane_fee = alertDialog_rating.findViewById(R.id.tv_brixlane_fee);
        TextView tv_driver_earning = alertDialog_rating.findViewById(R.id.tv_driver_earning);

        MaterialRatingBar dialog_rating_bar = alertDialog_rating.findViewById(R.id.dialog_rating_bar);
        Button btn_dialog_submit_rating = alertDialog_rating.findViewById(R.id.btn_dialog_submit_rating);

        // A static map image of a straight path from the pick-up to the drop-off, stretched to
        // fill the view.
        String end_point = "http://maps.googleapis.com/maps/api/staticmap?size=500x500&path=" +
                        booking.getPick_up_latitude() + "," + booking.getPick_up_longitude() +
                        "|" + booking.getDrop_off_latitude() + "," + booking.getDrop_off_longitude() + "&sensor=false";
        iv_map_rating.setScaleType(ImageView.ScaleType.FIT_XY);
        Picasso.get().load(end_point).into(iv_map_rating);

        String image_url = Constants.IMAGES_URL_Thumb + booking.getPassenger_picture_name();
        // The app logo appears while the passenger photo loads and stays if the load fails.
        Picasso.get().load(image_url)
                .placeholder(R.drawable.ic_app_logo_login)
                .error(R.drawable.ic_app_logo_login)
                .into(iv_dialog_passenger_pic);
        tv_dialog_passenger_name.setText(booking.getPassenger_first_name() + " " + booking.getPassenger_last_name());
        tv_total_fare.setText(total_charges);
        tv_brixlane_fee.setText(brixlane_charges);
        tv_driver_earning.setText(driver_earning);
        btn_dialog_submit_rating.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (alertDialog_rating != null) {
                    alertDialog_rating.dismiss();
                }
                // Goes back to MainScreen and ends the activity that holds this fragment.
                startActivity(new Intent(getActivity(), MainScreen.class));
                getActivity().finish();
            }
        });
    }

    private void showPassengerInfoAlertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme);
        builder.setView(R.layout.custom_view_client_info);
        // The listener does nothing; an AlertDialog closes itself when one of its buttons is
        // pressed.
        builder.setPositiveButton("Close", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        AlertDialog alertDialog = builder.create();
        // Shown before the lookups, because the custom view's children exist only after show().
        alertDialog.show();

        ImageView iv_dialog_pic_client = alertDialog.findViewById(R.id.iv_dialog_passenger_pic);
        TextView tv_dialog_client_name = alertDialog.findViewById(R.id.tv_dialog_client_name);
        TextView tv_dialog_client_email = alertDialog.findViewById(R.id.tv_dialog_client_email);
        TextView tv_dialog_client_mobile = alertDialog.findViewById(R.id.tv_dialog_client_mobile);

        Picasso.get().load(Constants.IMAGES_URL_Thumb + booking_detail.getPassenger_picture_name()).
                error(R.drawable.pic_profile_no_server).into(iv_dialog_pic_client);

        tv_dialog_client_name.setText(booking_detail.getPassenger_first_name() + " " + booking_detail.getPassenger_last_name());
        tv_dialog_client_email.setText(booking_detail.getPassenger_email());
        tv_dialog_client_mobile.setText(booking_detail.getPassenger_mobile_number());
    }

    private void showCallSMSSelectionOptions() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(R.layout.custom_dialog_call_sms_options);
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
        RelativeLayout rl_dialog_call = alertDialog.findViewById(R.id.rl_dialog_call);
        RelativeLayout rl_dialog_sms = alertDialog.findViewById(R.id.rl_dialog_sms);
        rl_dialog_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (alertDialog != null) {
                    alertDialog.dismiss();
                }
                if (booking_detail != null) {
                    try {
                        // ACTION_DIAL opens the dialer with the number filled in and does not
                        // place the call itself.
                        Uri uri = Uri.parse("tel:" + booking_detail.getPassenger_mobile_number());
                        Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                        startActivity(intent);
                    } catch (Exception e) {
                        Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
                    }

                }
            }
        });
        rl_dialog_sms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (alertDialog != null) {
                    alertDialog.dismiss();
                    // The message option opens the in-app chat panel instead of an SMS app.
                    sliding_view_rating.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                }
            }
        });
    }

    private void showDialogNavigationOptions() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(R.layout.custom_dialog_seletion_navigation_options);
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
        RelativeLayout rl_dialog_google_nav = alertDialog.findViewById(R.id.rl_dialog_google_nav);
        RelativeLayout rl_dialog_waze_nav = alertDialog.findViewById(R.id.rl_dialog_waze_nav);
        rl_dialog_google_nav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (alertDialog != null) {
                    alertDialog.dismiss();
                }
                // driver_latlng is set only after the first location fix; before it there is no
                // start point, and the driver can choose again once the position is known.
                if (driver_latlng != null) {
                    navigateToPickUp(new LatLng(driver_latlng.latitude, driver_latlng.longitude),
                            new LatLng(pick_up_latlng.latitude, pick_up_latlng.longitude));
                }
            }
        });
        rl_dialog_waze_nav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (alertDialog != null) {
                    alertDialog.dismiss();
                }
                try {
                    // Opens Waze navigation to the pick-up coordinates.
                    String url = "https://waze.com/ul?ll=" + pick_up_latlng.latitude + "," + pick_up_latlng.longitude + "&navigate=yes";
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    // If Waze is not installed, open it in Google Play:
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.waze"));
                    // Falls back to the Play Store page when no app can handle the Waze link.
                    startActivity(intent);
                }
            }
        });
    }

    private void navigateToPickUp(LatLng origin, LatLng destination) {
        // Passes the start point as saddr and the destination as daddr, so the maps app opens with
        // directions between them.
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                Uri.parse("http://ditu.google.cn/maps?f=d&source=s_d" + "&saddr=" +
                        origin.latitude + "," +
                        origin.longitude + "&daddr=" + destination.latitude + "," +
                        destination.longitude + "&hl=zh&t=m&dirflg=d"));

        intent.addFlags(0);
        // Sends the intent straight to the Google Maps app's activity instead of letting the
        // system choose a handler.
        intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
        startActivity(intent);
    }

    // Trip Ride Complete Notification
    private void sendSimpleNotification(String title, String message) {
        Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // On the app's channel, which NotificationHelper creates: Android 8 and above need one.
        new NotificationHelper(getActivity());
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getActivity(), NotificationHelper.CHANNEL_ID);
        notificationBuilder.setSmallIcon(getNotificationIcon());
        // An empty title is left off, and the notification then shows only its text.
        if (title.length() > 0) {
            notificationBuilder.setContentTitle(title);
        }
        notificationBuilder.setContentText(message);
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setSound(notificationSound);
        NotificationManager notificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        // Uses id 0, so each call replaces the previous notification this app posted with the same
        // id.
        notificationManager.notify(0, notificationBuilder.build());
    }

    private int getNotificationIcon() {
        // From Lollipop on, the transparent icon is used for the status bar; older versions get
        // the other drawable.
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.pic_notification_transparent : R.drawable.pic_notification;
    }

    //API To Update Booking Status
    private void runAPIUpdateRideDriverStatus(String driver_id, String registration_id, String request_id, final String status, final String distance) {
        // On devices older than Lollipop, HelperUpdateTLS runs before the request; every network
        // call in this class does this first.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            HelperUpdateTLS.updateTLS(getActivity());
        }
        // Shows the raw status word, ARRIVED or STARTED, as soon as the request is sent.
        Toast.makeText(getContext(), status, Toast.LENGTH_SHORT).show();

        // "paymnet_type" and "nonce" go out with the fixed values shown; the other fields come
        // from the arguments.
        final Map<String, String> body = new HashMap<>();
        body.put("request_id", request_id);
        body.put("status", status);
        body.put("distance", distance);
        body.put("paymnet_type", "braintree");
        body.put("driver_id", driver_id);
        body.put("nonce", "nonce");
        body.put("registration_id", registration_id);
        progess_bar.setVisibility(View.VISIBLE);
        // Posts the map as a JSON body; the response arrives on the main thread.
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(
                Request.Method.POST,
                Constants.API_NAME_UPDATE_BOOKING_REQUEST_STATUS_DRIVER,
                new JSONObject(body),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("TAG", response.toString());
                        try {
                            JSONObject status = response.getJSONObject("status");
                            String code = status.getString("code");
                            // Only the code "1000" is treated as success. Any other code shows the
                            // server's message and leaves the button label unchanged.
                            if (code.equals("1000")) {
                                // The label at response time picks the branch. The arrived label
                                // means ARRIVED was accepted: the label moves to start ride and
                                // the arrival time is stored.
                                if (btn_arrived_start_rides.getText().equals(getString(R.string.text_arrived_pick_up))) {
                                    btn_arrived_start_rides.setText(getString(R.string.text_start_ride));
                                    // The format must match the parsers in onClick and
                                    // clickPositiveDialogButton, which read this value back.
                                    SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", java.util.Locale.getDefault());
                                    String current_date = formatter.format(Calendar.getInstance().getTime());
                                    Log.d("check_cancel", "As Assigned Ride Start Time: " + current_date);
                                    SharedPreferences pref = getActivity().getSharedPreferences("app_shared_preference", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = pref.edit();
                                    editor.putBoolean("is_driver_arrived", true);
                                    editor.putString("start_ride_time", current_date);
                                    // commit() writes synchronously, so the flag and time are
                                    // stored before any cancel press can read them.
                                    editor.commit();
                                    // AppBroadcastReceiver marks the end of the five-minute wait.
                                    ((AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                                            SystemClock.elapsedRealtime() + Constants.WAIT_TIME * 60 * 1000, waitTimer());
                                } else {  // Means complete
                                    ((AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE)).cancel(waitTimer());
                                    // Timers, location updates and the wake lock stop before the
                                    // screen is replaced.
                                    stopRunningHandler();
                                    try {
                                        getActivity().unregisterReceiver(mMessageReceiver);
                                        Log.d("check_broadcast", "Broadcast New Ride Request is Unregistered from Driver Status");
                                    } catch (Exception e) {
                                    }
                                    FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                                    Fragment fragment_job_end_screen = new JobEndScreen();
                                    Bundle fragmentBundle = new Bundle();
                                    fragmentBundle.putSerializable("bundle_booking_detail", booking_detail);
                                    fragment_job_end_screen.setArguments(fragmentBundle);
                                    // Replacing this fragment destroys it, and onDestroy repeats
                                    // the cleanup, which its guards turn into no-ops.
                                    fragmentTransaction.replace(R.id.container_fragments_main_content, fragment_job_end_screen);
                                    fragmentTransaction.commit();
                                }
                                progess_bar.setVisibility(View.GONE);
                            } else {
                                progess_bar.setVisibility(View.GONE);
                                HelperToastMessage.showSampleToast(getActivity(), status.getString("message"));
                            }
                        } catch (JSONException e) {
                            progess_bar.setVisibility(View.GONE);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                HelperAlertDialogMessage.showAlertMessage(getActivity(), error.getMessage());
                progess_bar.setVisibility(View.GONE);
            }
        }) {
            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        // 50-second timeout, one retry, and Volley's default backoff multiplier; the other
        // requests in this class use the same policy.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                50000,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        HelperRequestQueue.getRequestInstance(getActivity()).addRequest(jsonObjReq);
    }

    private void runAPIGetBookingDetails(final String driver_id, final String registration_id, final String request_id) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            HelperUpdateTLS.updateTLS(getActivity());
        }

        final Map<String, String> body = new HashMap<>();
        body.put("request_id", request_id);
        body.put("driver_id", driver_id);
        body.put("registration_id", registration_id);
        progess_bar.setVisibility(View.VISIBLE);
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(
                Request.Method.POST,
                Constants.API_NAME_GET_BOOKING_DETAILS,
                new JSONObject(body),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("TAG", response.toString());
                        try {
                            JSONObject status = response.getJSONObject("status");
                            String code = status.getString("code");
                            if (code.equals("1000")) {
                                // Reads the booking's current state from the "request" object in
                                // the response.
                                JSONObject request = response.getJSONObject("request");
                                String request_status = request.getString("is_status");
                                progess_bar.setVisibility(View.GONE);
                                // A booking the passenger has already cancelled stops the job and
                                // returns to MainScreen with the cancelled flag.
                                if (request_status.equals("CANCELLED")) {
                                    try {
                                        getActivity().unregisterReceiver(mMessageReceiver);
                                        Log.d("check_broadcast", "Broadcast New Ride Request is Unregistered from Driver Status");
                                    } catch (Exception e) {
                                    }
                                    stopRunningHandler();
                                    Intent ride_cancelled_intent = new Intent(getActivity(), MainScreen.class);
                                    ride_cancelled_intent.putExtra("is_booking_cancelled", true);
                                    startActivity(ride_cancelled_intent);
                                } else {
                                    // Any other state goes on to post ARRIVED. That call shows the
                                    // progress bar again, which was hidden just above.
                                    runAPIUpdateRideDriverStatus(driver_id, registration_id, booking_detail.getRequest_id(), "ARRIVED", distance_covered);
                                }
                            } else {
                                progess_bar.setVisibility(View.GONE);
                                HelperToastMessage.showSampleToast(getActivity(), status.getString("message"));
                            }
                        } catch (JSONException e) {
                            progess_bar.setVisibility(View.GONE);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progess_bar.setVisibility(View.GONE);
            }
        }) {
            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                50000,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        HelperRequestQueue.getRequestInstance(getActivity()).addRequest(jsonObjReq);
    }

    /** The alarm that ends the five-minute wait at the pick-up. */
    private PendingIntent waitTimer() {
        // Every call builds the same intent with request code 0, so the PendingIntent matches the
        // one already set. That lets the cancel calls on the completion and paid-cancel paths
        // remove the alarm set at arrival.
        return PendingIntent.getBroadcast(getActivity(), 0, new Intent(getActivity(), AppBroadcastReceiver.class), PendingIntent.FLAG_IMMUTABLE);
    }

    private void runAPICancelRide(final String driver_id, final String registration_id, final String request_id) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            HelperUpdateTLS.updateTLS(getActivity());
        }
        final Map<String, String> body = new HashMap<>();
        body.put("request_id", request_id);
        body.put("driver_id", driver_id);
        body.put("registration_id", registration_id);
        progess_bar.setVisibility(View.VISIBLE);
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(
                Request.Method.POST,
                Constants.API_NAME_CANCEL_RIDE,
                new JSONObject(body),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("TAG", response.toString());
                        try {
                            JSONObject status = response.getJSONObject("status");
                            String code = status.getString("code");
                            if (code.equals("1000")) {
                                SharedPreferences pref = getActivity().getSharedPreferences("app_shared_preference", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = pref.edit();
                                // Clears the arrival flag so the next job's screen starts with the
                                // arrived label.
                                editor.putBoolean("is_driver_arrived", false);
                                editor.commit();
                                progess_bar.setVisibility(View.GONE);
                                try {
                                    getActivity().unregisterReceiver(mMessageReceiver);
                                    Log.d("check_broadcast", "Broadcast New Ride Request is Unregistered from Driver Status");
                                } catch (Exception e) {
                                }
                                stopRunningHandler();
                                Intent ride_cancelled_intent = new Intent(getActivity(), MainScreen.class);
                                // Starts MainScreen without finishing the current activity.
                                startActivity(ride_cancelled_intent);
                            } else {
                                progess_bar.setVisibility(View.GONE);
                                HelperToastMessage.showSampleToast(getActivity(), status.getString("message"));
                            }
                        } catch (JSONException e) {
                            progess_bar.setVisibility(View.GONE);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progess_bar.setVisibility(View.GONE);
            }
        }) {
            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                50000,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        HelperRequestQueue.getRequestInstance(getActivity()).addRequest(jsonObjReq);
    }

    private void runAPICancelAfterArrived(final String driver_id, final String registration_id,
                                          final String request_id, final String waiting_charges) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            HelperUpdateTLS.updateTLS(getActivity());
        }

        final Map<String, String> body = new HashMap<>();
        body.put("request_id", request_id);
        // The waiting charge computed in clickPositiveDialogButton goes out as the amount.
        body.put("amount", waiting_charges);
        body.put("driver_id", driver_id);
        body.put("registration_id", registration_id);
        progess_bar.setVisibility(View.VISIBLE);
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(
                Request.Method.POST,
                Constants.API_NAME_CANCEL_BOOKING_ON_ARRIVED,
                new JSONObject(body),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("TAG", response.toString());
                        try {
                            JSONObject status = response.getJSONObject("status");
                            String code = status.getString("code");
                            if (code.equals("1000")) {
                                SharedPreferences pref = getActivity().getSharedPreferences("app_shared_preference", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = pref.edit();
                                editor.putBoolean("is_driver_arrived", false);
                                editor.commit();
                                ((AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE)).cancel(waitTimer());
                                JSONObject data = response.getJSONObject("data");
                                // The amount the server actually recorded, used below to split the
                                // charge.
                                String actual_charged_amount = data.getString("rate_rate_driver_commision_total");
                                progess_bar.setVisibility(View.GONE);
                                try {
                                    Double total_charges = Double.parseDouble(actual_charged_amount);
                                    Double amount_received = Double.parseDouble(waiting_charges);
                                    // Fee = sent amount minus server amount, and earning = sent
                                    // amount minus fee. A sent 13.00 with a server 10.50 gives a
                                    // fee of 2.50 and an earning of 10.50.
                                    Double brixlane_charges = amount_received - total_charges;
                                    Double driver_earning = amount_received - brixlane_charges;
                                    // The first amount is concatenated unformatted, for example "€
                                    // 13.0", while the other two use two decimals.
                                    showRatingScreenAlertDialog(booking_detail, "€ " + amount_received,
                                            "-€ " + String.format ("%.2f", brixlane_charges),
                                            "€ " +  String.format ("%.2f", driver_earning));
                                    // Posts a notification with the earning to collect, alongside
                                    // the rating dialog.
                                    sendSimpleNotification(getString(R.string.text_trip_completed),
                                            getString(R.string.text_amount_to_collect) + String.format ("%.2f", driver_earning));
                                    try {
                                        getActivity().unregisterReceiver(mMessageReceiver);
                                        Log.d("check_broadcast", "Broadcast New Ride Request is Unregistered from Driver Status");
                                    } catch (Exception e) {
                                    }
                                    stopRunningHandler();
                                } catch (Exception e) {
                                }
                            } else {
                                progess_bar.setVisibility(View.GONE);
                                HelperToastMessage.showSampleToast(getActivity(), status.getString("message"));
                            }
                        } catch (JSONException e) {
                            progess_bar.setVisibility(View.GONE);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progess_bar.setVisibility(View.GONE);
            }
        }) {
            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                return headers;
            }
        };
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                50000,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        HelperRequestQueue.getRequestInstance(getActivity()).addRequest(jsonObjReq);
    }

    /**
     * Posts to the same endpoint as runAPICancelAfterArrived, but with the fields as form
     * parameters from getParams and the reply parsed by hand. Its success path leaves the alarm,
     * the receiver and the timers as they are.
     */
    private void runAPICancelAfterArrivedWithFormParams(final String driver_id, final String registration_id, final String request_id, final String waiting_charges) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            HelperUpdateTLS.updateTLS(getActivity());
        }
        progess_bar.setVisibility(View.VISIBLE);
        StringRequest strReq = new StringRequest(Request.Method.POST,
                Constants.API_NAME_CANCEL_BOOKING_ON_ARRIVED, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("TAG", response);
                try {
                    JSONObject jsonOBJ = new JSONObject(response);
                    JSONObject status = jsonOBJ.getJSONObject("status");
                    String code = status.getString("code");
                    if (code.equals("1000")) {
                        SharedPreferences pref = getActivity().getSharedPreferences("app_shared_preference", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = pref.edit();
                        editor.putBoolean("is_driver_arrived", false);
                        editor.commit();
                        JSONObject data = jsonOBJ.getJSONObject("data");
                        String actual_charged_amount = data.getString("rate_rate_driver_commision_total");
                        progess_bar.setVisibility(View.GONE);
                        try {
                            Double total_charges = Double.parseDouble(actual_charged_amount);
                            Double amount_received = Double.parseDouble(waiting_charges);
                            Double brixlane_charges = amount_received - total_charges;
                            Double driver_earning = amount_received - brixlane_charges;
                            showRatingScreenAlertDialog(booking_detail, "€ " + amount_received,
                                    "-€ " + String.format ("%.2f", brixlane_charges),
                                    "€ " +  String.format ("%.2f", driver_earning));
                            sendSimpleNotification(getString(R.string.text_trip_completed),
                                    getString(R.string.text_amount_to_collect) + String.format ("%.2f", driver_earning));
                        } catch (Exception e) {
                            // If the amounts do not parse, the dialog still opens, showing zeros.
                            showRatingScreenAlertDialog(booking_detail, "€0.0",
                                    "€0.0",
                                    "€0.0");
                        }
                    } else {
                        progess_bar.setVisibility(View.GONE);
                        HelperToastMessage.showSampleToast(getActivity(), status.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after every parse outcome, so the progress bar is hidden even when the
                // reply is not valid JSON.
                progess_bar.setVisibility(View.GONE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progess_bar.setVisibility(View.GONE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("request_id", request_id);
                params.put("amount", waiting_charges);
                params.put("driver_id", driver_id);
                params.put("registration_id", registration_id);
                return params;
            }

            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                return headers;
            }
        };
        strReq.setRetryPolicy(new DefaultRetryPolicy(
                50000,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        HelperRequestQueue.getRequestInstance(getActivity()).addRequest(strReq);

    }

    //This Broadcast receiver is for handles the broadcast received from MainScreen Activity
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String notification_name = intent.getStringExtra("notification_name");
            // Passenger cancelled with a charge: the job stops, the arrival flag is cleared, and
            // MainScreen receives the charge message from the push as the base fare text.
            if ("Booking Charged".equals(notification_name)) {
                try {
                    getActivity().unregisterReceiver(JobStartScreen.this.mMessageReceiver);
                    Log.d("check_broadcast", "Broadcast New Ride Request is Unregistered from Driver Status");
                } catch (Exception e) {
                }
                stopRunningHandler();
                String intent_fcm_message = intent.getStringExtra("intent_fcm_message");

                SharedPreferences pref = getActivity().getSharedPreferences("app_shared_preference", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                editor.putBoolean("is_driver_arrived", false);
                // Cleared before leaving, so the next job's screen starts at the arrived label.
                editor.commit();
                Intent main_screen_start_intent = new Intent(getActivity(), MainScreen.class);
                main_screen_start_intent.putExtra("is_booking_cancelled", true);
                main_screen_start_intent.putExtra("is_booking_cancelled_charge", true);
                main_screen_start_intent.putExtra("is_booking_cancelled_charge_base_fare", intent_fcm_message);
                startActivity(main_screen_start_intent);
            }
            else if ("Booking CANCELLED".equals(notification_name)) {
                try {
                    getActivity().unregisterReceiver(JobStartScreen.this.mMessageReceiver);
                    Log.d("check_broadcast", "Broadcast New Ride Request is Unregistered from Driver Status");
                } catch (Exception e) {
                }
                stopRunningHandler();
                SharedPreferences pref = getActivity().getSharedPreferences("app_shared_preference", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                editor.putBoolean("is_driver_arrived", false);
                editor.commit();
                Intent main_screen_start_intent = new Intent(getActivity(), MainScreen.class);
                main_screen_start_intent.putExtra("is_booking_cancelled", true);
                main_screen_start_intent.putExtra("is_booking_cancelled_charge", false);
                main_screen_start_intent.putExtra("is_booking_cancelled_charge_base_fare", "");
                startActivity(main_screen_start_intent);
            } else if ("Chat Message".equals(notification_name)) {
                try {
                    Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    Ringtone r = RingtoneManager.getRingtone(getActivity(), notification);
                    // Sound failures are only logged, so the message is still shown.
                    r.play();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String message = intent.getStringExtra("passenger_message");
                messages_list.add(new Message("message_passenger", message));
                refreshMessageChat(messages_list);
            }
        }
    };

    private void runAPISendMessage(final String message, final String request_id, final String driver_id, final String driver_reg_id, final String passenger_id, final String passenger_reg_id) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            HelperUpdateTLS.updateTLS(getActivity());
        }
        final Map<String, String> body = new HashMap<>();
        body.put("message", message);
        body.put("type", "driver");
        body.put("device", "android");
        body.put("request_id", request_id);
        body.put("user_id", driver_id);
        body.put("registration_id", driver_reg_id);
        // The passenger's id and registration id come from the booking, so the server can route
        // the message to them.
        body.put("user_id2", passenger_id);
        body.put("registration_id2", passenger_reg_id);

        progess_bar.setVisibility(View.VISIBLE);
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(
                Request.Method.POST,
                Constants.API_NAME_SEND_MESSAGE,
                new JSONObject(body),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("TAG", response.toString());
                        try {
                            JSONObject status = response.getJSONObject("status");
                            String code = status.getString("code");
                            if (code.equals("1000")) {
                                // Added only after the server accepts it, tagged "message_driver"
                                // so the adapter can tell it from the passenger's messages.
                                messages_list.add(new Message("message_driver", message));
                                refreshMessageChat(messages_list);
                                progess_bar.setVisibility(View.GONE);
                            } else {
                                progess_bar.setVisibility(View.GONE);
                                HelperToastMessage.showSampleToast(getActivity(), status.getString("message"));
                            }
                        } catch (JSONException e) {
                            progess_bar.setVisibility(View.GONE);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progess_bar.setVisibility(View.GONE);
            }
        }) {

            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                return headers;
            }
        };
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                50000,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        HelperRequestQueue.getRequestInstance(getActivity()).addRequest(jsonObjReq);
    }
}

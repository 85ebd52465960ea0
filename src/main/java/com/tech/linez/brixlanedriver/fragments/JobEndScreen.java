/*
 * Runs the screen a driver sees during a ride, from after pick-up until the ride ends: a map that
 * follows the driver, regular position uploads to the server, and the payment flow at the end.
 * Fixes from the fused location provider are stored in driver_latlng. Three Timer loops read that
 * value on the main thread: one glides the driver marker and uploads the position, one keeps the
 * camera on the marker, and one records samples in the local database. Ending the ride sums those
 * samples into a distance, snapshots the map and posts both with the booking. The server's status
 * code then leads to the rating screen, a cash-collection dialog or a fare-entry dialog, and a
 * broadcast with action "unique_name" continues the fare-entry path.
 */
package com.tech.linez.brixlanedriver.fragments;

import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.location.Location;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.ListPopupWindow;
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
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.squareup.picasso.Picasso;
import com.tech.linez.brixlanedriver.Common.Common;
import com.tech.linez.brixlanedriver.R;
import com.tech.linez.brixlanedriver.app_database.AppDatabase;
import com.tech.linez.brixlanedriver.interfaces.OnClickTwoButtonsAlertDialog;
import com.tech.linez.brixlanedriver.interfaces.OnDirectionFinderListener;
import com.tech.linez.brixlanedriver.models.Booking;
import com.tech.linez.brixlanedriver.models.Route;
import com.tech.linez.brixlanedriver.utils.Constants;
import com.tech.linez.brixlanedriver.utils.HelperAlertDialogMessage;
import com.tech.linez.brixlanedriver.utils.HelperDirectionFinder;
import com.tech.linez.brixlanedriver.utils.HelperRequestQueue;
import com.tech.linez.brixlanedriver.utils.HelperToastMessage;
import com.tech.linez.brixlanedriver.utils.HelperUpdateTLS;
import com.tech.linez.brixlanedriver.utils.NotificationHelper;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A fragment that is its own listener for clicks, map readiness, the Play services client,
 * location fixes, direction results, popup list picks, two-button dialogs and camera idle events,
 * so every callback works on the fields below. Most methods read booking_detail, which is set only
 * from the "bundle_booking_detail" argument, so the fragment expects that key.
 */
public class JobEndScreen extends Fragment implements View.OnClickListener,
        OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener,
        OnDirectionFinderListener, AdapterView.OnItemClickListener,
        OnClickTwoButtonsAlertDialog, GoogleMap.OnCameraIdleListener {

    // Strings
    private String distance_covered = "0.0";
    /**
     * Kilometres as a two-decimal string. It is set only when the end-job dialog is confirmed, and
     * it is sent as the "distance" field of the completion request.
     */
    private String distance_covered_str;
    /**
     * driver_id and registration_id are read from shared preferences in initializations and again
     * on every resume, and they go into every request this class sends.
     */
    private String driver_id;
    private String registration_id;
    /**
     * Read from preferences only in onResume. Route uploads and the cancel-waiting call use it,
     * while the completion calls use booking_detail.getRequest_id() instead.
     */
    private String request_id;
    /**
     * Base64 JPEG of the end-of-ride map. It stays empty until the snapshot taken after the
     * end-job dialog is ready, so the confirm-again button and the broadcast path send whatever it
     * holds at that moment.
     */
    private String map_image_str = "";

    // Booking Datail
    private Booking booking_detail;

    // Booloeans
    private boolean is_routes_in_processing;
    /**
     * The flag above blocks a second route upload while one is in flight. This one turns true
     * after the first camera tick, and only then does onCameraIdle decide whether the driver has
     * moved the map away.
     */
    private boolean is_animated_first_time;

    // Floats
    private float actual_bearing;

    // Array List
    private ArrayList<LatLng> driver_routes_list;

    // PolyLine Options
    private PolylineOptions polylineOptions_path;
    private ArrayList<String> benefit_points_list;

    // LatLng
    private LatLng pick_up_latlng;
    /**
     * initializations sets this to (0, 0), and the booking replaces it only when the drop-off is a
     * real place. Guide rides, whose drop-off name equals message_guide_driver, keep (0, 0).
     */
    private LatLng drop_off_latlng;
    /**
     * The latest accepted fix. showTripInfo sets it first and onLocationChanged updates it
     * afterwards; all three timer loops read it.
     */
    private LatLng driver_latlng;

    // Location
    private Location mLastLocation;

    // Integers
    private int count_notification;
    /**
     * Stays -1 until the first camera tick, which jumps the camera and sets it to 1. Every later
     * tick animates instead.
     */
    private int count_animation;

    // Timer and Timer Task
    private Timer timer;
    /**
     * Each Timer drives one TimerTask. A non-null task field marks that loop as running, which
     * lets the start methods avoid starting a second copy; stopRunningHandlers cancels the loop
     * and clears the field.
     */
    private TimerTask doAsynchronousTask;
    private Timer timer_calculate_distance;
    private TimerTask asynchronous_task_calculate_distance;
    private Timer timer_map_movement;
    private TimerTask asynchronous_task_map_movement;

    // Google APIS and Map
    private GoogleMap map_object;
    /**
     * Built once in onResume when Play services are available. Its connection starts location
     * updates and the first drawing of the trip.
     */
    private GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;

    // View
    private View fragment_view;

    // List Popup Window
    private ListPopupWindow listPopupWindow;

    // Map Markers
    private Marker marker_driver;
    /**
     * These overlays live on map_object. When the ride ends, the driver and drop-off markers and
     * the grey directions path are removed before the travelled route is drawn.
     */
    private Marker marker_drop_off;
    private Marker marker_pick_up;

    // Polylines
    private Polyline polyline_path;
    /**
     * Collects the green travelled-route polyline added when the ride ends.
     */
    private List<Polyline> polyline_list;

    /**
     * An indeterminate spinner shown while a completion request runs and hidden again when its
     * response or error arrives.
     */
    ProgressBar progess_bar;
    TextView ride_paymnet_method;
    private TextView tv_dialog_selected_points;
    private TextView tv_passenger_name;
    private ImageView iv_btn_call;
    private TextView tv_drop_off_location;
    private TextView tv_passenger_info;
    /**
     * Sends the completion again through end_ride without taking a new snapshot, so it reuses the
     * last distance string and map image.
     */
    Button Again_Confimrtaion;
    private RelativeLayout rl_btn_navigate_drop_off;
    private ImageView iv_navigate_driver_location;
    private Button btn_end_job;
    private Button cancel_waiting;
    private MapView map_end_job;
    /**
     * These two views are shown once a meter fare has been entered and the screen waits for the
     * booking to be confirmed.
     */
    TextView waiting_tv;
    LinearLayout bottom_layout;

    private AlertDialog alertDialog_rating;


    // BroadCast Receiver
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        // Handles the "unique_name" broadcast registered in onResume. "Booking Not Confirmed"
        // reopens the fare prompt through show_warning. "Booking Confirmed" posts the completion
        // with the amount carried in INTENT_EXTRA_pamount and the distance and map image already
        // held. Other names are ignored.
        @Override
        public void onReceive(Context context, Intent intent) {
            // Extract data included in the Intent
            String notification_name = intent.getStringExtra("notification_name");
            if (notification_name.equals("Booking Not Confirmed")) {
                show_warning(context);
            } else if (notification_name.equals("Booking Confirmed")) {
                String pamount = intent.getStringExtra("INTENT_EXTRA_pamount");


                runAPIUpdateRideDriverStatus(driver_id, registration_id, booking_detail.getRequest_id(),
                        "COMPLETED", distance_covered_str, map_image_str, booking_detail.getVehicle_class_id(), pamount);
            }
        }
    };



    /**
     * Builds the screen in a fixed order: views and defaults first, then the MapView, then the
     * booking. initializations must run before the arguments are read, because it resets
     * drop_off_latlng to (0, 0), which the booking then overwrites for rides with a real
     * destination. The screen-dim wake lock taken at the end keeps the display on for the whole
     * ride and is released in onDestroy.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        fragment_view = inflater.inflate(R.layout.fragment_job_end, container, false);

        // Initializations
        initializations();

        // Show Map
        showMap(savedInstanceState);

        // Get Data From Bundle
        Bundle bundle = getArguments();

        // Get Booking Details
        if (bundle != null) {
            booking_detail = (Booking) bundle.getSerializable("bundle_booking_detail");


            // The booking stores coordinates as strings. parseDouble throws NumberFormatException
            // on any text that is not a number.
            pick_up_latlng = new LatLng(Double.parseDouble(booking_detail.getPick_up_latitude()),
                    Double.parseDouble(booking_detail.getPick_up_longitude()));

            // A drop-off name equal to the message_guide_driver string marks a guide ride with no
            // fixed destination. Only other rides have their drop-off coordinates parsed.
            if (!booking_detail.getDrop_off_name().equals(getString(R.string.message_guide_driver))) {
                drop_off_latlng = new LatLng(Double.parseDouble(booking_detail.getDrop_off_latitude()),
                        Double.parseDouble(booking_detail.getDrop_off_longitude()));
            }

            // Set Customer Name
            tv_passenger_name.setText(booking_detail.getPassenger_first_name());
            tv_drop_off_location.setText(booking_detail.getDrop_off_name());
            // The label is the full name, then the payment-method text, then either the
            // credit-card text for the card payment type checked here or the raw payment type.
            String name = booking_detail.getPassenger_first_name() + " " + booking_detail.getPassenger_last_name();
            if (booking_detail.getPayment_type().equals("Stripe")) {
                ride_paymnet_method.setText(name + getString(R.string.paymnet_method) + getString(R.string.credit_card));
            } else {
                ride_paymnet_method.setText(name + getString(R.string.paymnet_method) + booking_detail.getPayment_type());
            }


        }

        // Shared Preferences
        SharedPreferences shared_preference = getActivity().getSharedPreferences("app_shared_preference", Context.MODE_PRIVATE);
        // Resets is_driver_arrived to false. commit writes the value synchronously, before the
        // view is returned.
        SharedPreferences.Editor shared_preference_editor = shared_preference.edit();
        shared_preference_editor.putBoolean("is_driver_arrived", false);
        shared_preference_editor.commit();

        // Boolean values
        is_routes_in_processing = false;

        PowerManager powerManager = (PowerManager) getContext().getSystemService(Context.POWER_SERVICE);
        mWakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "JobEndScreen:WakeLock");
        mWakeLock.acquire();
        return fragment_view;
    }


    /**
     * Acquired once in onCreateView and released once in onDestroy, so each acquire is matched by
     * one release.
     */
    PowerManager.WakeLock mWakeLock;

    @Override
    public void onStart() {
        super.onStart();
    }


    /**
     * Forwards resume to the MapView, builds the location client the first time Play services are
     * usable, reloads the ids from preferences and registers the broadcast receiver. When
     * checkPlayServices fails the client stays null, so the next resume tries again.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Map onResume
        map_end_job.onResume();

        if (mGoogleApiClient == null) {
            if (checkPlayServices()) {
                buildGoogleApiClient();
                createLocationRequest();
            }
        }

        // Shared Preferences
        SharedPreferences shared_preference = getActivity().getSharedPreferences("app_shared_preference", Context.MODE_PRIVATE);
        driver_id = shared_preference.getString("driver_id", "");
        registration_id = shared_preference.getString("registration_id", "");
        request_id = shared_preference.getString("request_id", "");

        // BroadCast Receiver, registered once: an earlier resume's registration is taken back
        try {
            getActivity().unregisterReceiver(mMessageReceiver);
        } catch (Exception e) {
        }
        // RECEIVER_NOT_EXPORTED keeps the receiver to broadcasts sent from inside this app.
        ContextCompat.registerReceiver(getActivity(), mMessageReceiver, new IntentFilter("unique_name"),
                ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Tears down the MapView, the wake lock, the receiver, then location updates and timers.
     * unregisterReceiver throws when the receiver is not registered, and the catch absorbs that so
     * the loops are still stopped.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        // Map onDestroy
        map_end_job.onDestroy();
        mWakeLock.release();
        try {
            getActivity().unregisterReceiver(mMessageReceiver); // BroadCast Receiver
        } catch (Exception error) {
            error.printStackTrace();
        }

        stopRunningHandlers();
    }

    @Override
    public void onLowMemory() {
        // A MapView needs low-memory events forwarded from its host to free its caches.
        super.onLowMemory();

        // Map onLowMemory
        map_end_job.onLowMemory();
    }

    /**
     * One dispatcher for every view wired in initializations. The end-job and cancel-waiting
     * buttons only open a confirm dialog. The tag passed as the third argument comes back in
     * clickPositiveDialogButton and tells which action was confirmed.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.Again_Confimrtaion:
                end_ride();

                break;
            case R.id.btn_end_job:

                HelperAlertDialogMessage.showAlertMessageWithTwoButtons(getActivity(), this, "btn_end_job", "",
                        getString(R.string.message_about_ride_completion), getString(R.string.text_yes), getString(R.string.text_no));
                break;

            case R.id.cancel_waiting:

                HelperAlertDialogMessage.showAlertMessageWithTwoButtons(getActivity(), this, "cancel_waiting", "",
                        getString(R.string.cancel_waiting_message), getString(R.string.text_yes), getString(R.string.text_no));
                break;

            case R.id.iv_btn_call:
                showCallSMSSelectionOptions();
                break;

            // Tapping the recentre button hides it and restarts the camera loop. onCameraIdle
            // shows the button again when the driver pans or zooms away.
            case R.id.iv_navigate_driver_location:
                iv_navigate_driver_location.setVisibility(View.GONE);
                startMapAnimation();
                break;

            case R.id.rl_btn_navigate_drop_off:
                showDialogNavigationOptions();
                break;

            case R.id.tv_passenger_info:
                showPassengerInfoAlertDialog();
                break;
        }
    }

    /**
     * Copies the chosen list entry into tv_dialog_selected_points and closes the popup if it is
     * still showing.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        tv_dialog_selected_points.setText(benefit_points_list.get(position));
        if ((listPopupWindow != null) && listPopupWindow.isShowing()) {
            listPopupWindow.dismiss();
        }
    }

    /**
     * The map arrives asynchronously after getMapAsync in showMap, so map_object is null until
     * this runs. Registering the idle listener here lets onCameraIdle watch every camera stop.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        map_object = googleMap;
        map_object.setOnCameraIdleListener(this);
    }

    /**
     * Updates are requested before the last known location is read, so fixes keep arriving even if
     * showTripInfo returns early.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        startLocationUpdates();
        showTripInfo();
        Log.d("background_service", "On Connected is called");
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Reconnects straight away, and onConnected then requests updates again.
        mGoogleApiClient.connect();
    }

    /**
     * Fixes with a latitude or longitude of exactly 0.0 are ignored, so driver_latlng keeps the
     * previous position.
     */
    @Override
    public void onLocationChanged(Location location) {
        if (location != null && location.getLatitude() != 0.0 && location.getLongitude() != 0.0) {
            mLastLocation = location;
            driver_latlng = new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude());


            Log.d("check_google_api", "On Location is updated -> Job End Screen");
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    public void onDirectionFinderStart() {
    }

    /**
     * The first result creates the grey path: one polyline per route, each with fresh options,
     * with polyline_path left pointing at the last one. Later results reuse that polyline and
     * replace its points, so with several routes the last route's points are the ones that stay.
     */
    @Override
    public void onDirectionFinderSuccess(List<Route> routes) {
        // polylineOptions_path is assigned only in this method and never reset, so it marks that
        // the path was drawn once, and every later result takes the update branch.
        if (polylineOptions_path == null) {
            for (Route route : routes) {

                // Polyline Options
                polylineOptions_path = new PolylineOptions().
                        geodesic(true).
                        color(ContextCompat.getColor(getActivity(), R.color.color_bg_gray_dark)).
                        width(10.0f);

                // Add Multiple Points
                for (int i = 0; i < route.points.size(); i++) {
                    polylineOptions_path.add(route.points.get(i));
                }

                // Add polyline path on the map
                polyline_path = map_object.addPolyline(polylineOptions_path);
            }
        } else {
            Log.d("check_size", "Routes Size: " + routes.size());
            for (int i = 0; i < routes.size(); i++) {
                Route routing_response = routes.get(i);

                Log.d("check_size", "Points Size Total: " + routing_response.points.size());
                if (polyline_path != null) {

                    polyline_path.setPoints(routing_response.points);
                }
            }
        }
    }

    /**
     * Runs the confirmed action. "btn_end_job" sums the recorded route, redraws the map as a
     * summary of the ride, then after 1.5 s snapshots the map and calls end_ride. "cancel_waiting"
     * reports "UNDER INVESTIGATION" for the request_id from preferences. Any exception in the
     * end-job path is printed and stops that path.
     */
    @Override
    public void clickPositiveDialogButton(String button_hidden_value) {
        if (button_hidden_value.equals("btn_end_job")) {
            try {
                // Display Message
                Toast.makeText(getContext(), R.string.end_ride, Toast.LENGTH_SHORT).show();

                AppDatabase database = new AppDatabase(getActivity());
                database.open();
                // Samples come from the table that startCalculatingDistance fills every 2 s. The
                // table is emptied only after a successful completion response.
                ArrayList<LatLng> routes_list = database.getAllTravelledRoutes();
                double distance_in_meter = 0.0;
                // With two or fewer samples the distance is "0.00". From three samples on, every
                // consecutive pair is measured.
                if (routes_list.size() > 2) {
                    for (int i = 0; i < routes_list.size() - 1; i++) {
                        double updated_latitude_1 = routes_list.get(i).latitude;
                        double updated_longitude_1 = routes_list.get(i).longitude;

                        double updated_latitude_2 = routes_list.get(i + 1).latitude;
                        double updated_longitude_2 = routes_list.get(i + 1).longitude;

                        Location location_previous = new Location("location_previous");
                        location_previous.setLatitude(updated_latitude_1);
                        location_previous.setLongitude(updated_longitude_1);

                        // Latest Updated Location
                        Location location_updated = new Location("location_updated");
                        location_updated.setLatitude(updated_latitude_2);
                        location_updated.setLongitude(updated_longitude_2);

                        double distance_between_current_location =
                                distance(location_previous.getLatitude(),
                                        location_previous.getLongitude(),

                                        location_updated.getLatitude(),
                                        location_updated.getLongitude());

                        // The haversine result is in kilometres, so only steps longer than 0.01 km
                        // (10 m, the location updates' smallest displacement) are added. Shorter
                        // hops between two-second samples are dropped as noise. The length that is
                        // added comes from distanceTo, in metres.
                        if (distance_between_current_location > 0.01) {
                            distance_in_meter = distance_in_meter + location_previous.distanceTo(location_updated);
                        }
                    }
                    // Metres are turned into kilometres with two decimals and a decimal point in
                    // every locale, as the server reads them. For example, 2345.6 m becomes "2.35".
                    distance_covered_str = String.format(Locale.US, "%.2f",
                            (distance_in_meter / 1000));
                } else {
                    distance_covered_str = "0.00";
                }

                database.close();
                Log.d("total_distance", "Total Size: " + routes_list.size());
                Log.d("total_distance", "Meters: " + distance_in_meter);
                Log.d("total_distance", "Km: " + distance_covered_str);

                // The live driver marker, the drop-off marker and the grey directions path are
                // removed so the snapshot shows only the ride summary.
                if (marker_drop_off != null) {
                    marker_drop_off.remove();
                }

                if (marker_driver != null) {
                    marker_driver.remove();
                }

                if (polyline_path != null) {
                    polyline_path.remove();
                }

                polyline_list = new ArrayList<>();

                // The route summary is drawn only when more than 10 m were counted. Otherwise a
                // single drop-off marker is placed at the driver marker's position and the camera
                // zooms there at level 12.
                if (distance_in_meter > 10) {
                    PolylineOptions polylineOptions = new PolylineOptions().addAll(routes_list).geodesic(true).color(ContextCompat.getColor(getActivity(), R.color.color_green)).width(8);

                    MarkerOptions markerOptions_pick_up = new MarkerOptions();
                    // The pick-up and drop-off markers sit on the first and last recorded samples,
                    // not on the booking's coordinates.
                    markerOptions_pick_up.position(routes_list.get(0));
                    markerOptions_pick_up.title("Pick Up");
                    markerOptions_pick_up.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_pick_up));
                    MarkerOptions markerOptions_drop_off = new MarkerOptions();
                    markerOptions_drop_off.position(routes_list.get(routes_list.size() - 1));
                    markerOptions_drop_off.title("Drop Off");

                    markerOptions_drop_off.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_drop_off));

                    marker_pick_up = map_object.addMarker(markerOptions_pick_up);
                    marker_drop_off = map_object.addMarker(markerOptions_drop_off);
                    polyline_list.add(map_object.addPolyline(polylineOptions));

                    // The bounds include every sample, so the camera frames the whole travelled
                    // route.
                    LatLngBounds.Builder builder = new LatLngBounds.Builder();

                    builder.include(marker_pick_up.getPosition());
                    for (int i = 0; i < routes_list.size(); i++) {
                        builder.include(routes_list.get(i));
                    }

                    builder.include(marker_drop_off.getPosition());

                    LatLngBounds bounds = builder.build();

                    // Converts 50 dp to whole pixels with rounding. At density 2.0 that is 50 *
                    // 2.0 + 0.5 = 100.5, which the cast makes 100 px.
                    int padding = (int) (50 * (getActivity().getApplicationContext().getResources().getDisplayMetrics().density) + 0.5f);
                    map_object.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, padding));

                } else if (marker_driver != null) {
                    MarkerOptions markerOptions = new MarkerOptions();

                    // This branch reads marker_driver directly. It is set only once showTripInfo
                    // has placed the driver marker; without it the ride ends with no marker.
                    markerOptions.position(marker_driver.getPosition());

                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_drop_off));

                    map_object.addMarker(markerOptions);
                    map_object.moveCamera(CameraUpdateFactory.newLatLngZoom(marker_driver.getPosition(), 12.0f));

                }


                // The snapshot is requested 1.5 s after moveCamera, on the main thread, rather
                // than in the same frame as the camera move and the new overlays. Its callback
                // encodes the image into map_image_str before end_ride sends it.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        map_object.snapshot(new GoogleMap.SnapshotReadyCallback() {
                            @Override
                            public void onSnapshotReady(Bitmap bitmap) {
                                map_image_str = getStringImage(bitmap);
                                end_ride();
                            }
                        });

                    }
                }, 1500);


            } catch (Exception error) {
                error.printStackTrace();
            }
        } else if (button_hidden_value.equals("cancel_waiting")) {
            runAPIUpdateRideStatus(driver_id, registration_id, request_id, "UNDER INVESTIGATION");
        }

    }

    /**
     * Chooses how the completion is sent. For vehicle classes "9", "10" and "4" whose booking has
     * is_confirm other than "1", the driver is first asked for the meter fare. Every other case
     * posts COMPLETED at once with amount "0". For example, a class "4" booking with is_confirm
     * "0" opens the fare dialog, while class "2" posts straight away.
     */
    private void end_ride() {
        String vehicle_type = booking_detail.getVehicle_class_id();
        if (vehicle_type.equals("9") || vehicle_type.equals("10") || vehicle_type.equals("4")) {
            if (booking_detail.getIs_confirm().equals("1")) {
                runAPIUpdateRideDriverStatus(driver_id, registration_id,
                        booking_detail.getRequest_id(), "COMPLETED", distance_covered_str, map_image_str, booking_detail.getVehicle_class_id(), "0");
            } else {
                showAmountEnterScreen(getString(R.string.enter_tax_meter_fare));
            }
        } else {
            runAPIUpdateRideDriverStatus(driver_id, registration_id,
                    booking_detail.getRequest_id(), "COMPLETED", distance_covered_str, map_image_str, booking_detail.getVehicle_class_id(), "0");
        }
    }

    @Override
    public void clickNegativeDialogButton(String button_hidden_value) {

    }

    /**
     * Detects that the driver moved the map while the camera loop follows the marker. The check
     * runs only while the recentre button is hidden and after the first camera tick. A camera
     * target more than 170 m from the marker, or any zoom other than ZOOM_LEVEL_END_JOB_SCREEN,
     * shows the button and stops the loop. The loop's own animation ends on the marker at that
     * zoom, so it passes the check.
     */
    @Override
    public void onCameraIdle() {
        if ((iv_navigate_driver_location.getVisibility() == View.GONE) && is_animated_first_time) {
            Location location_driver = new Location("");
            location_driver.setLatitude(marker_driver.getPosition().latitude);
            location_driver.setLongitude(marker_driver.getPosition().longitude);

            Location location_camera = new Location("");
            location_camera.setLatitude(map_object.getCameraPosition().target.latitude);
            location_camera.setLongitude(map_object.getCameraPosition().target.longitude);

            float distance_in_meters = location_driver.distanceTo(location_camera);
            Log.d("camera_position", "Distance => " + distance_in_meters);
            Log.d("camera_position", "Zoom Level => " + map_object.getCameraPosition().zoom);
            if (distance_in_meters > 170.0f) {
                iv_navigate_driver_location.setVisibility(View.VISIBLE);
                stopMapAnimation();
            } else if (map_object.getCameraPosition().zoom != Constants.ZOOM_LEVEL_END_JOB_SCREEN) {
                iv_navigate_driver_location.setVisibility(View.VISIBLE);
                stopMapAnimation();
            }
        }
    }

    // Layouts Initializations
    private void initializations() {
        ride_paymnet_method = fragment_view.findViewById(R.id.ride_paymnet_method);
        rl_btn_navigate_drop_off = fragment_view.findViewById(R.id.rl_btn_navigate_drop_off);
        tv_passenger_name = fragment_view.findViewById(R.id.tv_passenger_name);
        tv_drop_off_location = fragment_view.findViewById(R.id.tv_drop_off_location);
        tv_passenger_info = fragment_view.findViewById(R.id.tv_passenger_info);
        iv_btn_call = fragment_view.findViewById(R.id.iv_btn_call);
        waiting_tv = fragment_view.findViewById(R.id.waiting_tv);
        bottom_layout = fragment_view.findViewById(R.id.bottom_layout);
        Again_Confimrtaion = fragment_view.findViewById(R.id.Again_Confimrtaion);
        progess_bar = fragment_view.findViewById(R.id.progess_bar);
        // Tints the spinner's indeterminate drawable black with a MULTIPLY colour filter.
        progess_bar.setIndeterminate(true);
        progess_bar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.color_black), PorterDuff.Mode.MULTIPLY);
        iv_navigate_driver_location = fragment_view.findViewById(R.id.iv_navigate_driver_location);
        map_end_job = fragment_view.findViewById(R.id.map_end_job);
        btn_end_job = fragment_view.findViewById(R.id.btn_end_job);
        cancel_waiting = fragment_view.findViewById(R.id.cancel_waiting);

        rl_btn_navigate_drop_off.setOnClickListener(this);
        btn_end_job.setOnClickListener(this);
        cancel_waiting.setOnClickListener(this);
        iv_btn_call.setOnClickListener(this);
        iv_navigate_driver_location.setOnClickListener(this);
        tv_passenger_info.setOnClickListener(this);

        Again_Confimrtaion.setOnClickListener(this);

        //Ui Thread Layout Work
        iv_navigate_driver_location.setVisibility(View.GONE);

        //Shared Preferences
        SharedPreferences shared_preference = getActivity().getSharedPreferences("app_shared_preference", Context.MODE_PRIVATE);
        driver_id = shared_preference.getString("driver_id", "");
        registration_id = shared_preference.getString("registration_id", "");

        // Objects
        drop_off_latlng = new LatLng(0.0, 0.0);
        driver_routes_list = new ArrayList<>();


        // Integers
        count_animation = -1;
        count_notification = -1;

        // Boolean Values
        is_animated_first_time = false;
    }

    /**
     * The MapView must receive onCreate with the saved state before getMapAsync is called. If
     * MapsInitializer fails, the error is printed and map setup continues.
     */
    private void showMap(Bundle savedInstanceState) {
        // Map onCreate
        map_end_job.onCreate(savedInstanceState);
        try {
            MapsInitializer.initialize(getActivity());
        } catch (Exception error) {
            error.printStackTrace();
        }
        map_end_job.getMapAsync(this);
    }

    /**
     * Places the driver marker at the last known location and starts the three loops. The
     * marker_driver null check and the task null checks keep a second call from doubling them.
     * Without location permission, or when there is no last known location, this call draws
     * nothing and starts no loop. A drop-off marker is added only for rides with a real
     * destination.
     */
    private void showTripInfo() {
        if (ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        if (mLastLocation != null) {
            double latitude = mLastLocation.getLatitude();
            double longitude = mLastLocation.getLongitude();

            if (marker_driver == null) {

                // Add Marker for Driver
                BitmapDescriptor icon_taxi = BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_driver);
                driver_latlng = new LatLng(latitude, longitude);
                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.position(driver_latlng);
                markerOptions.icon(icon_taxi);
                markerOptions.flat(true);
                marker_driver = map_object.addMarker(markerOptions);
                if (!booking_detail.getDrop_off_name().equals(getString(R.string.message_guide_driver))) {
                    // Add Marker for Drop Off Location
                    LatLng latLng_passenger_drop_off = new LatLng(Double.parseDouble(booking_detail.getDrop_off_latitude()),
                            Double.parseDouble(booking_detail.getDrop_off_longitude()));

                    MarkerOptions markerOptions_drop_off = new MarkerOptions();
                    markerOptions_drop_off.position(latLng_passenger_drop_off);
                    markerOptions_drop_off.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_drop_off_2));
                    marker_drop_off = map_object.addMarker(markerOptions_drop_off);
                }

                // Map Movement Handler
                startMapAnimation();


                // Start Car Movement Handler
                if (doAsynchronousTask == null) {
                    startVehicleMovementHandler();
                    Log.d("handler_car_movement", "Car Movement Handler is started");
                }

                // Start Driver Routes Handler
                if (asynchronous_task_calculate_distance == null) {
                    startCalculatingDistance();
                    Log.d("handler_car_movement", "Car Movement Handler is started");
                }
            }
        }
    }


    /**
     * Asks HelperDirectionFinder for a route only while the driver is at least 100 m from the
     * drop-off, and the results come back to onDirectionFinderSuccess. Closer than 100 m, the
     * existing grey path is removed instead. The vehicle loop calls this every 5 s, so a
     * directions request goes out on each tick while the driver is far from the drop-off.
     */
    private void drawShortestPath(LatLng latLng_drop_off, LatLng latLng_driver) {

        // Distance between Driver and Drop Off
        Location location_drop_off = new Location("");
        location_drop_off.setLatitude(latLng_drop_off.latitude);
        location_drop_off.setLongitude(latLng_drop_off.longitude);

        Location location_driver = new Location("");
        location_driver.setLatitude(latLng_driver.latitude);
        location_driver.setLongitude(latLng_driver.longitude);

        float distance_in_meters = location_driver.distanceTo(location_drop_off);
        if (distance_in_meters >= 100.0f) {
            HelperDirectionFinder direction_obj = new HelperDirectionFinder(this, latLng_drop_off, latLng_driver);
            try {
                direction_obj.showDirection();
            } catch (UnsupportedEncodingException error) {
                // An encoding failure only hides the spinner, and no path is drawn on this tick.
                progess_bar.setVisibility(View.GONE);
            }
            Log.d("background_service", "Map is drawing in background.");
        } else if (polyline_path != null) {
            polyline_path.remove();
        }
    }

    /**
     * The interval, fastest interval and minimum displacement come from Constants.
     * PRIORITY_HIGH_ACCURACY asks for the most precise fixes the device can give.
     */
    private void createLocationRequest() {
        mLocationRequest = LocationRequest.create();
        mLocationRequest.setInterval(Constants.UPDATE_INTERVAL);
        mLocationRequest.setFastestInterval(Constants.FATEST_INTERVAL);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setSmallestDisplacement(Constants.DISPLACEMENT);
    }

    /**
     * connect() returns at once. onConnected or onConnectionFailed follows later on this fragment.
     */
    private synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(getActivity()).
                addConnectionCallbacks(this).
                addOnConnectionFailedListener(this).
                addApi(LocationServices.API).
                build();
        mGoogleApiClient.connect();
    }

    /**
     * Returns true only when Play services report SUCCESS. A recoverable problem shows the system
     * resolution dialog. Otherwise a toast appears and the host activity is finished. Both
     * failures return false, which keeps onResume from building the client.
     */
    @SuppressWarnings({"MissingPermission"})
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, getActivity(), Constants.PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                HelperToastMessage.showMessageToast(getActivity(), "This device is not supported");
                getActivity().finish();
            }
            return false;
        }
        return true;
    }

    /**
     * Does nothing when neither location permission is granted. Otherwise fixes are delivered to
     * onLocationChanged.
     */
    private void startLocationUpdates() {


        if (ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
    }

    /**
     * Needs a connected client, which is why stopRunningHandlers checks isConnected first.
     */
    private void stopLocationUpdates() {
        LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
    }

    /**
     * Glides the marker from its current position to finalPosition over 5 s, one step about every
     * 16 ms on the thread that called it. Progress t is the elapsed time divided by 5000 ms,
     * capped at 1. For example, after 2500 ms t is 0.5 and the marker sits halfway. The vehicle
     * loop calls this every 5 s, so one glide ends about when the next begins.
     */
    private void smoothlyMoveTaxi(final Marker driver_marker, final LatLng finalPosition) {
        final LatLng startPosition = driver_marker.getPosition();

        final Handler handler = new Handler();
        final long start = SystemClock.uptimeMillis();
        final Interpolator interpolator = new AccelerateDecelerateInterpolator();
        final float durationInMs = 5000;
        handler.post(new Runnable() {
            long elapsed;
            float t;
            float v;

            @Override
            public void run() {
                // Calculate progress
                elapsed = SystemClock.uptimeMillis() - start;
                t = Math.min(elapsed / durationInMs, 1f);

                // This is linear interpolation between the two positions. t = 0 gives
                // startPosition and t = 1 gives finalPosition, where the last frame stops.
                double lat = t * finalPosition.latitude + (1 - t)
                        * startPosition.latitude;
                double lng = t * finalPosition.longitude + (1 - t)
                        * startPosition.longitude;
                LatLng new_latlng = new LatLng(lat, lng);

                driver_marker.setPosition(new_latlng);

                if (t < 1.0) {
                    // Post again 16ms later.
                    handler.postDelayed(this, 16);
                } else {
                    // The last frame also makes the marker visible, in case it was hidden.
                    driver_marker.setVisible(true);
                }
            }
        });
    }

    /**
     * Every 5 s after a 1 s delay, the Timer thread posts one tick to this Handler. The tick
     * therefore runs on the thread that started the loop and can touch the map and views. A tick
     * refreshes the directions path for rides with a destination. When the latest fix is at least
     * DISTANCE_TO_ROTATE from the marker, it also turns and glides the marker, uploads the
     * position and checks for arrival.
     */
    private void startVehicleMovementHandler() {


        final Handler handler = new Handler();
        timer = new Timer();

        doAsynchronousTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        try {
                            LatLng latLng_latest = new LatLng(driver_latlng.latitude, driver_latlng.longitude);

                            if (!booking_detail.getDrop_off_name().equals(getString(R.string.message_guide_driver))) {
                                // Draw Shortest Path
                                drawShortestPath(marker_drop_off.getPosition(), latLng_latest);
                            }

                            // Marker Position
                            Location marker_location = new Location("");
                            marker_location.setLatitude(marker_driver.getPosition().latitude);
                            marker_location.setLongitude(marker_driver.getPosition().longitude);

                            // Latest Driver Position
                            Location location_driver = new Location("");
                            location_driver.setLatitude(latLng_latest.latitude);
                            location_driver.setLongitude(latLng_latest.longitude);

                            // Animate the Car
                            if (marker_location.distanceTo(location_driver) >= Constants.DISTANCE_TO_ROTATE) {
                                // bearingTo gives degrees east of true north from the marker to
                                // the new fix, and the flat marker is rotated by that angle
                                // directly.
                                float bearing = marker_location.bearingTo(location_driver);
                                Log.d("driver_bearing", "Bearing: " + bearing);

                                // Rotate The Car
                                marker_driver.setRotation(bearing);
                                smoothlyMoveTaxi(marker_driver, latLng_latest);


                                // Only one upload may be in flight. runAPIUpdateDriverRoutes
                                // clears the flag on every response or error, and a tick that
                                // finds the flag set skips both the upload and the arrival check.
                                if (!is_routes_in_processing) {
                                    is_routes_in_processing = true;
                                    runAPIUpdateDriverRoutes(driver_id, registration_id,
                                            request_id,
                                            driver_latlng.latitude + "", driver_latlng.longitude + "");
                                    if ((drop_off_latlng != null)) {
                                        // Distance between Driver and Drop Off
                                        Location location_drop_off = new Location("");
                                        location_drop_off.setLatitude(drop_off_latlng.latitude);
                                        location_drop_off.setLongitude(drop_off_latlng.longitude);
                                        float distance_in_meters = location_driver.distanceTo(location_drop_off);
                                        // Within 100 m of the drop-off the phone vibrates and an
                                        // arrival dialog opens. For guide rides drop_off_latlng is
                                        // (0, 0), so this distance stays far above 100 m and no
                                        // dialog appears. Each qualifying tick opens another
                                        // dialog.
                                        if (distance_in_meters <= 100) {
                                            Common.vibrate_phone(getContext());


                                            try {
                                                AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.AlertDialogTheme);
                                                builder.setMessage(getString(R.string.reached_deatination) + "\n" + booking_detail.getDrop_off_name());
                                                builder.setTitle(R.string.destination);


                                                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {

                                                        dialog.dismiss();
                                                    }
                                                });

                                                AlertDialog alertDialog = builder.create();
                                                alertDialog.show();

                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }

                                }
                            }
                        } catch (Exception error) {
                            // Any failure in a tick, such as a missing marker, is shown as a
                            // toast, and the Timer keeps running.
                            Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        };
        timer.schedule(doAsynchronousTask, 1000, 5000);


    }

    /**
     * Every 2 s, starting at once, recentres the camera on the driver marker at
     * ZOOM_LEVEL_END_JOB_SCREEN on the main thread. The first tick jumps with moveCamera and later
     * ticks animate. Errors are swallowed, so the loop ends only through stopMapAnimation or
     * stopRunningHandlers.
     */
    private void startMapMovementHandler() {
        final Handler handler = new Handler();
        timer_map_movement = new Timer();
        asynchronous_task_map_movement = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        try {
                            if (marker_driver != null) {
                                if (count_animation >= 0) {
                                    map_object.animateCamera(CameraUpdateFactory.newLatLngZoom(marker_driver.getPosition(), Constants.ZOOM_LEVEL_END_JOB_SCREEN));
                                } else {
                                    map_object.moveCamera(CameraUpdateFactory.newLatLngZoom(marker_driver.getPosition(), Constants.ZOOM_LEVEL_END_JOB_SCREEN));
                                    count_animation = 1;
                                }
                            }
                            // This is set even when the marker is missing, and it turns on the
                            // check in onCameraIdle.
                            is_animated_first_time = true;
                        } catch (Exception error) {

                        }
                    }
                });
            }
        };
        timer_map_movement.schedule(asynchronous_task_map_movement, 0, 2000);
    }

    /**
     * Every 2 s, starting at once, appends driver_latlng to the travelled-route table as two
     * strings, opening and closing the database each time. Samples are recorded even while the
     * driver stands still, so the table holds repeated points, which the end-of-ride sum skips as
     * zero-length steps. Nothing is recorded before the first fix.
     */
    private void startCalculatingDistance() {
        final Handler handler = new Handler();
        timer_calculate_distance = new Timer();
        asynchronous_task_calculate_distance = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        try {
                            if (driver_latlng != null) {
                                AppDatabase database = new AppDatabase(getActivity());
                                database.open();
                                database.insertRoute("" + driver_latlng.latitude, "" + driver_latlng.longitude);
                                database.close();
                            }
                        } catch (Exception error) {

                        }
                    }
                });
            }
        };
        timer_calculate_distance.schedule(asynchronous_task_calculate_distance, 0, 2000);
    }

    /**
     * Posts with id 0, so each call replaces the previous notification this method posted. An
     * empty title is left out, and the default notification sound plays.
     */
    private void sendSimpleNotification(String title, String body) {
        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // On the app's channel, which NotificationHelper creates: Android 8 and above need one.
        new NotificationHelper(getActivity());
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getActivity(), NotificationHelper.CHANNEL_ID);
        mBuilder.setSmallIcon(getNotificationIcon());
        if (title.length() > 0) {
            mBuilder.setContentTitle(title);
        }
        mBuilder.setContentText(body);

        mBuilder.setAutoCancel(true);
        mBuilder.setSound(notification);
        NotificationManager mNotificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(0, mBuilder.build());
    }

    /**
     * From Android 5.0 on, the transparent icon is used, because the status bar there draws small
     * icons from their alpha channel only.
     */
    private int getNotificationIcon() {
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.pic_notification_transparent : R.drawable.pic_notification;
    }

    /**
     * Guide rides open the maps app at current_location alone, and destination is not used. Other
     * rides open a driving-directions link from current_location to destination, sent to the maps
     * app's activity by package and class name.
     */
    private void navigateToPickUp(LatLng current_location, LatLng destination) {
        if (booking_detail.getDrop_off_name().equals(getString(R.string.message_guide_driver))) {
            String uri = "geo:" + current_location.latitude + "," + current_location.longitude;
            Uri gmmIntentUri = Uri.parse(uri);
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            mapIntent.setPackage("com.google.android.apps.maps");
            startActivity(mapIntent);

        } else {
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                    Uri.parse("http://ditu.google.cn/maps?" + "f=d&source=s_d" + "&saddr=" + current_location.latitude + "," + current_location.longitude + "&daddr="
                            + destination.latitude + "," + destination.longitude + "&hl=zh&t=m&dirflg=d"));
            intent.addFlags(0);
            intent.setClassName("com.google.android.apps.maps",
                    "com.google.android.maps.MapsActivity");
            startActivity(intent);
        }
    }


    /**
     * The views are looked up after show(), because an AlertDialog inflates a setView layout only
     * when it is created, and before that findViewById returns null. The photo falls back to
     * pic_profile_no_server if loading fails.
     */
    private void showPassengerInfoAlertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(R.layout.custom_view_client_info);
        builder.setPositiveButton("Close", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        AlertDialog dialog_rating = builder.create();
        dialog_rating.show();

        ImageView iv_dialog_passenger_pic = dialog_rating.findViewById(R.id.iv_dialog_passenger_pic);
        TextView tv_dialog_client_name = dialog_rating.findViewById(R.id.tv_dialog_client_name);
        TextView tv_dialog_client_email = dialog_rating.findViewById(R.id.tv_dialog_client_email);
        TextView tv_dialog_client_mobile = dialog_rating.findViewById(R.id.tv_dialog_client_mobile);

        Picasso.get().load(Constants.IMAGES_URL_Thumb + booking_detail.getPassenger_picture_name()).error(R.drawable.pic_profile_no_server).into(iv_dialog_passenger_pic);
        tv_dialog_client_name.setText(booking_detail.getPassenger_first_name() + " " + booking_detail.getPassenger_last_name());
        tv_dialog_client_email.setText(booking_detail.getPassenger_email());
        tv_dialog_client_mobile.setText(booking_detail.getPassenger_mobile_number());
    }

    /**
     * Both options close the chooser dialog first. ACTION_DIAL opens the dialer with the number
     * filled in and needs no call permission, so the driver still presses call.
     */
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
                    Uri number = Uri.parse("tel:" + booking_detail.getPassenger_mobile_number());
                    Intent callIntent = new Intent(Intent.ACTION_DIAL, number);
                    startActivity(callIntent);
                }
            }
        });
        rl_dialog_sms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (alertDialog != null) {
                    alertDialog.dismiss();
                    if (booking_detail != null) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // The SMS app gets the recipient from the "address" extra together with
                        // the mms-sms type.
                        intent.setType("vnd.android-dir/mms-sms");
                        intent.putExtra("address", booking_detail.getPassenger_mobile_number());
                        startActivity(intent);
                    }
                }
            }
        });
    }

    /**
     * Offers two navigation apps. The first passes the driver's current fix and drop_off_latlng to
     * navigateToPickUp. The second opens a link with ll set to drop_off_latlng and adds
     * navigate=yes only for rides with a real destination. When no app handles that link, the
     * store listing opens instead.
     */
    private void showDialogNavigationOptions() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(R.layout.custom_dialog_seletion_navigation_options);
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();

        RelativeLayout rl_dialog_google = alertDialog.findViewById(R.id.rl_dialog_google_nav);
        RelativeLayout rl_dialog_waze = alertDialog.findViewById(R.id.rl_dialog_waze_nav);

        rl_dialog_google.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (alertDialog != null) {
                    alertDialog.dismiss();
                }
                // Before the first fix there is no start point; the driver can choose again later.
                if (driver_latlng != null) {
                    navigateToPickUp(new LatLng(driver_latlng.latitude, driver_latlng.longitude),
                            new LatLng(drop_off_latlng.latitude, drop_off_latlng.longitude));
                }
            }
        });
        rl_dialog_waze.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (alertDialog != null) {
                    alertDialog.dismiss();
                }
                try {

                    String url;
                    if (booking_detail.getDrop_off_name().equals(getString(R.string.message_guide_driver))) {
                        url = "https://waze.com/ul?ll=" + drop_off_latlng.latitude + "," + drop_off_latlng.longitude;
                    } else {
                        url = "https://waze.com/ul?ll=" + drop_off_latlng.latitude + "," + drop_off_latlng.longitude + "&navigate=yes";
                    }
                    // Open the location in Waze
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    // If Waze wasn't found, go to google play store:
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.waze"));
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Can run more than once: each block checks its own state first, and setting a task to null
     * lets the matching start method begin a fresh loop. It runs after a successful completion and
     * again in onDestroy. Timer.cancel also ends the timer's background thread.
     */
    private void stopRunningHandlers() {

        // Stop Location Updates
        {
            if (mGoogleApiClient != null) {
                if (mGoogleApiClient.isConnected()) {
                    stopLocationUpdates();
                    mGoogleApiClient.disconnect();
                }
            }
        }

        // Stop Map Movement
        if (asynchronous_task_map_movement != null) {
            asynchronous_task_map_movement.cancel();
            asynchronous_task_map_movement = null;
            timer_map_movement.cancel();
            Log.d("handler_map", "Map Movement Handler is stopped");
        }

        // Stop Car Movement
        if (doAsynchronousTask != null) {
            doAsynchronousTask.cancel();
            doAsynchronousTask = null;
            timer.cancel();
            Log.d("handler_car_movement", "Car Movement Handler is stopped");
        }

        // Stop Calculate Distance
        if (asynchronous_task_calculate_distance != null) {
            asynchronous_task_calculate_distance.cancel();
            asynchronous_task_calculate_distance = null;
            timer_calculate_distance.cancel();
            Log.d("handler_routes", "Driver Routes Handler is stopped");
        }
    }

    /**
     * Builds the "map" request field: the snapshot is scaled so its longer side is 300 px,
     * compressed as JPEG at quality 70, and encoded as Base64 with NO_WRAP, so the text has no
     * line breaks inside the JSON value.
     */
    public String getStringImage(Bitmap bmp) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        getResizedBitmap(bmp, 300).compress(Bitmap.CompressFormat.JPEG, 70, baos);
        byte[] imageBytes = baos.toByteArray();
        String encodedImage = Base64.encodeToString(imageBytes, Base64.NO_WRAP);
        return encodedImage;
    }

    /**
     * Keeps the aspect ratio and sets the longer side to maxSize. For a 1080 x 1920 snapshot the
     * ratio is 0.5625, so the height becomes 300 and the width (int) (300 * 0.5625) = 168. A
     * square image takes the else branch and becomes maxSize by maxSize.
     */
    public Bitmap getResizedBitmap(Bitmap image, int maxSize) {
        int width = image.getWidth();
        int height = image.getHeight();

        float bitmapRatio = (float) width / (float) height;
        if (bitmapRatio > 1) {
            width = maxSize;
            height = (int) (width / bitmapRatio);
        } else {
            height = maxSize;
            width = (int) (height * bitmapRatio);
        }
        return Bitmap.createScaledBitmap(image, width, height, true);
    }

    /**
     * Starts the camera loop only when none is running, so repeated recentre taps do not stack
     * timers.
     */
    public void startMapAnimation() {
        if (asynchronous_task_map_movement == null) {
            startMapMovementHandler();
            Log.d("handler_state", "Map Movement Handler is started");
        }
    }

    /**
     * Cancels the camera loop. Setting the task field to null lets startMapAnimation start it
     * again later.
     */
    public void stopMapAnimation() {
        if (asynchronous_task_map_movement != null) {
            asynchronous_task_map_movement.cancel();
            asynchronous_task_map_movement = null;
            timer_map_movement.cancel();
            Log.d("update_movement_2", "Map Movement Handler is stopped");

        }
    }


    /**
     * Posts the completion as JSON with distance, map image and amount, then acts on status.code.
     * "1000" finishes the ride: notification, cleared route table, stopped loops and the rating
     * screen. "2000" and "2001" open the cash-collection dialog for the server's amount, each with
     * its own message. "2002" only hides the spinner, and any other code shows the server message
     * as a toast.
     */
    private void runAPIUpdateRideDriverStatus(final String driver_id, final String registration_id, final String request_id,
                                              final String status, final String datavalue, final String map, String vehicle_class_id, String payment_mount) {
        // Before Android 5.0, HelperUpdateTLS runs before the request is queued.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            HelperUpdateTLS.updateTLS(getActivity());
        }
        progess_bar.setVisibility(View.VISIBLE);

        Map<String, String> params = new HashMap<String, String>();
        params.put("request_id", request_id);
        params.put("status", status);
        params.put("distance", datavalue);
        params.put("map", map);
        params.put("paymnet_type", "braintree");
        params.put("nonce", "nonce");
        params.put("driver_id", driver_id);
        params.put("registration_id", registration_id);
        params.put("amount", payment_mount);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, Constants.API_NAME_UPDATE_BOOKING_REQUEST_STATUS_DRIVER,
                new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("TAG", response.toString());
                try {
                    JSONObject jsonObject_status = response.getJSONObject("status");
                    String status = jsonObject_status.getString("code");
                    switch (status) {
                        case "1000":
                            JSONObject jsonObject_data = response.getJSONObject("data");
                            String rate_driver_commision_total = jsonObject_data.getString("rate_rate_driver_commision_total");
                            String rate_grand_total = jsonObject_data.getString("rate_grand_total");
                            String distance_km_total = jsonObject_data.getString("distance_km_total");
                            String distance_time_total = jsonObject_data.getString("distance_time_total");
                            Log.d("check_fare", "Total Fare: " + rate_grand_total + " Total Commission: " + rate_driver_commision_total);
                            try {
                                // The fee is the total minus the driver commission, with two
                                // decimals. A total of 20.0 and a commission of 16.5 give "-€3.50"
                                // and "€16.50", while the total keeps Java's plain double text,
                                // "€20.0".
                                double total_fare = Double.parseDouble(rate_grand_total);
                                double total_fare_commission = Double.parseDouble(rate_driver_commision_total);

                                // send simple notification to notficications bar
                                sendSimpleNotification(getString(R.string.text_trip_completed), getString(R.string.text_amount_to_collect) + total_fare);

                                Bundle bundle = new Bundle();
                                bundle.putSerializable("bundle_booking_detail", booking_detail);
                                bundle.putString("bundle_total_fare", "\u20ac" + total_fare);
                                bundle.putString("bundle_brixlane_fee", "-" + "\u20ac" + String.format("%.2f", total_fare - total_fare_commission));
                                bundle.putString("bundle_driver_earning", "\u20ac" + String.format("%.2f", total_fare_commission));
                                bundle.putString("bundle_ride_duration", distance_time_total + " minute");
                                bundle.putString("bundle_ride_distance", distance_km_total + " km");


                                // The recorded route is cleared only after a successful
                                // completion, here and in the cash path, so a failed request
                                // leaves the samples for another try.
                                AppDatabase database = new AppDatabase(getActivity());
                                database.open();
                                Log.d("total_distance", "Before Deleting: " + database.getAllTravelledRoutes().size());
                                database.deleteTravelledRoutes();
                                Log.d("total_distance", "After Deleting: " + database.getAllTravelledRoutes().size());
                                database.close();

                                // Stop Handlers
                                stopRunningHandlers();

                                // Show Rating Screen Screen
                                progess_bar.setVisibility(View.GONE);
                                Fragment fragment = new RatingScreen();
                                fragment.setArguments(bundle);
                                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                                // Replacing this fragment in the main container removes it, and
                                // its onDestroy then runs the cleanup again.
                                fragmentTransaction.replace(R.id.container_fragments_main_content, fragment);
                                fragmentTransaction.commit();
                            } catch (Exception e) {
                                progess_bar.setVisibility(View.GONE);
                                HelperAlertDialogMessage.showAlertMessage(getActivity(), e.getMessage());
                            }
                            break;
                        case "2000":
                            // The amount is read from the top level of the response, beside
                            // status, not from data. String.valueOf turns 12.5 into "12.5" for the
                            // dialog.
                            double double_payment_amount = response.getDouble("amount");
                            progess_bar.setVisibility(View.GONE);
                            String str_payment_amount = String.valueOf(double_payment_amount);
                            showPaymentScreen(getString(R.string.cash_payment), str_payment_amount);
                            break;

                        case "2001":
                            double double_payment_amount_2 = response.getDouble("amount");
                            progess_bar.setVisibility(View.GONE);
                            String str_payment_amount_2 = String.valueOf(double_payment_amount_2);
                            showPaymentScreen(getString(R.string.paymnet_error_3), str_payment_amount_2);
                            break;

                        case "2002":
                            progess_bar.setVisibility(View.GONE);
                            break;

                        default:
                            progess_bar.setVisibility(View.GONE);
                            HelperToastMessage.showSampleToast(getActivity(), jsonObject_status.getString("message"));
                            break;
                    }
                } catch (JSONException e) {
                    progess_bar.setVisibility(View.GONE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progess_bar.setVisibility(View.GONE);
                HelperAlertDialogMessage.showAlertMessage(getActivity(), error.getMessage());
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        // Each request waits up to 50 s and retries once. With backoff multiplier 1, Volley grows
        // the timeout by its own size for the retry, so 50 s becomes 100 s.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1f));
        HelperRequestQueue.getRequestInstance(getActivity()).addRequest(jsonObjectRequest);
    }


    /**
     * Confirms that cash was collected by posting COMPLETED with the typed amount. On "1000" it
     * shows the notification, clears the route table and stops the loops, as the main completion
     * does. For vehicle classes "9", "10" and "4" it opens the rating screen only when the
     * response's is_confirm is "1", and otherwise the screen stays as it is. Any other code shows
     * the server message as a toast.
     */
    private void update_booking_request_status_cash_driver(final String driver_id, final String registration_id, final String request_id,
                                                           final String status, final String payment_mount) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            HelperUpdateTLS.updateTLS(getActivity());
        }
        progess_bar.setVisibility(View.VISIBLE);

        Map<String, String> params = new HashMap<String, String>();
        params.put("request_id", request_id);
        params.put("status", status);
        params.put("driver_id", driver_id);
        params.put("registration_id", registration_id);
        params.put("amount", payment_mount);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, Constants.update_booking_request_status_cash_driver,
                new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("TAG", response.toString());
                try {
                    JSONObject jsonObject_status = response.getJSONObject("status");
                    String status = jsonObject_status.getString("code");
                    switch (status) {
                        case "1000":
                            JSONObject jsonObject_data = response.getJSONObject("data");
                            String rate_driver_commision_total = jsonObject_data.getString("rate_rate_driver_commision_total");
                            String rate_grand_total = jsonObject_data.getString("rate_grand_total");
                            String distance_km_total = jsonObject_data.getString("distance_km_total");
                            String distance_time_total = jsonObject_data.getString("distance_time_total");
                            String is_confirm = jsonObject_data.getString("is_confirm");
                            try {
                                double total_fare = Double.parseDouble(rate_grand_total);
                                double total_fare_commission = Double.parseDouble(rate_driver_commision_total);

                                // send simple notification to notficications bar
                                sendSimpleNotification(getString(R.string.text_trip_completed), getString(R.string.text_amount_to_collect) + total_fare);

                                Bundle bundle = new Bundle();
                                bundle.putSerializable("bundle_booking_detail", booking_detail);
                                bundle.putString("bundle_total_fare", "\u20ac" + total_fare);
                                bundle.putString("bundle_brixlane_fee", "-" + "\u20ac" + String.format("%.2f", total_fare - total_fare_commission));
                                bundle.putString("bundle_driver_earning", "\u20ac" + String.format("%.2f", total_fare_commission));
                                bundle.putString("bundle_ride_duration", distance_time_total + " minute");
                                bundle.putString("bundle_ride_distance", distance_km_total + " km");
                                AppDatabase database = new AppDatabase(getActivity());
                                database.open();
                                Log.d("total_distance", "Before Deleting: " + database.getAllTravelledRoutes().size());
                                database.deleteTravelledRoutes();
                                Log.d("total_distance", "After Deleting: " + database.getAllTravelledRoutes().size());
                                database.close();

                                // Stop Handlers
                                stopRunningHandlers();

                                // Show Rating Screen Screen
                                progess_bar.setVisibility(View.GONE);
                                Fragment fragment;

                                if (booking_detail.getVehicle_class_id().equals("9") || booking_detail.getVehicle_class_id().equals("10") || booking_detail.getVehicle_class_id().equals("4")) {
                                    if (is_confirm.equals("1")) {
                                        fragment = new RatingScreen();
                                        fragment.setArguments(bundle);
                                        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                                        fragmentTransaction.replace(R.id.container_fragments_main_content, fragment);
                                        fragmentTransaction.commit();
                                    }
                                } else {
                                    fragment = new RatingScreen();
                                    fragment.setArguments(bundle);
                                    FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                                    fragmentTransaction.replace(R.id.container_fragments_main_content, fragment);
                                    fragmentTransaction.commit();
                                }


                            } catch (Exception e) {
                                HelperAlertDialogMessage.showAlertMessage(getActivity(), e.getMessage());
                            }
                            break;

                        default:
                            progess_bar.setVisibility(View.GONE);
                            HelperToastMessage.showSampleToast(getActivity(), jsonObject_status.getString("message"));
                            break;
                    }
                } catch (JSONException e) {
                    progess_bar.setVisibility(View.GONE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progess_bar.setVisibility(View.GONE);
                HelperAlertDialogMessage.showAlertMessage(getActivity(), error.getMessage());
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1f));
        HelperRequestQueue.getRequestInstance(getActivity()).addRequest(jsonObjectRequest);
    }


    /**
     * Shows the cash dialog with the amount the server expects and accepts only that exact amount.
     * Both texts are parsed as doubles and compared exactly, so "12.50" matches a grand_total of
     * "12.5", while "12.49" gets the exact-amount warning. An empty or non-numeric entry fails
     * parsing and shows the format message.
     */
    private void showPaymentScreen(String message, String grand_total) {
        // builder, alert_dialog and the payment views are fields shared with
        // showAmountEnterScreen. Each call rebinds them to its own new dialog, so only the latest
        // dialog's views are reachable.
        builder = new AlertDialog.Builder(getActivity());


        builder.setView(R.layout.custom_payment_screen);
        alert_dialog = builder.create();
        alert_dialog.show();
        paymnet_message = alert_dialog.findViewById(R.id.paymnet_message);
        paymnet_amount = alert_dialog.findViewById(R.id.paymnet_amount);
        paymnet_pay = alert_dialog.findViewById(R.id.paymnet_pay);
        paymnet_amount_tv = alert_dialog.findViewById(R.id.paymnet_amount_tv);


        paymnet_message.setText(message);
        paymnet_pay.setText(getString(R.string.collect_cash));
        paymnet_amount_tv.setText("\u20ac" + grand_total);

        paymnet_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String amount = paymnet_amount.getText().toString();
                try {

                    double enter_amount = Double.parseDouble(amount);
                    double correct_amount = Double.parseDouble(grand_total);
                    if (!amount.isEmpty()) {
                        if (enter_amount == correct_amount) {
                            alert_dialog.dismiss();
                            update_booking_request_status_cash_driver(driver_id, registration_id,
                                    booking_detail.getRequest_id(), "COMPLETED", amount);

                        } else {
                            HelperAlertDialogMessage.showAlertMessage(getContext(), getString(R.string.message_exact_amount));
                        }
                    } else {
                        HelperAlertDialogMessage.showAlertMessage(getContext(), getString(R.string.enter_amount));
                    }
                } catch (Exception e) {
                    HelperAlertDialogMessage.showAlertMessage(getContext(), getString(R.string.wrong_format));
                }
            }
        });
    }

    /**
     * Asks for the meter fare and posts COMPLETED with it as the amount, then puts the screen into
     * waiting mode: spinner and waiting text shown, end-job button hidden, bottom layout shown.
     * What happens next depends on the server response and on the "Booking Confirmed" or "Booking
     * Not Confirmed" broadcast.
     */
    private void showAmountEnterScreen(String message) {
        builder = new AlertDialog.Builder(getActivity());


        builder.setView(R.layout.enter_taxi_amount);
        alert_dialog = builder.create();
        alert_dialog.show();
        paymnet_message = alert_dialog.findViewById(R.id.paymnet_message);
        paymnet_amount = alert_dialog.findViewById(R.id.paymnet_amount);
        paymnet_pay = alert_dialog.findViewById(R.id.paymnet_pay);


        paymnet_message.setText(message);

        paymnet_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String amount = paymnet_amount.getText().toString();
                try {

                    // The parsed value only checks that the text is numeric. The string is sent
                    // exactly as typed, so "7.0" goes out as "7.0".
                    double enter_amount = Double.parseDouble(amount);

                    if (!amount.isEmpty()) {

                        runAPIUpdateRideDriverStatus(driver_id, registration_id,
                                booking_detail.getRequest_id(), "COMPLETED", distance_covered_str, map_image_str, booking_detail.getVehicle_class_id(), amount);

                        alert_dialog.dismiss();
                        progess_bar.setVisibility(View.VISIBLE);
                        waiting_tv.setVisibility(View.VISIBLE);
                        btn_end_job.setVisibility(View.GONE);
                        bottom_layout.setVisibility(View.VISIBLE);
                    } else {

                        HelperAlertDialogMessage.showAlertMessage(getContext(), getString(R.string.enter_amount));
                    }
                } catch (Exception e) {


                    HelperAlertDialogMessage.showAlertMessage(getContext(), getString(R.string.wrong_format));
                }
            }
        });
    }


    /**
     * Uploads one position for the live ride. A "1000" code passes silently, and any other code
     * shows the server message as a toast. The in-flight flag is cleared after every response,
     * even one whose JSON fails to parse, and after network errors, so the next vehicle tick may
     * upload again.
     */
    private void runAPIUpdateDriverRoutes(final String driver_id, final String registration_id, final String request_id,

                                          final String latitude, final String longitude) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            HelperUpdateTLS.updateTLS(getActivity());
        }

        Map<String, String> params = new HashMap<String, String>();

        params.put("latitude", latitude);
        params.put("longitude", longitude);
        params.put("request_id", request_id);
        params.put("driver_id", driver_id);
        params.put("registration_id", registration_id);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, Constants.API_NAME_UPDATE_DRIVER_ROUTES,
                new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("TAG", response.toString());
                try {
                    JSONObject jsonObject_status = response.getJSONObject("status");
                    String status = jsonObject_status.getString("code");
                    switch (status) {
                        case "1000":
                            break;
                        default:
                            HelperToastMessage.showSampleToast(getActivity(), jsonObject_status.getString("message"));
                            break;
                    }
                } catch (JSONException e) {

                }
                is_routes_in_processing = false;
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                is_routes_in_processing = false;
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1f));
        HelperRequestQueue.getRequestInstance(getActivity()).addRequest(jsonObjectRequest);


    }

    /**
     * Haversine distance in kilometres on a sphere of radius 6371 km. For two points 0.001° of
     * latitude apart, dLat is about 1.745e-5 rad and c about the same, so the result is about
     * 0.111 km, which passes the 0.01 km gate used at the end of the ride.
     */
    private double distance(double lat1, double lng1, double lat2, double lng2) {
        double earthRadius = 6371; // in KM
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double sindLat = Math.sin(dLat / 2);
        double sindLng = Math.sin(dLng / 2);
        double a = Math.pow(sindLat, 2) + Math.pow(sindLng, 2)
                * Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2));
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        double dist = earthRadius * c;
        return dist / 1;
    }

    /**
     * Shared by the payment and fare dialogs. Each time one of them opens, the builder, the open
     * dialog and its views are replaced.
     */
    AlertDialog.Builder builder;
    AlertDialog alert_dialog;

    EditText paymnet_amount;
    TextView paymnet_message;
    Button paymnet_pay;
    /**
     * Holds the dialog from show_warning so its OK button can dismiss it. Local variables named
     * alertDialog in other methods hide this field.
     */
    AlertDialog alertDialog;
    TextView paymnet_amount_tv;

    /**
     * Tells the driver that the booking was not confirmed and, on OK, reopens the meter-fare
     * dialog so a new amount can be sent. The dialog is built with the broadcast's context, and
     * failures while building or showing it are printed.
     */
    private void show_warning(Context context) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogTheme);
            builder.setTitle(getString(R.string.ride_fare));

            builder.setMessage(getString(R.string.wroung_message));


            builder.setPositiveButton(R.string.text_Ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    alertDialog.dismiss();
                    showAmountEnterScreen(getString(R.string.enter_tax_meter_fare));

                }
            });


            alertDialog = builder.create();
            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Posts a status change for request_id without distance or amount. Only "1000" acts: the
     * rating screen replaces this one without arguments, then the server message is shown as a
     * toast. Other codes are ignored, and network errors show "Server Side Error".
     */
    private void runAPIUpdateRideStatus(final String driver_id, final String registration_id, final String request_id, final String status) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            HelperUpdateTLS.updateTLS(getActivity());
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("request_id", request_id);
        params.put("status", status);
        params.put("driver_id", driver_id);
        params.put("registration_id", registration_id);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, Constants.API_NAME_UPDATE_BOOKING_RIDE_STATUS,
                new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONObject jsonObject_status = response.getJSONObject("status");
                    if ("1000".equals(jsonObject_status.getString("code"))) {
                        Fragment fragment = new RatingScreen();
                        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.replace(R.id.container_fragments_main_content, fragment);
                        fragmentTransaction.commit();
                        HelperToastMessage.showSampleToast(getActivity(), jsonObject_status.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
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
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1f));
        HelperRequestQueue.getRequestInstance(getActivity()).addRequest(jsonObjectRequest);
    }
}

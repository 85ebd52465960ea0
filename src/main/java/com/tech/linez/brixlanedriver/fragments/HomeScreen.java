/*
 * Keeps an online driver's position on a map and sends the driver on to other screens. Creating
 * the view reads the driver id and registration id from shared preferences, registers a
 * new-booking receiver and starts the MapView. Map readiness then marks the driver ONLINE on the
 * server, starts the location service and asks for an active ride. Fused location fixes write two
 * coordinate fields. A 5-second timer glides the marker toward those coordinates, and a 2-second
 * timer keeps the camera on the marker until the user pans or zooms. stopRunningHandlers tears
 * down the location client and both timers before the fragment hands over to the request screen,
 * goes offline or is destroyed.
 */
package com.tech.linez.brixlanedriver.fragments;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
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
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.tech.linez.brixlanedriver.Common.Common;
import com.tech.linez.brixlanedriver.R;
import com.tech.linez.brixlanedriver.activities.LoginScreen;
import com.tech.linez.brixlanedriver.activities.WelcomeScreen;
import com.tech.linez.brixlanedriver.interfaces.OnClickOneButtonAlertDialog;
import com.tech.linez.brixlanedriver.interfaces.OnClickTwoButtonsAlertDialog;
import com.tech.linez.brixlanedriver.interfaces.OnHideMainOverflowMenu;
import com.tech.linez.brixlanedriver.models.Booking;
import com.tech.linez.brixlanedriver.models.RatingModel;
import com.tech.linez.brixlanedriver.models.RideRoutes;
import com.tech.linez.brixlanedriver.services.UpdateLocationServeis;
import com.tech.linez.brixlanedriver.utils.Constants;
import com.tech.linez.brixlanedriver.utils.HelperAlertDialogMessage;
import com.tech.linez.brixlanedriver.utils.HelperNetworkConnectivity;
import com.tech.linez.brixlanedriver.utils.HelperRequestQueue;
import com.tech.linez.brixlanedriver.utils.HelperToastMessage;
import com.tech.linez.brixlanedriver.utils.HelperUpdateTLS;

import io.paperdb.Paper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is itself the listener for clicks, map readiness, API client callbacks, location
 * fixes, camera idle events and both dialog callback types, so each of those paths re-enters this
 * one object and shares its fields.
 */
public class HomeScreen extends Fragment implements View.OnClickListener, OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener, OnClickTwoButtonsAlertDialog, GoogleMap.OnCameraIdleListener, OnClickOneButtonAlertDialog {

    private View fragment_view;
    private Button btn_go_offline;
    private MapView map_home_screen;
    ProgressBar progess_bar;
    private GoogleMap map_object;
    private ImageView iv_navigate_driver_location;

    /**
     * Holds the latest accepted fix, from either getLastLocation in setDriverPosition or
     * onLocationChanged.
     */
    private Location mLastLocation;
    /**
     * Created once by setDriverPosition, and only when both a fix and the map exist. Until then it
     * is null, and the timer ticks that read it fail inside their try blocks and are skipped.
     */
    private Marker marker_driver;
    private LocationRequest mLocationRequest;
    private GoogleApiClient mGoogleApiClient;

    /**
     * Written by the location callbacks and read by the 5-second movement timer. Both are 0.0
     * until the first fix.
     */
    private double driver_current_latitude;
    private double driver_current_longitude;

    /**
     * Read from preferences with an empty-string default, and sent as-is in every server request
     * body.
     */
    private String driver_id;
    private String registration_id;

    private boolean is_app_in_foreground;
    private float actual_bearing;

    /**
     * Must be set through setOnHideMainOverflowMenu before a matching booking broadcast arrives,
     * because onReceive calls it with no null check.
     */
    private OnHideMainOverflowMenu hide_menu_listener;

    /**
     * Shared editor, used by the active-ride response to store request_id before it opens the
     * rating screen.
     */
    SharedPreferences.Editor editor;
    SharedPreferences preferences;

    /**
     * Stays false until the follow timer has animated the camera once. onCameraIdle ignores idle
     * events until then, so early camera moves are not read as user gestures.
     */
    private boolean is_animated_first_time;
    private boolean is_camera_initialized;

    /**
     * A non-null task means camera following is running. startMapAnimation checks this to avoid
     * scheduling a second timer.
     */
    private TimerTask asynchronous_task_map_movement;
    private Timer timer_map_movement;

    /**
     * A non-null doAsynchronousTask means marker movement is running. onResume starts a new timer
     * only when it is null.
     */
    private Timer timer;
    private TimerTask doAsynchronousTask;

    private Booking booking_detail;
    private ArrayList<RideRoutes> driver_routes_list;

    //Broadcast Receiver
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        // Acts only when receiver_status is "New Booking Received". The app_life_status extra is
        // compared without a null check, so a matching broadcast must carry it.
        @Override
        public void onReceive(Context context, Intent intent) {
            String receiver_status = intent.getStringExtra("receiver_status");
            if (receiver_status != null && receiver_status.equals("New Booking Received") && intent.getStringExtra("app_life_status").equals("app_life_status_foreground")) {
                SharedPreferences shared_preferences = getActivity().getSharedPreferences("app_shared_preference", Context.MODE_PRIVATE);
                // is_request_received keeps a second broadcast from replacing the screen again
                // once a request has been taken.
                boolean is_request_received = shared_preferences.getBoolean("is_request_received", false);

                // Location updates and both java.util.Timer tasks run on their own and keep
                // touching this fragment's map and marker, so they are stopped before the screen
                // is replaced.
                if (!is_request_received) {
                    //Stop All Current Running Handlers
                    stopRunningHandlers();

                    // Context.unregisterReceiver throws IllegalArgumentException for a receiver
                    // that is not registered. onDestroy and the offline response also unregister,
                    // so the exception is swallowed here.
                    try {
                        getActivity().unregisterReceiver(mMessageReceiver);
                        Log.d("check_broadcast", "Broadcast New Ride Request is Unregistered from receiver body");
                    } catch (Exception e) {

                    }
                    Log.d("app_state", "Foreground");
                    FragmentTransaction tx = getActivity().getSupportFragmentManager().beginTransaction();
                    tx.replace(R.id.container_fragments_main_content, new RequestScreen());
                    // A broadcast can arrive after the activity has saved its state, when a plain
                    // commit would throw IllegalStateException.
                    tx.commitAllowingStateLoss();
                }
                // Runs for every matching booking broadcast, including when the preference says a
                // request was already received.
                hide_menu_listener.hideMainOverflowMenu();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragment_view = inflater.inflate(R.layout.fragment_home_screen, container, false);
        initializations();
        showMap(savedInstanceState);
        // Paper must be initialised before the active-ride response reads the check_rating entry.
        // That response only comes after onMapReady and a network round trip.
        Paper.init(getContext());
        return fragment_view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // MapView needs each lifecycle call forwarded by hand, or the map stops drawing and
        // updating.
        map_home_screen.onResume();
        // The first resume builds the client and the request. connect() returns before onConnected
        // runs, so mLocationRequest is set before startLocationUpdates reads it. Later resumes
        // reconnect a client that stopRunningHandlers may have disconnected.
        if (mGoogleApiClient == null) {
            if (checkPlayServices()) {
                buildGoogleApiClient();
                createLocationRequest();
                Log.d("check_google_api", "Google Play Services is started");
            }
        } else {
            mGoogleApiClient.connect();
        }
        // The marker timer restarts only after stopRunningHandlers has nulled its task, so
        // resuming never stacks two timers.
        if (doAsynchronousTask == null) {
            startDriverMovementHandler();
            Log.d("handler_state", "Movement Vehicle Handler is started");
        }
        // commit writes synchronously, so the flag is on disk before onResume returns. onStop
        // clears it the same way.
        SharedPreferences.Editor editor1 = getActivity().getSharedPreferences("app_shared_preference", Context.MODE_PRIVATE).edit();
        editor1.putBoolean("is_app_in_foreground", true);
        editor1.commit();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        SharedPreferences.Editor editor1 = getActivity().getSharedPreferences("app_shared_preference", Context.MODE_PRIVATE).edit();
        editor1.putBoolean("is_app_in_foreground", false);
        editor1.commit();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            map_home_screen.onDestroy();


            //Stop Running Handlers
            stopRunningHandlers();
            // Skipped when map_home_screen.onDestroy or stopRunningHandlers throws, because all
            // three calls share one try block.
            getActivity().unregisterReceiver(mMessageReceiver);
            Log.d("check_broadcast", "Broadcast New Ride Request is Unregistered from OnDestroy");
        } catch (Exception e) {

        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        map_home_screen.onLowMemory();
    }

    @Override
    public void onClick(View v) {
        // The reply to this dialog arrives in clickPositiveDialogButton or
        // clickNegativeDialogButton. Neither one reads the dialog_go_offline tag.
        if (v.getId() == R.id.btn_go_offline) {
            HelperAlertDialogMessage.showAlertMessageWithTwoButtons(getActivity(), this, "dialog_go_offline", "", getString(R.string.text_are_you_sure), getString(R.string.text_yes), getString(R.string.text_no));
        } else if (v.getId() == R.id.iv_navigate_driver_location) {
            // Hides the recentre button and restarts following. onCameraIdle shows the button
            // again when the user moves the camera away.
            iv_navigate_driver_location.setVisibility(View.GONE);
            startMapAnimation();
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map_object = googleMap;
        // Reports ONLINE every time a map becomes ready, which can be more than once if the view
        // is recreated.
        runAPIUpdateDriverStatus(driver_id, registration_id);
        map_object.setOnCameraIdleListener(this);

        try {

            // A failure to start the service, such as the platform refusing a start from the
            // background, is only logged, so the active-ride query below still runs.
            Intent intent = new Intent(getContext(), UpdateLocationServeis.class);
            intent.setAction("com.tech.linez.brixlanedriver.start");
            getContext().startService(intent);

        } catch (Exception exp) {
            exp.printStackTrace();
        }

        runAPIGetDriverActiveRide(driver_id, registration_id);
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Registers for updates first, then places the marker from the last known fix. If the map
        // is not ready yet, no marker is made here, and a later fix retries through
        // onLocationChanged.
        startLocationUpdates();
        setDriverPosition();
        Log.d("check_google_api", "On Connected is called");
        Log.d("check_google_api", "Driver Location is set -> On Connected");
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Reconnects at once. onConnected then registers for location updates again.
        mGoogleApiClient.connect();
    }

    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {
            // A fix with latitude or longitude exactly 0 is dropped. For example, (0.0, 30.2)
            // leaves the driver coordinates unchanged.
            if (location.getLatitude() != 0 && location.getLongitude() != 0) {
                mLastLocation = location;
                driver_current_latitude = mLastLocation.getLatitude();
                driver_current_longitude = mLastLocation.getLongitude();
                Log.d("check_google_api", "On Location is updated -> Home Screen");
                // The first fix places the driver when the device had none on connecting.
                if (marker_driver == null) {
                    setDriverPosition();
                }
            }
        } else {
            Log.d("check_google_api", "Precious Location is null -> On Location Changed");
        }
    }

    @Override
    public void clickPositiveDialogButton(String dialog_tag) {
        // Runs for any positive two-button reply, since the tag is ignored. Without connectivity
        // it shows a one-button retry message instead of calling the server.
        if (HelperNetworkConnectivity.isInternetConnectivityAvailable(getContext())) {
            runAPIUpdateDriverStatusOFFLINE(driver_id, registration_id);
        } else {
            HelperAlertDialogMessage.showAlertMessageWithOneButtons(getContext(), this, "", "", getString(R.string.message_no_internet), getString(R.string.text_try_again));
        }
    }

    @Override
    public void clickNegativeDialogButton(String dialog_tag) {

    }

    @Override
    public void onCameraIdle() {
        // Runs only after the follow animation has run at least once and while the recentre button
        // is hidden. A camera more than 170 m from the marker, or at a zoom other than the follow
        // zoom, is taken as the user moving the map. Following then stops and the button is shown.
        if (iv_navigate_driver_location.getVisibility() == View.GONE && is_animated_first_time) {

            // is_animated_first_time only becomes true inside the follow timer, after it has
            // checked that marker_driver is non-null, so the marker exists here.
            Location my_location = new Location("");
            my_location.setLatitude(marker_driver.getPosition().latitude);
            my_location.setLongitude(marker_driver.getPosition().longitude);

            Location camera_location = new Location("");
            camera_location.setLatitude(map_object.getCameraPosition().target.latitude);
            camera_location.setLongitude(map_object.getCameraPosition().target.longitude);

            // Location.distanceTo gives metres along the ellipsoid. With the camera target 200 m
            // from the marker, 200 > 170 shows the button and stops following.
            float dist = my_location.distanceTo(camera_location);

            Log.d("camera_position", "Distance => " + dist);
            Log.d("camera_position", "Zoom Level => " + map_object.getCameraPosition().zoom);
            if (dist > 170) {
                iv_navigate_driver_location.setVisibility(View.VISIBLE);
                stopMapAnimation();
            } else {
                // The zoom is compared for exact float equality, so any pinch that leaves a
                // different zoom level counts as a user change.
                if (map_object.getCameraPosition().zoom != Constants.ZOOM_LEVEL_DRIVER_ONLINE) {
                    iv_navigate_driver_location.setVisibility(View.VISIBLE);
                    stopMapAnimation();
                }
            }
        }
    }

    //Initializations
    private void initializations() {
        // Objects initialization
        preferences = getActivity().getSharedPreferences("app_shared_preference", Context.MODE_PRIVATE);
        // One editor is kept for the life of the view and is reused later by the active-ride
        // response.
        editor = preferences.edit();
        iv_navigate_driver_location = fragment_view.findViewById(R.id.iv_navigate_driver_location);
        btn_go_offline = fragment_view.findViewById(R.id.btn_go_offline);
        map_home_screen = fragment_view.findViewById(R.id.map_home_screen);

        // Button click listeners
        btn_go_offline.setOnClickListener(this);
        iv_navigate_driver_location.setOnClickListener(this);
         progess_bar = fragment_view.findViewById(R.id.progess_bar);
        progess_bar.setIndeterminate(true);
        progess_bar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.color_black), PorterDuff.Mode.MULTIPLY);

        // Setting initial values
        iv_navigate_driver_location.setVisibility(View.GONE);
        // Empty strings are used when a key is missing. No check stops them from reaching the
        // server calls.
        driver_id = preferences.getString("driver_id", "");
        registration_id = preferences.getString("registration_id", "");

        //Broadcast register
        ContextCompat.registerReceiver(getActivity(), mMessageReceiver, new IntentFilter("unique_name"), ContextCompat.RECEIVER_NOT_EXPORTED);
        // The receiver above listens only for the "unique_name" action and is not exported, so
        // other apps cannot deliver to it. It is registered on each onCreateView, and the flag
        // reset below makes onCameraIdle wait for the first follow animation.
        Log.d("check_broadcast", "Broadcast New Ride Request is Registered");

        //Other
        is_animated_first_time = false;

    }

    //Show map
    private void showMap(Bundle savedInstanceState) {
        try {
            // MapView needs onCreate before getMapAsync. If either throws, onMapReady never runs,
            // so no status, service or active-ride call is made.
            map_home_screen.onCreate(savedInstanceState);
            MapsInitializer.initialize(getActivity());
            map_home_screen.getMapAsync(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //Location Request

    private void createLocationRequest() {
        // The interval, fastest interval and displacement come from Constants. Fixes closer than
        // the smallest displacement to the previous one are not delivered.
        mLocationRequest = LocationRequest.create();
        mLocationRequest.setInterval(Constants.UPDATE_INTERVAL);//10 seconds
        mLocationRequest.setFastestInterval(Constants.FATEST_INTERVAL);// 5 seconds
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setSmallestDisplacement(Constants.DISPLACEMENT); //Minimum displacement of 10 meters between updates
    }

    //GoogleAPI Client
    private synchronized void buildGoogleApiClient() {
        // connect is asynchronous. onConnected or onConnectionFailed is called back on this
        // fragment later.
        mGoogleApiClient =
                new GoogleApiClient.Builder(getActivity())
                        .addConnectionCallbacks(this)
                        .addOnConnectionFailedListener(this)
                        .addApi(LocationServices.API)
                        .build();
        mGoogleApiClient.connect();

    }

    //Check Play Services
    private boolean checkPlayServices() {
        // A false result leaves mGoogleApiClient null, so the next onResume checks again.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());

        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                // Shows the platform's resolution dialog. The client is not built during this
                // resume.
                GooglePlayServicesUtil.getErrorDialog(resultCode, getActivity(), Constants.PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                HelperToastMessage.showMessageToast(getActivity(), "This device is not supported");
                // When the error is not recoverable, the toast is shown and the hosting activity
                // is finished.
                getActivity().finish();
            }
            return false;
        }
        return true;
    }

    //Start Location Update
    private void startLocationUpdates() {
        // Either fine or coarse permission is enough. With neither, this returns quietly: no
        // permission request and no fixes, so the marker never appears.
        if (ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
    }

    //Stop Location Update
    private void stopLocationUpdates() {
        // removeLocationUpdates needs a connected client. The one caller checks isConnected first.
        LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
    }

    //Set Driver's Position
    private void setDriverPosition() {
        // Same permission gate as startLocationUpdates, since getLastLocation needs it too.
        if (ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // This can be null right after connecting or with location off. The marker is then not
        // created until the first fix reaches onLocationChanged, nor before the map is ready.
        mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        if (mLastLocation != null) {
            double current_lat = mLastLocation.getLatitude();
            double current_long = mLastLocation.getLongitude();
            driver_current_latitude = current_lat;
            driver_current_longitude = current_long;
            // The marker is created once. Later calls only refresh the coordinate fields, and the
            // movement timer moves the existing marker toward them.
            if (marker_driver == null && map_object != null) {
                BitmapDescriptor icon_bitmap_car = BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_driver);
                LatLng loc = new LatLng(current_lat, current_long);
                MarkerOptions marker_options = new MarkerOptions();
                marker_options.position(loc);
                marker_options.icon(icon_bitmap_car);
                marker_options.flat(true);
                marker_driver = map_object.addMarker(marker_options);
            }
            // Starts camera following. This does nothing if the follow timer is already running.
            startMapAnimation();

            //Save initial position of driver
            SharedPreferences.Editor editor = getActivity().getSharedPreferences("app_shared_preference", Context.MODE_PRIVATE).edit();
            // Coordinates are stored as strings built from the doubles, for example "31.5204". The
            // local editor shadows the field of the same name.
            editor.putString("current_latitude", "" + current_lat);
            editor.putString("current_longitude", "" + current_long);
            editor.commit();
        } else {
            Log.d("check_google_api_1", "Previous Location is null -> Set Driver Position");
        }
    }

    // Smooth Driver Movement
    private void smoothlyMoveDriver(final Marker driver_marker, final LatLng final_position) {
        // Called on the main thread from the movement timer's handler, so new Handler() binds to
        // the main looper, and every frame touches the marker there.
        final LatLng startPosition = driver_marker.getPosition();
        final Handler handler = new Handler();
        final long start = SystemClock.uptimeMillis();
        // Matches the 5000 ms period of the movement timer, so each glide ends about when the next
        // tick reads a new target.
        final float duration_new = 5000;

        handler.post(new Runnable() {
            long elapsed;
            float t;
            float v;

            @Override
            public void run() {
                elapsed = SystemClock.uptimeMillis() - start;
                // Linear interpolation between start and target: at elapsed 2500 ms of the 5000 ms
                // duration t is 0.5, so the marker sits halfway. The last frame stops at the
                // target, however late it runs.
                t = Math.min(elapsed / duration_new, 1f);
                double lng = t * final_position.longitude + (1 - t) * startPosition.longitude;
                double lat = t * final_position.latitude + (1 - t) * startPosition.latitude;
                LatLng new_final = new LatLng(lat, lng);
                driver_marker.setPosition(new_final);
                if (t < 1.0) {
                    // A frame every 16 ms gives about 60 updates a second, roughly 312 frames over
                    // the 5000 ms glide.
                    handler.postDelayed(this, 16);
                } else {
                    // Runs once, on the frame where t reaches 1.
                    driver_marker.setVisible(true);
                }
            }
        });
    }

    //Run Handler
    private void startDriverMovementHandler() {
        // The Handler is created on the thread that calls this (onResume, the main thread). The
        // Timer thread posts each tick back to it, because map objects must be changed on the main
        // thread.
        final Handler handler = new Handler();
        timer = new Timer();
        // Scheduled below with no delay and a 5000 ms period. Each tick compares the marker with
        // the latest stored coordinates.
        doAsynchronousTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        try {
                            // Reads whatever the location callbacks last wrote. Before any fix,
                            // that is (0.0, 0.0).
                            LatLng new_latlng = new LatLng(driver_current_latitude, driver_current_longitude);

                            Location old_location = new Location("");
                            // If marker_driver is still null, this throws. The empty catch then
                            // skips the tick, and the next tick tries again.
                            old_location.setLatitude(marker_driver.getPosition().latitude);
                            old_location.setLongitude(marker_driver.getPosition().longitude);

                            Location new_location = new Location("");
                            new_location.setLatitude(new_latlng.latitude);
                            new_location.setLongitude(new_latlng.longitude);

                            // Location.distanceTo returns metres. Moves shorter than
                            // DISTANCE_TO_ROTATE leave the marker alone, so small jitter neither
                            // turns nor moves it.
                            float distance = old_location.distanceTo(new_location);
                            if (distance >= Constants.DISTANCE_TO_ROTATE) {
                                // bearingTo gives degrees east of true north, from the marker's
                                // old position to the new one.
                                float set_driver_bearing = old_location.bearingTo(new_location);
                                Log.d("driver_bearing", "Bearing: " + set_driver_bearing);
                                // The marker is flat, so its rotation turns the icon on the map
                                // surface and it points along the direction of travel.
                                marker_driver.setRotation(set_driver_bearing);
                                smoothlyMoveDriver(marker_driver, new_latlng);
                            }
                            Log.d("update_movement", "--------------------------------------------------------------------");
                            Log.d("update_movement", "----------------------Vehicle Movement Handler----------------------");
                            Log.d("update_movement", "New Latitude: " + new_latlng.latitude + "New Longitude: " + new_latlng.longitude);
                            Log.d("update_movement", "--------------------------------------------------------------------");
                        } catch (Exception e) {

                        }
                    }
                });
            }
        };

        //Set timer
        timer.schedule(doAsynchronousTask, 0, 5000);
    }

    //Set Map Movement Handler
    private void startMapMovementHandler() {
        // Bound to the main looper for the same reason as the movement timer. The task below runs
        // at once and then every 2000 ms.
        final Handler handler = new Handler();
        timer_map_movement = new Timer();
        asynchronous_task_map_movement = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        try {
                            // Ticks that come before the marker or the map exists do nothing.
                            // is_animated_first_time stays false during them.
                            if (marker_driver != null && map_object != null) {
                                Log.d("handler_map", "Map Movement Handler is called");
                                // The zoom here must match the one checked in onCameraIdle.
                                // Otherwise every idle event would look like a user zoom and
                                // following would stop.
                                map_object.animateCamera(CameraUpdateFactory.newLatLngZoom(marker_driver.getPosition(), Constants.ZOOM_LEVEL_DRIVER_ONLINE));
                                // Once this is true, onCameraIdle starts treating a camera that
                                // drifted or zoomed as user input.
                                is_animated_first_time = true;
                            }
                        } catch (Exception e) {

                        }
                    }
                });
            }
        };
        //Set Timer
        timer_map_movement.schedule(asynchronous_task_map_movement, 0, 2000);
    }

    // Listener for hiding the main overflow menu
    public void setOnHideMainOverflowMenu(OnHideMainOverflowMenu listener) {
        // Public setter. The host must call it before any booking broadcast reaches this fragment.
        hide_menu_listener = listener;
    }

    // Stop Running Handlers
    public void stopRunningHandlers() {

        // Stop Current Running Location Update Handler
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            // The client is also disconnected, so the next onResume reconnects it through its else
            // branch instead of building a new one.
            stopLocationUpdates();
            mGoogleApiClient.disconnect();
        }

        //Stop Current Running Handler
        if (doAsynchronousTask != null) {
            // Nulling the task lets onResume start a new timer. A cancelled java.util.Timer cannot
            // schedule again, so every start creates a fresh Timer.
            doAsynchronousTask.cancel();
            doAsynchronousTask = null;
            timer.cancel();
        }

        //Stop Current Running map animation
        if (asynchronous_task_map_movement != null) {
            // Stops camera following the same way as the marker timer, with the same null reset.
            asynchronous_task_map_movement.cancel();
            asynchronous_task_map_movement = null;
            timer_map_movement.cancel();
        }

    }

    //Start Map Animation
    public void startMapAnimation() {
        // The null check makes repeated calls from setDriverPosition and the recentre button
        // harmless.
        if (asynchronous_task_map_movement == null) {
            startMapMovementHandler();
        }
    }

    //Stop Map Animation
    public void stopMapAnimation() {
        // Stops only camera following. Marker movement and location updates keep running.
        if (asynchronous_task_map_movement != null) {
            asynchronous_task_map_movement.cancel();
            asynchronous_task_map_movement = null;
            timer_map_movement.cancel();
            Log.d("update_movement_2", "Map Movement Handler is stopped");
        }
    }

    // Update Driver Status
    private void runAPIUpdateDriverStatus(final String driver_id, final String registration_id) {

        // HelperUpdateTLS runs only below API level 21.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            HelperUpdateTLS.updateTLS(getActivity());
        }

        //Get required input
        Map<String, String> params = new HashMap<>();
        // The map becomes the JSON request body, with status, driver_id and registration_id.
        // getHeaders adds the JSON content type.
        params.put("status", "ONLINE");
        params.put("driver_id", driver_id);
        params.put("registration_id", registration_id);

        //Request Initialization
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, Constants.API_NAME_UPDATE_DRIVER_STATUS, new JSONObject(params), new Response.Listener<JSONObject>() {
            // Only the status.code string chooses the branch. A response without status or code
            // goes to the JSONException handler.
            @Override
            public void onResponse(JSONObject response) {

                Log.d("TAG", response.toString());
                // The driver may have left this screen while the request was pending.
                if (!isAdded()) {
                    return;
                }
                try {
                    JSONObject status = response.getJSONObject("status");
                    String status_code = status.getString("code");

                    // Code 1000 only hides the progress bar. Codes 2003 and 3000 stop the location
                    // service, show the server message and restart at the login screen. Any other
                    // code shows the message and stays here.
                    switch (status_code) {
                        case "1000":
                            progess_bar.setVisibility(View.GONE);
                            break;
                        case "2003":

                            HelperToastMessage.showSampleToast(getActivity(), status.getString("message"));
                            progess_bar.setVisibility(View.GONE);


                            try {

                                Intent intent = new Intent(getContext(), UpdateLocationServeis.class);
                                intent.setAction("com.tech.linez.brixlanedriver.stop");
                                getContext().startService(intent);

                            } catch (Exception exp) {
                                exp.printStackTrace();
                            }


                            Intent intent = new Intent(getActivity(), LoginScreen.class);
                            // NEW_TASK with CLEAR_TASK drops every activity in the task, so Back
                            // from the login screen cannot return here.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            getActivity().finish();
                            break;

                        case "3000":
                            try {

                                Intent intent2 = new Intent(getContext(), UpdateLocationServeis.class);
                                intent2.setAction("com.tech.linez.brixlanedriver.stop");
                                getContext().startService(intent2);

                            } catch (Exception exp) {
                                exp.printStackTrace();
                            }
                            HelperToastMessage.showSampleToast(getActivity(), status.getString("message"));

                            progess_bar.setVisibility(View.GONE);
                            Intent intent2 = new Intent(getActivity(), LoginScreen.class);
                            intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent2);
                            getActivity().finish();
                            break;
                        default:
                            HelperToastMessage.showSampleToast(getActivity(), status.getString("message"));
                            progess_bar.setVisibility(View.GONE);
                            break;
                    }
                } catch (JSONException e) {
                    // A malformed body only hides the bar. The driver gets no message.
                    progess_bar.setVisibility(View.GONE);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures, after the retries, are also shown only by hiding the bar.
                progess_bar.setVisibility(View.GONE);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/json; charset=utf-8");
                return params;
            }
        };

        //Retry policies
        int socketTimeout = 55000;
        // Each attempt may take up to 55 s. Volley's default retry count and backoff multiplier
        // apply on top of that.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

        //Sending Request
        jsonObjectRequest.setRetryPolicy(policy);
        HelperRequestQueue.getRequestInstance(getActivity()).addRequest(jsonObjectRequest);
    }

    // Update Driver Status OFFLINE
    private void runAPIUpdateDriverStatusOFFLINE(final String driver_id, final String registration_id) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            HelperUpdateTLS.updateTLS(getActivity());
        }

        //Get required input
        Map<String, String> params = new HashMap<>();
        // Same request as the ONLINE call, but with status OFFLINE. The response is handled
        // differently.
        params.put("status", "OFFLINE");
        params.put("driver_id", driver_id);
        params.put("registration_id", registration_id);

        //Request Initialization
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, Constants.API_NAME_UPDATE_DRIVER_STATUS, new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                Log.d("TAG", response.toString());
                // The driver may have left this screen while the request was pending.
                if (!isAdded()) {
                    return;
                }
                try {
                    JSONObject status = response.getJSONObject("status");
                    String status_code = status.getString("code");
                    switch (status_code) {
                        // Offline success tears everything down: location client, timers, receiver
                        // and location service. It then opens the welcome screen and finishes this
                        // activity.
                        case "1000":
                            stopRunningHandlers();
                            try {
                                getActivity().unregisterReceiver(mMessageReceiver);
                                Log.d("check_broadcast", "Broadcast New Ride Request is Unregistered from Driver Status");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                Intent intent2 = new Intent(getContext(), UpdateLocationServeis.class);
                                intent2.setAction("com.tech.linez.brixlanedriver.stop");
                                getContext().startService(intent2);
                            } catch (Exception exp) {
                                exp.printStackTrace();
                            }
                            progess_bar.setVisibility(View.GONE);
                            // Unlike the login branches, no clear-task flags are set. finish()
                            // alone removes this activity.
                            startActivity(new Intent(getActivity(), WelcomeScreen.class));
                            getActivity().finish();
                            break;

                        // Codes 2003 and 3000 do the same steps here: toast, hide the bar and
                        // restart at login. Unlike the ONLINE call, they do not send a stop action
                        // to the location service.
                        case "2003":

                            HelperToastMessage.showSampleToast(getActivity(), status.getString("message"));

                            progess_bar.setVisibility(View.GONE);

                            Intent intent1 = new Intent(getActivity(), LoginScreen.class);
                            intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent1);
                            getActivity().finish();
                            break;

                        case "3000":

                            HelperToastMessage.showSampleToast(getActivity(), status.getString("message"));
                            progess_bar.setVisibility(View.GONE);
                            Intent intent = new Intent(getActivity(), LoginScreen.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            getActivity().finish();
                            break;
                        default:
                            HelperToastMessage.showSampleToast(getActivity(), status.getString("message"));
                            progess_bar.setVisibility(View.GONE);
                            break;
                    }
                } catch (JSONException e) {
                    progess_bar.setVisibility(View.GONE);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failure leaves the driver online on this screen, with only the bar hidden.
                progess_bar.setVisibility(View.GONE);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/json; charset=utf-8");
                return params;
            }
        };

        //Retry policies
        int socketTimeout = 55000;
        // The offline update uses the same 55 s per-attempt timeout as the ONLINE update.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

        //Sending Request
        jsonObjectRequest.setRetryPolicy(policy);
        HelperRequestQueue.getRequestInstance(getActivity()).addRequest(jsonObjectRequest);
    }


    /**
     * Called once from onMapReady. Its result decides whether the driver sees the rating screen, a
     * resume-ride prompt or the app version check.
     */
    private void runAPIGetDriverActiveRide(final String driver_id, final String registration_id) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            HelperUpdateTLS.updateTLS(getActivity());
        }

        // The bar becomes visible before the request is sent. Every path that runs while the
        // fragment is still added hides it again.
        progess_bar.setVisibility(View.VISIBLE);

        //Get required input
        Map<String, String> params = new HashMap<>();
        params.put("driver_id", driver_id);
        params.put("registration_id", registration_id);

        //Request Initialization
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, Constants.API_NAME_GET_ACTIVE_BOOKING, new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                Log.d("TAG", response.toString());
                if (!isAdded()) {
                    return;
                }
                try {
                    JSONObject status = response.getJSONObject("status");

                    // The bar is hidden once the status object has parsed, before any branch runs.
                    progess_bar.setVisibility(View.GONE);
                    // Code 5000 leads to the rating screen or the version check. Code 1000 may
                    // offer to resume a ride. Any other code does nothing more.
                    if (status.getString("code").equals("5000")) {

                        // A check_rating entry in the Paper book whose rating flag is false opens
                        // the rating screen. A missing entry, or one already rated, goes on to the
                        // version check.
                        if (Paper.book().contains("check_rating")) {
                            RatingModel ratingModel = Paper.book().read("check_rating");
                            // The saved request_id is written to the shared preferences file
                            // through the shared editor before the rating screen replaces this
                            // one.
                            if (!ratingModel.isIs_rating()) {
                                editor.putString("request_id", ratingModel.getRequest_id());
                                editor.commit();
                                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                                ft.replace(R.id.container_fragments_main_content, new RatingScreen());
                                ft.commit();
                                // Returning here skips the version check while a rating is
                                // pending.
                                return;

                            } else {

                                getversion_from_server();
                            }
                        } else {

                            getversion_from_server();
                        }


                    } else if (status.getString("code").equals("1000")) {


                        // Common.now_now is a static flag. After "not now" sets it false, later
                        // active-ride responses in the same process show no prompt.
                        if (Common.now_now == true) {
                            try {

                                // "Continue" replaces this screen with PrevousRide. The flag stays
                                // unchanged on that path.
                                final AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.AlertDialogTheme);
                                builder.setTitle(R.string.active_ride);
                                builder.setMessage(R.string.active_ride_msg);
                                builder.setPositiveButton(R.string.Continue, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                                        ft.replace(R.id.container_fragments_main_content, new PrevousRide());
                                        ft.commit();
                                    }
                                });
                                builder.setNegativeButton(R.string.not_now, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        dialog.dismiss();
                                        Common.now_now = false;

                                    }
                                });
                                // The dialog can't be cancelled from outside, so the driver must
                                // pick one of the two buttons.
                                builder.setCancelable(false);

                                builder.create().show();

                            } catch (Exception exp) {
                                exp.printStackTrace();
                            }


                        }
                    }
                } catch (JSONException e) {
                    progess_bar.setVisibility(View.GONE);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failure only hides the bar. No ride prompt or version check follows.
                progess_bar.setVisibility(View.GONE);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/json; charset=utf-8");
                return params;
            }
        };

        //Retry policies
        int socketTimeout = 50000;
        // This request uses a 50 s per-attempt timeout, shorter than the status updates.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

        //Sending Request
        jsonObjectRequest.setRetryPolicy(policy);
        HelperRequestQueue.getRequestInstance(getActivity()).addRequest(jsonObjectRequest);
    }

    /**
     * Runs only from the 5000 branch of the active-ride response. Its result is seen only through
     * showUpdateDialog.
     */
    private void getversion_from_server() {


        Map<String, String> params = new HashMap<>();
        params.put("device_type", "android");
        params.put("user_type", "driver");

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, Constants.check_app_version, new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                Log.d("TAG", response.toString());
                try {
                    JSONObject status = response.getJSONObject("status");

                    // Only a status code of 1000, in any letter case, leads to the version
                    // comparison.
                    if (status.getString("code").equalsIgnoreCase("1000")) {


                        // data is read as a string and compared with the version from getVersion.
                        String server_version = response.getString("data");
                        String current_version = getVersion();
                        try {

                            // The two versions are compared as floats. For example, "1.60" parses
                            // to 1.6, and 1.54 < 1.6 shows the dialog. A data value that does not
                            // parse is logged, and no dialog is shown.
                            float server_version_float = Float.parseFloat(server_version);
                            float current_version_float = Float.parseFloat(current_version);

                            if (current_version_float < server_version_float) {
                                showUpdateDialog();

                            }
                        } catch (Exception exp) {
                            exp.printStackTrace();
                        }


                    }

                } catch (JSONException e) {

                }

            }
        }, new Response.ErrorListener() {
            // Network errors and malformed bodies are ignored, so the driver simply gets no update
            // prompt.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/json; charset=utf-8");
                return params;
            }
        };

        //Retry policies
        int socketTimeout = 20000;
        // A 20 s per-attempt timeout. The queue is fetched with getContext rather than
        // getActivity.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

        //Sending Request
        jsonObjectRequest.setRetryPolicy(policy);
        HelperRequestQueue.getRequestInstance(getContext()).addRequest(jsonObjectRequest);
    }

    /**
     * Cannot be cancelled from outside. The driver must choose update or cancel. Cancel only
     * dismisses, and the app keeps running.
     */
    public void showUpdateDialog() {

        new AlertDialog.Builder(getContext(), R.style.AlertDialogTheme)

                .setTitle(getString(R.string.update))
                .setMessage(getString(R.string.outdated))
                .setPositiveButton(R.string.update_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final String appPackageName = getContext().getPackageName(); // getPackageName() from Context or Activity object
                        try {
                            // Tries the store app through the market scheme first. If no activity
                            // handles that, it opens the web store listing instead.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                        } catch (ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                        }


                        // Closes every activity in this task below and including the current one,
                        // once the store has been launched.
                        getActivity().finishAffinity();


                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                })
                .setCancelable(false)
                .show();
    }

    /**
     * The installed version is a fixed string, and getversion_from_server parses it as a float.
     */
    public String getVersion() {

        return "1.54";
    }

    /**
     * Left empty: a failed connection produces no location updates and no marker, and the driver
     * is not told.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }


}

/*
 * Shows one booking's fare details and the route the driver took. onCreateView binds the views,
 * starts the map, fills the text from the Booking passed in the arguments and then posts a request
 * for the recorded route points. The response draws those points as a line with start and end
 * markers, or a single pickup marker when there are none, and waits for the map if it is not ready
 * yet. A broadcast receiver registered alongside swaps this screen for RequestScreen when a new
 * booking arrives in the foreground. Most lifecycle calls are forwarded to the embedded map view.
 */
package com.tech.linez.brixlanedriver.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.tech.linez.brixlanedriver.R;
import com.tech.linez.brixlanedriver.custom_views.AppMapView;
import com.tech.linez.brixlanedriver.models.Booking;
import com.tech.linez.brixlanedriver.utils.Constants;
import com.tech.linez.brixlanedriver.utils.HelperRequestQueue;
import com.tech.linez.brixlanedriver.utils.HelperUpdateTLS;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookingDetailScreen extends Fragment implements OnMapReadyCallback {
    /**
     * Bound in initialization and written only by showBookingDetail, mostly as a euro sign
     * followed by the booking's string unchanged.
     */
    private TextView tv_trip_no, tv_driver_tip, tv_tip, tv_trip_rate, tv_trip_time, tv_ride_fare, tv_passenger_name, tv_pick_up,
            tv_drop_off, tv_waiting_fare, tv_total_fare, tv_brixlane_fee, tv_driver_earning, tv_passesger_first_name, tv_passesger_last_name,
            base_fare, start_fare, price_per_min, price_per_km, tv_distance, tv_duration, wait_per_min, tv_tax, type_servies;
    ProgressBar progess_bar;
    /**
     * Root view inflated in onCreateView; initialization looks up every child view from it.
     */
    private View fragment_view;
    private AppMapView map_ride_route;
    private GoogleMap google_map;
    /**
     * Route points in server order, the first treated as start and the last as end; created empty
     * in initialization and only ever appended to.
     */
    private ArrayList<LatLng> driver_routes_list;
    /**
     * Kept so the route response can fall back to the pickup coordinates when the server returns
     * no points.
     */
    private Booking booking_detail;
    /**
     * Held so their positions can be added to the camera bounds.
     */
    private Marker marker_pick_up, marker_drop_off;
    private List<Polyline> polyline_list;


    /**
     * The framework recreates fragments through this no-argument constructor, so booking data has
     * to come through the arguments bundle.
     */
    public BookingDetailScreen() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        fragment_view = inflater.inflate(R.layout.fragment_booking_detail_screen, container, false);
        // Must run first, because showMap and showBookingDetail both use the views it binds.
        initialization();

        // Started before the route request so the map is already loading when the answer arrives.
        showMap(savedInstanceState);


        Bundle receive = getArguments();
        // Without arguments no detail is shown and no route is requested.
        if (receive != null) {
            // The "bundle_booking_data" entry must hold a Booking; any other Serializable there
            // fails the cast.
            Booking booking_bean = (Booking) receive.getSerializable("bundle_booking_data");
            showBookingDetail(booking_bean);
        }

        // Registered on every view creation and unregistered only in onDestroy or when the
        // receiver fires, so the two calls must stay paired. Not exported: only the app's own
        // broadcasts reach it.
        ContextCompat.registerReceiver(getActivity(), mMessageReceiver, new IntentFilter("unique_name"),
                ContextCompat.RECEIVER_NOT_EXPORTED);


        return fragment_view;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The MapView needs its lifecycle calls forwarded by hand, here and in onResume, onPause
        // and onLowMemory.
        map_ride_route.onDestroy();
        // unregisterReceiver throws IllegalArgumentException when the receiver is no longer
        // registered, as after the receiver has unregistered itself, so the exception is
        // swallowed.
        try {
            getActivity().unregisterReceiver(mMessageReceiver);
            Log.d("check_broadcast", "Broadcast New Ride Request is Unregistered from OnDestroy");

        } catch (Exception e) {


        }


    }

    @Override
    public void onResume() {
        super.onResume();
        map_ride_route.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        map_ride_route.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        map_ride_route.onLowMemory();
    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        google_map = googleMap;
        // With every gesture off the map is a fixed preview, and only the route response moves its
        // camera.
        google_map.getUiSettings().setAllGesturesEnabled(false);
    }


    private void initialization() {
        tv_trip_no = fragment_view.findViewById(R.id.tv_trip_no);
        tv_driver_tip = fragment_view.findViewById(R.id.tv_driver_tip);
        tv_trip_time = fragment_view.findViewById(R.id.tv_trip_time);
        tv_ride_fare = fragment_view.findViewById(R.id.tv_ride_fare);
        tv_trip_rate = fragment_view.findViewById(R.id.tv_trip_rate);
        progess_bar = fragment_view.findViewById(R.id.progess_bar);
        // Indeterminate spinner tinted black; it stays visible while the route request runs.
        progess_bar.setIndeterminate(true);
        progess_bar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.color_black), PorterDuff.Mode.MULTIPLY);
        tv_tip = fragment_view.findViewById(R.id.tv_tip);
        tv_passenger_name = fragment_view.findViewById(R.id.tv_passenger_name);
        tv_pick_up = fragment_view.findViewById(R.id.tv_pick_up);
        tv_drop_off = fragment_view.findViewById(R.id.tv_drop_off);
        tv_waiting_fare = fragment_view.findViewById(R.id.tv_waiting_fare);
        tv_total_fare = fragment_view.findViewById(R.id.tv_total_fare);
        tv_brixlane_fee = fragment_view.findViewById(R.id.tv_brixlane_fee);
        tv_driver_earning = fragment_view.findViewById(R.id.tv_driver_earning);
        tv_passesger_first_name = fragment_view.findViewById(R.id.tv_passesger_first_name);
        tv_passesger_last_name = fragment_view.findViewById(R.id.tv_passesger_last_name);
        base_fare = fragment_view.findViewById(R.id.base_fare);
        start_fare = fragment_view.findViewById(R.id.start_fare);
        price_per_min = fragment_view.findViewById(R.id.price_per_min);
        price_per_km = fragment_view.findViewById(R.id.price_per_km);
        wait_per_min = fragment_view.findViewById(R.id.wait_per_min);
        tv_tax = fragment_view.findViewById(R.id.tv_tax);
        type_servies = fragment_view.findViewById(R.id.type_servies);
        tv_distance = fragment_view.findViewById(R.id.tv_distance);
        tv_duration = fragment_view.findViewById(R.id.tv_duration);
        map_ride_route = fragment_view.findViewById(R.id.map_ride_route);
        // A fresh list on each view creation; the response handler adds to it without clearing it.
        driver_routes_list = new ArrayList<>();
    }


    /**
     * map_ride_route.onCreate has to be the first call on the MapView and gets the saved state so
     * it can restore itself.
     */
    private void showMap(Bundle savedInstanceState) {
        // Creates the MapView and loads the map asynchronously

        map_ride_route.onCreate(savedInstanceState);


        try {
            // A failure here is only logged, and getMapAsync is called either way.
            MapsInitializer.initialize(getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // google_map stays null until onMapReady runs later on the main thread, and the route
        // response checks for that.
        map_ride_route.getMapAsync(this);
    }

    private void showBookingDetail(Booking booking_detail) {
        // Any exception in this block, such as a non-numeric amount in parseDouble or a null
        // field, is only printed and skips the remaining fields and the route request.
        try {
            // Missing preference values read as empty strings, so the route request still goes out
            // with an empty driver_id or token, and the name can be a single space.
            SharedPreferences preferences = getActivity().getSharedPreferences("app_shared_preference", Context.MODE_PRIVATE);
            String driver_id = preferences.getString("driver_id", "");
            String device_token = preferences.getString("registration_id", "");
            String driver_name = preferences.getString("first_name", "") + " " + preferences.getString("last_name", "");

            String passenger_name = booking_detail.getPassenger_first_name() + " " + booking_detail.getPassenger_last_name();
            tv_trip_no.setText(booking_detail.getRequest_id());
            tv_trip_time.setText(changeDateFormat(booking_detail.getTrip_start_time()));
            // Vehicle class ids "4", "9" and "10" get the per-minute rate text, and every other id
            // gets the hourly one.
            if (booking_detail.getVehicle_class_id().equals("4") || booking_detail.getVehicle_class_id().equals("9") || booking_detail.getVehicle_class_id().equals("10"))
                tv_trip_rate.setText("Minimum of €2.95/min excl. VAT (as per contract between Brixlane  and " + driver_name + ")\n" + "Night fare between 22:00 hr and 06:00 hr €2.50");
            else
                tv_trip_rate.setText("Minimum of €30/h excl. VAT (as per contract between Brixlane  and " + driver_name + ")");
            // The tip is shown twice, here and in tv_driver_tip below.
            tv_tip.setText("  €" + booking_detail.getTip_amount());
            tv_passenger_name.setText(passenger_name + " " + getString(R.string.brixlnae_technologies));
            tv_pick_up.setText(booking_detail.getPick_up_name());
            tv_drop_off.setText(booking_detail.getDrop_off_name());

            // The ride fare is the total minus the waiting charge, e.g. 25.50 - 3.00 gives 22.50,
            // shown with two decimals as the server's amounts beside it are.
            double ride_fare = Double.parseDouble(booking_detail.getTotal_amount()) - Double.parseDouble(booking_detail.getRate_time_wait_total());
            tv_ride_fare.setText("  €" + String.format(Locale.US, "%.2f", ride_fare));
            tv_waiting_fare.setText("+ €" + booking_detail.getRate_time_wait_total());
            tv_total_fare.setText("  €" + booking_detail.getTotal_amount());
            tv_driver_tip.setText("  €" + booking_detail.getTip_amount());
            // The fee and the earning are shown as received, without the euro sign the other
            // amounts get.
            tv_brixlane_fee.setText("- " + booking_detail.getBrixlane_fee());
            tv_driver_earning.setText(" " + booking_detail.getDriver_earning());

            tv_distance.setText(booking_detail.getRide_total_distance());
            tv_duration.setText(booking_detail.getRide_total_duration());

            // This view receives the full name, first and last together.
            tv_passesger_first_name.setText(passenger_name);
            tv_passesger_last_name.setText(booking_detail.getPassenger_last_name());
            base_fare.setText("  €" + booking_detail.getBase_fare());
            type_servies.setText(booking_detail.getType_service());
            start_fare.setText("  €" + booking_detail.getMinimium_fare());
            price_per_min.setText("  €" + booking_detail.getRate_per_minute_fare());
            price_per_km.setText("  €" + booking_detail.getRate_per_km_fare());
            wait_per_min.setText("  €" + booking_detail.getWait_per_minute_fee());

            // Stored before the request is sent so the empty-route branch can read the pickup
            // coordinates.
            this.booking_detail = booking_detail;

            runAPIGetDriverRoutes(driver_id, device_token, booking_detail.getRequest_id());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Reformats a "yyyy-MM-dd HH:mm:ss" string for display using the default locale: the day,
     * month abbreviation and year, then the time, so hour 14 and minute 5 become "2:05 PM". An
     * unparsable string is logged and yields null, which setText shows as empty.
     */
    public String changeDateFormat(String inputPattern) {
        String outputPattern = "dd-MMM-yyyy h:mm a";
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern);

        Date date = null;
        String str = null;

        try {
            date = inputFormat.parse(inputPattern);
            str = outputFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return str;
    }


    /**
     * Registered in onCreateView and reacting only to the new-booking broadcast sent while the app
     * is in the foreground.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both extras must carry exactly these values, and any other combination is ignored.
            if (intent.getStringExtra("receiver_status").equals("New Booking Received") && intent.getStringExtra("app_life_status").equals("app_life_status_foreground")) {
                SharedPreferences driver_shared_preference = getActivity().getSharedPreferences("app_shared_preference", Context.MODE_PRIVATE);
                // The screen is switched only while is_request_received is false.
                boolean is_request_received = driver_shared_preference.getBoolean("is_request_received", false);

                if (is_request_received == false) {
                    try {
                        // Unregistering first keeps a second broadcast from pushing another
                        // RequestScreen; the catch covers the case where onDestroy already did it.
                        getActivity().unregisterReceiver(mMessageReceiver);
                        Log.d("check_broadcast", "Broadcast New Ride Request is Unregistered from receiver body");

                    } catch (Exception e) {


                    }
                    Log.d("app_state", "Foreground");
                    FragmentManager manager = getActivity().getSupportFragmentManager();
                    FragmentTransaction transaction = manager.beginTransaction();
                    transaction.replace(R.id.container_fragments_main_content, new RequestScreen());
                    // commitAllowingStateLoss lets the swap go through even after the activity has
                    // saved its state, since a broadcast can arrive then; such a swap may be lost
                    // if the activity is restored.
                    transaction.commitAllowingStateLoss();
                }


            }
        }


    };


    /**
     * Averages the latitudes and the longitudes separately, so (10, 20) and (12, 24) give (11,
     * 22); an empty list divides zero by zero and yields NaN for both.
     */
    private LatLng getCenterPoint(List<LatLng> locationList) {
        int count = locationList.size();
        double x = 0, y = 0;


        for (LatLng item : locationList) {
            x = x + item.latitude;
            y = y + item.longitude;
        }

        x = x / count;
        y = y / count;

        return new LatLng(x, y);
    }


    private void runAPIGetDriverRoutes(String driver_id, String device_token, String request_id) {

        // Visible until the response or error handler hides it.
        progess_bar.setVisibility(View.VISIBLE);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            HelperUpdateTLS.updateTLS(getActivity());

        // Sent as a JSON body of three string fields.
        Map<String, String> displacedParams = new HashMap<String, String>();
        displacedParams.put("request_id", request_id);
        displacedParams.put("driver_id", driver_id);
        displacedParams.put("registration_id", device_token);


        JsonObjectRequest requestGetDriverRoutes = new JsonObjectRequest
                (Request.Method.POST,
                        Constants.API_NAME_GET_RIDE_ROUTES,
                        new JSONObject(displacedParams),
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(final JSONObject response) {

                                Log.d("TAG", response.toString());
                                // Nothing to draw on once the screen is gone; before the map is
                                // ready the answer waits for it.
                                if (!isAdded()) {
                                    return;
                                }
                                // Keeps a handle to this listener so the same response can be
                                // replayed once the map is ready; by then google_map is set and
                                // the replay gets past this check.
                                if (google_map == null) {
                                    final Response.Listener<JSONObject> answer = this;
                                    map_ride_route.getMapAsync(new OnMapReadyCallback() {
                                        @Override
                                        public void onMapReady(GoogleMap googleMap) {
                                            BookingDetailScreen.this.onMapReady(googleMap);
                                            answer.onResponse(response);
                                        }
                                    });
                                    return;
                                }
                                try {
                                    // Only status code "1000" leads to drawing; any other code
                                    // just hides the spinner.
                                    JSONObject json_status = response.getJSONObject("status");
                                    String status_code = json_status.getString("code");

                                    if (status_code.equalsIgnoreCase("1000")) {
                                        JSONArray json_array_routes = response.getJSONArray("routes");


                                        // A point missing either key throws JSONException, which
                                        // is caught below: the spinner hides and nothing is drawn,
                                        // though points added before it stay in the list.
                                        for (int i = 0; i < json_array_routes.length(); i++) {

                                            JSONObject obj = json_array_routes.getJSONObject(i);

                                            String latitude = obj.getString("driver_latitude");
                                            String longitude = obj.getString("driver_longitude");

                                            double lat = Double.parseDouble(latitude);
                                            double lng = Double.parseDouble(longitude);

                                            driver_routes_list.add(new LatLng(lat, lng));


                                        }
                                        progess_bar.setVisibility(View.GONE);

                                        polyline_list = new ArrayList<>();

                                        if (driver_routes_list.size() > 0) {
                                            PolylineOptions route_line = new PolylineOptions()
                                                    .addAll(driver_routes_list)
                                                    .geodesic(true)
                                                    .color(ContextCompat.getColor(getActivity(), R.color.color_green))
                                                    .width(8);


                                            MarkerOptions marker_options_pick_up = new MarkerOptions();
                                            // The first point gets the "Pick Up" marker and the
                                            // last the "Drop Off" one; with a single point both
                                            // sit on the same spot.
                                            marker_options_pick_up.position(driver_routes_list.get(0));
                                            marker_options_pick_up.title("Pick Up");
                                            marker_options_pick_up.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_drop_off));


                                            MarkerOptions marker_options_drop_off = new MarkerOptions();
                                            marker_options_drop_off.position(driver_routes_list.get(driver_routes_list.size() - 1));
                                            marker_options_drop_off.title("Drop Off");
                                            marker_options_drop_off.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_pick_up));

                                            marker_pick_up = google_map.addMarker(marker_options_pick_up);
                                            marker_drop_off = google_map.addMarker(marker_options_drop_off);

                                            polyline_list.add(google_map.addPolyline(route_line));


                                            // Build the bounds from the markers and every route point
                                            LatLngBounds.Builder b = new LatLngBounds.Builder();
                                            b.include(marker_pick_up.getPosition());

                                            for (int i = 0; i < driver_routes_list.size(); i++) {
                                                b.include(driver_routes_list.get(i));
                                            }

                                            b.include(marker_drop_off.getPosition());

                                            LatLngBounds bounds = b.build();
                                            // 40dp padding in pixels
                                            int padding = (int) (40 * getActivity().getApplicationContext().getResources().getDisplayMetrics().density + 0.5f);
                                            // Fits every point in view, inset by that padding on
                                            // each side.
                                            google_map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, padding));
                                        } else {
                                            // With no points only the booking's pickup location is
                                            // marked, and the camera centres on it at zoom level
                                            // 14.
                                            double pick_up_latitude = Double.parseDouble(booking_detail.getPick_up_latitude());
                                            double pick_up_longitude = Double.parseDouble(booking_detail.getPick_up_longitude());
                                            MarkerOptions marker_options_pick_up = new MarkerOptions();
                                            marker_options_pick_up.position(new LatLng(pick_up_latitude, pick_up_longitude));
                                            marker_options_pick_up.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_drop_off));

                                            google_map.addMarker(marker_options_pick_up);

                                            google_map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(pick_up_latitude, pick_up_longitude), 14));
                                        }


                                    } else {
                                        progess_bar.setVisibility(View.GONE);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    progess_bar.setVisibility(View.GONE);

                                }

                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {

                                // A network or server error only hides the spinner; no message is
                                // shown and the map stays empty.
                                progess_bar.setVisibility(View.GONE);
                            }
                        }) {
                /**
                 * Passing some request headers
                 * */
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<>();
                    headers.put("Content-Type", "application/json; charset=utf-8");
                    return headers;
                }


            };
        // Timeout of 50 s with one retry; Volley grows the timeout by itself times the backoff
        // multiplier of 1, so the retry waits up to 100 s.
        requestGetDriverRoutes.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1f));

        // Added to the queue from HelperRequestQueue; Volley delivers both listeners on the main
        // thread, so they can touch views directly.
        HelperRequestQueue.getRequestInstance(getActivity()).addRequest(requestGetDriverRoutes);


    }

}

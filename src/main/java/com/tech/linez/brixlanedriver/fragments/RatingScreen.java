/*
 * Shows the fare summary and recorded route of a finished ride, lets the driver rate the passenger
 * and optionally award 0 to 10 benefit points, then opens MainScreen on success. On view creation
 * it reads driver_id, registration_id and request_id from shared preferences, fills the summary
 * from the fragment arguments or fetches the booking, starts the map asynchronously and posts an
 * OFFLINE status whose success stops the location service and fetches the route points to draw.
 * Submitting runs a second chain of Volley POSTs: status ONLINE, then the rating, then the points
 * when any are chosen. Each step is queued only after the previous one answers with status code
 * "1000". The fields booking_detail, google_map, driver_routes_list and progess_bar are shared
 * across these asynchronous callbacks, so route drawing relies on onMapReady having already stored
 * the map.
 */
package com.tech.linez.brixlanedriver.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.ListPopupWindow;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.maps.CameraUpdate;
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
import com.squareup.picasso.Picasso;
import com.tech.linez.brixlanedriver.R;
import com.tech.linez.brixlanedriver.activities.MainScreen;
import com.tech.linez.brixlanedriver.custom_views.AppMapView;
import com.tech.linez.brixlanedriver.interfaces.OnDirectionFinderListener;
import com.tech.linez.brixlanedriver.models.Booking;
import com.tech.linez.brixlanedriver.models.RatingModel;
import com.tech.linez.brixlanedriver.models.Route;
import com.tech.linez.brixlanedriver.services.UpdateLocationServeis;
import com.tech.linez.brixlanedriver.utils.Constants;
import com.tech.linez.brixlanedriver.utils.HelperAlertDialogMessage;
import com.tech.linez.brixlanedriver.utils.HelperRequestQueue;
import com.tech.linez.brixlanedriver.utils.HelperToastMessage;
import com.tech.linez.brixlanedriver.utils.HelperUpdateTLS;

import io.paperdb.Paper;

import java.io.ByteArrayOutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click, list-item, map-ready, direction-finder and snapshot listener, so every UI
 * and map callback arrives on this one instance and works on its shared fields.
 */
public class RatingScreen extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener, OnMapReadyCallback, OnDirectionFinderListener, GoogleMap.SnapshotReadyCallback {

    /**
     * Choices "0" to "10" offered in the points popup; the index equals the value, so position 3
     * selects "3".
     */
    private ArrayList<String> benefit_points_list;
    /**
     * Booking for the rated ride, taken from the arguments or built by runAPIGetBookingDetail; it
     * stays null while that request is pending or if it fails, which the points path and the
     * pick-up fallback both check.
     */
    private Booking booking_detail;
    private Button btn_dialog_submit_rating;
    /**
     * Read from shared preferences in initializations; an empty string when the key is missing,
     * and sent to the server as it is.
     */
    private String driver_id;
    private View fragment_view;
    /**
     * Assigned only in onMapReady; both drawing paths dereference it, so they rely on the map
     * being ready before their data arrives.
     */
    private GoogleMap google_map;
    private ImageView iv_dialog_passenger_pic;
    /**
     * Recreated each time the popup opens and kept so onItemClick can dismiss the one that is
     * showing.
     */
    private ListPopupWindow listPopupWindow;
    /**
     * Base64 JPEG of the map, set by onSnapshotReady after onDirectionFinderSuccess asks for a
     * snapshot.
     */
    private String map_image_str;
    private AppMapView map_ride_route;
    private MaterialRatingBar dialog_rating_bar;
    /**
     * Together with marker_pick_up, holds the last markers added by either drawing path;
     * onDirectionFinderStart removes them before a new search.
     */
    private Marker marker_drop_off;
    private Marker marker_pick_up;
    /**
     * Both read from preferences; request_id identifies the ride in the route, booking and rating
     * requests.
     */
    private String registration_id, request_id;
    private TextView tv_brixlane_fee, tv_distance, tv_driver_earning, tv_dialog_passenger_name, tv_dialog_selected_points,
            tv_duration, tv_total_fare;
    /**
     * Polylines currently drawn, replaced by a new list in each drawing path and removed from the
     * map in onDirectionFinderStart.
     */
    private List<Polyline> polyline_list;
    private LatLng latLng_pick_up, latLng_drop_off;
    /**
     * Points from the server route response and from direction results are both appended here; the
     * list is created once in initializations and not cleared.
     */
    private ArrayList<LatLng> driver_routes_list;
    /**
     * One indicator shared by the requests below except runAPIGetBookingDetail; each shows it when
     * it starts and hides it on the paths that end its chain.
     */
    ProgressBar progess_bar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated first because initializations looks up every view inside it.
        fragment_view = inflater.inflate(R.layout.fragment_rating_screen, container, false);
        // Must run before anything below, since it binds the views and loads the ids every request
        // sends.
        initializations();
        // Initialised here so the check_rating write in the rating callback has a context to store
        // into.
        Paper.init(getContext());

        // With arguments the summary comes straight from the bundle; without them it is fetched by
        // request_id, which leaves booking_detail null until that response is parsed.
        Bundle fragment_bundle = getArguments();
        if (fragment_bundle != null) {
            booking_detail = (Booking) fragment_bundle.getSerializable("bundle_booking_detail");
            showScreenContents(booking_detail, fragment_bundle);
        }
        else
        {
            runAPIGetBookingDetail(driver_id, registration_id, request_id);

        }

        // Map creation is asynchronous; google_map is assigned later in onMapReady.
        showMap(savedInstanceState);
        // Runs on every view creation; the route is requested only after the server accepts this
        // status change.
        runAPIUpdateDriverStatus(driver_id,registration_id,"OFFLINE");

        return fragment_view;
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
    public void onDestroy() {
        super.onDestroy();
        map_ride_route.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        map_ride_route.onLowMemory();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_dialog_submit_rating:
                // A rating of 0 means no star was chosen; submission then stops with an alert and
                // no request is sent.
                if (dialog_rating_bar.getRating() > 0) {
                    // Starts the submit chain: status ONLINE first, and the rating only after that
                    // succeeds.
                    runAPIUpdateDriverStatusOnline(driver_id,registration_id,"ONLINE");
                } else {
                    HelperAlertDialogMessage.showAlertMessage(getActivity(), getString(R.string.message_rate_passenger));
                }
                break;
            default:
                showPopupListBenefitPoints();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            default:
                tv_dialog_selected_points.setText(benefit_points_list.get(position));
                // Null when no popup has been opened since the view was created.
                if (listPopupWindow != null && listPopupWindow.isShowing()) {
                    listPopupWindow.dismiss();
                }
                break;
        }

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        google_map = googleMap;
        google_map.getUiSettings().setAllGesturesEnabled(false);
    }

    @Override
    public void onDirectionFinderStart() {
        progess_bar.setVisibility(View.VISIBLE);
        if (marker_pick_up != null) {
            marker_pick_up.remove();
        }
        if (marker_drop_off != null) {
            marker_drop_off.remove();
        }
        if (polyline_list != null) {
            for (Polyline polyline : polyline_list) {
                polyline.remove();
            }
        }
    }

    @Override
    public void onDirectionFinderSuccess(List<Route> routes) {
        progess_bar.setVisibility(View.VISIBLE);
        polyline_list = new ArrayList();
        for (Route route : routes) {
            MarkerOptions markerOptions_origin = new MarkerOptions();
            markerOptions_origin.position(route.startLocation);
            markerOptions_origin.title("Pick Up");
            markerOptions_origin.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_pick_up));
            MarkerOptions markerOptions_destination = new MarkerOptions();
            markerOptions_destination.position(route.endLocation);
            markerOptions_destination.title("Drop Off");
            markerOptions_destination.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_drop_off));
            // Each route overwrites the marker fields, so with several routes the bounds below use
            // the last route's endpoints.
            marker_pick_up = google_map.addMarker(markerOptions_origin);
            marker_drop_off = google_map.addMarker(markerOptions_destination);
            PolylineOptions polylineOptions = new PolylineOptions().geodesic(true)
                    .color(ContextCompat.getColor(getActivity(), R.color.color_green)).width( 8);
            // Points are copied into driver_routes_list as new LatLng objects while the polyline
            // is built.
            for (int i = 0; i < route.points.size(); i++) {
                polylineOptions.add((LatLng) route.points.get(i));
                driver_routes_list.add(new LatLng(route.points.get(i).latitude, route.points.get(i).longitude));
            }
            polyline_list.add(google_map.addPolyline(polylineOptions));
        }
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        builder.include(marker_pick_up.getPosition());
        builder.include(marker_drop_off.getPosition());
        // Converts 40 dp to pixels with rounding; at density 2.0 that is 40 × 2.0 + 0.5 = 80.5,
        // truncated to 80.
        int  padding = /* offset from edges of the map in pixels */(int) ((40 *getActivity().getApplicationContext()
                .getResources()
                .getDisplayMetrics()
                .density) + 0.5f);
        LatLngBounds bounds = builder.build();
        // Fits both markers in view with that margin on every side.
        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
        google_map.moveCamera(cu);
        // Taken after the camera move; the bitmap is delivered to onSnapshotReady on this
        // instance.
        google_map.snapshot(this);
    }

    @Override
    public void onSnapshotReady(Bitmap snapshot) {
        // Stores the snapshot as a downscaled, compressed Base64 string.
        map_image_str = getStringImage(snapshot);

    }

    /**
     * Binds views, fills the point choices, wires the click listeners and loads the ids;
     * fragment_view must already be inflated.
     */
    private void initializations() {
        iv_dialog_passenger_pic =  fragment_view.findViewById(R.id.iv_dialog_passenger_pic);
        tv_dialog_passenger_name =  fragment_view.findViewById(R.id.tv_dialog_passenger_name);
        tv_total_fare =  fragment_view.findViewById(R.id.tv_total_fare);
        tv_brixlane_fee =  fragment_view.findViewById(R.id.tv_brixlane_fee);
        tv_driver_earning =  fragment_view.findViewById(R.id.tv_driver_earning);
        tv_duration =  fragment_view.findViewById(R.id.tv_duration);
        progess_bar =  fragment_view.findViewById(R.id.progess_bar);
        progess_bar.setIndeterminate(true);
        // Tints the indeterminate spinner black by multiplying the colour over its drawable.
        progess_bar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.color_black), PorterDuff.Mode.MULTIPLY);
        tv_distance =  fragment_view.findViewById(R.id.tv_distance);
        dialog_rating_bar =  fragment_view.findViewById(R.id.dialog_rating_bar);
        btn_dialog_submit_rating =  fragment_view.findViewById(R.id.btn_dialog_submit_rating);
        tv_dialog_selected_points =  fragment_view.findViewById(R.id.tv_dialog_selected_points);
        map_ride_route =  fragment_view.findViewById(R.id.map_ride_route);
        // Eleven choices, "0" to "10", added in order so that list position equals value.
        benefit_points_list = new ArrayList();
        benefit_points_list.add("0");
        benefit_points_list.add("1");
        benefit_points_list.add("2");
        benefit_points_list.add("3");
        benefit_points_list.add("4");
        benefit_points_list.add("5");
        benefit_points_list.add("6");
        benefit_points_list.add("7");
        benefit_points_list.add("8");
        benefit_points_list.add("9");
        benefit_points_list.add("10");
        // Defaults to "0", which the rating callback treats as no points to send.
        tv_dialog_selected_points.setText(benefit_points_list.get(0));
        driver_routes_list = new ArrayList();
        // Only these two views use this listener; onClick tells them apart by id.
        btn_dialog_submit_rating.setOnClickListener(this);
        tv_dialog_selected_points.setOnClickListener(this);
        // Missing keys fall back to empty strings, which are then sent to the server unchanged.
        SharedPreferences preferences = getActivity().getSharedPreferences("app_shared_preference", Context.MODE_PRIVATE);
        driver_id = preferences.getString("driver_id", "");
        registration_id = preferences.getString("registration_id", "");
        request_id = preferences.getString("request_id", "");
    }

    /**
     * Posts a status change and, on code "1000", stops the location service and requests the
     * ride's route.
     */
    private void runAPIUpdateDriverStatus(final String driver_id, final String registration_id, String currentStatus) {
        // On devices below API 21, HelperUpdateTLS.updateTLS runs before the request is queued;
        // each request method below opens with the same step.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            HelperUpdateTLS.updateTLS(getActivity());
        }

        Map<String, String> jsonParams = new HashMap();
        // Sends the literal "OFFLINE" as the status.
        jsonParams.put("status", "OFFLINE");
        jsonParams.put("driver_id", driver_id);
        jsonParams.put("registration_id", registration_id);
        // Hidden again on every response, parse-failure and error path of this request.
        progess_bar.setVisibility(View.VISIBLE);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest( Request.Method.POST, Constants.API_NAME_UPDATE_DRIVER_STATUS,
                new JSONObject(jsonParams), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("TAG", response.toString());
                try {
                    // Success is judged only by status.code equal to "1000"; any other code just
                    // hides the indicator and ends the chain.
                    JSONObject jsonObject_status = response.getJSONObject("status");
                    String code = jsonObject_status.getString("code");
                    if (code.equals("1000")) {

                        try {
                            // Sends an intent with the stop action to UpdateLocationServeis
                            // through startService; any exception is printed and the route request
                            // still follows.
                            Intent serviceIntent = new Intent(getContext(), UpdateLocationServeis.class);
                            serviceIntent.setAction("com.tech.linez.brixlanedriver.stop");
                            getContext().startService(serviceIntent);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        progess_bar.setVisibility(View.GONE);
                        // Uses the request_id field, since this method's parameters carry only the
                        // two other ids.
                        runAPIGetDriverRoutes(driver_id, registration_id, request_id);
                    } else {
                        progess_bar.setVisibility(View.GONE);

                    }
                } catch (JSONException e) {
                    // A missing status object or code lands here and ends the chain without the
                    // route request.
                    progess_bar.setVisibility(View.GONE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progess_bar.setVisibility(View.GONE);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        // 55-second timeout, one retry, backoff multiplier 1.0; Volley adds timeout × multiplier
        // on retry, so the second attempt gets 110 seconds.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(55000, 1, 1.0f));
        HelperRequestQueue.getRequestInstance(getActivity()).addRequest(jsonObjectRequest);
    }
    /**
     * Same request shape as runAPIUpdateDriverStatus but sends s as the status, which onClick
     * passes as "ONLINE"; success moves on to the rating.
     */
    private void runAPIUpdateDriverStatusOnline(final String driver_id, final String registration_id, String s) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            HelperUpdateTLS.updateTLS(getActivity());
        }

        Map<String, String> jsonParams = new HashMap();
        jsonParams.put("status", s);
        jsonParams.put("driver_id", driver_id);
        jsonParams.put("registration_id", registration_id);
        progess_bar.setVisibility(View.VISIBLE);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest( Request.Method.POST, Constants.API_NAME_UPDATE_DRIVER_STATUS,
                new JSONObject(jsonParams), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("TAG", response.toString());
                try {
                    JSONObject jsonObject_status = response.getJSONObject("status");
                    String code = jsonObject_status.getString("code");
                    if (code.equals("1000")) {
                        progess_bar.setVisibility(View.GONE);
                        // The float rating becomes text by concatenation, so 4 stars are sent as
                        // "4.0" and 3.5 as "3.5"; request_id here is the field.
                        runAPIUpdateRatingByDriver(driver_id, registration_id, request_id, dialog_rating_bar.getRating()+"");
                    } else {
                        progess_bar.setVisibility(View.GONE);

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
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(55000, 1, 1.0f));
        HelperRequestQueue.getRequestInstance(getActivity()).addRequest(jsonObjectRequest);
    }

    /**
     * Fills the summary from the passed Booking and preformatted bundle strings without computing
     * anything; a missing key gives null from getString, which setText shows as empty.
     */
    private void showScreenContents(Booking booking_detail, Bundle fragment_bundle) {
        // The picture name is appended to the thumbnail base URL; Picasso shows the app logo while
        // loading and on failure.
        String img_url = Constants.IMAGES_URL_Thumb + booking_detail.getPassenger_picture_name();
        Picasso.get().load(img_url).placeholder(R.drawable.ic_app_logo_login)
                .error(R.drawable.ic_app_logo_login).into(iv_dialog_passenger_pic);
        tv_dialog_passenger_name.setText(booking_detail.getPassenger_first_name() + " " + booking_detail.getPassenger_last_name());
        tv_total_fare.setText(fragment_bundle.getString("bundle_total_fare"));
        tv_brixlane_fee.setText(fragment_bundle.getString("bundle_brixlane_fee"));
        tv_driver_earning.setText(fragment_bundle.getString("bundle_driver_earning"));
        tv_distance.setText(fragment_bundle.getString("bundle_ride_distance"));
        tv_duration.setText(fragment_bundle.getString("bundle_ride_duration"));
    }

    /**
     * Builds a new popup on each open, anchored to the points text and listing
     * benefit_points_list; a selection goes to onItemClick.
     */
    private void showPopupListBenefitPoints() {
        listPopupWindow = new ListPopupWindow(getActivity());
        listPopupWindow.setAdapter(new ArrayAdapter(getActivity(), R.layout.single_view_country_code, benefit_points_list));
        listPopupWindow.setAnchorView(tv_dialog_selected_points);
        listPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        // Modal, so the popup takes touch input until it is dismissed.
        listPopupWindow.setModal(true);
        listPopupWindow.setOnItemClickListener(this);
        listPopupWindow.show();
    }

    /**
     * Passes savedInstanceState to the map view, initialises the Maps SDK and asks for the map,
     * which onMapReady receives later.
     */
    private void showMap(Bundle savedInstanceState) {
        map_ride_route.onCreate(savedInstanceState);
        // An initialisation failure is only printed; getMapAsync is still called.
        try {
            MapsInitializer.initialize(getActivity());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        map_ride_route.getMapAsync(this);
    }

    /**
     * Shrinks the bitmap so its longer side is 300 px, compresses it as JPEG at quality 30 and
     * returns the bytes as Base64 without line breaks.
     */
    public String getStringImage(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        getResizedBitmap(bitmap,300).compress(Bitmap.CompressFormat.JPEG, 30, byteArrayOutputStream);
        return Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * Scales so the longer side equals maxSize while keeping the aspect ratio; 1080×720 has ratio
     * 1.5 and becomes 300×200, 720×1080 becomes 200×300, and a smaller 150×100 is enlarged to
     * 300×200.
     */
    public Bitmap getResizedBitmap(Bitmap bitmap, int maxSize) {
        int width = bitmap.getWidth(); int height = bitmap.getHeight();
        float bitmapRatio = (float)width / (float) height;
        // A square image has ratio exactly 1 and takes the else branch, becoming maxSize×maxSize;
        // the int casts drop any fraction.
        if (bitmapRatio > 1) {
            width = maxSize;
            height = (int) (width / bitmapRatio);
        } else {
            height = maxSize;
            width = (int) (height * bitmapRatio);
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * Averages latitudes and longitudes separately, so (10, 20) and (20, 40) give (15, 30); an
     * empty list divides 0.0 by 0.0 and yields NaN coordinates.
     */
    private LatLng getCenterPoint(List<LatLng> locations) {
        int size = locations.size();
        double X = 0.0;
        double Y = 0.0;
        for (LatLng latLng : locations) {
            X += latLng.latitude;
            Y += latLng.longitude;
        }
        return new LatLng(X / ((double) size), Y / ((double) size));
    }

    /**
     * Posts the driver's rating for request_id and, on code "1000", either hands off to
     * runAPISendPassengerPoints or confirms and opens MainScreen, then records the rated request
     * with Paper.
     */
    private void runAPIUpdateRatingByDriver(final String driver_id, final String registration_id, String request_id, String dialog_rating) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            HelperUpdateTLS.updateTLS(getActivity());
        }

        Map<String, String> jsonParams = new HashMap();
        // request_id here is the parameter, which onResponse also reads below.
        jsonParams.put("request_id", request_id);
        jsonParams.put("rating", dialog_rating);
        jsonParams.put("driver_id", driver_id);
        jsonParams.put("registration_id", registration_id);
        progess_bar.setVisibility(View.VISIBLE);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, Constants.API_NAME_UPDATE_RATING_BY_DRIVER, new JSONObject(jsonParams), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("TAG frm Accpted request", response.toString());
                try {
                    JSONObject jsonObject_status = response.getJSONObject("status");
                    String code = jsonObject_status.getString("code");
                    // Points are sent only when a value other than "0" is selected and the booking
                    // names the passenger (its request may have failed). On the other path this
                    // callback ends the screen itself.
                    if (code.equalsIgnoreCase("1000")) {
                        String points = tv_dialog_selected_points.getText().toString();
                        if (!points.equals("0") && booking_detail != null) {
                            // The indicator stays visible; the points request shows it again and
                            // hides it when it ends.
                            runAPISendPassengerPoints(points, driver_id, registration_id, booking_detail.getPassenger_id());
                        } else {
                            progess_bar.setVisibility(View.GONE);
                            HelperToastMessage.showMessageToast(getActivity(), getString(R.string.message_rating_sent));
                            try {
                                // Opens MainScreen and finishes the host activity; any exception
                                // is printed instead of leaving the callback.
                                startActivity(new Intent(getActivity(), MainScreen.class));
                                getActivity().finish();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }

                        // Runs after either branch, so it is written before the points request
                        // answers; Paper stores it under check_rating, replacing any earlier
                        // value.
                        RatingModel checkrequested=new RatingModel(request_id,true);
                        Paper.book().write("check_rating",checkrequested);

                    } else {
                        // A rejected rating shows the server's message and leaves the screen open,
                        // so submitting again repeats the whole chain from the status change.
                        HelperToastMessage.showSampleToast(getActivity(), jsonObject_status.getString("message"));
                        progess_bar.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    progess_bar.setVisibility(View.GONE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progess_bar.setVisibility(View.GONE);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        // 50-second timeout with one retry.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1.0f));
        HelperRequestQueue.getRequestInstance(getActivity()).addRequest(jsonObjectRequest);
    }

    /**
     * Posts the chosen points as benefits for the passenger; success confirms, opens MainScreen
     * and finishes the host activity, while any failure leaves the screen open.
     */
    private void runAPISendPassengerPoints(String points, final String driver_id, final String registration_id, String passenger_id) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            HelperUpdateTLS.updateTLS(getActivity());
        }

        Map<String, String> jsonParams = new HashMap();
        // points is one of "1" to "10", since the caller never sends "0".
        jsonParams.put("benefits", points);
        jsonParams.put("driver_id", driver_id);
        jsonParams.put("passenger_id", passenger_id);
        jsonParams.put("registration_id", registration_id);
        progess_bar.setVisibility(View.VISIBLE);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, Constants.API_NAME_SEND_PASSENGER_POINTS, new JSONObject(jsonParams), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("TAG frm Accpted request", response.toString());
                try {
                    JSONObject jsonObject_status = response.getJSONObject("status");
                    String code = jsonObject_status.getString("code");
                    if (code.equalsIgnoreCase("1000")) {
                        progess_bar.setVisibility(View.GONE);
                        HelperToastMessage.showMessageToast(getActivity(), getString(R.string.message_rating_points));
                        // Navigation happens only after the server accepts the points.
                        startActivity(new Intent(getActivity(), MainScreen.class));
                        getActivity().finish();
                    } else {
                        HelperToastMessage.showSampleToast(getActivity(), jsonObject_status.getString("message"));
                        progess_bar.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    progess_bar.setVisibility(View.GONE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progess_bar.setVisibility(View.GONE);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1.0f));
        HelperRequestQueue.getRequestInstance(getActivity()).addRequest(jsonObjectRequest);
    }

    /**
     * Fetches the points recorded for the ride and draws them as one polyline with markers on the
     * first and last point; with no points it falls back to the booking's pick-up location.
     */
    private void runAPIGetDriverRoutes(String driver_id, final String registration_id, final String request_id) {

        // Hidden again on every response and error path of this request.
        progess_bar.setVisibility(View.VISIBLE);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            HelperUpdateTLS.updateTLS(getActivity());
        }

        Map<String, String> jsonParams = new HashMap();
        jsonParams.put("request_id", request_id);
        jsonParams.put("driver_id", driver_id);
        jsonParams.put("registration_id", registration_id);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, Constants.API_NAME_GET_RIDE_ROUTES, new JSONObject(jsonParams), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("TAG", response.toString());
                try {
                    JSONObject jsonObject_status = response.getJSONObject("status");
                    String code = jsonObject_status.getString("code");
                    if (code.equalsIgnoreCase("1000")) {

                        // Each entry holds its coordinates as strings, parsed with
                        // Double.parseDouble and appended to the shared list in response order.
                        JSONArray jsonObject_routes = response.getJSONArray("routes");
                        for (int i = 0; i < jsonObject_routes.length(); i++) {
                            JSONObject json_route = jsonObject_routes.getJSONObject(i);
                            double driver_latitude = Double.parseDouble(json_route.getString("driver_latitude"));
                            double driver_longitude = Double.parseDouble(json_route.getString("driver_longitude"));
                            driver_routes_list.add(new LatLng(driver_latitude, driver_longitude));
                        }
                        // Starts a fresh polyline list for this drawing.
                        polyline_list = new ArrayList();
                        if (driver_routes_list.size() > 0) {

                            // Geodesic segments follow the earth's curvature; the width is 8 px in
                            // the app's green.
                            PolylineOptions polylineOptions = new PolylineOptions().addAll(driver_routes_list).geodesic(true)
                                    .color(ContextCompat.getColor(getActivity(), R.color.color_green))
                                    .width( 8);

                            MarkerOptions markerOptions_origin = new MarkerOptions();
                            // The first recorded point stands for pick-up and the last for
                            // drop-off, so a single-point list puts both markers on the same spot.
                            markerOptions_origin.position((LatLng) driver_routes_list.get(0));
                            markerOptions_origin.title("Pick Up");
                            markerOptions_origin.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_pick_up));

                            MarkerOptions markerOptions_destination = new MarkerOptions();
                            markerOptions_destination.position((LatLng) driver_routes_list.get(driver_routes_list.size() - 1));
                            markerOptions_destination.title("Drop Off");
                            markerOptions_destination.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_drop_off));

                            // google_map must already be set by onMapReady at this point.
                            marker_pick_up = google_map.addMarker(markerOptions_origin);
                            marker_drop_off = google_map.addMarker(markerOptions_destination);
                            polyline_list.add(google_map.addPolyline(polylineOptions));
                            LatLngBounds.Builder builder = new LatLngBounds.Builder();
                            builder.include(marker_pick_up.getPosition());
                            // Including every point keeps detours outside the pick-up to drop-off
                            // rectangle in view.
                            for(int i=0;i<driver_routes_list.size();i++){
                                builder.include(driver_routes_list.get(i));
                            }
                            builder.include(marker_drop_off.getPosition());
                            // Same 40 dp margin, rounded to pixels, as in
                            // onDirectionFinderSuccess.
                            int padding = /* offset from edges of the map in pixels */(int) ((40 * getActivity().getApplicationContext()
                                    .getResources()
                                    .getDisplayMetrics()
                                    .density) + 0.5f);
                            LatLngBounds bounds = builder.build();
                            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
                            google_map.moveCamera(cu);

                        } else if (booking_detail != null) {
                            // Without the booking (its request failed) there is no pick-up to show.
                            double ride_pick_up_latitude = Double.parseDouble(booking_detail.getPick_up_latitude());
                            // Coordinates are stored as strings in the Booking and parsed here.
                            double ride_pick_up_Longitude = Double.parseDouble(booking_detail.getPick_up_longitude());
                            MarkerOptions markerOptions_origin = new MarkerOptions();
                            markerOptions_origin.position(new LatLng(ride_pick_up_latitude, ride_pick_up_Longitude));
                            markerOptions_origin.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_pick_up));
                            google_map.addMarker(markerOptions_origin);
                            // Zoom 14 on the pick-up point, since a single location has no bounds
                            // to fit.
                            google_map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(ride_pick_up_latitude, ride_pick_up_Longitude), 14.0f));
                        }
                        // Hidden whether or not anything was drawn.
                        progess_bar.setVisibility(View.GONE);

                    } else {
                        progess_bar.setVisibility(View.GONE);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    progess_bar.setVisibility(View.GONE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progess_bar.setVisibility(View.GONE);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1.0f));
        HelperRequestQueue.getRequestInstance(getActivity()).addRequest(jsonObjectRequest);
    }

    /**
     * Fetches the booking by request_id, builds booking_detail and fills the summary views with
     * fares computed here; it shows no progress, only prints network errors and shows the server
     * message for any other code.
     */
    private void runAPIGetBookingDetail(String driver_id, final String registration_id, String request_id) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            HelperUpdateTLS.updateTLS(getActivity());
        }

        Map<String, String> jsonParams = new HashMap();
        jsonParams.put("request_id", request_id);
        jsonParams.put("driver_id", driver_id);
        jsonParams.put("registration_id", registration_id);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, Constants.API_NAME_GET_BOOKING_DETAILS, new JSONObject(jsonParams), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("TAG", response.toString());
                try {
                    JSONObject jsonObject_status = response.getJSONObject("status");
                    String code = jsonObject_status.getString("code");
                    if (code.equals("1000")) {
                        JSONObject json_request = response.getJSONObject("request");
                        // Shadows the request_id parameter; the server's id is what goes into the
                        // Booking.
                        String request_id = json_request.getString("id");
                        String payment_method = json_request.getString("payment_type");
                        String request_pick_up = json_request.getString("pickup");
                        String request_pick_up_latitude = json_request.getString("pickup_latitude");
                        String request_pick_up_longitude = json_request.getString("pickup_longitude");
                        String request_drop_off = json_request.getString("destination");
                        String request_drop_off_latitude = json_request.getString("destination_latitude");
                        String request_drop_off_longitude = json_request.getString("destination_longitude");
                        String request_vehicle_number_of_passengers = json_request.getString("vehicle_number_of_passengers");
                        String request_is_confirm = json_request.getString("is_confirm");


                        JSONObject json_passenger = response.getJSONObject("passenger");
                        String passenger_id = json_passenger.getString("passenger_id");
                        // Shadows the method's registration_id; this passenger value is what the
                        // Booking stores.
                        String registration_id = json_passenger.getString("registration_id");
                        String passenger_first_name = json_passenger.getString("passenger_first_name");
                        String passenger_last_name = json_passenger.getString("passenger_last_name");
                        String passenger_email = json_passenger.getString("email");
                        String passenger_phone = json_passenger.getString("mobile");
                        String picture = json_passenger.getString("picture");

                        JSONObject json_ratting = response.getJSONObject("rating");
                        String rating_passenger = json_ratting.getString("rating_passenger");
                        String rating_driver = json_ratting.getString("rating_driver");

                        JSONObject json_vehicle = response.getJSONObject("vehicle");
                        String wait_per_min_fare = json_vehicle.getString("wait_per_minute_fare");
                        String rate_min_fare = json_vehicle.getString("rate_min_fare");

                        String vehicle_class_id_ = json_request.getString("vehicle_class_id");
                        String guide = getString(R.string.message_guide_driver);
                        // An empty destination is replaced by the guide text from resources.
                        request_drop_off = request_drop_off.length() > 0 ? request_drop_off : guide;

                        String driver_commission=json_request.getString("rate_driver_commision");
                        String grandtotal=json_request.getString("rate_grand_total");
                        String distance_km_total=json_request.getString("distance_km_total");
                        String distance_time_total=json_request.getString("distance_time_total");

                        // Argument order must match the Booking constructor; the empty string
                        // fills the slot between rating_passenger and wait_per_min_fare.
                        booking_detail = new Booking(request_id, request_pick_up, request_pick_up_latitude, request_pick_up_longitude,
                                request_drop_off, request_drop_off_latitude, request_drop_off_longitude, passenger_id, registration_id,
                                passenger_first_name, passenger_last_name, passenger_email, passenger_phone, picture, rating_driver,
                                rating_passenger, "", wait_per_min_fare, request_vehicle_number_of_passengers, rate_min_fare, vehicle_class_id_, payment_method, request_is_confirm);

                        //adding contents in layout
                        String img_url = Constants.IMAGES_URL_Thumb + booking_detail.getPassenger_picture_name();

                        Picasso.get().load(img_url).placeholder(R.drawable.ic_app_logo_login)
                                .error(R.drawable.ic_app_logo_login).into(iv_dialog_passenger_pic);
                        // The driver earns the commission percentage of the grand total and the
                        // fee is the remainder; a total of "20" with commission "80" gives 16.00
                        // to the driver and a 4.00 fee, shown as €20.00, €4.00 and €16.00.
                        float finalfare=Float.parseFloat(grandtotal);
                        float drivercut = Float.parseFloat(driver_commission)*finalfare/100;
                        tv_dialog_passenger_name.setText(booking_detail.getPassenger_first_name() + " " + booking_detail.getPassenger_last_name());
                        // Always two decimals, so 7.5 shows as 7.50.
                        DecimalFormat decim = new DecimalFormat("0.00");
                        tv_total_fare.setText("€"+decim.format(finalfare));
                        tv_brixlane_fee.setText("€"+decim.format(finalfare-drivercut));
                        tv_driver_earning.setText("€"+decim.format(drivercut));
                        // Distance and time are shown as received, with " km" and " minute"
                        // appended.
                        tv_distance.setText(distance_km_total+" km");
                        tv_duration.setText(distance_time_total+" minute");

                    } else {
                        HelperToastMessage.showSampleToast(getActivity(), jsonObject_status.getString("message"));

                    }
                } catch (JSONException e) {
                    // Every getString runs before booking_detail is assigned, so a missing field
                    // leaves it null on this path.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1.0f));
        HelperRequestQueue.getRequestInstance(getActivity()).addRequest(jsonObjectRequest);
    }
}

/*
 * Loads both ride lists in one request when the view is created and shows them in two
 * RecyclerViews. runAPIGetRides fills active_ride_list and previous_ride_list, then builds the
 * adapters over them, so the click handlers read the same lists the adapters show. Taps on
 * previous rides are caught by a touch listener and routed to clicklistener, which opens
 * DrawerDetailScreen. The active adapter's listener is completeRide, which swaps this fragment for
 * the start or end screen of the first active ride.
 */
package com.tech.linez.brixlanedriver.fragments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tech.linez.brixlanedriver.R;
import com.tech.linez.brixlanedriver.activities.DrawerDetailScreen;
import com.tech.linez.brixlanedriver.adapters.ActiveRideAdapter;
import com.tech.linez.brixlanedriver.adapters.PreviousRideAdapter;
import com.tech.linez.brixlanedriver.interfaces.OnCompleteRide;
import com.tech.linez.brixlanedriver.interfaces.OnItemClickListenser;
import com.tech.linez.brixlanedriver.models.Booking;
import com.tech.linez.brixlanedriver.utils.Constants;
import com.tech.linez.brixlanedriver.utils.HelperRequestQueue;
import com.tech.linez.brixlanedriver.utils.HelperToastMessage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The driver's rides: the active ones, whose continue button resumes the ride, and the previous
 * ones, each of which opens its details.
 */
public class PrevousRide extends Fragment implements OnCompleteRide, OnItemClickListenser {

    /**
     * Kept so tv_no_rides can be found once the response arrives.
     */
    private View fragment_view;
    private ProgressBar progess_bar;
    private RecyclerView rv_active_rides, rv_previous_rides;
    /**
     * Filled by runAPIGetRides and handed to the adapters. clicklistener indexes
     * previous_ride_list with the adapter position it receives.
     */
    private final ArrayList<Booking> active_ride_list = new ArrayList<>();
    private final ArrayList<Booking> previous_ride_list = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragment_view = inflater.inflate(R.layout.fragment_prevous_ride, container, false);
        progess_bar = fragment_view.findViewById(R.id.progess_bar);
        rv_active_rides = fragment_view.findViewById(R.id.rv_active_rides);
        rv_previous_rides = fragment_view.findViewById(R.id.rv_previous_rides);
        rv_active_rides.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_previous_rides.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Because onSingleTapUp returns true, onTouchEvent reports true on the up event of a
        // single tap, so a scroll is not taken for a click.
        final GestureDetector tap_detector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });
        rv_previous_rides.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView recycler_view, @NonNull MotionEvent event) {
                // The row under the touch point, or null when the touch falls outside every row.
                View child = recycler_view.findChildViewUnder(event.getX(), event.getY());
                // The detector sees every intercepted event, but only a tap's up event passes this
                // test.
                if (child != null && tap_detector.onTouchEvent(event)) {
                    clicklistener(child, recycler_view.getChildAdapterPosition(child));
                }
                // Returning false never claims the gesture, so the list still scrolls and its rows
                // still receive their own touches.
                return false;
            }
        });

        // MODE_PRIVATE is a static Context constant, read here through the activity.
        SharedPreferences preferences = getActivity().getSharedPreferences("app_shared_preference", getActivity().MODE_PRIVATE);
        // Both ids default to empty strings when none are saved.
        runAPIGetRides(preferences.getString("driver_id", ""), preferences.getString("registration_id", ""));
        return fragment_view;
    }

    //A previous ride opens its details
    @Override
    public void clicklistener(View v, int position) {
        // Booking is Serializable, as the putSerializable call in completeRide shows, which lets
        // the selected ride travel as the bundle_booking_data extra.
        Intent intent = new Intent(getActivity(), DrawerDetailScreen.class);
        intent.putExtra("screen_name", "booking_detail");
        intent.putExtra("bundle_booking_data", previous_ride_list.get(position));
        startActivity(intent);
    }

    //The active ride goes on where it stopped: on the way to the pick-up, or started
    @Override
    public void completeRide() {
        // completeRide takes no position, so it always resumes the first active ride.
        Booking booking = active_ride_list.get(0);
        // A status equal to RIDE_STATUS_STARTED goes to JobEndScreen; any other status, including
        // null, goes to JobStartScreen.
        Fragment fragment = Constants.RIDE_STATUS_STARTED.equals(booking.getBooking_status()) ? new JobEndScreen() : new JobStartScreen();
        Bundle bundle = new Bundle();
        bundle.putSerializable("bundle_booking_detail", booking);
        fragment.setArguments(bundle);
        // The new screen replaces this fragment in MainScreen's container. Unlike
        // commitAllowingStateLoss, commit throws if the activity has already saved its state.
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container_fragments_main_content, fragment).commit();
    }

    private void runAPIGetRides(String driver_id, String registration_id) {
        // The bar is hidden again in both listeners.
        progess_bar.setVisibility(View.VISIBLE);
        Map<String, String> params = new HashMap<>();
        params.put("driver_id", driver_id);
        params.put("registration_id", registration_id);
        HelperRequestQueue.postJson(getActivity(), Constants.API_NAME_GET_PREVIOUS_RIDES, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        progess_bar.setVisibility(View.GONE);
                        try {
                            JSONObject status = response.getJSONObject("status");
                            // A status other than "1000" shows the message and returns before any
                            // adapter is set, so nothing is listed and tv_no_rides is left
                            // untouched.
                            if (!status.getString("code").equals("1000")) {
                                HelperToastMessage.showSampleToast(getActivity(), status.getString("message"));
                                return;
                            }
                            // Both "active" and "previous" must be present. A missing array or key
                            // throws and skips the adapter setup below.
                            JSONArray active = response.getJSONArray("active");
                            for (int i = 0; i < active.length(); i++) {
                                JSONObject ride = active.getJSONObject(i);
                                // The 24 values are passed by position, so their order must match
                                // this Booking constructor. getString also turns JSON numbers into
                                // their text.
                                active_ride_list.add(new Booking(ride.getString("id"), ride.getString("pickup"), ride.getString("pickup_latitude"),
                                        ride.getString("pickup_longitude"), ride.getString("destination"), ride.getString("destination_latitude"),
                                        ride.getString("destination_longitude"), ride.getString("passenger_id"), ride.getString("registration_id"),
                                        ride.getString("passenger_first_name"), ride.getString("passenger_last_name"), ride.getString("email"),
                                        ride.getString("mobile"), ride.getString("picture"), ride.getString("rating_driver"),
                                        ride.getString("rating_passenger"), ride.getString("trip_start_time"), ride.getString("wait_per_minute_fare"),
                                        ride.getString("vehicle_number_of_passengers"), ride.getString("rate_min_fare"),
                                        ride.getString("booking_status"), ride.getString("vehicle_class_id"), ride.getString("payment_type"),
                                        ride.getString("is_confirm")));
                            }
                            JSONArray previous = response.getJSONArray("previous");
                            for (int i = 0; i < previous.length(); i++) {
                                JSONObject ride = previous.getJSONObject(i);
                                // A second Booking constructor takes 30 values in this order, with
                                // fares, earnings and totals in place of the passenger contact
                                // fields.
                                previous_ride_list.add(new Booking(ride.getString("id"), ride.getString("pickup"), ride.getString("pickup_latitude"),
                                        ride.getString("pickup_longitude"), ride.getString("destination"), ride.getString("destination_latitude"),
                                        ride.getString("destination_longitude"), ride.getString("trip_start_time"), ride.getString("total_amount"),
                                        ride.getString("brixlane_fee"), ride.getString("driver_earning"), ride.getString("tip_amount"),
                                        ride.getString("passenger_first_name"), ride.getString("passenger_last_name"),
                                        ride.getString("wait_per_minute_fare"), ride.getString("vehicle_number_of_passengers"),
                                        ride.getString("booking_status"), ride.getString("ride_total_distance"), ride.getString("ride_total_duration"),
                                        ride.getString("wallet_amount"), ride.getString("base_fare"), ride.getString("type_service"),
                                        ride.getString("wait_per_minute_fee_text"), ride.getString("rate_time_wait_total"), ride.getString("tax_total"),
                                        ride.getString("rate_per_km_fare"), ride.getString("rate_per_minute_fare"), ride.getString("rate_min_fare"),
                                        ride.getString("vehicle_class_id"), ride.getString("timestamp")));
                            }
                            // Adapters are built only after both arrays are parsed, so a parse
                            // failure leaves both lists unattached.
                            ActiveRideAdapter active_adapter = new ActiveRideAdapter(active_ride_list);
                            // The active adapter calls back into completeRide.
                            active_adapter.OnSetOnCompleteRideListener(PrevousRide.this);
                            rv_active_rides.setAdapter(active_adapter);
                            rv_previous_rides.setAdapter(new PreviousRideAdapter(getActivity(), previous_ride_list));
                            // The empty message shows only when both lists are empty.
                            fragment_view.findViewById(R.id.tv_no_rides).setVisibility(
                                    active_ride_list.isEmpty() && previous_ride_list.isEmpty() ? View.VISIBLE : View.GONE);
                        } catch (JSONException e) {
                            // Rides added before the failing entry stay in the lists but are not
                            // shown, because no adapter was set.
                            HelperToastMessage.showSampleToast(getActivity(), "" + e);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error only hides the progress bar; no message is shown and neither
                // list gets an adapter.
                progess_bar.setVisibility(View.GONE);
            }
        });
    }
}

/*
 * Lets the driver choose which service classes the vehicle offers, and sends the choice to the
 * server. onCreateView reads ids from the "app_shared_preference" store, registers the booking
 * receiver and POSTs a load request. The response fills vehicle_classes_list with one Vehicle per
 * service, marks those whose ids appear in the "classes" field, and hands the list to
 * BrixlaneServicesAdapter. The adapter reports checkbox changes back through
 * selectBrixlaneServices, which replaces entries in that same list. The update button joins the
 * selected ids and names, POSTs them, and stores them once the server confirms. A foreground "New
 * Booking Received" broadcast swaps this screen for RequestScreen.
 */
package com.tech.linez.brixlanedriver.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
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
import com.tech.linez.brixlanedriver.R;
import com.tech.linez.brixlanedriver.activities.MainScreen;
import com.tech.linez.brixlanedriver.adapters.BrixlaneServicesAdapter;
import com.tech.linez.brixlanedriver.interfaces.OnSelectBrixlaneServices;
import com.tech.linez.brixlanedriver.interfaces.OnUpdateServiceName;
import com.tech.linez.brixlanedriver.models.Service;
import com.tech.linez.brixlanedriver.models.Vehicle;
import com.tech.linez.brixlanedriver.utils.Constants;
import com.tech.linez.brixlanedriver.utils.HelperRequestQueue;
import com.tech.linez.brixlanedriver.utils.HelperUpdateTLS;

import io.paperdb.Paper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnSelectBrixlaneServices so that the adapter built in the load response can call
 * selectBrixlaneServices on this fragment.
 */
public class BrixlaneServicesScreen extends Fragment implements View.OnClickListener, OnSelectBrixlaneServices {

    private View fragment_view;
    private ListView lv_brixlane_services;
    private Button btn_update_services;
    ProgressBar progess_bar;
    private OnUpdateServiceName update_name_listener;
    /**
     * Filled from shared preferences in onCreateView. vehicle_parent_class_id and vehicle_id
     * default to "0" and the others to "", and the update request reuses them.
     */
    private String driver_id, registration_id, vehicle_parent_class_id, vehicle_id, vehicle_class_id;
    List<Service> serviceList;
    /**
     * The one list shared by the load response, the adapter and onClick. Entries are replaced with
     * new Vehicle objects rather than changed in place. selectBrixlaneServices indexes it by
     * adapter position, so rows and list indexes must line up.
     */
    private ArrayList<Vehicle> vehicle_classes_list;
    /**
     * Acts only on a "New Booking Received" status whose app_life_status is foreground. Every
     * broadcast on this action must carry both extras, because equals is called on each without a
     * null check.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String message_body = intent.getStringExtra("receiver_status");
            String app_life_status = intent.getStringExtra("app_life_status");
            if (message_body.equals("New Booking Received")) {
                if (!app_life_status.equals("app_life_status_foreground")) {
                    return;
                }
                // The switch happens only while the stored is_request_received flag is false,
                // which is also its default when the key was never written.
                SharedPreferences shared_prefs = getActivity().getSharedPreferences(
                        "app_shared_preference", Context.MODE_PRIVATE);
                Boolean is_new_booking_request_received = shared_prefs.getBoolean(
                        "is_request_received", false);
                if (!is_new_booking_request_received) {
                    try {
                        // Unregisters before replacing the screen so that a second broadcast
                        // cannot start another replace. The later unregister in onDestroy then
                        // throws and is caught there.
                        getActivity().unregisterReceiver(mMessageReceiver);
                        FragmentManager fragment_manager = getActivity().getSupportFragmentManager();
                        FragmentTransaction fragment_transaction = fragment_manager.beginTransaction();
                        fragment_transaction.replace(R.id.container_fragments_main_content, new RequestScreen());
                        // commitAllowingStateLoss lets the replace go through even if the activity
                        // has already saved its state, which a plain commit would reject.
                        fragment_transaction.commitAllowingStateLoss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        fragment_view = inflater.inflate(R.layout.fragment_services_screen, container, false);
        // Must run after inflate, since it looks up every view inside fragment_view.
        initializations();

        serviceList = new ArrayList<>();

        serviceList = Paper.book().read("all_servies");

        SharedPreferences shared_prefs = getActivity().getSharedPreferences(
                "app_shared_preference", Context.MODE_PRIVATE);
        driver_id = shared_prefs.getString("driver_id", "");
        registration_id = shared_prefs.getString("registration_id", "");
        vehicle_class_id = shared_prefs.getString("vehicle_class_id", "");
        vehicle_parent_class_id = shared_prefs.getString("vehicle_parent_class_id", "0");
        vehicle_id = shared_prefs.getString("driver_vehicle_id", "0");
        // RECEIVER_NOT_EXPORTED limits the receiver to broadcasts from this app, and the senders
        // must use the "unique_name" action.
        ContextCompat.registerReceiver(getActivity(), mMessageReceiver, new IntentFilter("unique_name"),
                ContextCompat.RECEIVER_NOT_EXPORTED);

        // The parent class id is passed in the vehicle_class_id parameter, so the load request's
        // "vehicle_class_id" key carries vehicle_parent_class_id ("0" if unset).
        runAPILoadBrixlaneServices(driver_id, registration_id, vehicle_parent_class_id, vehicle_id);
        SharedPreferences.Editor shared_prefs_editor = shared_prefs.edit();
        // commit writes synchronously, so the foreground flag is set before this method returns.
        // onStop sets it back to false, and onStart true again.
        shared_prefs_editor.putBoolean("is_app_in_foreground", true);
        shared_prefs_editor.commit();

        // Inflate the layout for this fragment
        return fragment_view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Throws if the receiver already unregistered itself after a booking broadcast; the
            // catch absorbs that case.
            getActivity().unregisterReceiver(mMessageReceiver);
            Log.d("check_broadcast", "Broadcast New Ride Request is Unregistered from OnDestroy");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        getActivity().getSharedPreferences("app_shared_preference", Context.MODE_PRIVATE).edit()
                .putBoolean("is_app_in_foreground", true).commit();
    }

    @Override
    public void onStop() {
        super.onStop();
        SharedPreferences shared_prefs = getActivity().getSharedPreferences(
                "app_shared_preference", Context.MODE_PRIVATE);
        SharedPreferences.Editor shared_prefs_editor = shared_prefs.edit();
        shared_prefs_editor.putBoolean("is_app_in_foreground", false);
        shared_prefs_editor.commit();
    }

    private void initializations() {
        lv_brixlane_services = fragment_view.findViewById(R.id.lv_brixlane_services);
        btn_update_services = fragment_view.findViewById(R.id.btn_update_services);
        progess_bar = fragment_view.findViewById(R.id.progess_bar);

        progess_bar.setIndeterminate(true);
        // Multiplying the spinner drawable by black tints the indeterminate animation black.
        progess_bar.getIndeterminateDrawable().setColorFilter(
                getResources().getColor(R.color.color_black), PorterDuff.Mode.MULTIPLY);

        btn_update_services.setOnClickListener(this);

        // A fresh empty list on each view creation, so a reload after the view is rebuilt does not
        // add to old entries.
        vehicle_classes_list = new ArrayList<Vehicle>();
    }

    /**
     * Joins the selected entries in list order. Example: entries (3, "Economy", selected), (5,
     * "Van", not selected) and (7, "Lux", selected) give ids "3,7" and names "Economy, Lux". Ids
     * use "," with no space and names use ", ".
     */
    @Override
    public void onClick(View v) {
        int i;
        String selected_services_name = "";
        int selected_names_count = 0;
        String selected_services_id = "";
        for (i = 0; i < vehicle_classes_list.size(); i++) {
            if (vehicle_classes_list.get(i).is_selected()) {
                // selected_names_count only ever goes from 0 to 1. It just tells whether the
                // current entry is the first selected one or needs a separator.
                if (selected_names_count == 0) {
                    selected_services_id = selected_services_id + vehicle_classes_list.get(i).getClass_id();
                    selected_services_name = selected_services_name + vehicle_classes_list.get(i).getName();
                    selected_names_count++;
                } else {
                    selected_services_id = selected_services_id + "," + vehicle_classes_list.get(i).getClass_id();
                    selected_services_name = selected_services_name + ", " + vehicle_classes_list.get(i).getName();
                }
            }
        }

        // Sent even when nothing is selected, in which case both strings are empty. Sent before
        // the load finishes, the list is empty and so are the strings.
        runAPIUpdateBrixlaneServices(driver_id, registration_id, vehicle_id, selected_services_id, selected_services_name);
    }

    /**
     * Builds a new Vehicle with the same id and name and the new flag. A position outside the list
     * throws IndexOutOfBoundsException.
     */
    @Override
    public void selectBrixlaneServices(int position, boolean is_selected) {
        vehicle_classes_list.set(position, new Vehicle(vehicle_classes_list.get(position).getClass_id(),
                vehicle_classes_list.get(position).getName(), is_selected));
    }

    public void setOnUpdateServiceName(OnUpdateServiceName update_name_listener) {
        this.update_name_listener = update_name_listener;
    }

    private void runAPILoadBrixlaneServices(String driver_id, String registration_id,
                                            String vehicle_class_id, String vehicle_id) {
        // Below Lollipop the TLS helper runs before the request is queued.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            HelperUpdateTLS.updateTLS(getActivity());
        }
        progess_bar.setVisibility(View.VISIBLE);
        Map<String, String> body_parameters = new HashMap<String, String>();
        body_parameters.put("vehicle_class_id", vehicle_class_id);
        body_parameters.put("vehicle_id", vehicle_id);
        body_parameters.put("driver_id", driver_id);
        body_parameters.put("registration_id", registration_id);
        // The map becomes a flat JSON body, e.g.
        // {"vehicle_class_id":"0","vehicle_id":"0","driver_id":"…","registration_id":"…"}.
        JSONObject parameters = new JSONObject(body_parameters);

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, Constants.API_NAME_LOAD_BRIXLANE_SERVICES,
                parameters, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("check_response", response.toString());
                try {
                    JSONObject status_object = response.getJSONObject("status");
                    String status_code = status_object.getString("code");
                    // Only status code "1000" builds the list. Any other code just hides the
                    // spinner and leaves the list view without an adapter.
                    if (status_code.equals("1000")) {
                        // Every "data" entry needs id, name, number_of_passengers and picture. A
                        // missing one throws JSONException, which ends the whole parse before any
                        // adapter is set.
                        JSONArray services_list = response.getJSONArray("data");
                        for (int i = 0; i < services_list.length(); i++) {
                            JSONObject services_obj = services_list.getJSONObject(i);
                            String service_id = services_obj.getString("id");
                            String service_name = services_obj.getString("name");
                            String max_passengers = services_obj.getString("number_of_passengers");
                            String service_image = services_obj.getString("picture");
                            vehicle_classes_list.add(new Vehicle(service_id, service_name, false));
                        }

                        // "classes" holds one id or several joined by commas. With "3,7" the split
                        // marks ids "3" and "7". With "3" the else branch marks id "3". The split
                        // does not trim, so the ids must have no spaces around them.
                        String selected_classes = response.getString("classes");
                        if (selected_classes.contains(",")) {
                            String[] services_array = selected_classes.split(",");
                            for (String service_id : services_array) {
                                for (int i = 0; i < vehicle_classes_list.size(); i++) {
                                    // Entries already marked are skipped. Each unselected entry
                                    // whose id equals the current split id is replaced with a
                                    // selected copy.
                                    if (!vehicle_classes_list.get(i).is_selected()) {
                                        if (service_id.equals(vehicle_classes_list.get(i).getClass_id())) {
                                            vehicle_classes_list.set(i, new Vehicle(vehicle_classes_list.get(i).getClass_id(),
                                                    vehicle_classes_list.get(i).getName(), true));
                                        }
                                    }
                                }
                            }
                        } else {
                            for (int i = 0; i < vehicle_classes_list.size(); i++) {
                                if (selected_classes.equals(vehicle_classes_list.get(i).getClass_id())) {
                                    vehicle_classes_list.set(i, new Vehicle(vehicle_classes_list.get(i).getClass_id(),
                                            vehicle_classes_list.get(i).getName(), true));
                                }
                            }
                        }

                        // Built only after the marks are applied, so the rows open with the
                        // server's saved choice already checked.
                        BrixlaneServicesAdapter adapter = new BrixlaneServicesAdapter(getActivity(), vehicle_classes_list);
                        adapter.setOnSelectBrixlaneServicesListener(BrixlaneServicesScreen.this);
                        lv_brixlane_services.setAdapter(adapter);
                        progess_bar.setVisibility(View.GONE);
                    } else {
                        progess_bar.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    Log.d("check_response", "" + e.getMessage());
                    progess_bar.setVisibility(View.GONE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("check_response", "" + error.getMessage());
                progess_bar.setVisibility(View.GONE);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        // Each attempt may wait 50000 ms, with Volley's default retry count and backoff
        // multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(50000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        HelperRequestQueue.getRequestInstance(getActivity()).addRequest(request);
    }

    /**
     * Sends the joined ids as "vehicle_class_id", together with the stored parent class id,
     * vehicle id and driver credentials.
     */
    private void runAPIUpdateBrixlaneServices(String driver_id, String registration_id, String vehicle_id,
                                              String services_id, String services_name) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            HelperUpdateTLS.updateTLS(getActivity());
        }
        // The application context is taken now, so the preference write in the response works even
        // after the fragment has detached.
        final Context app_context = getActivity().getApplicationContext();
        progess_bar.setVisibility(View.VISIBLE);
        Map<String, String> body_parameters = new HashMap<String, String>();
        body_parameters.put("device", "android");
        body_parameters.put("vehicle_id", vehicle_id);
        body_parameters.put("vehicle_class_id", services_id);
        body_parameters.put("vehicle_parent_class_id", vehicle_parent_class_id);
        body_parameters.put("driver_id", driver_id);
        body_parameters.put("registration_id", registration_id);
        JSONObject parameters = new JSONObject(body_parameters);

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, Constants.API_NAME_UPDATE_BRIXLANE_SERVICE,
                parameters, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("TAG", response.toString());
                try {
                    JSONObject status_object = response.getJSONObject("status");
                    String status_code = status_object.getString("code");
                    if (status_code.equals("1000")) {
                        // The response must hold a "vehicle" object with a "vehicle_class_id"
                        // string. Without it, JSONException is thrown before anything is stored.
                        JSONObject vehicle_obj = response.getJSONObject("vehicle");
                        String vehicle_class_id = vehicle_obj.getString("vehicle_class_id");
                        SharedPreferences shared_prefs = app_context.getSharedPreferences(
                                "app_shared_preference", Context.MODE_PRIVATE);
                        SharedPreferences.Editor shared_prefs_editor = shared_prefs.edit();
                        // The ids and names are stored only after the server confirms, so a failed
                        // update leaves the previous values in place; they are stored even when
                        // the screen was left before the answer came, and then nothing is shown.
                        shared_prefs_editor.putString("brixlane_services_name", services_name);
                        shared_prefs_editor.putString("vehicle_class_id", services_id);
                        shared_prefs_editor.commit();
                        // Stops before the dialog, which needs a live activity, when the fragment
                        // is no longer attached.
                        if (!isAdded()) {
                            return;
                        }

                        // The dialog cannot be cancelled, so OK is the only way out. OK starts
                        // MainScreen without animation, with INTENT_EXTRA_from_services set to
                        // true, and finishes the current activity.
                        AlertDialog.Builder build_alert = new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme);
                        build_alert.setMessage(getString(R.string.message_services_updated));
                        build_alert.setPositiveButton(R.string.text_Ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent main_screen = new Intent(getActivity(), MainScreen.class);
                                main_screen.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                main_screen.putExtra("INTENT_EXTRA_from_services", true);
                                startActivity(main_screen);
                                getActivity().finish();
                            }
                        });
                        build_alert.setCancelable(false);
                        build_alert.create().show();
                        progess_bar.setVisibility(View.GONE);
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
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(50000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        HelperRequestQueue.getRequestInstance(getActivity()).addRequest(request);
    }
}

/*
 * Shows the driver's and the vehicle's documents in two tabs. onCreateView builds a pager holding
 * a DocumentsDriver and a DocumentsVehicle fragment and keeps each as an OnShowDocuments handle.
 * It then POSTs the stored driver and registration ids. On success, the "driver_docs" and
 * "car_docs" arrays become Document lists handed to those two handles, with each name taken from a
 * field chosen by the stored language. A foreground booking broadcast replaces the screen with
 * RequestScreen, and onStart and onStop keep the is_app_in_foreground flag current.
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

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.material.tabs.TabLayout;
import com.tech.linez.brixlanedriver.R;
import com.tech.linez.brixlanedriver.adapters.TabsPagerAdapter;
import com.tech.linez.brixlanedriver.interfaces.OnShowDocuments;
import com.tech.linez.brixlanedriver.models.Document;
import com.tech.linez.brixlanedriver.utils.Constants;
import com.tech.linez.brixlanedriver.utils.HelperRequestQueue;
import com.tech.linez.brixlanedriver.utils.HelperToastMessage;
import com.tech.linez.brixlanedriver.utils.HelperUpdateTLS;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DocumentScreens extends Fragment {

    ProgressBar progess_bar;
    private View fragment_view;
    private TabLayout sliding_tab;
    private ViewPager view_pager;
    /**
     * Set in setupViewPager, which runs before the load request is queued, so both handles are
     * assigned before the response can use them.
     */
    private OnShowDocuments show_documents_driver, show_documents_vehicle;
    private ArrayList<Document> document_driver_list;
    private ArrayList<Document> document_vehicle_list;
    /**
     * Read before the request is sent, because the parse uses it to pick which name field to read.
     */
    private String selected_language;
    /**
     * Switches to RequestScreen only for a foreground "New Booking Received" status while
     * is_request_received is false. Both intent extras must be present, since equals is called on
     * each.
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
                SharedPreferences shared_prefs = getActivity().getSharedPreferences(
                        "app_shared_preference", Context.MODE_PRIVATE);
                Boolean is_new_booking_request_received = shared_prefs.getBoolean(
                        "is_request_received", false);
                if (!is_new_booking_request_received) {
                    try {
                        // Any failure to unregister is ignored, and the replace below still runs
                        // because it sits outside the try.
                        getActivity().unregisterReceiver(mMessageReceiver);
                        Log.d("check_broadcast", "Broadcast New Ride Request is Unregistered from receiver body");
                    } catch (Exception e) {
                    }
                    Log.d("app_state", "Foreground");
                    FragmentManager fragment_manager = getActivity().getSupportFragmentManager();
                    FragmentTransaction fragment_transaction = fragment_manager.beginTransaction();
                    fragment_transaction.replace(R.id.container_fragments_main_content, new RequestScreen());
                    fragment_transaction.commitAllowingStateLoss();
                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        fragment_view = inflater.inflate(R.layout.fragment_document_screens, container, false);
        initializations();

        // setupWithViewPager makes the TabLayout follow adapter changes on the pager, so the tabs
        // fill in once setupViewPager sets the adapter just after.
        sliding_tab.setupWithViewPager(view_pager);
        // Must come before runAPILoadDocuments, because it assigns the two handles that the
        // response handler calls.
        setupViewPager(view_pager);   //main view pager, view pager adapter

        SharedPreferences shared_prefs = getActivity().getSharedPreferences(
                "app_shared_preference", Context.MODE_PRIVATE);
        String driver_id = shared_prefs.getString("driver_id", "");
        String registration_id = shared_prefs.getString("registration_id", "");
        // Any identifier other than "fr" or "nl", including this "en" default, makes the parse
        // read the "document" field.
        selected_language = shared_prefs.getString("language_identifier", "en");
        ContextCompat.registerReceiver(getActivity(), mMessageReceiver, new IntentFilter("unique_name"),
                ContextCompat.RECEIVER_NOT_EXPORTED);

        runAPILoadDocuments(driver_id, registration_id);
        SharedPreferences.Editor shared_prefs_editor = shared_prefs.edit();
        shared_prefs_editor.putBoolean("is_app_in_foreground", true);
        shared_prefs_editor.commit();
        return fragment_view;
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {   //it will throw error in case of already unregistered
            getActivity().unregisterReceiver(mMessageReceiver);
            Log.d("check_broadcast", "Broadcast New Ride Request is Unregistered from OnDestroy");
        } catch (Exception e) {
        }
    }

    private void initializations() {
        sliding_tab = fragment_view.findViewById(R.id.sliding_tabs);
        view_pager = fragment_view.findViewById(R.id.view_pager);
        progess_bar = fragment_view.findViewById(R.id.progess_bar);

        progess_bar.setIndeterminate(true);
        progess_bar.getIndeterminateDrawable().setColorFilter(
                getResources().getColor(R.color.color_black), PorterDuff.Mode.MULTIPLY);

        document_driver_list = new ArrayList<Document>();
        document_vehicle_list = new ArrayList<Document>();
    }

    private void setupViewPager(ViewPager view_pager) {
        // The tabs belong to this screen, so they go with it.
        TabsPagerAdapter adapter = new TabsPagerAdapter(getChildFragmentManager());
        DocumentsDriver fragment_document_driver = new DocumentsDriver();
        // If DocumentsDriver did not implement OnShowDocuments, the handle would stay null and the
        // success handler would throw when it called it.
        if (fragment_document_driver instanceof OnShowDocuments) {
            show_documents_driver = (OnShowDocuments) fragment_document_driver;
        }
        DocumentsVehicle fragment_document_vehicle = new DocumentsVehicle();
        // Cast without a check, which throws ClassCastException if DocumentsVehicle does not
        // implement OnShowDocuments.
        show_documents_vehicle = (OnShowDocuments) fragment_document_vehicle;

        // Page order fixes the tabs: index 0 is "Driver" and index 1 is "Car".
        adapter.addFragment(fragment_document_driver, "Driver");
        adapter.addFragment(fragment_document_vehicle, "Car");
        view_pager.setAdapter(adapter);
    }

    private void runAPILoadDocuments(String driver_id, String registration_id) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            HelperUpdateTLS.updateTLS(getActivity());
        }
        progess_bar.setVisibility(View.VISIBLE);
        Map<String, String> body_parameters = new HashMap<String, String>();
        body_parameters.put("driver_id", driver_id);
        body_parameters.put("registration_id", registration_id);
        JSONObject parameters = new JSONObject(body_parameters);

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, Constants.API_NAME_LOAD_DOCUMENTS,
                parameters, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("TAG", response.toString());
                try {
                    JSONObject obj = response.getJSONObject("status");
                    String code = obj.getString("code");
                    // On "1000" both arrays are parsed. Any other code hides the spinner and shows
                    // the status "message" as a toast.
                    if (code.equals("1000")) {
                        JSONArray driver_docs = response.getJSONArray("driver_docs");
                        for (int i = 0; i < driver_docs.length(); i++) {
                            JSONObject driver_doc_object = driver_docs.getJSONObject(i);
                            String document_id = driver_doc_object.getString("id");
                            String document_name;
                            // Picks the name field by language: "fr" reads "document2", "nl" reads
                            // "document3", and anything else reads "document". With "nl", an
                            // entry's name comes from "document3".
                            if (selected_language.equals("fr")) {
                                document_name = driver_doc_object.getString("document2");
                            } else if (selected_language.equals("nl")) {
                                document_name = driver_doc_object.getString("document3");
                            } else {
                                document_name = driver_doc_object.getString("document");
                            }
                            String document_file = driver_doc_object.getString("file");
                            String expiry_date = driver_doc_object.getString("expiry_date");
                            String expiry_status = driver_doc_object.getString("expired");
                            // Each entry needs id, its name field, file, expiry_date and expired.
                            // A missing one throws JSONException and ends the parse.
                            document_driver_list.add(new Document(document_id, document_name, document_file,
                                    expiry_date, expiry_status));
                        }
                        // Handed over before "car_docs" is parsed. If the car array then fails,
                        // the driver tab keeps its list and the vehicle tab gets nothing.
                        show_documents_driver.showDocuments(document_driver_list);

                        JSONArray car_docs = response.getJSONArray("car_docs");
                        for (int i = 0; i < car_docs.length(); i++) {
                            JSONObject car_doc_object = car_docs.getJSONObject(i);
                            String document_id = car_doc_object.getString("id");
                            String document_name;
                            if (selected_language.equals("fr")) {
                                document_name = car_doc_object.getString("document2");
                            } else if (selected_language.equals("nl")) {
                                document_name = car_doc_object.getString("document3");
                            } else {
                                document_name = car_doc_object.getString("document");
                            }
                            String document_file = car_doc_object.getString("file");
                            String expiry_date = car_doc_object.getString("expiry_date");
                            String expiry_status = car_doc_object.getString("expired");
                            document_vehicle_list.add(new Document(document_id, document_name, document_file, expiry_date, expiry_status));
                        }
                        show_documents_vehicle.showDocuments(document_vehicle_list);

                        progess_bar.setVisibility(View.GONE);
                    } else {
                        progess_bar.setVisibility(View.GONE);
                        // If the status object lacks "message", getString throws, and the catch
                        // below only logs it, so no toast appears.
                        String message = obj.getString("message");
                        HelperToastMessage.showSampleToast(getActivity(), message);
                    }
                } catch (JSONException e) {
                    Log.d("json_error", "" + e.getMessage());
                    progess_bar.setVisibility(View.GONE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("json_error", "" + error.getMessage());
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
        // Each attempt may wait 50000 ms, with Volley's default retries and backoff. The request
        // goes on the queue held by HelperRequestQueue.
        request.setRetryPolicy(new DefaultRetryPolicy(50000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        HelperRequestQueue.getRequestInstance(getActivity()).addRequest(request);
    }
}

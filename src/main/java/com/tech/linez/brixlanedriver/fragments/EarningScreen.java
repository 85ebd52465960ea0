/*
 * Shows a driver's earnings as a list with a total, fetched from a server for a chosen period and
 * payment method. Both spinners lead to onItemSelected, which posts a JSON request through
 * runAPIGetEarning. Its response handler rebuilds the shared earning_list, builds each row's date
 * label according to the period, binds the list to the list view and sums the amounts. The last
 * chosen period and payment method are kept in fields, so a change on one spinner reuses the
 * other's value. Alongside this, the fragment keeps an "is_app_in_foreground" flag in shared
 * preferences and listens for a broadcast that swaps it for RequestScreen when a new booking
 * arrives.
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
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.tech.linez.brixlanedriver.R;
import com.tech.linez.brixlanedriver.adapters.EarningAdapter;
import com.tech.linez.brixlanedriver.models.Earning;
import com.tech.linez.brixlanedriver.utils.Constants;
import com.tech.linez.brixlanedriver.utils.HelperRequestQueue;
import com.tech.linez.brixlanedriver.utils.HelperToastMessage;
import com.tech.linez.brixlanedriver.utils.HelperUpdateTLS;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the selection listener for both spinners and tells them apart by view id in
 * onItemSelected.
 */
public class EarningScreen extends Fragment implements AdapterView.OnItemSelectedListener {

    private View fragment_view;
    private TextView tv_no_message, tv_earning_total;
    private Spinner spinner_earnings, spinner_earnings_type;
    ProgressBar progess_bar;
    private ListView lv_earnings;
    private LinearLayout ll_earnings_total;
    private ArrayList<Earning> earning_list;
    /**
     * earning_type starts empty and is set only by the period spinner. driver_id and
     * registration_id are read from preferences in onCreateView and fall back to empty strings.
     */
    private String earning_type = "", driver_id, registration_id;
    /**
     * Starts as "ALL", matching position 0 of the payment spinner, and is sent with every period
     * change.
     */
    private String payment_type = "ALL";

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        fragment_view = inflater.inflate(R.layout.fragment_earning_screen, container, false);
        // Runs before anything else because it looks up the views, wires both spinner listeners
        // and creates earning_list, all of which the request handlers use.
        initializations();
        // The same preferences file holds the driver identity, the foreground flag and the
        // is_request_received flag that the receiver reads.
        SharedPreferences shared_preference = getActivity().getSharedPreferences("app_shared_preference", Context.MODE_PRIVATE);
        driver_id = shared_preference.getString("driver_id", "");
        registration_id = shared_preference.getString("registration_id", "");
        // Registered on every view creation and removed either in onDestroy or by the receiver
        // itself. The try/catch in both places absorbs a double unregister. It is not exported, so
        // only the app's own broadcasts reach it.
        ContextCompat.registerReceiver(getActivity(), mMessageReceiver, new IntentFilter("unique_name"),
                ContextCompat.RECEIVER_NOT_EXPORTED);
        //SET TO TRUE APP IS IN FOREGROUND
        SharedPreferences.Editor editor = shared_preference.edit();
        editor.putBoolean("is_app_in_foreground", true);
        // commit writes synchronously, so the flag is stored before the view is returned.
        editor.commit();
        return fragment_view;
    }

    @Override
    public void onStart() {
        super.onStart();
        //SET TO TRUE APP IS IN FOREGROUND AGAIN
        getActivity().getSharedPreferences("app_shared_preference", Context.MODE_PRIVATE).edit()
                .putBoolean("is_app_in_foreground", true).commit();
    }

    @Override
    public void onStop() {
        super.onStop();
        //SET TO FALSE APP IS IN BACKGROUND
        SharedPreferences shared_preference = getActivity().getSharedPreferences("app_shared_preference", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shared_preference.edit();
        // Cleared when the fragment stops, which pairs with the true value written in onStart.
        editor.putBoolean("is_app_in_foreground", false);
        editor.commit();
    }

    /**
     * Covers the case where the receiver never handed over to RequestScreen. The check_broadcast
     * log tag matches the one in onReceive, so the log shows which path removed the receiver.
     */
    @Override
    public void onDestroy() {
        try {
            super.onDestroy();
            getActivity().unregisterReceiver(mMessageReceiver);
            Log.d("check_broadcast", "Broadcast New Ride Request is Unregistered from OnDestroy");
        } catch (Exception e) { }
    }

    /**
     * Acts only when receiver_status is "New Booking Received", app_life_status is the foreground
     * value and is_request_received is false. Any other broadcast is ignored.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getStringExtra("receiver_status").equals("New Booking Received")) {
                if (intent.getStringExtra("app_life_status").equals("app_life_status_foreground")) {
                    SharedPreferences shared_preference = getActivity().getSharedPreferences("app_shared_preference", Context.MODE_PRIVATE);
                    Boolean is_request_received = shared_preference.getBoolean("is_request_received", false);
                    if (!is_request_received) {
                        try {
                            // Unregisters before switching screens, so this fragment gets no more
                            // booking broadcasts once it has handed over.
                            getActivity().unregisterReceiver(mMessageReceiver);
                            Log.d("check_broadcast", "Broadcast New Ride Request is Unregistered from receiver body");
                        } catch (Exception e) { }
                        Log.d("app_state", "Foreground");
                        FragmentManager fragment_manager = getActivity().getSupportFragmentManager();
                        FragmentTransaction fragment_transaction = fragment_manager.beginTransaction();
                        fragment_transaction.replace(R.id.container_fragments_main_content, new RequestScreen());
                        // commitAllowingStateLoss lets the replacement go through even after the
                        // activity has saved its state, where commit would throw. In that case the
                        // change may be lost if the state is restored.
                        fragment_transaction.commitAllowingStateLoss();
                    }
                }
            }
        }
    };

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Period spinner positions 0 to 3 map to per_trip, daily, weekly and monthly. Each is sent
        // as the view parameter together with the stored payment_type.
        if (parent.getId() == R.id.spinner_earnings) {
            switch (position) {
                case 0:
                    runAPIGetEarning("per_trip", driver_id, registration_id, payment_type);
                    // The field is updated after the call, but the call takes the period as an
                    // argument, so this order does not change the request.
                    earning_type = "per_trip";
                    break;
                case 1:
                    runAPIGetEarning("daily", driver_id, registration_id, payment_type);
                    earning_type = "daily";
                    break;
                case 2:
                    runAPIGetEarning("weekly", driver_id, registration_id, payment_type);
                    earning_type = "weekly";
                    break;
                case 3:
                    runAPIGetEarning("monthly", driver_id, registration_id, payment_type);
                    earning_type = "monthly";
                    break;
                default:
                    break;
            }
        } else if (parent.getId() == R.id.spinner_earnings_type) {
            // Payment positions 0 to 2 map to ALL, ONLINE and CASH, sent with the stored
            // earning_type. If the period spinner has not reported a selection yet, earning_type
            // is still empty and the request goes out with an empty view.
            switch (position) {
                case 0:
                    runAPIGetEarning(earning_type, driver_id, registration_id, "ALL");
                    payment_type = "ALL";
                    break;
                case 1:
                    runAPIGetEarning(earning_type, driver_id, registration_id, "ONLINE");
                    payment_type = "ONLINE";
                    break;
                case 2:
                    runAPIGetEarning(earning_type, driver_id, registration_id, "CASH");
                    payment_type = "CASH";
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Nothing to do here; the fields keep the last selection.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    private void initializations() {
        ll_earnings_total = fragment_view.findViewById(R.id.ll_earnings_total);
        tv_no_message = fragment_view.findViewById(R.id.tv_no_message);
        tv_earning_total = fragment_view.findViewById(R.id.tv_earning_total);
        spinner_earnings = fragment_view.findViewById(R.id.spinner_earnings);
        progess_bar = fragment_view.findViewById(R.id.progess_bar);
        progess_bar.setIndeterminate(true);
        // Tints the indeterminate progress drawable black with the MULTIPLY blend mode.
        progess_bar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.color_black), PorterDuff.Mode.MULTIPLY);
        spinner_earnings_type = fragment_view.findViewById(R.id.spinner_earnings_type);
        lv_earnings = fragment_view.findViewById(R.id.lv_earnings);
        spinner_earnings.setOnItemSelectedListener(this);
        spinner_earnings_type.setOnItemSelectedListener(this);
        // The list and total start visible with the empty message hidden, and the first response
        // then decides what shows.
        tv_no_message.setVisibility(View.GONE);
        lv_earnings.setVisibility(View.VISIBLE);
        ll_earnings_total.setVisibility(View.VISIBLE);
        // Created once per view and reused. The success handler clears and refills it, and the
        // adapter reads from it.
        earning_list = new ArrayList<>();
    }

    /**
     * =====================================================================================================================
     * Run API Get Earning
     * Request Parameters: view, driver_id, payment_type, registration_id
     * =====================================================================================================================
     */
    private void runAPIGetEarning(final String type, String driver_id, String registration_id, String payment_type) {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
            HelperUpdateTLS.updateTLS(getActivity());
        }
        // The parameters shadow the fields of the same names, so the body sends whatever the
        // caller passes, not the stored selection.
        Map<String, String> params = new HashMap<>();
        params.put("view", type);
        params.put("driver_id", driver_id);
        params.put("payment_type", payment_type);
        params.put("registration_id", registration_id);
        // Shown here and hidden on each outcome below: success, a non-1000 status, a JSON error
        // and a network error.
        progess_bar.setVisibility(View.VISIBLE);
        JsonObjectRequest json_object_request = new JsonObjectRequest(Request.Method.POST, Constants.API_NAME_GET_EARNINGS, new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("TAG", response.toString());
                        try {
                            JSONObject status = response.getJSONObject("status");
                            // "1000" is the only status treated as success. Any other code shows
                            // the server's message and leaves the previous list on screen.
                            if (status.getString("code").equals("1000")) {
                                // Cleared only on success, so a failed request keeps the old rows.
                                if(earning_list.size()>0){
                                    earning_list.clear();
                                }
                                JSONArray bookings = response.getJSONArray("bookings");
                                for (int i=0;i<bookings.length();i++) {
                                    JSONObject booking_obj = bookings.getJSONObject(i);
                                    // Android's org.json getString returns the text "null" for a
                                    // JSON null, so rows with a null timestamp or amount are
                                    // skipped. A missing key throws instead and lands in the
                                    // JSONException catch after the list was already cleared.
                                    if(!booking_obj.getString("timestamp").equals("null")&& !booking_obj.getString("rate_rate_driver_commision_total").equals("null")) {
                                        String date_value = "";
                                        // The label depends on the period. Daily uses getDate,
                                        // weekly builds a day range, monthly uses month and year,
                                        // and per_trip keeps the raw timestamp. On a parse failure
                                        // the weekly and monthly labels stay empty and the daily
                                        // label is null.
                                        if(type.equals("daily")){
                                            date_value = getDate(booking_obj.getString("timestamp"));
                                        }else if(type.equals("weekly")){
                                            // Worked example: a timestamp on a Wednesday moves to
                                            // the Sunday of that week, then one day on to Monday,
                                            // which becomes the start of the label.
                                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                                            Date date = null;
                                            try {
                                                date = sdf.parse(booking_obj.getString("timestamp"));
                                                Calendar c = Calendar.getInstance();
                                                c.setFirstDayOfWeek(Calendar.SUNDAY);
                                                c.setTime(date);

                                                // Moves the calendar to the Sunday of the parsed
                                                // week, which starts on a Sunday in every locale.
                                                c.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
                                                // The calendar moves on a day before the day and
                                                // month are read, so the label shows the day after,
                                                // in the next month at a month's end.
                                                c.add(Calendar.DAY_OF_MONTH, 1);
                                                c.get(Calendar.YEAR);
                                                int start_month = c.get(Calendar.MONTH);
                                                int start_day = c.get(Calendar.DAY_OF_MONTH);

                                                // From that Monday, SATURDAY selects the Saturday of
                                                // the same Sunday-based week, and one more day gives
                                                // the following Sunday. The label therefore runs
                                                // Monday to Sunday.
                                                c.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
                                                c.add(Calendar.DAY_OF_MONTH, 1);
                                                c.get(Calendar.YEAR);
                                                int end_month = c.get(Calendar.MONTH);
                                                int end_day = c.get(Calendar.DAY_OF_MONTH);

                                                // Calendar.MONTH is zero-based, while getMonth
                                                // expects 1 to 12. For example, 0 becomes 1, which
                                                // maps to "Jan.".
                                                start_month = start_month + 1;
                                                end_month = end_month + 1;

                                                // The day numbers are not zero-padded, giving a
                                                // label shaped like "3 Mar. - 9 Mar.".
                                                date_value = ""+start_day+" "+getMonth(start_month)+" - "+end_day+" "+getMonth(end_month);

                                            } catch (ParseException e) {
                                                e.printStackTrace();
                                            }
                                        } else if (type.equals("monthly")) {
                                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                                            try {
                                                Date date = sdf.parse(booking_obj.getString("timestamp"));
                                                // android.text.format.DateFormat formats with the
                                                // device's default locale, so the month abbreviation
                                                // follows that locale.
                                                String month = (String) DateFormat.format("MMM", date); // Jun
                                                String year = (String) DateFormat.format("yyyy", date); // 2013
                                                date_value = month+", "+year;
                                            } catch (ParseException e) {
                                                Log.d("check", e.getMessage());
                                                e.printStackTrace();
                                            }
                                        } else {
                                            date_value = booking_obj.getString("timestamp");
                                        }
                                        // The amount stays a string here and is parsed only when
                                        // the total is summed.
                                        String amount = booking_obj.getString("rate_rate_driver_commision_total");
                                        earning_list.add(new Earning(type, date_value, amount));
                                    }
                                }
                                // This tests the raw bookings length, not earning_list. If every
                                // booking was skipped, the list shows with no rows and a total of
                                // 0.00.
                                if(bookings.length()>0){
                                    tv_no_message.setVisibility(View.GONE);
                                    lv_earnings.setVisibility(View.VISIBLE);
                                    ll_earnings_total.setVisibility(View.VISIBLE);
                                    // A new adapter is built over the same list on every
                                    // successful response.
                                    EarningAdapter customAdapter = new EarningAdapter(getActivity(), earning_list);
                                    lv_earnings.setAdapter(customAdapter);
                                    // Worked example: amounts "12.5" and "7.25" sum to 19.75 and
                                    // display as "€19.75". The default locale may turn the decimal
                                    // point into a comma.
                                    Double m_sum = 0.0;
                                    for (int i = 0; i < earning_list.size(); i++) {
                                        m_sum += Double.valueOf(Double.parseDouble(earning_list.get(i).getAmount()));
                                    }
                                    tv_earning_total.setText(String.format(Locale.getDefault(), "€%.2f", m_sum));
                                }else{
                                    tv_no_message.setVisibility(View.VISIBLE);
                                    lv_earnings.setVisibility(View.GONE);
                                    ll_earnings_total.setVisibility(View.GONE);
                                }
                                progess_bar.setVisibility(View.GONE);
                            } else {
                                progess_bar.setVisibility(View.GONE);
                                HelperToastMessage.showSampleToast(getActivity(), status.getString("message"));
                            }
                        } catch (JSONException e) {
                            Log.d("check", e.getMessage());
                            progess_bar.setVisibility(View.GONE);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any network failure or timeout only hides the progress bar, leaving whatever
                // list was shown before.
                progess_bar.setVisibility(View.GONE);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Declares the body as UTF-8 JSON, matching the JSONObject built from params.
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json; charset=utf-8");
                return params;
            }
        };
        // Worked numbers: a 50 000 ms timeout, one retry and a backoff multiplier of 1.0 give up
        // to two attempts of 50 seconds each, about 100 seconds, before the error listener runs.
        int socketTimeout = 50000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);
        json_object_request.setRetryPolicy(policy);
        // The request is queued on the app-wide queue returned by HelperRequestQueue, and the
        // listeners above run when it completes.
        HelperRequestQueue.getRequestInstance(getActivity()).addRequest(json_object_request);
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" and reformats it as a two-digit day, a short month name and a
     * four-digit year joined by hyphens. Both formats use the default locale. Returns null when
     * the input does not parse, and that null becomes the daily row's label.
     */
    public String getDate(String date_time) {
        String out_put_string = null;
        String in_put_string = date_time;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat output_sdf = new SimpleDateFormat("dd-MMM-yyyy");
        try {
            Date date = sdf.parse(in_put_string);
            out_put_string = output_sdf.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return out_put_string;
    }

    /**
     * Expects a 1-based month from 1 to 12 and returns an empty string for any other value. Every
     * abbreviation except "May" ends with a period.
     */
    private String getMonth(int month) {
        String month_name = "";
        switch (month) {
            case 1:
                month_name = "Jan.";
                break;
            case 2:
                month_name = "Feb.";
                break;
            case 3:
                month_name = "Mar.";
                break;
            case 4:
                month_name = "Apr.";
                break;
            case 5:
                month_name = "May";
                break;
            case 6:
                month_name = "Jun.";
                break;
            case 7:
                month_name = "Jul.";
                break;
            case 8:
                month_name = "Aug.";
                break;
            case 9:
                month_name = "Sep.";
                break;
            case 10:
                month_name = "Oct.";
                break;
            case 11:
                month_name = "Nov.";
                break;
            case 12:
                month_name = "Dec.";
                break;
            default:
                break;
        }
        return month_name;
    }

}

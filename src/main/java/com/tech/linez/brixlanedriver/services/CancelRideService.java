/*
 * Started service that, when the stored is_kill flag is set, posts a REJECTED ride status to the
 * booking-status endpoint. The post carries the stored request id, driver id and registration id.
 * Once the server answers or the request fails, the service stops itself, and its destroy step
 * then starts the location update service with its start action. So the order is read preferences,
 * send the request, stop, then restart location updates. Binding is not supported.
 */
package com.tech.linez.brixlanedriver.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.tech.linez.brixlanedriver.utils.Constants;
import com.tech.linez.brixlanedriver.utils.HelperRequestQueue;
import com.tech.linez.brixlanedriver.utils.HelperUpdateTLS;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CancelRideService extends Service {

    private static final String LOG_TAG = "CancelRideService";

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Missing preference values default to empty strings and are sent as they are. Any exception
     * while reading or queuing is logged, and the service keeps running.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            SharedPreferences applicationSharedPreference = getApplicationContext().getSharedPreferences("app_shared_preference", Context.MODE_PRIVATE);
            String driverId = applicationSharedPreference.getString("driver_id", "");
            String registrationId = applicationSharedPreference.getString("registration_id", "");
            String requestId = applicationSharedPreference.getString("request_id", "");
            boolean isKill = applicationSharedPreference.getBoolean("is_kill", false);
            // When is_kill is false, nothing is sent and stopSelf is never called, so the service
            // stays running until something else stops it.
            if (isKill) {
                runAPIUpdateRideStatus(driverId, registrationId, requestId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The default Service implementation returns START_STICKY, so the system may restart the
        // service with a null intent. The intent is never read here.
        return super.onStartCommand(intent, flags, startId);
    }

    private void runAPIUpdateRideStatus(String driverId, String registrationId, String requestId) {
        // Devices older than Android 5.0 get their TLS support updated before the request is made.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            HelperUpdateTLS.updateTLS(getApplicationContext());
        }
        // The map is serialized into the JSON body, giving request_id, status, driver_id and
        // registration_id as string fields.
        Map params = new HashMap();
        params.put("request_id", requestId);
        params.put("status", "REJECTED");
        params.put("driver_id", driverId);
        params.put("registration_id", registrationId);
        // Volley delivers both listeners on the main thread, so stopSelf is called from there.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest
                (Request.Method.POST, Constants.API_NAME_UPDATE_BOOKING_RIDE_STATUS,
                        new JSONObject(params), new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("TAG_ChECK", response.toString());
                        try {
                            JSONObject statusObj = response.getJSONObject("status");
                            String statusCode = statusObj.getString("code");
                            // Code 1000 and every other code lead to the same stopSelf. The same
                            // holds for a malformed response and a network error, so every
                            // completed request ends the service and triggers onDestroy.
                            switch (statusCode) {
                                case "1000":
                                    stopSelf();
                                    break;
                                default:
                                    stopSelf();
                                    break;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            stopSelf();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        stopSelf();
                    }
                }) {
                    // Sends an explicit JSON content type with the header map.
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        HashMap<String, String> headers = new HashMap<>();
                        headers.put("Content-Type", "application/json; charset=utf-8");
                        return headers;
                    }
                };
        // Allows 50 seconds per attempt, with Volley's default retry count and backoff multiplier.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(50000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Add the request to the request queue
        HelperRequestQueue.getRequestInstance(getApplicationContext()).addRequest(jsonObjectRequest);
    }

    /**
     * Runs after every stopSelf above, so rejecting a ride always hands control back to the
     * location update service.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Intent mServiceIntent = new Intent(getApplicationContext(), UpdateLocationServeis.class);
        mServiceIntent.setAction("com.tech.linez.brixlanedriver.start");
        getApplicationContext().startService(mServiceIntent);
    }

    /**
     * Only the started form of this service is supported; binding throws.
     */
    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }
}

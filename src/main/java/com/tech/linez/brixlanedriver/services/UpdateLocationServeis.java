/*
 * Keeps a Google API client for fused location connected while the driver is online, and turns
 * each location fix into a POST to the driver-location API. A START intent, while the client is
 * still null, shows the foreground notification and connects the client. onConnected then asks for
 * high-accuracy updates, and onLocationChanged posts each fix with the ids read from shared
 * preferences. A STOP intent removes the notification and stops the service, and onDestroy then
 * removes the updates and disconnects. The client field is the only state, and its null check
 * keeps a repeated START from connecting a second client.
 */
package com.tech.linez.brixlanedriver.services;

import android.Manifest;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.tech.linez.brixlanedriver.R;
import com.tech.linez.brixlanedriver.utils.Constants;
import com.tech.linez.brixlanedriver.utils.HelperRequestQueue;
import com.tech.linez.brixlanedriver.utils.NotificationHelper;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * While started with Constants.ACTION.START_ACTION, a foreground service that sends the driver's
 * location to the server at each update; STOP_ACTION stops it.
 */
public class UpdateLocationServeis extends Service implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {

    /**
     * Null until the first START; it is assigned only in that branch and is then used by every
     * callback.
     */
    private GoogleApiClient mGoogleApiClient;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent gives a null action, which matches neither branch, so nothing starts or
        // stops.
        String action = intent == null ? null : intent.getAction();
        if (Constants.ACTION.START_ACTION.equals(action) && mGoogleApiClient == null) {
            startForeground(Constants.NOTIFICATION_ID_FOREGROUND_SERVICE, new NotificationHelper(this)
                    .getNotification(getString(R.string.app_name), getString(R.string.label_go_online)).build());
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
            mGoogleApiClient.connect();
        } else if (Constants.ACTION.STOP_ACTION.equals(action)) {
            // stopForeground(true) also removes the notification; stopSelf leads to onDestroy,
            // which stops the location updates.
            stopForeground(true);
            stopSelf();
        }
        // START_NOT_STICKY means a service killed by the system is not recreated on its own, so
        // going online again needs a new START intent.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mGoogleApiClient != null) {
            // Updates are removed before disconnecting, because the removal goes through this
            // client.
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
            mGoogleApiClient.disconnect();
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Without fine or coarse location permission no updates are requested, and the service
        // stays in the foreground sending nothing until the client connects again and this check
        // passes.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // With a smallest displacement set, a fix that has moved less than Constants.DISPLACEMENT
        // is not delivered, even after the interval has passed.
        LocationRequest location_request = LocationRequest.create()
                .setInterval(Constants.UPDATE_INTERVAL)
                .setFastestInterval(Constants.FATEST_INTERVAL)
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setSmallestDisplacement(Constants.DISPLACEMENT);
        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, location_request, this);
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // Reconnecting calls onConnected again, which requests the updates anew.
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.d("location_service", "Connection failed: " + connectionResult.getErrorCode());
    }

    @Override
    public void onLocationChanged(Location location) {
        // A driver_id or registration_id missing from preferences is sent as an empty string; it
        // does not stop the post.
        SharedPreferences preferences = getSharedPreferences("app_shared_preference", MODE_PRIVATE);
        Map<String, String> params = new HashMap<>();
        params.put("driver_id", preferences.getString("driver_id", ""));
        params.put("registration_id", preferences.getString("registration_id", ""));
        params.put("latitude", String.valueOf(location.getLatitude()));
        params.put("longitude", String.valueOf(location.getLongitude()));
        // Replies and errors are only logged, so a failed post gets no retry beyond the Volley
        // retry policy that postJson sets.
        HelperRequestQueue.postJson(this, Constants.API_NAME_UPDATE_DRIVER_LOCATION, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("location_service", response.toString());
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("location_service", "" + error);
            }
        });
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }
}

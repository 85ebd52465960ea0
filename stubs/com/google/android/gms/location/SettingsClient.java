// Stand-in for Google Play services' SettingsClient: the settings are satisfied when the GPS
// provider of android.location.LocationManager is enabled, else they need the user's resolution.
package com.google.android.gms.location;

import android.app.Activity;
import android.location.LocationManager;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.tasks.Task;

public class SettingsClient {
    private final Activity activity;

    SettingsClient(Activity activity) {
        this.activity = activity;
    }

    public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
        // The request is ignored; only the GPS provider's state counts.
        if (LocationServices.locationManager(activity).isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return Task.forResult(new LocationSettingsResponse());
        }
        return Task.forException(new ResolvableApiException(LocationSettingsStatusCodes.RESOLUTION_REQUIRED));
    }
}

/*
 * Keeps the driver on a welcome screen until location permission and the device's location
 * settings allow going online. onCreate shows the stored vehicle details, registers a non-exported
 * receiver and starts the permission check, which leads on to a Play services location-settings
 * check. Their results arrive through onRequestPermissionsResult, the settings task callback and
 * onActivityResult, and all of them set the same two flags. A tap on the button opens MainScreen
 * only when both flags are true and the network is reachable; otherwise it restarts the checks. A
 * booking broadcast can also open MainScreen, but only when no request is already marked in shared
 * preferences.
 */
package com.tech.linez.brixlanedriver.activities;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.tech.linez.brixlanedriver.Common.Common;
import com.tech.linez.brixlanedriver.R;
import com.tech.linez.brixlanedriver.interfaces.OnClickOneButtonAlertDialog;
import com.tech.linez.brixlanedriver.models.Service;
import com.tech.linez.brixlanedriver.utils.Constants;
import com.tech.linez.brixlanedriver.utils.HelperAlertDialogMessage;
import com.tech.linez.brixlanedriver.utils.HelperNetworkConnectivity;
import com.tech.linez.brixlanedriver.utils.HelperToastMessage;

import io.paperdb.Paper;

import java.util.List;

public class WelcomeScreen extends AppCompatActivity implements View.OnClickListener, OnClickOneButtonAlertDialog {

    private TextView tv_maker_model_name, tv_vehicle_class_name, tv_brixlane_type;

    private Button btn_go_online;

    /**
     * Both flags start false. The permission flag is set by checkForAppPermissionsAndGPSStatus or
     * onRequestPermissionsResult; the GPS flag is set by the settings task callback or
     * onActivityResult. onClick needs both to be true.
     */
    private boolean is_app_permissions_granted, is_gps_status_enabled;

    /**
     * Service list read from Paper storage in initializations and used only to turn the stored
     * class ids into display names.
     */
    List<Service> serviceList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome_screen);

        // Paper must be initialised before initializations calls Paper.book().
        Paper.init(this);

        initializations();

        // Registration is wrapped in a try block because onDestroy unregisters it the same way; a
        // failure here is only logged. It is not exported, so only the app's own broadcasts reach it.
        try {
            ContextCompat.registerReceiver(this, mMessageReceiver, new IntentFilter("unique_name"),
                    ContextCompat.RECEIVER_NOT_EXPORTED);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Starts the permission-then-GPS chain; the flags change later, through asynchronous
        // callbacks.
        checkForAppPermissionsAndGPSStatus();
    }

    @Override
    public void onClick(View view) {

        // If either flag is still false, the tap re-runs the checks instead of navigating, so a
        // driver who denied permission is asked again.
        if (is_app_permissions_granted && is_gps_status_enabled) {

            if (HelperNetworkConnectivity.isInternetConnectivityAvailable(this)) {

                    startActivity(new Intent(WelcomeScreen.this, MainScreen.class));
                    // Finishing here removes WelcomeScreen from the back stack, so Back from
                    // MainScreen does not return to it.
                    finish();

            } else
                HelperAlertDialogMessage.showAlertMessageWithOneButtons(this, this,"", "", getString(R.string.message_no_internet), getString(R.string.text_try_again));

        } else
            checkForAppPermissionsAndGPSStatus();

    }

    /**
     * REQUEST_GPS_SETTINGS must match the code passed to startResolutionForResult in
     * checkForGPSStatus. Other result codes leave the GPS flag unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (requestCode == Constants.REQUEST_GPS_SETTINGS) {
            switch (resultCode) {
                case Activity.RESULT_OK: {

                    is_gps_status_enabled = true;

                    HelperToastMessage.showSampleToast(this, "GPS is Available");
                    break;
                }
                case Activity.RESULT_CANCELED: {

                    is_gps_status_enabled = false;

                    HelperToastMessage.showSampleToast(this, "GPS is not Available");
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }

    /**
     * MY_PERMISSION_REQUEST_CODE must match requestPermissions below. Only the first result (fine
     * location) is checked, so a grant of coarse location alone leaves the flag false.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // On a denial or any other request code the flag stays false and GPS is not checked; the
        // next button tap starts over through checkForAppPermissionsAndGPSStatus.
        if (requestCode == Constants.MY_PERMISSION_REQUEST_CODE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            is_app_permissions_granted = true;

            checkForGPSStatus();
        }
    }

    private void checkForAppPermissionsAndGPSStatus() {

        // The request is made only when both permissions are denied. If either one is granted (for
        // example coarse granted and fine denied), the else branch treats the permissions as
        // granted.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_DENIED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_DENIED) {

            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, Constants.MY_PERMISSION_REQUEST_CODE);

        } else {
            is_app_permissions_granted = true;

            checkForGPSStatus();
        }


    }

    /**
     * Asks the settings client whether the current device settings satisfy a high-accuracy request
     * at the Constants intervals. Success sets the GPS flag. RESOLUTION_REQUIRED opens the system
     * dialog, whose outcome reaches onActivityResult. Any other status code leaves the flag
     * unchanged.
     */
    private void checkForGPSStatus() {

        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setInterval(Constants.UPDATE_INTERVAL);
        locationRequest.setFastestInterval(Constants.FATEST_INTERVAL);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);

        SettingsClient client = LocationServices.getSettingsClient(this);
        Task<LocationSettingsResponse> task = client.checkLocationSettings(builder.build());

        task.addOnCompleteListener(new OnCompleteListener<LocationSettingsResponse>() {
            @Override
            public void onComplete(Task<LocationSettingsResponse> task) {
                try {
                    // getResult throws ApiException when the settings are not satisfied, so
                    // reaching the next line means they are; the response object itself is not
                    // read.
                    LocationSettingsResponse response = task.getResult(ApiException.class);

                    is_gps_status_enabled = true;

                } catch (ApiException exception) {
                    switch (exception.getStatusCode()) {
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:

                            try {
                                ResolvableApiException resolvable = (ResolvableApiException) exception;

                                resolvable.startResolutionForResult(WelcomeScreen.this, Constants.REQUEST_GPS_SETTINGS);

                            } catch (IntentSender.SendIntentException | ClassCastException e) {
                            }

                            break;
                    }
                }
            }
        });


    }

    /**
     * Binds the views, fills them from "app_shared_preference", turns the stored class ids into a
     * comma-separated list of service names, and writes that list back under
     * "brixlane_services_name".
     */
    private void initializations() {

        btn_go_online = findViewById(R.id.btn_go_online);
        tv_maker_model_name = findViewById(R.id.tv_maker_model_name);
        tv_vehicle_class_name = findViewById(R.id.tv_vehicle_class_name);
        tv_brixlane_type = findViewById(R.id.tv_brixlane_type);

        btn_go_online.setOnClickListener(this);

        // serviceList is null if nothing was stored under that key.
        serviceList = Paper.book().read("all_servies");

        SharedPreferences shared_preferences = getSharedPreferences("app_shared_preference", MODE_PRIVATE);

        // A missing key shows as empty text.
        tv_maker_model_name.setText(shared_preferences.getString("vehicle_maker_model", ""));

        tv_brixlane_type.setText(shared_preferences.getString("brixlane_type", ""));

        String brixlane_services_ids = shared_preferences.getString("vehicle_class_id","");
        String brixlane_services_name = "";

        // For example, "3,7" splits into "3" and "7" and gives name(3) + ", " + name(7). A value
        // with no comma is looked up whole in the else branch.
        if (brixlane_services_ids.contains(",")) {
            String[] array = brixlane_services_ids.split(",");

            for (int i = 0; i < array.length; i++) {
                if (i == 0)
                    brixlane_services_name = brixlane_services_name + Common.Get_Service_Name_ByID(array[i],serviceList);
                else
                    brixlane_services_name = brixlane_services_name + ", "+Common.Get_Service_Name_ByID(array[i],serviceList);
            }


        }
        else
            brixlane_services_name = Common.Get_Service_Name_ByID(brixlane_services_ids,serviceList);

        tv_vehicle_class_name.setText(brixlane_services_name);

        SharedPreferences.Editor editor = shared_preferences.edit();
        // commit writes synchronously, so the joined names are stored before this method returns.
        editor.putString("brixlane_services_name",brixlane_services_name);
        editor.commit();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        try {

            // unregisterReceiver throws when the receiver is not registered, for example after
            // onReceive has already unregistered it. The catch covers that case.
            unregisterReceiver(mMessageReceiver);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called by the one-button no-internet dialog that onClick shows. It does nothing, so the
     * driver must tap the button again to retry.
     */
    @Override
    public void clickPositiveDialogButton(String response) {

    }


    /**
     * Acts only when both extras match the expected values and "is_request_received" is false; if
     * that preference is already true, the broadcast is ignored.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {


            if (intent.getStringExtra("receiver_status").equals("New Booking Received") && intent.getStringExtra("app_life_status").equals("app_life_status_foreground")) {

                SharedPreferences shared_preferences = getSharedPreferences("app_shared_preference", MODE_PRIVATE);
                boolean is_request_already_received = shared_preferences.getBoolean("is_request_received",false);


               if (!is_request_already_received){

                   try {

                       // The receiver unregisters itself before launching, so later broadcasts no
                       // longer reach this activity.
                       unregisterReceiver(mMessageReceiver);
                       Log.d("check_broadcast", "Broadcast New Ride Request is Unregistered from receiver body");

                   } catch (Exception e) {

                   }

                   Intent intentMainScreen = new Intent(WelcomeScreen.this, MainScreen.class);
                   // MainScreen is started from the receiver with NEW_TASK and the
                   // background-request extra set to true. Unlike onClick, this path does not
                   // finish WelcomeScreen.
                   intentMainScreen.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                   intentMainScreen.putExtra("is_request_from_back_ground", true);
                   startActivity(intentMainScreen);
               }
            }
        }
    };

}

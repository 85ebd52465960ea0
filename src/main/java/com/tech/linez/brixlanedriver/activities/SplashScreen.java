/*
 * Starts two independent things in onCreate: a request for the vehicle class list and a delayed
 * move to the next screen. The request's success listener turns each class into a Service and
 * writes the list to Paper. showNextScreen runs from the handler after SPLASH_TIMEOUT and looks
 * only at is_logged_in. Neither waits for the other, so the next screen may open before the list
 * is stored. The saved language is applied before any layout is inflated.
 */
package com.tech.linez.brixlanedriver.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tech.linez.brixlanedriver.R;
import com.tech.linez.brixlanedriver.models.Service;
import com.tech.linez.brixlanedriver.utils.Constants;
import com.tech.linez.brixlanedriver.utils.HelperRequestQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import io.paperdb.Paper;

/**
 * The launcher: loads the vehicle classes into Paper's "all_servies" and, after
 * Constants.SPLASH_TIMEOUT, opens WelcomeScreen for a logged-in driver, else LoginScreen.
 */
public class SplashScreen extends AppCompatActivity {

    /**
     * The handler is bound to the main looper so the delayed showNextScreen runs on the UI thread.
     * It is kept as a field so onDestroy can cancel it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    //Life Cycle Methods
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The language chosen on the login screen, set as LoginScreen.changeAppLanguage sets it.
        String language_identifier = getSharedPreferences("app_shared_preference", MODE_PRIVATE).getString("language_identifier", null);
        // With no saved language, the device locale is left as it is.
        if (language_identifier != null) {
            Locale locale = new Locale(language_identifier);
            Locale.setDefault(locale);
            Configuration configuration = new Configuration();
            configuration.locale = locale;
            // This runs before setContentView, so the splash layout already loads resources for
            // the chosen locale.
            getBaseContext().getResources().updateConfiguration(configuration, getBaseContext().getResources().getDisplayMetrics());
        }
        setContentView(R.layout.activity_splash_screen);
        // Paper is initialised before the request is started, because its success listener writes
        // to the book.
        Paper.init(this);
        runAPILoadVehicleClasses();
        handler.postDelayed(this::showNextScreen, Constants.SPLASH_TIMEOUT);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the pending showNextScreen means leaving before the timeout does not open
        // another screen from a destroyed activity.
        handler.removeCallbacksAndMessages(null);
    }

    //User Defined Methods
    private void showNextScreen() {
        SharedPreferences preferences = getSharedPreferences("app_shared_preference", MODE_PRIVATE);
        boolean is_logged_in = preferences.getBoolean("is_logged_in", false);
        // The flag defaults to false, so a first launch or a signed-out driver goes to
        // LoginScreen.
        startActivity(new Intent(this, is_logged_in ? WelcomeScreen.class : LoginScreen.class));
        finish();
    }

    private void runAPILoadVehicleClasses() {
        // The vehicle class request needs no parameters, so an empty map is posted.
        Map<String, String> params = new HashMap<>();
        HelperRequestQueue.postJson(this, Constants.vehicle_classes_list, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Only status "1000" replaces the stored list. Any other code leaves
                            // whatever Paper already holds under "all_servies".
                            if (response.getJSONObject("status").getString("code").equals("1000")) {
                                JSONArray classes = response.getJSONArray("data");
                                List<Service> services = new ArrayList<>();
                                for (int i = 0; i < classes.length(); i++) {
                                    JSONObject vehicle_class = classes.getJSONObject(i);
                                    // Each entry needs id, name and vehicle_class_assigned. A
                                    // missing key throws, and because the write comes after the
                                    // loop, nothing is written.
                                    services.add(new Service(vehicle_class.getString("id"), vehicle_class.getString("name"),
                                            vehicle_class.getString("vehicle_class_assigned")));
                                }
                                Paper.book().write("all_servies", services);
                            }
                        } catch (JSONException e) {
                            // Parse and network failures are only logged; the timer still moves on
                            // to the next screen.
                            Log.d("TAG", "" + e);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("TAG", "" + error);
            }
        });
    }
}

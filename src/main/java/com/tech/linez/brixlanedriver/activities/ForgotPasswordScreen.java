/*
 * Drives a three-request password reset in which each successful request reveals the next part of
 * the same layout. onClick builds a map with the phone number and country code for every button,
 * adds the fields of the pressed step, and passes the map to sendRequest together with the view to
 * reveal on success. On status "1000", sendRequest makes that view visible. The last step passes
 * null, which instead returns to LoginScreen. ll_check_code and ll_new_password are set visible
 * only after an earlier request succeeds.
 */
package com.tech.linez.brixlanedriver.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tech.linez.brixlanedriver.R;
import com.tech.linez.brixlanedriver.utils.Constants;
import com.tech.linez.brixlanedriver.utils.HelperAlertDialogMessage;
import com.tech.linez.brixlanedriver.utils.HelperRequestQueue;
import com.tech.linez.brixlanedriver.utils.HelperToastMessage;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Resets a forgotten password in three steps: a code is sent to the mobile number, the typed code
 * is checked, and the new password is set; then back to LoginScreen.
 */
public class ForgotPasswordScreen extends AppCompatActivity implements View.OnClickListener {

    /**
     * ll_check_code and ll_new_password are the sections passed to sendRequest as next_step after
     * the send-code and check-code requests.
     */
    private EditText et_country_code, et_phone_no, et_reset_code, et_new_password;
    private View ll_check_code, ll_new_password;
    private ProgressBar progess_bar;

    //Life Cycle Methods
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password_screen);
        et_country_code = findViewById(R.id.et_country_code);
        et_phone_no = findViewById(R.id.et_phone_no);
        et_reset_code = findViewById(R.id.et_reset_code);
        et_new_password = findViewById(R.id.et_new_password);
        ll_check_code = findViewById(R.id.ll_check_code);
        ll_new_password = findViewById(R.id.ll_new_password);
        progess_bar = findViewById(R.id.progess_bar);
        // The country code is prefilled from mobile_country_code in the shared preferences, or is
        // empty when none is stored.
        et_country_code.setText(getSharedPreferences("app_shared_preference", MODE_PRIVATE).getString("mobile_country_code", ""));
        // All three buttons share onClick, which tells them apart by view id.
        findViewById(R.id.btn_send_code).setOnClickListener(this);
        findViewById(R.id.btn_check_code).setOnClickListener(this);
        findViewById(R.id.btn_reset_password).setOnClickListener(this);
    }

    /**
     * Back always opens a fresh LoginScreen and finishes this one. sendRequest reuses it to leave
     * after the last step.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, LoginScreen.class));
        finish();
    }

    @Override
    public void onClick(View v) {
        // The phone number goes under the key "email" together with the country code, and every
        // one of the three requests carries both.
        Map<String, String> params = new HashMap<>();
        params.put("email", et_phone_no.getText().toString());
        params.put("country_code", et_country_code.getText().toString());
        // Send-code is tested before any field validation, so it needs no reset code or password.
        // A blank phone number is left for the server to reject.
        if (v.getId() == R.id.btn_send_code) {
            params.put("device", "android");
            params.put("type", "driver");
            // registration_id is read from the shared preferences and is empty when none has been
            // stored.
            params.put("registration_id", getSharedPreferences("app_shared_preference", MODE_PRIVATE).getString("registration_id", ""));
            sendRequest(Constants.API_NAME_REQUEST_PASSWORD_RESET_CODE, params, ll_check_code);
        } else if (et_reset_code.getText().length() == 0 || (v.getId() == R.id.btn_reset_password && et_new_password.getText().length() == 0)) {
            HelperAlertDialogMessage.showAlertMessage(this, getString(R.string.message_enter_all_fields));
        } else if (v.getId() == R.id.btn_check_code) {
            params.put("code", et_reset_code.getText().toString());
            sendRequest(Constants.API_NAME_CHECK_PASSWORD_RESET_CODE, params, ll_new_password);
        } else {
            params.put("code", et_reset_code.getText().toString());
            params.put("password", et_new_password.getText().toString());
            sendRequest(Constants.API_NAME_RESET_PASSWORD, params, null);
        }
    }

    /**
     * Posts the params as JSON; on "1000" it shows the next step's fields, or after the last step
     * goes back to LoginScreen; any other code shows the server's message.
     */
    private void sendRequest(String url, Map<String, String> params, final View next_step) {
        // The bar is hidden again in both the success and the error listener.
        progess_bar.setVisibility(View.VISIBLE);
        HelperRequestQueue.postJson(this, url, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        progess_bar.setVisibility(View.GONE);
                        try {
                            JSONObject status = response.getJSONObject("status");
                            // Any code other than "1000" shows the server's message and reveals
                            // nothing, so the user stays on the current step and can retry.
                            if (!status.getString("code").equals("1000")) {
                                HelperAlertDialogMessage.showAlertMessage(ForgotPasswordScreen.this, status.getString("message"));
                            } else if (next_step != null) {
                                next_step.setVisibility(View.VISIBLE);
                            } else {
                                HelperToastMessage.showMessageToast(ForgotPasswordScreen.this, getString(R.string.message_password_reset));
                                // Reusing onBackPressed opens LoginScreen and finishes this
                                // screen.
                                onBackPressed();
                            }
                        } catch (JSONException e) {
                            // A response lacking status, code or message lands here, and the
                            // exception text is shown as the alert.
                            HelperAlertDialogMessage.showAlertMessage(ForgotPasswordScreen.this, "" + e);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progess_bar.setVisibility(View.GONE);
                // Every Volley error, including an HTTP error status, is reported as no
                // connection.
                HelperAlertDialogMessage.showAlertMessage(ForgotPasswordScreen.this, getString(R.string.message_no_internet));
            }
        });
    }
}

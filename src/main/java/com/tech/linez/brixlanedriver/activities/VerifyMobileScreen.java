/*
 * Runs in one of two modes, chosen once in onCreate by whether the intent has "new_number". Both
 * modes compare the typed text with the field code, which starts from the intent and is replaced
 * by each successful resend. In sign-up mode a match starts a chain through sendRequest: the
 * "verified" request, then logIn, whose "logged_in" response saves the profile and opens
 * WelcomeScreen. In profile mode a match only writes the number to preferences and finishes, with
 * no server call.
 */
package com.tech.linez.brixlanedriver.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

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
 * Checks the code sent to a mobile number. After sign-up or an unverified login it marks the
 * number verified and logs the driver in; for a new profile number (extra "new_number") it stores
 * the number that ProfileUpdateScreen compares against and goes back.
 */
public class VerifyMobileScreen extends AppCompatActivity implements View.OnClickListener {

    private EditText et_verification_code;
    private ProgressBar progess_bar;

    /**
     * In profile mode driver_id, registration_id and password stay null, because that mode never
     * sends them.
     */
    private String code, driver_id, registration_id, mobile_no, country_code, password;
    /**
     * Fixed in onCreate; it decides which intent keys are read and what a correct code leads to.
     */
    private boolean is_new_profile_number;

    //Life Cycle Methods
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_mobile_screen);
        Intent intent = getIntent();
        // The presence of the extra decides the mode, not its value.
        is_new_profile_number = intent.hasExtra("new_number");
        if (is_new_profile_number) {
            code = intent.getStringExtra("otp_code");
            country_code = intent.getStringExtra("countrycode");
            mobile_no = intent.getStringExtra("new_number");
        } else {
            code = intent.getStringExtra("intent_pin_code");
            driver_id = intent.getStringExtra("intent_driver_id");
            registration_id = intent.getStringExtra("intent_reg_id");
            mobile_no = intent.getStringExtra("intent_mob_no");
            country_code = intent.getStringExtra("intent_country_code");
            password = intent.getStringExtra("intent_password");
        }
        et_verification_code = findViewById(R.id.et_verification_code);
        progess_bar = findViewById(R.id.progess_bar);
        ((TextView) findViewById(R.id.tv_mobile_number)).setText(country_code + " " + mobile_no);
        Button btn_verify = findViewById(R.id.btn_verify);
        btn_verify.setOnClickListener(this);
        findViewById(R.id.tv_btn_send_again).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Resend is tested first, so it works whatever has been typed; every other click is
        // treated as the verify button.
        if (v.getId() == R.id.tv_btn_send_again) {
            Map<String, String> params = new HashMap<>();
            params.put("country_code", country_code);
            params.put("mobile", mobile_no);
            // The resend uses the same country code and number in both modes.
            sendRequest(Constants.API_NAME_REQUEST_VERIFICATION_CODE, params, "send_again");
        } else if (!et_verification_code.getText().toString().equals(code)) {
            HelperAlertDialogMessage.showAlertMessage(this, getString(R.string.message_wrong_code));
        } else if (is_new_profile_number) {
            // commit writes the new number and country code synchronously, before finish returns
            // to the previous screen.
            SharedPreferences.Editor editor = getSharedPreferences("app_shared_preference", MODE_PRIVATE).edit();
            editor.putString("mobile_number", mobile_no);
            editor.putString("mobile_country_code", country_code);
            editor.commit();
            finish();
        } else {
            // The stored code is sent, and it equals the typed one because the check above passed.
            Map<String, String> params = new HashMap<>();
            params.put("driver_id", driver_id);
            params.put("registration_id", registration_id);
            params.put("code", code);
            sendRequest(Constants.API_NAME_VERIFY_EMAIL_DONE, params, "verified");
        }
    }

    //User Defined Methods
    private void logIn() {
        // Logs in with the number and password passed in the intent, so the driver does not type
        // them again.
        Map<String, String> params = new HashMap<>();
        params.put("country_code", country_code);
        params.put("mobile", mobile_no);
        params.put("password", password);
        params.put("type", "driver");
        params.put("device", "android");
        params.put("registration_id", registration_id);
        sendRequest(Constants.API_NAME_LOGIN_DRIVER, params, "logged_in");
    }

    /**
     * Posts the params as JSON; on "1000" the step named by request_name goes on, any other code
     * shows the server's message.
     */
    private void sendRequest(String url, Map<String, String> params, final String request_name) {
        // The bar is hidden again in both listeners.
        progess_bar.setVisibility(View.VISIBLE);
        HelperRequestQueue.postJson(this, url, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        progess_bar.setVisibility(View.GONE);
                        try {
                            JSONObject status = response.getJSONObject("status");
                            // A rejected request of any kind shows the server's message and leaves
                            // the screen unchanged.
                            if (!status.getString("code").equals("1000")) {
                                HelperAlertDialogMessage.showAlertMessage(VerifyMobileScreen.this, status.getString("message"));
                            } else if (request_name.equals("send_again")) {
                                // After a resend, the server's "data" becomes the code to compare
                                // against, so the earlier code no longer matches.
                                code = response.getString("data");
                                HelperToastMessage.showMessageToast(VerifyMobileScreen.this, getString(R.string.message_code_sent));
                            } else if (request_name.equals("verified")) {
                                // Verification only leads to a second request; the driver is not
                                // logged in yet.
                                logIn();
                            } else {
                                // Any other name reaches here, and in practice that is
                                // "logged_in". LoginScreen.saveDriverProfile fills the editor from
                                // the login response plus this number and country code, and commit
                                // then stores it.
                                SharedPreferences.Editor editor = getSharedPreferences("app_shared_preference", MODE_PRIVATE).edit();
                                LoginScreen.saveDriverProfile(editor, response, mobile_no, country_code);
                                editor.commit();
                                Intent intent = new Intent(VerifyMobileScreen.this, WelcomeScreen.class);
                                // Clearing the task removes the sign-up and verification screens
                                // from the back stack.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                finish();
                            }
                        } catch (JSONException e) {
                            // A response lacking status, code, message or, after a resend, data
                            // lands here and shows the exception text.
                            HelperAlertDialogMessage.showAlertMessage(VerifyMobileScreen.this, "" + e);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progess_bar.setVisibility(View.GONE);
                // Every Volley error is reported as no connection.
                HelperAlertDialogMessage.showAlertMessage(VerifyMobileScreen.this, getString(R.string.message_no_internet));
            }
        });
    }
}

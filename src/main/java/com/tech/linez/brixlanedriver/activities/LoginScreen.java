/*
 * Runs the driver login screen: it loads the list of phone country codes, lets the user choose the
 * app language and a country code, and posts phone, password and stored registration id to the
 * login API. A "1000" answer saves the profile through saveDriverProfile and opens WelcomeScreen.
 * A "3002" answer keeps the verification details in fields and asks whether to verify the number.
 * The positive button then forwards those fields to VerifyMobileScreen. Language choice, sign-up
 * data and login state all live in the "app_shared_preference" store, which other screens share.
 */
package com.tech.linez.brixlanedriver.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.ListPopupWindow;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.tech.linez.brixlanedriver.R;
import com.tech.linez.brixlanedriver.interfaces.OnClickOneButtonAlertDialog;
import com.tech.linez.brixlanedriver.interfaces.OnClickTwoButtonsAlertDialog;
import com.tech.linez.brixlanedriver.utils.Constants;
import com.tech.linez.brixlanedriver.utils.HelperAlertDialogMessage;
import com.tech.linez.brixlanedriver.utils.HelperNetworkConnectivity;
import com.tech.linez.brixlanedriver.utils.HelperRequestQueue;
import com.tech.linez.brixlanedriver.utils.HelperToastMessage;
import com.tech.linez.brixlanedriver.utils.HelperUpdateTLS;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the listener for every clickable view, for the country-code popup list and
 * for both alert-dialog callback interfaces, so those events arrive in the methods below.
 */
public class LoginScreen extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener, OnClickOneButtonAlertDialog, OnClickTwoButtonsAlertDialog {

    //LinearLayout
    private LinearLayout rl_btn_sign_up;
    //TextView
    private TextView tv_btn_forgot_password, tv_selected_language, tv_mob_code_selection;
    //EditText
    private EditText et_phone_no, et_password;
    //Button
    private Button btn_login;
    //ImageView
    private ImageView iv_drop_down_language;
    //ListPopupWindow
    private ListPopupWindow listPopupWindow;
    //Other
    private String[] choice_languages_items;
    /**
     * Stays empty until the country-code request succeeds. It is then replaced by a new list, so a
     * popup adapter built earlier keeps the old list.
     */
    private ArrayList<String> country_codes_list = new ArrayList<>();
    private AlertDialog alertDialog_languages;
    /**
     * Set only by a "3002" login answer and read by clickPositiveDialogButton when it starts
     * VerifyMobileScreen. The local variables of the same name in loadCountriesCode and onClick do
     * not change this field.
     */
    String code = "";
    String driver_id = "";
    String registration_id = "";
    /**
     * Set from the input fields on each login click, so the verification screen gets the values
     * that were last submitted.
     */
    String phone_no = "";
    String password = "";

    ProgressBar progess_bar;

    //Life Cycle Methods
    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initialization must run before loadCountriesCode, because the request shows and hides
        // progess_bar.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_screen);
        initialization();
        // Sends an empty driver id and the literal text "reg_id" as the registration id.
        loadCountriesCode("", "reg_id");
        // Runs on every creation of this screen, so each new login visit resets any half-filled
        // sign-up data.
        clearSignUpSharedPreference();
    }

    //Click Handler
    @Override
    public void onClick(View v) {
        switch(v.getId()){
            //Sign Up Button
            case R.id.rl_btn_sign_up:
                Intent in_sign_up = new Intent(this, RegistrationScreens.class);
                startActivity(in_sign_up);
                // Sign-up and forgot-password close this screen. RegistrationScreens starts a new
                // LoginScreen when the user leaves it.
                finish();
                break;
            //This is forgot password button
            case R.id.tv_btn_forgot_password:
                Intent in_forgot_password = new Intent(this, ForgotPasswordScreen.class);
                startActivity(in_forgot_password);
                finish();
                break;
            //This is for selecting languages
            case R.id.iv_drop_down_language:
            case R.id.tv_selected_language:
                showDialogLanguagesSelection();
                break;
            //Login button Handler
            case R.id.btn_login:
                 phone_no  = et_phone_no.getText().toString();
                 password = et_password.getText().toString();

                String selected_country_code = tv_mob_code_selection.getText().toString();

                SharedPreferences sp = getSharedPreferences("app_shared_preference", MODE_PRIVATE);
                // This local shadows the registration_id field. It comes from stored preferences
                // and is empty if none was saved, in which case the login still runs with an empty
                // value.
                String registration_id = sp.getString("registration_id", "");
                // Only checks that both fields are non-empty. No format or length check happens
                // before the request.
                if(phone_no.length() > 0 && password.length() > 0) {
                    if(HelperNetworkConnectivity.isInternetConnectivityAvailable(this)){
                        runAPILoginDriver(selected_country_code, phone_no, password, registration_id);
                    }else {
                        // The "" tag and title mean the one-button callback has no special case to
                        // match.
                        HelperAlertDialogMessage.showAlertMessageWithOneButtons(this, this, "", "", getString(R.string.message_no_internet), getString(R.string.text_try_again));
                    }
                }else {
                    HelperAlertDialogMessage.showAlertMessage(this, getString(R.string.message_enter_all_fields));
                }
                break;

            case R.id.tv_mob_code_selection:
                showPopupListCountryCode();
                break;
        }
    }

    //Handles List Pop up Item click event
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes the current list. The popup is built over that same list, so both
        // agree unless the list is replaced while the popup is open.
        tv_mob_code_selection.setText(country_codes_list.get(position));
        if(listPopupWindow !=null){
            listPopupWindow.dismiss();
        }
    }

    //User Defined Methods
    private void changeAppLanguage(String language_identifier){
        // Works by recreating the screen: the default locale and resource configuration change,
        // then this instance finishes and the same intent starts a new one, which loads its
        // strings in the new language.
        Locale myLocale = new Locale(language_identifier);
        Locale.setDefault(myLocale);
        Configuration configuration = new Configuration();
        configuration.locale = myLocale;
        getBaseContext().getResources().updateConfiguration(configuration, getBaseContext().getResources().getDisplayMetrics());
        finish();
        startActivity(getIntent());
    }

    private void showDialogLanguagesSelection(){
        SharedPreferences sp = getSharedPreferences("app_shared_preference", MODE_PRIVATE);
        final SharedPreferences.Editor editor = sp.edit();

        int language_position = sp.getInt("language_position", 0);

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        builder.setTitle(R.string.text_select_language);
        // The preselected row is the stored language_position, and 0 (the first language) is used
        // when nothing was stored.
        builder.setSingleChoiceItems(choice_languages_items, language_position, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String language = "en";

                // Row 0 maps to "en" and row 1 to "fr". Every other row falls to "nl", so for
                // example row 4 would still select "nl".
                switch (which){
                    case 0:
                        language = "en";
                        break;

                    case 1:
                        language = "fr";
                        break;

                    default:
                        language = "nl";
                        break;
                }

                // These calls run on a finishing instance. They persist the choice so the new
                // instance's initialization can read it back.
                changeAppLanguage(language);
                highLightSelectedLanguage(language);

                editor.putString("language_identifier", language);
                // This write of which is committed after highLightSelectedLanguage commits its own
                // position, so the raw row index is the value that lasts.
                editor.putInt("language_position", which);
                editor.commit();

                if(alertDialog_languages != null){
                    alertDialog_languages.dismiss();
                }
            }
        });

        // The empty listener still closes the dialog, because AlertDialog dismisses itself after a
        // button click.
        builder.setPositiveButton("Close", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        alertDialog_languages = builder.create();
        alertDialog_languages.show();
    }

    /**
     * Maps the identifier to a row in choice_languages_items, shows that label and stores the row.
     * An unknown identifier changes no label and stores 0.
     */
    private void highLightSelectedLanguage(String language_identifier){
        int position = 0;
        switch(language_identifier){
            case "en":
                tv_selected_language.setText(choice_languages_items[0]);
                position = 0;
                break;

            case "fr":
                tv_selected_language.setText(choice_languages_items[1]);
                position = 1;
                break;

            case "nl":
                tv_selected_language.setText(choice_languages_items[2]);
                position = 2;
                break;
        }

        // This commit happens on its own editor, separate from the dialog's editor.
        SharedPreferences sp = getSharedPreferences("app_shared_preference", MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("language_position", position);
        editor.commit();
    }

    private void initialization() {
        rl_btn_sign_up = findViewById(R.id.rl_btn_sign_up);
        et_password = findViewById(R.id.et_password);
        et_phone_no = findViewById(R.id.et_phone_no);
        tv_btn_forgot_password = findViewById(R.id.tv_btn_forgot_password);
        tv_selected_language = findViewById(R.id.tv_selected_language);
        progess_bar = findViewById(R.id.progess_bar);
        // The spinner is made indeterminate and tinted black by multiplying its drawable's colour.
        // It is hidden or shown by each request below.
        progess_bar.setIndeterminate(true);
        progess_bar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.color_black), android.graphics.PorterDuff.Mode.MULTIPLY);
        tv_mob_code_selection = findViewById(R.id.tv_mob_code_selection);
        btn_login = findViewById(R.id.btn_login);
        iv_drop_down_language = findViewById(R.id.iv_drop_down_language);

        rl_btn_sign_up.setOnClickListener(this);
        tv_btn_forgot_password.setOnClickListener(this);
        tv_selected_language.setOnClickListener(this);
        tv_mob_code_selection.setOnClickListener(this);
        iv_drop_down_language.setOnClickListener(this);
        btn_login.setOnClickListener(this);

        SharedPreferences sp = getSharedPreferences("app_shared_preference", MODE_PRIVATE);
        // Must be loaded before highLightSelectedLanguage, which indexes this array. If no
        // language was stored, "en" is used, which selects row 0.
        choice_languages_items = getResources().getStringArray(R.array.array_languages);
        highLightSelectedLanguage(sp.getString("language_identifier", "en"));
    }

    /**
     * Overwrites the sign-up keys with a marker text instead of removing them. After this,
     * getString on these keys returns "no data available", not the caller's default. commit writes
     * to storage before returning.
     */
    private void clearSignUpSharedPreference(){
        SharedPreferences sp = getSharedPreferences("app_shared_preference", MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("first_name", "no data available");
        editor.putString("last_name", "no data available");
        editor.putString("email", "no data available");
        editor.putString("mobile_number", "no data available");
        editor.putString("password", "no data available");
        editor.putString("driver_picture", "no data available");
        editor.putString("license_number", "no data available");
        editor.putString("vehicle_reg_number", "no data available");
        editor.putString("vehicle_maker_model", "no data available");
        editor.putString("vehicle_model_year", "no data available");
        editor.putString("vehicle_class_id", "no data available");
        editor.putString("bank_name", "no data available");
        editor.putString("branch_name", "no data available");
        editor.putString("account_number", "no data available");
        editor.putString("account_name", "no data available");
        editor.commit();
    }

    private void showPopupListCountryCode() {
        // A new popup is built on each tap. If the country request has not filled the list yet,
        // the popup opens empty.
        listPopupWindow = new ListPopupWindow(this);
        ListAdapter mAdapter = new ArrayAdapter<>(this, R.layout.single_view_country_code, country_codes_list);
        listPopupWindow.setAdapter(mAdapter);
        listPopupWindow.setAnchorView(tv_mob_code_selection);
        listPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        // Being modal, the popup takes outside touches and dismisses itself instead of passing
        // them to the screen.
        listPopupWindow.setModal(true);
        listPopupWindow.setOnItemClickListener(this);
        listPopupWindow.show();
    }

    public void loadCountriesCode(String driverId, String registrationId) {
        progess_bar.setVisibility(View.VISIBLE);
        Map<String, String> params = new HashMap<>();
        params.put("driver_id", driverId);
        params.put("registration_id", registrationId);
        // Volley posts the map as a JSON body and calls the listeners on the main thread, so they
        // can update views directly.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, Constants.API_NAME_GET_COUNTRIES_CODE, new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("TAG", response.toString());
                        try {
                            // Only a status code of "1000", compared ignoring case, fills the
                            // list. Every other path, including a malformed answer, just hides the
                            // spinner and leaves the code field as laid out.
                            if (response.getJSONObject("status").getString("code").equalsIgnoreCase("1000")) {
                                JSONArray jsonArray = response.getJSONArray("data");
                                country_codes_list = new ArrayList<>();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    // A data entry without "code" throws, and the list is then
                                    // left holding only the codes read so far.
                                    String code = jsonObject.getString("code");
                                    country_codes_list.add(code);
                                }
                                if (country_codes_list.size() > 0) {
                                    // The first code returned becomes the default choice. For
                                    // example, data [{"code":"+32"},{"code":"+33"}] preselects
                                    // "+32".
                                    tv_mob_code_selection.setText(country_codes_list.get(0));
                                }
                                progess_bar.setVisibility(View.GONE); // loading bar

                            } else {
                                progess_bar.setVisibility(View.GONE); // loading bar
                            }
                        } catch (JSONException e) {
                            progess_bar.setVisibility(View.GONE); // loading bar
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progess_bar.setVisibility(View.GONE); // loading bar
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> jsonParam = new HashMap<String, String>();
                jsonParam.put("Content-Type", "application/json; charset=utf-8");
                return jsonParam;
            }
        };

        // Uses a 50000 ms socket timeout with Volley's default retry count. A backoff multiplier
        // of 1.0 keeps every retry at the same 50000 ms.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(50000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1.0f));

        HelperRequestQueue.getRequestInstance(this).addRequest(jsonObjectRequest);
    }

    private void runAPILoginDriver(String country_code, String phone_no, String passwordValue, String registrationId){

        // Below Lollipop the helper is called before the request, presumably to set up TLS on
        // those older devices.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            HelperUpdateTLS.updateTLS(this);
        progess_bar.setVisibility(View.VISIBLE); // loading bar

        Map<String, String> params = new HashMap<>();
        params.put("country_code", country_code);
        params.put("mobile", phone_no);
        params.put("password", passwordValue);
        // The server gets fixed "driver" and "android" markers along with the credentials.
        params.put("type", "driver");
        params.put("device", "android");
        params.put("registration_id", registrationId);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, Constants.API_NAME_LOGIN_DRIVER, new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Only the status: the rest is the driver's profile and bank account.
                        Log.d("TAG", response.optString("status"));
                        try {
                            JSONObject jsonObjectStatus = response.getJSONObject("status");
                            String status_code = jsonObjectStatus.getString("code");
                            // Success needs the exact text "1000", while the "3002" branch below
                            // only needs the code to contain "3002".
                            if (status_code.equals("1000")) {
                                SharedPreferences sp = getSharedPreferences("app_shared_preference", MODE_PRIVATE);
                                SharedPreferences.Editor editor = sp.edit();
                                // If any profile key is missing, saveDriverProfile throws before
                                // commit runs. The edits are then dropped and the catch below
                                // shows the error.
                                saveDriverProfile(editor, response, phone_no, country_code);
                                editor.commit();
                                progess_bar.setVisibility(View.GONE); // loading bar

                                Intent in_welcome_screen = new Intent(LoginScreen.this, WelcomeScreen.class);
                                startActivity(in_welcome_screen);
                                // Closing the login screen means back from WelcomeScreen does not
                                // return here.
                                finish();

                            } else if (jsonObjectStatus.getString("code").contains("3002")) {
                                JSONObject jsonObjectData = response.getJSONObject("data");
                                // These three values are kept in fields because the dialog answer
                                // arrives later, in clickPositiveDialogButton.
                                code = jsonObjectData.getString("code");
                                driver_id = jsonObjectData.getString("id");
                                registration_id = jsonObjectData.getString("registration_id");
                                progess_bar.setVisibility(View.GONE); // loading bar
                                HelperAlertDialogMessage.showAlertMessageWithTwoButtons(
                                        LoginScreen.this, LoginScreen.this,
                                        "verify_number",
                                        getString(R.string.text_not_verify),
                                        getString(R.string.send_again_opt),
                                        getString(R.string.continue_ride),
                                        getString(R.string.no));

                            } else {
                                String message = jsonObjectStatus.getString("message");
                                // Only this exact server message gets the localised alert. Any
                                // other message is shown as a toast in the server's own wording.
                                if(message.equals("Invalid mobile or password.")){
                                    HelperAlertDialogMessage.showAlertMessage(LoginScreen.this, getString(R.string.message_check_mobile_no));
                                } else {
                                HelperToastMessage.showSampleToast(LoginScreen.this,message);
                                }
                                progess_bar.setVisibility(View.GONE); // loading bar
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                             // The exception text itself is shown to the user.
                             HelperAlertDialogMessage.showAlertMessage(LoginScreen.this, ""+e);
                            progess_bar.setVisibility(View.GONE); // loading bar
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure or timeout only hides the spinner, and no message is shown.
                progess_bar.setVisibility(View.GONE); // loading bar
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> jsonParam = new HashMap<String, String>();
                jsonParam.put("Content-Type", "application/json; charset=utf-8");
                return jsonParam;
            }
        };

        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(50000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1.0f));
        HelperRequestQueue.getRequestInstance(this).addRequest(jsonObjectRequest);
    }


    /**
     * Stores the driver's profile from a "1000" login answer and marks the driver logged in; the
     * caller commits. Also used by VerifyMobileScreen, which logs the driver in after verifying.
     */
    static void saveDriverProfile(SharedPreferences.Editor editor, JSONObject response, String phone_no, String country_code) throws JSONException {
        // Every getString throws JSONException when its key is missing, so one absent profile
        // field aborts the whole save.
        JSONObject jsonObjectData = response.getJSONObject("data");
        editor.putString("driver_id", jsonObjectData.getString("id"));
        editor.putString("email", jsonObjectData.getString("email"));
        editor.putString("first_name", jsonObjectData.getString("first_name"));
        editor.putString("last_name", jsonObjectData.getString("last_name"));
        // Mobile number and country code come from the caller's inputs, not from the response.
        editor.putString("mobile_number", phone_no);
        editor.putString("mobile_country_code", country_code);
        editor.putString("driver_picture_name", jsonObjectData.getString("picture"));
        editor.putString("license_number", jsonObjectData.getString("vehicle_license_number"));
        editor.putString("vehicle_reg_number", jsonObjectData.getString("vehicle_registration_number"));
        editor.putString("vehicle_maker_model", jsonObjectData.getString("vehicle_maker_model"));
        editor.putString("vehicle_model_year", jsonObjectData.getString("vehicle_year"));
        editor.putString("vehicle_class_id", jsonObjectData.getString("vehicle_class_id"));
        editor.putString("vehicle_type", jsonObjectData.getString("vehicle_type"));
        editor.putString("brixlane_type", jsonObjectData.getString("user_type"));
        editor.putString("vehicle_parent_class_id", jsonObjectData.getString("vehicle_parent_class_id"));
        editor.putString("bank_name", jsonObjectData.getString("payment_bank"));
        editor.putString("branch_name", jsonObjectData.getString("payment_bank_branch"));
        editor.putString("account_number", jsonObjectData.getString("payment_bank_account_number"));
        editor.putString("account_name", jsonObjectData.getString("payment_bank_account_name"));
        // This flag is written only once the profile fields above are all read. A missing field
        // throws before it is set, so a partial profile is never marked logged in.
        editor.putBoolean("is_logged_in", true);

        // "vehicles" is read from the top level of the response, not from "data". Each entry
        // overwrites driver_vehicle_id, so the last vehicle's id is kept, and an empty array
        // leaves any earlier value in place.
        JSONArray vehiclesJsonArray = response.getJSONArray("vehicles");
        for (int i = 0; i < vehiclesJsonArray.length(); i++) {
            JSONObject vehicleJsonObject = vehiclesJsonArray.getJSONObject(i);
            String vehicle_id = vehicleJsonObject.getString("vehicle_id");
            editor.putString("driver_vehicle_id", vehicle_id);
        }
    }

    @Override
    public void clickNegativeDialogButton(String tag) {

    }

    @Override
    public void clickPositiveDialogButton(String tag) {
        // Only the verification prompt has a tag here. Any other tag does nothing.
        if (tag.equals("verify_number")) {
            Intent in = new Intent(LoginScreen.this, VerifyMobileScreen.class);
            in.putExtra("intent_pin_code", code);
            in.putExtra("intent_driver_id", driver_id);
            in.putExtra("intent_reg_id", registration_id);
            in.putExtra("intent_mob_no", phone_no);
            // The country code is read from the view when the dialog is answered, not when the
            // login was sent.
            in.putExtra("intent_country_code", tv_mob_code_selection.getText().toString());
            in.putExtra("intent_password", password);
            startActivity(in);
        }
    }
}

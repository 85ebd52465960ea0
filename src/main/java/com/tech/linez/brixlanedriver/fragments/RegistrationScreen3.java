/*
 * Collects a driver's bank details for the final sign-up step and submits the whole registration
 * in one request. Values entered on earlier screens are read from the "app_shared_preference"
 * file, while the password comes from the host activity's intent. The four bank fields are written
 * to that same file when the user goes back, and are put back into the fields on every resume.
 * Submitting checks for empty fields, then the terms checkbox, then connectivity, before
 * runAPIRegisterDriver posts a JSON body. A status code of "1000" in the response opens
 * VerifyMobileScreen with the returned ids and pin; any other outcome hides the progress bar and
 * shows a message.
 */
package com.tech.linez.brixlanedriver.fragments;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.tech.linez.brixlanedriver.R;
import com.tech.linez.brixlanedriver.activities.VerifyMobileScreen;
import com.tech.linez.brixlanedriver.interfaces.OnClickOneButtonAlertDialog;
import com.tech.linez.brixlanedriver.utils.Constants;
import com.tech.linez.brixlanedriver.utils.HelperAlertDialogMessage;
import com.tech.linez.brixlanedriver.utils.HelperNetworkConnectivity;
import com.tech.linez.brixlanedriver.utils.HelperRequestQueue;
import com.tech.linez.brixlanedriver.utils.HelperToastMessage;
import com.tech.linez.brixlanedriver.utils.HelperUpdateTLS;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the sign-up and back buttons, its own checked-change listener
 * for the terms checkbox, and the one-button dialog callback passed to the no-internet alert.
 */
public class RegistrationScreen3 extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, OnClickOneButtonAlertDialog {

    /**
     * Root of the inflated layout; initializations and showFieldsPreviousValues look up their
     * views through it, so it must be set before either of them runs.
     */
    private View fragment_view;

    private Button btn_back,btn_sign_up;

    //1 View
    private EditText et_bank_name,et_branch_name,et_account_no,et_account_name;

    private CheckBox checkbox_terms_conditions;

    private TextView privacy_link,Service_Agreement;

    private TextView term_condition_tv,term_link;
    /**
     * Only weekly is checked, in initializations; no listener is attached to these buttons in this
     * class.
     */
    private AppCompatRadioButton radio_btn_daily,radio_btn_weekly,radio_btn_monthly;

    //2 Other
    private String payment_base;
    /**
     * Filled when sign-up is clicked; driver_id is set from the server response.
     */
    private String registration_id,email,password,mobile_no,country_code,driver_id;

    private AlertDialog dialog_mail_verification;

    SharedPreferences preferences;

    /**
     * Taken from the response's email_code and passed to VerifyMobileScreen as intent_pin_code.
     */
    private String generated_pin_code;

    ProgressBar progess_bar;
    /**
     * Read once in onCreateView; brixlane_type is sent to the server under the user_type key.
     */
    String brixlane_type,vehicle_class_id,vehicle_parent_class_id;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflation must come first, because initializations calls findViewById on this view.
        fragment_view = inflater.inflate(R.layout.fragment_registration_screen3, container, false);
        initializations();

        //open terms and conditions
        term_link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
             term_link();
            }
        });

        //open privacy
        privacy_link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                privacy_link();
            }
        });

        //open Service_Agreement
        Service_Agreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Service_Agreement();
            }
        });

        // The same preference file holds keys this fragment never writes, such as first_name and
        // license_number, which are read at sign-up.
        preferences=getActivity().getSharedPreferences("app_shared_preference",Context.MODE_PRIVATE);
        vehicle_class_id=preferences.getString("vehicle_class_id","");
        vehicle_parent_class_id=preferences.getString("vehicle_parent_class_id","");
        // If no type was stored, "Brixlane Chains" is used; the two class ids default to empty
        // strings.
        brixlane_type=preferences.getString("brixlane_type","Brixlane Chains");

        return fragment_view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after onCreateView on each resume, so the views exist and any values saved by the
        // back button are restored.
        showFieldsPreviousValues();
    }

    @Override
    public void onClick(View v) {
        // Fields are checked in order: bank name, branch, account name, account number. Only the
        // first empty one produces an alert. A field holding just spaces is not equal to "" and
        // counts as filled.
        if (v.getId() == R.id.btn_sign_up){
            String bank_name = et_bank_name.getText().toString();

            String branch_name = et_branch_name.getText().toString();
            String account_name = et_account_name.getText().toString();
            String account_no = et_account_no.getText().toString();

            if (bank_name.equals("")){
                HelperAlertDialogMessage.showAlertMessage(getActivity(), getString(R.string.enter)+" "+getString(R.string.hint_enter_bank_name));
            }
            else if (branch_name.equals("")){
                HelperAlertDialogMessage.showAlertMessage(getActivity(), getString(R.string.enter)+" "+getString(R.string.hint_enter_branch_name));
            }
            else if (account_name.equals("")){
                HelperAlertDialogMessage.showAlertMessage(getActivity(), getString(R.string.enter)+" "+getString(R.string.hint_enter_account_name));
            }
            else if (account_no.equals("")){
                HelperAlertDialogMessage.showAlertMessage(getActivity(), getString(R.string.enter)+" "+getString(R.string.hint_account_number));
            }else {
                //GET FROM OTHER PREFERENCES
                registration_id=preferences.getString("registration_id","");
                String first_name=preferences.getString("first_name","");
                String last_name=preferences.getString("last_name","");
                email=preferences.getString("email","");
                // Unlike the other values, the password is an extra on the host activity's intent
                // rather than a stored preference.
                password=getActivity().getIntent().getStringExtra("password");
                mobile_no=preferences.getString("mobile_number","");
                country_code=preferences.getString("mobile_country_code","");
                String driver_picture=preferences.getString("driver_picture","");
                String license_number=preferences.getString("license_number","");
                String vehicle_reg_number=preferences.getString("vehicle_reg_number","");
                String vehicle_maker_model=preferences.getString("vehicle_maker_model","");
                String vehicle_model_year=preferences.getString("vehicle_model_year","");
                String vehicle_type="";
                // Example: is_plain stored as true gives "Plain"; a false or missing flag gives
                // "Painted". The AC flag below maps the same way to "Yes" or "No".
                if (preferences.getBoolean("is_plain",false)){
                    vehicle_type="Plain";
                }else {
                    vehicle_type="Painted";
                }
                String ac_available="";
                if (preferences.getBoolean("is_ac_available",false)){
                    ac_available="Yes";
                }else {
                    ac_available="No";
                }

                // The terms check is independent of the field checks, so a user with all fields
                // filled but the box unchecked gets the accept-terms alert and no request is sent.
                if (checkbox_terms_conditions.isChecked()){
                    if (HelperNetworkConnectivity.isInternetConnectivityAvailable(getContext())){
                        runAPIRegisterDriver(
                                registration_id,
                                first_name,
                                last_name,
                                email,
                                password,
                                mobile_no,
                                country_code,
                                driver_picture,
                                license_number,
                                vehicle_reg_number,
                                vehicle_maker_model,
                                vehicle_model_year,
                                vehicle_type,
                                ac_available,
                                bank_name,branch_name,account_name,account_no,payment_base,vehicle_class_id,vehicle_parent_class_id,brixlane_type);
                    }else {
                        // Passes this fragment as the dialog callback; its
                        // clickPositiveDialogButton has an empty body.
                        HelperAlertDialogMessage.showAlertMessageWithOneButtons(getContext(), this, "", "", getString(R.string.message_no_internet), getString(R.string.text_try_again));
                    }
                }else {
                    HelperAlertDialogMessage.showAlertMessage(getActivity(), getString(R.string.message_please_accept_our_terms));
                }

            }

        } else if (v.getId() == R.id.btn_back){
            // This local shadows the field of the same name. Values are stored under the keys that
            // showFieldsPreviousValues reads back.
            SharedPreferences preferences=getActivity().getSharedPreferences("app_shared_preference",Context.MODE_PRIVATE);
            SharedPreferences.Editor editor=preferences.edit();
            editor.putString("bank_name",et_bank_name.getText().toString());
            editor.putString("branch_name",et_branch_name.getText().toString());
            editor.putString("account_number",et_account_no.getText().toString());
            editor.putString("account_name",et_account_name.getText().toString());
            // commit writes synchronously, so the values are stored before the fragment is
            // replaced.
            editor.commit();

            FragmentTransaction transaction=getActivity().getSupportFragmentManager().beginTransaction();
            // A fresh RegistrationScreen2 replaces this fragment in the container. The transaction
            // is not added to the back stack.
            transaction.replace(R.id.rl_container_registration_screens,new RegistrationScreen2());
            transaction.commit();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the background changes with the checkbox; the button stays clickable, and onClick
        // checks isChecked again before sending anything.
        if (isChecked){
            btn_sign_up.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.style_btn_yellow));
        }else {
            btn_sign_up.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.style_btn_yellow_light));
        }
    }

    /**
     * Opens the agreement page with ACTION_VIEW, restricted to a single browser package. If that
     * package cannot handle it, the exception is swallowed and the user sees nothing, whereas
     * term_link and privacy_link show a toast.
     */
    public void Service_Agreement(){
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://rideservice.example/passenger-agreement.php"));
        // NEW_TASK is added so the page opens as a separate task from this activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setPackage("com.android.chrome");
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            // Chrome not installed: nothing is opened
        }
    }

    /**
     * Called from onCreateView right after inflation, so every view lookup here relies on
     * fragment_view already being set.
     */
    private void initializations(){
        et_bank_name=fragment_view.findViewById(R.id.et_bank_name);

        et_branch_name=fragment_view.findViewById(R.id.et_branch_name);

        et_account_name=fragment_view.findViewById(R.id.et_account_name);

        et_account_no=fragment_view.findViewById(R.id.et_account_no);

        btn_sign_up=fragment_view.findViewById(R.id.btn_sign_up);
        btn_back=fragment_view.findViewById(R.id.btn_back);


        //progress bar
        progess_bar=fragment_view.findViewById(R.id.progess_bar);
        // An indeterminate spinner tinted black; it stays hidden until a request starts.
        progess_bar.setIndeterminate(true);
        progess_bar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.color_black),PorterDuff.Mode.MULTIPLY);

        term_link=fragment_view.findViewById(R.id.term_link);
        privacy_link=fragment_view.findViewById(R.id.privacy_link);
        Service_Agreement=fragment_view.findViewById(R.id.Service_Agreement);

        checkbox_terms_conditions=fragment_view.findViewById(R.id.checkbox_terms_conditions);

        radio_btn_daily=fragment_view.findViewById(R.id.radio_btn_daily);
        radio_btn_weekly=fragment_view.findViewById(R.id.radio_btn_weekly);
        radio_btn_monthly=fragment_view.findViewById(R.id.radio_btn_monthly);

        btn_sign_up.setOnClickListener(this);
        btn_back.setOnClickListener(this);

        checkbox_terms_conditions.setOnCheckedChangeListener(this);

        radio_btn_weekly.setChecked(true);
        // Matches the radio button checked above; payment_base is not assigned anywhere else, so
        // this is the payment_frequency value that gets sent.
        payment_base="Weekly";

        // onCheckedChanged only fires on a change, so the unchecked look for the initial state has
        // to be applied here.
        btn_sign_up.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.style_btn_yellow_light));
    }

    /**
     * "no data available" acts as the missing-key default, so a field is overwritten only when a
     * value was stored. A stored empty string does not match it, so setText("") still runs for
     * that field.
     */
    private void showFieldsPreviousValues(){
        SharedPreferences preferences=getActivity().getSharedPreferences("app_shared_preference",Context.MODE_PRIVATE);

        String string_bank_name=preferences.getString("bank_name","no data available");
        String string_branch_name=preferences.getString("branch_name","no data available");
        String string_account_owner =preferences.getString("account_name","no data available");
        String string_account_no=preferences.getString("account_number","no data available");


        if (!string_bank_name.equals("no data available")){
            et_bank_name.setText(string_bank_name);
        }

        if (!string_branch_name.equals("no data available")){
            et_branch_name.setText(string_branch_name);
        }

        if (!string_account_owner.equals("no data available")){
            et_account_name.setText(string_account_owner);
        }

        if (!string_account_no.equals("no data available")){
            et_account_no.setText(string_account_no);
        }
    }

    /**
     * Takes 22 values and sends them as one flat JSON object. Several parameters share names with
     * fields (email, password, payment_base, the class ids), so inside this method the parameter
     * values are used.
     */
    private void runAPIRegisterDriver(String reg_id,
                                      String first_name,
                                      String last_name,
                                      String email,
                                      String password,
                                      String mobile_no,
                                      String country_code,
                                      String driver_picture,
                                      String license_number,
                                      String vehicle_reg_number,
                                      String vehicle_maker_model,
                                      String vehicle_model_year,
                                      String vehicle_type,
                                      String ac_available,
                                      String bank_name,
                                      String branch_name,
                                      String account_name,
                                      String account_no,
                                      String payment_base,
                                      String vehicle_class_id,
                                      String vehicle_parent_class_id,
                                      String user_type){
        // Below API 21 the helper updates TLS support before the request is made.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            HelperUpdateTLS.updateTLS(getActivity());
        }

        // The spinner is shown before the request is queued. Every response branch, the JSON catch
        // and the error listener hide it again.
        progess_bar.setVisibility(View.VISIBLE);

        Map<String, String> jsonParams = new HashMap<String, String>();
        jsonParams.put("email", email);
        jsonParams.put("password", password);
        jsonParams.put("first_name", first_name);
        jsonParams.put("last_name", last_name);
        // The password is sent under both "password" and "pass". Device, voice_booking and
        // payment_card always carry the fixed values set here.
        jsonParams.put("pass", password);
        jsonParams.put("mobile", mobile_no);
        jsonParams.put("country_code", country_code);
        jsonParams.put("mobile2", "mobile 2");
        jsonParams.put("file", driver_picture);
        jsonParams.put("registration_id", reg_id);
        jsonParams.put("device", "android");
        jsonParams.put("vehicle_license_number", license_number);
        jsonParams.put("vehicle_registration_number", vehicle_reg_number);
        jsonParams.put("vehicle_maker_model", vehicle_maker_model);
        jsonParams.put("vehicle_year", vehicle_model_year);
        jsonParams.put("vehicle_type", vehicle_type);
        jsonParams.put("vehicle_air_conditioner_avail", ac_available);
        jsonParams.put("voice_booking", "No");
        jsonParams.put("payment_card", "No");

        jsonParams.put("vehicle_class_id",vehicle_class_id);
        jsonParams.put("vehicle_parent_class_id",vehicle_parent_class_id);

        jsonParams.put("payment_bank", bank_name);
        jsonParams.put("payment_bank_branch", branch_name);
        jsonParams.put("payment_bank_account_name", account_name);
        jsonParams.put("payment_bank_account_number", account_no);

        jsonParams.put("payment_frequency", payment_base);
        jsonParams.put("user_type",user_type);

        // POSTs to the register-driver URL, with the map converted to a JSONObject as the body.
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, Constants.API_NAME_REGISTER_DRIVER,
                new JSONObject(jsonParams),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("TAG", "Register driver response received");

                        try {
                            // Parsing json object response
                            // response will be a json object

                            JSONObject status = response.getJSONObject("status");
                            // The code is compared as a string, so a numeric 1000 in the JSON
                            // still matches after getString converts it.
                            if (status.getString("code").equals("1000")) {

                                JSONObject jsonobject_data = response.getJSONObject("data");
                                // the vehicles object may be missing; nothing here needs it
                                response.optJSONObject("vehicles");

                                // The id and email_code fields are required. If either is missing,
                                // the exception skips the navigation, hides the spinner in the
                                // catch and shows a toast.
                                driver_id = jsonobject_data.getString("id");
                                generated_pin_code=jsonobject_data.getString("email_code");
                                Log.d("pin_code","Generated");
                                progess_bar.setVisibility(View.GONE);

                                // The verification screen is started on top of the current
                                // activity; this fragment is not removed.
                                Intent intent = new Intent(getActivity(), VerifyMobileScreen.class);
                                intent.putExtra("intent_driver_id",driver_id);
                                intent.putExtra("intent_reg_id",reg_id);
                                intent.putExtra("intent_mob_no",mobile_no);
                                intent.putExtra("intent_country_code",country_code);
                                intent.putExtra("intent_password",password);
                                intent.putExtra("intent_pin_code",generated_pin_code);
                                startActivity(intent);
                            }else if (status.getString("code").equals("3001")){
                                progess_bar.setVisibility(View.GONE);
                                HelperAlertDialogMessage.showAlertMessage(getActivity(),getString(R.string.message_enter_valid_mobile_no));
                            } else {
                                progess_bar.setVisibility(View.GONE);
                                // For any code other than 1000 or 3001, the server's own message
                                // text is shown.
                                HelperAlertDialogMessage.showAlertMessage(getActivity(),status.getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // The exception's toString is shown to the user as a toast and also
                            // logged.
                            HelperToastMessage.showSampleToast(getActivity(),""+e);
                            Log.d("check_register",""+e);
                            progess_bar.setVisibility(View.GONE);
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley calls this for network failures, timeouts and HTTP error statuses; the
                // error's string is shown as a toast.
                VolleyLog.d("TAG", "Error: " + error.getMessage());
                error.printStackTrace();
                HelperToastMessage.showSampleToast(getActivity(),""+error);
                progess_bar.setVisibility(View.GONE);
            }
        }) {

            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Only Content-Type is set, so no authentication header is added here.
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                return headers;
            }


        };

        // Uses a 50-second timeout with Volley's default single retry and a backoff multiplier of
        // 1. The retry therefore waits 50000 + 50000×1 = 100000 ms, so a request can run for about
        // 150 s before the error listener fires.
        req.setRetryPolicy(new DefaultRetryPolicy(
                50000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // The request is added to a queue obtained from the helper's getRequestInstance for this
        // activity.
        HelperRequestQueue.getRequestInstance(getActivity()).addRequest(req);
    }

    /**
     * Left empty, so pressing the no-internet dialog's try-again button does nothing in this
     * fragment.
     */
    @Override
    public void clickPositiveDialogButton(String which) {
    }

    /**
     * Same approach as Service_Agreement, but if the browser package is missing a short toast is
     * shown.
     */
    public void term_link() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://rideservice.example/terms.php"));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setPackage("com.android.chrome");
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(getActivity(), "You have no install Chrome", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Opens the privacy page the same way as term_link, including the toast when the browser
     * package is unavailable.
     */
    public void privacy_link() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://rideservice.example/privacy-policy.php"));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setPackage("com.android.chrome");
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(getActivity(), "You have no install Chrome", Toast.LENGTH_SHORT).show();
        }

    }

}

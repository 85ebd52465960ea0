/*
 * Shows and edits a driver's stored profile, bank, licence and vehicle details, and sends changes
 * to the server as a chain of JSON POST requests through Volley. The fields are filled from the
 * "app_shared_preference" store, and the list of services comes from Paper storage under
 * "all_servies". Saving runs three requests in order: profile, then vehicle, then service. Each
 * one writes the values it gets back into the same preferences before starting the next, and only
 * the last success shows the dialog that opens MainScreen. A phone number that differs from the
 * stored one must first go through the one-time-code request, which opens VerifyMobileScreen. A
 * broadcast receiver registered while the view is created can replace this screen with
 * RequestScreen when a new booking is reported.
 */
package com.tech.linez.brixlanedriver.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.ListPopupWindow;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.squareup.picasso.Picasso;
import com.tech.linez.brixlanedriver.Common.Common;
import com.tech.linez.brixlanedriver.R;
import com.tech.linez.brixlanedriver.activities.MainScreen;
import com.tech.linez.brixlanedriver.activities.VerifyMobileScreen;
import com.tech.linez.brixlanedriver.interfaces.OnUpdateServiceName;
import com.tech.linez.brixlanedriver.models.Service;
import com.tech.linez.brixlanedriver.models.Vehicle;
import com.tech.linez.brixlanedriver.utils.Constants;
import com.tech.linez.brixlanedriver.utils.HelperAlertDialogMessage;
import com.tech.linez.brixlanedriver.utils.HelperRequestQueue;
import com.tech.linez.brixlanedriver.utils.HelperToastMessage;
import com.tech.linez.brixlanedriver.utils.HelperUpdateTLS;

import de.hdodenhof.circleimageview.CircleImageView;

import io.paperdb.Paper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for its own buttons and fields and as the item listener for the
 * vehicle popup. onClick dispatches on view id, and onItemClick serves only listPopupWindow,
 * because the country popup sets its own listener.
 */
public class ProfileUpdateScreen extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Assigned in onCreateView before initializations runs, because initializations and every
     * request callback read and write driver data through it.
     */
    SharedPreferences preferences;
    private EditText et_first_name, et_last_name, et_mobile_no, et_old_password, et_new_password, et_bank_name, et_branch_name
            , et_account_name, et_account_no, et_licence_no, et_plate_no, et_vehicle_maker_model, et_vehicle_model_year, et_email_upfdate_profile
            , et_phonr_upfdate_profile, country_code_profile;

    private Button btn_update_profile, verfication_number_again;
    private View fragment_view;
    /**
     * Last image taken from the gallery or camera in onActivityResult; driver_picture_str is
     * encoded from it.
     */
    private Bitmap bitmap_img;
    private RelativeLayout rl_change_password, rl_select_vehicle_class;
    private ImageView iv_drop_down_up, iv_change_password;
    /**
     * Tracks whether the password panel is open. It starts false and initializations hides the
     * panel, so the flag and the visibility agree from the first tap.
     */
    private boolean is_drop_down_open;
    /**
     * Base64 JPEG of the attached picture, sent as "file" on update. It stays null until
     * onActivityResult sets it.
     */
    private String driver_picture_str;
    private LinearLayout ll_password_fields;
    private CircleImageView iv_driver_pic;

    /**
     * Created anew each time the vehicle row is tapped; onItemClick dismisses whichever instance
     * is current.
     */
    private ListPopupWindow listPopupWindow;
    /**
     * Filled by the services load response with one Vehicle per "data" entry, while the name list
     * below mirrors it in the same order. Both are recreated in initializations, so each view
     * creation starts them empty before the load appends to them.
     */
    private ArrayList<Vehicle> vehicle_classes_list;
    private ArrayList<String> vehicle_classes_name_list;
    private boolean is_pop_up_vehicle_type_clicked;
    private TextView tv_vehicle_name;
    /**
     * Current vehicle selection, read from preferences at start and replaced when a popup item is
     * chosen. When vehicle_class_id holds several ids joined by commas, the service update splits
     * it to build the stored names.
     */
    private String vehicle_class_id, vehicle_parent_class_id;
    SharedPreferences.Editor editor;
    ProgressBar progess_bar;
    private OnUpdateServiceName update_name_listener;
    /**
     * Overwritten in initializations with the integer value of the stored vehicle_parent_class_id,
     * then sent back as a string with the services load.
     */
    private int vehicle_id = 1;
    /**
     * Services read from Paper storage. Their order defines the popup rows, so one popup position
     * indexes both this list and vehicles_name_list.
     */
    List<Service> serviceList;
    ArrayList<String> vehicles_name_list;
    /**
     * Codes from the country-code response, in server order. Each successful response replaces the
     * list, and the popup's adapter and item listener both read it by position.
     */
    private ArrayList<String> country_codes_list = new ArrayList<>();
    /**
     * Stays null until a non-empty country-code list arrives.
     */
    private ListPopupWindow country_pop_up;

    /**
     * Stores the caller's callback in update_name_listener.
     */
    public void setOnUpdateServiceName(OnUpdateServiceName update_name_listener) {
        this.update_name_listener = (OnUpdateServiceName) update_name_listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        fragment_view = inflater.inflate(R.layout.fragment_update_profile_screen, container, false);
        // Must run before initializations, which reads the stored class ids from this store and
        // builds the editor from it.
        preferences = getActivity().getSharedPreferences("app_shared_preference", Context.MODE_PRIVATE);
        // Binds the views and reads the stored ids. showUserProfile and the services load below
        // both depend on the views and on vehicle_parent_class_id set here.
        initializations();
        // Requests the country codes with an empty driver_id and the literal "reg_id"; the popup
        // is built only when the answer arrives.
        loadCountriesCode("", "reg_id");
        showUserProfile();
        String driver_id = preferences.getString("driver_id", "");
        String registration_id = preferences.getString("registration_id", "");
        // Listens for intents with the action "unique_name". RECEIVER_NOT_EXPORTED keeps other
        // apps from delivering to it. It is removed either by onReceive itself or by onDestroy.
        ContextCompat.registerReceiver(getActivity(), mMessageReceiver, new IntentFilter("unique_name"),
                ContextCompat.RECEIVER_NOT_EXPORTED);
        // Sends the stored parent class id twice: as the class id, and as the vehicle id after the
        // int round trip in initializations. A stored "02" therefore goes out as "02" and "2".
        runAPILoadBrixlaneServices(driver_id, registration_id, vehicle_parent_class_id, String.valueOf(vehicle_id));
        verfication_number_again.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                preferences.getString("email", "");
                String number = preferences.getString("mobile_number", "");
                // Asking for a code for the number already stored only shows an alert. Any other
                // typed number is sent with the country code currently shown.
                if (number.equals(et_phonr_upfdate_profile.getText().toString())) {
                    HelperAlertDialogMessage.showAlertMessage(getContext(), "Verifiy Curent Number\nUsed Different Number");
                } else
                    send_otp(et_phonr_upfdate_profile.getText().toString(), country_code_profile.getText().toString());
            }
        });
        // Marks the screen as in the foreground with a synchronous commit. onStart sets the same
        // flag and onStop clears it.
        SharedPreferences.Editor editor;
        editor = preferences.edit();
        editor.putBoolean("is_app_in_foreground", true);
        editor.commit();
        return fragment_view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Set again on each start, because onStop clears it and onCreateView does not run again
        // while the view is kept.
        getActivity().getSharedPreferences("app_shared_preference", Context.MODE_PRIVATE).edit()
                .putBoolean("is_app_in_foreground", true).commit();
    }

    @Override
    public void onStop() {
        super.onStop();
        SharedPreferences.Editor editor;
        editor = getActivity().getSharedPreferences("app_shared_preference", Context.MODE_PRIVATE).edit();
        // Cleared whenever the fragment stops, so the flag is true only between onStart and
        // onStop.
        editor.putBoolean("is_app_in_foreground", false);
        editor.commit();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering throws if onReceive already removed the receiver; the empty catch keeps
        // that from breaking destruction.
        try {
            getActivity().unregisterReceiver(mMessageReceiver);
            Log.d("check_broadcast", "Broadcast New Ride Request is Unregistered from OnDestroy");
        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View v) {
        // Each case handles the view id that initializations attached this listener to.
        switch (v.getId()) {
            case R.id.country_code_profile:
                // The list exists once the country codes have loaded.
                if (country_pop_up != null) {
                    country_pop_up.show();
                }
                break;
            case R.id.iv_driver_pic:
                showPictureSelectionOptions();
                break;

            // The row and its icon toggle the same panel and flag, so either view can close what
            // the other opened.
            case R.id.rl_change_password:
                if (!is_drop_down_open) {
                    is_drop_down_open = true;
                    ll_password_fields.setVisibility(View.VISIBLE);
                } else {
                    is_drop_down_open = false;
                    ll_password_fields.setVisibility(View.GONE);
                }
                break;
            case R.id.iv_change_password:
                if (!is_drop_down_open) {
                    is_drop_down_open = true;
                    ll_password_fields.setVisibility(View.VISIBLE);
                } else {
                    is_drop_down_open = false;
                    ll_password_fields.setVisibility(View.GONE);
                }
                break;
            case R.id.rl_select_vehicle_class:
                // Cleared before a fresh vehicle popup is built and shown.
                is_pop_up_vehicle_type_clicked = false;
                showListPopUpMenuVehicleClass();
                break;

            case R.id.btn_update_profile:
                // Ids come from preferences. driver_vehicle_id falls back to "0" when none is
                // stored, and it is passed on as the vehicle id for the vehicle update.
                String driver_id = preferences.getString("driver_id", "");
                String registration_id = preferences.getString("registration_id", "");
                preferences.getString("mobile_number", "");
                String driver_vehicle_id = preferences.getString("driver_vehicle_id", "0");
                preferences.getString("email", "");
                String first_name = et_first_name.getText().toString();
                String last_name = et_last_name.getText().toString();
                String mobile_no = et_mobile_no.getText().toString();
                String old_password = et_old_password.getText().toString();
                String new_password = et_new_password.getText().toString();
                String bank_name = et_bank_name.getText().toString();
                String branch_name = et_branch_name.getText().toString();
                String account_name = et_account_name.getText().toString();
                String account_no = et_account_no.getText().toString();
                String license_no = et_licence_no.getText().toString();
                String plate_no = et_plate_no.getText().toString();
                String maker_model = et_vehicle_maker_model.getText().toString();
                String model_year = et_vehicle_model_year.getText().toString();
                // Stored number to compare with the phone field; a mismatch blocks saving through
                // show_num_not_verified.
                String s = preferences.getString("mobile_number", "");

                // Every text field listed here must be non-empty; the email, phone and
                // country-code fields are not part of this check. One blank entry, such as an
                // empty model year, leads to the enter-all-fields alert.
                if (first_name.length() > 0 && last_name.length() > 0 && mobile_no.length() > 0 && bank_name.length() > 0 && branch_name.length() > 0 && account_name.length() > 0 && account_no.length() > 0 && license_no.length() > 0 && plate_no.length() > 0 && maker_model.length() > 0 && model_year.length() > 0) {

                    // The password changes only when both fields are filled. When both are empty,
                    // empty strings are sent. One filled without the other, for example old "abc"
                    // and new empty, falls through to the alert below.
                    if (old_password.length() > 0 && new_password.length() > 0) {

                        // The phone field and et_mobile_no both start from mobile_number, but only
                        // the phone field is compared here and sent as the mobile number.
                        if (s.equals(et_phonr_upfdate_profile.getText().toString())) {
                            runAPIUpdateProfile(driver_id, registration_id, et_email_upfdate_profile.getText().toString(), first_name, last_name, et_phonr_upfdate_profile.getText().toString(),
                                    old_password, new_password, bank_name,
                                    branch_name, account_name, account_no, driver_picture_str, vehicle_class_id, driver_vehicle_id,
                                    license_no, plate_no, maker_model, model_year);
                        } else
                            show_num_not_verified();
                    } else if (old_password.length() <= 0 && new_password.length() <= 0) {
                        if (s.equals(et_phonr_upfdate_profile.getText().toString())) {
                            runAPIUpdateProfile(driver_id, registration_id, et_email_upfdate_profile.getText().toString(), first_name, last_name, et_phonr_upfdate_profile.getText().toString(),
                                    "",
                                    "", bank_name, branch_name, account_name, account_no, driver_picture_str, vehicle_class_id, driver_vehicle_id, license_no, plate_no, maker_model, model_year);
                        } else
                            show_num_not_verified();
                    } else {
                        // Reached when exactly one of the two password fields has text.
                        HelperAlertDialogMessage.showAlertMessage(getActivity(), getString(R.string.message_enter_all_fieds));
                    }
                } else {
                    // Reached when any required field is empty.
                    HelperAlertDialogMessage.showAlertMessage(getActivity(), getString(R.string.message_enter_all_fieds));
                }
                break;
        }
    }

    /**
     * Shown when the phone field no longer matches the stored mobile_number.
     */
    private void show_num_not_verified() {
        HelperAlertDialogMessage.showAlertMessage(getActivity(), "First Verifiy Your Number");
    }


    /**
     * Requests a one-time code for the number typed in the phone field. The number is sent under
     * the "email" key with a fixed registration_id of "d". On code "1000", the "data" value is
     * passed to VerifyMobileScreen as otp_code, together with the country code and the new number.
     */
    private void send_otp(String email, String country_code) {
        Map<String, String> map = new HashMap<>();
        map.put("email", email);
        map.put("country_code", country_code);
        map.put("device", "android");
        map.put("type", "driver");
        map.put("registration_id", "d");

        // Hidden again on every response path, including parse and network errors.
        progess_bar.setVisibility(View.VISIBLE);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, Constants.API_NAME_REQUEST_PASSWORD_RESET_CODE, new JSONObject(map),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject object) {
                        try {
                            JSONObject status_object = object.getJSONObject("status");
                            if (status_object.getString("code").equalsIgnoreCase("1000")) {
                                progess_bar.setVisibility(View.GONE);
                                String otp = object.getString("data");
                                // Reads the fields again when the response arrives, so
                                // VerifyMobileScreen receives any edits made while the request was
                                // pending.
                                startActivity(new Intent(getActivity(), VerifyMobileScreen.class).putExtra("otp_code", otp).putExtra("countrycode", country_code_profile.getText().toString()).putExtra("new_number", et_phonr_upfdate_profile.getText().toString()));
                            } else {
                                // Any other code shows the server's message as a toast.
                                Toast.makeText(getContext(), status_object.getString("message"), Toast.LENGTH_SHORT).show();
                                progess_bar.setVisibility(View.GONE);
                            }
                        } catch (JSONException e) {
                            progess_bar.setVisibility(View.GONE);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progess_bar.setVisibility(View.GONE);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                return headers;
            }
        };
        // Uses a 20 s timeout with one retry. Volley grows the timeout by the multiplier, so the
        // retry waits 20000 + 20000 × 1.0 = 40000 ms, and the POST may reach the server twice.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
        HelperRequestQueue.getRequestInstance(getContext()).addRequest(jsonObjectRequest);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For a gallery result, the full image is decoded from the returned Uri and then encoded.
        if (requestCode == Constants.REQUEST_CODE_GALLERY && resultCode == Activity.RESULT_OK && data != null) {
            Uri pic_uri = data.getData();
            try {
                bitmap_img = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), pic_uri);
                driver_picture_str = getStringImage(bitmap_img);
            } catch (IOException e) {
                e.printStackTrace();
            }
            iv_driver_pic.setImageURI(pic_uri);
            HelperToastMessage.showMessageToast(getActivity(), "Picture Is Attached!");
        } else if (requestCode == Constants.REQUEST_CODE_CAMERA && resultCode == Activity.RESULT_OK && data != null) {
            // Without an output Uri, the capture intent returns only a small preview bitmap here,
            // and that preview is what gets encoded and shown.
            bitmap_img = (Bitmap) data.getExtras().get("data");
            driver_picture_str = getStringImage(bitmap_img);
            HelperToastMessage.showMessageToast(getActivity(), "Picture Is Attached!");
            iv_driver_pic.setImageBitmap(bitmap_img);
        }
    }

    private void initializations() {
        // Paper must be initialised before the read from its book further down.
        Paper.init(getContext());
        rl_select_vehicle_class = fragment_view.findViewById(R.id.rl_select_vehicle_class);
        rl_change_password = fragment_view.findViewById(R.id.rl_change_password);
        ll_password_fields = fragment_view.findViewById(R.id.ll_password_fields);
        et_first_name = fragment_view.findViewById(R.id.et_first_name);
        et_last_name = fragment_view.findViewById(R.id.et_last_name);
        et_mobile_no = fragment_view.findViewById(R.id.et_mobile_no);
        et_old_password = fragment_view.findViewById(R.id.et_old_password);
        progess_bar = fragment_view.findViewById(R.id.progess_bar);
        progess_bar.setIndeterminate(true);
        // Tints the indeterminate spinner black by multiplying its colours.
        progess_bar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.color_black), PorterDuff.Mode.MULTIPLY);
        et_new_password = fragment_view.findViewById(R.id.et_new_password);
        et_bank_name = fragment_view.findViewById(R.id.et_bank_name);
        et_branch_name = fragment_view.findViewById(R.id.et_branch_name);
        et_account_name = fragment_view.findViewById(R.id.et_account_name);
        et_account_no = fragment_view.findViewById(R.id.et_account_no);
        et_licence_no = fragment_view.findViewById(R.id.et_licence_no);
        et_plate_no = fragment_view.findViewById(R.id.et_plate_no);
        et_vehicle_maker_model = fragment_view.findViewById(R.id.et_vehicle_maker_model);
        et_vehicle_model_year = fragment_view.findViewById(R.id.et_vehicle_model_year);
        iv_drop_down_up = fragment_view.findViewById(R.id.iv_drop_down_up);
        iv_driver_pic = fragment_view.findViewById(R.id.iv_driver_pic);
        iv_change_password = fragment_view.findViewById(R.id.iv_change_password);
        btn_update_profile = fragment_view.findViewById(R.id.btn_update_profile);
        verfication_number_again = fragment_view.findViewById(R.id.verfication_number_again);
        et_email_upfdate_profile = fragment_view.findViewById(R.id.et_email_upfdate_profile);
        // Starts with the password panel hidden, matching is_drop_down_open being false.
        ll_password_fields.setVisibility(View.GONE);

        et_phonr_upfdate_profile = fragment_view.findViewById(R.id.et_phonr_upfdate_profile);
        country_code_profile = fragment_view.findViewById(R.id.country_code_profile);
        tv_vehicle_name = fragment_view.findViewById(R.id.tv_vehicle_name);
        rl_change_password.setOnClickListener(this);
        iv_change_password.setOnClickListener(this);
        btn_update_profile.setOnClickListener(this);
        country_code_profile.setOnClickListener(this);
        iv_driver_pic.setOnClickListener(this);
        rl_select_vehicle_class.setOnClickListener(this);
        // With no key listener the country-code field cannot be typed into, so its value comes
        // from the stored preference or from the country popup.
        country_code_profile.setKeyListener(null);
        vehicle_classes_list = new ArrayList<>();
        vehicle_classes_name_list = new ArrayList<>();

        serviceList = new ArrayList<>();
        vehicles_name_list = new ArrayList<>();
        // Replaces the empty list made above with the stored one. The loops below need a list
        // stored earlier under "all_servies".
        serviceList = Paper.book().read("all_servies");
        // Copies names in list order, which is what lets onItemClick use one position for both
        // lists.
        for (int i = 0; i < serviceList.size(); i++) {
            vehicles_name_list.add(serviceList.get(i).getVehicle_name());
        }
        editor = preferences.edit();
        vehicle_class_id = preferences.getString("vehicle_class_id", "");
        vehicle_parent_class_id = preferences.getString("vehicle_parent_class_id", "");
        // Throws NumberFormatException when the stored parent id is empty or not a whole number,
        // so a numeric parent id must be stored before this screen opens.
        vehicle_id = Integer.parseInt(vehicle_parent_class_id);

        // Shows the name of the service whose vehicle id equals the stored parent id. If several
        // match, the last one wins; if none match, the label keeps its layout text.
        for (int i = 0; i < serviceList.size(); i++) {
            if (vehicle_parent_class_id.equals(serviceList.get(i).getVehicle_id())) {
                tv_vehicle_name.setText(serviceList.get(i).getVehicle_name());
            }
        }
    }

    private void showListPopUpMenuVehicleClass() {
        // Built anew on each tap from vehicles_name_list and anchored to the vehicle label. Being
        // modal, it takes all touches and closes on a touch outside it.
        listPopupWindow = new ListPopupWindow(getActivity());
        listPopupWindow.setAdapter(new ArrayAdapter<>(getActivity(), R.layout.single_view_vehicle_name, vehicles_name_list));
        listPopupWindow.setAnchorView(tv_vehicle_name);
        listPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        listPopupWindow.setModal(true);
        listPopupWindow.setOnItemClickListener(this);
        listPopupWindow.show();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Uses one position for the name list and serviceList, which line up because the names
        // were copied from serviceList in order. Only the local selection changes here; nothing is
        // sent until the update button is pressed.
        tv_vehicle_name.setText(vehicles_name_list.get(position));
        vehicle_class_id = serviceList.get(position).getVehicleClassAssigned();
        vehicle_parent_class_id = serviceList.get(position).getVehicle_id();
        listPopupWindow.dismiss();
    }

    private void showUserProfile() {
        // Local copy of the same store the field points to.
        SharedPreferences preferences = getActivity().getSharedPreferences("app_shared_preference", Context.MODE_PRIVATE);
        // Missing keys fill fields with empty strings, which the update check then treats as
        // unfilled.
        et_first_name.setText(preferences.getString("first_name", ""));
        et_last_name.setText(preferences.getString("last_name", ""));
        et_mobile_no.setText(preferences.getString("mobile_number", ""));
        et_bank_name.setText(preferences.getString("bank_name", ""));
        et_branch_name.setText(preferences.getString("branch_name", ""));
        et_account_name.setText(preferences.getString("account_name", ""));
        et_account_no.setText(preferences.getString("account_number", ""));
        et_licence_no.setText(preferences.getString("license_number", ""));
        et_plate_no.setText(preferences.getString("vehicle_reg_number", ""));
        et_vehicle_maker_model.setText(preferences.getString("vehicle_maker_model", ""));
        et_vehicle_model_year.setText(preferences.getString("vehicle_model_year", ""));
        et_email_upfdate_profile.setText(preferences.getString("email", ""));
        country_code_profile.setText(preferences.getString("mobile_country_code", ""));
        // The stored mobile_number fills both et_mobile_no and the phone field, so the two start
        // out equal.
        et_phonr_upfdate_profile.setText(preferences.getString("mobile_number", ""));
        // The thumbnail URL is the base URL joined with the stored picture name. Picasso shows the
        // placeholder while loading and the same drawable if loading fails.
        String driver_pic_url = Constants.IMAGES_URL_Thumb + preferences.getString("driver_picture_name", "");
        Picasso.get()
                .load(driver_pic_url)
                .placeholder(R.drawable.pic_profile_no_server)
                .error(R.drawable.pic_profile_no_server)
                .into(iv_driver_pic);
    }

    private void showPictureSelectionOptions() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(R.layout.custom_dialog_picture_option);
        final AlertDialog alertDialog = builder.create();
        // Shown before the lookups, since the dialog's custom layout is in place only after
        // show().
        alertDialog.show();
        ImageView imageView_gallery = alertDialog.findViewById(R.id.iv_select_gallery);
        ImageView imageView_camera = alertDialog.findViewById(R.id.iv_select_camera);
        imageView_gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both options dismiss the dialog before launching. Their results return through
                // onActivityResult under different request codes.
                if (alertDialog != null)
                    alertDialog.dismiss();
                Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(photoPickerIntent, Constants.REQUEST_CODE_GALLERY);
            }
        });
        imageView_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // alertDialog is final and assigned before the listeners, so this branch always
                // runs.
                if (alertDialog != null) {
                    alertDialog.dismiss();
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    startActivityForResult(intent, Constants.REQUEST_CODE_CAMERA);
                }
            }
        });
    }

    /**
     * Compresses at full JPEG quality and Base64-encodes without line breaks, so the result fits
     * in a single JSON string value.
     */
    public String getStringImage(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] imageBytes = baos.toByteArray();
        String encodedImage = Base64.encodeToString(imageBytes, Base64.NO_WRAP);
        return encodedImage;
    }


    /**
     * First step of the save chain. Its parameters shadow fields of the same names: inside it,
     * vehicle_id is the string driver_vehicle_id from preferences, not the int field, and
     * vehicle_class_id is the value at click time. The final parameters are captured for the
     * vehicle request.
     */
    private void runAPIUpdateProfile(String user_id, String registration_id, String email_address, String first_name, String last_name, String mobile_no, String old_password
            , String new_password, String bank_name, String branch_name, String account_name, String account_no, final String driver_picture_str,
                                     final String vehicle_class_id, String vehicle_id, final String license_no, final String plate_no, final String maker_model, final String model_year) {

        // HelperUpdateTLS runs only below API 21, and before this request is queued.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            HelperUpdateTLS.updateTLS(getActivity());
        }
        // Stays visible across all three requests. It is hidden only on a failure or after the
        // last response.
        progess_bar.setVisibility(View.VISIBLE);
        Map<String, String> params = new HashMap<>();
        params.put("email", email_address);
        params.put("password", new_password);
        params.put("password_old", old_password);
        params.put("first_name", first_name);
        params.put("last_name", last_name);
        // The same number is sent under both "mobile" and "mobile2".
        params.put("mobile2", mobile_no);
        params.put("mobile", mobile_no);
        params.put("type", "driver");
        // The picture goes out as "file". file2 to file5 are always empty, and payment_frequency
        // is always "Weekly".
        params.put("file", driver_picture_str);
        params.put("file2", "");
        params.put("file3", "");
        params.put("file4", "");
        params.put("file5", "");
        params.put("payment_bank", bank_name);
        params.put("payment_bank_branch", branch_name);
        params.put("payment_bank_account_name", account_name);
        params.put("payment_bank_account_number", account_no);
        params.put("payment_frequency", "Weekly");
        params.put("user_id", user_id);
        params.put("registration_id", registration_id);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, Constants.API_NAME_UPDATE_PROFILE, new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject object) {
                        Log.d("TAG", object.toString());
                        try {
                            JSONObject status_object = object.getJSONObject("status");
                            // On code "1000", every returned field is staged and then committed in
                            // one go. A missing key throws JSONException before commit, so none of
                            // them is stored and the chain stops.
                            if (status_object.getString("code").equals("1000")) {
                                JSONObject data_object = object.getJSONObject("data");
                                SharedPreferences.Editor editor;
                                editor = preferences.edit();
                                // driver_id is replaced with the id returned by the server.
                                editor.putString("driver_id", data_object.getString("id"));
                                editor.putString("first_name", data_object.getString("first_name"));
                                editor.putString("last_name", data_object.getString("last_name"));
                                editor.putString("mobile_number", data_object.getString("mobile"));
                                editor.putString("email",  data_object.getString("email"));
                                editor.putString("driver_picture_name", data_object.getString("picture"));
                                editor.putString("license_number", data_object.getString("vehicle_license_number"));
                                editor.putString("vehicle_reg_number", data_object.getString("vehicle_registration_number"));
                                editor.putString("vehicle_maker_model", data_object.getString("vehicle_maker_model"));
                                editor.putString("vehicle_model_year", data_object.getString("vehicle_year"));
                                // The vehicle and service steps write vehicle_class_id again, so
                                // the value from the last successful step is what remains.
                                editor.putString("vehicle_class_id", data_object.getString("vehicle_class_id"));
                                editor.putString("vehicle_type", data_object.getString("vehicle_type"));
                                editor.putString("bank_name", data_object.getString("payment_bank"));
                                editor.putString("branch_name", data_object.getString("payment_bank_branch"));
                                editor.putString("account_number", data_object.getString("payment_bank_account_number"));
                                editor.putString("account_name", data_object.getString("payment_bank_account_name"));
                                editor.commit();
                                // The vehicle step starts only after the profile values are
                                // committed.
                                runAPIUpdateDriverVehicle(user_id, registration_id, vehicle_class_id, vehicle_id, license_no, plate_no, maker_model, model_year);
                            } else {
                                progess_bar.setVisibility(View.GONE);
                                // Any other code shows the server's message and ends the chain.
                                HelperAlertDialogMessage.showAlertMessage(getActivity(),status_object.getString("message"));
                            }
                        } catch (JSONException e) {
                            // Shows the parse exception text and ends the chain.
                            HelperAlertDialogMessage.showAlertMessage(getActivity(), "" + e);
                            progess_bar.setVisibility(View.GONE);
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Shows the Volley error text and ends the chain.
                HelperAlertDialogMessage.showAlertMessage(getActivity(), "" + error);
                progess_bar.setVisibility(View.GONE);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        // Uses a 50 s timeout with one retry, so the retry waits 50000 + 50000 × 1.0 = 100000 ms.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1.0f));
        HelperRequestQueue.getRequestInstance(getActivity()).addRequest(jsonObjectRequest);
    }


    /**
     * Second step of the save chain. It sends the vehicle fields plus fixed values for type, air
     * conditioning, voice booking and card payment. On code "1000" it stores the returned
     * "vehicle" values and starts the service step.
     */
    private void runAPIUpdateDriverVehicle(String user_driver_id, String registration_id, String vehicle_class_id, String vehicle_id, String licence_no, String plate_no, String maker_model, final String model_year) {

        // HelperUpdateTLS runs only below API 21, and before this request is queued.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            HelperUpdateTLS.updateTLS(getActivity());
        }

        Map<String, String> params = new HashMap<>();
        params.put("vehicle_class_id", vehicle_class_id);
        params.put("vehicle_id", vehicle_id);
        params.put("vehicle_license_number", licence_no);
        params.put("vehicle_registration_number", plate_no);
        params.put("vehicle_maker_model", maker_model);
        params.put("vehicle_year", model_year);
        params.put("vehicle_type", "Painted");
        params.put("vehicle_air_conditioner_avail", "Yes");
        params.put("voice_booking", "No");
        params.put("payment_card", "Yes");
        params.put("device", "android");
        params.put("driver_id", user_driver_id);
        params.put("registration_id", registration_id);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, Constants.API_NAME_UPDATE_DRIVER_VEHICLE, new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject object) {
                        Log.d("TAG", object.toString());
                        try {
                            JSONObject status_object = object.getJSONObject("status");
                            if (status_object.getString("code").equals("1000")) {
                                JSONObject vehicle_data_object = object.getJSONObject("vehicle");
                                SharedPreferences.Editor editor;
                                editor = preferences.edit();
                                editor.putString("license_number", vehicle_data_object.getString("vehicle_license_number"));
                                editor.putString("vehicle_reg_number", vehicle_data_object.getString("vehicle_registration_number"));
                                editor.putString("vehicle_maker_model", vehicle_data_object.getString("vehicle_maker_model"));
                                editor.putString("vehicle_model_year", vehicle_data_object.getString("vehicle_year"));
                                editor.putString("vehicle_class_id", vehicle_data_object.getString("vehicle_class_id"));
                                // apply writes to disk in the background, but the in-memory values
                                // are visible to readers at once, so the next step does not wait.
                                editor.apply();
                                // Passes its own vehicle_id argument as the service step's third
                                // argument, which that step sends as "vehicle_id". The field
                                // vehicle_parent_class_id, which holds any popup choice, becomes
                                // the parent class id.
                                runAPIUpdateBrixlaneServices(user_driver_id, registration_id, vehicle_id, vehicle_class_id, vehicle_parent_class_id);
                            } else {
                                progess_bar.setVisibility(View.GONE);
                                HelperAlertDialogMessage.showAlertMessage(getActivity(), status_object.getString("message"));
                            }
                        } catch (JSONException e) {
                            // A parse error ends the chain with only the bar hidden and no
                            // message.
                            progess_bar.setVisibility(View.GONE);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error also ends the chain silently.
                progess_bar.setVisibility(View.GONE);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        // Same 50 s timeout and single retry as the profile step.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1.0f));
        HelperRequestQueue.getRequestInstance(getActivity()).addRequest(jsonObjectRequest);
    }

    //    Load all Brixlane services from server
    private void runAPILoadBrixlaneServices(String driver_id, String registration_id, String parent_vehicle_id, String current_vehicle_id) {

        // HelperUpdateTLS runs only below API 21, and before this request is queued.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            HelperUpdateTLS.updateTLS(getActivity());
        }
        progess_bar.setVisibility(View.VISIBLE);
        // Asks for services by parent class id and vehicle id. On success, each "data" entry
        // becomes a Vehicle appended to vehicle_classes_list, and its name is appended to
        // vehicle_classes_name_list.
        Map<String, String> params = new HashMap<>();
        params.put("vehicle_class_id", parent_vehicle_id);
        params.put("vehicle_id", current_vehicle_id);
        params.put("driver_id", driver_id);
        params.put("registration_id", registration_id);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, Constants.API_NAME_LOAD_BRIXLANE_SERVICES, new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject object) {
                        Log.d("TAG", object.toString());
                        try {
                            JSONObject status_object = object.getJSONObject("status");
                            if (status_object.getString("code").equals("1000")) {
                                JSONArray data_array = object.getJSONArray("data");
                                // Appends without clearing; a missing key in any entry throws,
                                // leaving the entries added so far in the list.
                                for (int i = 0; i < data_array.length(); i++) {
                                    JSONObject single_data_object = data_array.getJSONObject(i);
                                    String id = single_data_object.getString("id");
                                    String name = single_data_object.getString("name");
                                    String passengers = single_data_object.getString("number_of_passengers");
                                    String picture = single_data_object.getString("picture");
                                    vehicle_classes_list.add(new Vehicle(id, name, passengers, picture));
                                }
                                // Copies every name in the list, which matches the newly added
                                // vehicles as long as vehicle_classes_list was empty before this
                                // response.
                                for (int i = 0; i < vehicle_classes_list.size(); i++) {
                                    vehicle_classes_name_list.add(vehicle_classes_list.get(i).getName());
                                }
                                progess_bar.setVisibility(View.GONE);
                            } else {
                                // Any other code only hides the bar.
                                progess_bar.setVisibility(View.GONE);
                            }
                        } catch (JSONException e) {
                            progess_bar.setVisibility(View.GONE);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progess_bar.setVisibility(View.GONE);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        // Same 50 s timeout and single retry as the save requests.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1.0f));
        HelperRequestQueue.getRequestInstance(getActivity()).addRequest(jsonObjectRequest);
    }

    //Update Brixlane services on server
    private void runAPIUpdateBrixlaneServices(final String driver_id, String registration_id, String parent_vehicle_id, final String current_vehicle_class_id, String current_vehicle_parent_class_id) {
        // HelperUpdateTLS runs only below API 21, and before this request is queued.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            HelperUpdateTLS.updateTLS(getActivity());
        }
        // Final save step. It sends the chosen class id and parent class id, and the third
        // argument, which carries driver_vehicle_id, goes out as "vehicle_id".
        Map<String, String> params = new HashMap<>();
        params.put("device", "android");
        params.put("vehicle_id", parent_vehicle_id);
        params.put("vehicle_class_id", current_vehicle_class_id);
        params.put("vehicle_parent_class_id", current_vehicle_parent_class_id);
        params.put("driver_id", driver_id);
        params.put("registration_id", registration_id);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, Constants.API_NAME_UPDATE_BRIXLANE_SERVICE, new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject object) {
                        Log.d("TAG", object.toString());
                        try {
                            JSONObject status_object = object.getJSONObject("status");
                            if (status_object.getString("code").equals("1000")) {
                                SharedPreferences.Editor editor;
                                editor = preferences.edit();
                                // The class ids are stored only after the server accepts them.
                                editor.putString("vehicle_class_id", current_vehicle_class_id);
                                editor.putString("vehicle_parent_class_id", current_vehicle_parent_class_id);
                                String vehicle_name = "";
                                String vehicle_id_array[];
                                // Builds a comma-separated name list. For "3,7" the ids split into
                                // "3" and "7", and the result is the name returned for "3", a
                                // comma, then the name returned for "7". A single id yields one
                                // name.
                                if (current_vehicle_class_id.contains(",")) {
                                    vehicle_id_array = current_vehicle_class_id.split(",");
                                    for (int i = 0; i < vehicle_id_array.length; i++) {
                                        if (i == 0)
                                            vehicle_name = vehicle_name + Common.Get_Service_Name_ByID(vehicle_id_array[i], serviceList);
                                        else
                                            vehicle_name = vehicle_name + "," + Common.Get_Service_Name_ByID(vehicle_id_array[i], serviceList);
                                    }
                                } else {
                                    vehicle_name = Common.Get_Service_Name_ByID(current_vehicle_class_id, serviceList);
                                }

                                // Committed synchronously, so the values are on disk before the
                                // dialog can lead to MainScreen.
                                editor.putString("brixlane_services_name", vehicle_name);
                                editor.commit();
                                progess_bar.setVisibility(View.GONE);
                                // The whole update is stored even when the driver left the screen
                                // before the answers came; only then nothing is shown.
                                if (!isAdded()) {
                                    return;
                                }
                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme);
                                builder.setMessage(getString(R.string.message_profile_updated));
                                builder.setPositiveButton(R.string.text_Ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // OK opens MainScreen without animation and with
                                        // INTENT_EXTRA_from_setting set, then finishes the hosting
                                        // activity. Because the dialog cannot be cancelled, OK is
                                        // the only way out.
                                        Intent intent = new Intent(getActivity(), MainScreen.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                        intent.putExtra("INTENT_EXTRA_from_setting", true);
                                        startActivity(intent);
                                        getActivity().finish();
                                    }
                                });
                                builder.setCancelable(false);
                                builder.create().show();
                            } else {
                                // Any other code only hides the bar and shows no message.
                                progess_bar.setVisibility(View.GONE);
                            }
                        } catch (JSONException e) {
                            progess_bar.setVisibility(View.GONE);
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error_vol) {
                // Shows the Volley error message; the stored profile and vehicle values from the
                // earlier steps remain.
                Toast.makeText(getContext(),error_vol.getMessage(),Toast.LENGTH_SHORT).show();
                progess_bar.setVisibility(View.GONE);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        // Same 50 s timeout and single retry as the earlier steps.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1.0f));
        HelperRequestQueue.getRequestInstance(getActivity()).addRequest(jsonObjectRequest);
    }

    /* Broadcast that will give updates from background services like notification */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Acts only when receiver_status is "New Booking Received", app_life_status is
            // "app_life_status_foreground", and no request has been flagged yet. Both extras must
            // be present, because equals is called on them.
            if (intent.getStringExtra("receiver_status").equals("New Booking Received")) {
                if (intent.getStringExtra("app_life_status").equals("app_life_status_foreground")) { //app in foreground
                    if (!preferences.getBoolean("is_request_received", false)) { //no request received yet
                        try {
                            // Unregisters itself first so later broadcasts cannot start another
                            // swap; the unregister in onDestroy then throws and is caught there.
                            getActivity().unregisterReceiver(mMessageReceiver);
                            Log.d("check_broadcast", "Broadcast New Ride Request is Unregistered from receiver body");
                        } catch (Exception e) {
                        }
                        Log.d("app_state", "Foreground");
                        FragmentTransaction fragment_transaction = getActivity().getSupportFragmentManager().beginTransaction();
                        // Replaces whatever fills the main container with a new RequestScreen.
                        // commitAllowingStateLoss lets this run even after the activity has saved
                        // its state, but the change is then missing from that saved state.
                        fragment_transaction.replace(R.id.container_fragments_main_content, new RequestScreen());
                        fragment_transaction.commitAllowingStateLoss();
                    }
                }
            }
        }
    };


    /*  Get Country Code list */
    public void loadCountriesCode(String driver_id, String registration_id) {
        // Runs once per view creation. The popup is built only after a non-empty "data" array
        // arrives.
        Map<String, String> params = new HashMap<>();
        params.put("driver_id", driver_id);
        params.put("registration_id", registration_id);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, Constants.API_NAME_GET_COUNTRIES_CODE, new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject object) {
                        Log.d("TAG", object.toString());
                        try {
                            JSONObject status_object = object.getJSONObject("status");
                            if (status_object.getString("code").equalsIgnoreCase("1000")) {
                                JSONArray data_array = object.getJSONArray("data");
                                // A fresh list on each success, so the popup built below never
                                // shows codes from an earlier response.
                                country_codes_list = new ArrayList<>();
                                for (int i = 0; i < data_array.length(); i++) {
                                    JSONObject single_data_object = data_array.getJSONObject(i);
                                    String code = single_data_object.getString("code");
                                    country_codes_list.add(code);
                                }
                                // An empty array leaves country_pop_up as it was, which is null on
                                // the first load.
                                if (country_codes_list.size() > 0) {
                                    country_pop_up = new ListPopupWindow(getContext());
                                    country_pop_up.setAdapter(new ArrayAdapter<>(getContext(), R.layout.single_view_country_code, country_codes_list));
                                    country_pop_up.setAnchorView(country_code_profile);
                                    country_pop_up.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
                                    country_pop_up.setModal(true);
                                    country_pop_up.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                            // Apart from the stored value shown at start, this is
                                            // the only way the read-only field changes.
                                            country_code_profile.setText(country_codes_list.get(position));
                                            country_pop_up.dismiss();
                                        }
                                    });
                                }
                            }
                        } catch (JSONException e) {
                            // A parse error leaves any earlier popup in place, or none at all.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            // Network errors show no message, and the popup stays unbuilt.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        // Same 50 s timeout and single retry as the other server requests.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1.0f));
        HelperRequestQueue.getRequestInstance(getContext()).addRequest(jsonObjectRequest);
    }
}

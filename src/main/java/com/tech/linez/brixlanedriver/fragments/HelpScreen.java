/*
 * Shows a help page of twelve collapsible question-and-answer panels filled from a server, with
 * forms under some answers that send a support message. onCreateView binds every view, reads the
 * language, driver id and registration id from shared preferences, registers a broadcast receiver
 * and posts a request whose response fills the panels in array order. Date, time and place pickers
 * and a gallery-or-camera dialog fill form fields through callbacks, using string keys stored at
 * tap time to find the target field. A submit joins the form's texts with ", ", posts them with up
 * to three Base64 JPEG strings, and clears that form on success. The receiver swaps in
 * RequestScreen when a new booking arrives while the app is in the foreground.
 */
package com.tech.linez.brixlanedriver.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.codemybrainsout.placesearch.PlaceSearchDialog;
import com.tech.linez.brixlanedriver.R;
import com.tech.linez.brixlanedriver.custom_views.AppDatePicker;
import com.tech.linez.brixlanedriver.custom_views.AppTimePicker;
import com.tech.linez.brixlanedriver.interfaces.OnGetSelectedDate;
import com.tech.linez.brixlanedriver.interfaces.OnGetSelectedTime;
import com.tech.linez.brixlanedriver.utils.Constants;
import com.tech.linez.brixlanedriver.utils.HelperAlertDialogMessage;
import com.tech.linez.brixlanedriver.utils.HelperRequestQueue;
import com.tech.linez.brixlanedriver.utils.HelperToastMessage;
import com.tech.linez.brixlanedriver.utils.HelperUpdateTLS;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance takes every tap, date pick and time pick, so all routing is done by view id or by
 * the key fields set before a picker opens.
 */
public class HelpScreen extends Fragment implements View.OnClickListener, OnGetSelectedDate, OnGetSelectedTime {

    private View fragment_view;
    /**
     * Flag N is true only while answer panel N is shown. hideAllDropDowns resets all twelve, so at
     * most one is true at a time.
     */
    private boolean is_drop_down_ans_1_available, is_drop_down_ans_2_available, is_drop_down_ans_3_available, is_drop_down_ans_4_available, is_drop_down_ans_5_available, is_drop_down_ans_6_available, is_drop_down_ans_7_available, is_drop_down_ans_8_available, is_drop_down_ans_9_available, is_drop_down_ans_10_available, is_drop_down_ans_11_available, is_drop_down_ans_12_available;
    /**
     * Header N is tapped to toggle answer panel N; the numbers pair each header with its panel.
     */
    private RelativeLayout rl_drop_down_ques_1, rl_drop_down_ques_2, rl_drop_down_ques_3, rl_drop_down_ques_4, rl_drop_down_ques_5, rl_drop_down_ques_6, rl_drop_down_ques_7, rl_drop_down_ques_8, rl_drop_down_ques_9, rl_drop_down_ques_10, rl_drop_down_ques_11, rl_drop_down_ques_12;
    private RelativeLayout rl_drop_down_ans_1, rl_drop_down_ans_2, rl_drop_down_ans_3, rl_drop_down_ans_4, rl_drop_down_ans_5, rl_drop_down_ans_6, rl_drop_down_ans_7, rl_drop_down_ans_8, rl_drop_down_ans_9, rl_drop_down_ans_10, rl_drop_down_ans_11, rl_drop_down_ans_12;
    private TextView tv_ques_1, tv_ques_2, tv_ques_3, tv_ques_4, tv_ques_5, tv_ques_6, tv_ques_7, tv_ques_8, tv_ques_9, tv_ques_10, tv_ques_11, tv_ques_12;
    /**
     * The text of tv_ans_N is both the shown answer and the subject sent with form N, so it holds
     * whatever the load request last put there.
     */
    private TextView tv_ans_1, tv_ans_2, tv_ans_3, tv_ans_4, tv_ans_5, tv_ans_6, tv_ans_7, tv_ans_8, tv_ans_9, tv_ans_10, tv_ans_11, tv_ans_12;

    /**
     * Request code for the CALL_PHONE runtime permission; onRequestPermissionsResult only acts
     * when it gets this value back.
     */
    private static final int PERMISSION_ACCESS_CALL_PHONE_SERVIES = 9808;

    private Button btn_call_brixlane_support;
    private EditText et_help_4_field_1;
    private EditText et_help_4_field_2;
    private EditText et_help_4_field_3;
    private EditText et_help_4_field_4;
    /**
     * Tapping these image labels opens the picture dialog; once an image is stored, the label text
     * changes to the attached message.
     */
    private TextView tv_help_4_field_img_1;
    private TextView tv_help_4_field_img_2;
    private Button btn_help_4_submit;
    private EditText et_help_5_field_1;
    private Button btn_help_5_submit;
    private EditText et_help_6_field_1, et_help_6_field_2, et_help_6_field_3;
    private Button btn_help_6_submit;
    private EditText et_help_7_field_1, et_help_7_field_2, et_help_7_field_3, et_help_7_field_4, et_help_7_field_5;
    private Button btn_help_7_submit;
    private EditText et_help_9_field_1;
    private Button btn_help_9_submit;
    private EditText et_help_10_field_1, et_help_10_field_2, et_help_10_field_3, et_help_10_field_4, et_help_10_field_5;
    private Button btn_help_10_submit;
    private EditText et_help_11_field_1, et_help_11_field_2, et_help_11_field_3, et_help_11_field_4, et_help_11_field_5;
    private TextView tv_help_11_field_img_1, tv_help_11_field_img_2, tv_help_11_field_img_3;
    private Button btn_help_11_submit;
    /**
     * Filled from shared preferences in onCreateView, with "" when a key is missing, and sent
     * unchanged in every request.
     */
    private String selected_language;
    private String driver_id;
    private String registration_id;

    /**
     * Shown when a request starts; each response, parse error and network error path hides it
     * again.
     */
    ProgressBar progess_bar;

    /**
     * Key of the date field that opened the date picker; getSelectedDate writes to form 4 only for
     * "help_4_field_1" and to form 7 for any other value.
     */
    private String selected_date_field;
    /**
     * Key of the image slot that opened the picture dialog; onActivityResult hands it to
     * setSelectedPictureFile to pick the label and string to set.
     */
    private String selected_pic_upload_field;

    /**
     * Base64 JPEG text for form 4's two images, "" meaning no image. A non-empty image alone is
     * enough for form 4 to submit.
     */
    private String help_4_field_1_file="";
    private String help_4_field_2_file="";

    /**
     * Base64 JPEG text for form 11's three images, sent as file, file2 and file3.
     */
    private String help_11_field_1_file="";
    private String help_11_field_2_file="";
    private String help_11_field_3_file="";

    /**
     * No state is set here; all setup waits for onCreateView, which runs once the fragment has a
     * context.
     */
    public HelpScreen() {
        // Required empty public constructor
    }

    /**
     * Order matters: initializations must bind progess_bar and the question views before
     * runAPILoadHelpContents shows the bar and its response writes the texts. The language is read
     * before the request so the response can pick the right text.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment returns the view and the framework adds it to
        // the container.
        fragment_view = inflater.inflate(R.layout.fragment_help_screen, container, false);

        initializations();

        // The same preference file holds the login values read here, the foreground flag written
        // below and the is_request_received flag the receiver checks.
        SharedPreferences shared_preference = getActivity().getSharedPreferences("app_shared_preference", Context.MODE_PRIVATE);
        // Expected values are "fr" and "nl"; anything else, including "", makes the load response
        // use the default question and answer fields.
        selected_language = shared_preference.getString("language_identifier", "");
        driver_id = shared_preference.getString("driver_id", "");
        registration_id = shared_preference.getString("registration_id", "");

        //register a receiver for new ride request received
        ContextCompat.registerReceiver(getActivity(), mMessageReceiver, new IntentFilter("unique_name"), ContextCompat.RECEIVER_NOT_EXPORTED);

        //call api here to load help answers
        runAPILoadHelpContents(driver_id, registration_id);

        //put value in shared preference when it is active on screen
        SharedPreferences.Editor editor = shared_preference.edit();
        // This flag is set true when the view is created and in onStart, and reset to false in
        // onStop. Other code reading "is_app_in_foreground" depends on that pairing. commit writes
        // synchronously, so the value is stored before the method returns.
        editor.putBoolean("is_app_in_foreground", true);
        editor.commit();

        return fragment_view;
    }

    /**
     * onCreateView does not run again when the fragment comes back from stopped, for example after
     * the gallery or camera returns, so the foreground flag is set here as well.
     */
    @Override
    public void onStart() {
        super.onStart();
        // commit writes synchronously, so the flag is stored before onStart returns.
        getActivity().getSharedPreferences("app_shared_preference", Context.MODE_PRIVATE).edit()
                .putBoolean("is_app_in_foreground", true).commit();
    }

    /**
     * Pairs with onStart and onCreateView: the flag goes back to false whenever the fragment
     * leaves the screen.
     */
    @Override
    public void onStop() {
        super.onStop();

        //put value in shared preference when it is not active on screen
        SharedPreferences shared_preference = getActivity().getSharedPreferences("app_shared_preference", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shared_preference.edit();
        editor.putBoolean("is_app_in_foreground", false);
        editor.commit();
    }

    /**
     * Taps fall into five groups: question headers toggle answers, some fields open pickers, image
     * labels open the picture dialog, submit buttons send a form, and the call button starts a
     * call.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_drop_down_ques_1:
                // Toggle: when closed, every panel is hidden first and then this one is opened, so
                // opening panel 5 while 3 is open leaves only 5 shown. Tapping 5 again takes the
                // else branch and closes everything.
                if (is_drop_down_ans_1_available == false) {
                    hideAllDropDowns();
                    rl_drop_down_ans_1.setVisibility(View.VISIBLE);
                    is_drop_down_ans_1_available = true;
                } else {
                    hideAllDropDowns();
                    is_drop_down_ans_1_available = false;
                }
                break;
            case R.id.rl_drop_down_ques_2:
                if (is_drop_down_ans_2_available == false) {
                    hideAllDropDowns();
                    rl_drop_down_ans_2.setVisibility(View.VISIBLE);
                    is_drop_down_ans_2_available = true;
                } else {
                    hideAllDropDowns();
                    is_drop_down_ans_2_available = false;
                }
                break;
            case R.id.rl_drop_down_ques_3:
                if (is_drop_down_ans_3_available == false) {
                    hideAllDropDowns();
                    rl_drop_down_ans_3.setVisibility(View.VISIBLE);
                    is_drop_down_ans_3_available = true;
                } else {
                    hideAllDropDowns();
                    is_drop_down_ans_3_available = false;
                }
                break;
            case R.id.rl_drop_down_ques_4:
                if (is_drop_down_ans_4_available == false) {
                    hideAllDropDowns();
                    rl_drop_down_ans_4.setVisibility(View.VISIBLE);
                    is_drop_down_ans_4_available = true;
                } else {
                    hideAllDropDowns();
                    is_drop_down_ans_4_available = false;
                }
                break;
            case R.id.rl_drop_down_ques_5:
                if (is_drop_down_ans_5_available == false) {
                    hideAllDropDowns();
                    rl_drop_down_ans_5.setVisibility(View.VISIBLE);
                    is_drop_down_ans_5_available = true;
                } else {
                    hideAllDropDowns();
                    is_drop_down_ans_5_available = false;
                }
                break;
            case R.id.rl_drop_down_ques_6:
                if (is_drop_down_ans_6_available == false) {
                    hideAllDropDowns();
                    rl_drop_down_ans_6.setVisibility(View.VISIBLE);
                    is_drop_down_ans_6_available = true;
                } else {
                    hideAllDropDowns();
                    is_drop_down_ans_6_available = false;
                }
                break;
            case R.id.rl_drop_down_ques_7:
                if (is_drop_down_ans_7_available == false) {
                    hideAllDropDowns();
                    rl_drop_down_ans_7.setVisibility(View.VISIBLE);
                    is_drop_down_ans_7_available = true;
                } else {
                    hideAllDropDowns();
                    is_drop_down_ans_7_available = false;
                }
                break;
            case R.id.rl_drop_down_ques_8:
                if (is_drop_down_ans_8_available == false) {
                    hideAllDropDowns();
                    rl_drop_down_ans_8.setVisibility(View.VISIBLE);
                    is_drop_down_ans_8_available = true;
                } else {
                    hideAllDropDowns();
                    is_drop_down_ans_8_available = false;
                }
                break;
            case R.id.rl_drop_down_ques_9:
                if (is_drop_down_ans_9_available == false) {
                    hideAllDropDowns();
                    rl_drop_down_ans_9.setVisibility(View.VISIBLE);
                    is_drop_down_ans_9_available = true;
                } else {
                    hideAllDropDowns();
                    is_drop_down_ans_9_available = false;
                }
                break;
            case R.id.rl_drop_down_ques_10:
                if (is_drop_down_ans_10_available == false) {
                    hideAllDropDowns();
                    rl_drop_down_ans_10.setVisibility(View.VISIBLE);
                    is_drop_down_ans_10_available = true;
                } else {
                    hideAllDropDowns();
                    is_drop_down_ans_10_available = false;
                }
                break;
            case R.id.rl_drop_down_ques_11:
                if (is_drop_down_ans_11_available == false) {
                    hideAllDropDowns();
                    rl_drop_down_ans_11.setVisibility(View.VISIBLE);
                    is_drop_down_ans_11_available = true;
                } else {
                    hideAllDropDowns();
                    is_drop_down_ans_11_available = false;
                }
                break;
            case R.id.rl_drop_down_ques_12:
                if (is_drop_down_ans_12_available == false) {
                    hideAllDropDowns();
                    rl_drop_down_ans_12.setVisibility(View.VISIBLE);
                    is_drop_down_ans_12_available = true;
                } else {
                    hideAllDropDowns();
                    is_drop_down_ans_12_available = false;
                }
                break;
            // The key is set after show(), but the date arrives only after the user picks it, by
            // which time the key is already stored.
            case R.id.et_help_4_field_1:
                AppDatePicker newFragment_4_1 = new AppDatePicker();
                newFragment_4_1.setOnGetSelectedDateListener(HelpScreen.this);
                newFragment_4_1.show(getActivity().getSupportFragmentManager(), "datePicker");
                selected_date_field = "help_4_field_1";
                break;
            // The picture dialog returns at once; the image reaches onActivityResult much later,
            // and it reads this key to learn which slot to fill.
            case R.id.tv_help_4_field_img_1:
                showPictureSelectionOptions();
                selected_pic_upload_field="help_4_field_img_1";
                break;
            case R.id.tv_help_4_field_img_2:
                showPictureSelectionOptions();
                selected_pic_upload_field="help_4_field_img_2";
                break;
            // No key is stored because form 4 has the only time field; getSelectedTime always
            // writes to et_help_4_field_2.
            case R.id.et_help_4_field_2:
                AppTimePicker newFragment_4_2 = new AppTimePicker();
                newFragment_4_2.setOnGetSelectedTimeListener(HelpScreen.this);
                newFragment_4_2.show(getActivity().getSupportFragmentManager(), "time_picker");
                break;
            // Form 4 submits when any of its four texts or either image is non-empty; only length
            // is checked, so a single space counts as content.
            case R.id.btn_help_4_submit: {
                String field_1 = et_help_4_field_1.getText().toString();
                String field_2 = et_help_4_field_2.getText().toString();
                String field_3 = et_help_4_field_3.getText().toString();
                String field_4 = et_help_4_field_4.getText().toString();

                if (field_1.length() > 0 || field_2.length() > 0 || field_3.length() > 0 || field_4.length() > 0 || help_4_field_1_file.length()>0 || help_4_field_2_file.length()>0) {
                    // Empty fields still take their slot: "a", "", "b", "" become "a, , b, ".
                    String instruction_detail=field_1+", "+field_2+", "+field_3+", "+field_4;
                    // The third image slot is sent as "". The 4 tells the success handler to clear
                    // form 4.
                    runAPISubmitAnswer(tv_ans_4.getText().toString(), instruction_detail, help_4_field_1_file, help_4_field_2_file, "",4, driver_id, registration_id);
                } else {
                    HelperAlertDialogMessage.showAlertMessage(getContext(), getString(R.string.message_provide_info));
                }
                break;
            }
            // The single field only has to be non-empty; its text is sent as the body with no
            // joining.
            case R.id.btn_help_5_submit: {
                String s_5_field_1 = et_help_5_field_1.getText().toString();

                if (s_5_field_1.length() > 0) {
                    runAPISubmitAnswer(tv_ans_5.getText().toString(), s_5_field_1, "", "", "",5, driver_id, registration_id);
                } else {
                    HelperAlertDialogMessage.showAlertMessage(getContext(), getString(R.string.message_provide_info));
                }
                break;
            }
            // These string keys must match the cases in showPlacePickerDialog; a key with no case
            // drops the chosen place.
            case R.id.et_help_6_field_1:
                showPlacePickerDialog("help_6_field_1");
                break;
            case R.id.et_help_6_field_2:
                showPlacePickerDialog("help_6_field_2");
                break;
            // Any of the three texts enables the submit; all three are joined with ", " in order.
            case R.id.btn_help_6_submit: {
                String s_6_field_1 = et_help_6_field_1.getText().toString();
                String s_6_field_2 = et_help_6_field_2.getText().toString();
                String s_6_field_3 = et_help_6_field_3.getText().toString();

                if (s_6_field_1.length() > 0 || s_6_field_2.length() > 0 || s_6_field_3.length() > 0) {
                    String instruction_detail=s_6_field_1+", "+s_6_field_2+", "+s_6_field_3;
                    runAPISubmitAnswer(tv_ans_6.getText().toString(), instruction_detail, "", "", "",6, driver_id, registration_id);
                } else {
                    HelperAlertDialogMessage.showAlertMessage(getContext(), getString(R.string.message_provide_info));
                }
                break;
            }
            // Sets the key that makes getSelectedDate write into et_help_7_field_1, since any key
            // other than "help_4_field_1" goes there.
            case R.id.et_help_7_field_1:
                AppDatePicker newFragment_7_1 = new AppDatePicker();
                newFragment_7_1.setOnGetSelectedDateListener(HelpScreen.this);
                newFragment_7_1.show(getActivity().getSupportFragmentManager(), "datePicker");
                selected_date_field = "help_7_field_1";
                break;
            case R.id.et_help_7_field_2:
                showPlacePickerDialog("help_7_field_2");
                break;
            // The key "help_2_field_3" is the one showPlacePickerDialog maps to et_help_7_field_3,
            // so both strings must change together.
            case R.id.et_help_7_field_3:
                showPlacePickerDialog("help_2_field_3");
                break;
            // Five texts are read; any non-empty one allows the send, and the body always has four
            // ", " separators.
            case R.id.btn_help_7_submit: {
                String s_7_field_1 = et_help_7_field_1.getText().toString();
                String s_7_field_2 = et_help_7_field_2.getText().toString();
                String s_7_field_3 = et_help_7_field_3.getText().toString();
                String s_7_field_4 = et_help_7_field_4.getText().toString();
                String s_7_field_5 = et_help_7_field_5.getText().toString();

                if (s_7_field_1.length() > 0 || s_7_field_2.length() > 0 || s_7_field_3.length() > 0 || s_7_field_4.length() > 0 || s_7_field_5.length() > 0) {
                    String instruction_detail=s_7_field_1+", "+s_7_field_2+", "+s_7_field_3+", "+s_7_field_4+", "+s_7_field_5;
                    runAPISubmitAnswer(tv_ans_7.getText().toString(), instruction_detail, "", "", "",7, driver_id, registration_id);
                } else {
                    HelperAlertDialogMessage.showAlertMessage(getContext(), getString(R.string.message_provide_info));
                }
                break;
            }
            // Same rule as form 5: a single non-empty text becomes the body.
            case R.id.btn_help_9_submit: {
                String s_9_field_1 = et_help_9_field_1.getText().toString();

                if (s_9_field_1.length() > 0) {
                    runAPISubmitAnswer(tv_ans_9.getText().toString(), s_9_field_1, "", "", "",9, driver_id, registration_id);
                } else {
                    HelperAlertDialogMessage.showAlertMessage(getContext(), getString(R.string.message_provide_info));
                }
                break;
            }
            // A tap here has no action, so the field just takes typed text even though it has a
            // click listener.
            case R.id.et_help_10_field_1:
                break;
            case R.id.et_help_10_field_2:
                showPlacePickerDialog("help_10_field_2");
                break;
            case R.id.et_help_10_field_3:
                showPlacePickerDialog("help_10_field_3");
                break;
            // Any of the five texts enables the send; the body keeps an empty slot for each blank
            // field.
            case R.id.btn_help_10_submit: {
                String f_10_1 = et_help_10_field_1.getText().toString();
                String f_10_2 = et_help_10_field_2.getText().toString();
                String f_10_3 = et_help_10_field_3.getText().toString();
                String f_10_4 = et_help_10_field_4.getText().toString();
                String f_10_5 = et_help_10_field_5.getText().toString();

                if (f_10_1.length() > 0 || f_10_2.length() > 0 || f_10_3.length() > 0 || f_10_4.length() > 0 || f_10_5.length() > 0) {
                    String instruction_detail=f_10_1+", "+f_10_2+", "+f_10_3+", "+f_10_4+", "+f_10_5;
                    runAPISubmitAnswer(tv_ans_10.getText().toString(), instruction_detail, "", "", "",10, driver_id, registration_id);
                } else {
                    HelperAlertDialogMessage.showAlertMessage(getContext(), getString(R.string.message_provide_info));
                }
                break;
            }
            // Only fields 2 and 3 of form 11 open the place picker; the rest are typed.
            case R.id.et_help_11_field_2:
                showPlacePickerDialog("help_11_field_2");
                break;
            case R.id.et_help_11_field_3:
                showPlacePickerDialog("help_11_field_3");
                break;
            // Form 11 has three image slots, each with its own key for setSelectedPictureFile.
            case R.id.tv_help_11_field_img_1:
                showPictureSelectionOptions();
                selected_pic_upload_field="help_11_field_img_1";
                break;
            case R.id.tv_help_11_field_img_2:
                showPictureSelectionOptions();
                selected_pic_upload_field="help_11_field_img_2";
                break;
            case R.id.tv_help_11_field_img_3:
                showPictureSelectionOptions();
                selected_pic_upload_field="help_11_field_img_3";
                break;
            // Any text or any of the three images enables the send; all three image strings go
            // out, "" where no image was picked.
            case R.id.btn_help_11_submit: {
                String f_11_1 = et_help_11_field_1.getText().toString();
                String f_11_2 = et_help_11_field_2.getText().toString();
                String f_11_3 = et_help_11_field_3.getText().toString();
                String f_11_4 = et_help_11_field_4.getText().toString();
                String f_11_5 = et_help_11_field_5.getText().toString();

                if (f_11_1.length() > 0 || f_11_2.length() > 0 || f_11_3.length() > 0 || f_11_4.length() > 0 || f_11_5.length() > 0 || help_11_field_1_file.length()>0 || help_11_field_2_file.length()>0 || help_11_field_3_file.length()>0) {
                    String instruction_detail=f_11_1+", "+f_11_2+", "+f_11_3+", "+f_11_4+", "+f_11_5;
                    runAPISubmitAnswer(tv_ans_11.getText().toString(), instruction_detail, help_11_field_1_file, help_11_field_2_file, help_11_field_3_file,11, driver_id, registration_id);

                } else {
                    HelperAlertDialogMessage.showAlertMessage(getContext(), getString(R.string.message_provide_info));
                }
                break;
            }
            // From API 23 CALL_PHONE must be granted at run time; on older versions it is granted
            // at install, so the call starts directly.
            case R.id.btn_call_brixlane_support:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        // The permission result comes back through this fragment's
                        // onRequestPermissionsResult, matched by PERMISSION_ACCESS_CALL_PHONE_SERVIES.
                        requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, PERMISSION_ACCESS_CALL_PHONE_SERVIES);
                    } else {
                        emergency_call("+31000000000");
                    }
                } else {
                    emergency_call("+31000000000");
                }
                break;
        }
    }

    /**
     * Only the first grant result is checked because one permission is asked for; an empty array,
     * as when the prompt is cancelled, is handled as a denial.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSION_ACCESS_CALL_PHONE_SERVIES) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                emergency_call("+31000000000");
            } else {
                HelperAlertDialogMessage.showAlertMessage(getContext(), getString(R.string.emergency_call_permission));
            }
            return;
        }
    }

    //method to make emergency call
    private void emergency_call(String phone_number) {
        // ACTION_CALL places the call without the dialer step and needs CALL_PHONE. Any exception,
        // such as a SecurityException or no activity to handle the intent, is shown in an alert
        // with its message.
        try {
            // Uri.parse needs the "tel:" scheme for the phone app to take the intent.
            String uri = "tel:" + phone_number;
            Intent intent = new Intent(Intent.ACTION_CALL);
            intent.setData(Uri.parse(uri));
            startActivity(intent);

        } catch (Exception e) {
            HelperAlertDialogMessage.showAlertMessage(getContext(), e.getMessage());
        }
    }

    /**
     * Cancelled results and unknown request codes fall through both branches and change nothing,
     * so the slot keeps any image it had.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The gallery pick is started in showPictureSelectionOptions. The image is loaded from the
        // returned content URI. An IOException is only printed, so no field is marked as attached.
        if (requestCode == Constants.REQUEST_CODE_GALLERY && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                Uri filePath = data.getData();
                try {
                    // getBitmap loads the picked image at full size before it is scaled down to at
                    // most 300 px per side.
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), filePath);
                    Bitmap resized_bitmap = getResizedBitmap(bitmap, 300);
                    String string_image_in_base64 = getStringImage(resized_bitmap);
                    HelperToastMessage.showMessageToast(getActivity(), getString(R.string.text_image_attached));
                    setSelectedPictureFile(selected_pic_upload_field, string_image_in_base64);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == Constants.REQUEST_CODE_CAMERA && resultCode == Activity.RESULT_OK) {
            if (data != null) {

                // Without an output URI the camera app returns a small bitmap in the "data" extra,
                // which is used directly.
                Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                Bitmap resized_bitmap = getResizedBitmap(bitmap, 300);
                String string_image_in_base64 = getStringImage(resized_bitmap);
                HelperToastMessage.showMessageToast(getActivity(), getString(R.string.text_image_attached));
                setSelectedPictureFile(selected_pic_upload_field, string_image_in_base64);
            }
        }
    }

    /**
     * The key was stored by onClick before the picker opened; only "help_4_field_1" goes to form
     * 4.
     */
    @Override
    public void getSelectedDate(String selected_date) {
        if (selected_date_field.equals("help_4_field_1")) {
            et_help_4_field_1.setText(selected_date);
        } else {
            et_help_7_field_1.setText(selected_date);
        }
    }

    /**
     * Form 4 has the only time field, so no key is needed.
     */
    @Override
    public void getSelectedTime(String selected_time) {
        et_help_4_field_2.setText(selected_time);
    }

    /**
     * Must run after fragment_view is inflated. It binds every view, tints the progress bar,
     * registers this fragment as the click listener and starts with all answers collapsed.
     */
    private void initializations(){
        rl_drop_down_ques_1 = fragment_view.findViewById(R.id.rl_drop_down_ques_1);
        rl_drop_down_ques_2 = fragment_view.findViewById(R.id.rl_drop_down_ques_2);
        rl_drop_down_ques_3 = fragment_view.findViewById(R.id.rl_drop_down_ques_3);
        rl_drop_down_ques_4 = fragment_view.findViewById(R.id.rl_drop_down_ques_4);
        rl_drop_down_ques_5 = fragment_view.findViewById(R.id.rl_drop_down_ques_5);
        rl_drop_down_ques_6 = fragment_view.findViewById(R.id.rl_drop_down_ques_6);
        rl_drop_down_ques_7 = fragment_view.findViewById(R.id.rl_drop_down_ques_7);
        rl_drop_down_ques_8 = fragment_view.findViewById(R.id.rl_drop_down_ques_8);
        rl_drop_down_ques_9 = fragment_view.findViewById(R.id.rl_drop_down_ques_9);
        rl_drop_down_ques_10 = fragment_view.findViewById(R.id.rl_drop_down_ques_10);
        rl_drop_down_ques_11 = fragment_view.findViewById(R.id.rl_drop_down_ques_11);
        rl_drop_down_ques_12 = fragment_view.findViewById(R.id.rl_drop_down_ques_12);

        rl_drop_down_ans_1 = fragment_view.findViewById(R.id.rl_drop_down_ans_1);
        rl_drop_down_ans_2 = fragment_view.findViewById(R.id.rl_drop_down_ans_2);
        rl_drop_down_ans_3 = fragment_view.findViewById(R.id.rl_drop_down_ans_3);
        rl_drop_down_ans_4 = fragment_view.findViewById(R.id.rl_drop_down_ans_4);
        rl_drop_down_ans_5 = fragment_view.findViewById(R.id.rl_drop_down_ans_5);
        rl_drop_down_ans_6 = fragment_view.findViewById(R.id.rl_drop_down_ans_6);
        rl_drop_down_ans_7 = fragment_view.findViewById(R.id.rl_drop_down_ans_7);
        rl_drop_down_ans_8 = fragment_view.findViewById(R.id.rl_drop_down_ans_8);
        rl_drop_down_ans_9 = fragment_view.findViewById(R.id.rl_drop_down_ans_9);
        rl_drop_down_ans_10 = fragment_view.findViewById(R.id.rl_drop_down_ans_10);
        rl_drop_down_ans_11 = fragment_view.findViewById(R.id.rl_drop_down_ans_11);
        rl_drop_down_ans_12 = fragment_view.findViewById(R.id.rl_drop_down_ans_12);

        tv_ques_1 = fragment_view.findViewById(R.id.tv_ques_1);
        tv_ques_2 = fragment_view.findViewById(R.id.tv_ques_2);
        tv_ques_3 = fragment_view.findViewById(R.id.tv_ques_3);
        tv_ques_4 = fragment_view.findViewById(R.id.tv_ques_4);
        tv_ques_5 = fragment_view.findViewById(R.id.tv_ques_5);
        tv_ques_6 = fragment_view.findViewById(R.id.tv_ques_6);
        tv_ques_7 = fragment_view.findViewById(R.id.tv_ques_7);
        tv_ques_8 = fragment_view.findViewById(R.id.tv_ques_8);
        tv_ques_9 = fragment_view.findViewById(R.id.tv_ques_9);
        tv_ques_10 = fragment_view.findViewById(R.id.tv_ques_10);
        tv_ques_11 = fragment_view.findViewById(R.id.tv_ques_11);
        tv_ques_12 = fragment_view.findViewById(R.id.tv_ques_12);

        tv_ans_1 = fragment_view.findViewById(R.id.tv_ans_1);
        tv_ans_2 = fragment_view.findViewById(R.id.tv_ans_2);
        tv_ans_3 = fragment_view.findViewById(R.id.tv_ans_3);
        tv_ans_4 = fragment_view.findViewById(R.id.tv_ans_4);
        tv_ans_5 = fragment_view.findViewById(R.id.tv_ans_5);
        tv_ans_6 = fragment_view.findViewById(R.id.tv_ans_6);
        tv_ans_7 = fragment_view.findViewById(R.id.tv_ans_7);
        tv_ans_8 = fragment_view.findViewById(R.id.tv_ans_8);
        tv_ans_9 = fragment_view.findViewById(R.id.tv_ans_9);
        tv_ans_10 = fragment_view.findViewById(R.id.tv_ans_10);
        tv_ans_11 = fragment_view.findViewById(R.id.tv_ans_11);
        tv_ans_12 = fragment_view.findViewById(R.id.tv_ans_12);

        btn_call_brixlane_support = fragment_view.findViewById(R.id.btn_call_brixlane_support);

        et_help_4_field_1 = fragment_view.findViewById(R.id.et_help_4_field_1);
        et_help_4_field_2 = fragment_view.findViewById(R.id.et_help_4_field_2);
        et_help_4_field_3 = fragment_view.findViewById(R.id.et_help_4_field_3);
        et_help_4_field_4 = fragment_view.findViewById(R.id.et_help_4_field_4);
        tv_help_4_field_img_1 = fragment_view.findViewById(R.id.tv_help_4_field_img_1);
        tv_help_4_field_img_2 = fragment_view.findViewById(R.id.tv_help_4_field_img_2);
        btn_help_4_submit = fragment_view.findViewById(R.id.btn_help_4_submit);


        et_help_5_field_1 = fragment_view.findViewById(R.id.et_help_5_field_1);
        btn_help_5_submit = fragment_view.findViewById(R.id.btn_help_5_submit);

        et_help_6_field_1 = fragment_view.findViewById(R.id.et_help_6_field_1);
        et_help_6_field_2 = fragment_view.findViewById(R.id.et_help_6_field_2);
        et_help_6_field_3 = fragment_view.findViewById(R.id.et_help_6_field_3);
        btn_help_6_submit = fragment_view.findViewById(R.id.btn_help_6_submit);

        et_help_7_field_1 = fragment_view.findViewById(R.id.et_help_7_field_1);
        et_help_7_field_2 = fragment_view.findViewById(R.id.et_help_7_field_2);
        et_help_7_field_3 = fragment_view.findViewById(R.id.et_help_7_field_3);
        et_help_7_field_4 = fragment_view.findViewById(R.id.et_help_7_field_4);
        et_help_7_field_5 = fragment_view.findViewById(R.id.et_help_7_field_5);
        btn_help_7_submit = fragment_view.findViewById(R.id.btn_help_7_submit);

        et_help_9_field_1 = fragment_view.findViewById(R.id.et_help_9_field_1);
        btn_help_9_submit = fragment_view.findViewById(R.id.btn_help_9_submit);

        et_help_10_field_1 = fragment_view.findViewById(R.id.et_help_10_field_1);
        et_help_10_field_2 = fragment_view.findViewById(R.id.et_help_10_field_2);
        et_help_10_field_3 = fragment_view.findViewById(R.id.et_help_10_field_3);
        et_help_10_field_4 = fragment_view.findViewById(R.id.et_help_10_field_4);
        et_help_10_field_5 = fragment_view.findViewById(R.id.et_help_10_field_5);
        btn_help_10_submit = fragment_view.findViewById(R.id.btn_help_10_submit);

        et_help_11_field_1 = fragment_view.findViewById(R.id.et_help_11_field_1);
        et_help_11_field_2 = fragment_view.findViewById(R.id.et_help_11_field_2);
        et_help_11_field_3 = fragment_view.findViewById(R.id.et_help_11_field_3);
        et_help_11_field_4 = fragment_view.findViewById(R.id.et_help_11_field_4);
        et_help_11_field_5 = fragment_view.findViewById(R.id.et_help_11_field_5);
        tv_help_11_field_img_1 = fragment_view.findViewById(R.id.tv_help_11_field_img_1);
        tv_help_11_field_img_2 = fragment_view.findViewById(R.id.tv_help_11_field_img_2);
        tv_help_11_field_img_3 = fragment_view.findViewById(R.id.tv_help_11_field_img_3);
        btn_help_11_submit = fragment_view.findViewById(R.id.btn_help_11_submit);


        progess_bar = fragment_view.findViewById(R.id.progess_bar);
        progess_bar.setIndeterminate(true);
        // MULTIPLY with the black colour darkens the spinner drawable.
        progess_bar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.color_black), PorterDuff.Mode.MULTIPLY);

        //register onclick listener for question view
        rl_drop_down_ques_1.setOnClickListener(this);
        // Every header shares the one onClick, which tells them apart by view id.
        rl_drop_down_ques_2.setOnClickListener(this);
        rl_drop_down_ques_3.setOnClickListener(this);
        rl_drop_down_ques_4.setOnClickListener(this);
        rl_drop_down_ques_5.setOnClickListener(this);
        rl_drop_down_ques_6.setOnClickListener(this);
        rl_drop_down_ques_7.setOnClickListener(this);
        rl_drop_down_ques_8.setOnClickListener(this);
        rl_drop_down_ques_9.setOnClickListener(this);
        rl_drop_down_ques_10.setOnClickListener(this);
        rl_drop_down_ques_11.setOnClickListener(this);
        rl_drop_down_ques_12.setOnClickListener(this);

        // Forms 4, 5, 6, 7, 9, 10 and 11 have submit buttons; the other answers are text only.
        btn_help_4_submit.setOnClickListener(this);
        btn_help_5_submit.setOnClickListener(this);
        btn_help_6_submit.setOnClickListener(this);
        btn_help_7_submit.setOnClickListener(this);
        btn_help_9_submit.setOnClickListener(this);
        btn_help_10_submit.setOnClickListener(this);
        btn_help_11_submit.setOnClickListener(this);

        // Only these fields react to taps by opening pickers; the other fields take typed text.
        et_help_4_field_1.setOnClickListener(this);
        et_help_4_field_2.setOnClickListener(this);
        et_help_6_field_1.setOnClickListener(this);
        et_help_6_field_2.setOnClickListener(this);
        et_help_7_field_1.setOnClickListener(this);
        et_help_7_field_2.setOnClickListener(this);
        et_help_7_field_3.setOnClickListener(this);
        et_help_10_field_1.setOnClickListener(this);
        et_help_10_field_2.setOnClickListener(this);
        et_help_10_field_3.setOnClickListener(this);
        et_help_11_field_2.setOnClickListener(this);
        et_help_11_field_3.setOnClickListener(this);

        tv_help_4_field_img_1.setOnClickListener(this);
        tv_help_4_field_img_2.setOnClickListener(this);
        tv_help_11_field_img_1.setOnClickListener(this);
        tv_help_11_field_img_2.setOnClickListener(this);
        tv_help_11_field_img_3.setOnClickListener(this);

        btn_call_brixlane_support.setOnClickListener(this);

        // Starts with every answer hidden and every flag false, matching the toggle logic in
        // onClick.
        hideAllDropDowns();
    }

    /**
     * Collapses every answer and clears every flag. onClick calls it before opening any panel,
     * which keeps at most one answer open.
     */
    private void hideAllDropDowns() {
        rl_drop_down_ans_1.setVisibility(View.GONE);
        rl_drop_down_ans_2.setVisibility(View.GONE);
        rl_drop_down_ans_3.setVisibility(View.GONE);
        rl_drop_down_ans_4.setVisibility(View.GONE);
        rl_drop_down_ans_5.setVisibility(View.GONE);
        rl_drop_down_ans_6.setVisibility(View.GONE);
        rl_drop_down_ans_7.setVisibility(View.GONE);
        rl_drop_down_ans_8.setVisibility(View.GONE);
        rl_drop_down_ans_9.setVisibility(View.GONE);
        rl_drop_down_ans_10.setVisibility(View.GONE);
        rl_drop_down_ans_11.setVisibility(View.GONE);
        rl_drop_down_ans_12.setVisibility(View.GONE);

        is_drop_down_ans_1_available = false;
        is_drop_down_ans_2_available = false;
        is_drop_down_ans_3_available = false;
        is_drop_down_ans_4_available = false;
        is_drop_down_ans_5_available = false;
        is_drop_down_ans_6_available = false;
        is_drop_down_ans_7_available = false;
        is_drop_down_ans_8_available = false;
        is_drop_down_ans_9_available = false;
        is_drop_down_ans_10_available = false;
        is_drop_down_ans_11_available = false;
        is_drop_down_ans_12_available = false;
    }

    /**********************************
     ************ Picture Messages ****************
     *********************************/
    // Code to convert Image into String
    public String getStringImage(Bitmap bmp) {
        // The bitmap is scaled to at most 300 px again, which keeps the size of an already scaled
        // 300×200 image. JPEG quality 30 keeps the text small, and NO_WRAP gives one line with no
        // newlines for the JSON body.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp = getResizedBitmap(bmp, 300);
        bmp.compress(Bitmap.CompressFormat.JPEG, 30, baos);
        byte[] imageBytes = baos.toByteArray();

        String encodedImage = Base64.encodeToString(imageBytes, Base64.NO_WRAP);
        return encodedImage;
    }

    /**
     * The longer side becomes maxSize and the other keeps the ratio: 1200×800 gives ratio 1.5 and
     * becomes 300×200; 800×1200 becomes 200×300; a square goes to the else branch as 300×300.
     * Smaller images are scaled up, so 150×100 becomes 300×200.
     */
    public Bitmap getResizedBitmap(Bitmap image, int maxSize) {
        int width = image.getWidth();
        int height = image.getHeight();

        float bitmapRatio = (float) width / (float) height;
        if (bitmapRatio > 1) {
            width = maxSize;
            // The int cast truncates: 1000×333 has ratio about 3.003, so the height is 99.9,
            // stored as 99.
            height = (int) (width / bitmapRatio);
        } else {
            height = maxSize;
            width = (int) (height * bitmapRatio);
        }
        return Bitmap.createScaledBitmap(image, width, height, true);
    }

    /**
     * The key is captured by the listener, so the chosen place name is routed to the field that
     * opened the dialog; a key with no case is ignored.
     */
    private void showPlacePickerDialog(final String selected_field_name) {
        final PlaceSearchDialog something = new PlaceSearchDialog.Builder(getActivity())
                .setLocationNameListener(new PlaceSearchDialog.LocationNameListener() {
                    @Override
                    public void locationName(String locationName) {

                        switch (selected_field_name) {
                            case "help_6_field_1":
                                et_help_6_field_1.setText(locationName);
                                break;
                            case "help_6_field_2":
                                et_help_6_field_2.setText(locationName);
                                break;
                            case "help_7_field_2":
                                et_help_7_field_2.setText(locationName);
                                break;
                            case "help_2_field_3":
                                et_help_7_field_3.setText(locationName);
                                break;
                            case "help_10_field_2":
                                et_help_10_field_2.setText(locationName);
                                break;
                            case "help_10_field_3":
                                et_help_10_field_3.setText(locationName);
                                break;
                            case "help_11_field_2":
                                et_help_11_field_2.setText(locationName);
                                break;
                            case "help_11_field_3":
                                et_help_11_field_3.setText(locationName);
                                break;
                        }

                    }
                })
                .build();
        something.show();
    }

    /**
     * The dialog's views exist only after show(), so the two icons are looked up after it; each
     * icon closes the dialog and starts an activity whose result reaches onActivityResult.
     */
    private void showPictureSelectionOptions() {
        //Creating alert
        final AlertDialog.Builder dialog_builder = new AlertDialog.Builder(getActivity());
        dialog_builder.setView(R.layout.custom_dialog_picture_option);
        final AlertDialog alertDialog = dialog_builder.create();
        alertDialog.show();

        ImageView iv_select_gallery = alertDialog.findViewById(R.id.iv_select_gallery);
        ImageView iv_select_camera = alertDialog.findViewById(R.id.iv_select_camera);

        iv_select_gallery.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The gallery intent asks for any image type. Its result comes back with
                // REQUEST_CODE_GALLERY.
                if (alertDialog != null) {
                    alertDialog.dismiss();
                }

                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(intent, Constants.REQUEST_CODE_GALLERY);
            }
        });

        iv_select_camera.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The camera intent is started only inside this check, unlike the gallery branch.
                // Its result uses REQUEST_CODE_CAMERA.
                if (alertDialog != null) {
                    alertDialog.dismiss();
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    startActivityForResult(intent, Constants.REQUEST_CODE_CAMERA);
                }
            }
        });
    }

    /**
     * Position 0 fills header and answer 1, up to 11 for panel 12; higher positions are ignored.
     * Answers are parsed as HTML, in compact mode from API 24 and with the one-argument call
     * before that.
     */
    private void showHelpContent(int question_pos, String question, String answer) {
        switch (question_pos) {
            case 0:
                tv_ques_1.setText(question);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                    tv_ans_1.setText(Html.fromHtml(answer, Html.FROM_HTML_MODE_COMPACT));
                } else{
                    tv_ans_1.setText(Html.fromHtml(answer));
                }
                break;
            case 1:
                tv_ques_2.setText(question);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                    tv_ans_2.setText(Html.fromHtml(answer, Html.FROM_HTML_MODE_COMPACT));
                } else{
                    tv_ans_2.setText(Html.fromHtml(answer));
                }
                break;
            case 2:
                tv_ques_3.setText(question);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                    tv_ans_3.setText(Html.fromHtml(answer, Html.FROM_HTML_MODE_COMPACT));
                } else{
                    tv_ans_3.setText(Html.fromHtml(answer));
                }
                break;
            case 3:
                tv_ques_4.setText(question);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                    tv_ans_4.setText(Html.fromHtml(answer, Html.FROM_HTML_MODE_COMPACT));
                } else{
                    tv_ans_4.setText(Html.fromHtml(answer));
                }
                break;
            case 4:
                tv_ques_5.setText(question);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                    tv_ans_5.setText(Html.fromHtml(answer, Html.FROM_HTML_MODE_COMPACT));
                } else{
                    tv_ans_5.setText(Html.fromHtml(answer));
                }
                break;
            case 5:
                tv_ques_6.setText(question);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                    tv_ans_6.setText(Html.fromHtml(answer, Html.FROM_HTML_MODE_COMPACT));
                } else{
                    tv_ans_6.setText(Html.fromHtml(answer));
                }
                break;
            case 6:
                tv_ques_7.setText(question);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                    tv_ans_7.setText(Html.fromHtml(answer, Html.FROM_HTML_MODE_COMPACT));
                } else{
                    tv_ans_7.setText(Html.fromHtml(answer));
                }
                break;
            case 7:
                tv_ques_8.setText(question);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                    tv_ans_8.setText(Html.fromHtml(answer, Html.FROM_HTML_MODE_COMPACT));
                } else{
                    tv_ans_8.setText(Html.fromHtml(answer));
                }
                break;
            case 8:
                tv_ques_9.setText(question);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                    tv_ans_9.setText(Html.fromHtml(answer, Html.FROM_HTML_MODE_COMPACT));
                } else{
                    tv_ans_9.setText(Html.fromHtml(answer));
                }
                break;
            case 9:
                tv_ques_10.setText(question);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                    tv_ans_10.setText(Html.fromHtml(answer, Html.FROM_HTML_MODE_COMPACT));
                } else{
                    tv_ans_10.setText(Html.fromHtml(answer));
                }
                break;
            case 10:
                tv_ques_11.setText(question);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                    tv_ans_11.setText(Html.fromHtml(answer, Html.FROM_HTML_MODE_COMPACT));
                } else{
                    tv_ans_11.setText(Html.fromHtml(answer));
                }
                break;
            case 11:
                tv_ques_12.setText(question);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                    tv_ans_12.setText(Html.fromHtml(answer, Html.FROM_HTML_MODE_COMPACT));
                } else{
                    tv_ans_12.setText(Html.fromHtml(answer));
                }
                break;
        }
    }

    /**
     * Called only after a successful submit, with the form number given to runAPISubmitAnswer.
     * Form 4 also resets its image labels and stored image strings; form 11 resets its image
     * labels.
     */
    private void clearFields(int field_position) {
        switch (field_position) {
            case 4:
                et_help_4_field_1.setText("");
                et_help_4_field_2.setText("");
                et_help_4_field_3.setText("");
                et_help_4_field_4.setText("");
                tv_help_4_field_img_1.setText(getString(R.string.text_attach_image_1));
                tv_help_4_field_img_2.setText(getString(R.string.text_attach_image_2));
                help_4_field_1_file = "";
                help_4_field_2_file = "";
                break;
            case 5:
                et_help_5_field_1.setText("");
                break;
            case 6:
                et_help_6_field_1.setText("");
                et_help_6_field_2.setText("");
                et_help_6_field_3.setText("");
                break;
            case 7:
                et_help_7_field_1.setText("");
                et_help_7_field_2.setText("");
                et_help_7_field_3.setText("");
                et_help_7_field_4.setText("");
                et_help_7_field_5.setText("");
                break;
            case 9:
                et_help_9_field_1.setText("");
                break;
            case 10:
                et_help_10_field_1.setText("");
                et_help_10_field_2.setText("");
                et_help_10_field_3.setText("");
                et_help_10_field_4.setText("");
                et_help_10_field_5.setText("");
                break;
            case 11:
                et_help_11_field_1.setText("");
                et_help_11_field_2.setText("");
                et_help_11_field_3.setText("");
                et_help_11_field_4.setText("");
                et_help_11_field_5.setText("");
                tv_help_11_field_img_1.setText(getString(R.string.text_attach_image_1));
                tv_help_11_field_img_2.setText(getString(R.string.text_attach_image_2));
                tv_help_11_field_img_3.setText(getString(R.string.text_attach_image_3));
                break;
        }
    }

    /**
     * A later pick for the same key replaces the earlier string; a key with no case changes
     * nothing.
     */
    private void setSelectedPictureFile(String field_name, String file){
        switch (field_name){
            case "help_4_field_img_1":
                tv_help_4_field_img_1.setText(R.string.text_image_attached);
                help_4_field_1_file=file;
                break;
            case "help_4_field_img_2":
                tv_help_4_field_img_2.setText(R.string.text_image_attached);
                help_4_field_2_file=file;
                break;
            case "help_11_field_img_1":
                tv_help_11_field_img_1.setText(R.string.text_image_attached);
                help_11_field_1_file=file;
                break;
            case "help_11_field_img_2":
                tv_help_11_field_img_2.setText(R.string.text_image_attached);
                help_11_field_2_file=file;
                break;
            case "help_11_field_img_3":
                tv_help_11_field_img_3.setText(R.string.text_image_attached);
                help_11_field_3_file=file;
                break;
        }
    }

    /*****************************************************************************
     ************************ API Calling Started Here *********************
     *****************************************************************************/

    private void runAPILoadHelpContents(String driver_id, String registration_id) {
        // On versions below API 21, HelperUpdateTLS.updateTLS runs before the request is built.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            HelperUpdateTLS.updateTLS(getActivity());
        }

        // The map is turned into the JSON request body: type "driver" plus the stored ids.
        Map<String, String> params = new HashMap<String, String>();
        params.put("type", "driver");
        params.put("user_id", driver_id);
        params.put("registration_id", registration_id);

        progess_bar.setVisibility(View.VISIBLE);
        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.POST, Constants.API_NAME_LOAD_HELP_CONTENTS, new JSONObject(params), new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("TAG", response.toString());
                        try {
                            JSONObject status_object = response.getJSONObject("status");
                            // Code "1000" is handled as success; any other code shows the server's
                            // message in a toast.
                            if (status_object.getString("code").equals("1000")) {

                                JSONArray help_data_array = response.getJSONArray("data");
                                // The array index decides the panel: item 0 fills panel 1, and
                                // items past index 11 are dropped by showHelpContent.
                                for (int i = 0; i < help_data_array.length(); i++) {
                                    JSONObject help_object = help_data_array.getJSONObject(i);
                                    String question_id = help_object.getString("id");
                                    String question = "";
                                    String answer = "";

                                    // "fr" reads question3/answer3, "nl" reads question2/answer2,
                                    // and any other value reads question/answer. A missing key
                                    // throws JSONException, which stops the loop, leaving the
                                    // earlier panels filled.
                                    if(selected_language.equals("fr")){
                                        question = help_object.getString("question3");
                                        answer = help_object.getString("answer3");
                                    }else if(selected_language.equals("nl")){
                                        question = help_object.getString("question2");
                                        answer = help_object.getString("answer2");
                                    }else{
                                        question = help_object.getString("question");
                                        answer = help_object.getString("answer");
                                    }

                                    showHelpContent(i, question, answer);
                                }

                                //hide the progress bar
                                progess_bar.setVisibility(View.GONE);
                            } else {
                                progess_bar.setVisibility(View.GONE);
                                HelperToastMessage.showSampleToast(getActivity(), status_object.getString("message"));
                            }
                        } catch (JSONException e) {
                            // A malformed response only hides the bar; no message is shown.
                            progess_bar.setVisibility(View.GONE);
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network or server error only hides the bar, so the panels keep their
                        // layout text.
                        progess_bar.setVisibility(View.GONE);
                    }
                }) {
            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Marks the body as UTF-8 JSON for the server.
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };

        // Adding request to request queue
        int socketTimeout = 50000;//50 seconds
        // Timeout is 50000 ms with Volley's default retry count and backoff multiplier; with a
        // multiplier of 1 the timeout doubles on each retry, from 50000 to 100000 ms.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        jsObjRequest.setRetryPolicy(policy);
        // The request is queued through HelperRequestQueue and its listeners run when the response
        // or error comes back.
        HelperRequestQueue.getRequestInstance(getActivity()).addRequest(jsObjRequest);
    }

    /**
     * field_position is final so the success listener can clear that form later. Image slots not
     * used by a form come in as "".
     */
    private void runAPISubmitAnswer(String subject, String body, String file, String file2, String file3, final int field_position, String driver_id, String registration_id) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            HelperUpdateTLS.updateTLS(getActivity());
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("subject", subject);
        params.put("body", body);
        // Empty strings are sent, not left out, so all three keys are always present.
        params.put("file", file);
        params.put("file2", file2);
        params.put("file3", file3);
        params.put("type", "driver");
        params.put("user_id", driver_id);
        params.put("registration_id", registration_id);

        progess_bar.setVisibility(View.VISIBLE);
        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.POST, Constants.API_NAME_SUBMIT_HELP_ANSWER, new JSONObject(params), new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("TAG", response.toString());
                        try {
                            JSONObject status_object = response.getJSONObject("status");
                            if (status_object.getString("code").equals("1000")) {

                                // The form is cleared only on code "1000"; on failure the typed
                                // text stays so it can be sent again.
                                clearFields(field_position);
                                progess_bar.setVisibility(View.GONE);
                                HelperAlertDialogMessage.showAlertMessage(getContext(),getString(R.string.message_queries));
                            } else {
                                progess_bar.setVisibility(View.GONE);
                                HelperToastMessage.showSampleToast(getActivity(), status_object.getString("message"));
                            }
                        } catch (JSONException e) {
                            // A parse error is only logged and the bar hidden; the form keeps its
                            // content.
                            Log.d("json_error",""+e.getMessage());
                            progess_bar.setVisibility(View.GONE);
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network error is only logged; the form keeps its content.
                        Log.d("json_error",""+error.getMessage());
                        progess_bar.setVisibility(View.GONE);
                    }
                }) {
            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };

        // Adding request to request queue
        int socketTimeout = 50000;//50 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        jsObjRequest.setRetryPolicy(policy);
        HelperRequestQueue.getRequestInstance(getActivity()).addRequest(jsObjRequest);
    }

    /**
     * Receives the "unique_name" broadcast registered in onCreateView. It acts only on "New
     * Booking Received" while the app is in the foreground and is_request_received is false; then
     * it unregisters itself and puts RequestScreen into the main content container.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Extract data included in the Intent

            String receiver_status = intent.getStringExtra("receiver_status");
            String receiver_app_life_state = intent.getStringExtra("app_life_status");

            // Both extras are compared to fixed strings sent by the code that broadcasts them.
            if (receiver_status.equals("New Booking Received")) {
                if (receiver_app_life_state.equals("app_life_status_foreground")) {

                    SharedPreferences shared_preference = getActivity().getSharedPreferences("app_shared_preference", Context.MODE_PRIVATE);
                    boolean is_request_received = shared_preference.getBoolean("is_request_received", false);

                    if (!is_request_received) {
                        try {
                            // Unregistering first keeps this fragment from handling another
                            // booking broadcast; the exception thrown when it is already
                            // unregistered is swallowed.
                            getActivity().unregisterReceiver(mMessageReceiver);
                            Log.d("check_broadcast", "Broadcast New Ride Request is Unregistered from receiver body");
                        } catch (Exception ignored) {

                        }
                        Log.d("app_state","Foreground");

                        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                        RequestScreen mHomeScreen = new RequestScreen();
                        fragmentTransaction.replace(R.id.container_fragments_main_content, mHomeScreen);
                        // commitAllowingStateLoss does not throw if the activity has already saved
                        // its state when the broadcast arrives.
                        fragmentTransaction.commitAllowingStateLoss();
                    }
                }
            }
        }
    };

    /**
     * Unregisters the receiver if it is still registered; when the receiver has already
     * unregistered itself, the exception is swallowed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            getActivity().unregisterReceiver(mMessageReceiver);
            Log.d("check_broadcast", "Broadcast New Ride Request is Unregistered from OnDestroy");
        } catch (Exception ignored) {

        }
    }
}

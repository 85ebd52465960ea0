/*
 * Second step of a driver registration flow, collecting licence number, vehicle registration
 * number, maker/model and year, a vehicle class from a service list cached with Paper, a vehicle
 * type from two fixed entries, and paint and AC choices. Every value goes to the
 * "app_shared_preference" store, and onResume writes the stored text back into the fields, so data
 * survives moving between screens. onCreateView must run initializations first, which stores the
 * first service as the default class. Next validates the text fields, saves everything and posts a
 * licence/registration check, advancing to RegistrationScreen3 on success; Back saves the text
 * fields and returns to RegistrationScreen1.
 */
package com.tech.linez.brixlanedriver.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRadioButton;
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
import com.tech.linez.brixlanedriver.R;
import com.tech.linez.brixlanedriver.models.Service;
import com.tech.linez.brixlanedriver.utils.Constants;
import com.tech.linez.brixlanedriver.utils.HelperAlertDialogMessage;
import com.tech.linez.brixlanedriver.utils.HelperRequestQueue;
import com.tech.linez.brixlanedriver.utils.HelperUpdateTLS;

import io.paperdb.Paper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationScreen2 extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    private View fragment_view;
    private RelativeLayout rl_select_vehicle_class, rl_select_vehicle_type;
    private ImageView iv_drop_down_up, iv_drop_down_up_vehicle_type;
    private EditText et_licence_no, et_vehicle_reg_no, et_maker_model, et_vehicle_year;
    private Button btn_next, btn_back;
    private ListPopupWindow listPopupWindow, popup_window_vehicle_type;
    private TextView tv_vehicle_name, tv_vehicle_type;
    private ArrayList<String> vehicles_name_list, vehicles_type_list;
    /**
     * Set before either popup opens so that onItemClick, which both popups share, knows whether a
     * position indexes the vehicle-type list or the service list.
     */
    private boolean is_pop_up_vehicle_type_clicked;
    /**
     * Services read from Paper in initializations; its order matches vehicles_name_list, so one
     * popup position picks the same service in both.
     */
    List<Service> serviceList;
    SharedPreferences preferences;
    /**
     * Shared editor used by onItemClick and initializations; the click handler's Next and Back
     * branches make their own local editors instead.
     */
    SharedPreferences.Editor editor;
    /**
     * Current class selection, set from the first service, from a popup pick or from preferences
     * in onResume; on Next, vehicle_class_id is saved as it stands.
     */
    private String vehicle_class_id="",vehicle_parent_class_id="",vehicle_name="";
    private AppCompatRadioButton radio_btn_yes_ac,radio_btn_no_ac,radio_btn_painted,radio_btn_plain;
    ProgressBar progess_bar;
    private Spinner spinner_vehicle_classes;

    // on create view
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // fragment view
        fragment_view = inflater.inflate(R.layout.fragment_registration_screen2, container, false);

        // Opened before initializations because that method writes the default vehicle class
        // through this editor.
        preferences = getActivity().getSharedPreferences("app_shared_preference", Context.MODE_PRIVATE);
        editor = preferences.edit();

        // initializing views
        initializations();
        return fragment_view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after onCreateView on each return to the screen, so stored text overwrites the
        // empty fields. Because initializations has just stored the first service's ids, the class
        // fields read back here match that default after a fresh view, not an earlier pick.
        showFieldsPreviousValues();
    }

    // on click events
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_select_vehicle_class:
                // for this show the list popup menu
                is_pop_up_vehicle_type_clicked = false;
                showListPopUpMenuVehicleClass();
                break;
            case R.id.rl_select_vehicle_type:
                is_pop_up_vehicle_type_clicked = true;
                showListPopUpMenuVehicleType();
                break;
            case R.id.btn_next:
                String license_no = et_licence_no.getText().toString();
                String vehicle_reg_no = et_vehicle_reg_no.getText().toString();
                String maker_model = et_maker_model.getText().toString();;
                String vehicle_year = et_vehicle_year.getText().toString();;
                // Checks run in order and only the first empty field is reported; a field holding
                // only spaces passes, since only the exact empty string is rejected.
                if (license_no.equals("")) {
                    HelperAlertDialogMessage.showAlertMessage(getActivity(), getString(R.string.licence_no));
                } else if (vehicle_reg_no.equals("")) {
                    HelperAlertDialogMessage.showAlertMessage(getActivity(), getString(R.string.vehicle_reg_no));
                } else if (maker_model.equals("")) {
                    HelperAlertDialogMessage.showAlertMessage(getActivity(), getString(R.string.maker_model));
                } else if (vehicle_year.equals("")) {
                    HelperAlertDialogMessage.showAlertMessage(getActivity(), getString(R.string.vehicle_year));
                } else {
                    // fetching the member registration id from shared preference
                    String reg_no=preferences.getString("registration_id","reg_no");
                    // storing values in sharedPreference
                    SharedPreferences.Editor editor=preferences.edit();
                    editor.putString("license_number",license_no);
                    editor.putString("vehicle_reg_number",vehicle_reg_no);
                    editor.putString("vehicle_maker_model",maker_model);
                    editor.putString("vehicle_model_year",vehicle_year);
                    // storing the vehicle class id
                    editor.putString("vehicle_class_id",vehicle_class_id);
                    // The chosen vehicle type lives only in the TextView text, so it is read from
                    // there; choosing it in the popup stores nothing.
                    editor.putString("brixlane_type",tv_vehicle_type.getText().toString());
                    // is painted or not
                    if(radio_btn_plain.isChecked()) {
                        editor.putBoolean("is_plain",true);
                    } else {
                        editor.putBoolean("is_plain",false);
                    }
                    // ac available or not
                    if(radio_btn_yes_ac.isChecked()) {
                        editor.putBoolean("is_ac_available",true);
                    } else {
                        editor.putBoolean("is_ac_available",false);
                    }

                    // commit writes synchronously, so the values are stored before the network
                    // check starts.
                    editor.commit();
                    //Calling API to check vehicle registration no and Licence number
                    runAPICheckLicenseRegistrationNo(license_no,vehicle_reg_no,reg_no);
                }
                break;
            case R.id.btn_back:
                // for this show the previous fragment
                // first storing the values in shared preference
                SharedPreferences.Editor editor=preferences.edit();
                editor.putString("license_number",et_licence_no.getText().toString());
                editor.putString("vehicle_reg_number",et_vehicle_reg_no.getText().toString());
                editor.putString("vehicle_maker_model",et_maker_model.getText().toString());
                editor.putString("vehicle_model_year",et_vehicle_year.getText().toString());
                editor.commit();
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                // Replaces this screen in the registration container with a new
                // RegistrationScreen1 rather than popping a back stack.
                transaction.replace(R.id.rl_container_registration_screens, new RegistrationScreen1());
                transaction.commit();
                break;
            default:
                break;
        }

    }

    // on Item cilcked of list popup menu
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The flag set in onClick picks the branch, so it must match the popup that raised this
        // event.
        if (!is_pop_up_vehicle_type_clicked) {
            // storing the vehicle classId and name
            vehicle_class_id=serviceList.get(position).getVehicleClassAssigned();
            vehicle_parent_class_id=serviceList.get(position).getVehicle_id();
            vehicle_name=vehicles_name_list.get(position);
            editor.putString("vehicle_class_id",vehicle_class_id);
            editor.putString("vehicle_parent_class_id",vehicle_parent_class_id);
            editor.putString("brixlane_services_name",vehicle_name);
            tv_vehicle_name.setText(vehicle_name);
            // apply stores in memory at once and writes to disk in the background; Next later
            // commits these keys again.
            editor.apply();
            iv_drop_down_up.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_drop_down));
            // Restores the down arrow set when the popup opened, then closes it.
            listPopupWindow.dismiss();
        } else {
            // list popup menu for vehicle type
            tv_vehicle_type.setText(vehicles_type_list.get(position));
            iv_drop_down_up_vehicle_type.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_drop_down));
            popup_window_vehicle_type.dismiss();
        }

    }

    // Initialization method
    private void initializations() {

        // Paper must be initialised before Paper.book() is read below.
        Paper.init(getContext());
        // initializing
        rl_select_vehicle_class = fragment_view.findViewById(R.id.rl_select_vehicle_class);
        rl_select_vehicle_type = fragment_view.findViewById(R.id.rl_select_vehicle_type);
        tv_vehicle_name = fragment_view.findViewById(R.id.tv_vehicle_name);
        tv_vehicle_type = fragment_view.findViewById(R.id.tv_vehicle_type);
        iv_drop_down_up = fragment_view.findViewById(R.id.iv_drop_down_up);
        progess_bar= fragment_view.findViewById(R.id.progess_bar);
        progess_bar.setIndeterminate(true);
        // MULTIPLY with black tints the spinning indicator black.
        progess_bar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.color_black), android.graphics.PorterDuff.Mode.MULTIPLY);
        iv_drop_down_up_vehicle_type = fragment_view.findViewById(R.id.iv_drop_down_up_vehicle_type);
        et_licence_no = fragment_view.findViewById(R.id.et_licence_no);
        et_vehicle_reg_no = fragment_view.findViewById(R.id.et_vehicle_reg_no);
        et_maker_model = fragment_view.findViewById(R.id.et_maker_model);
        et_vehicle_year = fragment_view.findViewById(R.id.et_vehicle_year);
        btn_next = fragment_view.findViewById(R.id.btn_next);
        btn_back = fragment_view.findViewById(R.id.btn_back);
        spinner_vehicle_classes = fragment_view.findViewById(R.id.spinner_vehicle_classes);

        radio_btn_painted= fragment_view.findViewById(R.id.radio_btn_painted);
        radio_btn_plain= fragment_view.findViewById(R.id.radio_btn_plain);
        radio_btn_yes_ac= fragment_view.findViewById(R.id.radio_btn_yes_ac);
        radio_btn_no_ac=fragment_view.findViewById(R.id.radio_btn_no_ac);


        // listeners
        btn_next.setOnClickListener(this);
        btn_back.setOnClickListener(this);
        rl_select_vehicle_class.setOnClickListener(this);
        rl_select_vehicle_type.setOnClickListener(this);

        // Defaults: painted vehicle and AC available, unless the user changes them.
        radio_btn_painted.setChecked(true);
        radio_btn_yes_ac.setChecked(true);

        // intializing variables
        serviceList = new ArrayList<>();
        vehicles_name_list = new ArrayList<>();
        // Replaces the empty list made just above with the cached services; the loop then builds
        // the display names in the same order.
        serviceList = (List<Service>) Paper.book().read("all_servies");
        for (int i = 0; i < serviceList.size(); i++) {
            vehicles_name_list.add(serviceList.get(i).getVehicle_name());
        }
        // storing first entry as default value
        if(serviceList.size()>0) {
            // storing in shared preference
            editor.putString("brixlane_services_name", vehicles_name_list.get(0));
            vehicle_class_id=serviceList.get(0).getVehicleClassAssigned();
            vehicle_parent_class_id=serviceList.get(0).getVehicle_id();
            vehicle_name=vehicles_name_list.get(0);
            editor.putString("vehicle_class_id",vehicle_class_id);
            editor.putString("vehicle_parent_class_id",vehicle_parent_class_id);
            tv_vehicle_name.setText(vehicle_name);
            editor.apply();
        }

        if(!vehicles_name_list.isEmpty()) {
            tv_vehicle_name.setText(vehicles_name_list.get(0));
        }
        vehicles_type_list = new ArrayList<>();
        // Fixed vehicle-type choices; index 0 is shown by default and whatever text is shown is
        // what Next saves.
        vehicles_type_list.add("Brixlane Chains");
        vehicles_type_list.add("Brixlane Swingers");
        // setting first entry as default
        tv_vehicle_type.setText(vehicles_type_list.get(0));
    }

    // show list popup menu vehicle class
    private void showListPopUpMenuVehicleClass() {
        // A new popup is built on each open, over the current vehicles_name_list.
        listPopupWindow = new ListPopupWindow(getActivity());
        listPopupWindow.setAdapter(new ArrayAdapter(getActivity(),
                R.layout.single_view_vehicle_name,
                vehicles_name_list));

        listPopupWindow.setAnchorView(tv_vehicle_name);
        // making background color white
        listPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        // Modal, so the popup takes focus and a touch outside it dismisses it.
        listPopupWindow.setModal(true);
        listPopupWindow.setOnItemClickListener(this);
        listPopupWindow.show();
        // Arrow points up while the list is open; onItemClick sets it back down after a pick.
        iv_drop_down_up.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_drop_up));
    }

    // list popup menu vehicle type
    private void showListPopUpMenuVehicleType() {
        // Same setup as the class popup, but over the two fixed vehicle types and anchored at the
        // type text.
        popup_window_vehicle_type = new ListPopupWindow(getActivity());
        popup_window_vehicle_type.setAdapter(new ArrayAdapter<>(getActivity(),
                R.layout.single_view_vehicle_name,
                vehicles_type_list));

        popup_window_vehicle_type.setAnchorView(tv_vehicle_type);
        // making background color white
        popup_window_vehicle_type.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popup_window_vehicle_type.setModal(true);
        popup_window_vehicle_type.setOnItemClickListener(this);
        popup_window_vehicle_type.show();
        iv_drop_down_up_vehicle_type.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_drop_up));
    }
    // showing fields previous values
    private void showFieldsPreviousValues() {
        // fetching values from shared preference
        SharedPreferences preferences=getActivity().getSharedPreferences("app_shared_preference",Context.MODE_PRIVATE);
        // "no data available" marks a missing key; such fields keep their current text, so a saved
        // empty string still clears a field.
        String licence_number=preferences.getString("license_number","no data available");
        String vehicle_reg_no=preferences.getString("vehicle_reg_number","no data available");
        String maker_model=preferences.getString("vehicle_maker_model","no data available");
        String vehicle_model_year=preferences.getString("vehicle_model_year","no data available");
        // restoring values in through prefereneces
        if(!licence_number.equals("no data available")) {
            et_licence_no.setText(licence_number);
        }
        if(!vehicle_reg_no.equals("no data available")) {
            et_vehicle_reg_no.setText(vehicle_reg_no);
        }
        if(!maker_model.equals("no data available")) {
            et_maker_model.setText(maker_model);
        }
        if(!vehicle_model_year.equals("no data available")) {
            et_vehicle_year.setText(vehicle_model_year);
        }
        // restoring values of class id through shared preference
        vehicle_class_id=preferences.getString("vehicle_class_id","no data available");
        vehicle_parent_class_id=preferences.getString("vehicle_parent_class_id","no data available");
        vehicle_name=preferences.getString("brixlane_services_name","no data available");

    }

    // Calling API to check vehicle registration number and license number
    private void runAPICheckLicenseRegistrationNo(final String license_no,final String vehicle_reg_no,final String device_reg_no) {
        // checking is SDK version is less than 5
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            HelperUpdateTLS.updateTLS(getActivity());
        }
        // showing the progress bar
        progess_bar.setVisibility(View.VISIBLE);
        // reuest body parameters
        Map<String, String> params = new HashMap<String, String>();
        // The body is built from the typed licence and registration numbers plus fixed device and
        // type markers; JSONObject(params) turns the map into the JSON body.
        params.put("vehicle_license_number", license_no);
        params.put("vehicle_registration_number", vehicle_reg_no);
        params.put("device", "android");
        params.put("type","driver");
        params.put("registration_id",device_reg_no);
        // volley object request
        JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.POST, Constants.API_NAME_CHECK_LICENCE_REGISTRATION_NO, new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("respone_login",response.toString());
                // The screen may have been left or turned before the answer came.
                if (!isAdded()) {
                    return;
                }
                // converting to JSON object
                try {
                    // The outcome is read from the "status" object; a missing key throws and falls
                    // to the catch below.
                    JSONObject jsonObject=response.getJSONObject("status");
                    // Only the exact code "1000" advances to RegistrationScreen3; any other code
                    // shows the server's "message" text and stays here.
                    if(jsonObject.getString("code").equals("1000")) {
                        progess_bar.setVisibility(View.GONE);
                        // opening the another fragment
                        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                        transaction.replace(R.id.rl_container_registration_screens, new RegistrationScreen3());
                        // The app may be in the background by now, its state saved.
                        transaction.commitAllowingStateLoss();

                    } else {
                        progess_bar.setVisibility(View.GONE);
                        HelperAlertDialogMessage.showAlertMessage(getActivity(),jsonObject.getString("message"));
                    }
                } catch (JSONException e) {
                    progess_bar.setVisibility(View.GONE);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and server errors only hide the progress bar; the user stays here and
                // can press Next again.
                progess_bar.setVisibility(View.GONE);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                // JsonObjectRequest already sends a JSON body; this header states the same content
                // type.
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        // Sets a 50000 ms (50 s) socket timeout and keeps Volley's default retry count and backoff
        // multiplier.
        objectRequest.setRetryPolicy(new DefaultRetryPolicy(50000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Queued on the shared queue from HelperRequestQueue; the callbacks above run once the
        // request ends.
        HelperRequestQueue.getRequestInstance(getActivity()).addRequest(objectRequest);

    }

}

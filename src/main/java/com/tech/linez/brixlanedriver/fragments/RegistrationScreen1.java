/*
 * First step of driver sign-up: it collects name, email, mobile number with country code, password
 * and a profile picture, then asks the server whether the mobile and email may be used. On
 * creation it fetches dialing codes into country_codes_list, which feeds the code popup, and
 * preselects the first code. A picture from the gallery or camera is turned into a Base64 JPEG
 * string in driver_picture_str. Pressing Next validates the fields, saves them to
 * "app_shared_preference" and the password to the hosting activity's intent, then calls the check
 * endpoint; a "1000" status swaps in RegistrationScreen2. onResume refills the fields from those
 * saved values, so coming back to this step restores what was entered.
 */
package com.tech.linez.brixlanedriver.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.ListPopupWindow;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.tech.linez.brixlanedriver.R;
import com.tech.linez.brixlanedriver.utils.Constants;
import com.tech.linez.brixlanedriver.utils.HelperAlertDialogMessage;
import com.tech.linez.brixlanedriver.utils.HelperRequestQueue;
import com.tech.linez.brixlanedriver.utils.HelperToastMessage;
import com.tech.linez.brixlanedriver.utils.HelperUpdateTLS;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationScreen1 extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    private View fragment_view;
    private EditText et_first_name, et_last_name, et_phone_no, et_email_id, et_password, et_confirm_password;
    private TextView tv_mob_code_selection;
    private RelativeLayout rl_btn_upload_profile_pic;
    private Button btn_next;
    private CircleImageView iv_driver_pic;
    /**
     * Last picked picture; set only in onActivityResult.
     */
    private Bitmap bitmap_img;
    /**
     * Base64 JPEG of the picked picture, or the string restored from preferences; Next refuses to
     * continue while it is null or empty.
     */
    private String driver_picture_str;
    /**
     * Built anew on each tap of the code view and kept so onItemClick can dismiss it.
     */
    private ListPopupWindow listPopupWindow;
    /**
     * Empty until loadCountriesCode gets a success response, which swaps in a new list; a popup
     * opened before that shows no codes.
     */
    private ArrayList<String> country_codes_list = new ArrayList<>();
    /**
     * Shown while either request is in flight; every response, parse failure and network error
     * hides it again.
     */
    ProgressBar progess_bar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        fragment_view = inflater.inflate(R.layout.fragment_registration_screen1, container, false);

        initializations();

        // Requests the codes with an empty driver id and the literal "reg_id" as registration id.
        loadCountriesCode("", "reg_id");
        return fragment_view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, including the return from the gallery or camera, whose result
        // reaches onActivityResult before this.
        showFieldsPreviousValues();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The upload layout and the picture itself open the same gallery/camera chooser.
            case R.id.rl_btn_upload_profile_pic: {
                showPictureSelectionOptions();
                break;
            }
            case R.id.iv_driver_pic: {
                showPictureSelectionOptions();
                break;
            }
            case R.id.tv_mob_code_selection: {
                showPopupListCountryCode();
                break;
            }
            case R.id.btn_next: {

                String et_f_name = this.et_first_name.getText().toString();
                String et_l_name = this.et_last_name.getText().toString();
                String et_email = this.et_email_id.getText().toString();
                String et_mobile = this.et_phone_no.getText().toString();
                String et_pass = this.et_password.getText().toString();
                String et_confirm_pass = this.et_confirm_password.getText().toString();

                // Checks run in this order and only the first empty field is reported; with last
                // name and email both empty, only the last-name prompt appears. Text is not
                // trimmed, so a single space counts as filled.
                if (et_f_name.equals("")) {
                    HelperAlertDialogMessage.showAlertMessage(getActivity(), getString(R.string.enter) + " " + getString(R.string.hint_first_name));
                } else if (et_l_name.equals("")) {
                    HelperAlertDialogMessage.showAlertMessage(getActivity(), getString(R.string.enter) + " " + getString(R.string.hint_last_name));
                } else if (et_email.equals("")) {
                    HelperAlertDialogMessage.showAlertMessage(getActivity(), getString(R.string.enter) + " " + getString(R.string.hint_email_id));
                } else if (et_mobile.equals("")) {
                    HelperAlertDialogMessage.showAlertMessage(getActivity(), getString(R.string.enter) + " " + getString(R.string.enter_your_mobile_number));
                } else if (et_pass.equals("")) {
                    HelperAlertDialogMessage.showAlertMessage(getActivity(), getString(R.string.enter) + " " + getString(R.string.hint_password));
                } else if (et_confirm_pass.equals("")) {
                    HelperAlertDialogMessage.showAlertMessage(getActivity(), getString(R.string.enter) + " " + getString(R.string.hint_confirm_password));
                }
                else if (driver_picture_str == null || driver_picture_str.isEmpty() ) {
                    HelperAlertDialogMessage.showAlertMessage(getActivity(), getString(R.string.message_please_upload_your_picture));
                }
                else {

                    // Passwords are compared only once every field and the picture are present.
                    if (et_pass.equals(et_confirm_pass)) {

                        SharedPreferences preferences = getActivity().getSharedPreferences("app_shared_preference", Context.MODE_PRIVATE);
                        // "reg_no" is sent as the registration id when none has been stored.
                        String registration_id = preferences.getString("registration_id", "reg_no");

                        SharedPreferences.Editor edit = preferences.edit();
                        edit.putString("first_name", et_f_name);
                        edit.putString("last_name", et_l_name);
                        edit.putString("email", et_email);
                        edit.putString("mobile_number", et_mobile);
                        edit.putString("mobile_country_code", this.tv_mob_code_selection.getText().toString());
                        // The password stays in memory with the sign-up screen, not in the stored
                        // preferences.
                        edit.remove("password");
                        // showFieldsPreviousValues reads the password back from this same activity
                        // intent to refill both password fields.
                        getActivity().getIntent().putExtra("password", et_pass);
                        edit.putString("driver_picture", driver_picture_str);
                        // commit is synchronous, so the saved values are in place before the check
                        // request is queued.
                        edit.commit();

                        // Moving on to the next step happens only in this request's response
                        // handler, not here.
                        runAPICheckEmailMobile(et_mobile, et_email, registration_id);

                    } else {
                        HelperAlertDialogMessage.showAlertMessage(getActivity(), getString(R.string.message_Password_does_not_match));
                    }
                }
                break;
            }

        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes country_codes_list directly, because the popup's adapter was built
        // on that same list.
        this.tv_mob_code_selection.setText(this.country_codes_list.get(position));

        if (this.listPopupWindow != null) {
            this.listPopupWindow.dismiss();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a result without data matches neither branch and leaves the current
        // picture unchanged.
        if (requestCode == Constants.REQUEST_CODE_GALLERY && resultCode == Activity.RESULT_OK && null != data) {

            Uri uri = data.getData();
            try {
                // Loads the picked image at full size; on IOException only the trace is printed
                // and the previous picture stays.
                bitmap_img = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), uri);
                driver_picture_str = getStringImage(bitmap_img);
                HelperToastMessage.showMessageToast(getActivity(), getString(R.string.text_pic_attached));
                iv_driver_pic.setImageBitmap(bitmap_img);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (requestCode == Constants.REQUEST_CODE_CAMERA && resultCode == Activity.RESULT_OK && null != data) {
            // Without an output URI, the camera returns a small bitmap in the "data" extra, and
            // that is what gets encoded.
            bitmap_img = (Bitmap) data.getExtras().get("data");
            driver_picture_str = getStringImage(bitmap_img);
            HelperToastMessage.showMessageToast(getActivity(), getString(R.string.text_pic_attached));
            iv_driver_pic.setImageBitmap(bitmap_img);
        }

    }

    private void initializations() {
        this.rl_btn_upload_profile_pic = (RelativeLayout) this.fragment_view.findViewById(R.id.rl_btn_upload_profile_pic);
        this.btn_next = (Button) this.fragment_view.findViewById(R.id.btn_next);
        this.iv_driver_pic = (CircleImageView) this.fragment_view.findViewById(R.id.iv_driver_pic);
        this.et_first_name = (EditText) this.fragment_view.findViewById(R.id.et_first_name);
        this.et_last_name = (EditText) this.fragment_view.findViewById(R.id.et_last_name);
        this.et_email_id = (EditText) this.fragment_view.findViewById(R.id.et_email_id);
        this.et_phone_no = (EditText) this.fragment_view.findViewById(R.id.et_phone_no);
        progess_bar = (ProgressBar) this.fragment_view.findViewById(R.id.progess_bar);
        progess_bar.setIndeterminate(true);
        // Tints the spinner black by multiplying its drawable with the colour.
        progess_bar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.color_black), PorterDuff.Mode.MULTIPLY);
        this.et_password = (EditText) this.fragment_view.findViewById(R.id.et_password);
        this.et_confirm_password = (EditText) this.fragment_view.findViewById(R.id.et_confirm_password);
        this.tv_mob_code_selection = (TextView) this.fragment_view.findViewById(R.id.tv_mob_code_selection);

        this.btn_next.setOnClickListener(this);
        this.rl_btn_upload_profile_pic.setOnClickListener(this);
        this.iv_driver_pic.setOnClickListener(this);
        this.tv_mob_code_selection.setOnClickListener(this);


    }

    /**
     * Encodes as JPEG at quality 100; NO_WRAP keeps the Base64 text on one line, so it fits as a
     * single preference or JSON value.
     */
    public String getStringImage(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] imageBytes = baos.toByteArray();
        String encodedImage = Base64.encodeToString(imageBytes, Base64.NO_WRAP);
        return encodedImage;
    }

    /**
     * Scales the image so that its longer side equals maxSize, keeping the aspect ratio.
     */
    public Bitmap getResizedBitmap(Bitmap image, int maxSize) {
        int width = image.getWidth();
        int height = image.getHeight();

        float bitmapRatio = (float) width / (float) height;
        // For example, 400x200 with maxSize 100 has ratio 2.0 and gives 100x50; 200x400 has ratio
        // 0.5 and gives 50x100; a square has ratio 1, takes the else branch and gives 100x100. The
        // int casts truncate fractions.
        if (bitmapRatio > 1) {
            width = maxSize;
            height = (int) (width / bitmapRatio);
        } else {
            height = maxSize;
            width = (int) (height * bitmapRatio);
        }
        return Bitmap.createScaledBitmap(image, width, height, true);
    }

    private void showPictureSelectionOptions() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(R.layout.custom_dialog_picture_option);
        final AlertDialog alertDialog = builder.create();
        // The dialog is shown before the lookups below, because its layout set by id is inflated
        // only then.
        alertDialog.show();

        ImageView iv_gallery = alertDialog.findViewById(R.id.iv_select_gallery);
        ImageView iv_camera = alertDialog.findViewById(R.id.iv_select_camera);

        iv_gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (alertDialog != null) {
                    alertDialog.dismiss();
                }
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                // The picked image comes back to onActivityResult under REQUEST_CODE_GALLERY.
                startActivityForResult(intent, Constants.REQUEST_CODE_GALLERY);

            }
        });

        iv_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (alertDialog != null) {
                    alertDialog.dismiss();
                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The captured image comes back to onActivityResult under REQUEST_CODE_CAMERA.
                    startActivityForResult(cameraIntent, Constants.REQUEST_CODE_CAMERA);
                }
            }
        });
    }

    private void showFieldsPreviousValues() {

        SharedPreferences preferences = getActivity().getSharedPreferences("app_shared_preference", Context.MODE_PRIVATE);
        // "no data available" marks a missing key; only first_name is tested, and the other fields
        // are restored along with it because Next saves them all together.
        String first_name = preferences.getString("first_name", "no data available");
        String last_name = preferences.getString("last_name", "no data available");
        String email_name = preferences.getString("email", "no data available");
        // Null when no password has been put on the intent, in which case both password fields are
        // set to empty.
        String _password = getActivity().getIntent().getStringExtra("password");
        String mobile_no = preferences.getString("mobile_number", "no data available");
        String picture_str = preferences.getString("driver_picture", "no data available");

        if (!first_name.equals("no data available")) {
            this.et_first_name.setText(first_name);
            this.et_last_name.setText(last_name);
            this.et_email_id.setText(email_name);
            this.et_phone_no.setText(mobile_no);
            this.et_password.setText(_password);
            this.et_confirm_password.setText(_password);

            // Flag 0 is Base64.DEFAULT, which also reads the single-line NO_WRAP text written by
            // getStringImage.
            byte[] decodedString = Base64.decode(picture_str, 0);
            Bitmap bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
            iv_driver_pic.setImageBitmap(bitmap);
            // Restoring the string lets Next pass the picture check without picking the picture
            // again.
            this.driver_picture_str = picture_str;
        }
    }

    private void showPopupListCountryCode() {

        // A fresh popup wraps whatever country_codes_list holds at the moment of the tap.
        this.listPopupWindow = new ListPopupWindow(getActivity());
        this.listPopupWindow.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.single_view_country_code, country_codes_list));
        this.listPopupWindow.setAnchorView(this.tv_mob_code_selection);
        this.listPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        this.listPopupWindow.setModal(true);
        this.listPopupWindow.setOnItemClickListener(this);
        this.listPopupWindow.show();

    }

    /**
     * Posts driver_id and registration_id as JSON; on a "1000" status it fills country_codes_list
     * with each "code" from the "data" array and selects the first one.
     */
    public void loadCountriesCode(String d_id, String r_id) {

        this.progess_bar.setVisibility(View.VISIBLE);
        Map<String, String> params = new HashMap<>();
        params.put("driver_id", d_id);
        params.put("registration_id", r_id);

        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, Constants.API_NAME_GET_COUNTRIES_CODE, new JSONObject(params),
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        Log.d("TAG", response.toString());

                        try {
                            JSONObject jsonObject = response.getJSONObject("status");
                            String status_code = jsonObject.getString("code");

                            if (status_code.equalsIgnoreCase("1000")) {

                                JSONArray jsonArr = response.getJSONArray("data");

                                // A new list object is assigned rather than the old one being
                                // cleared; popups built later use this one.
                                country_codes_list = new ArrayList<>();
                                for (int i = 0; i < jsonArr.length(); i++) {
                                    String code = jsonArr.getJSONObject(i).getString("code");
                                    country_codes_list.add(code);
                                }
                                // An empty "data" array leaves the code text view as it was.
                                if (country_codes_list.size() > 0) {
                                    tv_mob_code_selection.setText(country_codes_list.get(0));
                                }
                                progess_bar.setVisibility(View.GONE);
                            } else {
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

            // Passing some request headers
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }

        };

        // A 50-second timeout with the default retry count and backoff multiplier.
        int socketTimeout = 50000; // 50 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        jsObjRequest.setRetryPolicy(policy);

        // Volley delivers the response on the main thread, so the handlers above may touch the
        // views directly.
        HelperRequestQueue.getRequestInstance(getActivity()).addRequest(jsObjRequest);

    }

    /**
     * Sends country code, mobile, email and registration id, with fixed device and type values; it
     * moves to RegistrationScreen2 only on a "1000" status and otherwise shows the server's
     * message.
     */
    private void runAPICheckEmailMobile(String phone_no, String email, String registration_id) {

        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            // Below Lollipop, HelperUpdateTLS.updateTLS runs before the request is built.
            HelperUpdateTLS.updateTLS(getActivity());
        }
        Map<String, String> jsonParams = new HashMap<>();
        // The country code is taken from the text view at request time, matching what Next saved
        // as mobile_country_code.
        jsonParams.put("country_code", this.tv_mob_code_selection.getText().toString());
        jsonParams.put("mobile", phone_no);
        jsonParams.put("email", email);
        jsonParams.put("registration_id", registration_id);
        jsonParams.put("device", "android");
        jsonParams.put("type", "driver");


        progess_bar.setVisibility(View.VISIBLE);
        final JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, Constants.API_NAME_CHECK_EMAIL_MOBILE_NO, new JSONObject(jsonParams),
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        Log.d("respone_login", response.toString());
                        // The screen may have been left or turned before the answer came.
                        if (!isAdded()) {
                            return;
                        }

                        try {
                            JSONObject jsonObject = response.getJSONObject("status");

                            String status_code = jsonObject.getString("code");
                            if (status_code.equals("1000")) {
                                progess_bar.setVisibility(View.GONE);
                                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                                FragmentTransaction ft = fragmentManager.beginTransaction();
                                // RegistrationScreen2 takes over the registration container;
                                // commitAllowingStateLoss lets the switch run even after the
                                // activity's state has been saved.
                                ft.replace(R.id.rl_container_registration_screens, new RegistrationScreen2());
                                ft.commitAllowingStateLoss();


                            } else {
                                progess_bar.setVisibility(View.GONE);
                                // Any status other than "1000" shows the server's "message" text
                                // and keeps the user on this step.
                                HelperAlertDialogMessage.showAlertMessage(getActivity(), jsonObject.getString("message"));

                            }

                        } catch (JSONException e) {
                            // A response missing "status" or "code" only hides the spinner, with
                            // no message to the user.
                            progess_bar.setVisibility(View.GONE);
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors and timeouts also only hide the spinner, leaving the user on this
                // step.
                progess_bar.setVisibility(View.GONE);
            }
        }) {

            // Passing some request headers
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }

        };

        int socketTimeout = 50000; // 50 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        jsObjRequest.setRetryPolicy(policy);

        HelperRequestQueue.getRequestInstance(getActivity()).addRequest(jsObjRequest);


    }
}

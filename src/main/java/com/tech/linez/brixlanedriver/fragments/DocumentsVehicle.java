/*
 * Shows a vehicle's documents in a list and lets the driver replace any of them with a new photo
 * and expiry date. A list arrives through showDocuments, and the adapter reports a tapped row back
 * through uploadDocument, which opens an upload dialog preloaded with the stored image. Gallery or
 * camera results come back in onActivityResult as a bitmap plus a Base64 JPEG string, and the date
 * picker reports through getSelectedDate. The Upload button posts everything as JSON with Volley,
 * and on success the row at the saved position is replaced and the list rebuilt. The dialog view
 * fields and the selected_* state are shared by all these callbacks and are valid only while a
 * dialog opened by showDialogUploadDocuments is current.
 */
package com.tech.linez.brixlanedriver.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.tech.linez.brixlanedriver.R;
import com.tech.linez.brixlanedriver.activities.ZoomImage;
import com.tech.linez.brixlanedriver.adapters.DocumentsAdapter;
import com.tech.linez.brixlanedriver.custom_views.AppDatePicker;
import com.tech.linez.brixlanedriver.interfaces.OnGetSelectedDate;
import com.tech.linez.brixlanedriver.interfaces.OnShowDocuments;
import com.tech.linez.brixlanedriver.interfaces.OnUploadDocument;
import com.tech.linez.brixlanedriver.models.Document;
import com.tech.linez.brixlanedriver.utils.Constants;
import com.tech.linez.brixlanedriver.utils.HelperAlertDialogMessage;
import com.tech.linez.brixlanedriver.utils.HelperRequestQueue;
import com.tech.linez.brixlanedriver.utils.HelperToastMessage;
import com.tech.linez.brixlanedriver.utils.HelperUpdateTLS;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener for the adapter, the date picker and every dialog control, so these
 * callbacks all meet in one shared set of fields.
 */
public class DocumentsVehicle extends Fragment implements OnUploadDocument, OnShowDocuments, View.OnClickListener, OnGetSelectedDate {
    /**
     * Reused by showPictureSelectionOptions; the upload dialog builds its own local builder
     * instead.
     */
    AlertDialog.Builder builder;
    /**
     * Shared spinner for both the stored-image load and the upload request, so whichever finishes
     * hides it.
     */
    ProgressBar progess_bar;
    private View fragment_view;
    private ListView lv_documents_list;
    private AlertDialog alertDialog_upload_doc;
    /**
     * Empty until showDocuments supplies a list; positions from the adapter index into this list.
     */
    private ArrayList<Document> doc_list;

    /**
     * Base64 JPEG of the attached picture, sent as the "file" parameter.
     */
    private String selected_pic_str;
    private String selected_doc_name;
    /**
     * Full URL of the document's stored image, or "" when it has none; the View Document option
     * checks its length.
     */
    private String selected_doc_image = "";
    /**
     * Index of the document whose dialog is open; it decides which row an upload sends and which
     * row the response replaces.
     */
    private int selected_position;

    /**
     * Non-null means a picture has been attached in the current dialog; the Upload button checks
     * this first.
     */
    private Bitmap selected_pic_bitmap;
    private Button btn_dialog_upload;
    private Button btn_dialog_cancel;
    /**
     * Dialog views are looked up again each time a dialog opens, so they point at the latest
     * dialog.
     */
    private ImageView iv_dialog_upload_doc;
    private ImageView iv_dialog_select_date;
    private TextView tv_dialog_expiry_date;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // fragment_view must be set before initializations runs, because every lookup there goes
        // through it.
        fragment_view = inflater.inflate(R.layout.fragment_documents_vehicle, container, false);
        initializations();
        return fragment_view;
    }

    @Override
    public void uploadDocument(int position) {
        // The position is stored after the dialog opens, which is enough because nothing reads it
        // until a dialog control is clicked.
        showDialogUploadDocuments(doc_list.get(position));
        selected_position = position;
    }

    private void initializations() {
        lv_documents_list = fragment_view.findViewById(R.id.lv_documents_list);
        progess_bar = fragment_view.findViewById(R.id.progess_bar);
        progess_bar.setIndeterminate(true);
        // Tints the indeterminate spinner black by multiplying its drawable with the colour.
        progess_bar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.color_black), PorterDuff.Mode.MULTIPLY);
        // Starts empty so the list is never null before showDocuments runs.
        doc_list = new ArrayList<>();
    }

    @Override
    public void onClick(View v) {
        // One handler serves every dialog control, told apart by view id.
        switch (v.getId()) {

            case R.id.btn_dialog_cancel:
                if (alertDialog_upload_doc != null) {
                    alertDialog_upload_doc.dismiss();
                }
                break;

            case R.id.iv_dialog_select_date_2:
                AppDatePicker newFragment = new AppDatePicker();
                // The picked date returns through getSelectedDate, which writes it into the expiry
                // text view.
                newFragment.setOnGetSelectedDateListener(this);
                newFragment.show(getActivity().getSupportFragmentManager(), "datePicker");
                break;

            case R.id.btn_dialog_upload:
                // Checks a picture first, then that the expiry text is not "0000-00-00"; each
                // failure only shows a toast and keeps the dialog open.
                if (selected_pic_bitmap != null) {
                    if (!tv_dialog_expiry_date.getText().equals("0000-00-00")) {
                        Document doc = doc_list.get(selected_position);
                        SharedPreferences sharedPref = getActivity().getSharedPreferences("app_shared_preference", Context.MODE_PRIVATE);
                        // Missing preference values come back as "" and are sent as empty strings.
                        String selected_driver_id = sharedPref.getString("driver_id", "");
                        String reg_id = sharedPref.getString("registration_id", "");
                        // The document name is read from the list entry at selected_position, not
                        // from the dialog.
                        runAPIUploadDocument(doc.getDoc_name(), selected_pic_str, tv_dialog_expiry_date.getText().toString(), selected_driver_id, reg_id, selected_position);
                    } else {
                        HelperToastMessage.showMessageToast(getActivity(), "Please Mentioned Expiry Date");
                    }
                } else {
                    HelperToastMessage.showMessageToast(getActivity(), "Please Attach Document Picture.");
                }
                break;

            case R.id.iv_dialog_upload_doc:

                // The popup is anchored to the dialog image, and its items are matched by title
                // text rather than by item id.
                PopupMenu popup = new PopupMenu(getContext(), iv_dialog_upload_doc);
                popup.getMenuInflater().inflate(R.menu.driver_doc_option, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        if(item.getTitle().equals(getString(R.string.View_Document))) {
                            if (selected_doc_image.length() > 0) {

                                // The dialog is dismissed before ZoomImage opens; if it is not
                                // showing, nothing opens at all.
                                if (alertDialog_upload_doc != null && alertDialog_upload_doc.isShowing()) {
                                    alertDialog_upload_doc.dismiss();
                                    startActivity(new Intent(getActivity(), ZoomImage.class)
                                            .putExtra("image_link", selected_doc_image));

                                }

                            } else {
                                Toast.makeText(getContext(),getString(R.string.no_upload), Toast.LENGTH_SHORT).show();
                            }
                        }
                        else if(item.getTitle().equals(getString(R.string.Change_Document))) {
                            // Opens the gallery-or-camera chooser; the chosen picture arrives
                            // later in onActivityResult.
                            showPictureSelectionOptions();
                        }
                        // Returning true marks the menu click as handled.
                        return true;
                    }
                });

                popup.show();
                break;

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Gallery result: the returned URI is decoded at full size through the content resolver;
        // an IOException is only logged and leaves the previous picture in place.
        if (requestCode == Constants.REQUEST_CODE_GALLERY && resultCode == Activity.RESULT_OK && null != data) {

            Uri uri = data.getData();
            try {
                selected_pic_bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), uri);
                selected_pic_str = getStringImage(selected_pic_bitmap);

                HelperToastMessage.showMessageToast(getActivity(), "Picture Is Attached!");

                iv_dialog_upload_doc.setImageBitmap(selected_pic_bitmap);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (requestCode == Constants.REQUEST_CODE_CAMERA && resultCode == Activity.RESULT_OK && null != data) {
            // With no output URI supplied, the camera intent returns only a small thumbnail bitmap
            // under the "data" extra.
            selected_pic_bitmap = (Bitmap) data.getExtras().get("data");
            selected_pic_str = getStringImage(selected_pic_bitmap);

            HelperToastMessage.showMessageToast(getActivity(), "Picture Is Attached!");

            iv_dialog_upload_doc.setImageBitmap(selected_pic_bitmap);
        }
    }

    @Override
    public void getSelectedDate(String date) {
        // The date string is shown as given and later sent unchanged as expiry_date.
        tv_dialog_expiry_date.setText(date);
    }

    @Override
    public void showDocuments(ArrayList<Document> Doc_list) {
        // A null list is ignored, so the previous list and adapter stay.
        if (Doc_list != null) {
            // Keeps the caller's list itself, so a later successful upload changes that same list
            // in place.
            doc_list = Doc_list;
            refreshDocumentStatus( doc_list);
        }
    }

    private void refreshDocumentStatus(ArrayList<Document> doc_list) {
        // A new adapter is built on every refresh instead of notifying the old one, so the upload
        // listener is attached again each time.
        DocumentsAdapter adapter = new DocumentsAdapter(getActivity(), doc_list);
        adapter.SetOnUploadDocumentListener(this);
        lv_documents_list.setAdapter(adapter);
    }


    public String getStringImage(Bitmap bits) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Quality 70 JPEG; NO_WRAP leaves out line breaks so the string can go straight into a
            // JSON value. Any exception, such as a null bitmap, yields "".
            bits.compress(Bitmap.CompressFormat.JPEG, 70, baos);
            return Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
        } catch (Exception ex) {
            ex.printStackTrace();
            return "";
        }
    }

    /**
     * Scales the longer side to maxSize and keeps the aspect ratio: 2000x1000 with maxSize 500
     * gives ratio 2, so 500x250; 1000x2000 gives ratio 0.5, so 250x500; a square goes to the else
     * branch and becomes maxSize by maxSize.
     */
    public Bitmap getResizedBitmap(Bitmap image, int maxSize) {
        int width = image.getWidth();
        int height = image.getHeight();

        float bitmapRatio = (float) width / (float) height;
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
        // Reuses the builder field, so each call replaces the previous builder.
        builder = new AlertDialog.Builder(getActivity());
        builder.setView(R.layout.custom_dialog_picture_option);
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();

        // init controls
        ImageView iv_select_gallery, iv_select_camera;

        // Lookups on an AlertDialog only find views after show() has built its content, which is
        // why show() comes first.
        iv_select_gallery = alertDialog.findViewById(R.id.iv_select_gallery);
        iv_select_camera = alertDialog.findViewById(R.id.iv_select_camera);

        iv_select_gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
            @Override
            public void onClick(View v) {
                // alertDialog is a final local set before this listener exists, so the camera
                // intent is started whenever this image is tapped.
                if (alertDialog != null) {
                    alertDialog.dismiss();
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    startActivityForResult(intent, Constants.REQUEST_CODE_CAMERA);
                }
            }
        });
    }

    private void showDialogUploadDocuments(Document doc) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(R.layout.custom_dialog_upload_document);
        // Back press and outside taps cannot close it; only Cancel, View Document or a successful
        // upload dismiss it.
        builder.setCancelable(false);
        alertDialog_upload_doc = builder.create();
        alertDialog_upload_doc.show();

        // Looked up after show() for the same reason as in the picture chooser.
        btn_dialog_upload = alertDialog_upload_doc.findViewById(R.id.btn_dialog_upload);
        btn_dialog_cancel = alertDialog_upload_doc.findViewById(R.id.btn_dialog_cancel);
        iv_dialog_upload_doc = alertDialog_upload_doc.findViewById(R.id.iv_dialog_upload_doc);
        iv_dialog_select_date = alertDialog_upload_doc.findViewById(R.id.iv_dialog_select_date_2);
        tv_dialog_expiry_date = alertDialog_upload_doc.findViewById(R.id.tv_dialog_expiry_date);

        selected_doc_name = doc.getDoc_name();
        // Each dialog starts without a picture: one attached for another document is not this one's.
        selected_pic_bitmap = null;
        selected_pic_str = null;
       // Builds the stored-image URL only when the document has a file name, otherwise clears it
       // so View Document shows the no-upload toast.
       if( doc.getDoc_file_name().length()>0){
           selected_doc_image = Constants.IMAGES_URL +doc.getDoc_file_name();
       }
       else {selected_doc_image = "";}

       if(doc.getDoc_file_name().length()>0) {
           // The stored expiry date is filled in only when a file exists; otherwise the text view
           // keeps whatever its layout sets.
           tv_dialog_expiry_date.setText(doc.getDoc_expiry_date());
           // The progress bar is hidden in both callbacks.
           progess_bar.setVisibility(View.VISIBLE);
           // Picasso loads the stored image into the dialog and shows a placeholder drawable if
           // loading fails.
           Picasso.get().load(Constants.IMAGES_URL + doc.getDoc_file_name()).
                   error(R.drawable.pic_profile_no_server).into(iv_dialog_upload_doc, new Callback() {
               @Override
               public void onSuccess() {
                   progess_bar.setVisibility(View.GONE);
               }

               @Override
               public void onError(Exception e) {
                   progess_bar.setVisibility(View.GONE);
               }
           });

       }
        // Listeners are attached on every open because each dialog has fresh views; the expiry
        // text view gets one too, but onClick has no case for its id.
        iv_dialog_upload_doc.setOnClickListener(this);
        iv_dialog_select_date.setOnClickListener(this);
        tv_dialog_expiry_date.setOnClickListener(this);
        btn_dialog_upload.setOnClickListener(this);
        btn_dialog_cancel.setOnClickListener(this);


    }


    private void runAPIUploadDocument(String doc_name, String pic_str, String expiry_date, String selected_driver_id, String reg_id, int selected_position) {

        // Before Lollipop the TLS setup is updated first so the secure request can connect.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            HelperUpdateTLS.updateTLS(getActivity());
        }

        // The body keys are document, expiry_date, file, driver_id and registration_id, all sent
        // as strings.
        Map<String, String> parameters = new HashMap<>();
        parameters.put("document", doc_name);
        parameters.put("expiry_date", expiry_date);
        parameters.put("file", pic_str);
        parameters.put("driver_id", selected_driver_id);
        parameters.put("registration_id", reg_id);

        progess_bar.setVisibility(View.VISIBLE);

        final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, Constants.API_NAME_UPLOAD_DOCUMENT, new JSONObject(parameters),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        Log.d("TAG", response.toString());
                        try {
                            // Expects a "status" object holding "code" and "message", plus a
                            // "data" array on success.
                            JSONObject statusObject = response.getJSONObject("status");
                            String status_code = statusObject.getString("code");

                            // Only code "1000" leads to the success path; any other code shows the
                            // server's message.
                            if (status_code.equals("1000")) {

                                JSONArray dataArray = response.getJSONArray("data");
                                Document selected_doc = null;

                                // selected_doc keeps the Document built in the final pass; an
                                // empty array leaves it null, so the list stays unchanged while
                                // success is still reported.
                                for (int i = 0; i < dataArray.length(); i++) {
                                    JSONObject data_object = dataArray.getJSONObject(0);
                                    String res_doc_id = data_object.getString("id");
                                    String res_doc_name = data_object.getString("document");
                                    String res_doc_file = data_object.getString("file");
                                    String res_doc_expiry_date = data_object.getString("expiry_date");
                                    String res_doc_expired = data_object.getString("expired");

                                    selected_doc = new Document(res_doc_id, res_doc_name, res_doc_file, res_doc_expiry_date, res_doc_expired);
                                }

                                if(selected_doc!=null){
                                    // Replaces the uploaded row in place and rebuilds the adapter
                                    // so the list shows the server's new file, expiry and expired
                                    // values.
                                    doc_list.set(selected_position, selected_doc);
                                    refreshDocumentStatus( doc_list);
                                }

                                if(alertDialog_upload_doc != null){
                                    alertDialog_upload_doc.dismiss();
                                }
                                String msg = getString(R.string.message_success_document);
                                HelperAlertDialogMessage.showAlertMessage(getActivity(), msg);
                                progess_bar.setVisibility(View.GONE);

                            } else {
                                // On a non-success code the dialog stays open so the driver can
                                // try again.
                                progess_bar.setVisibility(View.GONE);
                                String status_message = statusObject.getString("message");
                                HelperToastMessage.showSampleToast(getActivity(), status_message);
                            }

                        } catch (JSONException e) {
                            // A malformed response only hides the spinner and shows no message.
                            progess_bar.setVisibility(View.GONE);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network or server errors also only hide the spinner, leaving the dialog
                        // open.
                        progess_bar.setVisibility(View.GONE);
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                // Declares the body as UTF-8 JSON to match the JSONObject payload.
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };

        // The first timeout is 50000 ms, with Volley's default retry count and backoff multiplier,
        // which leaves time for a large Base64 image body.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(50000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // The request goes through the app's shared request queue, and its callbacks run on the
        // main thread.
        HelperRequestQueue.getRequestInstance(getActivity()).addRequest(jsonObjectRequest);

    }


}

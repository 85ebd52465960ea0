/*
 * Lists the driver's documents and lets the driver upload a picture and an expiry date for any one
 * of them. The list arrives through showDocuments and is shown by a DocumentsAdapter, which calls
 * back uploadDocument with a row position. That opens a dialog whose views feed the single onClick
 * handler, the gallery or camera result, and the AppDatePicker callback. The upload click posts
 * the Base64 JPEG through Volley, and a success reply replaces that row and rebuilds the adapter.
 * State such as the selected position, the picture and the dialog views lives in fields that these
 * callbacks share, so the dialog must be open before they run.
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
 * Acts as its own listener for the adapter's upload requests, the dialog's clicks, the date
 * picker's result and the incoming document list.
 */
public class DocumentsDriver extends Fragment implements OnUploadDocument,
        View.OnClickListener, OnGetSelectedDate, OnShowDocuments {

    /**
     * Root view inflated in onCreateView; initializations looks up its children from it.
     */
    private View fragment_view;
    private ListView lv_documents_list;
    /**
     * Backs the list view and is indexed by selected_position; showDocuments replaces the whole
     * list and a successful upload replaces one entry.
     */
    private ArrayList<Document> doc_list;

    private ImageView iv_dialog_upload_doc, iv_dialog_select_date;
    /**
     * Row whose upload dialog is open; read when the upload button is pressed.
     */
    private int selected_position;
    /**
     * selected_pic_str holds the Base64 JPEG sent as "file"; selected_doc_image is the full URL of
     * the uploaded picture, or empty when the document has none.
     */
    private String selected_pic_str, selected_doc_name = "", selected_doc_image = "";
    /**
     * A null value means no picture is attached in the current dialog, which blocks the upload
     * click.
     */
    private Bitmap selected_pic_bitmap;

    private Button btn_dialog_upload, btn_dialog_cancel;
    private TextView tv_dialog_expiry_date;

    /**
     * Rebuilt for every row opened; its child views are copied into the dialog fields above.
     */
    private AlertDialog alertDialog_upload_doc;
    AlertDialog.Builder builder;

    /**
     * Progress bar from the fragment layout, shown while a stored picture loads and while an
     * upload runs.
     */
    ProgressBar progess_bar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragment_view = inflater.inflate(R.layout.fragment_documents_driver, container, false);

        // Sets lv_documents_list, which refreshDocumentStatus needs, so a showDocuments call
        // before onCreateView would find it null.
        initializations();

        return fragment_view;
    }

    @Override
    public void onClick(View v) {

        // One handler serves the upload dialog's views; the small date icon and the date text both
        // open the date picker.
        switch (v.getId()) {
            case R.id.btn_dialog_cancel:

                if (alertDialog_upload_doc != null && alertDialog_upload_doc.isShowing()) {
                    alertDialog_upload_doc.dismiss();
                }

                break;

            case R.id.btn_dialog_upload:

                // Validation runs picture first, then date; each failure shows a toast and leaves
                // the dialog open.
                if (selected_pic_bitmap != null) {

                    // Compares the shown expiry text with the "0000-00-00" placeholder before
                    // allowing the upload.
                    if (!tv_dialog_expiry_date.getText().equals("0000-00-00")) {

                        Document doc = doc_list.get(selected_position);
                        Log.d("check_file", "Selected Position: " + selected_position);
                        // Missing preference keys give empty strings, which are still sent in the
                        // request.
                        SharedPreferences shared_preferences = getActivity().getSharedPreferences("app_shared_preference", Context.MODE_PRIVATE);
                        String driver_id = shared_preferences.getString("driver_id", "");
                        String registration_id = shared_preferences.getString("registration_id", "");
                        // The position is passed as an argument, so the response handler writes to
                        // the row that was uploaded even if selected_position changes before the
                        // reply arrives.
                        runAPIUploadDocument(doc.getDoc_name(), selected_pic_str,
                                tv_dialog_expiry_date.getText().toString(),
                                driver_id, registration_id, selected_position);
                    } else {
                        HelperToastMessage.showMessageToast(getActivity(), "Please Mentioned Expiry Date");
                    }
                } else {
                    HelperToastMessage.showMessageToast(getActivity(), "Please Attach Document Picture.");
                }

                break;

            case R.id.iv_dialog_upload_doc:
                // The popup is anchored to the dialog's image and offers viewing or replacing the
                // document picture.
                PopupMenu popup_menu = new PopupMenu(getContext(), iv_dialog_upload_doc);
                popup_menu.getMenuInflater().inflate(R.menu.driver_doc_option, popup_menu.getMenu());

                popup_menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                    @Override
                    public boolean onMenuItemClick(MenuItem item) {

                        // Items are matched by title text against string resources, so the menu
                        // titles and these strings must stay identical.
                        if (item.getTitle().equals(getString(R.string.View_Document))) {
                            // An empty URL means the document was never uploaded, so there is
                            // nothing to view.
                            if (selected_doc_image.length() > 0) {
                                if (alertDialog_upload_doc != null && alertDialog_upload_doc.isShowing()) {
                                    alertDialog_upload_doc.dismiss();
                                    // ZoomImage receives the picture URL in the "image_link"
                                    // extra.
                                    startActivity(new Intent(getActivity(), ZoomImage.class)
                                            .putExtra("image_link", selected_doc_image));
                                }
                            } else {
                                Toast.makeText(getContext(), getString(R.string.no_upload), Toast.LENGTH_SHORT).show();
                            }
                        } else if (item.getTitle().equals(getString(R.string.Change_Document))) {
                            showPictureSelectionOptions();
                        }

                        return true;
                    }
                });

                popup_menu.show();

                break;

            case R.id.iv_dialog_select_date_2:
            case R.id.tv_dialog_expiry_date:
                // The picker reports back through getSelectedDate, which writes into
                // tv_dialog_expiry_date.
                AppDatePicker date_picker_fragment = new AppDatePicker();
                date_picker_fragment.setOnGetSelectedDateListener(this);
                date_picker_fragment.show(getActivity().getSupportFragmentManager(), "datePicker");
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The gallery pick and the camera capture are both started by
        // showPictureSelectionOptions. A cancelled pick or a null result leaves the earlier
        // selection unchanged.
        if (requestCode == Constants.REQUEST_CODE_GALLERY && resultCode == Activity.RESULT_OK && data != null) {

            //Picture Taken from Gallery
            Uri path = data.getData();
            try {
                // The picture is encoded right away, so selected_pic_bitmap and selected_pic_str
                // always describe the same image.
                selected_pic_bitmap = MediaStore.Images.Media.getBitmap(getContext().getContentResolver(), path);
                selected_pic_str = getStringImage(selected_pic_bitmap);
                HelperToastMessage.showMessageToast(getActivity(), getString(R.string.text_pic_attached));
                iv_dialog_upload_doc.setImageBitmap(selected_pic_bitmap);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (requestCode == Constants.REQUEST_CODE_CAMERA && resultCode == Activity.RESULT_OK && data != null) {

            //Picture Taken from Camera
            selected_pic_bitmap = (Bitmap) data.getExtras().get("data");
            // The capture intent is started without an output URI, so the "data" extra holds a
            // small bitmap; it is encoded the same way as a gallery picture.
            selected_pic_str = getStringImage(selected_pic_bitmap);
            HelperToastMessage.showMessageToast(getActivity(), getString(R.string.text_pic_attached));
            iv_dialog_upload_doc.setImageBitmap(selected_pic_bitmap);
        }
    }

    @Override
    public void getSelectedDate(String selected_date) {
        // The picker's string is shown as is and later sent unchanged as "expiry_date".
        tv_dialog_expiry_date.setText(selected_date);
    }

    @Override
    public void showDocuments(ArrayList<Document> doc_list) {
        // A null list is ignored and the previous list stays on screen.
        if (doc_list != null) {
            // The list is kept by reference, so later row replacements change the caller's list as
            // well.
            this.doc_list = doc_list;
            refreshDocumentStatus(this.doc_list);
        }
    }

    @Override
    public void uploadDocument(int selected_position) {
        // Stored so that the upload click knows which row to send.
        this.selected_position = selected_position;
        showDialogUploadDocuments(doc_list.get(selected_position));
    }

    //UI Initialization
    private void initializations() {
        lv_documents_list = fragment_view.findViewById(R.id.lv_documents_list);

        progess_bar = fragment_view.findViewById(R.id.progess_bar);
        // Indeterminate because neither the picture load nor the upload reports progress.
        progess_bar.setIndeterminate(true);
        progess_bar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.color_black),
                PorterDuff.Mode.MULTIPLY);

        // Starts empty; the adapter is only attached once showDocuments supplies a list.
        doc_list = new ArrayList<>();
    }

    //Refresh Document's Satus
    private void refreshDocumentStatus(ArrayList<Document> doc_list) {

        // A new adapter is built on each refresh, so the upload listener has to be registered
        // again each time.
        DocumentsAdapter documents_adapter = new DocumentsAdapter(getActivity(), doc_list);
        documents_adapter.SetOnUploadDocumentListener(this);

        lv_documents_list.setAdapter(documents_adapter);
    }

    //Get String from Image
    public String getStringImage(Bitmap bitmap) {
        // JPEG at quality 70 keeps the request body smaller, and NO_WRAP keeps line breaks out of
        // the JSON string value.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 70, baos);
        byte[] imageBytes = baos.toByteArray();
        String encodedImage = Base64.encodeToString(imageBytes, Base64.NO_WRAP);
        return encodedImage;
    }

    //Show Picture Source from Gallery or Camera
    private void showPictureSelectionOptions() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(R.layout.custom_dialog_picture_option);
        final AlertDialog alertDialog = builder.create();
        // The dialog is shown before the lookups below, because its content views exist only after
        // show().
        alertDialog.show();

        ImageView iv_select_gallery = alertDialog.findViewById(R.id.iv_select_gallery);
        ImageView iv_select_camera = alertDialog.findViewById(R.id.iv_select_camera);

        iv_select_gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (alertDialog != null) {
                    alertDialog.dismiss();
                }

                // Picks any image type; the result comes back in onActivityResult under
                // REQUEST_CODE_GALLERY.
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                startActivityForResult(intent, Constants.REQUEST_CODE_GALLERY);
            }
        });

        iv_select_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (alertDialog != null) {
                    alertDialog.dismiss();

                    // Result arrives in onActivityResult under REQUEST_CODE_CAMERA.
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    startActivityForResult(intent, Constants.REQUEST_CODE_CAMERA);
                }
            }
        });
    }

    //Show Dialog Upload Documents
    private void showDialogUploadDocuments(Document doc) {

        builder = new AlertDialog.Builder(getActivity());
        builder.setView(R.layout.custom_dialog_upload_document);
        // Not cancellable, so only the cancel button or a successful upload closes it.
        builder.setCancelable(false);
        alertDialog_upload_doc = builder.create();
        // Shown first so that the findViewById calls below can find the dialog's views.
        alertDialog_upload_doc.show();

        //Initialize UI elements
        btn_dialog_upload = alertDialog_upload_doc.findViewById(R.id.btn_dialog_upload);
        btn_dialog_cancel = alertDialog_upload_doc.findViewById(R.id.btn_dialog_cancel);
        iv_dialog_upload_doc = alertDialog_upload_doc.findViewById(R.id.iv_dialog_upload_doc);
        iv_dialog_select_date = alertDialog_upload_doc.findViewById(R.id.iv_dialog_select_date_2);
        tv_dialog_expiry_date = alertDialog_upload_doc.findViewById(R.id.tv_dialog_expiry_date);


        Log.d("check_file", "File Name: " + doc.getDoc_file_name());
        selected_doc_name = doc.getDoc_name();
        // Each dialog starts without a picture: one attached for another document is not this one's.
        selected_pic_bitmap = null;
        selected_pic_str = null;
        // An empty file name marks a document with no upload; otherwise the stored picture's URL
        // is IMAGES_URL followed by the file name.
        if (doc.getDoc_file_name().length() > 0) {
            selected_doc_image = Constants.IMAGES_URL + doc.getDoc_file_name();
        } else {
            selected_doc_image = "";
        }

        //If Document is Already Uploaded then show the uploaded Document Picture in Dialog
        if (doc.getDoc_file_name().length() > 0) {

            // The stored expiry date is filled in only for uploaded documents; otherwise the text
            // comes from the layout.
            tv_dialog_expiry_date.setText(doc.getDoc_expiry_date());
            // Both Picasso callbacks hide the bar; on failure the error drawable is shown instead
            // of the picture.
            progess_bar.setVisibility(View.VISIBLE);
            //Load Document Image
            Picasso.get()
                    .load(Constants.IMAGES_URL + doc.getDoc_file_name())
                    .error(R.drawable.pic_profile_no_server)
                    .into(iv_dialog_upload_doc, new Callback() {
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

        //Set Click Listener
        iv_dialog_upload_doc.setOnClickListener(this);
        iv_dialog_select_date.setOnClickListener(this);
        tv_dialog_expiry_date.setOnClickListener(this);
        btn_dialog_upload.setOnClickListener(this);
        btn_dialog_cancel.setOnClickListener(this);
    }

    //Run API to Upload Document
    private void runAPIUploadDocument(String document, String file, String expiry_date,
                                      String driver_id, String registration_id, final int selected_position) {

        //Updating TLS for Secure Data Connection
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Devices older than Lollipop get a TLS update before the request is made.
            HelperUpdateTLS.updateTLS(getActivity());
        }

        //Set POST Parameter
        Map<String, String> params = new HashMap();

        // These keys become the JSON body's fields; empty IDs from preferences are sent as they
        // are.
        params.put("document", document);
        params.put("expiry_date", expiry_date);
        params.put("file", file);
        params.put("driver_id", driver_id);
        params.put("registration_id", registration_id);

        // Hidden again on every exit: success, a non-success code, a JSON error and a network
        // error.
        progess_bar.setVisibility(View.VISIBLE);

        //Set API Parameter
        JSONObject jsonObject = new JSONObject(params);

        // Sends the parameters as a JSON body to the upload endpoint.
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, Constants.API_NAME_UPLOAD_DOCUMENT,
                jsonObject, new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("TAG", response.toString());

                //Update the document only if the server returns the success status code
                try {
                    // Expects a "status" object with "code" and "message", and on success a "data"
                    // array describing the stored document.
                    JSONObject sObj = response.getJSONObject("status");
                    if (sObj.getString("code").equals("1000")) {

                        // Stays null when "data" is empty; the list is then left unchanged, but
                        // the dialog still closes and success is shown.
                        Document doc = null;
                        JSONArray jArray = response.getJSONArray("data");

                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject jObject = jArray.getJSONObject(0);

                            String id = jObject.getString("id");
                            String name = jObject.getString("document");
                            String picture = jObject.getString("file");
                            String exp_date = jObject.getString("expiry_date");
                            String is_expired = jObject.getString("expired");
                            Log.d("check_file", "Updated File Name: " + picture);
                            doc = new Document(id, name, picture, exp_date, is_expired);
                        }
                        if (doc != null) {
                            // Replaces the row at the uploaded position, then rebuilds the adapter
                            // so the new status and file appear.
                            doc_list.set(selected_position, doc);
                            Log.d("check_file", "Selected Position: " + selected_position);
                            refreshDocumentStatus(doc_list);
                        }

                        if (alertDialog_upload_doc != null) {
                            alertDialog_upload_doc.dismiss();
                        }

                        HelperAlertDialogMessage.showAlertMessage(getActivity(), getString(R.string.message_success_document));

                        progess_bar.setVisibility(View.GONE);
                    } else {
                        progess_bar.setVisibility(View.GONE);
                        // The server's own message explains the failure; the dialog stays open for
                        // another attempt.
                        HelperToastMessage.showSampleToast(getActivity(), sObj.getString("message"));
                    }
                } catch (JSONException e) {
                    // A malformed reply only hides the progress bar, with no message, and leaves
                    // the dialog open.
                    progess_bar.setVisibility(View.GONE);
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors and timeouts are silent apart from hiding the progress bar; the
                // dialog stays open.
                progess_bar.setVisibility(View.GONE);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                // Declares the body as UTF-8 JSON.
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };

        // The first attempt waits 50 s; Volley's DefaultRetryPolicy grows the timeout by timeout ×
        // 1.0 for the single retry, so it waits 100 s, about 150 s in all.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1.0f));

        //Add request to Queue
        HelperRequestQueue.getRequestInstance(getActivity()).addRequest(jsonRequest);
    }
}

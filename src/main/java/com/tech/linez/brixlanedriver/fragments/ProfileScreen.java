/*
 * Shows the signed-in driver's profile, read from the "app_shared_preference" store each time the
 * fragment resumes, and keeps the "is_app_in_foreground" flag true while the fragment is created
 * or resumed and false once it stops. During view creation it registers a broadcast receiver for
 * the "unique_name" action. On a "New Booking Received" broadcast marked foreground, the receiver
 * unregisters itself and replaces the main content container with RequestScreen, unless
 * "is_request_received" is already set. onDestroy unregisters the receiver as well. The update
 * button opens DrawerDetailScreen, and tapping the picture opens ZoomImage with the full-size
 * image.
 */
package com.tech.linez.brixlanedriver.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.squareup.picasso.Picasso;
import com.tech.linez.brixlanedriver.R;
import com.tech.linez.brixlanedriver.activities.DrawerDetailScreen;
import com.tech.linez.brixlanedriver.activities.ZoomImage;
import com.tech.linez.brixlanedriver.models.Service;
import com.tech.linez.brixlanedriver.utils.Constants;

import de.hdodenhof.circleimageview.CircleImageView;

import io.paperdb.Paper;

import java.util.ArrayList;
import java.util.List;

public class ProfileScreen extends Fragment implements View.OnClickListener {

    /**
     * Root view inflated in onCreateView; initializations looks every widget up in it, so it must
     * be assigned before that call.
     */
    private View fragment_view;
    private CircleImageView iv_driver_pic;
    private TextView tv_first_name, lv_brixlane_services, tv_last_name, tv_email, tv_mobile_no, tv_bank_name, tv_branch_name, tv_account_name, tv_account_no;
    private TextView tv_licence_no, tv_plate_no, tv_vehicle_maker, tv_vehicle_model;
    /**
     * Assigned in showUserProfile and read again by the picture's click listener at tap time, so a
     * tap sees the stored picture name as it is at that moment.
     */
    SharedPreferences preferences;
    private Button btn_update_profile;
    /**
     * Holds the thumbnail URL after showUserProfile and is overwritten with the full-size URL when
     * the picture is tapped.
     */
    String pic_url = "";
    List<Service> serviceList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        fragment_view = inflater.inflate(R.layout.fragment_profile_screen, container, false);

        // Runs after inflation because it calls findViewById on fragment_view; it also registers
        // the receiver, once per onCreateView.
        initializations();

        SharedPreferences preferences = getActivity().getSharedPreferences("app_shared_preference", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("is_app_in_foreground", true);
        // commit writes synchronously, so the flag is already stored when the view is returned.
        editor.commit();

        return fragment_view;
    }

    @Override
    public void onStop() {
        super.onStop();

        // The flag goes false whenever the fragment is stopped and is set true again by onResume
        // or a new onCreateView.
        SharedPreferences preferences = getActivity().getSharedPreferences("app_shared_preference", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("is_app_in_foreground", false);
        editor.commit();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Back on screen: onStop cleared the flag.
        getActivity().getSharedPreferences("app_shared_preference", Context.MODE_PRIVATE).edit()
                .putBoolean("is_app_in_foreground", true).commit();

        // Rebinding on each resume picks up any preference values written while the fragment was
        // not resumed.
        showUserProfile();
    }

    @Override
    public void onClick(View view) {
        // Only btn_update_profile gets this listener, so every click here opens DrawerDetailScreen
        // with the update-profile screen name and drawer number 3.
        Intent intent = new Intent(getActivity(), DrawerDetailScreen.class);
        intent.putExtra("screen_name", "update_profile_screen");
        intent.putExtra("drawer_screen_number", 3);
        startActivity(intent);
    }

    private void initializations() {
        // Paper must be initialised before Paper.book() is read below.
        Paper.init(getContext());
        this.tv_first_name = (TextView) this.fragment_view.findViewById(R.id.tv_first_name);
        this.lv_brixlane_services = (TextView) this.fragment_view.findViewById(R.id.lv_brixlane_services);
        this.tv_last_name = (TextView) this.fragment_view.findViewById(R.id.tv_last_name);
        this.tv_email = (TextView) this.fragment_view.findViewById(R.id.tv_email);
        this.tv_mobile_no = (TextView) this.fragment_view.findViewById(R.id.tv_mobile_no);
        this.tv_bank_name = (TextView) this.fragment_view.findViewById(R.id.tv_bank_name);
        this.tv_branch_name = (TextView) this.fragment_view.findViewById(R.id.tv_branch_name);
        this.tv_account_name = (TextView) this.fragment_view.findViewById(R.id.tv_account_name);
        this.tv_account_no = (TextView) this.fragment_view.findViewById(R.id.tv_account_no);
        this.iv_driver_pic = (CircleImageView) this.fragment_view.findViewById(R.id.iv_driver_pic);
        this.tv_licence_no = (TextView) this.fragment_view.findViewById(R.id.tv_licence_no);
        this.tv_plate_no = (TextView) this.fragment_view.findViewById(R.id.tv_plate_no);
        this.tv_vehicle_maker = (TextView) this.fragment_view.findViewById(R.id.tv_vehicle_maker);
        this.tv_vehicle_model = (TextView) this.fragment_view.findViewById(R.id.tv_vehicle_model);
        this.btn_update_profile = (Button) this.fragment_view.findViewById(R.id.btn_update_profile);

        serviceList = new ArrayList<>();
        // The empty list created on the line above is replaced by whatever Paper holds under
        // "all_servies".
        serviceList = Paper.book().read("all_servies");

        // Not exported, so only the app's own broadcasts reach it.
        ContextCompat.registerReceiver(getActivity(), mMessageReceiver, new IntentFilter("unique_name"),
                ContextCompat.RECEIVER_NOT_EXPORTED);

        btn_update_profile.setOnClickListener(this);
    }

    private void showUserProfile() {

        preferences = getActivity().getSharedPreferences("app_shared_preference", Context.MODE_PRIVATE);
        this.tv_first_name.setText(preferences.getString("first_name", ""));
        this.tv_last_name.setText(preferences.getString("last_name", ""));
        this.tv_email.setText(preferences.getString("email", ""));
        // Country code and number are joined with a space; for example "+1" and "5550100" show "+1
        // 5550100", and with neither stored the view shows a single space.
        this.tv_mobile_no.setText(preferences.getString("mobile_country_code", "") + " " + preferences.getString("mobile_number", ""));
        this.tv_bank_name.setText(preferences.getString("bank_name", ""));
        this.tv_branch_name.setText(preferences.getString("branch_name", ""));
        this.tv_account_name.setText(preferences.getString("account_name", ""));
        this.tv_account_no.setText(preferences.getString("account_number", ""));
        this.tv_licence_no.setText(preferences.getString("license_number", ""));
        this.tv_plate_no.setText(preferences.getString("vehicle_reg_number", ""));
        this.tv_vehicle_maker.setText(preferences.getString("vehicle_maker_model", ""));
        this.tv_vehicle_model.setText(preferences.getString("vehicle_model_year", ""));
        // With no picture name stored, the URL is just the thumbnail base, and Picasso shows the
        // same placeholder drawable while loading and on error.
        pic_url = Constants.IMAGES_URL_Thumb + preferences.getString("driver_picture_name", "");
        Picasso.get().load(pic_url).placeholder(R.drawable.pic_profile_no_server).error(R.drawable.pic_profile_no_server).into(iv_driver_pic);

        this.iv_driver_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses IMAGES_URL rather than the thumbnail base, so ZoomImage receives the
                // full-size image link.
                pic_url = Constants.IMAGES_URL + preferences.getString("driver_picture_name", "");
                startActivity(new Intent(getActivity(), ZoomImage.class).putExtra("image_link", pic_url));
                getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

            }
        });

        lv_brixlane_services.setText(preferences.getString("brixlane_services_name", ""));
    }

    /**
     * Acts only on broadcasts whose receiver_status is "New Booking Received" and whose
     * app_life_status is "app_life_status_foreground"; anything else is ignored.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if(intent.getStringExtra("receiver_status").equals("New Booking Received")){

                if(intent.getStringExtra("app_life_status").equals("app_life_status_foreground")) {

                    SharedPreferences preferences = getActivity().getSharedPreferences("app_shared_preference", Context.MODE_PRIVATE);

                    // A missing "is_request_received" key counts as false, so the screen switch
                    // happens unless that flag is stored as true.
                    if(!preferences.getBoolean("is_request_received",false)) {
                        try {
                            // Unregistering first stops later booking broadcasts from starting
                            // another switch; unregisterReceiver throws if the receiver is no
                            // longer registered, which the empty catch absorbs.
                            getActivity().unregisterReceiver(mMessageReceiver);
                            Log.d("check_broadcast", "Broadcast New Ride Request is Unregistered from receiver body");
                        } catch (Exception e) {
                        }

                        Log.d("app_state", "Foreground");
                        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.replace(R.id.container_fragments_main_content, new RequestScreen());
                        // commitAllowingStateLoss lets the replace go through even if the activity
                        // has already saved its state.
                        fragmentTransaction.commitAllowingStateLoss();
                    }
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // After onReceive has unregistered the receiver, this call throws, and the catch only
            // prints the trace.
            getActivity().unregisterReceiver(mMessageReceiver);
            Log.d("check_broadcast", "Broadcast New Ride Request is Unregistered from OnDestroy");
        }
        catch ( Exception e) {
            e.printStackTrace();
        }
    }
}

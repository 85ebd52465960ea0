/*
 * Hosts one of two drawer screens in a single container, chosen by the "screen_name" extra. For
 * "booking_detail" it shows a booking detail fragment built from the serialized booking in the
 * intent; for "update_profile_screen" it shows the profile update fragment. Each choice also sets
 * a matching toolbar title. The toolbar up arrow and the back key both pass the same screen name
 * to one exit routine, which closes the activity for either known screen.
 */
package com.tech.linez.brixlanedriver.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.tech.linez.brixlanedriver.R;
import com.tech.linez.brixlanedriver.fragments.BookingDetailScreen;
import com.tech.linez.brixlanedriver.fragments.ProfileUpdateScreen;
import com.tech.linez.brixlanedriver.models.Booking;

public class DrawerDetailScreen extends AppCompatActivity {

    private Intent intent;
    /**
     * Kept from onCreate so the up arrow and back key can decide how to leave; both switches need
     * it non-null, since a switch on a null String throws NullPointerException.
     */
    private String drawer_name;
    private Toolbar toolbar_drawer_screen;
    private Booking booking_detail;
    private TextView tv_toolbar_title;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drawer_detail_screen);
        // Runs before the intent is read because showDrawerScreens writes to tv_toolbar_title,
        // which must already be found.
        initializations();

        intent = getIntent();
        if (intent != null) {
            drawer_name = intent.getStringExtra("screen_name");
            showDrawerScreens(drawer_name);
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                showPreviousScreen(drawer_name);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key so it always goes through showPreviousScreen; for an unknown
        // screen name the press does nothing.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            showPreviousScreen(drawer_name);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /*
     * This method is used to
     * initialize the views and variables
     * */
    private void initializations() {
        toolbar_drawer_screen = findViewById(R.id.toolbar_drawer_screen);
        tv_toolbar_title = findViewById(R.id.tv_toolbar_title);

        // Registering the toolbar as the action bar makes its up arrow arrive as android.R.id.home
        // in onOptionsItemSelected.
        setSupportActionBar(toolbar_drawer_screen);
        if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /*
     * This method is used to start fragment
     * on the basis of intent data.
     * */
    private void showDrawerScreens(String drawer_name) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        Fragment fragment = null;
        // An unmatched name leaves fragment null, so nothing is committed and the container stays
        // empty.
        switch (drawer_name) {
            case "booking_detail":
                // The booking is passed on under the same key as the fragment's arguments; a
                // missing extra passes null along.
                booking_detail = (Booking) intent.getSerializableExtra("bundle_booking_data");
                BookingDetailScreen bookingDetailScreen = new BookingDetailScreen();

                Bundle bundle = new Bundle();
                bundle.putSerializable("bundle_booking_data", booking_detail);
                bookingDetailScreen.setArguments(bundle);

                fragment = bookingDetailScreen;
                tv_toolbar_title.setText(R.string.text_booking_detail);
                break;

            case "update_profile_screen":
                fragment = new ProfileUpdateScreen();
                tv_toolbar_title.setText(R.string.title_update_profile);
                break;
        }

        if (fragment != null) {
            // replace removes any fragment the container already holds before adding this one.
            fragmentTransaction.replace(R.id.rl_container_drawer_screens, fragment);
            fragmentTransaction.commit();
        }
    }

    /*
     * This method is used to finish
     * this activity on the basis of
     * drawer views and toolbar back
     * arrow navigation click listener.
     * */
    private void showPreviousScreen(String screen_name) {
        // Both known names just finish; any other name leaves the activity open.
        switch (screen_name) {
            case "booking_detail":
                finish();
                break;

            case "update_profile_screen":
                finish();
                break;
        }
    }

}

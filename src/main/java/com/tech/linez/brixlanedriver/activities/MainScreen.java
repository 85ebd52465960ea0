/*
 * Hosts the driver's main flow. onCreate wires a toolbar toggle and a drawer list whose adapter
 * calls back into clickDrawerItem and closeNavigationDrawer. It then picks the first screen from
 * intent extras and shows any cancellation or payment alert. clickDrawerItem maps a drawer
 * position to a new fragment, and showScreen swaps that fragment into a single container.
 * Fragments talk back through the implemented interfaces: HomeScreen can lock the drawer, and the
 * services screen can set the toolbar subtitle. Exit and sign-out both pass through a two-button
 * dialog whose name returns to clickPositiveDialogButton, and sign-out then calls the server
 * before going to LoginScreen.
 */
package com.tech.linez.brixlanedriver.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.ListView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tech.linez.brixlanedriver.Common.Common;
import com.tech.linez.brixlanedriver.R;
import com.tech.linez.brixlanedriver.adapters.NavDrawerAdapter;
import com.tech.linez.brixlanedriver.fragments.BrixlaneServicesScreen;
import com.tech.linez.brixlanedriver.fragments.DocumentScreens;
import com.tech.linez.brixlanedriver.fragments.EarningScreen;
import com.tech.linez.brixlanedriver.fragments.HelpScreen;
import com.tech.linez.brixlanedriver.fragments.HomeScreen;
import com.tech.linez.brixlanedriver.fragments.PrevousRide;
import com.tech.linez.brixlanedriver.fragments.ProfileScreen;
import com.tech.linez.brixlanedriver.fragments.RequestScreen;
import com.tech.linez.brixlanedriver.fragments.WebVeiwApp;
import com.tech.linez.brixlanedriver.interfaces.OnClickDrawerItem;
import com.tech.linez.brixlanedriver.interfaces.OnClickTwoButtonsAlertDialog;
import com.tech.linez.brixlanedriver.interfaces.OnCloseNavigationDrawer;
import com.tech.linez.brixlanedriver.interfaces.OnHideMainOverflowMenu;
import com.tech.linez.brixlanedriver.interfaces.OnUpdateServiceName;
import com.tech.linez.brixlanedriver.models.NavDrawerItem;
import com.tech.linez.brixlanedriver.services.UpdateLocationServeis;
import com.tech.linez.brixlanedriver.utils.Constants;
import com.tech.linez.brixlanedriver.utils.HelperAlertDialogMessage;
import com.tech.linez.brixlanedriver.utils.HelperRequestQueue;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The online driver's screen: a toolbar, a drawer of screens and the container
 * container_fragments_main_content, where each screen replaces the one before. HomeScreen comes
 * first, unless the intent asks for a request, the services or the profile.
 */
public class MainScreen extends AppCompatActivity implements OnClickDrawerItem, OnCloseNavigationDrawer,
        OnHideMainOverflowMenu, OnUpdateServiceName, OnClickTwoButtonsAlertDialog {

    /**
     * Both are kept as fields because onBackPressed, closeNavigationDrawer, hideMainOverflowMenu
     * and updateServiceName change them after onCreate.
     */
    private DrawerLayout drawer_layout;
    private Toolbar toolbar_main_screen;

    //Life Cycle Methods
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_screen);
        drawer_layout = findViewById(R.id.drawer_layout);
        toolbar_main_screen = findViewById(R.id.toolbar_main_screen);
        setSupportActionBar(toolbar_main_screen);
        // Both description strings are the app name. Calling syncState after adding the listener
        // makes the toolbar icon match the drawer's current open state.
        ActionBarDrawerToggle drawer_toggle = new ActionBarDrawerToggle(this, drawer_layout, toolbar_main_screen, R.string.app_name, R.string.app_name);
        drawer_layout.addDrawerListener(drawer_toggle);
        drawer_toggle.syncState();

        // Each title in array_drawer_items becomes one item with the same icon. The adapter gets
        // this activity as both its item-click and its drawer-close listener.
        String[] titles = getResources().getStringArray(R.array.array_drawer_items);
        ArrayList<NavDrawerItem> nav_items = new ArrayList<>();
        for (String title : titles) {
            nav_items.add(new NavDrawerItem(R.drawable.ic_drawer_item, title));
        }
        NavDrawerAdapter nav_adapter = new NavDrawerAdapter(this, nav_items);
        nav_adapter.setOnClickDrawerItem(this);
        nav_adapter.setOnCloseNavigationDrawer(this);
        ((ListView) findViewById(R.id.lv_drawer)).setAdapter(nav_adapter);

        // Exactly one starting screen is chosen, tested in this order: background request,
        // services, profile, else home. Example: an intent carrying both
        // is_request_from_back_ground and INTENT_EXTRA_from_setting opens RequestScreen.
        Intent intent = getIntent();
        if (intent.getBooleanExtra("is_request_from_back_ground", false)) {
            // RequestScreen is shown directly rather than through clickDrawerItem, so it gets no
            // listener from this activity.
            showScreen(new RequestScreen());
        } else if (intent.getBooleanExtra("INTENT_EXTRA_from_services", false)) {
            clickDrawerItem(5);
        } else if (intent.getBooleanExtra("INTENT_EXTRA_from_setting", false)) {
            clickDrawerItem(Constants.SCREEN_POSITION_PROFILE_SCREEN);
        } else {
            clickDrawerItem(0);
        }

        // The cancellation alert does not depend on which starting screen was chosen and appears
        // over it.
        if (intent.getBooleanExtra("is_booking_cancelled", false)) {
            String message = getString(R.string.text_booking_cancelled);
            // With a cancellation charge, the message becomes the first string, the base fare
            // extra, a space and then the second string.
            if (intent.getBooleanExtra("is_booking_cancelled_charge", false)) {
                message = getString(R.string.message_cancel_ride_fcm_1) + intent.getStringExtra("is_booking_cancelled_charge_base_fare")
                        + " " + getString(R.string.message_cancel_ride_fcm_2);
            }
            HelperAlertDialogMessage.showAlertMessage(this, message);
        }
        // Any non-empty payment error extra shows a generic message; the extra's own text is never
        // displayed.
        String payment_error = intent.getStringExtra("INTENT_EXTRA_paymnet_error");
        if (payment_error != null && payment_error.length() > 0) {
            HelperAlertDialogMessage.showAlertMessage(this, getString(R.string.some_things_wrong));
        }
    }

    /**
     * With the drawer open, back only closes it. Otherwise back asks to exit, and the answer
     * returns under DIALOG_NAME_EXIT_APP.
     */
    @Override
    public void onBackPressed() {
        if (drawer_layout.isDrawerOpen(GravityCompat.START)) {
            closeNavigationDrawer();
        } else {
            HelperAlertDialogMessage.showAlertMessageWithTwoButtons(this, this, Constants.DIALOG_NAME_EXIT_APP, "",
                    getString(R.string.text_are_you_sure), getString(R.string.text_yes), getString(R.string.text_no));
        }
    }

    //Drawer Items
    @Override
    public void clickDrawerItem(int drawerPosition) {
        // Each press builds a new fragment, so a screen keeps no state between visits. Any
        // position without its own case falls to default and asks to confirm sign-out.
        switch (drawerPosition) {
            case 0:
                HomeScreen home_screen = new HomeScreen();
                // Home receives this activity so that it can lock the drawer through
                // hideMainOverflowMenu.
                home_screen.setOnHideMainOverflowMenu(this);
                showScreen(home_screen);
                break;
            case 1:
                showScreen(new PrevousRide());
                break;
            case 2:
                showScreen(new EarningScreen());
                break;
            // A case label must be a compile-time constant distinct from every other label.
            // SCREEN_POSITION_PROFILE_SCREEN must therefore stay apart from 0, 1, 2, 4, 5, 6 and
            // 7, and onCreate also uses it for INTENT_EXTRA_from_setting.
            case Constants.SCREEN_POSITION_PROFILE_SCREEN:
                showScreen(new ProfileScreen());
                break;
            case 4:
                showScreen(new DocumentScreens());
                break;
            case 5:
                BrixlaneServicesScreen services_screen = new BrixlaneServicesScreen();
                // The services screen reports the chosen service name through updateServiceName,
                // which puts it in the toolbar subtitle.
                services_screen.setOnUpdateServiceName(this);
                showScreen(services_screen);
                break;
            case 6:
                showScreen(new HelpScreen());
                break;
            case 7:
                // The terms page address is placed in the static Common.link just before
                // WebVeiwApp is shown.
                Common.link = "https://rideservice.example/terms.php";
                showScreen(new WebVeiwApp());
                break;
            default:
                HelperAlertDialogMessage.showAlertMessageWithTwoButtons(this, this, Constants.DIALOG_NAME_SIGN_OUT, "",
                        getString(R.string.text_are_you_sure), getString(R.string.text_yes), getString(R.string.text_no));
                break;
        }
    }

    @Override
    public void closeNavigationDrawer() {
        drawer_layout.closeDrawer(GravityCompat.START);
    }

    @Override
    public void hideMainOverflowMenu() {
        // Locking closed also stops swipe-open, and removing the navigation icon takes away the
        // toolbar's way to open the drawer. This activity has no call that unlocks it again.
        drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        toolbar_main_screen.setNavigationIcon(null);
    }

    @Override
    public void updateServiceName(String serviceName) {
        toolbar_main_screen.setSubtitle(serviceName);
    }

    @Override
    public void clickPositiveDialogButton(String dialog_name) {
        // The dialog name tells the two confirmations apart; a name that matches neither does
        // nothing.
        if (dialog_name.equals(Constants.DIALOG_NAME_EXIT_APP)) {
            finish();
        } else if (dialog_name.equals(Constants.DIALOG_NAME_SIGN_OUT)) {
            runAPISignOut();
        }
    }

    /**
     * Declining needs no action for either dialog.
     */
    @Override
    public void clickNegativeDialogButton(String dialog_name) {
    }

    //User Defined Methods
    private void showScreen(Fragment fragment) {
        // commitAllowingStateLoss lets a switch go through even after the activity has saved its
        // state, but such a switch can be lost if the activity is recreated.
        getSupportFragmentManager().beginTransaction().replace(R.id.container_fragments_main_content, fragment).commitAllowingStateLoss();
    }

    private void runAPISignOut() {
        final SharedPreferences preferences = getSharedPreferences("app_shared_preference", MODE_PRIVATE);
        Map<String, String> params = new HashMap<>();
        // Both ids come from the shared preferences and are empty when absent.
        params.put("driver_id", preferences.getString("driver_id", ""));
        params.put("registration_id", preferences.getString("registration_id", ""));
        HelperRequestQueue.postJson(this, Constants.API_NAME_SIGN_OUT, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Any response that reaches this listener signs out locally, whatever its
                        // status code. commit writes is_logged_in synchronously, so SplashScreen
                        // reads false on the next launch.
                        preferences.edit().putBoolean("is_logged_in", false).commit();
                        Intent service_intent = new Intent(MainScreen.this, UpdateLocationServeis.class);
                        // The location service is sent STOP_ACTION through startService rather
                        // than being stopped with stopService.
                        service_intent.setAction(Constants.ACTION.STOP_ACTION);
                        startService(service_intent);
                        Intent intent = new Intent(MainScreen.this, LoginScreen.class);
                        // NEW_TASK with CLEAR_TASK drops every activity in the task, so back from
                        // LoginScreen cannot return here.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error nothing is cleared and the driver stays signed in.
                HelperAlertDialogMessage.showAlertMessage(MainScreen.this, getString(R.string.message_no_internet));
            }
        });
    }
}

/*
 * Tests going online and staying online. goOnline logs in with location allowed, taps go-online
 * and returns the main screen once its start-up is under way. driver reads the server's stored
 * record, and tests change logged_in on it to simulate an expired session. answerYes confirms the
 * latest dialog, and map fetches a MapView's GoogleMap. The tests cover the welcome screen's
 * checks, the map following the driver, late answers, a forced update, going offline, an expired
 * session and a login on another device.
 */
package com.tech.linez.brixlanedriver;

import android.app.Activity;
import android.content.DialogInterface;
import android.provider.Settings;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.tech.linez.brixlanedriver.activities.LoginScreen;
import com.tech.linez.brixlanedriver.activities.MainScreen;
import com.tech.linez.brixlanedriver.activities.WelcomeScreen;
import com.tech.linez.brixlanedriver.fragments.HomeScreen;
import com.tech.linez.brixlanedriver.services.UpdateLocationServeis;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OnlineTest {
    /** Logs in with location allowed, goes online and returns the main screen, its map ready. */
    static Activity goOnline(String mobile) {
        AppHost.allowLocation();
        AppHost.moveTo(50.8503, 4.3517);
        Activity welcome = AppHost.startLoggedIn(mobile);
        AppHost.tap(welcome, R.id.btn_go_online);
        Activity main = AppHost.next();
        // Either a version-check call or any dialog ends the wait. That lets callers that expect
        // an early dialog, such as the outdated-app test, still get the main screen back.
        AppHost.waitFor(() -> AppHost.server().calls("check_app_version.php") > 0 || ShadowDialog.getLatestDialog() != null, 5000);
        AppHost.runServices();
        return main;
    }

    /**
     * The checked JSONException becomes an AssertionError, so waitFor lambdas can call driver.
     * Tests change the returned record in place and expect the server to see the change.
     */
    static JSONObject driver(String mobile) {
        try {
            return AppHost.server().driver("+32", mobile);
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        }
    }

    static void answerYes() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The short idle lets the click's handler run before the caller checks its effects.
        AppHost.idle(10);
    }

    /**
     * The map arrives through a callback that runs during the idle. If it is not ready by then,
     * the method returns null.
     */
    static GoogleMap map(Activity activity, int map_id) {
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) activity.findViewById(map_id)).getMapAsync(ready -> map[0] = ready);
        AppHost.idle(10);
        return map[0];
    }

    @Test
    public void theWelcomeScreenShowsTheVehicleAndGoesOnline() throws Exception {
        Activity main = goOnline("492000001");
        assertTrue(main instanceof MainScreen);
        assertTrue(((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.container_fragments_main_content) instanceof HomeScreen);
        assertEquals("ONLINE", driver("492000001").getString("status"));
    }

    @Test
    public void theWelcomeScreenAsksForWhatGoingOnlineLacks() {
        Activity welcome = AppHost.startLoggedIn("492000002");
        assertEquals("Toyota Prius", ((TextView) welcome.findViewById(R.id.tv_maker_model_name)).getText().toString());
        assertEquals("Standard, Comfort", ((TextView) welcome.findViewById(R.id.tv_vehicle_class_name)).getText().toString());
        assertEquals("Brixlane Chains", ((TextView) welcome.findViewById(R.id.tv_brixlane_type)).getText().toString());
        // The location permission is requested with code 7171 as soon as the welcome screen opens.
        assertEquals(7171, shadowOf(welcome).getLastRequestedPermission().requestCode);

        AppHost.allowLocation();
        // With location allowed but GPS off, going online must first open the location settings,
        // with request code 107.
        shadowOf(AppHost.locationManager()).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, false);
        AppHost.tap(welcome, R.id.btn_go_online);
        AppHost.idle(10);
        org.robolectric.shadows.ShadowActivity.IntentForResult settings = shadowOf(welcome).getNextStartedActivityForResult();
        assertEquals(107, settings.requestCode);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());

        // After returning from settings, the active network is removed. A second tap then stops at
        // the no-internet dialog and leaves the screen open.
        shadowOf(welcome).receiveResult(settings.intent, Activity.RESULT_OK, null);
        shadowOf((android.net.ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        AppHost.tap(welcome, R.id.btn_go_online);
        AppHost.assertDialog(welcome.getString(R.string.message_no_internet), 1000);
        assertFalse(welcome.isFinishing());
    }

    @Test
    public void theMapShowsAndFollowsTheDriverWhoseServiceSendsThePosition() throws Exception {
        Activity main = goOnline("492000003");
        assertTrue(AppHost.running(UpdateLocationServeis.class));
        GoogleMap map = map(main, R.id.map_home_screen);
        AppHost.waitFor(() -> map.getMarkers().size() == 1, 2000);
        // The single marker starts at goOnline's position, within 1e-9 degrees.
        assertEquals(50.8503, map.getMarkers().get(0).getPosition().latitude, 1e-9);

        // The condition waits for the server to store latitude "50.86", which shows that the
        // service sent the new fix; the longitude must then read "4.36".
        AppHost.moveTo(50.8600, 4.3600, () -> driver("492000003").optString("latitude").equals("50.86"));
        assertEquals("4.36", driver("492000003").getString("longitude"));
        // Each poll idles one second, up to fifteen seconds in total. Both the marker and the
        // camera target must be within 1e-4 degrees of 50.86.
        AppHost.waitFor(() -> {
            AppHost.idle(1000);
            return Math.abs(map.getMarkers().get(0).getPosition().latitude - 50.86) < 1e-4
                    && Math.abs(map.getCameraPosition().target.latitude - 50.86) < 1e-4;
        }, 15000);
    }

    @Test
    public void theDriverAppearsWithTheFirstFixWhenTheDeviceHadNone() {
        AppHost.allowLocation();
        Activity welcome = AppHost.startLoggedIn("492000008");
        AppHost.tap(welcome, R.id.btn_go_online);
        Activity main = AppHost.next();
        AppHost.runServices();
        GoogleMap map = map(main, R.id.map_home_screen);
        // With no position set before start, the map has no driver marker until the first fix
        // arrives.
        assertEquals(0, map.getMarkers().size());
        AppHost.moveTo(50.8503, 4.3517, () -> map.getMarkers().size() == 1);
    }

    @Test
    public void statusAnswersThatComeAfterTheDriverLeftTheMapChangeNothing() throws Exception {
        Activity main = goOnline("492000009");
        com.tech.linez.brixlanedriver.fragments.HomeScreen home = (com.tech.linez.brixlanedriver.fragments.HomeScreen) DrawerTest.shown(main);
        GoogleMap map = map(main, R.id.map_home_screen);
        // Removing logged_in makes the next status answer report a logged-out driver. onMapReady
        // triggers that request, and openAtOnce leaves the map before AppHost.answered lets the
        // reply in. A late reply must not close the activity.
        driver("492000009").remove("logged_in");
        home.onMapReady(map);
        DrawerTest.openAtOnce(main, 1);
        AppHost.answered();
        assertFalse(main.isFinishing());

        driver("492000009").put("logged_in", true);
        DrawerTest.tapDrawerRow(main, 0);
        ((com.tech.linez.brixlanedriver.fragments.HomeScreen) DrawerTest.shown(main)).clickPositiveDialogButton("dialog_go_offline");
        DrawerTest.openAtOnce(main, 1);
        AppHost.answered();
        assertFalse(main.isFinishing());
    }

    @Test
    public void anOutdatedAppIsOfferedTheUpdate() {
        // app_version is set on the server shared through AppHost, so finally restores "1.54" even
        // when the assertion fails.
        AppHost.server().app_version = "9.0";
        try {
            Activity main = goOnline("492000004");
            AppHost.assertDialog(main.getString(R.string.outdated), 5000);
        } finally {
            AppHost.server().app_version = "1.54";
        }
    }

    @Test
    public void goingOfflineAsksThenStopsTheServiceAndReturnsToTheWelcomeScreen() throws Exception {
        Activity main = goOnline("492000005");
        AppHost.tap(main, R.id.btn_go_offline);
        AppHost.assertDialog(main.getString(R.string.text_are_you_sure), 1000);
        answerYes();
        assertTrue(AppHost.waitForNext(5000) instanceof WelcomeScreen);
        assertEquals("OFFLINE", driver("492000005").getString("status"));
        AppHost.runServices();
        assertFalse(AppHost.running(UpdateLocationServeis.class));
    }

    @Test
    public void anExpiredSessionStopsTheServiceAndReturnsToTheLoginScreen() {
        AppHost.allowLocation();
        Activity welcome = AppHost.startLoggedIn("492000006");
        // The session is expired before going online: the main screen still opens first, and then
        // returns to login.
        driver("492000006").remove("logged_in");
        AppHost.tap(welcome, R.id.btn_go_online);
        assertTrue(AppHost.next() instanceof MainScreen);
        assertTrue(AppHost.waitForNext(5000) instanceof LoginScreen);
        AppHost.runServices();
        assertFalse(AppHost.running(UpdateLocationServeis.class));
    }

    @Test
    public void aLoginOnAnotherDeviceSignsThisOneOut() throws Exception {
        goOnline("492000007");
        // A second login for the same number with a different registration_id goes straight to the
        // server at the brixlane.base.url system property. The server must answer 200.
        JSONObject other_device = new JSONObject().put("country_code", "+32").put("mobile", "492000007")
                .put("password", "password").put("registration_id", "other-device");
        java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(
                System.getProperty("brixlane.base.url") + "login.php").openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(other_device.toString().getBytes("UTF-8"));
        assertEquals(200, connection.getResponseCode());
        // The push caused by the other login must clear is_logged_in and return the app to the
        // login screen.
        AppHost.deliverPushes();
        assertFalse(AppHost.preferences().getBoolean("is_logged_in", true));
        assertTrue(AppHost.next() instanceof LoginScreen);
        AppHost.runServices();
        assertFalse(AppHost.running(UpdateLocationServeis.class));
    }
}

/*
 * Tests the job screen that sits between accepting a booking and starting the ride: the route and
 * markers on its map, the passenger dialog, calling and navigating, chat messages, and the
 * different ways a ride can be cancelled. accepted builds on RideTest's online and book steps, and
 * arrived adds the confirmed arrival on top. nextIntent reads Robolectric's list of started
 * activities, and each call removes the intent it returns. Each test uses its own driver number.
 */
package com.tech.linez.brixlanedriver;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.tech.linez.brixlanedriver.activities.MainScreen;
import com.tech.linez.brixlanedriver.fragments.JobStartScreen;
import com.tech.linez.brixlanedriver.fragments.RequestScreen;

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
public class JobStartTest {
    /** Online, booked and accepted: the screen on the way to the pick-up. */
    static String accepted(Activity main, String payment_type, String vehicle_class) throws Exception {
        // book returns the booking's request id, which later server lookups use.
        String id = RideTest.book(payment_type, vehicle_class);
        RideTest.waitForScreen(main, RequestScreen.class);
        AppHost.tap(main, R.id.btn_accept);
        RideTest.waitForScreen(main, JobStartScreen.class);
        return id;
    }

    /** Accepted and arrived at the pick-up: the button now starts the ride. */
    static String arrived(Activity main, String payment_type, String vehicle_class) throws Exception {
        String id = accepted(main, payment_type, vehicle_class);
        // Arriving asks for confirmation first. The button text changing to the start-ride label
        // shows that the arrival went through.
        AppHost.tap(main, R.id.btn_arrived_start_rides);
        OnlineTest.answerYes();
        AppHost.waitFor(() -> ((TextView) main.findViewById(R.id.btn_arrived_start_rides)).getText().toString()
                .equals(main.getString(R.string.text_start_ride)), 5000);
        return id;
    }

    static Intent nextIntent() {
        // Returns null once every started activity has been read.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void onTheWayTheDriverSeesTheRouteAndReachesThePassenger() throws Exception {
        Activity main = RideTest.online("497000001");
        // The condition compares server text: a latitude of 50.8500, once stored, reads "50.85".
        // So the wait ends only after the service has reported the new position.
        AppHost.moveTo(50.8500, 4.3600, () -> OnlineTest.driver("497000001").optString("latitude").equals("50.85"));
        String id = accepted(main, "CASH", "1");
        GoogleMap map = OnlineTest.map(main, R.id.map_start_job);
        // The route is drawn asynchronously, so this waits up to ten seconds for exactly one
        // polyline with two points.
        AppHost.waitFor(() -> map.getPolylines().size() == 1 && map.getPolylines().get(0).getPoints().size() == 2, 10000);
        assertEquals(2, map.getMarkers().size());

        AppHost.tap(main, R.id.tv_passenger_info);
        // Runs of whitespace collapse to single spaces, so line breaks or padding between the
        // first and last name in the dialog do not matter.
        assertEquals("Lena Maes", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_client_name)).getText().toString()
                .replaceAll("\\s+", " ").trim());
        ShadowDialog.getLatestDialog().dismiss();

        AppHost.tap(main, R.id.iv_btn_call);
        // The call row in the dialog must start a dial intent, not a direct call, to the
        // passenger's number.
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_dialog_call).performClick();
        Intent dial = nextIntent();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:470999999", dial.getDataString());
        AppHost.tap(main, R.id.rl_btn_navigate_pick_up);
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_dialog_waze_nav).performClick();
        // Whichever navigation app is picked, the intent's data must carry the pick-up latitude.
        assertTrue(nextIntent().getDataString().contains("50.8467"));

        AppHost.type(main, R.id.et_message_field, "I am at the corner");
        AppHost.tap(main, R.id.iv_send_message);
        ListView messages = main.findViewById(R.id.lv_messages);
        // The adapter is null until the first message arrives, so both conditions are needed.
        AppHost.waitFor(() -> messages.getAdapter() != null && messages.getAdapter().getCount() == 1, 5000);
        assertEquals("I am at the corner", AppHost.server().booking(id).getJSONArray("messages").getJSONObject(0).getString("message"));
        AppHost.server().passengerMessage(id, "Coming!");
        AppHost.deliverPushes();
        // The passenger's reply arrives as a push and adds to the same list: 1 sent plus 1
        // received gives 2.
        assertEquals(2, messages.getAdapter().getCount());
        // After the screen went off and on, a message still comes once, and only to this app.
        AppHost.leaveAndReturn(main);
        AppHost.server().passengerMessage(id, "Two minutes");
        AppHost.deliverPushes();
        assertEquals(3, messages.getAdapter().getCount());
        // Every broadcast sent during the test must target this package. A broadcast without a
        // package fails here.
        for (Intent broadcast : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            assertEquals(main.getPackageName(), broadcast.getPackage());
        }
    }

    @Test
    public void withoutAFixTheWayShowsWithTheFirstOne() throws Exception {
        Activity main = RideTest.online("497000005");
        // A null last-known GPS location means there is no fix when the job screen opens.
        shadowOf(AppHost.locationManager()).setLastKnownLocation(android.location.LocationManager.GPS_PROVIDER, null);
        accepted(main, "CASH", "1");
        GoogleMap map = OnlineTest.map(main, R.id.map_start_job);
        assertEquals(0, map.getMarkers().size());
        AppHost.tap(main, R.id.rl_btn_navigate_pick_up);
        // Navigation is opened while there is still no fix. The first fix that arrives afterwards
        // must then bring both markers.
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_dialog_google_nav).performClick();
        AppHost.moveTo(50.8500, 4.3600, () -> map.getMarkers().size() == 2);
    }

    @Test
    public void cancellingBeforeArrivalAsksThenCancelsTheRide() throws Exception {
        Activity main = RideTest.online("497000002");
        String id = accepted(main, "CASH", "1");
        AppHost.tap(main, R.id.btn_cancel_ride);
        AppHost.assertDialog(main.getString(R.string.message_sure_cancel_ride), 1000);
        OnlineTest.answerYes();
        // Only a confirmed cancel returns to the main screen; the server status must then read
        // CANCELLED.
        assertTrue(AppHost.waitForNext(5000) instanceof MainScreen);
        assertEquals("CANCELLED", AppHost.server().booking(id).getString("status"));
        // The screen may sleep again.
        assertFalse(org.robolectric.shadows.ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void afterArrivalTheCancelWaitsFiveMinutesAndChargesTheWait() throws Exception {
        Activity main = RideTest.online("497000003");
        String id = arrived(main, "CASH", "1");
        assertEquals("ARRIVED", AppHost.server().booking(id).getString("status"));
        AppHost.tap(main, R.id.btn_cancel_ride);
        // Within five minutes of arriving, the cancel is refused with a message that includes the
        // limit " 5 ".
        AppHost.assertDialog(main.getString(R.string.message_ride_cannot_be_cancelled_1) + " 5 ", 1000);

        // Backdating by 6 × 60000 ms = 360000 ms puts the arrival beyond the five-minute limit.
        // The pattern and default locale must match what the app parses. commit writes
        // synchronously, so the next tap sees the new value.
        String six_minutes_ago = new java.text.SimpleDateFormat("MM/dd/yyyy HH:mm:ss", java.util.Locale.getDefault())
                .format(new java.util.Date(System.currentTimeMillis() - 6 * 60000));
        AppHost.preferences().edit().putString("start_ride_time", six_minutes_ago).commit();
        AppHost.tap(main, R.id.btn_cancel_ride);
        AppHost.assertDialog(main.getString(R.string.message_sure_cancel_ride), 1000);
        OnlineTest.answerYes();
        AppHost.waitFor(() -> "CANCELLED".equals(AppHost.server().booking(id).optString("status")), 5000);
        // 8.00 minimum fare and 11 minutes at 0.50 a minute.
        assertEquals("13.50", AppHost.server().booking(id).getString("rate_grand_total"));
        // A wait-charged cancel ends with the rating dialog.
        AppHost.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_submit_rating) != null, 5000);
    }

    @Test
    public void aPassengersCancelReturnsToTheMainScreenWithTheMessage() throws Exception {
        Activity main = RideTest.online("497000004");
        String id = accepted(main, "CASH", "1");
        // A fee of 5 shows in the message as "5.00", with two decimal places.
        AppHost.server().cancelByPassenger(id, 5);
        AppHost.deliverPushes();
        Activity next = AppHost.waitForNext(1000);
        assertTrue(next instanceof MainScreen);
        AppHost.assertDialog(next.getString(R.string.message_cancel_ride_fcm_1) + "5.00", 1000);
    }
}

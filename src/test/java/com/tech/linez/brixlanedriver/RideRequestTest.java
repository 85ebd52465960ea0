/*
 * Tests how the driver app handles an incoming ride request. It covers a request that arrives in
 * the background and opens MainScreen, the countdown that expires an unanswered request, the
 * rejection sent when the request screen is removed and the cancel service restarts, a passenger's
 * cancellation, declining, and a failed card payment after accepting. Each test goes online
 * through RideTest.online, books through RideTest.book and checks the booking status on the
 * server.
 */
package com.tech.linez.brixlanedriver;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import com.tech.linez.brixlanedriver.activities.MainScreen;
import com.tech.linez.brixlanedriver.fragments.RequestScreen;
import com.tech.linez.brixlanedriver.services.CancelRideService;
import com.tech.linez.brixlanedriver.services.UpdateLocationServeis;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RideRequestTest {
    @Test
    public void aRequestInTheBackgroundOpensTheMainScreenWithIt() throws Exception {
        RideTest.online("496000001");
        // With the foreground flag false, the request must start a new MainScreen whose intent
        // marks it as coming from the background.
        AppHost.preferences().edit().putBoolean("is_app_in_foreground", false).commit();
        RideTest.book("CASH", "1");
        Activity main = AppHost.next();
        assertTrue(main instanceof MainScreen);
        assertTrue(main.getIntent().getBooleanExtra("is_request_from_back_ground", false));
        RideTest.waitForScreen(main, RequestScreen.class);
    }

    @Test
    public void anUnansweredRequestExpiresOrIsRejectedWhenItsScreenGoesAway() throws Exception {
        Activity main = RideTest.online("496000002");
        String first = RideTest.book("CASH", "1");
        RideTest.waitForScreen(main, RequestScreen.class);
        AppHost.idle(5000);
        // After 5 s the timer shows 10, and 10 s later the booking is expired, so the countdown
        // runs 15 s in all; at the 5 s mark the progress is above 30.
        assertEquals("10", ((com.github.pavlospt.CircleView) main.findViewById(R.id.tv_timer_value)).getTitleText());
        assertTrue(((com.mikhaellopez.circularprogressbar.CircularProgressBar) main.findViewById(R.id.circular_progressbar)).getProgress() > 30);
        AppHost.idle(10000);
        AppHost.waitFor(() -> "EXPIRED".equals(AppHost.server().booking(first).optString("status")), 5000);
        main = AppHost.waitForNext(5000);
        assertTrue(main instanceof MainScreen);
        AppHost.idle(100);

        String second = RideTest.book("CASH", "1");
        RideTest.waitForScreen(main, RequestScreen.class);
        ((FragmentActivity) main).getSupportFragmentManager().beginTransaction().remove(RideTest.shown(main)).commitNow();
        assertTrue(AppHost.preferences().getBoolean("is_kill", false));
        // The system restarts the sticky service after the app went away.
        Robolectric.buildService(CancelRideService.class).create().startCommand(0, 2);
        AppHost.waitFor(() -> "REJECTED".equals(AppHost.server().booking(second).optString("status")), 5000);
        // The countdown went with its screen.
        AppHost.idle(15000);
        // Another full 15 s pass, so a countdown still running would have had time to change the
        // status.
        assertEquals("REJECTED", AppHost.server().booking(second).getString("status"));
    }

    @Test
    public void aCancelledOrLeftRequestSendsNothingMore() throws Exception {
        Activity main = RideTest.online("496000004");
        String cancelled = RideTest.book("CASH", "1");
        RideTest.waitForScreen(main, RequestScreen.class);
        // Counts answer calls before the passenger cancels. The count must not grow even after 15
        // s, so the countdown did not answer the cancelled booking.
        int answers = AppHost.server().calls("update_booking_request_status.php");
        AppHost.server().cancelByPassenger(cancelled, 0);
        AppHost.deliverPushes();
        main = AppHost.waitForNext(1000);
        AppHost.idle(15000);
        AppHost.answered();
        assertEquals(answers, AppHost.server().calls("update_booking_request_status.php"));
        assertEquals("CANCELLED", AppHost.server().booking(cancelled).getString("status"));

        String declined = RideTest.book("CASH", "1");
        RideTest.waitForScreen(main, RequestScreen.class);
        main.findViewById(R.id.btn_decline).performClick();
        // Opening drawer row 1 right after declining must not stop the rejection from reaching the
        // server.
        DrawerTest.openAtOnce(main, 1);
        AppHost.answered();
        assertEquals("REJECTED", AppHost.server().booking(declined).getString("status"));
    }

    @Test
    public void rejectingReturnsOnlineAndTheServersRefusalsAreShown() throws Exception {
        Activity main = RideTest.online("496000003");
        String rejected = RideTest.book("CASH", "1");
        RideTest.waitForScreen(main, RequestScreen.class);
        AppHost.tap(main, R.id.btn_decline);
        main = AppHost.waitForNext(5000);
        assertTrue(main instanceof MainScreen);
        AppHost.idle(100);
        assertEquals("REJECTED", AppHost.server().booking(rejected).getString("status"));

        RideTest.book("ONLINE", "1");
        // The next booking's id is taken as one more than the rejected one, and its card is made
        // invalid before the request is accepted.
        JSONObject booking = AppHost.server().booking(String.valueOf(Integer.parseInt(rejected) + 1));
        booking.put("card_valid", false);
        RideTest.waitForScreen(main, RequestScreen.class);
        AppHost.tap(main, R.id.btn_accept);
        Activity next = AppHost.waitForNext(5000);
        // Accepting with the invalid card starts a new activity whose intent carries the payment
        // error. It shows some_things_wrong and leaves the booking cancelled.
        assertEquals("paymnet_error", next.getIntent().getStringExtra("INTENT_EXTRA_paymnet_error"));
        AppHost.assertDialog(next.getString(R.string.some_things_wrong), 1000);
        assertEquals("CANCELLED", booking.getString("status"));
    }
}

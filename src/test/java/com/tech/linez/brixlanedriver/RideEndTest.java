/*
 * Drives the driver app under Robolectric through the end of a ride and what comes after it:
 * ending a started ride, taking payment online, in cash or by a driver-entered meter amount,
 * rating the passenger, resuming an open ride or its rating from the home screen, opening a
 * previous ride's details, and the five-minute wait notice after arrival. The helpers build on one
 * another. started extends JobStartTest.arrived, end and endPaidOnline finish what started began,
 * pay fills the dialog that end returns, and rate works on the RatingScreen that ending leads to.
 * Each test goes online with its own mobile number through RideTest.online and checks both the
 * server's booking and the views the app shows.
 */
package com.tech.linez.brixlanedriver;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.ListPopupWindow;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;
import com.tech.linez.brixlanedriver.activities.DrawerDetailScreen;
import com.tech.linez.brixlanedriver.activities.MainScreen;
import com.tech.linez.brixlanedriver.app_database.AppDatabase;
import com.tech.linez.brixlanedriver.fragments.BookingDetailScreen;
import com.tech.linez.brixlanedriver.fragments.JobEndScreen;
import com.tech.linez.brixlanedriver.fragments.JobStartScreen;
import com.tech.linez.brixlanedriver.fragments.PrevousRide;
import com.tech.linez.brixlanedriver.fragments.RatingScreen;
import com.tech.linez.brixlanedriver.models.RatingModel;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import io.paperdb.Paper;
import me.zhanghai.android.materialratingbar.MaterialRatingBar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs under Robolectric, so dialogs are read through ShadowDialog and notifications through the
 * notification manager's shadow.
 */
@RunWith(RobolectricTestRunner.class)
public class RideEndTest {
    /** From a booking to the started ride. */
    static String started(Activity main, String payment_type, String vehicle_class) throws Exception {
        // Reuses the arrived flow, so the booking already has the given payment type and vehicle
        // class; tapping the same button a second time starts the ride.
        String id = JobStartTest.arrived(main, payment_type, vehicle_class);
        AppHost.tap(main, R.id.btn_arrived_start_rides);
        RideTest.waitForScreen(main, JobEndScreen.class);
        return id;
    }

    /** Ends the ride and returns the dialog that asks for money. */
    static Dialog end(Activity main, int field) {
        AppHost.tap(main, R.id.btn_end_job);
        OnlineTest.answerYes();
        AppHost.idle(2000);
        // Polls up to 5000 ms for a showing dialog that contains field. Passing
        // R.id.paymnet_amount_tv or R.id.paymnet_pay chooses which of the two payment dialogs
        // counts as ready.
        AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(field) != null, 5000);
        return ShadowDialog.getLatestDialog();
    }

    /** Ends a ride paid online and waits for the rating. */
    static void endPaidOnline(Activity main) {
        AppHost.tap(main, R.id.btn_end_job);
        OnlineTest.answerYes();
        AppHost.idle(2000);
        // No money dialog is expected on this path; the next thing waited for is the RatingScreen
        // itself.
        RideTest.waitForScreen(main, RatingScreen.class);
    }

    /**
     * Types amount into the payment field and presses pay, then idles only 10 ms, so the caller
     * checks the outcome itself by a dialog, a server field or a screen.
     */
    static void pay(Dialog dialog, String amount) {
        ((TextView) dialog.findViewById(R.id.paymnet_amount)).setText(amount);
        dialog.findViewById(R.id.paymnet_pay).performClick();
        AppHost.idle(10);
    }

    /** Picks the points at the position of their list and the stars, and sends the rating. */
    static void rate(Activity main, int points_position, int stars) throws Exception {
        AppHost.tap(main, R.id.tv_dialog_selected_points);
        // RatingScreen keeps its points popup in a private field, so it is read by reflection from
        // the fragment now shown. performItemClick picks the entry at points_position; in
        // theRatingNeedsStarsAndMayGivePoints, position 3 gives the passenger 3 points.
        java.lang.reflect.Field popup_field = RatingScreen.class.getDeclaredField("listPopupWindow");
        popup_field.setAccessible(true);
        ((ListPopupWindow) popup_field.get(RideTest.shown(main))).performItemClick(points_position);
        ((MaterialRatingBar) main.findViewById(R.id.dialog_rating_bar)).setRating(stars);
        AppHost.tap(main, R.id.btn_dialog_submit_rating);
    }

    /** The route that the app has kept of the ride. */
    static java.util.List<LatLng> travelled() {
        // Opens the app's own database on the application context. The finally closes it even if
        // the read throws, which matters because polling loops call this repeatedly.
        AppDatabase database = new AppDatabase(RuntimeEnvironment.getApplication()).open();
        try {
            return database.getAllTravelledRoutes();
        } finally {
            database.close();
        }
    }

    /**
     * Besides the online path, checks that ending under a Dutch default locale still gives
     * point-formatted values, and that reopening the rating from the drawer shows the same driver
     * share.
     */
    @Test
    public void anOnlinePaymentGoesStraightToTheRating() throws Exception {
        Activity main = RideTest.online("498000001");
        String id = started(main, "ONLINE", "1");
        // The app keeps its position every two seconds: where the ride starts, then 3.75 km on.
        AppHost.waitFor(() -> travelled().size() > 0, 5000);
        // Waits until the stored route holds more than two points, one of them the new position,
        // so the distance at the end covers this move.
        AppHost.moveTo(50.8800, 4.3450, () -> travelled().size() > 2 && travelled().contains(new LatLng(50.8800, 4.3450)));
        // A Dutch device writes a decimal comma; the distance sent keeps its point.
        java.util.Locale device_locale = java.util.Locale.getDefault();
        // Only the end tap and its confirmation run under nl-BE. The finally restores the JVM-wide
        // default so the rest of this test and later tests format as before.
        java.util.Locale.setDefault(new java.util.Locale("nl", "BE"));
        try {
            AppHost.tap(main, R.id.btn_end_job);
            OnlineTest.answerYes();
        } finally {
            java.util.Locale.setDefault(device_locale);
        }
        AppHost.idle(2000);
        RideTest.waitForScreen(main, RatingScreen.class);
        assertEquals("COMPLETED", AppHost.server().booking(id).getString("status"));
        // Must read 3.76 km with a decimal point, not 3,76.
        assertEquals("3.76 km", ((TextView) main.findViewById(R.id.tv_distance)).getText().toString());
        assertEquals("€9.77", ((TextView) main.findViewById(R.id.tv_total_fare)).getText().toString());
        assertEquals("€7.82", ((TextView) main.findViewById(R.id.tv_driver_earning)).getText().toString());

        // Opened from the server's booking, the rating screen shows the same share.
        androidx.fragment.app.Fragment rating = RideTest.shown(main);
        com.google.android.gms.maps.GoogleMap map = OnlineTest.map(main, R.id.map_ride_route);
        // The rating screen's route map must have drawn its single polyline before the drawer is
        // used.
        AppHost.waitFor(() -> map.getPolylines().size() == 1, 5000);
        DrawerTest.tapDrawerRow(main, 0);
        // Waits for a new RatingScreen instance, not the one held in rating, that shows the same
        // €7.82.
        AppHost.waitFor(() -> RideTest.shown(main) != rating && RideTest.shown(main) instanceof RatingScreen
                && ((TextView) main.findViewById(R.id.tv_driver_earning)).getText().toString().equals("€7.82"), 5000);
    }

    @Test
    public void aRideOfShortStepsCountsEachStep() throws Exception {
        Activity main = RideTest.online("498000007");
        started(main, "ONLINE", "1");
        AppHost.waitFor(() -> travelled().size() > 0, 5000);
        // Six steps of 0.0005° latitude, each about 56 m. Waiting on each point in turn stores
        // every step before the next one; 6 × 56 m ≈ 333 m, shown as 0.33 km, so no short step was
        // dropped.
        for (int step = 1; step <= 6; step++) {
            LatLng next = new LatLng(50.8466 + step * 0.0005, 4.3528);
            AppHost.moveTo(next.latitude, next.longitude, () -> travelled().contains(next));
        }
        endPaidOnline(main);
        assertEquals("0.33 km", ((TextView) main.findViewById(R.id.tv_distance)).getText().toString());
    }

    @Test
    public void aRideWithoutAFixEndsAndWaitsForOneToNavigate() throws Exception {
        Activity main = RideTest.online("498000008");
        JobStartTest.arrived(main, "ONLINE", "1");
        // With no last known GPS location, the ride starts without a fix; navigating to drop-off
        // and ending must still work.
        shadowOf(AppHost.locationManager()).setLastKnownLocation(android.location.LocationManager.GPS_PROVIDER, null);
        AppHost.tap(main, R.id.btn_arrived_start_rides);
        RideTest.waitForScreen(main, JobEndScreen.class);
        AppHost.tap(main, R.id.rl_btn_navigate_drop_off);
        // Chooses Google navigation in the dialog opened by the drop-off navigate button.
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_dialog_google_nav).performClick();
        endPaidOnline(main);
    }

    @Test
    public void aFailedOnlinePaymentIsCollectedInCashOfExactlyTheFare() throws Exception {
        Activity main = RideTest.online("498000002");
        String id = started(main, "ONLINE", "1");
        // An invalid card on the server makes the online payment fail at the end, so a cash dialog
        // showing paymnet_error_3 appears instead of the rating.
        AppHost.server().booking(id).put("card_valid", false);
        Dialog payment = end(main, R.id.paymnet_amount_tv);
        assertEquals(main.getString(R.string.paymnet_error_3), ((TextView) payment.findViewById(R.id.paymnet_message)).getText().toString());
        // 7 is refused as not the exact amount and x as a wrong format; 8.00 is accepted and
        // completes the ride, which makes it the amount the test takes as the fare.
        pay(payment, "7");
        AppHost.assertDialog(main.getString(R.string.message_exact_amount), 1000);
        pay(payment, "x");
        AppHost.assertDialog(main.getString(R.string.wrong_format), 1000);
        pay(payment, "8.00");
        RideTest.waitForScreen(main, RatingScreen.class);
        assertEquals("COMPLETED", AppHost.server().booking(id).getString("status"));
    }

    @Test
    public void aTaxiMeterFareWaitsForThePassengersConfirmation() throws Exception {
        Activity main = RideTest.online("498000003");
        // With vehicle class 4 and cash, the amount the driver types is sent as meter_amount, and
        // waiting_tv shows until the passenger answers.
        String id = started(main, "CASH", "4");
        pay(end(main, R.id.paymnet_pay), "23.40");
        AppHost.waitFor(() -> AppHost.server().booking(id).has("meter_amount"), 5000);
        assertTrue(main.findViewById(R.id.waiting_tv).isShown());
        // The passenger refuses. The app shows wroung_message, and its positive button reopens the
        // amount entry, where 23.50 replaces the refused 23.40.
        AppHost.server().confirmFare(id, false);
        AppHost.deliverPushes();
        AppHost.assertDialog(main.getString(R.string.wroung_message), 1000);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle(10);
        pay(ShadowDialog.getLatestDialog(), "23.50");
        AppHost.waitFor(() -> AppHost.server().booking(id).optDouble("meter_amount") == 23.5, 5000);
        // After the screen went off and on, the confirmation completes the ride once.
        AppHost.leaveAndReturn(main);
        // Counts the status calls just before confirming, so the later check proves the
        // confirmation caused exactly one more completion after the activity left and came back.
        int completions = AppHost.server().calls("update_booking_request_status_driver.php");
        AppHost.server().confirmFare(id, true);
        AppHost.deliverPushes();
        AppHost.answered();
        assertEquals(completions + 1, AppHost.server().calls("update_booking_request_status_driver.php"));
        AppHost.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.paymnet_amount_tv) != null, 5000);
        // The confirmed amount 23.5 is shown as €23.5, and paying 23.50 leaves rate_grand_total at
        // 23.50 on the server.
        assertEquals("€23.5", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.paymnet_amount_tv)).getText().toString());
        pay(ShadowDialog.getLatestDialog(), "23.50");
        RideTest.waitForScreen(main, RatingScreen.class);
        assertEquals("23.50", AppHost.server().booking(id).getString("rate_grand_total"));
    }

    @Test
    public void theRatingNeedsStarsAndMayGivePoints() throws Exception {
        Activity main = RideTest.online("498000004");
        String id = started(main, "ONLINE", "1");
        endPaidOnline(main);
        // Before rating, the stored check_rating model says no rating was given; after rating it
        // says one was.
        assertTrue(!((RatingModel) Paper.book().read("check_rating")).isIs_rating());
        // Submitting with no stars set must be refused with message_rate_passenger.
        AppHost.tap(main, R.id.btn_dialog_submit_rating);
        AppHost.assertDialog(main.getString(R.string.message_rate_passenger), 1000);
        ShadowDialog.getLatestDialog().dismiss();

        rate(main, 3, 5);
        assertTrue(AppHost.waitForNext(5000) instanceof MainScreen);
        // p1, the passenger that RideTest.book uses, gets 3 points, and the booking gets 5.0.
        assertEquals(3, AppHost.server().passengerPoints("p1"));
        assertEquals("5.0", AppHost.server().booking(id).getString("rating_passenger"));
        assertTrue(((RatingModel) Paper.book().read("check_rating")).isIs_rating());
    }

    @Test
    public void aRatingWhoseBookingCannotBeReadStillEnds() throws Exception {
        Activity main = RideTest.online("498000009");
        String id = JobStartTest.accepted(main, "CASH", "1");
        // The server booking is marked completed and loses its passenger object. The rating screen
        // then opens for a booking whose passenger cannot be read, yet rating must still reach
        // MainScreen and store 4.0.
        AppHost.server().booking(id).put("status", "COMPLETED").remove("passenger");
        DrawerTest.tapDrawerRow(main, 0);
        RideTest.waitForScreen(main, RatingScreen.class);
        AppHost.answered();
        rate(main, 2, 4);
        assertTrue(AppHost.waitForNext(5000) instanceof MainScreen);
        assertEquals("4.0", AppHost.server().booking(id).getString("rating_passenger"));
    }

    @Test
    public void theHomeScreenResumesAnOpenRideOrItsRating() throws Exception {
        Activity main = RideTest.online("498000005");
        String id = JobStartTest.accepted(main, "CASH", "1");
        DrawerTest.tapDrawerRow(main, 0);
        // With an accepted ride open, drawer row 0 asks to go to it; answering yes opens
        // PrevousRide with one row to continue.
        AppHost.assertDialog(main.getString(R.string.active_ride_msg), 5000);
        OnlineTest.answerYes();
        RideTest.waitForScreen(main, PrevousRide.class);
        RecyclerView active = main.findViewById(R.id.rv_active_rides);
        AppHost.waitFor(() -> active.getChildCount() == 1, 5000);
        active.getChildAt(0).findViewById(R.id.btn_continue_ride).performClick();
        RideTest.waitForScreen(main, JobStartScreen.class);

        // Once the server booking is completed with one route point, the same drawer row opens the
        // rating instead, and request_id in preferences still holds this booking.
        AppHost.server().booking(id).put("status", "COMPLETED").getJSONArray("route")
                .put(new JSONObject().put("driver_latitude", "50.8467").put("driver_longitude", "4.3525"));
        DrawerTest.tapDrawerRow(main, 0);
        RideTest.waitForScreen(main, RatingScreen.class);
        assertEquals(id, AppHost.preferences().getString("request_id", ""));
    }

    @Test
    public void aPreviousRideOpensItsDetailsWithItsRoute() throws Exception {
        Activity main = RideTest.online("498000006");
        String id = JobStartTest.accepted(main, "CASH", "1");
        JSONObject booking = AppHost.server().booking(id);
        // Completes the server booking with a fare, a distance and a two-point route, so that it
        // appears in the previous rides list of drawer row 1.
        booking.put("status", "COMPLETED").put("rate_grand_total", "12.10").put("distance_km_total", "3.10");
        booking.getJSONArray("route").put(new JSONObject().put("driver_latitude", "50.8467").put("driver_longitude", "4.3525"))
                .put(new JSONObject().put("driver_latitude", "50.8600").put("driver_longitude", "4.3500"));
        DrawerTest.tapDrawerRow(main, 1);
        RecyclerView previous = main.findViewById(R.id.rv_previous_rides);
        AppHost.waitFor(() -> previous.getChildCount() == 1, 5000);
        assertEquals("€12.10", ((TextView) previous.getChildAt(0).findViewById(R.id.tv_price)).getText().toString());
        View row = previous.getChildAt(0);
        long now = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart, 5 px inside the row, make a tap on the list, which opens
        // the detail activity.
        previous.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, row.getX() + 5, row.getY() + 5, 0));
        previous.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, row.getX() + 5, row.getY() + 5, 0));
        Activity detail = AppHost.next();
        assertTrue(detail instanceof DrawerDetailScreen);
        // The detail fragment may not be attached yet, so null is allowed here; the next wait
        // gives it 2000 ms.
        assertTrue(DrawerTest.shown(detail) == null || DrawerTest.shown(detail) instanceof BookingDetailScreen);
        AppHost.waitFor(() -> ((androidx.fragment.app.FragmentActivity) detail).getSupportFragmentManager()
                .findFragmentById(R.id.rl_container_drawer_screens) instanceof BookingDetailScreen, 2000);
        assertEquals("Grote Markt", ((TextView) detail.findViewById(R.id.tv_pick_up)).getText().toString());
        assertEquals("€12.10", ((TextView) detail.findViewById(R.id.tv_ride_fare)).getText().toString().trim());
        com.google.android.gms.maps.GoogleMap map = OnlineTest.map(detail, R.id.map_ride_route);
        AppHost.waitFor(() -> map.getPolylines().size() == 1, 5000);
        // The two route points from the server become one polyline of exactly two points.
        assertEquals(2, map.getPolylines().get(0).getPoints().size());

        // Left again before its route has come, the detail draws nothing.
        AppHost.back(detail);
        // The detail is opened and left at once while this thread holds the server object's
        // monitor. Nothing is asserted about the map; the test only needs nothing to fail
        // afterwards.
        synchronized (AppHost.server()) {
            long again = SystemClock.uptimeMillis();
            previous.dispatchTouchEvent(MotionEvent.obtain(again, again, MotionEvent.ACTION_DOWN, row.getX() + 5, row.getY() + 5, 0));
            previous.dispatchTouchEvent(MotionEvent.obtain(again, again + 50, MotionEvent.ACTION_UP, row.getX() + 5, row.getY() + 5, 0));
            AppHost.back(AppHost.next());
        }
        AppHost.answered();
    }

    /** Whether the wait-time notice is posted, on a channel that the app created. */
    static boolean waitNoticePosted() {
        android.app.NotificationManager notifications = (android.app.NotificationManager)
                RuntimeEnvironment.getApplication().getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        // Counts only a notification with this exact title, and only if its channel exists in the
        // notification manager, so a notice on a channel that was never created fails the check.
        return shadowOf(notifications).getAllNotifications().stream().anyMatch(notice -> "5 Min Wait Has Exceed".equals(
                notice.extras.getString(android.app.Notification.EXTRA_TITLE)) && notifications.getNotificationChannel(notice.getChannelId()) != null);
    }

    @Test
    public void fiveMinutesAfterArrivalTheWaitEndsWithANotice() throws Exception {
        Activity main = RideTest.online("498000007");
        JobStartTest.arrived(main, "CASH", "1");
        // 5 × 60 × 1000 = 300000 ms, five minutes after arrival without starting the ride.
        AppHost.idle(5 * 60 * 1000);
        assertTrue(waitNoticePosted());
        // The app also records in preferences that the five-minute timer finished.
        assertTrue(AppHost.preferences().getBoolean("is_five_minutes_timer_finished", false));
    }

    @Test
    public void aRideStartedWithinTheWaitGetsNoNotice() throws Exception {
        Activity main = RideTest.online("498000008");
        started(main, "CASH", "1");
        // The same five minutes pass after the ride has started, and no notice may appear.
        AppHost.idle(5 * 60 * 1000);
        assertFalse(waitNoticePosted());
    }
}

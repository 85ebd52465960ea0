/*
 * Holds the helpers that the other ride tests build on, plus one test of a whole cash ride. online
 * puts the driver online at a fixed point in Brussels and waits until the server has that
 * position. book makes the server create a booking for passenger p1 and hands its push to the app,
 * and waitForScreen polls the fragment that DrawerTest.shown reports. The test walks one booking
 * from RequestScreen through accept, arrival, start, two moves, payment and rating back to
 * MainScreen, checking the server status at each step.
 */
package com.tech.linez.brixlanedriver;

import android.app.Activity;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.tech.linez.brixlanedriver.activities.MainScreen;
import com.tech.linez.brixlanedriver.fragments.JobEndScreen;
import com.tech.linez.brixlanedriver.fragments.JobStartScreen;
import com.tech.linez.brixlanedriver.fragments.RatingScreen;
import com.tech.linez.brixlanedriver.fragments.RequestScreen;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RideTest {
    /** Goes online at Brussels' centre, the server knowing the driver's position. */
    static Activity online(String mobile) {
        Activity main = OnlineTest.goOnline(mobile);
        // Waits until the server's driver record has a latitude, so the position is there before
        // any booking is made.
        AppHost.moveTo(50.8466, 4.3528, () -> OnlineTest.driver(mobile).has("latitude"));
        return main;
    }

    /** A passenger books a ride near the driver; the server's push is handed to the app. */
    static String book(String payment_type, String vehicle_class) throws Exception {
        // The pickup is about 24 m from the point online uses: 0.0001° of latitude and 0.0003° of
        // longitude away.
        JSONObject answer = AppHost.server().bookRide(new JSONObject()
                .put("passenger", new JSONObject().put("passenger_id", "p1").put("registration_id", "passenger-1")
                        .put("passenger_first_name", "Lena").put("passenger_last_name", "Maes").put("mobile", "470999999"))
                .put("pickup", "Grote Markt").put("pickup_latitude", "50.8467").put("pickup_longitude", "4.3525")
                .put("destination", "Atomium").put("destination_latitude", "50.8949").put("destination_longitude", "4.3415")
                .put("payment_type", payment_type).put("vehicle_class_id", vehicle_class).put("request_type", "Standard"));
        JSONObject push = answer.getJSONObject("push");
        AppHost.server().takePushes("");
        // The test delivers the title and text from the server's answer to the app itself, then
        // idles 10 ms. The returned request_id is the key for AppHost.server().booking.
        AppHost.push(push.getString("title"), push.getString("text"));
        AppHost.idle(10);
        return answer.getString("request_id");
    }

    static Fragment shown(Activity main) {
        return DrawerTest.shown(main);
    }

    static void waitForScreen(Activity main, Class<?> screen) {
        // Polls up to 5000 ms for the shown fragment to be of the given class, then idles 100 ms
        // more so the new screen can finish starting before the caller reads its views.
        AppHost.waitFor(() -> screen.isInstance(shown(main)), 5000);
        AppHost.idle(100);
    }

    @Test
    public void aBookedRideGoesFromRequestToRating() throws Exception {
        Activity main = online("495000001");
        String id = book("CASH", "1");
        waitForScreen(main, RequestScreen.class);
        assertEquals("Grote Markt", ((TextView) main.findViewById(R.id.tv_pick_up_location)).getText().toString());

        AppHost.tap(main, R.id.btn_accept);
        waitForScreen(main, JobStartScreen.class);
        assertEquals("ACCEPTED", AppHost.server().booking(id).getString("status"));
        assertEquals("Lena", ((TextView) main.findViewById(R.id.tv_passenger_name)).getText().toString());

        AppHost.tap(main, R.id.btn_arrived_start_rides);
        // The first tap of the shared button asks to confirm arrival. Once the server shows
        // ARRIVED, the button's text becomes the start label, and a second tap starts the ride.
        AppHost.assertDialog(main.getString(R.string.message_sure_arrived_to_pick_up), 1000);
        OnlineTest.answerYes();
        AppHost.waitFor(() -> "ARRIVED".equals(AppHost.server().booking(id).optString("status")), 5000);
        AppHost.waitFor(() -> ((Button) main.findViewById(R.id.btn_arrived_start_rides)).getText().toString()
                .equals(main.getString(R.string.text_start_ride)), 5000);
        AppHost.tap(main, R.id.btn_arrived_start_rides);
        waitForScreen(main, JobEndScreen.class);
        assertEquals("STARTED", AppHost.server().booking(id).getString("status"));
        // A positive height shows that the ride map was laid out.
        assertTrue(main.findViewById(R.id.map_end_job).getHeight() > 0);

        // Two moves with 6000 ms after each let the app report positions; the wait then needs at
        // least two route points on the server.
        AppHost.moveTo(50.8600, 4.3500);
        AppHost.idle(6000);
        AppHost.moveTo(50.8800, 4.3450);
        AppHost.idle(6000);
        AppHost.waitFor(() -> AppHost.server().booking(id).optJSONArray("route").length() >= 2, 15000);

        AppHost.tap(main, R.id.btn_end_job);
        OnlineTest.answerYes();
        AppHost.idle(2000);
        AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.paymnet_amount_tv) != null, 5000);
        AlertDialog payment = (AlertDialog) ShadowDialog.getLatestDialog();
        // The amount typed is read from the server's rate_grand_total, so exactly the fare is
        // paid.
        String fare = AppHost.server().booking(id).getString("rate_grand_total");
        ((TextView) payment.findViewById(R.id.paymnet_amount)).setText(fare);
        payment.findViewById(R.id.paymnet_pay).performClick();
        waitForScreen(main, RatingScreen.class);
        assertEquals("COMPLETED", AppHost.server().booking(id).getString("status"));

        ((MaterialRatingBar) main.findViewById(R.id.dialog_rating_bar)).setRating(4);
        AppHost.tap(main, R.id.btn_dialog_submit_rating);
        assertTrue(AppHost.waitForNext(5000) instanceof MainScreen);
        assertEquals("4.0", AppHost.server().booking(id).getString("rating_passenger"));
        // After the rating is sent, the driver is ONLINE on the server again.
        assertEquals("ONLINE", OnlineTest.driver("495000001").getString("status"));
    }
}

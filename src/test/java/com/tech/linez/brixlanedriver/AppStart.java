/*
 * Drives the app through one whole session, from launcher to an accepted ride, with native
 * graphics so that each snapshot holds drawn pixels and not blank views. The session first sets up
 * the driver account with the test server, grants location and sets a position. It then moves
 * screen by screen, fetching each new activity from AppHost and waiting on a visible condition
 * before acting on it. Each stage passes its activity to show, which records it under one short
 * name.
 */
package com.tech.linez.brixlanedriver;

import android.app.Activity;
import android.widget.TextView;

import org.json.JSONObject;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The README's start command: runs the app from its launcher in Robolectric against the stand-in
 * server, logs in a driver put into the server's store, goes online with the location allowed,
 * takes a passenger's booking and accepts it, and writes what each screen shows to
 * target/start/ (a PNG and the texts on screen).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    /**
     * The steps run in a fixed order, because each next() or waitForNext() picks up the activity
     * that the tap just before it started.
     */
    @Test
    public void start() throws Exception {
        AppHost.addDriver("470123456", "demo-password", true);
        AppHost.allowLocation();
        // The position is set before launch, so a fix already exists when the welcome and main
        // screens ask for one.
        AppHost.moveTo(50.8503, 4.3517);
        Activity splash = AppHost.launch();
        show(splash, "1-splash");
        AppHost.splash();
        Activity login = AppHost.next();
        // The login screen fills the country-code field from a server answer, so typing and
        // tapping wait until that field holds text.
        AppHost.waitFor(() -> ((TextView) login.findViewById(R.id.tv_mob_code_selection)).length() > 0, 5000);
        AppHost.type(login, R.id.et_phone_no, "470123456");
        AppHost.type(login, R.id.et_password, "demo-password");
        show(login, "2-login");
        AppHost.tap(login, R.id.btn_login);
        Activity welcome = AppHost.waitForNext(5000);
        show(welcome, "3-welcome");
        AppHost.tap(welcome, R.id.btn_go_online);
        Activity main = AppHost.next();
        // A call to check_app_version.php shows that the main screen has finished starting.
        // runServices then runs the services that the screen asked for.
        AppHost.waitFor(() -> AppHost.server().calls("check_app_version.php") > 0, 5000);
        AppHost.runServices();
        // This small move after going online gives the running service a new position to report.
        // The idle of six seconds leaves time for that report and the map update before the
        // snapshot.
        AppHost.moveTo(50.8510, 4.3530);
        AppHost.idle(6000);
        show(main, "4-online");

        // bookRide returns the stored booking, and its request_id becomes part of the last
        // snapshot's name.
        JSONObject booked = AppHost.server().bookRide(new JSONObject()
                .put("passenger", new JSONObject().put("passenger_id", "p1").put("passenger_first_name", "Lena").put("passenger_last_name", "Maes"))
                .put("pickup", "Grote Markt").put("pickup_latitude", "50.8467").put("pickup_longitude", "4.3525")
                .put("destination", "Atomium").put("destination_latitude", "50.8949").put("destination_longitude", "4.3415")
                .put("payment_type", "CASH").put("request_type", "Standard"));
        // Pushes reach the app only when they are delivered here, so the request screen cannot
        // appear before this call.
        AppHost.deliverPushes();
        AppHost.idle(3000);
        show(main, "5-request");
        AppHost.tap(main, R.id.btn_accept);
        // The arrive/start button exists only after the job screen has replaced the request
        // screen, so its presence marks a completed accept.
        AppHost.waitFor(() -> main.findViewById(R.id.btn_arrived_start_rides) != null, 5000);
        AppHost.idle(6000);
        show(main, "6-to-pick-up-" + booked.getString("request_id"));
    }

    /**
     * Writes name.png through AppHost.snapshot and name.txt beside it; for "2-login" these are
     * 2-login.png and 2-login.txt. The text file starts with the activity's simple class name on
     * its own line. Files.write throws if target/start does not exist by then.
     */
    private static void show(Activity activity, String name) throws Exception {
        File dir = new File("target/start");
        AppHost.snapshot(activity, new File(dir, name + ".png"));
        String texts = activity.getClass().getSimpleName() + "\n" + AppHost.texts(activity);
        Files.write(new File(dir, name + ".txt").toPath(), texts.getBytes(StandardCharsets.UTF_8));
        System.out.println("== " + name + ": " + texts);
    }
}

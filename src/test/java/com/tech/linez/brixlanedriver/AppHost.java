package com.tech.linez.brixlanedriver;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;
import com.tech.linez.brixlanedriver.activities.SplashScreen;
import com.tech.linez.brixlanedriver.utils.HelperRequestQueue;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.RideServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the host's part for runs and tests: starts the app from its launcher, follows the screens
 * it starts, idles the main looper, and writes what a screen shows.
 */
public final class AppHost {
    private static RideServer server;
    private static android.app.Application served_app;
    private static final java.util.Map<String, org.robolectric.android.controller.ServiceController<?>> services = new java.util.HashMap<>();
    private static final java.util.List<org.robolectric.android.controller.ActivityController<?>> activities = new java.util.ArrayList<>();

    private AppHost() {
    }

    /**
     * The stand-in server, started on a free port at first use; the app's base URLs are pointed at
     * it before the app reads them.
     */
    public static synchronized RideServer server() {
        if (server == null) {
            try {
                server = new RideServer(0);
            } catch (IOException | org.json.JSONException e) {
                throw new AssertionError(e);
            }
            // Set only when the server is first made. The port never changes afterwards, so the
            // URLs stay valid for every later test.
            System.setProperty("brixlane.base.url", "http://127.0.0.1:" + server.port() + "/api/");
            System.setProperty("brixlane.directions.url", "http://127.0.0.1:" + server.port() + "/directions/json?");
        }
        // Robolectric gives each test a new Application, so a change of identity here is how a new
        // test is noticed. The server and its port live on across tests.
        if (served_app != RuntimeEnvironment.getApplication()) {
            // A new test: a new device, and a server that knows nothing yet. The app's process is
            // new too: Paper's books, the app's static flags and its request queue start afresh;
            // what the old queue still has in flight must not answer the new process.
            served_app = RuntimeEnvironment.getApplication();
            server.reset();
            try {
                // Read by field name. If Paper renames it, this fails with an AssertionError
                // rather than leaving old books open.
                java.lang.reflect.Field books = io.paperdb.Paper.class.getDeclaredField("mBookMap");
                books.setAccessible(true);
                ((java.util.Map<?, ?>) books.get(null)).clear();
                com.android.volley.RequestQueue old_queue = requestQueue();
                if (old_queue != null) {
                    // Every request is cancelled before the queue stops, so none still in flight
                    // is delivered to the new test's screens. Nulling the instance makes
                    // HelperRequestQueue build a fresh queue on the next request.
                    old_queue.cancelAll(request -> true);
                    old_queue.stop();
                    java.lang.reflect.Field instance = HelperRequestQueue.class.getDeclaredField("instance");
                    instance.setAccessible(true);
                    instance.set(null, null);
                }
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
            com.tech.linez.brixlanedriver.Common.Common.now_now = true;
            com.tech.linez.brixlanedriver.Common.Common.link = "";
        }
        return server;
    }

    /** The app's request queue, or null before its first request. */
    private static com.android.volley.RequestQueue requestQueue() throws ReflectiveOperationException {
        java.lang.reflect.Field instance = HelperRequestQueue.class.getDeclaredField("instance");
        instance.setAccessible(true);
        if (instance.get(null) == null) {
            return null;
        }
        java.lang.reflect.Field queue = HelperRequestQueue.class.getDeclaredField("request_queue");
        queue.setAccessible(true);
        return (com.android.volley.RequestQueue) queue.get(instance.get(null));
    }

    /**
     * Idles the main looper until each request that the app has sent has had its answer (or its
     * error) handed to the screen that sent it.
     */
    public static void answered() {
        try {
            com.android.volley.RequestQueue queue = requestQueue();
            java.lang.reflect.Field field = com.android.volley.RequestQueue.class.getDeclaredField("mCurrentRequests");
            field.setAccessible(true);
            java.util.Set<?> current = (java.util.Set<?>) field.get(queue);
            // Volley removes a request from this set only when it finishes, which happens in the
            // delivery run on the main thread. That is why the looper is idled while waiting. The
            // lock is the one Volley takes when it adds or removes requests.
            waitFor(() -> {
                synchronized (current) {
                    return current.isEmpty();
                }
            }, 10000);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Puts a driver straight into the stand-in server's store, with the number +32 and the given
     * mobile, and returns its id.
     */
    public static String addDriver(String mobile, String password, boolean verified) {
        try {
            return server().addDriver(new org.json.JSONObject().put("country_code", "+32").put("mobile", mobile)
                    .put("password", password).put("verified", verified).put("first_name", "Ann").put("last_name", "Peeters")
                    .put("email", mobile + "@example.org").put("vehicle_maker_model", "Toyota Prius").put("vehicle_year", "2020")
                    .put("vehicle_type", "Painted").put("user_type", "Brixlane Chains").put("vehicle_class_id", "1,2")
                    .put("vehicle_parent_class_id", "2"));
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Starts the login screen, logs in a verified driver (added with addDriver), and returns the
     * welcome screen.
     */
    public static Activity startLoggedIn(String mobile) {
        // The password added here is the same one typed on the login screen below.
        addDriver(mobile, "password", true);
        Activity login = startToLogin();
        type(login, R.id.et_phone_no, mobile);
        type(login, R.id.et_password, "password");
        tap(login, R.id.btn_login);
        return waitForNext(5000);
    }

    /** Grants the location permissions and turns the GPS provider on, as a driver would. */
    public static void allowLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(locationManager()).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
    }

    public static android.location.LocationManager locationManager() {
        return (android.location.LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Reports the GPS position until the condition holds, a fix each update interval, as a GPS
     * keeps reporting; fails after three fixes.
     */
    public static void moveTo(double latitude, double longitude, BooleanSupplier reached) {
        // The goal is checked before each fix, so at most three fixes are sent. Each fix waits up
        // to 3 s of wall time for the goal. That timeout is swallowed so the next fix can follow.
        for (int fix = 0; !reached.getAsBoolean(); fix++) {
            if (fix == 3) {
                throw new AssertionError("three GPS fixes did not reach their goal");
            }
            moveTo(latitude, longitude);
            try {
                waitFor(reached, 3000);
            } catch (AssertionError e) {
                // the next fix
            }
        }
    }

    /** Reports a GPS position, as the device would, an update interval (10 s) after the last. */
    public static void moveTo(double latitude, double longitude) {
        // The clock is advanced first, so the fix's elapsed realtime below is read from the
        // advanced clock, one interval after the previous fix.
        idle(com.tech.linez.brixlanedriver.utils.Constants.UPDATE_INTERVAL);
        android.location.Location location = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        shadowOf(locationManager()).simulateLocation(location);
    }

    /**
     * Does the system's part for services: creates and starts each service that the app started,
     * hands later start commands to the running one, and destroys the stopped ones.
     */
    public static void runServices() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            String name = intent.getComponent().getClassName();
            org.robolectric.android.controller.ServiceController<?> controller = services.get(name);
            if (controller == null) {
                try {
                    controller = Robolectric.buildService(Class.forName(name).asSubclass(android.app.Service.class), intent).create();
                } catch (ClassNotFoundException e) {
                    throw new AssertionError(e);
                }
                services.put(name, controller);
            }
            // Every start command uses flags 0 and start id 1. A service already running gets the
            // new intent but is not created again.
            controller.withIntent(intent).startCommand(0, 1);
        }
        for (Intent intent; (intent = shadowOf(app).getNextStoppedService()) != null; ) {
            stopped(intent.getComponent().getClassName());
        }
        // The keys are copied, since stopped() removes entries from the map while the loop runs.
        for (String name : new java.util.ArrayList<>(services.keySet())) {
            if (shadowOf(services.get(name).get()).isStoppedBySelf()) {
                stopped(name);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Does nothing for a service that is not running.
     */
    private static void stopped(String name) {
        org.robolectric.android.controller.ServiceController<?> controller = services.remove(name);
        if (controller != null) {
            controller.destroy();
        }
    }

    /** Whether the service runs (see runServices). */
    public static boolean running(Class<? extends android.app.Service> type) {
        return services.containsKey(type.getName());
    }

    /** Hands a push (its data: "title" and "text") to the app's messaging service. */
    public static void push(String title, String text) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(),
                com.tech.linez.brixlanedriver.services.AppFireBaseMessagingService.class)
                .putExtra("title", title).putExtra("text", text);
        // A fresh service is built for each push and destroyed at once. It is never put in the
        // services map, so running() does not report it.
        Robolectric.buildService(com.tech.linez.brixlanedriver.services.AppFireBaseMessagingService.class, intent)
                .create().startCommand(0, 1).destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Hands each push that the stand-in server sent this device (registration id "") to the app. */
    public static void deliverPushes() {
        try {
            for (org.json.JSONObject push : server().takePushes("")) {
                push(push.getString("title"), push.getString("text"));
            }
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Lets the splash's time pass once it has stored the vehicle classes, as its five seconds
     * allow on a device.
     */
    public static void splash() {
        // The code waits for the stored classes before letting the splash's timeout pass. Running
        // the timeout first would move on before the data the next screen needs is there.
        waitFor(() -> io.paperdb.Paper.book().contains("all_servies"), 5000);
        idle(com.tech.linez.brixlanedriver.utils.Constants.SPLASH_TIMEOUT);
    }

    /** Runs the start through the splash and returns the login screen, its country codes loaded. */
    public static Activity startToLogin() {
        launch();
        splash();
        Activity login = next();
        TextView code = login.findViewById(R.id.tv_mob_code_selection);
        // The country codes arrive by request, so the field is empty until the answer is handed
        // back.
        waitFor(() -> code.getText().length() > 0, 5000);
        return login;
    }

    /** Types into the activity's text field. */
    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Taps the activity's view and lets the main looper run. */
    public static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The app's preferences. */
    public static SharedPreferences preferences() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("app_shared_preference", Context.MODE_PRIVATE);
    }

    /** Starts the launcher activity, after the content providers that a device creates at start. */
    public static Activity launch() {
        // server() must come first, so a new test's reset and the base URLs are in place before
        // the splash reads them. Both static lists still hold the previous test's controllers, so
        // they are cleared.
        server();
        services.clear();
        activities.clear();
        // The system fires the app's alarms when the clock passes their time.
        org.robolectric.shadows.ShadowAlarmManager.setAutoSchedule(true);
        // The device's ringtone, which the request screen plays.
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(
                RuntimeEnvironment.getApplication(), android.media.RingtoneManager.getDefaultUri(android.media.RingtoneManager.TYPE_RINGTONE)),
                new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 0));
        // Picasso.get() relies on this provider having captured the app's context. The authority
        // is the application id followed by ".com.squareup.picasso".
        Robolectric.setupContentProvider(PicassoProvider.class, "com.tech.linez.brixlanedriver.com.squareup.picasso");
        return show(Robolectric.buildActivity(SplashScreen.class));
    }

    private static Activity show(org.robolectric.android.controller.ActivityController<?> controller) {
        // Finished screens are destroyed before the next one is set up. Screens that are not
        // finishing stay in the list untouched.
        reap();
        activities.add(controller);
        return controller.setup().get();
    }

    /**
     * Activities are matched by identity. Screens not started through show() are not found.
     */
    private static org.robolectric.android.controller.ActivityController<?> controller(Activity activity) {
        for (org.robolectric.android.controller.ActivityController<?> controller : activities) {
            if (controller.get() == activity) {
                return controller;
            }
        }
        throw new AssertionError(activity + " was not started by the host");
    }

    /** The driver leaves the app and comes back to the activity: it stops, then starts and resumes. */
    public static void leaveAndReturn(Activity activity) {
        controller(activity).pause().stop().restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The driver presses back; an activity that finishes is destroyed, as the system does. */
    public static void back(Activity activity) {
        // An activity that does not finish on back stays in the list, still resumed.
        activity.onBackPressed();
        reap();
    }

    /** The system recreates the activity, as on a rotation, and returns the new one. */
    public static Activity recreate(Activity activity) {
        // The controller keeps the recreated activity, so later lookups with controller() find the
        // new instance.
        Activity recreated = controller(activity).recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        return recreated;
    }

    /** Does the system's part for finished screens: pauses, stops and destroys them. */
    private static void reap() {
        for (java.util.Iterator<org.robolectric.android.controller.ActivityController<?>> it = activities.iterator(); it.hasNext(); ) {
            org.robolectric.android.controller.ActivityController<?> controller = it.next();
            if (controller.get().isFinishing()) {
                // Removed through the iterator, because removing from the list directly while
                // iterating would throw.
                it.remove();
                controller.pause().stop().destroy();
            }
        }
    }

    /** Lets the app's clock run on by the given time, on a device that is new in a new test. */
    public static void idle(long millis) {
        // Calling server() here makes sure a new test's reset has happened before the clock runs
        // the app's timed work.
        server();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Idles the main looper until the condition holds, for Volley's answers from its threads. */
    public static void waitFor(BooleanSupplier condition, long timeout_millis) {
        // The timeout is wall time, not looper time. Volley's threads answer in real time.
        long end = System.currentTimeMillis() + timeout_millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // Gives Volley's threads time to post their answers to the main looper.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One more idle runs work that was posted at the moment the condition came true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the app to start an activity, then creates and resumes it. */
    public static Activity waitForNext(long timeout_millis) {
        waitFor(() -> {
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            // An intent for another app at the head of the queue is dropped. Otherwise it would
            // hide the app's own screen behind it until the timeout.
            if (intent != null && intent.getComponent() == null) {
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            return intent != null && intent.getComponent() != null;
        }, timeout_millis);
        return next();
    }


    /** Waits for a showing dialog whose texts hold the text; fails with the dialog's texts. */
    public static void assertDialog(String text, long timeout_millis) {
        try {
            waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                    && dialogTexts().contains(text), timeout_millis);
        } catch (AssertionError e) {
            // The dialog's texts are read only when a dialog exists.
            throw new AssertionError("no dialog with \"" + text + "\"; the latest: "
                    + (ShadowDialog.getLatestDialog() == null ? "none" : dialogTexts()));
        }
    }

    private static String dialogTexts() {
        StringBuilder out = new StringBuilder();
        collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), out);
        return out.toString();
    }

    /**
     * The app's screen that it started last, created and resumed; null when it started none.
     * Intents for other apps (camera, browser, dialer) are passed over.
     */
    public static Activity next() {
        Intent intent;
        do {
            // Each call takes intents off the queue. Intents without a component, meaning other
            // apps, are consumed and passed over.
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (intent != null && intent.getComponent() == null);
        if (intent == null) {
            return null;
        }
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return show(Robolectric.buildActivity(type, intent));
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The texts and hints of the visible views of the activity's window, a line each. */
    public static String texts(Activity activity) {
        StringBuilder out = new StringBuilder();
        collect(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // A view that is gone or invisible is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text_view = (TextView) view;
            if (text_view.getText().length() > 0) {
                out.append(text_view.getText()).append('\n');
            } else if (view instanceof EditText && text_view.getHint() != null) {
                out.append('[').append(text_view.getHint()).append("]\n");
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /**
     * Draws the activity's window to a PNG file at a phone's size, as the last of the frames that
     * a device draws in half a second, so that the views' animations (a sliding panel) run on.
     */
    public static void snapshot(Activity activity, File png) throws IOException {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        // 30 frames of 16 ms each move the clock on by 480 ms, roughly half a second. Only the
        // last frame is written.
        for (int frame = 0; frame < 30; frame++) {
            idle(16);
            // The window has no display of its own, so it is measured and laid out at exactly 1080
            // × 1920 before every frame.
            decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, 1080, 1920);
            // Cleared to transparent, so nothing from the previous frame shows through.
            bitmap.eraseColor(0);
            decor.draw(new Canvas(bitmap));
        }
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}

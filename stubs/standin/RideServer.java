// Stand-in for the app's server, which cannot be had here: the JDK's HTTP server on 127.0.0.1,
// JSON in and out, state in memory. Each endpoint that the app calls does its work on that state
// and answers in the shape that the calling screen parses ("status.code" "1000" on success).
// It also serves the directions that HelperDirectionFinder asks for: a straight route.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

public class RideServer {
    /** An endpoint: the request's JSON body in, the answer out. */
    interface Endpoint {
        JSONObject answer(JSONObject request) throws JSONException;
    }

    private final HttpServer http;
    final Map<String, Endpoint> endpoints = new LinkedHashMap<>();
    private final Map<String, Integer> calls = new LinkedHashMap<>();
    private final Random random = new Random();
    /** Ids are never reused, not even after a reset, so a stale request cannot reach a newer record. */
    private int next_id = 1;
    int next_booking_id = 1;

    final JSONArray countries = new JSONArray();
    final JSONArray vehicle_classes = new JSONArray();
    /** The drivers by id. */
    final Map<String, JSONObject> drivers = new LinkedHashMap<>();
    /** The last code sent to each number, by "country code|mobile". */
    final Map<String, String> codes = new LinkedHashMap<>();
    /** The points that drivers gave each passenger, by passenger id. */
    final Map<String, Integer> passenger_points = new LinkedHashMap<>();
    final Rides rides;
    final Accounts accounts;
    /** The bookings by id. */
    final Map<String, JSONObject> bookings = new LinkedHashMap<>();
    /** The pushes that the server has sent, each with "to" (a registration id), "title" and "text". */
    final java.util.List<JSONObject> pushes = new java.util.ArrayList<>();
    /** The app version that check_app_version.php announces. */
    public String app_version = "1.54";
    /** Uploaded pictures by file name, served under uploads/ and uploads/thumb/. */
    final Map<String, byte[]> uploads = new LinkedHashMap<>();

    public RideServer(int port) throws IOException, JSONException {
        for (String code : new String[]{"+32", "+31", "+33", "+49"}) {
            countries.put(new JSONObject().put("code", code));
        }
        addVehicleClass("1", "Standard", "1", 4);
        addVehicleClass("2", "Comfort", "1,2", 4);
        addVehicleClass("3", "Van", "1,3", 7);
        addVehicleClass("4", "Taxi", "4", 4);

        endpoints.put("vehicle_classes_list.php", request -> success().put("data", vehicle_classes));
        endpoints.put("load_countries.php", request -> success().put("data", countries));
        endpoints.put("login.php", this::login);
        endpoints.put("mobile_email_check.php", request -> checkFree(request, "mobile", "email"));
        endpoints.put("license_check.php", request -> checkFree(request, "vehicle_license_number", "vehicle_registration_number"));
        endpoints.put("register_driver.php", this::registerDriver);
        endpoints.put("otp_send2.php", request -> sendCode(request.optString("country_code"), request.optString("mobile")));
        endpoints.put("otp_send.php", request -> sendCode(request.optString("country_code"), request.optString("email")));
        endpoints.put("verify_email_done.php", this::verifyDriver);
        endpoints.put("otp_check.php", request -> checkCode(request) ? success() : status("2004", "Wrong code."));
        endpoints.put("forgot-password.php", this::resetPassword);
        endpoints.put("update_driver_status.php", request -> forDriver(request, driver -> {
            driver.put("status", request.optString("status"));
            return success();
        }));
        endpoints.put("update_driver_location.php", request -> forDriver(request, driver -> {
            driver.put("latitude", request.optString("latitude")).put("longitude", request.optString("longitude"));
            return success();
        }));
        endpoints.put("logout.php", request -> forDriver(request, driver -> {
            driver.put("logged_in", false).put("status", "OFFLINE");
            return success();
        }));
        endpoints.put("check_app_version.php", request -> success().put("data", app_version));
        endpoints.put("get_active_booking_detail_driver.php", request -> forDriver(request, driver -> {
            JSONObject booking = activeBooking(driver.getString("id"));
            return booking == null ? status("5000", "No active ride.") : success().put("request_id", booking.getString("id"));
        }));

        rides = new Rides(this);
        accounts = new Accounts(this);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/api/", this::handle);
        http.createContext("/directions/json", this::directions);
        http.start();
    }

    /** The port that the server listens on. */
    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private void addVehicleClass(String id, String name, String assigned, int passengers) throws JSONException {
        vehicle_classes.put(new JSONObject().put("id", id).put("name", name).put("vehicle_class_assigned", assigned)
                .put("number_of_passengers", String.valueOf(passengers)).put("picture", ""));
    }

    /**
     * Stores a driver, as sign-up does, and returns its id. Its fields are the ones that login
     * answers with, and country_code, mobile, password and verified.
     */
    public synchronized String addDriver(JSONObject driver) throws JSONException {
        String id = String.valueOf(next_id++);
        driver.put("id", id);
        for (String field : new String[]{"email", "first_name", "last_name", "picture", "vehicle_license_number",
                "vehicle_registration_number", "vehicle_maker_model", "vehicle_year", "vehicle_class_id", "vehicle_type",
                "user_type", "vehicle_parent_class_id", "payment_bank", "payment_bank_branch", "payment_bank_account_number",
                "payment_bank_account_name", "payment_frequency", "registration_id"}) {
            if (!driver.has(field)) {
                driver.put(field, "");
            }
        }
        driver.put("status", "OFFLINE");
        drivers.put(id, driver);
        return id;
    }

    /**
     * The passenger's side: books a ride near the pick-up with the nearest online driver and
     * returns the answer, whose "push" is what the server sends that driver.
     */
    public JSONObject bookRide(JSONObject request) throws JSONException {
        return endpoints.get("book_ride.php").answer(request);
    }

    /** The passenger cancels the ride, paying the charge (0 for none). */
    public void cancelByPassenger(String request_id, double charge) throws JSONException {
        rides.cancelByPassenger(request_id, charge);
    }

    /** The passenger writes to the driver. */
    public void passengerMessage(String request_id, String message) throws JSONException {
        rides.passengerMessage(request_id, message);
    }

    /** The passenger confirms or refuses the taxi meter's fare. */
    public void confirmFare(String request_id, boolean confirmed) throws JSONException {
        rides.confirmFare(request_id, confirmed);
    }

    /** The stored booking, or null. */
    public synchronized JSONObject booking(String request_id) {
        return bookings.get(request_id);
    }

    /** The help questions that drivers sent, oldest first. */
    public synchronized JSONArray helpQuestions() {
        return accounts.questions;
    }

    /** The points that drivers gave the passenger. */
    public synchronized int passengerPoints(String passenger_id) {
        return passenger_points.getOrDefault(passenger_id, 0);
    }

    /** The stored driver whose number this is, or null. */
    public synchronized JSONObject driver(String country_code, String mobile) throws JSONException {
        return driverByMobile(country_code, mobile);
    }

    /** The last code sent to the number, or null. */
    public synchronized String code(String country_code, String mobile) {
        return codes.get(country_code + "|" + mobile);
    }

    synchronized JSONObject driverByMobile(String country_code, String mobile) throws JSONException {
        for (JSONObject driver : drivers.values()) {
            if (driver.getString("country_code").equals(country_code) && driver.getString("mobile").equals(mobile)) {
                return driver;
            }
        }
        return null;
    }

    /**
     * Runs the endpoint's work for the driver that the request names: "3000" when there is no
     * such driver or it is logged out, "2003" when it has logged in on another device since.
     */
    synchronized JSONObject forDriver(JSONObject request, Endpoint work) throws JSONException {
        JSONObject driver = drivers.get(request.optString("driver_id"));
        if (driver == null || !driver.optBoolean("logged_in")) {
            return status("3000", "Your session has expired. Please log in again.");
        }
        if (!driver.getString("registration_id").equals(request.optString("registration_id"))) {
            return status("2003", "You are logged in on another device.");
        }
        return work.answer(driver);
    }

    /** The driver's booking that is accepted, arrived or started, or null. */
    synchronized JSONObject activeBooking(String driver_id) throws JSONException {
        for (JSONObject booking : bookings.values()) {
            if (booking.optString("driver_id").equals(driver_id)
                    && java.util.Arrays.asList("ACCEPTED", "ARRIVED", "STARTED").contains(booking.getString("status"))) {
                return booking;
            }
        }
        return null;
    }

    /** Takes the pushes sent to the registration id, oldest first. */
    public synchronized java.util.List<JSONObject> takePushes(String registration_id) throws JSONException {
        java.util.List<JSONObject> taken = new java.util.ArrayList<>();
        for (java.util.Iterator<JSONObject> it = pushes.iterator(); it.hasNext(); ) {
            JSONObject push = it.next();
            if (push.getString("to").equals(registration_id)) {
                taken.add(push);
                it.remove();
            }
        }
        return taken;
    }

    synchronized void push(String registration_id, String title, String text) throws JSONException {
        pushes.add(new JSONObject().put("to", registration_id).put("title", title).put("text", text));
    }

    /** A new four-digit code for the number, kept as the one to check. */
    synchronized String newCode(String country_code, String mobile) {
        String code = String.valueOf(1000 + random.nextInt(9000));
        codes.put(country_code + "|" + mobile, code);
        return code;
    }

    private JSONObject sendCode(String country_code, String mobile) throws JSONException {
        return success().put("data", newCode(country_code, mobile));
    }

    private synchronized boolean checkCode(JSONObject request) {
        String code = codes.get(request.optString("country_code") + "|" + request.optString("email"));
        return code != null && code.equals(request.optString("code"));
    }

    /** Refuses values of the two fields that a stored driver already has. */
    private synchronized JSONObject checkFree(JSONObject request, String... fields) throws JSONException {
        for (JSONObject driver : drivers.values()) {
            for (String field : fields) {
                if (request.optString(field).length() > 0 && request.optString(field).equalsIgnoreCase(driver.optString(field))) {
                    return status("2002", "This " + field.replace('_', ' ') + " is already registered.");
                }
            }
        }
        return success();
    }

    private synchronized JSONObject registerDriver(JSONObject request) throws JSONException {
        if (!request.optString("mobile").matches("[0-9]{6,15}") || !request.optString("country_code").matches("\\+[0-9]{1,4}")) {
            return status("3001", "Invalid mobile number.");
        }
        JSONObject taken = checkFree(request, "mobile", "email", "vehicle_license_number", "vehicle_registration_number");
        if (!taken.getJSONObject("status").getString("code").equals("1000")) {
            return taken;
        }
        JSONObject driver = new JSONObject();
        for (String field : new String[]{"email", "password", "first_name", "last_name", "mobile", "country_code",
                "registration_id", "vehicle_license_number", "vehicle_registration_number", "vehicle_maker_model",
                "vehicle_year", "vehicle_type", "vehicle_air_conditioner_avail", "vehicle_class_id", "vehicle_parent_class_id",
                "payment_bank", "payment_bank_branch", "payment_bank_account_name", "payment_bank_account_number",
                "payment_frequency", "user_type"}) {
            driver.put(field, request.optString(field));
        }
        driver.put("verified", false);
        String id = addDriver(driver);
        driver.put("picture", savePicture("driver_" + id, request.optString("file")));
        return success().put("data", new JSONObject().put("id", id)
                        .put("email_code", newCode(driver.getString("country_code"), driver.getString("mobile"))))
                .put("vehicles", new JSONObject().put("vehicle_id", id));
    }

    /** Stores a base64 picture under a new file name and returns the name ("" for none). */
    synchronized String savePicture(String prefix, String base64) {
        if (base64.isEmpty()) {
            return "";
        }
        String name = prefix + "_" + (uploads.size() + 1) + ".jpg";
        uploads.put(name, java.util.Base64.getMimeDecoder().decode(base64));
        return name;
    }

    private synchronized JSONObject verifyDriver(JSONObject request) throws JSONException {
        JSONObject driver = drivers.get(request.optString("driver_id"));
        if (driver == null) {
            return status("3000", "No such driver.");
        }
        String code = codes.get(driver.getString("country_code") + "|" + driver.getString("mobile"));
        if (code == null || !code.equals(request.optString("code"))) {
            return status("2004", "Wrong code.");
        }
        driver.put("verified", true);
        return success();
    }

    private synchronized JSONObject resetPassword(JSONObject request) throws JSONException {
        if (!checkCode(request)) {
            return status("2004", "Wrong code.");
        }
        JSONObject driver = driverByMobile(request.optString("country_code"), request.optString("email"));
        if (driver == null) {
            return status("2001", "No driver has this mobile number.");
        }
        driver.put("password", request.optString("password"));
        codes.remove(request.optString("country_code") + "|" + request.optString("email"));
        return success();
    }

    static JSONObject success() throws JSONException {
        return status("1000", "Success");
    }

    static JSONObject status(String code, String message) throws JSONException {
        return new JSONObject().put("status", new JSONObject().put("code", code).put("message", message));
    }

    private synchronized JSONObject login(JSONObject request) throws JSONException {
        JSONObject driver = driverByMobile(request.optString("country_code"), request.optString("mobile"));
        if (driver == null || !driver.getString("password").equals(request.optString("password"))) {
            return status("2001", "Invalid mobile or password.");
        }
        if (driver.optBoolean("logged_in") && !driver.getString("registration_id").equals(request.optString("registration_id"))) {
            push(driver.getString("registration_id"), "New Login Detected", "Your account was used to log in on another device.");
        }
        driver.put("registration_id", request.optString("registration_id"));
        if (!driver.optBoolean("verified")) {
            return status("3002", "Mobile number not verified.").put("data", new JSONObject()
                    .put("code", newCode(driver.getString("country_code"), driver.getString("mobile"))).put("id", driver.getString("id"))
                    .put("registration_id", driver.getString("registration_id")));
        }
        driver.put("logged_in", true);
        JSONObject data = new JSONObject(driver.toString());
        data.remove("password");
        return success().put("data", data).put("vehicles",
                new JSONArray().put(new JSONObject().put("vehicle_id", driver.getString("id"))));
    }

    /** Forgets all drivers, bookings, codes, pushes, pictures and counted requests; ids go on. */
    public synchronized void reset() {
        drivers.clear();
        bookings.clear();
        codes.clear();
        pushes.clear();
        uploads.clear();
        calls.clear();
        passenger_points.clear();
        while (accounts.questions.length() > 0) {
            accounts.questions.remove(0);
        }
    }

    /** How many requests an endpoint, such as "login.php", has had. */
    public synchronized int calls(String endpoint) {
        return calls.getOrDefault(endpoint, 0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.contains("/uploads/")) {
            byte[] picture;
            synchronized (this) {
                picture = uploads.get(path.substring(path.lastIndexOf('/') + 1));
            }
            exchange.sendResponseHeaders(picture == null ? 404 : 200, picture == null ? -1 : picture.length);
            try (OutputStream out = exchange.getResponseBody()) {
                if (picture != null) {
                    out.write(picture);
                }
            }
            return;
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        synchronized (this) {
            calls.merge(name, 1, Integer::sum);
        }
        Endpoint endpoint = endpoints.get(name);
        JSONObject answer;
        try {
            String body = read(exchange.getRequestBody());
            JSONObject request = body.isEmpty() ? new JSONObject() : new JSONObject(body);
            answer = endpoint == null ? status("4040", "No such endpoint: " + path) : endpoint.answer(request);
        } catch (JSONException e) {
            answer = new JSONObject();
        }
        write(exchange, endpoint == null ? 404 : 200, answer.toString());
    }

    /** A straight route from origin to destination, as the directions service answers. */
    private void directions(HttpExchange exchange) throws IOException {
        Map<String, String> query = new LinkedHashMap<>();
        for (String pair : exchange.getRequestURI().getQuery().split("&")) {
            String[] parts = pair.split("=", 2);
            query.put(parts[0], java.net.URLDecoder.decode(parts[1], "UTF-8"));
        }
        try {
            double[] from = latLng(query.get("origin"));
            double[] to = latLng(query.get("destination"));
            // Great-circle distance, where the real directions service measures the road route.
            int meters = (int) Math.round(distanceMeters(from[0], from[1], to[0], to[1]));
            // A fixed 10 km/h: 1,000 m gives 360 s, shown as "6 mins".
            int seconds = meters * 36 / 100;
            JSONObject leg = new JSONObject()
                    .put("distance", new JSONObject().put("text", String.format(java.util.Locale.US, "%.1f km", meters / 1000.0)).put("value", meters))
                    .put("duration", new JSONObject().put("text", (seconds + 59) / 60 + " mins").put("value", seconds))
                    .put("start_address", query.get("origin")).put("end_address", query.get("destination"))
                    .put("start_location", new JSONObject().put("lat", from[0]).put("lng", from[1]))
                    .put("end_location", new JSONObject().put("lat", to[0]).put("lng", to[1]));
            // One leg and a two-point line, never the turns of real roads.
            JSONObject route = new JSONObject().put("legs", new JSONArray().put(leg))
                    .put("overview_polyline", new JSONObject().put("points", encodePolyline(from, to)));
            write(exchange, 200, new JSONObject().put("routes", new JSONArray().put(route)).put("status", "OK").toString());
        } catch (JSONException e) {
            write(exchange, 400, "{}");
        }
    }

    private static double[] latLng(String text) {
        String[] parts = text.split(",");
        return new double[]{Double.parseDouble(parts[0]), Double.parseDouble(parts[1])};
    }

    /** The great-circle distance in metres. */
    static double distanceMeters(double lat1, double lng1, double lat2, double lng2) {
        double d_lat = Math.toRadians(lat2 - lat1), d_lng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(d_lat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(d_lng / 2), 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** The directions service's polyline format: zig-zag varint differences in 1e-5 degrees. */
    private static String encodePolyline(double[]... points) {
        StringBuilder out = new StringBuilder();
        long last_lat = 0, last_lng = 0;
        for (double[] point : points) {
            long lat = Math.round(point[0] * 1e5), lng = Math.round(point[1] * 1e5);
            for (long delta : new long[]{lat - last_lat, lng - last_lng}) {
                long value = delta < 0 ? ~(delta << 1) : delta << 1;
                while (value >= 0x20) {
                    out.append((char) ((0x20 | (value & 0x1f)) + 63));
                    value >>= 5;
                }
                out.append((char) (value + 63));
            }
            last_lat = lat;
            last_lng = lng;
        }
        return out.toString();
    }

    private static String read(InputStream input) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = input.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static void write(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Runs the server on its own: the port is the first argument (default 8080). */
    public static void main(String[] args) throws IOException, JSONException {
        RideServer server = new RideServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stand-in server on http://127.0.0.1:" + server.port() + "/api/"
                + " (directions on /directions/json?)");
    }
}

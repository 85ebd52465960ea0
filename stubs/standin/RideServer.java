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
    private final Map<String, Endpoint> endpoints = new LinkedHashMap<>();
    private final Map<String, Integer> calls = new LinkedHashMap<>();
    private final Random random = new Random();
    private int next_id = 1;

    final JSONArray countries = new JSONArray();
    final JSONArray vehicle_classes = new JSONArray();
    /** The drivers by id. */
    final Map<String, JSONObject> drivers = new LinkedHashMap<>();

    public RideServer(int port) throws IOException, JSONException {
        for (String code : new String[]{"+32", "+31", "+33", "+49"}) {
            countries.put(new JSONObject().put("code", code));
        }
        addVehicleClass("1", "Standard", "1", 4);
        addVehicleClass("2", "Comfort", "1,2", 4);
        addVehicleClass("3", "Van", "1,3", 7);

        endpoints.put("vehicle_classes_list.php", request -> success().put("data", vehicle_classes));
        endpoints.put("load_countries.php", request -> success().put("data", countries));
        endpoints.put("login.php", this::login);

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

    /** The stored driver whose number this is, or null. */
    synchronized JSONObject driverByMobile(String country_code, String mobile) throws JSONException {
        for (JSONObject driver : drivers.values()) {
            if (driver.getString("country_code").equals(country_code) && driver.getString("mobile").equals(mobile)) {
                return driver;
            }
        }
        return null;
    }

    /** A new four-digit code. */
    String newCode() {
        return String.valueOf(1000 + random.nextInt(9000));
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
        driver.put("registration_id", request.optString("registration_id"));
        if (!driver.optBoolean("verified")) {
            driver.put("code", newCode());
            return status("3002", "Mobile number not verified.").put("data", new JSONObject()
                    .put("code", driver.getString("code")).put("id", driver.getString("id"))
                    .put("registration_id", driver.getString("registration_id")));
        }
        JSONObject data = new JSONObject(driver.toString());
        data.remove("password");
        data.remove("code");
        return success().put("data", data).put("vehicles",
                new JSONArray().put(new JSONObject().put("vehicle_id", driver.getString("id"))));
    }

    /** How many requests an endpoint, such as "login.php", has had. */
    public synchronized int calls(String endpoint) {
        return calls.getOrDefault(endpoint, 0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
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
            int meters = (int) Math.round(distanceMeters(from[0], from[1], to[0], to[1]));
            int seconds = meters * 36 / 100;
            JSONObject leg = new JSONObject()
                    .put("distance", new JSONObject().put("text", String.format(java.util.Locale.US, "%.1f km", meters / 1000.0)).put("value", meters))
                    .put("duration", new JSONObject().put("text", (seconds + 59) / 60 + " mins").put("value", seconds))
                    .put("start_address", query.get("origin")).put("end_address", query.get("destination"))
                    .put("start_location", new JSONObject().put("lat", from[0]).put("lng", from[1]))
                    .put("end_location", new JSONObject().put("lat", to[0]).put("lng", to[1]));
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

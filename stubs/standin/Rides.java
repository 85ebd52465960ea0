// Part of the stand-in for the app's server (see RideServer): the bookings, from a passenger's
// booking through the driver's answers and the ride to its fare, rating and the driver's rides.
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.Locale;

class Rides {
    /** Fare rules of every class: base, per km, per minute, minimum, per waiting minute. */
    static final double BASE_FARE = 3.00, PER_KM = 1.80, PER_MINUTE = 0.30, MINIMUM_FARE = 8.00, WAIT_PER_MINUTE = 0.50;
    /** The driver's share of a fare; bookings keep it as a percentage and as an amount. */
    static final double DRIVER_SHARE = 0.8;
    /** The classes whose fare is the taxi meter's, which the passenger confirms. */
    static final java.util.List<String> METER_CLASSES = Arrays.asList("4", "9", "10");

    private final RideServer server;

    Rides(RideServer server) {
        this.server = server;
        server.endpoints.put("book_ride.php", this::book);
        server.endpoints.put("get_booking_detail_driver.php", request -> forBooking(request, (request_unused, booking) -> detail(booking)));
        server.endpoints.put("update_booking_request_status.php", request -> forBooking(request, this::answer));
        server.endpoints.put("update_booking_request_status_driver.php", request -> forBooking(request, this::progress));
        server.endpoints.put("update_booking_request_status_cash_driver.php", request -> forBooking(request, this::paidCash));
        server.endpoints.put("update_booking_cancel_driver.php", request -> forBooking(request, (request_unused, booking) ->
                cancel(booking, "ACCEPTED", 0)));
        server.endpoints.put("update_booking_cancel_driver2.php", request -> forBooking(request, (request_unused, booking) ->
                cancel(booking, "ARRIVED", number(request.optString("amount")))));
        server.endpoints.put("update_driver_booking_location.php", request -> forBooking(request, (request_unused, booking) -> {
            booking.getJSONArray("route").put(new JSONObject().put("driver_latitude", request.optString("latitude"))
                    .put("driver_longitude", request.optString("longitude")));
            return RideServer.success();
        }));
        server.endpoints.put("get_booking_detail_locations_driver.php", request -> forBooking(request, (request_unused, booking) ->
                RideServer.success().put("routes", booking.getJSONArray("route"))));
        server.endpoints.put("chat.php", request -> forBooking(request.put("driver_id", request.optString("user_id")), (request_unused, booking) -> {
            booking.getJSONArray("messages").put(new JSONObject().put("from", "driver").put("message", request.optString("message")));
            server.push(booking.getJSONObject("passenger").getString("registration_id"), "Chat Message",
                    new JSONArray().put(booking.getString("id")).put(request.optString("message")).toString());
            return RideServer.success();
        }));
        server.endpoints.put("update_request_rating_driver.php", request -> forBooking(request, (request_unused, booking) -> {
            booking.put("rating_passenger", request.optString("rating"));
            return RideServer.success();
        }));
        server.endpoints.put("add_passenger_benefits.php", request -> server.forDriver(request, driver -> {
            synchronized (server) {
                server.passenger_points.merge(request.optString("passenger_id"), (int) number(request.optString("benefits")), Integer::sum);
            }
            return RideServer.success();
        }));
        server.endpoints.put("get_drivers_bookings.php", request -> server.forDriver(request, this::ridesOf));
    }

    interface BookingWork {
        JSONObject answer(JSONObject request, JSONObject booking) throws JSONException;
    }

    /** Runs the work for the driver's booking that the request names; "2007" for another's. */
    private JSONObject forBooking(JSONObject request, BookingWork work) throws JSONException {
        return server.forDriver(request, driver -> {
            JSONObject booking = server.bookings.get(request.optString("request_id"));
            if (booking == null || !booking.getString("driver_id").equals(driver.getString("id"))) {
                return RideServer.status("2007", "No such booking.");
            }
            return work.answer(request, booking);
        });
    }

    /**
     * A passenger books a ride: the nearest online driver gets it, and the answer holds the push
     * that the server sends that driver.
     */
    private synchronized JSONObject book(JSONObject request) throws JSONException {
        JSONObject nearest = null;
        double nearest_meters = Double.MAX_VALUE;
        double latitude = number(request.optString("pickup_latitude")), longitude = number(request.optString("pickup_longitude"));
        for (JSONObject driver : server.drivers.values()) {
            if (driver.getString("status").equals("ONLINE") && driver.has("latitude") && server.activeBooking(driver.getString("id")) == null) {
                double meters = RideServer.distanceMeters(latitude, longitude, number(driver.getString("latitude")), number(driver.getString("longitude")));
                if (meters < nearest_meters) {
                    nearest = driver;
                    nearest_meters = meters;
                }
            }
        }
        if (nearest == null) {
            return RideServer.status("5000", "No driver is available.");
        }
        String id = String.valueOf(server.next_booking_id++);
        JSONObject booking = new JSONObject(request.toString()).put("id", id).put("status", "PENDING")
                .put("driver_id", nearest.getString("id")).put("route", new JSONArray()).put("messages", new JSONArray())
                .put("rating_passenger", "0").put("rating_driver", "0").put("tip_amount", "0")
                .put("timestamp", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new java.util.Date()));
        for (String field : new String[]{"destination", "destination_latitude", "destination_longitude", "request_type"}) {
            booking.put(field, request.optString(field));
        }
        booking.put("payment_type", request.optString("payment_type", "CASH"));
        booking.put("vehicle_class_id", request.optString("vehicle_class_id", "1"));
        booking.put("is_confirm", METER_CLASSES.contains(booking.getString("vehicle_class_id")) ? "0" : "1");
        booking.put("card_valid", request.optBoolean("card_valid", true));
        JSONObject passenger = request.optJSONObject("passenger") == null ? new JSONObject() : request.getJSONObject("passenger");
        for (String field : new String[]{"passenger_id", "registration_id", "passenger_first_name", "passenger_last_name", "email", "mobile", "picture"}) {
            passenger.put(field, passenger.optString(field));
        }
        booking.put("passenger", passenger);
        server.bookings.put(id, booking);
        String text = new JSONArray().put(id).put(booking.optString("pickup")).put(booking.getString("destination"))
                .put(booking.optString("pickup_latitude")).put(booking.optString("pickup_longitude"))
                .put(booking.getString("request_type")).toString();
        server.push(nearest.getString("registration_id"), "New Booking Received", text);
        return RideServer.success().put("request_id", id)
                .put("push", new JSONObject().put("title", "New Booking Received").put("text", text));
    }

    private JSONObject detail(JSONObject booking) throws JSONException {
        JSONObject request = new JSONObject();
        for (String field : new String[]{"id", "payment_type", "pickup", "pickup_latitude", "pickup_longitude", "destination",
                "destination_latitude", "destination_longitude", "is_confirm", "vehicle_class_id"}) {
            request.put(field, booking.optString(field));
        }
        request.put("vehicle_number_of_passengers", booking.optString("vehicle_number_of_passengers", "4"));
        request.put("is_status", booking.getString("status"));
        request.put("rate_driver_commision", booking.optString("rate_driver_commision", "0"));
        request.put("rate_grand_total", booking.optString("rate_grand_total", "0"));
        request.put("distance_km_total", booking.optString("distance_km_total", "0"));
        request.put("distance_time_total", booking.optString("distance_time_total", "0"));
        return RideServer.success().put("request", request).put("passenger", booking.getJSONObject("passenger"))
                .put("rating", new JSONObject().put("rating_passenger", booking.getString("rating_passenger"))
                        .put("rating_driver", booking.getString("rating_driver")))
                .put("vehicle", new JSONObject().put("wait_per_minute_fare", money(WAIT_PER_MINUTE)).put("rate_min_fare", money(MINIMUM_FARE)));
    }

    /** The driver's answer to a request, or a later status that the driver's screens send. */
    private JSONObject answer(JSONObject request, JSONObject booking) throws JSONException {
        String status = booking.getString("status");
        String wanted = request.optString("status");
        if (wanted.equals("UNDER INVESTIGATION") && status.equals("STARTED")) {
            booking.put("status", wanted);
            return RideServer.success();
        }
        if (!status.equals("PENDING")) {
            return RideServer.status(status.equals(wanted) ? "4000" : "2005", "Request Expired");
        }
        if (wanted.equals("ACCEPTED") && booking.getString("payment_type").equals("ONLINE") && !booking.getBoolean("card_valid")) {
            booking.put("status", "CANCELLED");
            return RideServer.status("5000", "The passenger's payment could not be authorised.");
        }
        if (!Arrays.asList("ACCEPTED", "REJECTED", "EXPIRED").contains(wanted)) {
            return RideServer.status("2006", "Invalid status.");
        }
        booking.put("status", wanted);
        return RideServer.success();
    }

    /** Arrived, started and completed, each from the status before it. */
    private JSONObject progress(JSONObject request, JSONObject booking) throws JSONException {
        String wanted = request.optString("status");
        String status = booking.getString("status");
        long now = System.currentTimeMillis();
        if (wanted.equals("ARRIVED") && status.equals("ACCEPTED")) {
            booking.put("status", wanted).put("arrived_at", now);
            return RideServer.success();
        }
        if (wanted.equals("STARTED") && status.equals("ARRIVED")) {
            booking.put("status", wanted).put("started_at", now);
            return RideServer.success();
        }
        if (!wanted.equals("COMPLETED") || !status.equals("STARTED")) {
            return RideServer.status("2006", "The ride cannot go from " + status + " to " + wanted + ".");
        }
        double meter = number(request.optString("amount"));
        if (METER_CLASSES.contains(booking.getString("vehicle_class_id")) && booking.getString("is_confirm").equals("0")) {
            booking.put("meter_amount", meter);
            server.push(booking.getJSONObject("passenger").getString("registration_id"), "Confirm Fare", money(meter));
            return RideServer.status("2002", "The passenger confirms the fare.");
        }
        fare(booking, now, meter, number(request.optString("distance")));
        if (booking.getString("payment_type").equals("ONLINE")) {
            if (booking.getBoolean("card_valid")) {
                return completed(booking);
            }
            return RideServer.status("2001", "The online payment failed.").put("amount", booking.getDouble("rate_grand_total"));
        }
        return RideServer.status("2000", "Collect the fare in cash.").put("amount", booking.getDouble("rate_grand_total"));
    }

    /** The passenger confirms or refuses the taxi meter's fare; the driver gets the push. */
    synchronized void confirmFare(String request_id, boolean confirmed) throws JSONException {
        JSONObject booking = server.bookings.get(request_id);
        JSONObject driver = server.drivers.get(booking.getString("driver_id"));
        if (confirmed) {
            booking.put("is_confirm", "1");
            server.push(driver.getString("registration_id"), "Booking Confirmed",
                    new JSONArray().put(request_id).put(money(booking.getDouble("meter_amount"))).toString());
        } else {
            server.push(driver.getString("registration_id"), "Booking Not Confirmed", request_id);
        }
    }

    /**
     * The fare of a started ride from the distance that the app measured (km, a plain number)
     * and its time, or the taxi meter's fare when given.
     */
    private void fare(JSONObject booking, long now, double meter, double km) throws JSONException {
        long minutes = (now - booking.getLong("started_at")) / 60000;
        double total = number(money(meter > 0 ? meter : Math.max(MINIMUM_FARE, BASE_FARE + PER_KM * km + PER_MINUTE * minutes)));
        charged(booking.put("distance_km_total", String.format(Locale.US, "%.2f", km)).put("distance_time_total", String.valueOf(minutes)), total);
    }

    /** The booking's total, and the driver's share of it as a percentage and as an amount. */
    private static JSONObject charged(JSONObject booking, double total) throws JSONException {
        return booking.put("rate_grand_total", money(total)).put("rate_driver_commision", money(DRIVER_SHARE * 100))
                .put("rate_rate_driver_commision_total", money(total * DRIVER_SHARE));
    }

    private JSONObject completed(JSONObject booking) throws JSONException {
        booking.put("status", "COMPLETED");
        return RideServer.success().put("data", new JSONObject()
                .put("rate_rate_driver_commision_total", booking.getString("rate_rate_driver_commision_total"))
                .put("rate_grand_total", booking.getString("rate_grand_total"))
                .put("distance_km_total", booking.getString("distance_km_total"))
                .put("distance_time_total", booking.getString("distance_time_total"))
                .put("is_confirm", booking.getString("is_confirm")));
    }

    /** The cash that the driver collected must be the fare. */
    private JSONObject paidCash(JSONObject request, JSONObject booking) throws JSONException {
        if (!booking.getString("status").equals("STARTED") || !booking.has("rate_grand_total")) {
            return RideServer.status("2006", "The ride has no fare to collect.");
        }
        if (number(request.optString("amount")) != number(booking.getString("rate_grand_total"))) {
            return RideServer.status("2008", "The amount is not the fare.");
        }
        return completed(booking);
    }

    /** The driver cancels from the given status; after arrival the passenger pays the charge. */
    private JSONObject cancel(JSONObject booking, String from, double charge) throws JSONException {
        if (!booking.getString("status").equals(from)) {
            return RideServer.status("2006", "The ride cannot be cancelled now.");
        }
        charged(booking.put("status", "CANCELLED"), charge);
        server.push(booking.getJSONObject("passenger").getString("registration_id"), "Booking CANCELLED", booking.getString("id"));
        return RideServer.success().put("data", new JSONObject().put("rate_rate_driver_commision_total",
                booking.getString("rate_rate_driver_commision_total")));
    }

    /** The passenger cancels; with a charge the driver gets "Booking Charged", else "Booking CANCELLED". */
    synchronized void cancelByPassenger(String request_id, double charge) throws JSONException {
        JSONObject booking = server.bookings.get(request_id);
        charged(booking.put("status", "CANCELLED"), charge);
        String to = server.drivers.get(booking.getString("driver_id")).getString("registration_id");
        if (charge > 0) {
            server.push(to, "Booking Charged", money(charge));
        } else {
            server.push(to, "Booking CANCELLED", request_id);
        }
    }

    /** The passenger writes to the driver. */
    synchronized void passengerMessage(String request_id, String message) throws JSONException {
        JSONObject booking = server.bookings.get(request_id);
        booking.getJSONArray("messages").put(new JSONObject().put("from", "passenger").put("message", message));
        server.push(server.drivers.get(booking.getString("driver_id")).getString("registration_id"), "Chat Message",
                new JSONArray().put(request_id).put(message).toString());
    }

    /** The driver's active and previous rides, as the rides screen reads them. */
    private JSONObject ridesOf(JSONObject driver) throws JSONException {
        JSONArray active = new JSONArray(), previous = new JSONArray();
        for (JSONObject booking : server.bookings.values()) {
            if (!booking.getString("driver_id").equals(driver.getString("id")) || booking.getString("status").equals("PENDING")) {
                continue;
            }
            JSONObject ride = new JSONObject(booking.getJSONObject("passenger").toString());
            JSONObject detail = detail(booking).getJSONObject("request");
            for (java.util.Iterator<String> keys = detail.keys(); keys.hasNext(); ) {
                String key = keys.next();
                ride.put(key, detail.get(key));
            }
            double total = number(booking.optString("rate_grand_total", "0"));
            ride.put("booking_status", booking.getString("status")).put("rating_driver", booking.getString("rating_driver"))
                    .put("rating_passenger", booking.getString("rating_passenger")).put("trip_start_time", booking.getString("timestamp"))
                    .put("wait_per_minute_fare", money(WAIT_PER_MINUTE)).put("rate_min_fare", money(MINIMUM_FARE))
                    .put("total_amount", money(total)).put("driver_earning", money(total * DRIVER_SHARE))
                    .put("brixlane_fee", money(total * (1 - DRIVER_SHARE))).put("tip_amount", booking.getString("tip_amount"))
                    .put("ride_total_distance", ride.getString("distance_km_total")).put("ride_total_duration", ride.getString("distance_time_total"))
                    .put("wallet_amount", "0").put("base_fare", money(BASE_FARE)).put("type_service", booking.getString("request_type"))
                    .put("wait_per_minute_fee_text", money(WAIT_PER_MINUTE)).put("rate_time_wait_total", "0").put("tax_total", "0")
                    .put("rate_per_km_fare", money(PER_KM)).put("rate_per_minute_fare", money(PER_MINUTE))
                    .put("timestamp", booking.getString("timestamp"));
            (server.activeBooking(driver.getString("id")) == booking ? active : previous).put(ride);
        }
        return RideServer.success().put("active", active).put("previous", previous);
    }

    static double number(String text) {
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String money(double amount) {
        return String.format(Locale.US, "%.2f", amount);
    }
}

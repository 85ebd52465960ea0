/*
 * Builds a directions request for two coordinates, downloads the JSON on a new thread and turns
 * each route's first leg and overview polyline into a Route. showDirection calls
 * onDirectionFinderStart on the caller's thread. The worker thread then runs download and
 * parseRoutes, and the result goes back through a Handler on the main looper to
 * onDirectionFinderSuccess. If downloading or parsing throws, the stack trace is printed and no
 * success call follows. Each call starts a thread of its own; instances share only the URL
 * constant.
 */
package com.tech.linez.brixlanedriver.utils;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.LatLng;
import com.tech.linez.brixlanedriver.interfaces.OnDirectionFinderListener;
import com.tech.linez.brixlanedriver.models.Distance;
import com.tech.linez.brixlanedriver.models.Duration;
import com.tech.linez.brixlanedriver.models.Route;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Asks the directions service for the routes from origin to destination, off the main thread, and
 * hands them to the listener on the main thread. The service's base URL is the system property
 * "brixlane.directions.url".
 */
public class HelperDirectionFinder {
    /**
     * The property value has "origin=..." appended directly, so a replacement value must end in
     * "?" or "&", as the default does.
     */
    private static final String DIRECTIONS_URL = System.getProperty("brixlane.directions.url",
            "https://maps.googleapis.com/maps/api/directions/json?");

    private final OnDirectionFinderListener listener;
    private final LatLng origin;
    private final LatLng destination;

    public HelperDirectionFinder(OnDirectionFinderListener listener, LatLng origin, LatLng destination) {
        this.listener = listener;
        this.origin = origin;
        this.destination = destination;
    }

    public void showDirection() throws UnsupportedEncodingException {
        listener.onDirectionFinderStart();
        // Each point is encoded as "lat,lng", so the comma becomes %2C: origin 50.8467, 4.3525
        // gives origin=50.8467%2C4.3525.
        final String url = DIRECTIONS_URL + "origin=" + URLEncoder.encode(origin.latitude + "," + origin.longitude, "utf-8")
                + "&destination=" + URLEncoder.encode(destination.latitude + "," + destination.longitude, "utf-8");
        // The Handler is bound to the main looper, not the caller's, so routes reach the listener
        // on the main thread even when showDirection is called from a background thread.
        final Handler main_handler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                final List<Route> routes = parseRoutes(download(url));
                main_handler.post(() -> listener.onDirectionFinderSuccess(routes));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }

    private static String download(String address) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        // getInputStream throws for an HTTP error status, and that exception ends up in the catch
        // in showDirection.
        try (InputStream input = connection.getInputStream()) {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int read; (read = input.read(buffer)) != -1; ) {
                output.write(buffer, 0, read);
            }
            // The bytes are collected first and decoded once, so a UTF-8 character split between
            // two 4096-byte reads still decodes whole.
            return output.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    static List<Route> parseRoutes(String json) throws Exception {
        List<Route> routes = new ArrayList<>();
        // A reply without "routes" throws; an empty routes array gives an empty list, which is
        // still passed to the listener.
        JSONArray json_routes = new JSONObject(json).getJSONArray("routes");
        for (int i = 0; i < json_routes.length(); i++) {
            JSONObject json_route = json_routes.getJSONObject(i);
            // Only the first leg is read; a request with just an origin and a destination has one
            // leg per route.
            JSONObject leg = json_route.getJSONArray("legs").getJSONObject(0);
            Route route = new Route();
            // Distance and duration are required, and a missing one throws and drops every route;
            // the addresses fall back to "" through optString.
            route.distance = new Distance(leg.getJSONObject("distance").getString("text"), leg.getJSONObject("distance").getInt("value"));
            route.duration = new Duration(leg.getJSONObject("duration").getString("text"), leg.getJSONObject("duration").getInt("value"));
            route.startAddress = leg.optString("start_address");
            route.endAddress = leg.optString("end_address");
            route.startLocation = toLatLng(leg.getJSONObject("start_location"));
            route.endLocation = toLatLng(leg.getJSONObject("end_location"));
            // The points come from the decoded overview polyline, not from the geometry of each
            // step.
            route.points = decodePolyline(json_route.getJSONObject("overview_polyline").getString("points"));
            routes.add(route);
        }
        return routes;
    }

    private static LatLng toLatLng(JSONObject location) throws Exception {
        return new LatLng(location.getDouble("lat"), location.getDouble("lng"));
    }

    /**
     * Decodes the directions service's encoded polyline: per point, the latitude and longitude
     * differences from the point before, in 1e-5 degrees, as zig-zag varints of 5-bit groups
     * offset by 63.
     */
    private static List<LatLng> decodePolyline(String encoded) {
        List<LatLng> points = new ArrayList<>();
        // lat and lng hold running totals in 1e-5 degrees; each pair of varints adds one delta to
        // each of them.
        int index = 0, lat = 0, lng = 0;
        while (index < encoded.length()) {
            int[] delta = new int[2];
            for (int k = 0; k < 2; k++) {
                int shift = 0, result = 0, b;
                do {
                    // Each character minus 63 is a 6-bit group: bit 0x20 says another group
                    // follows, and the low 5 bits are data placed at shifts of 0, 5, 10 and so on.
                    // A string cut off inside a varint makes charAt throw
                    // StringIndexOutOfBoundsException.
                    b = encoded.charAt(index++) - 63;
                    result |= (b & 0x1f) << shift;
                    shift += 5;
                } while (b >= 0x20);
                // Zig-zag: an odd result is negative. A result of 3 gives ~(1) = -2, and a result
                // of 4 gives 2.
                delta[k] = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
            }
            lat += delta[0];
            lng += delta[1];
            // Dividing by 1E5 turns the integer total back into degrees; for example, 5084670
            // gives 50.8467.
            points.add(new LatLng(lat / 1E5, lng / 1E5));
        }
        return points;
    }
}

/*
 * Keeps one Volley RequestQueue for the process, created on first use. postJson wraps a params map
 * in a JSON POST and adds it to that queue, and the location service sends its updates this way.
 */
package com.tech.linez.brixlanedriver.utils;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's one Volley request queue.
 */
public class HelperRequestQueue {
    private static HelperRequestQueue instance;
    private final RequestQueue request_queue;

    private HelperRequestQueue(Context context) {
        // Only the application context is kept, so the queue does not hold on to the Activity or
        // Service that first asked for it.
        request_queue = Volley.newRequestQueue(context.getApplicationContext());
    }

    /**
     * synchronized, so two first calls at the same time still create one instance; later calls
     * ignore the context they pass.
     */
    public static synchronized HelperRequestQueue getRequestInstance(Context context) {
        if (instance == null) {
            instance = new HelperRequestQueue(context);
        }
        return instance;
    }

    public <T> void addRequest(Request<T> request) {
        request_queue.add(request);
    }

    /**
     * Posts the params to the url as JSON, as the app's screens do: JSON content type, 50 s
     * timeout with the default retries.
     */
    public static void postJson(Context context, String url, Map<String, String> params,
                                Response.Listener<JSONObject> listener, Response.ErrorListener error_listener) {
        // Each map entry becomes a string-valued JSON member; for example, latitude is sent as
        // "50.8467", not as a number.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, new JSONObject(params), listener, error_listener) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(50000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1.0f));
        getRequestInstance(context).addRequest(request);
    }
}

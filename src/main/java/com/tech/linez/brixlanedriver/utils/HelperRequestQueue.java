package com.tech.linez.brixlanedriver.utils;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The app's one Volley request queue.
 */
public class HelperRequestQueue {
    private static HelperRequestQueue instance;
    private final RequestQueue request_queue;

    private HelperRequestQueue(Context context) {
        request_queue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public static synchronized HelperRequestQueue getRequestInstance(Context context) {
        if (instance == null) {
            instance = new HelperRequestQueue(context);
        }
        return instance;
    }

    public <T> void addRequest(Request<T> request) {
        request_queue.add(request);
    }
}

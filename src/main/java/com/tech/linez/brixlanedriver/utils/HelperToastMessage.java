package com.tech.linez.brixlanedriver.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Toasts: a short one for server and status messages, a longer one for the app's own messages.
 */
public class HelperToastMessage {
    /**
     * Toast.LENGTH_SHORT; call it from a thread with a Looper, normally the main one.
     */
    public static void showSampleToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showMessageToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}

package com.tech.linez.brixlanedriver.utils;

import android.content.Context;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**
 * Devices before Lollipop do not use TLS 1.2 by default; callers run this before their HTTPS
 * requests there.
 */
public class HelperUpdateTLS {
    public static void updateTLS(Context context) {
        try {
            SSLContext ssl_context = SSLContext.getInstance("TLSv1.2");
            // Null managers and random source take the platform defaults.
            ssl_context.init(null, null, null);
            // Replaces the default factory for every later HttpsURLConnection in the process; on
            // failure the old one stays.
            HttpsURLConnection.setDefaultSSLSocketFactory(ssl_context.getSocketFactory());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

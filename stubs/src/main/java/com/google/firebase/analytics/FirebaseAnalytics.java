/*
 * Stand-in for Firebase Analytics (com.google.firebase.analytics.FirebaseAnalytics). The served
 * versions (17.0.0 and later) are AndroidX-based and their resources clash with support library
 * 28 in aapt, so this plain stand-in holds only what the apps' BuyitTracker calls: it accepts
 * each event and writes it to the log. It needs no google-services set-up.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {

    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        // The context is not used here, while the library builds its instance from the app's
        // context.
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        StringBuilder text = new StringBuilder(name);
        if (params != null) {
            for (String key : params.keySet()) {
                text.append(' ').append(key).append('=').append(params.get(key));
            }
        }
        Log.i(TAG, text.toString());
    }
}

/*
 * Stand-in for the Localytics SDK (com.localytics.android.Localytics), which no registry serves.
 * It holds only the static calls melrilio's BuyitTracker makes. Screens and events are queued in
 * memory while a session is open and written to the log on upload(); nothing leaves the device.
 */
package com.localytics.android;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class Localytics {

    private static final String TAG = "Localytics";
    private static final List<String> queue = new ArrayList<>();
    private static boolean sessionOpen;

    private Localytics() {
    }

    public static synchronized void openSession() {
        if (!sessionOpen) {
            sessionOpen = true;
            queue.add("session open");
        }
    }

    public static synchronized void tagScreen(String screen) {
        queue.add("screen " + screen);
    }

    public static void tagEvent(String event) {
        tagEvent(event, null);
    }

    public static synchronized void tagEvent(String event, Map<String, String> attributes) {
        queue.add("event " + event + (attributes == null || attributes.isEmpty() ? "" : " " + attributes));
    }

    /** Sends the queued records (here: to the log) and empties the queue. */
    public static synchronized void upload() {
        for (String record : queue) {
            Log.i(TAG, record);
        }
        queue.clear();
    }
}

/*
 * Stand-in for Crashlytics Answers (com.crashlytics.android.answers.Answers), which no registry
 * serves (the service is discontinued). It holds only what fashion's BuyitTracker calls: it
 * accepts each purchase event and writes it to the log. It needs no Fabric set-up.
 */
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {

    private static final String TAG = "Answers";
    private static Answers instance;

    public static synchronized Answers getInstance() {
        if (instance == null) {
            instance = new Answers();
        }
        return instance;
    }

    public void logPurchase(PurchaseEvent event) {
        if (event != null) {
            Log.i(TAG, event.toString());
        }
    }
}

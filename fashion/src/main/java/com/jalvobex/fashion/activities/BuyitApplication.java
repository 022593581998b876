/*
 * Runs once per process, before any activity. It records the start time and initializes Parse with
 * a fixed application id and server. It then creates the Mixpanel and Flurry clients and the
 * tracker, and keeps itself in a static field so code without a Context can reach it through
 * getInstance. The static mixpanel and instance fields stay null until onCreate has run.
 */
package com.jalvobex.fashion.activities;

import android.app.Application;

import com.flurry.android.FlurryAgent;
import com.jalvobex.fashion.util.BuyitTracker;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.parse.Parse;

/**
 * Starts the analytics services and Parse when the app starts.
 */
public class BuyitApplication extends Application {

    private static final String PARSE_APPLICATION_ID = "buyit-fashion";
    private static final String PARSE_SERVER_URL = "http://127.0.0.1:1337/parse/";
    private static final String MIXPANEL_TOKEN = "buyit-fashion";
    private static final String FLURRY_API_KEY = "buyit-fashion";

    public static MixpanelAPI mixpanel;
    /**
     * When the app was started, in milliseconds since the epoch.
     */
    public static long startTime;

    private static BuyitApplication instance;

    /**
     * One provider for the whole application, created with it and handed out by
     * getLocationProvider.
     */
    private final LocationProvider locationProvider = new LocationProvider();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Set once per process, so the time since launch is System.currentTimeMillis() minus
        // startTime.
        startTime = System.currentTimeMillis();

        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(PARSE_APPLICATION_ID)
                .server(PARSE_SERVER_URL)
                .build());
        mixpanel = MixpanelAPI.getInstance(this, MIXPANEL_TOKEN);
        new FlurryAgent.Builder().build(this, FLURRY_API_KEY);
        BuyitTracker.initInstance(this);
    }

    public static BuyitApplication getInstance() {
        return instance;
    }

    public LocationProvider getLocationProvider() {
        return locationProvider;
    }

    /**
     * The user's province. This app has no location source, so the province is unknown (0).
     */
    public static class LocationProvider {
        public int getProvinceCode() {
            return 0;
        }
    }
}

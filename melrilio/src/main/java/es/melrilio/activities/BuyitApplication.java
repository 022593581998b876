/*
 * Application start-up: onCreate records the process instance and start time and creates the
 * LocationProvider. It then initializes Parse with its id, key and server from string resources,
 * followed by Mixpanel, Flurry and BuyitTracker. Other code reaches the application through the
 * static getInstance, which is valid only after onCreate has run, and asks it for the user's last
 * location.
 */
package es.melrilio.activities;

import android.app.Application;
import android.location.Location;

import com.flurry.android.FlurryAgent;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.parse.Parse;

import es.melrilio.R;
import es.melrilio.util.BuyitTracker;
import es.melrilio.util.LocationProvider;

/**
 * The application: sets up the analytics services (Parse, Mixpanel, Flurry, Google Analytics
 * through BuyitTracker) once per run and tells where the user is.
 */
public class BuyitApplication extends Application {

	/**
	 * Set in onCreate; null before the application has been created.
	 */
	private static BuyitApplication instance;

	/**
	 * Null until onCreate assigns it.
	 */
	public static MixpanelAPI mixpanel;

	/**
	 * When this run of the app started (milliseconds since the epoch).
	 */
	public static long startTime;

	private LocationProvider locationProvider;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		startTime = System.currentTimeMillis();
		locationProvider = new LocationProvider(this);

		// The Parse id, key and server all come from string resources, so the build's resources
		// decide which Parse server is used.
		Parse.initialize(new Parse.Configuration.Builder(this)
				.applicationId(getString(R.string.parse_application_id))
				.clientKey(getString(R.string.parse_client_key))
				.server(getString(R.string.parse_server_url))
				.build());
		mixpanel = MixpanelAPI.getInstance(this, getString(R.string.mixpanel_token));
		new FlurryAgent.Builder().build(this, getString(R.string.flurry_api_key));
		BuyitTracker.initInstance(this);
	}

	/**
	 * Returns null if called before onCreate has run.
	 */
	public static BuyitApplication getInstance() {
		return instance;
	}

	public LocationProvider getLocationProvider() {
		return locationProvider;
	}

	/**
	 * @return the user's last known location, or null if it is unknown
	 */
	public Location getUserLocation() {
		// Throws NullPointerException if called before onCreate, since the provider is created
		// there.
		return locationProvider.getLastLocation();
	}
}

/*
 * Uses only cached locations and never asks for a new fix. getProvinceCode builds on
 * getLastLocation and a reverse lookup through Geocoder, and falls back to 0 at every failure.
 */
package es.melrilio.util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import java.util.List;

/**
 * Where the user is: the device's last known location and the Spanish province it lies in.
 */
public class LocationProvider {

	private final Context context;

	public LocationProvider(Context context) {
		this.context = context;
	}

	/**
	 * @return the newest last known location of the enabled providers, or null if there is none
	 *         or the app may not read it
	 */
	public Location getLastLocation() {
		Location lastLocation = null;
		try {
			LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			// getProviders(true) lists only the enabled providers, and each one's cached fix is
			// checked.
			for (String provider : locationManager.getProviders(true)) {
				Location location = locationManager.getLastKnownLocation(provider);
				// Keeps the newest fix by time, not the most accurate one; for example, a GPS fix
				// at time 1000 loses to a network fix at time 2000.
				if (location != null && (lastLocation == null || location.getTime() > lastLocation.getTime())) {
					lastLocation = location;
				}
			}
		} catch (SecurityException e) {
			Ln.w("No permission to read the location");
		}
		return lastLocation;
	}

	/**
	 * @return the province code of the user's location (the first two digits of its Spanish postal
	 *         code, e.g. 28 for Madrid), or 0 when it is unknown
	 */
	public int getProvinceCode() {
		Location location = getLastLocation();
		// Without a Geocoder backend no lookup is tried and the code is 0.
		if (location == null || !Geocoder.isPresent()) {
			return 0;
		}
		try {
			// getFromLocation is a blocking lookup, so this method should not be called on the
			// main thread.
			List<Address> addresses = new Geocoder(context).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
			// For example, postal code "28013" gives "28", then 28. An empty result list, a null
			// postal code or a prefix that is not a number all throw and give 0.
			return Integer.parseInt(addresses.get(0).getPostalCode().substring(0, 2));
		} catch (Exception e) {
			Ln.w("Province of the location unknown: " + e);
			return 0;
		}
	}
}

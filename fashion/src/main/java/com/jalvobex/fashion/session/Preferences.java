/*
 * Reads and writes the app's string settings in one private SharedPreferences file, each keyed by
 * its StringId constant's name, so get, set and contains address the same key for a given id.
 */
package com.jalvobex.fashion.session;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored settings, kept in private shared preferences under the names of StringId.
 */
public class Preferences {

	private static final String PREFERENCES_NAME = "buyit_preferences";

	public enum StringId {
		/** The per-install user id */
		UUID,
		/** The chosen gender: "female" or "male" */
		GENDER_FILTER,
		/** Set once the onboarding has been shown (holds the app version) */
		SHOW_ONBOARD_2
	}

	private final SharedPreferences sharedPreferences;

	public Preferences(Context context) {
		this.sharedPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * @return the stored value, or null when there is none
	 */
	public String get(StringId id) {
		return sharedPreferences.getString(id.name(), null);
	}

	public void set(StringId id, String value) {
		// apply() updates the in-memory values at once and saves to disk in the background, so a
		// get right after already sees the new value.
		sharedPreferences.edit().putString(id.name(), value).apply();
	}

	public boolean contains(StringId id) {
		return sharedPreferences.contains(id.name());
	}
}

/*
 * Wraps one private SharedPreferences file, using the name of each StringId constant as its key.
 */
package es.melrilio.session;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored settings, one string per StringId, kept in the app's SharedPreferences.
 */
public class Preferences {

	/**
	 * Every stored value lives under this file name; with a different name, the values stored
	 * earlier would no longer be found.
	 */
	private static final String PREFERENCES_NAME = "BuyitPreferences";

	public enum StringId {
		UUID, GENDER_FILTER, SHOW_ONBOARD_2, USER_EMAIL
	}

	private SharedPreferences sharedPreferences;

	public Preferences(Context context) {
		sharedPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * @return the stored value, or null if none is stored
	 */
	public String get(StringId key) {
		// The key is key.name(), so renaming a constant leaves its stored value under the old
		// name.
		return sharedPreferences.getString(key.name(), null);
	}

	public void set(StringId key, String value) {
		// apply updates memory at once and writes the file later, so get sees the value straight
		// away. Passing null removes the key, after which contains returns false.
		sharedPreferences.edit().putString(key.name(), value).apply();
	}

	public boolean contains(StringId key) {
		return sharedPreferences.contains(key.name());
	}
}

/*
 * Shows the dialog when the app version differs from the one last saved in its own preferences
 * file, then saves the new version.
 */
package es.melrilio.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;

import es.melrilio.R;

/**
 * Shows what is new in this version of the app, once per version.
 */
public class WhatsNewDialog {

	private static final String PREF_WHATS_NEW = "WHATS_NEW_PREFS";
	private static final String PREF_WHATS_NEW_VERSION = "WHATS_NEW_VERSION";

	public static void showWhatsNewDialogIfNeed(Activity activity) {
		String version = Utils.getAppVersion(activity);
		SharedPreferences settings = activity.getSharedPreferences(PREF_WHATS_NEW, Context.MODE_PRIVATE);
		// For example, saved "1.2" and app "1.3" shows the dialog once and saves "1.3". On first
		// run nothing is saved, so it shows; a null version never shows it.
		if (version != null && !version.equals(settings.getString(PREF_WHATS_NEW_VERSION, null))) {
			// Saved before showing, so the dialog does not come back even if it is closed without
			// pressing OK.
			settings.edit().putString(PREF_WHATS_NEW_VERSION, version).apply();
			new AlertDialog.Builder(activity).setTitle(R.string.whats_new_title).setMessage(R.string.whats_new_message)
					.setPositiveButton(android.R.string.ok, null).show();
		}
	}
}

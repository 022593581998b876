package com.jalvobex.fashion.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Log;
import android.util.TypedValue;
import android.widget.Toast;

import com.jalvobex.fashion.R;
import com.jalvobex.fashion.activities.others.OnBoardingActivity;
import com.jalvobex.fashion.model.Item;
import com.jalvobex.fashion.model.ProductBrand;
import com.jalvobex.fashion.model.ProductShop;
import com.jalvobex.fashion.session.Preferences;
import com.jalvobex.fashion.session.Session;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Utils {

	/**
	 * 
	 * Show the onboarding indication in the app the first time, storing the app
	 * version in the preferences
	 * @param activity
	 * @return whether the onboarding screen was started
	 */
	public static boolean showOnBoarding(Activity activity) {
		boolean showAll = false;
		try {
			PackageInfo pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
			String version = pInfo.versionName;

			Preferences.StringId showBoard = Preferences.StringId.SHOW_ONBOARD_2;
			Session session = Session.getCurrentSession(activity);
			Preferences preference = session.getPreferences();
			if (!preference.contains(showBoard)) {
				// Written before the screen starts, so it counts as shown even if startActivity
				// throws.
				preference.set(showBoard, version);
				// Start activity
				Intent intent = new Intent(activity, OnBoardingActivity.class);
				activity.startActivity(intent);
				showAll = true;
			}
		} catch (Exception ex) {
			Ln.d("Error handling showOnBoarding", "" + ex.getMessage());
		}

		return showAll;
	}

	/**
	 * Copy the items in the list and return the copy. If we want the favorites the
	 * parameter favorites have to be true and in this case in the list only will be items
	 * that in the attribute "favorite" have true. Else, the returned will contain all
	 * items in the parameter all.
	 * 
	 * @param all list with all items
	 * @param favorites true if we want the favorites and false to obtain then entire list
	 * @return
	 */
	public static List copyList(List all, boolean favorites) {
		List list = new ArrayList();
		for (Object obj : all) {
			if (favorites) {
				if (((Item) obj).isFavorite()) {
					list.add(obj);
				}
			} else {
				list.add(obj);
			}
		}
		return list;
	}

	/**
	 * 
	 * Method that shares some text with the first installed app whose package
	 * contains the given package name
	 * 
	 * @param mContext: Context
	 * @param appName: human readable name
	 * @param appPackage: package name of the target app
	 * @param imageUrl: image URL (not used)
	 * @param message: message text to share
	 * @param subject: subject, used for mail apps
	 */
	public static void share(final Context mContext, final String appName,
												final String appPackage,
												final String imageUrl,
												final String message,
												final String subject)
	{

		try {

			Intent share = new Intent(android.content.Intent.ACTION_SEND);
			share.setType("text/plain");
			final PackageManager pm = mContext.getPackageManager();
			List<ResolveInfo> linfo = pm.queryIntentActivities(share, 0);
			boolean shared = false;
			if (!linfo.isEmpty()) {
				for (ResolveInfo info : linfo) {
					Intent targetedShare = new Intent(android.content.Intent.ACTION_SEND);
					targetedShare.setType("text/plain");

					if (info.activityInfo.packageName.contains(appPackage)) {
						targetedShare.putExtra(Intent.EXTRA_TEXT, message);
						if (info.activityInfo.packageName.contains("gmail")
								|| info.activityInfo.packageName.contains("outlook")) {
							targetedShare.putExtra(Intent.EXTRA_SUBJECT, subject);
						}
						targetedShare.setPackage(info.activityInfo.packageName);
						mContext.startActivity(targetedShare);
						shared = true;
						break;
					}
				}
			}

			if (!shared) {
				Toast.makeText(mContext, mContext.getString(R.string.share_error, appName), Toast.LENGTH_LONG).show();
			}
		} catch (final Exception e) {
			Log.d("ShareOffer", "Exception while sending image on" + appPackage + " " + e.getMessage());
		}
	}

	/**
	 * Convert values from DPI to pixels
	 * 
	 * @param context 
	 * @param dpi
	 * @return pixel
	 */
	public static int convertDip2Pixels(Context context, int dpi) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpi,
				context.getResources().getDisplayMetrics());
	}

	/**
	 * Open the listing's web page in the browser; an address without a scheme gets "http://".
	 * 
	 * @param webUrl
	 * @param activity the screen the browser is started from
	 * @param context not used
	 */
	public static void openListingDetailWeb(String webUrl, Activity activity, Context context) {
		if (!webUrl.startsWith("http:") && !webUrl.startsWith("https:")) {
			webUrl = "http://" + webUrl;
		}
		try {
			Intent intentBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl));
			activity.startActivity(intentBrowser);
		} catch (Exception ex) {
			Ln.d("Error when opening URL " + ex.getMessage());
		}
	}

	/**
	 * Get the App version from the Manifest file
	 * 
	 * @param ctx
	 * @return
	 */
	public static String getAppVersion(Context ctx) {
		String version = null;
		try {
			version = ctx.getPackageManager().getPackageInfo(
					ctx.getPackageName(), 0).versionName;
		} catch (Exception e) {
		}

		return version;
	}

	/**
	 * Method to format the price with two decimals when it has any, or without them otherwise
	 * @param price
	 * @return
	 */
	public static String formatPrice(double price) {
		// Any fraction forces two decimals: 12.5 gives "12.50 €", 12.0 gives "12 €".
		DecimalFormat withoutDecimal = new DecimalFormat("###,###,###.## " + Character.toString((char) 8364));
		DecimalFormat withDecimal = new DecimalFormat("###,###,##0.00 " + Character.toString((char) 8364));
		return price == Math.floor(price) ? withoutDecimal.format(price) : withDecimal.format(price);
	}

	/**
	 * Return if some object "String", "Boolean", "ProductBrand" or
	 * "ProductShop" is null or empty
	 * @param value
	 * @return
	 */
	public static boolean isNullOrEmpty(Object value) {
		boolean nullOrEmpty = true;
		if (value instanceof String) {
			nullOrEmpty = ((String) value).equals("");
		} else if (value instanceof Boolean) {
			nullOrEmpty = false;
		} else if (value instanceof ProductBrand) {
			nullOrEmpty = false;
		} else if (value instanceof ProductShop) {
			nullOrEmpty = false;
		}
		return nullOrEmpty;
	}

	/**
	 * A new random id for this install.
	 */
	public static UUID getUniquePseudoID() {
		return UUID.randomUUID();
	}

	/**
	 * The whole number at or below the value: 12.7 gives 12.
	 */
	public static float roundFloatDown(float value) {
		return (float) Math.floor(value);
	}

	/**
	 * The whole number at or above the value: 12.2 gives 13.
	 */
	public static float roundFloatUp(float value) {
		return (float) Math.ceil(value);
	}
}

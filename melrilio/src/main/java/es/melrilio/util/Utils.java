package es.melrilio.util;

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

import es.melrilio.R;
import es.melrilio.activities.others.CustomWebViewActivity;
import es.melrilio.activities.others.OnBoardingActivity;
import es.melrilio.activities.others.SelectGenderActivity;
import es.melrilio.activities.register.RegisterActivity;
import es.melrilio.model.Item;
import es.melrilio.model.ProductBrand;
import es.melrilio.model.ProductCategory;
import es.melrilio.model.ProductShop;
import es.melrilio.session.Preferences;
import es.melrilio.session.Session;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class Utils {

	/**
	 * 
	 * Show the onboarding indication in the app the first time, storing the app
	 * version in the preferences
	 * @param activity
	 * @return
	 */
	public static boolean showOnBoarding(Activity activity) {
		// True only when the onboarding screen was started; any failure is just logged and gives
		// false.
		boolean showAll = false;
		try {
			PackageInfo pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
			String version = pInfo.versionName;

			Preferences.StringId showBoard = Preferences.StringId.SHOW_ONBOARD_2;
			Session session = Session.getCurrentSession(activity);
			Preferences preference = session.getPreferences();
			if (!preference.contains(showBoard)) {
				// Written before the screen starts, so it counts as shown even if startActivity
				// throws. Only presence is checked; the stored version is never compared.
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
	 * Show the select gender activity
	 * @param activity
	 * @return
	 */
	public static boolean showSelectGender(Activity activity) {
		boolean showAll = false;
		try {

			Preferences.StringId genderFilter = Preferences.StringId.GENDER_FILTER;
			Session session = Session.getCurrentSession(activity);
			Preferences preference = session.getPreferences();
			// Shown when no gender is stored or the stored value is "0". Nothing is written here,
			// so it repeats until another value is stored.
			if (!preference.contains(genderFilter) ||
				(preference.contains(genderFilter) && preference.get(genderFilter).equals("0")) ) {				
				// Start activity
				Intent intent = new Intent(activity, SelectGenderActivity.class);
				activity.startActivity(intent);
				showAll = true;
			}
		} catch (Exception ex) {
			Ln.d("Error handling showSelectGender", "" + ex.getMessage());
		}

		return showAll;
	}
	
	
	public static boolean showRegister(Activity activity) {
		boolean showAll = false;
		
		try {

			Preferences.StringId userEmail = Preferences.StringId.USER_EMAIL;
			Session session = Session.getCurrentSession(activity);
			Preferences preference = session.getPreferences();
			// Repeats on every call until a user email is stored.
			if (!preference.contains(userEmail)) {				
				// Start activity
				Intent intent = new Intent(activity, RegisterActivity.class);
				activity.startActivity(intent);
				showAll = true;
			}
		} catch (Exception ex) {
			Ln.d("Error handling showRegister", "" + ex.getMessage());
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
		// Shallow copy in the original order. With favorites true every element must be an Item,
		// or the cast throws.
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

					// Substring match: the first handler in query order whose package name
					// contains appPackage is the only one started.
					if (info.activityInfo.packageName.contains(appPackage)) {
						targetedShare.putExtra(Intent.EXTRA_TEXT, message);
						// The subject is added only for packages containing one of these two
						// words.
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

			// Reached when no handler matched; imageUrl is never used.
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
		// The cast truncates: 3 dp at density 1.5 gives 4.5, returned as 4.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpi,
				context.getResources().getDisplayMetrics());
	}

	/**
	 * Open the specific URL in external browser 
	 * 
	 * @param webUrl
	 */
	public static void openUrlInExternalBrowser(String webUrl, Activity activity) {
		try {
			Intent intentBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl));
			activity.startActivity(intentBrowser);
		}catch(Exception ex){
			Ln.d("Error when opening URL " + ex.getMessage());
		}
	}

	/**
	 * Open the specific URL in embedded browser 
	 * 
	 * @param webUrl
	 */
	public static void openUrlInEmbeddedWebView(String webUrl, Activity activity) {
		if (!webUrl.startsWith("http:") && !webUrl.startsWith("https:")) {
			webUrl = "http://" + webUrl;
		}
		// Start activity
		Intent intent = new Intent(activity, CustomWebViewActivity.class);
		intent.putExtra("url", webUrl);
		activity.startActivity(intent);
	}

	/**
	 * Get the App version from the Manifest file
	 * 
	 * @param ctx
	 * @return
	 */
	public static String getAppVersion(Context ctx) {

		// Stays null when the package lookup fails.
		String version = null;
		try {
			version = ctx.getPackageManager().getPackageInfo(
					ctx.getPackageName(), 0).versionName;
		} catch (Exception e) {
		}

		return version;
	}
	


	/**
	 * Get the price with Decimal and € in format
	 * @param price
	 */
	public static String priceWithDecimal(Double price) {
		// Thousands grouping, always two decimals, then a space and the euro sign; separators
		// follow the default locale, e.g. 1234.5 gives "1,234.50 €".
		DecimalFormat formatter = new DecimalFormat("###,###,##0.00 " + Character.toString((char) 8364));
		return formatter.format(price);
	}


	/**
	 * Get the price with optional Decimal and € in format
	 * @param price
	 */
	public static String priceWithoutDecimal(Double price) {
		// Up to two decimals, trailing zeros dropped: 12.0 gives "12 €", 12.5 gives "12.5 €".
		DecimalFormat formatter = new DecimalFormat("###,###,##0.## " + Character.toString((char) 8364));
		return formatter.format(price);
	}
	
	/**
	 * Method to format the price with two decimals when it has any, or without them otherwise
	 * @param price
	 * @return
	 */
	public static String formatPrice(double price) {
		// Relies on "." being the default locale's decimal separator. Any fraction forces two
		// decimals: 12.5 gives "12.50 €", 12.0 gives "12 €".
		return priceWithoutDecimal(price).indexOf(".") > 0 
				? priceWithDecimal(price) : priceWithoutDecimal(price);
	}
	


	/**
	 * Return if some object "String", "Boolean","ProducCategory", "ProductBrand" or
	 * "ProductShop" is null or empty
	 * @param value
	 * @return
	 */
	public static boolean isNullOrEmpty(Object value) {
		// null matches no instanceof, so it keeps this true, as does a non-null object of any
		// unlisted type.
		boolean nullOrEmpty = true;
		if (value instanceof String) {
			// Inside each branch the value is non-null, so only the empty string counts as empty;
			// whitespace does not.
			nullOrEmpty = (value == null || ((String) value).equals(""));
		} else if (value instanceof Boolean) {
			nullOrEmpty = (value == null);
		} else if (value instanceof ProductCategory) {
			nullOrEmpty = (value == null);
		} else if (value instanceof ProductBrand) {
			nullOrEmpty = (value == null);
		} else if (value instanceof ProductShop) {
			nullOrEmpty = (value == null);
		}
		return nullOrEmpty;
	}
}

/*
 * Decides when to ask the user to rate the app and records the answer in a private
 * SharedPreferences file. showRateDialogIfNeeded shows the dialog when the stored counter equals
 * exactly 3, or when 7 or more counted days have passed since the last 'later' choice. It is
 * skipped if the 'never' flag for the current app version is set. increaseCounter is the public
 * hook that bumps the counter. Choosing later stamps the date and bumps the counter; choosing now
 * or never sets the flag.
 */
package es.melrilio.activities.others;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

import es.melrilio.R;
import es.melrilio.util.Utils;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class RateBuyIt {

    private static final String TAG = RateBuyIt.class.getSimpleName();
	
	/**
	 * Name of the preferences file; the other keys name entries inside it.
	 */
	private static final String PREF_RATE 		= "RATE_PREFS";
    private static final String PREF_RATE_NEVER = "RATE_PREFS_NEVER";
    private static final String PREF_RATE_DATE 	= "RATE_PREFS_DATE";
    private static final String PREF_RATE_OFFERS= "RATE_PREFS_OFFERS";
	public static final int RATE_DAYS 		= 7;
	public static final int VISUALIZED_OFFERS = 3;
	
	public static void showRateDialogIfNeeded(final Context context) {
		System.out.println("getCount(context): "+getCount(context));
		System.out.println("getDaysAfterLastShown(context): "+getDaysAfterLastShown(context));
		// The counter test is an equality, so it fires only on a call where the count is exactly
		// 3; the day test gives 0 until rateLater has stored a date.
		if(getCount(context) == VISUALIZED_OFFERS || getDaysAfterLastShown(context) >= RATE_DAYS) {
			showRateDialog(context);
		}
	}

    private static void showRateDialog(final Context context) {
        if (canRate(context)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(R.string.rate_title);
            builder.setMessage(R.string.rate_message);
            builder.setNeutralButton(R.string.rate_now, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    rateNow(context);
                }
            });
            builder.setNegativeButton(R.string.rate_later, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    rateLater(context);
                }
            });
            builder.setPositiveButton(R.string.rate_never, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    rateNever(context);
                }
            });
            // Dismissing the dialog writes nothing, so the same conditions still hold and it can
            // appear again on the next check.
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                }
            });
            builder.create().show();
        }
    }

    private static void rateNow(Context context) {
        // The never flag is set before leaving for the store, so the dialog stays hidden
        // afterwards whether or not the store opens.
        rateNever(context);
        String appPackageName = context.getPackageName();
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } 
        catch (ActivityNotFoundException anfe) {
        	context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    private static void rateLater(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREF_RATE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong(PREF_RATE_DATE, Calendar.getInstance().getTimeInMillis());
        editor.commit();
        // The counter moves past 3, so only the day count brings the dialog back.
        increaseCounter(context);
    }

    private static void rateNever(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREF_RATE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(prefRateNever(context), true);
        editor.commit();
    }

    private static String prefRateNever(Context context) {
    	// The flag key carries the value of Utils.getAppVersion, so a 'never' stored under one
    	// value is not seen once that value changes.
    	String prefRateNever = "RATE_PREFS_NEVER_" + Utils.getAppVersion(context);
    	return prefRateNever;
    }

    private static boolean canRate(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREF_RATE, Context.MODE_PRIVATE);
        return (!settings.getBoolean(prefRateNever(context), false));
    }
    
    public static void increaseCounter(Context context) {
    	SharedPreferences settings = context.getSharedPreferences(PREF_RATE, Context.MODE_PRIVATE);
    	int count = settings.getInt(PREF_RATE_OFFERS, 0);
    	// Stops at 5: counts 0 to 4 are increased, larger ones are stored unchanged. Example: 3
    	// becomes 4, and 5 stays 5.
    	if(count <= VISUALIZED_OFFERS +1) {
    		++count;
    	}
    	SharedPreferences.Editor editor = settings.edit();
    	editor.putInt(PREF_RATE_OFFERS, count);
    	editor.commit();
    }
    
    private static int getCount(Context context) {
    	SharedPreferences settings = context.getSharedPreferences(PREF_RATE, Context.MODE_PRIVATE);
    	return settings.getInt(PREF_RATE_OFFERS, 0);
    }
    
    private static int getDaysAfterLastShown(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREF_RATE, Context.MODE_PRIVATE);
        // 0 is the default when no date was ever stored and yields zero days.
        Long lastDate = settings.getLong(PREF_RATE_DATE, 0);
        int days = 0;
        if(!Long.valueOf(0).equals(lastDate)) {
        	Long currentDate = Calendar.getInstance().getTimeInMillis();
        	long millisecondsDifference = (currentDate - lastDate);
        	long daysDifference = TimeUnit.MILLISECONDS.toDays(millisecondsDifference);
        	// The +1 makes the same day count as day 1; toDays truncates, so the 7-day test passes
        	// once 6 full days (144 hours) have elapsed since rateLater.
        	days = (int)daysDifference+1;
        }
        return days;
    }

}

/*
 * Decides when to show a rating dialog and stores its state in a private SharedPreferences file.
 * increaseCounter counts viewed offers. showRateDialogIfNeeded shows the dialog when that count
 * equals VISUALIZED_OFFERS, or when RATE_DAYS or more days have passed since rate later was
 * chosen. Choosing rate now or never sets a flag keyed by app version, and canRate then suppresses
 * the dialog.
 */
package com.jalvobex.fashion.activities.others;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

import com.jalvobex.fashion.R;
import com.jalvobex.fashion.util.Utils;

import java.util.Calendar;

/**
 * Manages the Rate popup shown to the user
 */
public class RateBuyIt {
    private static final String TAG = RateBuyIt.class.getSimpleName();

    // shared preferences keys
    private static final String PREF_RATE = "RATE_PREFS";
    private static final String PREF_RATE_OFFERS = "RATE_PREFS_OFFERS";
    private static final String PREF_RATE_NEVER = "RATE_PREFS_NEVER";
    private static final String PREF_RATE_DATE = "RATE_PREFS_DATE";

    // days after "rate later" before the dialog is shown again
    public static final int RATE_DAYS = 7;
    // viewed offers to show the rate dialog
    public static final int VISUALIZED_OFFERS = 3;

    public static void showRateDialogIfNeeded(final Context context) {
        // show dialog if needed
        System.out.println("getCount(context): " + getCount(context));
        System.out.println("getDaysAfterLastShown(context): " + getDaysAfterLastShown(context));
        // For example, a count of 3 triggers the dialog whatever the date. A count of 5 with no
        // stored later date gives 0 days, so no dialog is shown.
        if (getCount(context) == VISUALIZED_OFFERS || getDaysAfterLastShown(context) >= RATE_DAYS) {
            showRateDialog(context);
        }
    }

    private static void showRateDialog(final Context context) {
        if (canRate(context)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(R.string.rate_title);
            builder.setMessage(R.string.rate_message);
            builder.setNeutralButton(R.string.rate_now, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    rateNow(context);
                }
            });
            builder.setNegativeButton(R.string.rate_later, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    rateLater(context);
                }
            });
            builder.setPositiveButton(R.string.rate_never, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    rateNever(context);
                }
            });
            // Cancelling writes nothing, so the same conditions still hold at the next check.
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // when back pressed nothing is done
                }
            });
            builder.create().show();
        }
    }

    private static void rateNow(Context context) {
        // Sets the never flag first, so the dialog is not offered again once the store has been
        // opened.
        rateNever(context);

        String appPackageName = context.getPackageName(); // getPackageName() from Context or Activity object
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    private static void rateLater(final Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_RATE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // Stores the current time as the point getDaysAfterLastShown measures from.
        editor.putLong(PREF_RATE_DATE, Calendar.getInstance().getTimeInMillis());
        editor.commit();
    }

    private static void rateNever(final Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_RATE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(prefRateNever(context), true);
        editor.commit();
    }

    private static String prefRateNever(Context context) {
        // The key ends with the value from Utils.getAppVersion. If that value changes, canRate
        // reads a fresh key that defaults to false and allows the dialog again.
        return PREF_RATE_NEVER + "_" + Utils.getAppVersion(context);
    }

    private static boolean canRate(final Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_RATE, Context.MODE_PRIVATE);
        return !pref.getBoolean(prefRateNever(context), false);
    }

    public static void increaseCounter(final Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_RATE, Context.MODE_PRIVATE);
        int value = pref.getInt(PREF_RATE_OFFERS, 0);
        // stop increasing once past visualized offers plus one
        value = value <= VISUALIZED_OFFERS + 1 ? value + 1 : value;
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(PREF_RATE_OFFERS, value);
        editor.commit();
    }

    private static int getCount(final Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_RATE, Context.MODE_PRIVATE);
        return pref.getInt(PREF_RATE_OFFERS, 0);
    }

    private static int getDaysAfterLastShown(final Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_RATE, Context.MODE_PRIVATE);
        // A stored value of 0 (the default) means rate later was never chosen.
        Long lastDate = pref.getLong(PREF_RATE_DATE, 0);
        int res = 0;

        if (!Long.valueOf(0).equals(lastDate)) {
            Long currentDate = Calendar.getInstance().getTimeInMillis();
            long timeSpan = (currentDate - lastDate);
            // Whole days are rounded down, then 1 is added. For example, 6.5 days gives 6 + 1 = 7,
            // which meets RATE_DAYS, and a check right after rate later already gives 1.
            res = (int) (timeSpan / (1000 * 60 * 60 * 24)) + 1;
        }
        return res;
    }
}

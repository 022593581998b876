/*
 * Declares user feedback operations (loading dialog, alert, toasts) so callers can show progress
 * and messages without depending on one implementation.
 */
package com.jalvobex.fashion.session;

import android.content.Context;

public interface INotificationModule {

    void showLoadingDialog(Context context);

    void showLoadingDialog(Context context, int message);

    void showLoadingDialog(Context context, String message);

    void dismissLoadingDialog();

    void showAlertDialog();

    void showToast(String text, boolean isLong);

    /**
     * In the shown implementation, isLong alone picks the toast duration, and res is used as a
     * string resource id.
     */
    void showToastLong(int res, boolean isLong);
}

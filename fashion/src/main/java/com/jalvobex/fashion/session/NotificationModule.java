package com.jalvobex.fashion.session;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import com.jalvobex.fashion.R;

public class NotificationModule implements INotificationModule {

    private Context mContext;

    /**
     * Static, so all instances share one dialog: any instance can dismiss a dialog another one
     * showed.
     */
    private static ProgressDialog loadingDialog;

    public NotificationModule(Context context) {
        mContext = context;
    }

    /**
     * Shows the generic loading progress dialog.
     *
     * @param context
     *            the context
     */
    @Override
    public void showLoadingDialog(Context context) {
        this.showLoadingDialog(context, R.string.dialog_loading_generic_message);
    }

    /**
     * Shows the generic loading progress dialog with the input message.
     *
     * @param context
     *            the context
     * @param message
     *            the dialog message
     */
    @Override
    public void showLoadingDialog(Context context, int message) {
        this.showLoadingDialog(context, context.getString(message));
    }

    /**
     * Shows the generic loading progress dialog with the input message.
     *
     * @param context
     *            the context
     * @param message
     *            the dialog message
     */
    @Override
    public void showLoadingDialog(Context context, String message) {
        // Keeps at most one dialog. A call while one is showing is ignored and the old message
        // stays.
        if (!isLoadingDialogShowing()) {
            // Indeterminate and not cancelable, so it stays until dismissLoadingDialog is called.
            loadingDialog = ProgressDialog.show(context, null, message, true, false);
        }
    }

    /**
     * Dismiss the loading progress dialog.
     */
    @Override
    public void dismissLoadingDialog() {
        if (isLoadingDialogShowing()) {
            loadingDialog.dismiss();
        }
    }

    private boolean isLoadingDialogShowing() {
        return loadingDialog != null && loadingDialog.isShowing();
    }

    @Override
    public void showAlertDialog() {
    }

    @Override
    public void showToast(String text, boolean isLong) {
        int messageDuration = isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
        // Uses the constructor context, not a per-call one.
        Toast.makeText(mContext, text, messageDuration).show();
    }

    @Override
    public void showToastLong(int res, boolean isLong) {
        int messageDuration = isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
        Toast.makeText(mContext, res, messageDuration).show();
    }
}

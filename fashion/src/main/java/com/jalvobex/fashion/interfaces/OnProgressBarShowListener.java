package com.jalvobex.fashion.interfaces;

/**
 * <code>OnProgressBarShowListener</code> is an interface listener
 * for showing or hiding the progress bar on specific fragment.
 **/
public interface OnProgressBarShowListener {
    /**
     * True shows the progress bar, false hides it.
     */
    void showProgressBar(boolean show);
}

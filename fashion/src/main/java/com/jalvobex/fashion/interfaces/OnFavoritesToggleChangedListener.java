package com.jalvobex.fashion.interfaces;

/**
 * Asks the host to rebuild the options menu so the favorites toggle shows its current state.
 */
public interface OnFavoritesToggleChangedListener {
    /**
     * Method to send command
     * for refreshing the toggle visualization status.
     **/
    void reloadOptionsMenu(boolean showForProducts);
}

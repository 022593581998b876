package com.jalvobex.fashion.interfaces;

/**
 * Interface
 * to pass messages
 * for closing or opening the drawer
 * and also update menu items
 */
public interface OnCloseDrawerRequestedListener {
    public void requestCloseDrawer();

    /**
     * Overload that first switches the main screen to the given tab.
     */
    public void requestCloseDrawer(int tab);
}

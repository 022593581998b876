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
     * Overload that also passes the section the request comes from.
     */
    public void requestCloseDrawer(int sectionFrom);
}

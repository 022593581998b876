/*
 * Asks the implementer to close the drawer, optionally passing an int menu option.
 */
package es.melrilio.interfaces;

public interface OnCloseDrawerRequestedListener {

    void requestCloseDrawer();

    void requestCloseDrawer(int menuOption);
}

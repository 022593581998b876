package com.jalvobex.fashion.interfaces;

import com.jalvobex.fashion.model.Item;

/**
 * <code>OnItemShareListener</code> is an interface listener
 * that broadcast a message
 * when requests to show the share dialog of specific item.
 **/
public interface OnItemShareListener {
    /**
     * The given item is the one whose share dialog should open.
     */
    void showShareDialog(Item item);
}

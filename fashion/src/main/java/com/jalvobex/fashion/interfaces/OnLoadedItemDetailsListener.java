/*
 * Callback that receives one flag saying whether the item details activity should be shown.
 */
package com.jalvobex.fashion.interfaces;

public interface OnLoadedItemDetailsListener {
    void showItemDetails(boolean showItemDetailsActivity);
}

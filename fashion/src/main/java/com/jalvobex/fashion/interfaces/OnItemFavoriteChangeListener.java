package com.jalvobex.fashion.interfaces;

import com.jalvobex.fashion.model.Item;

/**
 * Implementers decide whether to set or unset the item as a favorite.
 */
public interface OnItemFavoriteChangeListener {
    /**
     * Method to send command
     * for setting or unsetting item as a favorite.
     **/
    void setItemAsFavorite(Item item);
}

package es.melrilio.interfaces;

import es.melrilio.model.Item;

/**
 * Listener que se encarga de notificar que un item debe ser cambiado en su
 * condición de favorito.
 */
public interface OnItemFavoriteChangeListener {

    /**
     * Receives the item whose favorite state should be changed.
     */
    void setItemAsFavorite(Item item);
}

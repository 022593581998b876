package es.melrilio.interfaces;

import es.melrilio.model.Item;

/**
 * Listener que se encarga de notificar que se debe mostrar el diálogo para
 * compartir un item.
 */
public interface OnItemShareListener {

    /**
     * Receives the item to be offered in the share dialog.
     */
    void showShareDialog(Item item);
}

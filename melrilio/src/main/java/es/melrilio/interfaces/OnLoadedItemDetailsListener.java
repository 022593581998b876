package es.melrilio.interfaces;

/**
 * Listener que notifica desde los detalles del item a la actividad que se
 * deben mostrar los detalles del item.
 */
public interface OnLoadedItemDetailsListener {

    /**
     * Notifica a la actividad que se carguen los detalles de un item concreto.
     *
     * @param showItemDetails
     *            Si se deben mostrar los item o no.
     */
    void showItemDetails(boolean showItemDetails);
}

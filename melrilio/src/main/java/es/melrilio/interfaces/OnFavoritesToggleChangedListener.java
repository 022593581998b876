package es.melrilio.interfaces;

/**
 * Listener que notifica a la actividad que ha de cargar los favoritos.
 */
public interface OnFavoritesToggleChangedListener {

    /**
     * Indica que el menú ha de ser recargado.
     *
     * @param isFavorites
     *            Si se debe tratar de favoritos o no.
     */
    void reloadOptionsMenu(boolean isFavorites);
}

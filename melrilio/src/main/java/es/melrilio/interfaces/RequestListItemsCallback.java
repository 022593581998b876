package es.melrilio.interfaces;

import es.melrilio.session.ErrorHandler;

import java.util.List;

/**
 * Callback que devuelve una lista de ítems en la respuesta.
 */
public interface RequestListItemsCallback {

    /**
     * The list is raw, so implementors must cast its elements themselves.
     */
    void done(ErrorHandler.RequestStatus requestStatus, List items, String errorMessage);
}

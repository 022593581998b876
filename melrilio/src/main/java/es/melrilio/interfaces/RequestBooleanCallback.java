package es.melrilio.interfaces;

import es.melrilio.session.ErrorHandler;

/**
 * Callback que devuelve un booleano en la respuesta.
 */
public interface RequestBooleanCallback {

    /**
     * Delivers the request status together with the boolean obtained.
     */
    void done(ErrorHandler.RequestStatus requestStatus, boolean obtained);
}

package es.melrilio.interfaces;

import es.melrilio.session.ErrorHandler;
import es.melrilio.session.Session;

/**
 * Callback que devuelve una Session en la respuesta.
 */
public interface RequestSessionCallback {

    /**
     * Delivers the request status, the Session obtained and an error message.
     */
    void done(ErrorHandler.RequestStatus requestStatus, Session session, String errorMessage);
}

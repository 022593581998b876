package es.melrilio.interfaces;

import es.melrilio.session.ErrorHandler;

/**
 * Callback que devuelve un objeto de tipo cadena de carateres en la respuesta.
 */
public interface RequestStringCallback {

    /**
     * On error, the details activity shows stringObtained in a long toast.
     */
    void done(ErrorHandler.RequestStatus requestStatus, String stringObtained);
}

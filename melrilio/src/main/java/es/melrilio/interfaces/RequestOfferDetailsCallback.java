package es.melrilio.interfaces;

import es.melrilio.model.Offer;
import es.melrilio.session.ErrorHandler;

/**
 * Callback que devuelve una oferta en la respuesta.
 */
public interface RequestOfferDetailsCallback {

    /**
     * Delivers the request status, the offer and an error message.
     */
    void done(ErrorHandler.RequestStatus requestStatus, Offer offer, String errorMessage);
}

package es.melrilio.interfaces;

import es.melrilio.model.Offer;
import es.melrilio.session.ErrorHandler;

import java.util.List;

/**
 * Callback que devuelve una lista de ofertas en la respuesta.
 */
public interface RequestListOffersCallback {

    void done(ErrorHandler.RequestStatus requestStatus, List<Offer> offers,
            String errorMessage);
}

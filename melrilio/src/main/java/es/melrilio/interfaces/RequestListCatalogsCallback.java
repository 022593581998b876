package es.melrilio.interfaces;

import es.melrilio.model.Catalog;
import es.melrilio.session.ErrorHandler;

import java.util.List;

/**
 * Callback que devuelve una lista de catálogos en la respuesta.
 */
public interface RequestListCatalogsCallback {

    /**
     * Delivers the request status, the catalog list and an error message.
     */
    void done(ErrorHandler.RequestStatus requestStatus, List<Catalog> catalogs,
            String errorMessage);
}

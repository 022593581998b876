package es.melrilio.interfaces;

import es.melrilio.model.Catalog;
import es.melrilio.session.ErrorHandler;

/**
 * Callback que devuelve un catalogo en la respuesta.
 */
public interface RequestCatalogDetailsCallback {

    /**
     * Delivers the request status, the catalog and an error message.
     */
    void done(ErrorHandler.RequestStatus requestStatus, Catalog catalog, String errorMessage);
}

package es.melrilio.interfaces;

import es.melrilio.model.Brand;
import es.melrilio.session.ErrorHandler;

import java.util.List;

/**
 * Callback que devuelve una lista de marcas en la respuesta.
 */
public interface RequestListBrandsCallback {

    /**
     * The list named catalogs holds Brand elements, passed with the status.
     */
    void done(ErrorHandler.RequestStatus requestStatus, List<Brand> catalogs,
            String errorMessage);
}

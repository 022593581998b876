package es.melrilio.interfaces;

import es.melrilio.model.Brand;
import es.melrilio.session.ErrorHandler;

import java.util.List;

/**
 * Callback que devuelve una lista de marcas en la respuesta.
 */
public interface RequestListBrandsCallback {

    /**
     * Delivers the request status, the brand list and an error message.
     */
    void done(ErrorHandler.RequestStatus requestStatus, List<Brand> brands,
            String errorMessage);
}

package es.melrilio.interfaces;

import es.melrilio.model.Product;
import es.melrilio.session.ErrorHandler;

/**
 * Interface de respuesta para peticiones de detalle de un producto.
 */
public interface RequestProductDetailsCallback {

    /**
     * The details activity acts only on a non-null product and ignores status and message.
     */
    void done(ErrorHandler.RequestStatus requestStatus, Product product, String errorMessage);
}

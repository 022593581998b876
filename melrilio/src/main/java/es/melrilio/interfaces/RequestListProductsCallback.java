package es.melrilio.interfaces;

import es.melrilio.model.Product;
import es.melrilio.session.ErrorHandler;

import java.util.List;

/**
 * Callback que devuelve una lista de productos en la respuesta.
 */
public interface RequestListProductsCallback {

    /**
     * Along with the products, it reports an offset and whether more remain.
     */
    void done(ErrorHandler.RequestStatus requestStatus, List<Product> products,
            String errorMessage, int offset, boolean hasMore);
}

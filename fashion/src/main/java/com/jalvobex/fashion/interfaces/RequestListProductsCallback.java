/*
 * Besides the status, products and error message, done also receives the page number and a flag
 * saying whether more pages follow.
 */
package com.jalvobex.fashion.interfaces;

import com.jalvobex.fashion.model.Product;
import com.jalvobex.fashion.session.ErrorHandler;

import java.util.List;

/**
 * List Products Callback
 * to get query result
 **/
public interface RequestListProductsCallback {
    public void done(ErrorHandler.RequestStatus requestStatus, List<Product> products, String errorMessage, int page, boolean morePages);
}

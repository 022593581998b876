/*
 * Receives, in one done call, the request status, the product and an error message.
 */
package com.jalvobex.fashion.interfaces;

import com.jalvobex.fashion.model.Product;
import com.jalvobex.fashion.session.ErrorHandler;

public interface RequestProductDetailsCallback {
    public void done(ErrorHandler.RequestStatus requestStatus, Product product, String errorMessage);
}

/*
 * Receives, in one done call, the request status, the catalog details and an error message.
 */
package com.jalvobex.fashion.interfaces;

import com.jalvobex.fashion.model.Catalog;
import com.jalvobex.fashion.session.ErrorHandler;

public interface RequestCatalogDetailsCallback {
    public void done(ErrorHandler.RequestStatus requestStatus, Catalog catalogDetails, String errorMessage);
}

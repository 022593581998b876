/*
 * Receives, in one done call, the request status, the list of catalogs and an error message.
 */
package com.jalvobex.fashion.interfaces;

import com.jalvobex.fashion.model.Catalog;
import com.jalvobex.fashion.session.ErrorHandler;

import java.util.List;

public interface RequestListCatalogsCallback {
    public void done(ErrorHandler.RequestStatus requestStatus, List<Catalog> catalogs, String errorMessage);
}

/*
 * Receives, in one done call, the request status, the list of offers and an error message.
 */
package com.jalvobex.fashion.interfaces;

import com.jalvobex.fashion.model.Offer;
import com.jalvobex.fashion.session.ErrorHandler;

import java.util.List;

public interface RequestListOffersCallback {
    public void done(ErrorHandler.RequestStatus requestStatus, List<Offer> offers, String errorMessage);
}

/*
 * Receives, in one done call, the request status, the offer details and an error message.
 */
package com.jalvobex.fashion.interfaces;

import com.jalvobex.fashion.model.Offer;
import com.jalvobex.fashion.session.ErrorHandler;

public interface RequestOfferDetailsCallback {
    public void done(ErrorHandler.RequestStatus requestStatus, Offer offerDetails, String errorMessage);
}

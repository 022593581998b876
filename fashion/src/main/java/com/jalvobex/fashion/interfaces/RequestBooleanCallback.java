package com.jalvobex.fashion.interfaces;

import com.jalvobex.fashion.session.ErrorHandler;

/**
 * Boolean Callback to get query result
 **/
public interface RequestBooleanCallback {
    /**
     * Gets the request status and the boolean result in one call.
     */
    public void done(ErrorHandler.RequestStatus requestStatus, boolean result);
}

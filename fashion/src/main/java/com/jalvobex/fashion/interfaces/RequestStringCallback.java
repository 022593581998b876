package com.jalvobex.fashion.interfaces;

import com.jalvobex.fashion.session.ErrorHandler;

/**
 * String Callback to get query result
 **/
public interface RequestStringCallback {
    /**
     * Gets the request status and the string result in one call.
     */
    public void done(ErrorHandler.RequestStatus requestStatus, String result);
}

package com.jalvobex.fashion.interfaces;

import com.jalvobex.fashion.session.ErrorHandler;
import com.jalvobex.fashion.session.Session;

/**
 * Session Callback to get query result
 **/
public interface RequestSessionCallback {
    /**
     * Gets the status, the session and an error message together.
     */
    public void done(ErrorHandler.RequestStatus requestStatus, Session session, String errorMessage);
}

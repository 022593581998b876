package com.jalvobex.fashion.interfaces;

import com.jalvobex.fashion.session.Session;

/**
 * Interface
 * to pass messages
 * for requesting session
 **/
public interface OnSessionRequestedListener {

    /**
     * Returns the Session directly rather than through a callback.
     */
    public Session requestSession();
}

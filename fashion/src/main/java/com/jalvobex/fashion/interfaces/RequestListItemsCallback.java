package com.jalvobex.fashion.interfaces;

import com.jalvobex.fashion.session.ErrorHandler;

import java.util.List;

/**
 * List Items Callback
 * to get a query result
 **/
public interface RequestListItemsCallback {
    /**
     * The list is raw, so element types are not checked at compile time.
     */
    public void done(ErrorHandler.RequestStatus requestStatus, List items, String errorMessage);
}

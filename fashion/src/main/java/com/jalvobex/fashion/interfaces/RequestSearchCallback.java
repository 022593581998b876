package com.jalvobex.fashion.interfaces;

import com.jalvobex.fashion.model.Filter;
import com.jalvobex.fashion.session.ErrorHandler;

/**
 * <code>RequestSearchCallback</code> is an interface callback
 * to get the filter to search items.
 **/
public interface RequestSearchCallback {

    /**
     * On success the Filter to search with arrives; failures go to onFailure.
     */
    public void onSuccess(Filter modelFilter);

    public void onFailure(ErrorHandler.RequestStatus requestStatus, String errorMessage);
}

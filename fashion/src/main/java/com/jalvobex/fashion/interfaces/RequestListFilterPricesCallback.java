package com.jalvobex.fashion.interfaces;

import com.jalvobex.fashion.model.FilterPrices;
import com.jalvobex.fashion.session.ErrorHandler;

/**
 * List Filter Prices Callback
 * to get query result
 **/
public interface RequestListFilterPricesCallback {
    /**
     * Gets the status, the price filter model and an error message.
     */
    public void done(ErrorHandler.RequestStatus requestStatus, FilterPrices modelFilterPrice, String errorMessage);
}

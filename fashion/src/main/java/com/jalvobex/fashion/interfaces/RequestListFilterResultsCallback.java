package com.jalvobex.fashion.interfaces;

import com.jalvobex.fashion.model.FilterResult;
import com.jalvobex.fashion.session.ErrorHandler;

import java.util.List;

/**
 * List Filter Results Callback
 * to get query result
 **/
public interface RequestListFilterResultsCallback {
    /**
     * Gets the status, the filter result list and an error message in one call.
     */
    public void done(ErrorHandler.RequestStatus requestStatus, List<FilterResult> modelFilterResults, String errorMessage);
}

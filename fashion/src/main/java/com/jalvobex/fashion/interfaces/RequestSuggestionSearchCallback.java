package com.jalvobex.fashion.interfaces;

import com.jalvobex.fashion.model.Suggestion;
import com.jalvobex.fashion.session.ErrorHandler;

import java.util.List;

/**
 * <code>RequestSuggestionSearchCallback</code> is an interface callback
 * to get the list of suggested terms.
 **/
public interface RequestSuggestionSearchCallback {
    /**
     * On success the suggested terms arrive as a list; failures go to onError with status.
     */
    public void onSuccess(List<Suggestion> suggestionList);

    public void onError(ErrorHandler.RequestStatus requestStatus, String errorMessage);
}

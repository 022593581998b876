package es.melrilio.interfaces;

import es.melrilio.model.FilterResult;
import es.melrilio.session.ErrorHandler;

import java.util.List;

/**
 * Callback que devuelve una lista de filter results en la respuesta.
 */
public interface RequestListFilterResultsCallback {

    /**
     * Delivers the request status, the filter results and an error message.
     */
    void done(ErrorHandler.RequestStatus requestStatus, List<FilterResult> filterResults,
            String errorMessage);
}

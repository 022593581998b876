package es.melrilio.interfaces;

import es.melrilio.session.ErrorHandler;

import org.json.JSONObject;

/**
 * Callback que devuelve un JSON en la respuesta.
 */
public interface RequestJSONCallback {

    /**
     * Delivers the request status together with the JSON object obtained.
     */
    void done(ErrorHandler.RequestStatus requestStatus, JSONObject jsonObject);
}

package com.jalvobex.fashion.interfaces;

import com.jalvobex.fashion.session.ErrorHandler;

import org.json.JSONObject;

/**
 * Special callback to process JSON data.
 **/
public interface RequestJSONCallback {
    /**
     * Gets the status and raw JSON object, with no separate error message.
     */
    public void done(ErrorHandler.RequestStatus requestStatus, JSONObject data);
}

package es.melrilio.interfaces;

import es.melrilio.session.Session;

/**
 * Listener que se encarga de notificar a la actividad que se debe obtener una
 * sesión.
 */
public interface OnSessionRequestedListener {

    /**
     * Returns the Session that the caller should use for its requests.
     */
    Session requestSession();
}

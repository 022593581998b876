/*
 * Sorts request outcomes: RequestStatus names what happened to an HTTP call, isError tells success
 * from failure, and parseRequestStatus turns a status into a message from the app's string
 * resources. Both methods are static and keep no state; HttpRequest picks the statuses, so the
 * message for a given HTTP answer follows from its mapping there.
 */
package es.melrilio.session;

import android.content.Context;
import android.util.Log;

import es.melrilio.R;

public class ErrorHandler {

	/**
	 * Tag for the log line written when parseRequestStatus meets a status it does not handle.
	 */
	private static final String LOG_TAG = ErrorHandler.class.getSimpleName();

	public enum RequestStatus {
		/**
		 * HttpRequest uses the HOST_NO_CONNECTION value for an unknown host and the
		 * HTTP_NO_CONNECTION value for other I/O failures, and parseRequestStatus gives both the
		 * same message.
		 */
		REQUEST_OK, ERROR_SERVER_GENERIC, ERROR_REQUEST_NOK, ERROR_REQUEST_NOK_HTTP_HOST_NO_CONNECTION, ERROR_REQUEST_NOK_HTTP_NO_CONNECTION
	}

	/**
	 * Returns whether a request status is an error or not.
	 * 
	 * @param requestStatus
	 *            the request status.
	 * @return whether it is an error status request.
	 */
    public static boolean isError(RequestStatus requestStatus) {
		// Every path through the switch assigns result, so nothing else needs to preset it.
		boolean result;
		// Switching on a null status throws NullPointerException.
		switch (requestStatus) {
		case REQUEST_OK:
			result = false;
			break;

		case ERROR_SERVER_GENERIC:
		case ERROR_REQUEST_NOK:
		case ERROR_REQUEST_NOK_HTTP_HOST_NO_CONNECTION:
		case ERROR_REQUEST_NOK_HTTP_NO_CONNECTION:
		// Grouped with default so any status other than REQUEST_OK counts as an error, including
		// constants added to the enum later.
		default:
			result = true;
			break;
		}
		return result;
	}

	/**
	 * Returns the user message matching a request status.
	 * 
	 * @param context
	 *            the context
	 * @param requestStatus
	 *            the request status.
	 * @return the message to show.
	 */
	public static String parseRequestStatus(Context context, RequestStatus requestStatus) {
		// Preset so a message is always returned. An unhandled status is logged and still yields
		// the success text.
		String requestMessage = context.getResources().getString(R.string.correct_request_ok); // Default parsing

		// context is read before the switch, so it must not be null even for REQUEST_OK.
		switch (requestStatus) {
		case REQUEST_OK:
			requestMessage = context.getResources().getString(R.string.correct_request_ok);
			break;

		// Both no-connection statuses show the same connection message to the user.
		case ERROR_REQUEST_NOK_HTTP_HOST_NO_CONNECTION:
		case ERROR_REQUEST_NOK_HTTP_NO_CONNECTION:
			requestMessage = context.getResources().getString(R.string.error_message_internet_connection);
			break;

		// Set by HttpRequest for a 5xx answer, or for a 2xx answer whose body is not JSON; for
		// example, HTTP 503 shows error_message_server_generic.
		case ERROR_SERVER_GENERIC:
			requestMessage = context.getResources().getString(R.string.error_message_server_generic);
			break;

		// Set by HttpRequest for any other non-2xx code below 500; for example, HTTP 404, or a 304
		// that is not followed, shows error_message_generic.
		case ERROR_REQUEST_NOK:
			requestMessage = context.getResources().getString(R.string.error_message_generic);
			break;

		default:
			Log.e(LOG_TAG, "Request status not recognized " + requestStatus);
			break;
		}
		return requestMessage;
	}

}

package es.melrilio.util;

import android.util.Log;

/**
 * A small logging api with a minimum log level and formatted log messages, written to LogCat under
 * the tag "BuyIt".
 */
public class Ln {

    private static final String TAG = "BuyIt";

    /** Messages below this level are dropped. */
    private static int minimumLogLevel = Log.VERBOSE;

    /** This class is not intended to be extended */
    private Ln() {
    }

    /** Send a {@link Log#VERBOSE} log message. */
    public static int v(Object msg, Object... args) {
        return println(Log.VERBOSE, msg, args);
    }

    /** Send a {@link Log#DEBUG} log message. */
    public static int d(Object msg, Object... args) {
        return println(Log.DEBUG, msg, args);
    }

    /** Send a {@link Log#WARN} log message. */
    public static int w(Object msg, Object... args) {
        return println(Log.WARN, msg, args);
    }

    /** Send an {@link Log#ERROR} log message. */
    public static int e(Object msg, Object... args) {
        return println(Log.ERROR, msg, args);
    }

    private static int println(int priority, Object msg, Object... args) {
        // The level check comes first, so nothing is converted or formatted for a dropped message.
        if (minimumLogLevel > priority) return 0;
        String message = Strings.toString(msg);
        // Formatting runs only when arguments are given, so a bare message containing % is logged
        // as it is.
        if (args.length > 0) message = String.format(message, args);
        return Log.println(priority, TAG, message);
    }
}

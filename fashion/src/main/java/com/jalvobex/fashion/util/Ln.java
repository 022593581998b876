package com.jalvobex.fashion.util;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.os.Environment;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.PrintWriter;

/**
 * A broadly capable logging api which fully supports dynamic log levels, custom log handlers, formatted log messages, and automatic
 * scope calculation.
 */
public class Ln {

    public static final boolean LOG_CONNECTION = false;
    public static final boolean LOG_OFFERS_LIST = false;

    /**
     * This is a compile-time constant. While it is false, println never writes to the file.
     */
    private static final boolean WRITE_LOG_TO_FILE = false;

    private static final String TAG = "BuyIt";

    /**
     * Resolved once when the class loads. The log file sits in a folder at the root of external
     * storage.
     */
    private static final String APP_DIR = Environment.getExternalStorageDirectory() + "/BuyIt/";
    private static final String DEBUG_LOG_FILE = APP_DIR + "BuyIt_log.txt";

    /**
     * Longer file entries are cut. For example, a 1500-character message keeps its first 1000
     * characters plus "... [500] more characters truncated".
     */
    public static final int MAX_TEXT_LENGTH_TO_WRITE_IN_LOG = 1000;

    /** This class is not intended to be extended */
    private Ln() {
    }

    /** The config implementation */
    protected static BaseConfig config = new BaseConfig();

    /** The print implementation */
    protected static Print print = new Print();

    /** Send a {@link Log#VERBOSE} log message. */
    public static int v(Throwable throwable) {
        // Levels follow android.util.Log, from VERBOSE (2) up to ASSERT (7). A message passes when
        // minimumLogLevel is at or below its level, so INFO (4) drops verbose and debug. Returns 0
        // when a message is dropped.
        if (config.minimumLogLevel <= Log.VERBOSE) return print.println(Log.VERBOSE, Log.getStackTraceString(throwable));
        return 0;
    }

    /** Send a {@link Log#VERBOSE} log message. */
    public static int v(Object msg, Object... args) {
        // The level check comes first, so nothing is converted or formatted for a dropped message.
        if (config.minimumLogLevel > Log.VERBOSE) return 0;
        String message = Strings.toString(msg);
        // Formatting runs only when arguments are given, so a bare message containing % is logged
        // as it is. A message with arguments must be a valid format string, or String.format
        // throws.
        if (args.length > 0) message = String.format(message, args);
        return print.println(Log.VERBOSE, message);
    }

    /** Send a {@link Log#VERBOSE} log message. */
    public static int v(Throwable throwable, Object msg, Object... args) {
        if (config.minimumLogLevel > Log.VERBOSE) return 0;
        String message = Strings.toString(msg);
        if (args.length > 0) message = String.format(message, args);
        message = message + '\n' + Log.getStackTraceString(throwable);
        return print.println(Log.VERBOSE, message);
    }

    /** Send a {@link Log#DEBUG} log message. */
    public static int d(Throwable throwable) {
        if (config.minimumLogLevel <= Log.DEBUG) return print.println(Log.DEBUG, Log.getStackTraceString(throwable));
        return 0;
    }

    /** Send a {@link Log#DEBUG} log message. */
    public static int d(Object msg, Object... args) {
        if (config.minimumLogLevel > Log.DEBUG) return 0;
        String message = Strings.toString(msg);
        if (args.length > 0) message = String.format(message, args);
        return print.println(Log.DEBUG, message);
    }

    /** Send a {@link Log#DEBUG} log message. */
    public static int d(Throwable throwable, Object msg, Object... args) {
        if (config.minimumLogLevel > Log.DEBUG) return 0;
        String message = Strings.toString(msg);
        if (args.length > 0) message = String.format(message, args);
        message = message + '\n' + Log.getStackTraceString(throwable);
        return print.println(Log.DEBUG, message);
    }

    /** Send an {@link Log#INFO} log message. */
    public static int i(Throwable throwable) {
        if (config.minimumLogLevel <= Log.INFO) return print.println(Log.INFO, Log.getStackTraceString(throwable));
        return 0;
    }

    /** Send an {@link Log#INFO} log message. */
    public static int i(Object msg, Object... args) {
        if (config.minimumLogLevel > Log.INFO) return 0;
        String message = Strings.toString(msg);
        if (args.length > 0) message = String.format(message, args);
        return print.println(Log.INFO, message);
    }

    /** Send an {@link Log#INFO} log message. */
    public static int i(Throwable throwable, Object msg, Object... args) {
        if (config.minimumLogLevel > Log.INFO) return 0;
        String message = Strings.toString(msg);
        if (args.length > 0) message = String.format(message, args);
        message = message + '\n' + Log.getStackTraceString(throwable);
        return print.println(Log.INFO, message);
    }

    /** Send a {@link Log#WARN} log message. */
    public static int w(Throwable throwable) {
        if (config.minimumLogLevel <= Log.WARN) return print.println(Log.WARN, Log.getStackTraceString(throwable));
        return 0;
    }

    /** Send a {@link Log#WARN} log message. */
    public static int w(Object msg, Object... args) {
        if (config.minimumLogLevel > Log.WARN) return 0;
        String message = Strings.toString(msg);
        if (args.length > 0) message = String.format(message, args);
        return print.println(Log.WARN, message);
    }

    /** Send a {@link Log#WARN} log message. */
    public static int w(Throwable throwable, Object msg, Object... args) {
        if (config.minimumLogLevel > Log.WARN) return 0;
        String message = Strings.toString(msg);
        if (args.length > 0) message = String.format(message, args);
        message = message + '\n' + Log.getStackTraceString(throwable);
        return print.println(Log.WARN, message);
    }

    /** Send an {@link Log#ERROR} log message. */
    public static int e(Throwable throwable) {
        if (config.minimumLogLevel <= Log.ERROR) return print.println(Log.ERROR, Log.getStackTraceString(throwable));
        return 0;
    }

    /** Send an {@link Log#ERROR} log message. */
    public static int e(Object msg, Object... args) {
        if (config.minimumLogLevel > Log.ERROR) return 0;
        String message = Strings.toString(msg);
        if (args.length > 0) message = String.format(message, args);
        return print.println(Log.ERROR, message);
    }

    /** Send an {@link Log#ERROR} log message. */
    public static int e(Throwable throwable, Object msg, Object... args) {
        if (config.minimumLogLevel > Log.ERROR) return 0;
        String message = Strings.toString(msg);
        if (args.length > 0) message = String.format(message, args);
        message = message + '\n' + Log.getStackTraceString(throwable);
        return print.println(Log.ERROR, message);
    }

    /** Return true if the application log level is set to debug or higher */
    public static boolean isDebugEnabled() {
        return config.minimumLogLevel <= Log.DEBUG;
    }

    /** Return true if the application log level is set to verbose */
    public static boolean isVerboseEnabled() {
        return config.minimumLogLevel <= Log.VERBOSE;
    }

    // -------------------- Static helpers --------------------

    public static Config getConfig() {
        return config;
    }

    /**
     * Inject a logging config
     * 
     * @param config
     */
    public static void setConfig(BaseConfig config) {
        // Takes BaseConfig rather than Config because the logging methods read minimumLogLevel and
        // scope from the fields directly.
        Ln.config = config;
    }

    /**
     * Inject a print implementation
     * 
     * @param print
     */
    public static void setPrint(Print print) {
        Ln.print = print;
    }

    public static String logLevelToString(int loglevel) {
        String level;

        switch (loglevel) {
            case Log.VERBOSE:
                level = "VERBOSE";
                break;
            case Log.DEBUG:
                level = "DEBUG";
                break;
            case Log.INFO:
                level = "INFO";
                break;
            case Log.WARN:
                level = "WARN";
                break;
            case Log.ERROR:
                level = "ERROR";
                break;
            case Log.ASSERT:
                level = "ASSERT";
                break;
            default:
                level = "UNKNOWN";
                break;
        }

        return level;
    }

    // -------------------- Config --------------------

    /** Define a configuration for logging */
    public interface Config {

        public int getLoggingLevel();

        public void setLoggingLevel(int loggingLevel);

    }

    /** Implementation of the base config logging class */
    public static class BaseConfig implements Config {
        /**
         * These defaults stay in force if the Application constructor fails or the no-argument
         * constructor is used: everything is logged under the tag "BuyIt".
         */
        protected int minimumLogLevel = Log.VERBOSE;
        protected String packageName = "";
        protected String scope = "BuyIt";

        /** Initialize the logger with the implementing applications minimum log level */
        public BaseConfig(Application context) {
            try {
                packageName = context.getPackageName();

                ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(packageName, 0);

                // Debuggable builds log everything. Other builds keep INFO and above, so d() and
                // v() calls are dropped.
                boolean debugEnabled = (applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
                minimumLogLevel = debugEnabled ? Log.VERBOSE : Log.INFO;

                // This runs before the new config is installed, so it is filtered and tagged by
                // whatever Ln.config held at that moment.
                d("Configuring Logging, minimum log level is %s", logLevelToString(minimumLogLevel));
            }
            catch (Exception e) {
                // On failure minimumLogLevel stays VERBOSE. packageName may still be empty if
                // getPackageName itself threw.
                Log.e(packageName, "Error configuring logger", e);
            }
        }

        /** Intended for subclasses only */
        protected BaseConfig() {
        }

        @Override
        public int getLoggingLevel() {
            return minimumLogLevel;
        }

        @Override
        public void setLoggingLevel(int loggingLevel) {
            this.minimumLogLevel = loggingLevel;
        }

    }

    /** Writes log messages to LogCat, and adds the calling file name and line number as a scope to the message. */
    public static class Print {

        public int println(int priority, String msg) {
            // Logcat gets the scope tag and the thread prefix. The file gets only the raw message.
            int logResponse = Log.println(priority, getScope(), processMessage(msg));
            if (WRITE_LOG_TO_FILE) {
                saveToLogFile(msg);
            }
            return logResponse;
        }

        @SuppressLint("SdCardPath")
        private void saveToLogFile(String msg) {
            try {
                int textSize = msg.length();
                if (textSize > MAX_TEXT_LENGTH_TO_WRITE_IN_LOG) {
                    msg = msg.substring(0, MAX_TEXT_LENGTH_TO_WRITE_IN_LOG);
                    msg += "... [" + (textSize - MAX_TEXT_LENGTH_TO_WRITE_IN_LOG) + "] more characters truncated";
                }
                // The file is opened in append mode, so entries accumulate until cleanLogFile
                // empties it.
                FileWriter fileWriter = new FileWriter(DEBUG_LOG_FILE, true);
                fileWriter.write(msg + "\n");
                fileWriter.flush();
                fileWriter.close();
            }
            catch (Exception e) {
                // A failed write is printed and dropped, and the caller never sees it.
                e.printStackTrace();
            }
        }

        protected String processMessage(String msg) {
            // The thread name is added only while debug output is on, for example "[main]
            // message".
            if (config.minimumLogLevel <= Log.DEBUG) {
                return String.format("[%s] %s", Thread.currentThread().getName(), msg);
            }
            return msg;
        }

        protected static String getScope() {
            String result;

            if (config.minimumLogLevel <= Log.DEBUG) {
                // Index 5 assumes a fixed depth: the stack-capture frames, getScope, println and
                // one Ln method sit above the caller. Calling println directly or adding a wrapper
                // points the tag at the wrong frame.
                StackTraceElement loggingElement = Thread.currentThread().getStackTrace()[5];
                result = config.scope + '/' + loggingElement.getFileName() + ':' + loggingElement.getLineNumber();
            }
            else {
                result = config.scope;
            }

            return result;
        }

    }

    public static void cleanLogFile() {
        PrintWriter pw;
        try {
            // Opening a PrintWriter on the path truncates the file to zero length. This runs even
            // while file logging is off, and a missing folder only prints the exception.
            pw = new PrintWriter(DEBUG_LOG_FILE);
            pw.print("");
            pw.close();
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }
}

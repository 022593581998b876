/*
 * Static helpers only; the private constructor stops the class being instantiated.
 */
package es.melrilio.util;

/**
 * String helpers for Ln.
 */
public class Strings {

    private Strings() {
    }

    /**
     * null gives "", anything else its toString().
     */
    public static String toString(Object o) {
        return o == null ? "" : o.toString();
    }
}

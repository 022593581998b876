/*
 * Null-tolerant text conversion: toString maps null to an empty string and otherwise uses the
 * object's own toString.
 */
package com.jalvobex.fashion.util;

/**
 * String helpers for the logger.
 */
public class Strings {

    private Strings() {
    }

    /**
     * @return the object's text, or "" for null
     */
    public static String toString(Object o) {
        return o == null ? "" : o.toString();
    }
}

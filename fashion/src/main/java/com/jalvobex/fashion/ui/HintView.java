/*
 * Declares an empty class with no fields or methods.
 */
package com.jalvobex.fashion.ui;

public class HintView {
}

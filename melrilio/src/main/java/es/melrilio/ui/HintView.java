/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package es.melrilio.ui;

public class HintView {
}

/*
 * Asks the implementer to show or hide a progress bar.
 */
package es.melrilio.interfaces;

public interface OnProgressBarShowListener {

    void showProgressBar(boolean show);
}

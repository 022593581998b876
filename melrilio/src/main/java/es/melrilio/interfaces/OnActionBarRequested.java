/*
 * Lets an implementer receive a bitmap to use as the action bar logo.
 */
package es.melrilio.interfaces;

import android.graphics.Bitmap;

public interface OnActionBarRequested {

    void setActionBarLogo(Bitmap bitmap);
}

/*
 * Contract for handing a bitmap that is to be set as the action bar logo.
 */
package com.jalvobex.fashion.interfaces;

import android.graphics.Bitmap;

public interface OnActionBarRequested {
    public void setActionBarLogo(Bitmap placeLogo);
}

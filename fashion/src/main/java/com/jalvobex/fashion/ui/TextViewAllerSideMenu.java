/*
 * Adds nothing to TextViewAller beyond the constructor that layouts need to inflate it, so side
 * menu rows keep TextViewAller's font handling unchanged.
 */
package com.jalvobex.fashion.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A side menu row: Aller regular, or Aller bold for the section titles (their text appearance
 * is bold).
 */
public class TextViewAllerSideMenu extends TextViewAller {

        public TextViewAllerSideMenu(Context context, AttributeSet attrs) {
            super(context, attrs);
        }
}

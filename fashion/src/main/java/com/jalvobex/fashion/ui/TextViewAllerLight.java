/*
 * A TextView whose two-argument setTypeface swaps in an Aller face from the TextFontsManager
 * singleton by style: the light files for NORMAL and ITALIC, the bold ones for the two bold
 * styles.
 */
package com.jalvobex.fashion.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.jalvobex.fashion.util.TextFontsManager;

public class TextViewAllerLight extends TextView {

        public TextViewAllerLight(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

    /**
     * Like TextViewAller, but NORMAL and ITALIC take the light Aller files.
     */
    @Override
    public void setTypeface(Typeface tf, int style) {
        // The super call runs first, so the Aller face set below is the one left in place.
        super.setTypeface(tf, style);

        switch (style) {
            case Typeface.NORMAL:
                setTypeface(TextFontsManager.getInstance(getContext()).FONT_ALLER_LIGHT);
                break;
            case Typeface.BOLD:
                setTypeface(TextFontsManager.getInstance(getContext()).FONT_ALLER_BOLD);
                break;
            case Typeface.ITALIC:
                setTypeface(TextFontsManager.getInstance(getContext()).FONT_ALLER_LIGHT_ITALIC);
                break;
            case Typeface.BOLD_ITALIC:
                setTypeface(TextFontsManager.getInstance(getContext()).FONT_ALLER_BOLD_ITALIC);
                break;
            // Any other style value keeps the face the super call set.
            default:
                break;
        }
    }
}

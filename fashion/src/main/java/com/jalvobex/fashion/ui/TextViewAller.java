/*
 * Text view that replaces any typeface set with a style by the Aller face for that style, covering
 * normal, bold, italic and bold italic.
 */
package com.jalvobex.fashion.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.jalvobex.fashion.util.TextFontsManager;

public class TextViewAller extends TextView {

        /**
         * This is the only constructor and it takes an AttributeSet, so the view is built through
         * layout inflation or with explicit attributes.
         */
        public TextViewAller(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

    @Override
    public void setTypeface(Typeface tf, int style) {
        super.setTypeface(tf, style);

        switch (style) {
            case Typeface.NORMAL:
                setTypeface(TextFontsManager.getInstance(getContext()).FONT_ALLER_REGULAR);
                break;
            case Typeface.BOLD:
                setTypeface(TextFontsManager.getInstance(getContext()).FONT_ALLER_BOLD);
                break;
            case Typeface.ITALIC:
                setTypeface(TextFontsManager.getInstance(getContext()).FONT_ALLER_ITALIC);
                break;
            case Typeface.BOLD_ITALIC:
                setTypeface(TextFontsManager.getInstance(getContext()).FONT_ALLER_BOLD_ITALIC);
                break;
            // Unknown style values keep the typeface that super applied.
            default:
                break;
        }
    }
}

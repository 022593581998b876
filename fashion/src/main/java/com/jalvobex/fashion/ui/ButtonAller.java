/*
 * Button that replaces each styled typeface with the matching Aller face from the shared
 * TextFontsManager instance and shows its text untransformed.
 */
package com.jalvobex.fashion.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import com.jalvobex.fashion.util.TextFontsManager;

public class ButtonAller extends Button {

    public ButtonAller(Context context) {
        super(context);
        // Clearing the transformation method drops any all-caps transform a button style may
        // install, so the text appears exactly as set; each constructor repeats this.
        setTransformationMethod(null);
    }

    public ButtonAller(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTransformationMethod(null);
    }

    public ButtonAller(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setTransformationMethod(null);
    }

    @Override
    public void setTypeface(Typeface tf, int style) {
        super.setTypeface(tf, style);

        // BOLD_ITALIC has no case here, so it keeps the typeface that super applied.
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
            default:
                break;
        }
    }
}

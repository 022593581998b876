/*
 * Radio button that maps normal and italic styles to bold Aller faces and shows its label
 * untransformed.
 */
package com.jalvobex.fashion.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.jalvobex.fashion.util.TextFontsManager;

public class RadioButtonAllerBold extends RadioButton {

    public RadioButtonAllerBold(Context context) {
        super(context);
        // Clears any transformation, such as all-caps from a style, so the label shows exactly as
        // set.
        setTransformationMethod(null);
    }

    public RadioButtonAllerBold(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTransformationMethod(null);
    }

    public RadioButtonAllerBold(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setTransformationMethod(null);
    }

    @Override
    public void setTypeface(Typeface tf, int style) {
        super.setTypeface(tf, style);

        // Style BOLD or BOLD_ITALIC falls to default and keeps what super applied, so it is not
        // replaced by an Aller face.
        switch (style) {
            case Typeface.NORMAL:
                setTypeface(TextFontsManager.getInstance(getContext()).FONT_ALLER_BOLD);
                break;
            case Typeface.ITALIC:
                setTypeface(TextFontsManager.getInstance(getContext()).FONT_ALLER_BOLD_ITALIC);
                break;
            default:
                break;
        }
    }
}

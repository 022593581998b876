/*
 * Text field that replaces any typeface set with a style by the Aller face for that style, taking
 * the fonts from the shared TextFontsManager instance.
 */
package com.jalvobex.fashion.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

import com.jalvobex.fashion.util.TextFontsManager;

public class EditTextAller extends EditText {

    public EditTextAller(Context context) {
        super(context);
    }

    public EditTextAller(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditTextAller(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setTypeface(Typeface tf, int style) {
        // Super applies tf and style first; the switch then replaces tf with a preloaded Aller
        // face, so for the four listed styles the tf argument has no lasting effect.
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
            // Any other style value leaves the super result in place.
            default:
                break;
        }
    }
}

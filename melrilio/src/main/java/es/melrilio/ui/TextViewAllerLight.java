/*
 * A TextView that puts in the app's Aller fonts, taken from TextFontsManager, whenever
 * setTypeface(Typeface, int) is called.
 */
package es.melrilio.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import es.melrilio.util.TextFontsManager;

/**
 * 
 * Class to change the font to "Aller_Lt.ttf" (light) in the TextView
 */
public class TextViewAllerLight extends TextView {

	/**
	 * Only the constructor used for XML inflation is present, so this view can be inflated from
	 * layouts but not built with new and a Context alone.
	 */
	public TextViewAllerLight(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

	/**
	 * Normal and italic text get the light Aller fonts, bold text the bold ones.
	 */
	@Override
	public void setTypeface(Typeface tf, int style) {
		super.setTypeface(tf, style);

        // The style alone picks the font and the incoming tf is dropped; for example,
        // setTypeface(anyFace, Typeface.BOLD) ends with FONT_ALLER_BOLD.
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
	    }
	}
}

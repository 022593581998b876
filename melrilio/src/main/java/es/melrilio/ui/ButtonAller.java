/*
 * Button that shows its text in the case it was set with and swaps its typeface for the shared
 * Aller font matching the requested style. The fonts come from the TextFontsManager singleton,
 * which loads them all from assets on its first getInstance call.
 */
package es.melrilio.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import es.melrilio.util.TextFontsManager;

/**
 * 
 * Class to change the font to "Aller_xx.ttf" in the Button
 */
public class ButtonAller extends Button {

	public ButtonAller(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Remove upper case
		setTransformationMethod(null);
	}

	public ButtonAller(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Remove upper case
		setTransformationMethod(null);
    }

    public ButtonAller(Context context) {
        super(context);
        // Remove upper case
 		setTransformationMethod(null);
    }

	@Override
	public void setTypeface(Typeface tf, int style) {
		// The one-argument setTypeface calls below replace the typeface this call sets.
		super.setTypeface(tf, style);
        
        // BOLD_ITALIC and any other style have no case here, so they keep the typeface passed in.
        switch (style) {
         // REGULAR
        case Typeface.NORMAL:
        	setTypeface(TextFontsManager.getInstance(getContext()).FONT_ALLER_REGULAR);
            break;
         // BOLD
        case Typeface.BOLD:
            setTypeface(TextFontsManager.getInstance(getContext()).FONT_ALLER_BOLD);
            break;
        // ITALIC
        case Typeface.ITALIC: 
        	setTypeface(TextFontsManager.getInstance(getContext()).FONT_ALLER_ITALIC);
        	break;
	    }  
	}  
}

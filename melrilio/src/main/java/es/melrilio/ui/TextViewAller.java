/*
 * TextView that swaps in the Aller font matching the requested style, using fonts shared through
 * the TextFontsManager singleton. Only the Context-and-AttributeSet constructor is declared, so
 * there is no Context-only or defStyle constructor.
 */
package es.melrilio.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import es.melrilio.util.TextFontsManager;

/**
 * 
 * Class to change the font to "Aller_xx.ttf" in the TextView
 */
public class TextViewAller extends TextView {

	public TextViewAller(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

	@Override
	public void setTypeface(Typeface tf, int style) {
		super.setTypeface(tf, style);
        
        // A style value outside the four handled keeps the typeface set by the super call.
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
         // BOLD_ITALIC
        case Typeface.BOLD_ITALIC: 
            setTypeface(TextFontsManager.getInstance(getContext()).FONT_ALLER_BOLD_ITALIC);
            break;
	    }  
	}
}

/*
 * EditText that maps each of the four Typeface style constants to the matching Aller font held by
 * the TextFontsManager singleton, replacing the typeface passed in. Unlike ButtonAller, it does
 * not clear the transformation method.
 */
package es.melrilio.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

import es.melrilio.util.TextFontsManager;

/**
 * 
 * Class to change the font to "Aller_xx.ttf" in the EditText
 */
public class EditTextAller extends EditText {

	public EditTextAller(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public EditTextAller(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditTextAller(Context context) {
        super(context);
    }

	@Override
	public void setTypeface(Typeface tf, int style) {
		super.setTypeface(tf, style);
        
        // A style outside these four constants keeps the typeface set by the super call.
        // getInstance builds the shared font set only on its first call, so later calls reuse the
        // same Typeface objects.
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

package es.melrilio.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.RadioButton;

import es.melrilio.util.TextFontsManager;

/**
 * 
 * Class to change the font to "Aller_xx.ttf" in the RadioButton
 */
public class RadioButtonAllerBold extends RadioButton {

	/**
	 * Each constructor clears the transformation method so the label keeps the case it was given.
	 */
	public RadioButtonAllerBold(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Remove upper case
		setTransformationMethod(null);
	}

	public RadioButtonAllerBold(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Remove upper case
		setTransformationMethod(null);
    }

    public RadioButtonAllerBold(Context context) {
        super(context);
        // Remove upper case
 		setTransformationMethod(null);
    }

	/**
	 * Renders heavier than asked: NORMAL gets the bold font and ITALIC the bold italic one. BOLD,
	 * BOLD_ITALIC and any other style keep the typeface super applied.
	 */
	@Override
	public void setTypeface(Typeface tf, int style) {
		super.setTypeface(tf, style);
        
        switch (style) {
         // NORMAL uses the bold font
        case Typeface.NORMAL:
            setTypeface(TextFontsManager.getInstance(getContext()).FONT_ALLER_BOLD);
            break;
         // ITALIC uses the bold italic font
        case Typeface.ITALIC: 
            setTypeface(TextFontsManager.getInstance(getContext()).FONT_ALLER_BOLD_ITALIC);
            break;
	    }  
	}  
}

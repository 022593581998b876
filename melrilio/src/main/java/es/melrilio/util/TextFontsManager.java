package es.melrilio.util;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

/**
 * 
 * Custom class to load the fonts that we use in the app
 */
public class TextFontsManager {
	
	/**
	 * Public and non-final, but read only once, when the single instance is built; later changes
	 * reload nothing.
	 */
	public static String ALLER_REGULAR = "fonts/Aller_Rg.ttf";
	public static String ALLER_ITALIC = "fonts/Aller_It.ttf";
	public static String ALLER_BOLD = "fonts/Aller_Bd.ttf";
	public static String ALLER_BOLD_ITALIC = "fonts/Aller_BdIt.ttf";
	public static String ALLER_LIGHT = "fonts/Aller_Lt.ttf";
	public static String ALLER_LIGHT_ITALIC = "fonts/Aller_LtIt.ttf";

	private static TextFontsManager mINSTANCE = null;

	/**
	 * The trailing null applies only to the last field; the constructor assigns all six.
	 */
	public Typeface FONT_ALLER_REGULAR, FONT_ALLER_ITALIC, FONT_ALLER_BOLD, 
	FONT_ALLER_BOLD_ITALIC, FONT_ALLER_LIGHT, FONT_ALLER_LIGHT_ITALIC  = null;


	/**
	 * All six fonts load together on first use. The context is used only here and is not kept.
	 */
	private TextFontsManager(Context ctx) {
		FONT_ALLER_REGULAR = Typeface.createFromAsset(ctx.getAssets(), ALLER_REGULAR);
		FONT_ALLER_ITALIC = Typeface.createFromAsset(ctx.getAssets(), ALLER_ITALIC);
		FONT_ALLER_BOLD = Typeface.createFromAsset(ctx.getAssets(), ALLER_BOLD);
		FONT_ALLER_BOLD_ITALIC = Typeface.createFromAsset(ctx.getAssets(), ALLER_BOLD_ITALIC);
		FONT_ALLER_LIGHT = Typeface.createFromAsset(ctx.getAssets(), ALLER_LIGHT);
		FONT_ALLER_LIGHT_ITALIC = Typeface.createFromAsset(ctx.getAssets(), ALLER_LIGHT_ITALIC);
	}

	/**
	 * Get Instance of this class
	 * @param inst
	 * @return
	 */
	public synchronized static TextFontsManager getInstance(Context inst) {
		// Synchronized so only one instance is built; the context passed on later calls is
		// ignored.
		if (mINSTANCE == null) {
			mINSTANCE = new TextFontsManager(inst);
		}
		return mINSTANCE;
	}

	/**
	 * Set the typeface
	 * @param txtView
	 * @param font
	 */
	public void setFontType(TextView txtView, Typeface font) {
		txtView.setTypeface(font);
	}

	/**
	 * Set the typeface
	 * @param editText
	 * @param font
	 */
	public void setFontType(EditText editText, Typeface font) {
		editText.setTypeface(font);
	}

	/**
	 * Set the typeface
	 * @param btn
	 * @param font
	 */
	public void setFontType(Button btn, Typeface font) {
		btn.setTypeface(font);
	}
}

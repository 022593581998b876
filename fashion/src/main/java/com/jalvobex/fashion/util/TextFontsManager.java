/*
 * Lazily created singleton that loads six Aller typefaces from the app's assets once and exposes
 * them through public fields for the Aller widget classes. The first getInstance call builds the
 * instance with its context; later calls return it unchanged and ignore their context argument.
 */
package com.jalvobex.fashion.util;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class TextFontsManager {

    private static TextFontsManager mINSTANCE = null;

    /**
     * Asset paths are read only in the constructor, so changing them after the first getInstance
     * call does not change the loaded typefaces.
     */
    public static String ALLER_REGULAR 		= "fonts/Aller_Rg.ttf";
    public static String ALLER_ITALIC 		= "fonts/Aller_It.ttf";
    public static String ALLER_BOLD 		= "fonts/Aller_Bd.ttf";
    public static String ALLER_BOLD_ITALIC	= "fonts/Aller_BdIt.ttf";
    public static String ALLER_LIGHT 		= "fonts/Aller_Lt.ttf";
    public static String ALLER_LIGHT_ITALIC = "fonts/Aller_LtIt.ttf";


    public Typeface FONT_ALLER_REGULAR = null;
    public Typeface FONT_ALLER_ITALIC = null;
    public Typeface FONT_ALLER_BOLD = null;
    public Typeface FONT_ALLER_BOLD_ITALIC = null;
    public Typeface FONT_ALLER_LIGHT = null;
    public Typeface FONT_ALLER_LIGHT_ITALIC = null;
    

    private TextFontsManager(Context ctx) {
        FONT_ALLER_REGULAR 		= Typeface.createFromAsset(ctx.getAssets(), ALLER_REGULAR);
        FONT_ALLER_ITALIC 		= Typeface.createFromAsset(ctx.getAssets(), ALLER_ITALIC);
        FONT_ALLER_BOLD 		= Typeface.createFromAsset(ctx.getAssets(), ALLER_BOLD);
        FONT_ALLER_BOLD_ITALIC 	= Typeface.createFromAsset(ctx.getAssets(), ALLER_BOLD_ITALIC);
        FONT_ALLER_LIGHT 		= Typeface.createFromAsset(ctx.getAssets(), ALLER_LIGHT);
        FONT_ALLER_LIGHT_ITALIC = Typeface.createFromAsset(ctx.getAssets(), ALLER_LIGHT_ITALIC);
    }
    
    /**
     * Synchronized so concurrent first calls cannot create two instances.
     */
    public  static synchronized TextFontsManager getInstance(Context ctx) {
        if (mINSTANCE == null) 
        {
            mINSTANCE = new TextFontsManager(ctx);
        }
        return mINSTANCE;
    }


    /**
     * EditText and Button extend TextView, so all three overloads do the same thing; the one
     * called depends on the argument's declared type.
     */
    public void setFontType(TextView textview, Typeface font) {
        textview.setTypeface(font);
    }

    public void setFontType(EditText editview, Typeface font) {
        editview.setTypeface(font);
    }

    public void setFontType(Button btn, Typeface font) {
        btn.setTypeface(font);
    }
    
    
}

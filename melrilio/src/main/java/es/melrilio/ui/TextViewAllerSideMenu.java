/*
 * Subclass of TextViewAller that adds nothing but its XML constructor, giving drawer rows a view
 * type of their own.
 */
package es.melrilio.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 
 * Text of a side menu (drawer) row, in the Aller font
 */
public class TextViewAllerSideMenu extends TextViewAller {

	public TextViewAllerSideMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

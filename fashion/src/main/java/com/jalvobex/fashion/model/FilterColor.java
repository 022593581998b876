/*
 * Holds the color a user picked in the search filter, as a display name and an id, read from JSON
 * under name and id. The label and search hint come from string resources, and a selection counts
 * only through its id.
 */
package com.jalvobex.fashion.model;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.jalvobex.fashion.R;

import java.io.Serializable;

/**
 * <code>FilterColor</code> is a class
 * to represent the search filter options
 * selected by user about product color.
 **/
public class FilterColor implements Serializable, FilterInterface {
    @SerializedName("name")
    private String selectedColor;
    @SerializedName("id")
    private String selectedColorId;

    /**
     * True only for an id with non-blank text; a name with no id counts as no selection.
     */
    @Override
    public boolean hasSelectedOption() {
        return selectedColorId != null && !"".equals(selectedColorId.trim());
    }

    @Override
    public String getSearchHint(Context context) {
        return context.getString(R.string.filter_product_color_hint);
    }

    @Override
    public String getOptionName(Context context) {
        return context.getString(R.string.filter_product_color);
    }

    @Override
    public String getOptionSelectedValue() {
        return selectedColor;
    }

    /**
     * Declared to return Object, but the value is always the stored id text.
     */
    @Override
    public Object getOptionSelectedId() {
        return selectedColorId;
    }

    @Override
    public void setOptionSelectedValue(Object selectedValue) {
        selectedColor = String.valueOf(selectedValue);
    }

    /**
     * String.valueOf turns a null argument into the text null, which then counts as selected.
     */
    @Override
    public void setOptionSelectedId(Object selectedId) {
        selectedColorId = String.valueOf(selectedId);
    }
}

/*
 * Holds the category a user picked in the search filter, as a display name and an id, read from
 * JSON under name and id. Filter keeps four of these, one per category level, and the label and
 * hint come from string resources.
 */
package com.jalvobex.fashion.model;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.jalvobex.fashion.R;

import java.io.Serializable;

/**
 * <code>FilterCategory</code> is a class
 * to represent the search filter options
 * selected by user about product category.
 **/
public class FilterCategory implements Serializable, FilterInterface {
    @SerializedName("name")
    private String selectedCategory;
    @SerializedName("id")
    private String selectedCategoryId;

    /**
     * True only for an id with non-blank text, whatever the name holds.
     */
    @Override
    public boolean hasSelectedOption() {
        return selectedCategoryId != null && !"".equals(selectedCategoryId.trim());
    }

    @Override
    public String getSearchHint(Context context) {
        return context.getString(R.string.filter_product_category_hint);
    }

    @Override
    public String getOptionName(Context context) {
        return context.getString(R.string.filter_product_category);
    }

    @Override
    public String getOptionSelectedValue() {
        return selectedCategory;
    }

    @Override
    public String getOptionSelectedId() {
        return selectedCategoryId;
    }

    @Override
    public void setOptionSelectedValue(Object selectedValue) {
        selectedCategory = String.valueOf(selectedValue);
    }

    /**
     * String.valueOf stores a numeric id as its text and a null argument as the text null, which
     * hasSelectedOption then treats as a selection.
     */
    @Override
    public void setOptionSelectedId(Object selectedId) {
        selectedCategoryId = String.valueOf(selectedId);
    }
}

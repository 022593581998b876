/*
 * Holds the brand a user picked in the search filter, as a display name and an id, read from JSON
 * under name and id. It answers the FilterInterface calls: the option label and search hint come
 * from string resources, and a selection counts only through its id.
 */
package com.jalvobex.fashion.model;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.jalvobex.fashion.R;

import java.io.Serializable;

/**
 * <code>FilterBrand</code> is a class
 * to represent the search filter options
 * selected by user about product brand.
 **/
public class FilterBrand implements Serializable, FilterInterface {
    @SerializedName("name")
    private String selectedBrand;
    @SerializedName("id")
    private String selectedBrandId;

    /**
     * True only for an id with non-blank text; a name with no id counts as no selection.
     */
    @Override
    public boolean hasSelectedOption() {
        return selectedBrandId != null && !"".equals(selectedBrandId.trim());
    }

    @Override
    public String getSearchHint(Context context) {
        return context.getString(R.string.filter_product_brand_hint);
    }

    @Override
    public String getOptionName(Context context) {
        return context.getString(R.string.filter_product_brand);
    }

    @Override
    public String getOptionSelectedValue() {
        return selectedBrand;
    }

    @Override
    public String getOptionSelectedId() {
        return selectedBrandId;
    }

    @Override
    public void setOptionSelectedValue(Object selectedValue) {
        selectedBrand = String.valueOf(selectedValue);
    }

    /**
     * String.valueOf stores a numeric id as its text and a null argument as the text null, which
     * hasSelectedOption then treats as a selection.
     */
    @Override
    public void setOptionSelectedId(Object selectedId) {
        selectedBrandId = String.valueOf(selectedId);
    }
}

/*
 * Holds the yes/no choice to show only products with free shipping, read from JSON under
 * free_shipping. Value and id are the same Boolean, so the id methods forward to the value
 * methods, and getSearchHint returns empty text.
 */
package com.jalvobex.fashion.model;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.jalvobex.fashion.R;

import java.io.Serializable;

/**
 * <code>FilterFreeShipping</code> is a class
 * to represent the search filter options
 * selected by user about product free shipping.
 **/
public class FilterFreeShipping implements Serializable, FilterInterface {
    @SerializedName("free_shipping")
    private Boolean onlyFreeShipping;

    public FilterFreeShipping() {
    }

    /**
     * Only true counts as selected; null and false do not.
     */
    @Override
    public boolean hasSelectedOption() {
        return onlyFreeShipping != null && onlyFreeShipping;
    }

    @Override
    public String getSearchHint(Context context) {
        return "";
    }

    @Override
    public String getOptionName(Context context) {
        return context.getString(R.string.filter_product_free_shipping);
    }

    @Override
    public Boolean getOptionSelectedValue() {
        return onlyFreeShipping;
    }

    /**
     * Narrows the return type to Boolean and returns the same object as getOptionSelectedValue.
     */
    @Override
    public Boolean getOptionSelectedId() {
        return getOptionSelectedValue();
    }

    /**
     * Accepts only a Boolean; any other type throws ClassCastException, and null throws
     * NullPointerException.
     */
    @Override
    public void setOptionSelectedValue(Object selectedValue) {
        onlyFreeShipping = ((Boolean) selectedValue).booleanValue();
    }

    @Override
    public void setOptionSelectedId(Object selectedId) {
        setOptionSelectedValue(selectedId);
    }
}

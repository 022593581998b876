/*
 * Holds the yes/no choice to show only discounted products, read from JSON under discount. The
 * same Boolean serves as both value and id, so the id methods just forward to the value methods.
 * There is no search hint, so getSearchHint returns empty text.
 */
package com.jalvobex.fashion.model;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.jalvobex.fashion.R;

import java.io.Serializable;

/**
 * <code>FilterDiscounts</code> is a class
 * to represent the search filter options
 * selected by user about product discount.
 **/
public class FilterDiscounts implements Serializable, FilterInterface {
    @SerializedName("discount")
    private Boolean onlyDiscounts;

    public FilterDiscounts() {
    }

    /**
     * Null and false both mean no selection; only true counts.
     */
    @Override
    public boolean hasSelectedOption() {
        return onlyDiscounts != null && onlyDiscounts;
    }

    @Override
    public String getSearchHint(Context context) {
        return "";
    }

    @Override
    public String getOptionName(Context context) {
        return context.getString(R.string.filter_product_discounts);
    }

    @Override
    public Boolean getOptionSelectedValue() {
        return onlyDiscounts;
    }

    @Override
    public Object getOptionSelectedId() {
        return getOptionSelectedValue();
    }

    /**
     * The argument must be a Boolean: any other type throws ClassCastException, and null throws
     * NullPointerException when it is unboxed.
     */
    @Override
    public void setOptionSelectedValue(Object selectedValue) {
        onlyDiscounts = ((Boolean) selectedValue).booleanValue();
    }

    @Override
    public void setOptionSelectedId(Object selectedId) {
        setOptionSelectedValue(selectedId);
    }
}

/*
 * Holds the yes/no choice to show only products with free returns. Unlike the other flag criteria,
 * its field has no SerializedName, so Gson uses the field name. Value and id are the same Boolean,
 * and getSearchHint returns empty text.
 */
package com.jalvobex.fashion.model;

import android.content.Context;

import com.jalvobex.fashion.R;

import java.io.Serializable;

/**
 * <code>FilterFreeReturns</code> is a class
 * to represent the search filter options
 * selected by user about product free return.
 **/
public class FilterFreeReturns implements Serializable, FilterInterface {
    private Boolean onlyFreeReturns;

    public FilterFreeReturns() {
    }

    /**
     * Only true counts as selected; null and false do not.
     */
    @Override
    public boolean hasSelectedOption() {
        return onlyFreeReturns != null && onlyFreeReturns;
    }

    @Override
    public String getSearchHint(Context context) {
        return "";
    }

    @Override
    public String getOptionName(Context context) {
        return context.getString(R.string.filter_product_free_returns);
    }

    @Override
    public Boolean getOptionSelectedValue() {
        return onlyFreeReturns;
    }

    @Override
    public Object getOptionSelectedId() {
        return getOptionSelectedValue();
    }

    /**
     * Accepts only a Boolean; any other type throws ClassCastException, and null throws
     * NullPointerException.
     */
    @Override
    public void setOptionSelectedValue(Object selectedValue) {
        onlyFreeReturns = ((Boolean) selectedValue).booleanValue();
    }

    @Override
    public void setOptionSelectedId(Object selectedId) {
        setOptionSelectedValue(selectedId);
    }
}

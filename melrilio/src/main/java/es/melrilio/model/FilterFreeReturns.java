/*
 * Represents a yes-or-no criterion for products with free returns, storing one Boolean that serves
 * as both value and id. It offers no search hint, so getSearchHint returns an empty string.
 */
package es.melrilio.model;

import android.content.Context;

import es.melrilio.R;

import java.io.Serializable;

public class FilterFreeReturns implements Serializable, FilterInterface {

    private Boolean onlyFreeReturns;

    public boolean hasSelectedOption() {
        // An unset null counts as off, the same as false.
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
    public void setOptionSelectedValue(Object selectedValue) {
        // A null or non-Boolean argument throws, NullPointerException or ClassCastException
        // respectively, and leaves the field unchanged.
        this.onlyFreeReturns = ((Boolean) selectedValue).booleanValue();
    }

    @Override
    public Object getOptionSelectedId() {
        return getOptionSelectedValue();
    }

    @Override
    public void setOptionSelectedId(Object selectedId) {
        // Writes through the value setter, so the same type rules apply to ids.
        setOptionSelectedValue(selectedId);
    }
}

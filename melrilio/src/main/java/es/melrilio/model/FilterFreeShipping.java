/*
 * Represents a yes-or-no criterion for products with free shipping; one Boolean serves as both
 * value and id, and the search hint is always empty.
 */
package es.melrilio.model;

import android.content.Context;

import es.melrilio.R;

import java.io.Serializable;

public class FilterFreeShipping implements Serializable, FilterInterface {

    private Boolean onlyFreeShipping;

    public boolean hasSelectedOption() {
        // Null is treated as off; only a stored true makes the criterion active.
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

    @Override
    public void setOptionSelectedValue(Object selectedValue) {
        // Unboxing means null throws NullPointerException, and a value that is not a Boolean
        // throws ClassCastException.
        this.onlyFreeShipping = ((Boolean) selectedValue).booleanValue();
    }

    @Override
    public Boolean getOptionSelectedId() {
        // Narrows the return type to Boolean and simply returns the value, so id and value cannot
        // differ.
        return getOptionSelectedValue();
    }

    @Override
    public void setOptionSelectedId(Object selectedId) {
        setOptionSelectedValue(selectedId);
    }
}

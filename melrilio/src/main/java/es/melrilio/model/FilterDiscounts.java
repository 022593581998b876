/*
 * Represents a yes-or-no criterion for discounted products only. Value and id are the same
 * Boolean, so both setter pairs write the one field, and the criterion has no search hint, only an
 * empty string.
 */
package es.melrilio.model;

import android.content.Context;

import es.melrilio.R;

import java.io.Serializable;

public class FilterDiscounts implements Serializable, FilterInterface {

    private Boolean onlyDiscounts;

    public boolean hasSelectedOption() {
        // Null and false both mean inactive; only true turns the criterion on.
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
    public void setOptionSelectedValue(Object selectedValue) {
        // The argument must be a Boolean: null throws NullPointerException when unboxed and any
        // other type throws ClassCastException.
        this.onlyDiscounts = ((Boolean) selectedValue).booleanValue();
    }

    @Override
    public Object getOptionSelectedId() {
        // Delegating to the value keeps id and value identical.
        return getOptionSelectedValue();
    }

    @Override
    public void setOptionSelectedId(Object selectedId) {
        setOptionSelectedValue(selectedId);
    }
}

package com.jalvobex.fashion.model;

import android.content.Context;

/**
 * <code>FilterInterface</code> is an interface
 * for representing the different criterias of the filter.
 **/
public interface FilterInterface {

    /**
     * Implementations base this on the id, or for Boolean criteria on a true value.
     */
    public boolean hasSelectedOption();

    public String getSearchHint(Context context);

    public String getOptionName(Context context);

    public Object getOptionSelectedValue();

    public Object getOptionSelectedId();

    /**
     * Value and id are untyped Objects; each implementation converts or casts them itself.
     */
    public void setOptionSelectedValue(Object value);

    public void setOptionSelectedId(Object id);
}

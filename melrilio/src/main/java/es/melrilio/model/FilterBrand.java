/*
 * Keeps one brand selection as a display name and an id, both stored as strings, and takes its
 * label and search hint from Android string resources. The brand counts as selected by its id
 * alone.
 */
package es.melrilio.model;

import android.content.Context;

import es.melrilio.R;

import java.io.Serializable;

public class FilterBrand implements Serializable, FilterInterface {

    private String selectedBrand;

    private String selectedBrandId;

    /**
     * True only when the id is non-null and has text after trimming, so " " gives false and a name
     * set without an id reads as unselected.
     */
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
    public void setOptionSelectedValue(Object selectedValue) {
        this.selectedBrand = String.valueOf(selectedValue);
    }

    @Override
    public String getOptionSelectedId() {
        return selectedBrandId;
    }

    @Override
    public void setOptionSelectedId(Object selectedId) {
        // String.valueOf(null) stores the text "null", which the check above treats as a selected
        // id.
        this.selectedBrandId = String.valueOf(selectedId);
    }
}

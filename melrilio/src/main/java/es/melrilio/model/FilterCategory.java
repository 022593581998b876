/*
 * Holds the selection for one category level as a name and an id, with label and hint text taken
 * from string resources. Filter keeps three of these, one per level.
 */
package es.melrilio.model;

import android.content.Context;

import es.melrilio.R;

import java.io.Serializable;

public class FilterCategory implements Serializable, FilterInterface {

    private String selectedCategory;

    private String selectedCategoryId;

    public boolean hasSelectedOption() {
        // Only the id decides the result; a name with a null or blank id reads as unselected.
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
    public void setOptionSelectedValue(Object selectedValue) {
        this.selectedCategory = String.valueOf(selectedValue);
    }

    @Override
    public String getOptionSelectedId() {
        return selectedCategoryId;
    }

    @Override
    public void setOptionSelectedId(Object selectedId) {
        // Any argument is stored as its String.valueOf text, so a number 12 becomes "12" and null
        // becomes "null".
        this.selectedCategoryId = String.valueOf(selectedId);
    }
}

/*
 * Keeps a color selection as a name and an id string, with localized label and hint, and reports
 * it as selected only when the id has text.
 */
package es.melrilio.model;

import android.content.Context;

import es.melrilio.R;

import java.io.Serializable;

public class FilterColor implements Serializable, FilterInterface {

    private String selectedColor;

    private String selectedColorId;

    public boolean hasSelectedOption() {
        // A blank id such as "  " trims to empty and gives false.
        return selectedColorId != null && !"".equals(selectedColorId.trim());
    }

    @Override
    public String getSearchHint(Context context) {
        return context.getString(R.string.filter_product_color_hint);
    }

    @Override
    public String getOptionName(Context context) {
        return context.getString(R.string.filter_product_color);
    }

    @Override
    public String getOptionSelectedValue() {
        return selectedColor;
    }

    @Override
    public void setOptionSelectedValue(Object selectedValue) {
        this.selectedColor = String.valueOf(selectedValue);
    }

    @Override
    public Object getOptionSelectedId() {
        // Returns the stored String typed as Object, as the interface declares, so a caller
        // wanting text must cast it or call toString.
        return selectedColorId;
    }

    @Override
    public void setOptionSelectedId(Object selectedId) {
        this.selectedColorId = String.valueOf(selectedId);
    }
}

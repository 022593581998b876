/*
 * Holds a shop selection as a name and an id, with label and hint text from string resources.
 * Unlike brand, category and color, the shop counts as selected by its name rather than its id,
 * and its name setter keeps null as null.
 */
package es.melrilio.model;

import android.content.Context;

import es.melrilio.R;

import java.io.Serializable;

public class FilterShop implements Serializable, FilterInterface {

    private String selectedShop;

    private String selectedShopId;

    public boolean hasSelectedOption() {
        // Checks the name only, so a shop with just an id set, or a blank name like "  ", reads as
        // unselected.
        return selectedShop != null && !"".equals(selectedShop.trim());
    }

    @Override
    public String getSearchHint(Context context) {
        return context.getString(R.string.filter_product_shop_hint);
    }

    @Override
    public String getOptionName(Context context) {
        return context.getString(R.string.filter_product_shop);
    }

    @Override
    public String getOptionSelectedValue() {
        return selectedShop;
    }

    @Override
    public void setOptionSelectedValue(Object selectedValue) {
        // A null value clears the shop, so it no longer counts as selected.
        this.selectedShop = selectedValue == null ? null : String.valueOf(selectedValue);

    }

    @Override
    public Object getOptionSelectedId() {
        return selectedShopId;
    }

    @Override
    public void setOptionSelectedId(Object selectedId) {
        // Unlike the name setter, a null here is stored as the text "null".
        this.selectedShopId = String.valueOf(selectedId);
    }
}

/*
 * Callbacks the filter list fires when a row is tapped, one per criterion; for price, the tapped
 * tier is passed along.
 */
package es.melrilio.activities.products;

import es.melrilio.model.FilterPrice.PriceTier;

public interface OnFilterChangeListener {
    public void onCategorySelected();
    public void onBrandSelected();
    public void onColorSelected();
    public void onShopSelected();
    public void onDiscountsSelected();
    public void onFreeShippingSelected();
    public void onFreeReturnsSelected();
    public void onPriceSelected(PriceTier selectedPriceTier);
}

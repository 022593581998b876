/*
 * Callbacks the filter adapter fires when the user taps a criterion row or picks a price tier.
 */
package com.jalvobex.fashion.activities.products;

import com.jalvobex.fashion.model.FilterPrice;

public interface OnFilterChangeListener {
  void onCategorySelected();
  void onColorSelected();
  void onBrandSelected();
  void onShopSelected();
  void onDiscountsSelected();
  void onFreeShippingSelected();
  void onPriceSelected(FilterPrice.PriceInterval selectedPriceTier);
}

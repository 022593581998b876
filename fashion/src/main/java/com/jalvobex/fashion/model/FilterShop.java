/*
 * Shop filter that Gson fills from the JSON keys "id" and "name". The name is the selected value
 * and the id is the selected id; both setters store their argument's string form.
 */
package com.jalvobex.fashion.model;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.jalvobex.fashion.R;

import java.io.Serializable;

public class FilterShop implements Serializable, FilterInterface {
	@SerializedName("id")
	private String selectedShopId;
	@SerializedName("name")
	private String selectedShop;

	public boolean hasSelectedOption() {
		// A null name counts as no selection, and so does a blank one such as "  ".
		return selectedShop != null && !"".equals(selectedShop.trim());
	}

	public String getSearchHint(Context context) {
		return context.getString(R.string.filter_product_shop_hint);
	}

	public String getOptionName(Context context) {
		return context.getString(R.string.filter_product_shop);
	}

	public String getOptionSelectedValue() {
		return selectedShop;
	}

	public void setOptionSelectedValue(Object selectedValue) {
		selectedShop = String.valueOf(selectedValue);
	}

	public Object getOptionSelectedId() {
		return selectedShopId;
	}

	public void setOptionSelectedId(Object selectedId) {
		selectedShopId = String.valueOf(selectedId);
	}
}

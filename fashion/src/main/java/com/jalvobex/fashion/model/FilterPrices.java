/*
 * Price range filter whose bounds Gson reads from the JSON keys "min" and "max". The no-arg
 * constructor presets 1 to 500, and the other constructor takes both bounds. As a FilterInterface
 * it returns itself as the selected value, copies bounds in from another FilterPrices, always
 * reports a selection and ignores ids.
 */
package com.jalvobex.fashion.model;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.jalvobex.fashion.R;

import java.io.Serializable;

@SuppressWarnings("serial")
public class FilterPrices implements Serializable, FilterInterface {
	/**
	 * Defaults used by the no-arg constructor, so a fresh filter spans 1 to 500.
	 */
	private static final float	MIN_PRICE_DEFAULT	= 1;
	private static final float	MAX_PRICE_DEFAULT	= 500;

	@SerializedName("min")
	private float				min_price;
	@SerializedName("max")
	private float				max_price;

	public FilterPrices() {
		min_price = MIN_PRICE_DEFAULT;
		max_price = MAX_PRICE_DEFAULT;
	}

	public FilterPrices(float min_price, float max_price) {
		this.max_price = max_price;
		this.min_price = min_price;
	}

	public float getMin_price() {
		return min_price;
	}

	public void setMin_price(float min_price) {
		this.min_price = min_price;
	}

	public float getMax_price() {
		return max_price;
	}

	public void setMax_price(float max_price) {
		this.max_price = max_price;
	}

	/**
	 * Equal only when the class is the same and both bounds match exactly; e.g. 1–500 equals
	 * another 1–500 but not 1–499.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		FilterPrices other = (FilterPrices) obj;
		if (min_price != other.min_price)
			return false;
		if (max_price != other.max_price)
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "Brand [min=" + min_price + ", max=" + max_price + "]";
	}

	public boolean hasSelectedOption() {
		return true;
	}

	public String getOptionName(Context context) {
		return context.getString(R.string.filter_product_price);
	}

	public String getSearchHint(Context context) {
		return "";
	}

	public Object getOptionSelectedValue() {
		return this;
	}

	public void setOptionSelectedValue(Object selectedValue) {
		// Copies the two bounds instead of keeping the argument, so later changes to that object
		// do not reach this filter; other types are ignored.
		if (selectedValue instanceof FilterPrices) {
			this.min_price = ((FilterPrices) selectedValue).getMin_price();
			this.max_price = ((FilterPrices) selectedValue).getMax_price();
		}
	}

	public Object getOptionSelectedId() {
		return 0;
	}

	public void setOptionSelectedId(Object selectedId) {
	}
}

/*
 * Price filter that holds its selection as a nested PriceInterval, starting open from 0 to
 * Double.MAX_VALUE. As a FilterInterface it always reports a selection, takes its label from a
 * string resource, and ignores ids.
 */
package com.jalvobex.fashion.model;

import android.content.Context;

import com.jalvobex.fashion.R;

import java.io.Serializable;

public class FilterPrice implements Serializable, FilterInterface {
	private final static double MIN_VALUE = 0;
	private final static double MAX_VALUE = Double.MAX_VALUE;
	
	/**
	 * getOptionSelectedValue hands out this object itself, so a caller that edits it changes the
	 * filter.
	 */
	PriceInterval priceInterval = new PriceInterval(MIN_VALUE, MAX_VALUE);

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
		return priceInterval;		
	}
	
	public void setOptionSelectedValue(Object selectedValue) {
		// Anything other than a PriceInterval, null included, leaves the current interval
		// unchanged.
		if (selectedValue instanceof PriceInterval)
			this.priceInterval = (PriceInterval) selectedValue;
	}
	
	public Object getOptionSelectedId() {
		// The id is always 0, and setOptionSelectedId stores nothing.
		return 0;
	}

	public void setOptionSelectedId(Object selectedId) {
	}

	public static class PriceInterval implements Serializable {
		private double min_price;
		private double max_price;
		
		public PriceInterval(double min, double max) {
			this.min_price = min;
			this.max_price = max;
		}
		
		public double getMin_price() {
			return min_price;
		}

		public void setMin_price(int min_price) {
			this.min_price = min_price;
		}

		public double getMax_price() {
			return max_price;
		}

		public void setMax_price(int max_price) {
			this.max_price = max_price;
		}		
	}
}

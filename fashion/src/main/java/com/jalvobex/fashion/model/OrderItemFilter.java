/*
 * Defines three ordering choices, each pairing a string resource for its title with an integer
 * key; toOrderItembyKey turns a stored key back into its choice.
 */
package com.jalvobex.fashion.model;

import com.jalvobex.fashion.R;

public enum OrderItemFilter {
	DISCOUNT(R.string.order_by_discount, 0), 
	END_DATE(R.string.order_by_end_date, 1), 
	DISCARD(R.string.order_discard, 2);

	private int titleId;
	/**
	 * Each constant has its own key, so the lookup never meets two matches.
	 */
	private int orderItemKey;

	OrderItemFilter(int id, int key) {
		this.titleId = id;
		this.orderItemKey = key;
	}

	public int getTitleId() {
		return titleId;
	}

	private int getOrderItemKey() {
		return orderItemKey;
	}

	/**
	 * Keys 0 to 2 map in declaration order. Any other key returns DISCARD.
	 */
	public static OrderItemFilter toOrderItembyKey(int key) {
		for (OrderItemFilter orderItemFilter : OrderItemFilter.values()) {
			if (orderItemFilter.getOrderItemKey() == key)
				return orderItemFilter;
		}

		// A non-null value is returned even for an unknown key such as 3 or -1.
		return DISCARD;
	}
}

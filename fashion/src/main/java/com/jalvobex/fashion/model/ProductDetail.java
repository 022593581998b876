/*
 * Wrapper for the product details answer; getProduct returns null when the JSON has no "product"
 * key.
 */
package com.jalvobex.fashion.model;

import com.google.gson.annotations.SerializedName;

/**
 * The product details answer: the product under the "product" key.
 */
public class ProductDetail {
	@SerializedName("product")
	private Product	product;

	public Product getProduct() {
		return product;
	}
}

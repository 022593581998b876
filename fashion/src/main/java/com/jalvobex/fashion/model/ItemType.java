/*
 * The three kinds of item: offer, catalog and product.
 */
package com.jalvobex.fashion.model;

public enum ItemType {
	OFFER,
	CATALOG,
	PRODUCT;
}

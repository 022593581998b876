/*
 * A product's shop as parsed from JSON; only the name has a getter, the id does not.
 */
package com.jalvobex.fashion.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@SuppressWarnings("serial")
public class ProductShop implements Serializable {
	@SerializedName("id")
	protected int		id;

	@SerializedName("name")
	protected String	name;

	public String getName() {
		return name;
	}
}

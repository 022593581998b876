/*
 * Gson maps each option from its JSON keys. The setters let code change the id, name and count
 * after parsing, for example to build the -1 row.
 */
package com.jalvobex.fashion.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One option of a filter dimension (a category, colour, brand or shop) with how many products
 * it holds. A count of -1 marks the "all of the parent category" row.
 */
@SuppressWarnings("serial")
public class FilterResult implements Serializable {
	/**
	 * Boxed, so a missing or null id stays null instead of becoming 0; code that unboxes it must
	 * check for null first.
	 */
	@SerializedName("id")
	private Integer	id;

	@SerializedName("name")
	private String	name;

	@SerializedName("count")
	private int		count;

	/**
	 * Left false when the JSON has no "more_subcategories" key.
	 */
	@SerializedName("more_subcategories")
	private boolean	moreSubcategories;

	/**
	 * "#RRGGBB" for colours, null for the other dimensions.
	 */
	@SerializedName("hex_color")
	private String	hexColor;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public boolean isMoreSubcategories() {
		return moreSubcategories;
	}

	public String getHexColor() {
		return hexColor;
	}
}

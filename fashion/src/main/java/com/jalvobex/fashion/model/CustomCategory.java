/*
 * Maps one curated category from JSON, and its nested filter object is turned into a search Filter
 * on demand.
 */
package com.jalvobex.fashion.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A curated category of the search tab: a name, an image and the filter it stands for.
 */
@SuppressWarnings("serial")
public class CustomCategory implements Serializable {
	@SerializedName("id")
	private int						id;

	@SerializedName("name")
	private String					name;

	@SerializedName("image_url")
	private String					imageUrl;

	@SerializedName("filter")
	private CustomCategoryFilter	filter;

	public String getName() {
		return name;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	/**
	 * A new Filter built from the category's filter keys.
	 */
	public Filter getFilter() {
		// A new Filter on every call; if the JSON had no "filter" key the field is null and this
		// call throws NullPointerException.
		return filter.filterize();
	}
}

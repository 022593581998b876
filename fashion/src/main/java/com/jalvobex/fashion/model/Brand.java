/*
 * Maps one brand object from the API's JSON by its key names, with the nested last_active_item
 * object parsed into lastActiveItem.
 */
package com.jalvobex.fashion.model;

import com.google.gson.annotations.SerializedName;

/**
 * A brand with its newest offer and catalog. No accessors; Gson fills the fields.
 */
public class Brand {
	@SerializedName("id")
	protected int				id;

	@SerializedName("name")
	protected String			name;

	@SerializedName("original_image_url")
	protected String			originalImageUrl;

	@SerializedName("last_active_item")
	protected LastActiveItem	lastActiveItem;
}

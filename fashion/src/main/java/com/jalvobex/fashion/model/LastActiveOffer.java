/*
 * Maps only the id of the JSON object it is read from.
 */
package com.jalvobex.fashion.model;

import com.google.gson.annotations.SerializedName;

/**
 * No accessors; Gson fills the id.
 */
public class LastActiveOffer {
	@SerializedName("id")
	protected int	id;
}

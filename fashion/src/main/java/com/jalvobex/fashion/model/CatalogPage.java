/*
 * Holds the image URL of one page; being Serializable, it can be put into an Intent or Bundle.
 */
package com.jalvobex.fashion.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One page of a catalog. No accessors; Gson fills the field.
 */
@SuppressWarnings("serial")
public class CatalogPage implements Serializable {
	@SerializedName("original_image_url")
	protected String	originalImageUrl;
}

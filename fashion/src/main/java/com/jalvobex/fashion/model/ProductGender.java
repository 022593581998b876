/*
 * Serializable, so it can go into a Bundle; its protected fields are read only from the same
 * package or subclasses.
 */
package com.jalvobex.fashion.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * No accessors; Gson fills the fields ("female" / "male").
 */
@SuppressWarnings("serial")
public class ProductGender implements Serializable {
	@SerializedName("id")
	protected int		id;

	@SerializedName("name")
	protected String	name;
}

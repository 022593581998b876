/*
 * Suggestion with an id and a title, read by Gson from "id" and "title".
 */
package com.jalvobex.fashion.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Suggestion implements Serializable {
	@SerializedName("id")
	protected int id;
	
	@SerializedName("title")
	protected String title;
}

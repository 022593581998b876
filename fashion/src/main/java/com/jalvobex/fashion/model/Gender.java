/*
 * Three gender choices, each with a title string resource and two keys: one used with products and
 * one with items. The static lookups match a key without regard to case and fall back to ALL.
 */
package com.jalvobex.fashion.model;

import com.jalvobex.fashion.R;

public enum Gender {
	ALL(R.string.drawer_filter_all_offers, "all", "AMBOS"), 
	WOMAN(R.string.drawer_filter_woman, "female", "MUJER"), 
	MAN(R.string.drawer_filter_man, "male", "HOMBRE");

	private int titleId;
	private String productGenderKey;
	private String itemGenderKey;

	Gender(int id, String productGenderKey, String itemGenderKey) {
		this.titleId = id;
		this.productGenderKey = productGenderKey;
		this.itemGenderKey = itemGenderKey;
	}

	public int getTitleId() {
		return titleId;
	}
	
	private String getProductGenderKey() {
		return productGenderKey;
	}
	
	private String getItemGenderKey() {
		return itemGenderKey;
	}
	
	public static Gender toProductGenderByKey(String key) {
		for (Gender gender : Gender.values()) {
			// No match, a null key included, returns ALL; e.g. "Female" gives WOMAN, while "MUJER"
			// gives ALL here but WOMAN from toItemGenderByKey.
			if (gender.getProductGenderKey().equalsIgnoreCase(key)) return gender;
		}
		
		return ALL;
	}

	public static Gender toItemGenderByKey(String key) {
		for (Gender gender : Gender.values()) {
			if (gender.getItemGenderKey().equalsIgnoreCase(key)) return gender;
		}
		
		return ALL;
	}

	@Override
	public String toString() {
		// Prints the product key, e.g. WOMAN as "female".
		return getProductGenderKey();
	}
}

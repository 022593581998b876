/*
 * Store-type filter choices, each with a title string resource and a numeric key 0, 1 or 2 that
 * toStoreTypebyKey maps back.
 */
package com.jalvobex.fashion.model;

import com.jalvobex.fashion.R;

public enum StoreTypeFilter {
	ONLINE(R.string.buy_online, 0), 
	TIENDA(R.string.buy_in_store, 1), 
	TODAS(R.string.buy_all, 2);

	/**
	 * These spell the names of ItemStoreType constants, so ItemStoreType.toItemStoreType maps them
	 * straight back.
	 */
	public static final String TIENDA_ONLINE = "TIENDA_ONLINE";
	public static final String SOLO_ONLINE = "SOLO_ONLINE";
	public static final String SOLO_TIENDA = "SOLO_TIENDA";

	private int titleId;
	private int storeTypeKey;

	StoreTypeFilter(int id, int key) {
		this.titleId = id;
		this.storeTypeKey = key;
	}

	public int getTitleId() {
		return titleId;
	}

	private int getStoreTypeKey() {
		return storeTypeKey;
	}

	public static StoreTypeFilter toStoreTypebyKey(int key) {
		for (StoreTypeFilter storeType : StoreTypeFilter.values()) {
			if (storeType.getStoreTypeKey() == key)
				return storeType;
		}

		// Any key other than 0, 1 or 2 falls back to TODAS.
		return TODAS;
	}
}

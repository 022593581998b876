/*
 * Maps the filter dialog's integer keys to constants through a linear search over values(), each
 * constant keeping its key in a field.
 */
package es.melrilio.model;

/**
 * Store-type filter of offers and catalogs, with the keys of the filter dialog (0 to 2).
 */
public enum StoreTypeFilter {
	ONLINE(0),
	TIENDA(1),
	TODAS(2);

	private int storeTypeKey;

	StoreTypeFilter(int key) {
		this.storeTypeKey = key;
	}

	/**
	 * Private, because only toStoreTypebyKey reads the key.
	 */
	private int getStoreTypeKey() {
		return storeTypeKey;
	}

	/**
	 * An unknown key returns TODAS.
	 */
	public static StoreTypeFilter toStoreTypebyKey(int key) {
		for (StoreTypeFilter storeType : StoreTypeFilter.values()) {
			if (storeType.getStoreTypeKey() == key)
				return storeType;
		}

		// For example, toStoreTypebyKey(5) matches no constant and gives TODAS, the same result as
		// key 2.
		return TODAS;
	}
}

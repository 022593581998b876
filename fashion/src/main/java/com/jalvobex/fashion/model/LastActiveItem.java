/*
 * Holds the last active offer and the last active catalog, which Gson reads from the keys
 * "last_active_offer" and "last_active_catalog", with plain getters and setters.
 */
package com.jalvobex.fashion.model;

import com.google.gson.annotations.SerializedName;

public class LastActiveItem {

	@SerializedName("last_active_offer")
	private LastActiveOffer lastActiveOffer;
	
	@SerializedName("last_active_catalog")
	private LastActiveCatalog lastActiveCatalog;
	
	public LastActiveItem() {
		
	}
	
	public LastActiveOffer getLastActiveOffer() {
		return lastActiveOffer;
	}
	
	public void setLastActiveOffer(LastActiveOffer lastActiveOffer) {
		this.lastActiveOffer = lastActiveOffer;
	}
	
	public LastActiveCatalog getLastActiveCatalog() {
		return lastActiveCatalog;
	}
	
	public void setLastActiveCatalog(LastActiveCatalog lastActiveCatalog) {
		this.lastActiveCatalog = lastActiveCatalog;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		// Only the class is compared, so any two LastActiveItem objects are equal whatever offer
		// and catalog they hold.
		return true;
	}

	@Override
	public String toString() {
		// Fixed text that shows none of the held values.
		return "LastActiveItem [id=-1]";
	}

}

/*
 * Base of the offer, catalog and product models. Gson fills the fields from their JSON names, and
 * the getters expose them. After parsing, only the favorite flag, the favorite count and the item
 * type can be changed. equals and hashCode both use only the id, so an item stays findable in hash
 * sets and maps when its favorite state changes, and two parsed copies of the same item count as
 * one.
 */
package com.jalvobex.fashion.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

/**
 * Fields shared by offers, catalogs and products, mapped from JSON by Gson. Two items are equal
 * when they have the same id.
 */
@SuppressWarnings("serial")
public class Item implements Serializable {
	@SerializedName("id")
	protected int					id;

	@SerializedName("brand_id")
	protected int					brandId;

	@SerializedName("brand_name")
	protected String				brandName;

	@SerializedName("title")
	protected String				title;

	@SerializedName("short_description")
	protected String				shortDescription;

	@SerializedName("description")
	protected String				description;

	@SerializedName("locations")
	protected String				locations;

	@SerializedName("shipping")
	protected String				shipping;

	@SerializedName("url")
	protected String				url;

	@SerializedName("original_image_url")
	protected String				originalImageUrl;

	@SerializedName("brand_logo_url")
	protected String				brandLogoUrl;

	@SerializedName("image_width")
	protected int					imageWidth;

	@SerializedName("image_height")
	protected int					imageHeight;

	@SerializedName("start_date")
	protected Date					startDate;

	@SerializedName("end_date")
	protected Date					endDate;

	@SerializedName("discount")
	protected int					discount;

	/**
	 * Kept as the raw string, and getItemStoreType converts it again on every call.
	 */
	@SerializedName("store_type")
	protected String				storeType;

	/**
	 * This key holds the user's flag, while "favorite" below holds the count. The two setFavorite
	 * overloads are chosen by argument type: boolean for the flag, int for the count.
	 */
	@SerializedName("is_favorite")
	protected boolean				isFavorite;

	/**
	 * How many users keep this item as a favorite.
	 */
	@SerializedName("favorite")
	protected int					favorite;

	/**
	 * Not in the JSON; set by the session after parsing.
	 */
	protected ItemType				itemType;

	public int getId() {
		return id;
	}

	public int getBrandId() {
		return brandId;
	}

	public String getBrandName() {
		return brandName;
	}

	public String getTitle() {
		return title;
	}

	public String getShortDescription() {
		return shortDescription;
	}

	public String getDescription() {
		return description;
	}

	public String getLocations() {
		return locations;
	}

	public String getShipping() {
		return shipping;
	}

	public String getUrl() {
		return url;
	}

	public String getOriginalImageUrl() {
		return originalImageUrl;
	}

	public String getBrandLogoUrl() {
		return brandLogoUrl;
	}

	public int getImageWidth() {
		return imageWidth;
	}

	public int getImageHeight() {
		return imageHeight;
	}

	public Date getStartDate() {
		return startDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public int getiDiscount() {
		return discount;
	}

	public ItemStoreType getItemStoreType() {
		return ItemStoreType.toItemStoreType(storeType);
	}

	public void setItemType(ItemType itemType) {
		this.itemType = itemType;
	}

	public boolean isFavorite() {
		return isFavorite;
	}

	public void setFavorite(boolean isFavorite) {
		this.isFavorite = isFavorite;
	}

	public int getFavorite() {
		return favorite;
	}

	public void setFavorite(int favorite) {
		this.favorite = favorite;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// getClass rather than instanceof, so an Offer and a Catalog with the same id are never
		// equal.
		if (obj == null || getClass() != obj.getClass())
			return false;
		return id == ((Item) obj).id;
	}

	@Override
	public int hashCode() {
		// The id itself is the hash, which matches equals comparing only ids.
		return id;
	}
}

/*
 * Holds the shared record for offers, catalogs and products that Gson fills from the API;
 * subclasses inherit the protected fields directly. Identity rests on the id alone together with
 * the concrete class, which lets updateFrom refresh an item already held in a set or map from a
 * newer copy without changing its identity. Store type and gender are kept as the raw strings
 * received and turned into enums on every read.
 */
package es.melrilio.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

/**
 * Common data of offers, catalogs and products, read by Gson from the shop API. Two items are
 * equal when they have the same id and class.
 */
public class Item implements Serializable {

    @SerializedName("id")
    protected int id;

    @SerializedName("brand_id")
    protected int brandId;

    @SerializedName("brand_name")
    protected String brandName;

    @SerializedName("title")
    protected String title;

    @SerializedName("short_description")
    protected String shortDescription;

    @SerializedName("description")
    protected String description;

    @SerializedName("locations")
    protected String locations;

    @SerializedName("shipping")
    protected String shipping;

    @SerializedName("url")
    protected String url;

    @SerializedName("original_image_url")
    protected String originalImageUrl;

    @SerializedName("brand_logo_url")
    protected String brandLogoUrl;

    @SerializedName("image_width")
    protected int imageWidth;

    @SerializedName("image_height")
    protected int imageHeight;

    @SerializedName("start_date")
    protected Date startDate;

    @SerializedName("end_date")
    protected Date endDate;

    @SerializedName("discount")
    protected int discount;

    @SerializedName("store_type")
    protected String storeType;

    @SerializedName("gender")
    protected String gender;

    /**
     * "is_favorite" and "favorite" are two separate JSON keys with separate setters; nothing in
     * this class keeps the boolean and the int in step.
     */
    @SerializedName("is_favorite")
    protected boolean isFavorite;

    @SerializedName("favorite")
    protected int favorite;

    protected ItemType itemType;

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

    public int getDiscount() {
        return discount;
    }

    /**
     * Never null: an unknown or missing store type reads as CUPON.
     */
    public ItemStoreType getItemStoreType() {
        return ItemStoreType.toItemStoreType(storeType);
    }

    /**
     * Never null: an unknown or missing gender reads as ALL.
     */
    public Gender getGender() {
        return Gender.toItemGenderByKey(gender);
    }

    /**
     * The raw value as received, which may be null or unknown, unlike getGender, which always maps
     * it to an enum constant.
     */
    public String getGenderAsString() {
        return gender;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    /**
     * The two setFavorite overloads write different fields: a boolean argument sets isFavorite, an
     * int argument sets favorite.
     */
    public void setFavorite(boolean isFavorite) {
        this.isFavorite = isFavorite;
    }

    public int getFavorite() {
        return favorite;
    }

    public void setFavorite(int favorite) {
        this.favorite = favorite;
    }

    public void setItemType(ItemType itemType) {
        this.itemType = itemType;
    }

    /**
     * Copies the data of another item with the same id into this one.
     */
    public void updateFrom(Item other) {
        // id is never copied, so equals and hashCode give the same results afterwards; every other
        // field is copied as it is, nulls included.
        brandId = other.brandId;
        brandName = other.brandName;
        title = other.title;
        shortDescription = other.shortDescription;
        description = other.description;
        locations = other.locations;
        shipping = other.shipping;
        url = other.url;
        originalImageUrl = other.originalImageUrl;
        brandLogoUrl = other.brandLogoUrl;
        imageWidth = other.imageWidth;
        imageHeight = other.imageHeight;
        startDate = other.startDate;
        endDate = other.endDate;
        discount = other.discount;
        storeType = other.storeType;
        gender = other.gender;
        isFavorite = other.isFavorite;
        favorite = other.favorite;
        // itemType comes from setItemType, not from the JSON, so a copy that was never given a
        // type leaves this item's type in place.
        if (other.itemType != null) {
            itemType = other.itemType;
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        // Comparing getClass instead of using instanceof means items of two different subclasses
        // with the same id are not equal, and equality stays symmetric.
        if (obj == null || getClass() != obj.getClass())
            return false;
        return id == ((Item) obj).id;
    }

    @Override
    public int hashCode() {
        // Consistent with equals: equal items share an id and so a hash; items of different
        // classes with the same id share a hash but are still told apart by equals.
        return id;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " [id=" + id + ", title=" + title + ", gender=" + gender + "]";
    }
}

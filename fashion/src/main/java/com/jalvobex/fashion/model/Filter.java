/*
 * Holds every criterion of a product search: four category levels, color, brand, shop, the
 * discount and free shipping flags, a price range and a free text term, plus featured and
 * favorites marks. Gson maps each field to its JSON key, and the class is Serializable so it can
 * be passed as a whole. Each criterion starts as an empty instance, so its getter returns a usable
 * object until a setter replaces it.
 */
package com.jalvobex.fashion.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * <code>Filter</code> is a class
 * to represent the search filter option selected by user.
 **/
public class Filter implements Serializable {

    /**
     * A fixed count returned by getCriteriaCount; it is not computed from the fields below.
     */
    private static final int VISUAL_CRITERIAS_COUNT = 7;
    @SerializedName("category_1")
    private FilterCategory firstCategory = new FilterCategory();
    @SerializedName("category_2")
    private FilterCategory secondCategory = new FilterCategory();
    @SerializedName("category_3")
    private FilterCategory thirdCategory = new FilterCategory();
    @SerializedName("category_4")
    private FilterCategory fourthCategory = new FilterCategory();
    /**
     * Null until set; unlike the criteria, it has no empty default.
     */
    @SerializedName("term")
    private String term;
    @SerializedName("color")
    private FilterColor color = new FilterColor();
    @SerializedName("product_brand")
    private FilterBrand brand = new FilterBrand();
    @SerializedName("product_shop")
    private FilterShop shop = new FilterShop();
    @SerializedName("discount")
    private FilterDiscounts discounts = new FilterDiscounts();
    @SerializedName("free_shipping")
    private FilterFreeShipping freeShipping = new FilterFreeShipping();
    @SerializedName("prices")
    private FilterPrices price = new FilterPrices();
    /**
     * Has no SerializedName, so Gson uses the field name; null means the mark was never set, which
     * differs from false.
     */
    private Boolean featured;
    /**
     * Also nullable, and null again means not set.
     */
    @SerializedName("favorites")
    private Boolean favorites;

    /**
     * Returns the constant whatever criteria are set; it does not count the selected options.
     */
    public int getCriteriaCount() {
        return VISUAL_CRITERIAS_COUNT;
    }

    public FilterCategory getFirstCategory() {
        return firstCategory;
    }

    public void setFirstCategory(FilterCategory firstCategory) {
        this.firstCategory = firstCategory;
    }

    public FilterCategory getSecondCategory() {
        return secondCategory;
    }

    public void setSecondCategory(FilterCategory secondCategory) {
        this.secondCategory = secondCategory;
    }

    public FilterCategory getThirdCategory() {
        return thirdCategory;
    }

    public void setThirdCategory(FilterCategory thirdCategory) {
        this.thirdCategory = thirdCategory;
    }

    public FilterCategory getFourthCategory() {
        return fourthCategory;
    }

    public void setFourthCategory(FilterCategory fourthCategory) {
        this.fourthCategory = fourthCategory;
    }

    public FilterColor getColor() {
        return color;
    }

    public void setColor(FilterColor color) {
        this.color = color;
    }

    public FilterBrand getBrand() {
        return brand;
    }

    public void setBrand(FilterBrand brand) {
        this.brand = brand;
    }

    public FilterShop getShop() {
        return shop;
    }

    public void setShop(FilterShop shop) {
        this.shop = shop;
    }

    public FilterDiscounts getDiscounts() {
        return discounts;
    }

    public void setDiscounts(FilterDiscounts discounts) {
        this.discounts = discounts;
    }

    public FilterFreeShipping getFreeShipping() {
        return freeShipping;
    }

    public void setFreeShipping(FilterFreeShipping freeShipping) {
        this.freeShipping = freeShipping;
    }

    public FilterPrices getPrice() {
        return price;
    }

    public void setPrice(FilterPrices price) {
        this.price = price;
    }

    public Boolean getFeatured() {
        return featured;
    }

    public void setFeatured(Boolean featured) {
        this.featured = featured;
    }

    public Boolean getFavorites() {
        return favorites;
    }

    public void setFavorites(Boolean favorites) {
        this.favorites = favorites;
    }

    public String getTerm() {
        return term;
    }

    public void setTerm(String term) {
        this.term = term;
    }
}

/*
 * Holds a product read from JSON through Gson: prices, links, gender, brand, shop, three category
 * ids and a featured type, on top of the inherited item data. Besides accessors it derives free
 * shipping, a whole-number discount percentage and whether the product is featured from these
 * stored fields. Prices are nullable Doubles, so each derived method decides what a missing value
 * means.
 */
package es.melrilio.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Product extends Item implements Serializable {

    @SerializedName("price")
    protected Double price;

    @SerializedName("price_old")
    protected Double oldPrice;

    @SerializedName("product_url")
    protected String productUrl;

    @SerializedName("shipping_costs")
    protected Double shippingCosts;

    @SerializedName("image_url")
    protected String imageUrl;

    @SerializedName("image_medium_url")
    protected String imageMediumUrl;

    @SerializedName("product_gender")
    protected ProductGender productGender;

    /**
     * The brand starts as an empty object, so a product built without the key still returns a
     * non-null brand; gender and shop have no default and may be null.
     */
    @SerializedName("product_brand")
    protected ProductBrand productBrand = new ProductBrand();

    @SerializedName("product_shop")
    protected ProductShop productShop;

    @SerializedName("first_category_id")
    protected String firstCategoryId;

    @SerializedName("second_category_id")
    protected String secondCategoryId;

    @SerializedName("third_category_id")
    protected String thirdCategoryId;
    
    /**
     * Only the value 1 marks the product as featured; 0, which is what a missing key leaves, and
     * every other number do not.
     */
    @SerializedName("featured_type")
    protected int featuredType;

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public Double getOldPrice() {
        return oldPrice;
    }

    public void setOldPrice(Double oldPrice) {
        this.oldPrice = oldPrice;
    }

    public String getProductUrl() {
        return productUrl;
    }

    public void setProductUrl(String productUrl) {
        this.productUrl = productUrl;
    }

    public Double getShippingCosts() {
        return shippingCosts;
    }

    public void setShippingCosts(Double shippingCosts) {
        this.shippingCosts = shippingCosts;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageMediumUrl() {
        return imageMediumUrl;
    }

    public void setImageMediumUrl(String imageMediumUrl) {
        this.imageMediumUrl = imageMediumUrl;
    }

    public ProductGender getProductGender() {
        return productGender;
    }

    public void setProductGender(ProductGender productGender) {
        this.productGender = productGender;
    }

    public ProductBrand getProductBrand() {
        return productBrand;
    }

    public void setProductBrand(ProductBrand productBrand) {
        this.productBrand = productBrand;
    }

    public ProductShop getProductShop() {
        return productShop;
    }

    public void setProductShop(ProductShop productShop) {
        this.productShop = productShop;
    }

    public String getFirstCategoryId() {
        return firstCategoryId;
    }

    public void setFirstCategoryId(String firstCategoryId) {
        this.firstCategoryId = firstCategoryId;
    }

    public String getSecondCategoryId() {
        return secondCategoryId;
    }

    public void setSecondCategoryId(String secondCategoryId) {
        this.secondCategoryId = secondCategoryId;
    }

    public String getThirdCategoryId() {
        return thirdCategoryId;
    }

    public void setThirdCategoryId(String thirdCategoryId) {
        this.thirdCategoryId = thirdCategoryId;
    }

    public boolean isFreeShipping() {
        // True only for a shipping cost equal to 0.0. Double.compareTo ranks -0.0 below 0.0, so
        // -0.0 does not count as free, and an unknown cost does not either.
        return shippingCosts != null && Double.valueOf(0d).compareTo(shippingCosts) == 0;
    }

    public int getProductDiscount() {

        // A missing old price falls back to the price, giving 0%. A missing price counts as 0,
        // giving 100%; with both missing the result is 0%.
        Double oldPrice = getOldPrice() != null ? getOldPrice() : getPrice() != null ? getPrice() : 0;
        Double price = getPrice() != null ? getPrice() : 0;

        // The cast truncates toward zero: old price 59.99 and price 40 give 33.32, returned as 33.
        // A price above the old price gives a negative result, and an old price of 0 with a
        // positive price gives negative infinity, which the cast turns into Integer.MIN_VALUE.
        return (int) (((oldPrice - price) / oldPrice) * 100);
    }

    public boolean hasDiscount() {
        // A drop under one whole percent truncates to 0: 100 down to 99.5 is 0.5%, so this returns
        // false.
        return getProductDiscount() > 0;
    }

    public boolean isFeatured() {
        return featuredType == 1;
    }
}

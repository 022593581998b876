/*
 * Item with price, shipping, links, images, gender, brand, shop and four category ids, filled by
 * Gson from the names in the SerializedName annotations. Beyond plain accessors it derives three
 * values: whether shipping is free, the discount in whole percent from the old and current price,
 * and whether the featured type marks it as featured.
 */
package com.jalvobex.fashion.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Product extends Item implements Serializable {
	@SerializedName("price")
	protected Double				price;

	@SerializedName("price_old")
	protected Double				oldPrice;

	@SerializedName("shipping_costs")
	protected Double				shippingCosts;

	@SerializedName("product_url")
	protected String				productUrl;

	@SerializedName("image_url")
	protected String				imageUrl;

	@SerializedName("image_medium_url")
	protected String				imageMediumUrl;

	@SerializedName("product_gender")
	protected ProductGender			productGender;

	/**
	 * Starts as an empty ProductBrand rather than null when built through the constructor; a value
	 * read from JSON replaces it.
	 */
	@SerializedName("product_brand")
	protected ProductBrand			productBrand			= new ProductBrand();

	@SerializedName("product_shop")
	protected ProductShop			productShop;

	@SerializedName("first_category_id")
	protected String				firstCategoryId;

	@SerializedName("second_category_id")
	protected String				secondCategoryId;

	@SerializedName("third_category_id")
	protected String				thirdCategoryId;

	@SerializedName("fourth_category_id")
	protected String				fourthCategoryId;

	@SerializedName("featured_type")
	protected int					featuredType; // 1 = Is destacado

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
		// Collapses doubled slashes in the received URL
		return imageUrl.replace("////","//");
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getImageMediumUrl() {
		// Collapses doubled slashes in the received URL
		return imageMediumUrl.replace("////","//");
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
	
	public String getFourthCategoryId() {
		return fourthCategoryId;
	}

	public void setThirdCategoryId(String thirdCategoryId) {
		this.thirdCategoryId = thirdCategoryId;
	}

	public void setFourthCategoryId(String fourthCategoryId) {
		this.fourthCategoryId = fourthCategoryId;
	}

	public boolean isFreeShipping() {
		// A null cost counts as not free; only a cost comparing equal to 0.0 does, e.g. 0.0 is
		// free and 2.95 is not.
		return shippingCosts != null && Double.valueOf(0).compareTo(shippingCosts) == 0;
	}

	public int getProductDiscount() {
		// Without an old price the price itself is used, so the discount comes out 0; with neither
		// price the result is 0 too.
		Double oldPrice = getOldPrice() != null ? getOldPrice() : getPrice() != null ? getPrice() : 0;
		// A missing price counts as 0, so an old price of 40 with no price gives a 100 percent
		// discount.
		double newPrice = getPrice() != null ? getPrice() : 0;
		// Old 80 and price 60 give 20 / 80 * 100 = 25; old 30 and price 20 give 33.33, cut to 33.
		// A price above the old one comes out negative, e.g. old 50 and price 60 give -20. With
		// both prices 0 the division is 0/0, which is NaN, and the cast turns it into 0.
		return (int) ((oldPrice - newPrice) / oldPrice * 100);
	}

	public boolean hasDiscount() {
		// Only a positive discount counts, so an unchanged or raised price reports none.
		return getProductDiscount() > 0;
	}
	
	public boolean isFeatured() {
		return featuredType == 1;
	}
}

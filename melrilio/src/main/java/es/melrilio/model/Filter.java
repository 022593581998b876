/*
 * Groups every product-filter criterion into one serializable object: three category levels,
 * color, brand, shop, discounts, free shipping, free returns and price, plus two nullable Boolean
 * flags. Each criterion object is created empty up front, so its getter returns non-null until a
 * setter passes null. Callers read and change a criterion through its FilterInterface methods and
 * ask hasSelectedOption whether it is active. Java serialization of a Filter also writes every
 * held criterion, which works because each criterion class here implements Serializable.
 */
package es.melrilio.model;

import java.io.Serializable;

public class Filter implements Serializable {

    /**
     * The three category fields are separate instances with no shared state, so a selection on one
     * level leaves the other two untouched.
     */
    private FilterCategory firstCategory = new FilterCategory();

    private FilterCategory secondCategory = new FilterCategory();

    private FilterCategory thirdCategory = new FilterCategory();

    private FilterColor color = new FilterColor();

    private FilterBrand brand = new FilterBrand();

    private FilterShop shop = new FilterShop();

    private FilterDiscounts discounts = new FilterDiscounts();

    private FilterFreeShipping freeShipping = new FilterFreeShipping();

    private FilterFreeReturns freeReturns = new FilterFreeReturns();

    private FilterPrice price = new FilterPrice();

    /**
     * Unlike the criterion objects, featured and favorites start as null; null means unset, and
     * unboxing it into a boolean throws NullPointerException.
     */
    private Boolean featured;

    private Boolean favorites;

    /**
     * Returns the constant 8 whatever is selected; it is not computed from the fields, so adding
     * or removing a criterion does not change it.
     */
    public int getCriteriaCount() {
        return 8;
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

    public FilterFreeReturns getFreeReturns() {
        return freeReturns;
    }

    public void setFreeReturns(FilterFreeReturns freeReturns) {
        this.freeReturns = freeReturns;
    }

    public FilterPrice getPrice() {
        return price;
    }

    public void setPrice(FilterPrice price) {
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

}

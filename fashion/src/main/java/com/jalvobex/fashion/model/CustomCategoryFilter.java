/*
 * Holds one featured category's filter settings as read from JSON through the Gson keys, and turns
 * them into a search Filter. filterize builds a fresh Filter and starts every criterion empty. It
 * then copies over only the values that are present: the deepest category given, brand, shop,
 * color, the two yes/no flags, the term, the price range and the featured mark. Each call replaces
 * the stored filter field and returns it, so the result reflects the fields at the moment of the
 * call.
 */
package com.jalvobex.fashion.model;

import com.google.gson.annotations.SerializedName;
import com.jalvobex.fashion.util.Utils;

import java.io.Serializable;

/**
 * Model class to represent a featured custom category filter combination
 **/
public class CustomCategoryFilter implements Serializable {

    @SerializedName("color_id")
    private String color_id;
    /**
     * The JSON key brand_id fills this field, which filterize then uses as the brand's selected
     * id.
     */
    @SerializedName("brand_id")
    private String brand;
    /**
     * Kept as text; filterize parses it with Boolean.valueOf, so only a case-insensitive true
     * turns the flag on, and any other text, such as 1, turns it off.
     */
    @SerializedName("free_shipping")
    private String free_shipping;
    @SerializedName("category_1")
    private String category_1;
    @SerializedName("category_2")
    private String category_2;
    @SerializedName("category_3")
    private String category_3;
    @SerializedName("category_4")
    private String category_4;
    @SerializedName("shop")
    private String shop;
    /**
     * Zero when the key is absent, which filterize reads as no lower bound given.
     */
    @SerializedName("min_price")
    private float min_price;
    @SerializedName("max_price")
    private float max_price;
    @SerializedName("with_discount")
    private String with_discount;
    /**
     * Only the exact text selected marks the resulting filter as featured.
     */
    @SerializedName("type")
    private String type;
    @SerializedName("term")
    private String term;
    /**
     * Holds the last result of filterize; it has no SerializedName key and is overwritten on each
     * call.
     */
    private Filter filter;

    public Filter filterize() {
        // A new Filter on each call, so settings from an earlier call never carry over.
        filter = new Filter();
        filter.setFirstCategory(new FilterCategory());
        filter.setSecondCategory(new FilterCategory());
        filter.setThirdCategory(new FilterCategory());
        filter.setFourthCategory(new FilterCategory());
        filter.setColor(new FilterColor());
        filter.setBrand(new FilterBrand());
        filter.setShop(new FilterShop());
        filter.setDiscounts(new FilterDiscounts());
        filter.setFreeShipping(new FilterFreeShipping());
        filter.setPrice(new FilterPrices());
        // These criterion objects are filled below and swapped in only where a value exists; slots
        // with no value keep the empty criteria set above.
        FilterCategory modelFilterFirstCategory = new FilterCategory();
        FilterCategory modelFilterSecondCategory = new FilterCategory();
        FilterCategory modelFilterThirdCategory = new FilterCategory();
        FilterCategory modelFilterFourthCategory = new FilterCategory();
        FilterBrand modelFilterBrand = new FilterBrand();
        FilterShop modelFilterShop = new FilterShop();
        FilterColor modelFilterColor = new FilterColor();
        FilterFreeShipping modelFilterFreeShipping = new FilterFreeShipping();
        FilterDiscounts modelFilterDiscounts = new FilterDiscounts();
        // Only the deepest category given is applied, checking from level 4 down. Example:
        // category_4 empty, category_3 null and category_2 12 gives a second category with id 12,
        // and leaves the first, third and fourth empty even when category_1 is also set.
        if (!Utils.isNullOrEmpty(category_4)) {
            modelFilterFourthCategory.setOptionSelectedId(category_4);
            filter.setFourthCategory(modelFilterFourthCategory);
        } else if (!Utils.isNullOrEmpty(category_3)) {
            modelFilterThirdCategory.setOptionSelectedId(category_3);
            filter.setThirdCategory(modelFilterThirdCategory);
        } else if (!Utils.isNullOrEmpty(category_2)) {
            modelFilterSecondCategory.setOptionSelectedId(category_2);
            filter.setSecondCategory(modelFilterSecondCategory);
        } else if (!Utils.isNullOrEmpty(category_1)) {
            modelFilterFirstCategory.setOptionSelectedId(category_1);
            filter.setFirstCategory(modelFilterFirstCategory);
        }
        if (!Utils.isNullOrEmpty(brand)) {
            modelFilterBrand.setOptionSelectedId(brand);
            filter.setBrand(modelFilterBrand);
        }
        if (!Utils.isNullOrEmpty(shop)) {
            modelFilterShop.setOptionSelectedId(shop);
            filter.setShop(modelFilterShop);
        }
        if (!Utils.isNullOrEmpty(color_id)) {
            modelFilterColor.setOptionSelectedId(color_id);
            filter.setColor(modelFilterColor);
        }
        if (!Utils.isNullOrEmpty(free_shipping)) {
            // With true the flag's hasSelectedOption becomes true; with false the value is stored
            // but still counts as unselected.
            modelFilterFreeShipping.setOptionSelectedId(Boolean.valueOf(free_shipping));
            filter.setFreeShipping(modelFilterFreeShipping);
        }
        if (!Utils.isNullOrEmpty(with_discount)) {
            modelFilterDiscounts.setOptionSelectedId(Boolean.valueOf(with_discount));
            filter.setDiscounts(modelFilterDiscounts);
        }
        // An empty term is copied as well; only null is skipped.
        if (term != null) {
            filter.setTerm(term);
        }
        // A category without a price leaves the default range; one with only a minimum keeps the default maximum.
        if (min_price > 0 || max_price > 0) {
            // Example: min 20 with max 0 gives a range from 20 up to the maximum a new
            // FilterPrices starts with, while min 0 with max 50 gives a range of 0 to 50.
            filter.setPrice(new FilterPrices(min_price,
                    max_price > 0 ? max_price : filter.getPrice().getMax_price()));
        }
        // Any other type leaves featured as null, not false.
        if ("selected".equals(type)) {
            filter.setFeatured(true);
        }
        return filter;
    }

    public String getCategory_1() {
        return category_1;
    }

    public void setCategory_1(String category_1) {
        this.category_1 = category_1;
    }

    public String getCategory_2() {
        return category_2;
    }

    public void setCategory_2(String category_2) {
        this.category_2 = category_2;
    }

    public String getCategory_3() {
        return category_3;
    }

    public void setCategory_3(String category_3) {
        this.category_3 = category_3;
    }

    public String getCategory_4() {
        return category_4;
    }

    public void setCategory_4(String category_4) {
        this.category_4 = category_4;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getFree_shipping() {
        return free_shipping;
    }

    public void setFree_shipping(String free_shipping) {
        this.free_shipping = free_shipping;
    }

    public String getColor_id() {
        return color_id;
    }

    public void setColor_id(String color_id) {
        this.color_id = color_id;
    }

    public float getMin_price() {
        return min_price;
    }

    public void setMin_price(float min_price) {
        this.min_price = min_price;
    }

    public float getMax_price() {
        return max_price;
    }

    public void setMax_price(float max_price) {
        this.max_price = max_price;
    }

    public String getWith_discount() {
        return with_discount;
    }

    public void setWith_discount(String with_discount) {
        this.with_discount = with_discount;
    }

    public String getShop() {
        return shop;
    }

    public void setShop(String shop) {
        this.shop = shop;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTerm() {
        return term;
    }

    public void setTerm(String term) {
        this.term = term;
    }
}

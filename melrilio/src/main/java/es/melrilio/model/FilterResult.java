/*
 * Gson-mapped row whose setters for id, name and count also let the app build or adjust rows
 * itself.
 */
package es.melrilio.model;

import com.google.gson.annotations.SerializedName;

/**
 * One row of products/filter.json: a value of the grouped field with its number of products.
 */
public class FilterResult {

    /**
     * Integer rather than int, so a missing or null "id" stays null instead of turning into 0.
     */
    @SerializedName("id")
    private Integer id;

    @SerializedName("name")
    private String name;

    @SerializedName("count")
    private int count;

    /**
     * Reads false when the key is absent from the JSON.
     */
    @SerializedName("more_subcategories")
    private boolean moreSubcategories;

    /**
     * Null when the key is absent; the class does not check the colour string's format.
     */
    @SerializedName("hex_color")
    private String hexColor;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public boolean isMoreSubcategories() {
        return moreSubcategories;
    }

    public String getHexColor() {
        return hexColor;
    }
}

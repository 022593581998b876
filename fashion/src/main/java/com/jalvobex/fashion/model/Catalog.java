/*
 * Extends Item with a page list, a view count and a page count, which Gson reads from
 * catalog_pages, views and catalog_pages_count.
 */
package com.jalvobex.fashion.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Catalog extends Item implements Serializable {

    /**
     * Starts as an empty list, so getPages is non-null until it is replaced; nothing keeps the
     * separate page count in step with its size.
     */
    @SerializedName("catalog_pages")
    protected List<CatalogPage> pages = new ArrayList<CatalogPage>();
    @SerializedName("views")
    protected int views;
    @SerializedName("catalog_pages_count")
    protected int catalogPagesCount;

    public int getViews() {
        return views;
    }

    public void setViews(int views) {
        this.views = views;
    }

    public int getCatalogPagesCount() {
        return catalogPagesCount;
    }

    public void setCatalogPagesCount(int catalogPagesCount) {
        this.catalogPagesCount = catalogPagesCount;
    }

    /**
     * Returns the stored list itself, so changes made by the caller show in the catalog.
     */
    public List<CatalogPage> getPages() {
        return pages;
    }

    public void setPages(List<CatalogPage> pages) {
        this.pages = pages;
    }
}

/*
 * Holds a catalog read from JSON through Gson, adding a view count, a page count and a list of
 * pages to the inherited item data. The page count is stored as sent and is not checked against
 * the size of the page list.
 */
package es.melrilio.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Catalog extends Item implements Serializable {

    @SerializedName("views")
    protected int views;

    @SerializedName("catalog_pages_count")
    protected int catalogPagesCount;

    /**
     * A catalog built without this key keeps the empty list, so the getter returns a non-null list
     * unless setPages stores null.
     */
    @SerializedName("catalog_pages")
    protected List<CatalogPage> pages = new ArrayList<CatalogPage>();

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

    public List<CatalogPage> getPages() {
        return pages;
    }

    public void setPages(List<CatalogPage> pages) {
        this.pages = pages;
    }

}

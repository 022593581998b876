/*
 * Holds a brand record read by Gson from the API: its id, name, image address and its last active
 * item.
 */
package es.melrilio.model;

import com.google.gson.annotations.SerializedName;

public class Brand {

    @SerializedName("id")
    private int id;

    @SerializedName("name")
    private String name;

    @SerializedName("original_image_url")
    private String originalImageUrl;

    /**
     * Nested JSON object that Gson maps onto LastActiveItem; it stays null when the answer has no
     * such key.
     */
    @SerializedName("last_active_item")
    private LastActiveItem lastActiveItem;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getOriginalImageUrl() {
        return originalImageUrl;
    }

    public LastActiveItem getLastActiveItem() {
        return lastActiveItem;
    }
}

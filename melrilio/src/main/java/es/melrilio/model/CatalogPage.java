/*
 * Holds one catalog page and only its image address; being Serializable, pages can be put in a
 * Bundle or Intent extra.
 */
package es.melrilio.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CatalogPage implements Serializable {

    @SerializedName("original_image_url")
    private String originalImageUrl;

    public String getOriginalImageUrl() {
        return originalImageUrl;
    }
}

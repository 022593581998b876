/*
 * Serializable shop reference of a product read by Gson; the id is mapped but only the name is
 * exposed.
 */
package es.melrilio.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ProductShop implements Serializable {

    @SerializedName("id")
    private int id;

    @SerializedName("name")
    private String name;

    public String getName() {
        return name;
    }
}

/*
 * Gson-mapped reference to a catalog that carries only its id.
 */
package es.melrilio.model;

import com.google.gson.annotations.SerializedName;

public class LastActiveCatalog {

    @SerializedName("id")
    private int id;

    public int getId() {
        return id;
    }
}

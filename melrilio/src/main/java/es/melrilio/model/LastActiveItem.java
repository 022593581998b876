/*
 * Wraps the last active catalog and last active offer read from JSON through Gson. Its equals
 * treats any two instances of the same class as equal whatever they hold, and toString always
 * reports id -1.
 */
package es.melrilio.model;

import com.google.gson.annotations.SerializedName;

public class LastActiveItem {

    @SerializedName("last_active_catalog")
    private LastActiveCatalog lastActiveCatalog;

    @SerializedName("last_active_offer")
    private LastActiveOffer lastActiveOffer;

    public LastActiveOffer getLastActiveOffer() {
        return lastActiveOffer;
    }

    public void setLastActiveOffer(LastActiveOffer lastActiveOffer) {
        this.lastActiveOffer = lastActiveOffer;
    }

    public LastActiveCatalog getLastActiveCatalog() {
        return lastActiveCatalog;
    }

    public void setLastActiveCatalog(LastActiveCatalog lastActiveCatalog) {
        this.lastActiveCatalog = lastActiveCatalog;
    }

    @Override
    public boolean equals(Object obj) {
        // Only the runtime class is compared: two instances with different catalogs compare equal,
        // while an instance of a subclass does not.
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        return true;
    }

    @Override
    public String toString() {
        // The printed id is the constant -1, read from no field.
        return "LastActiveItem [id=" + -1 + "]";
    }

}

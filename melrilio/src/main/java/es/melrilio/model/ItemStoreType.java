/*
 * Parses store-type text into one of six constants.
 */
package es.melrilio.model;

public enum ItemStoreType {
    CATALOGO, TIENDA, CUPON, SOLO_TIENDA, SOLO_ONLINE, TIENDA_ONLINE;

    public static ItemStoreType toItemStoreType(String itemStoreType) {
        ItemStoreType type;
        try {
            // Upper-cases first so "tienda" matches; null or an unknown name falls back to CUPON.
            type = ItemStoreType.valueOf(itemStoreType.toUpperCase());
        } catch (Exception e) {
            type = CUPON;
        }
        return type;
    }
}

/*
 * Lists three item kinds: offer, catalog and product.
 */
package es.melrilio.model;

public enum ItemType {
    OFFER, CATALOG, PRODUCT
}

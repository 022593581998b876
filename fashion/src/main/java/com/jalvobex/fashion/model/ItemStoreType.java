/*
 * Store types of an item, parsed from text by toItemStoreType.
 */
package com.jalvobex.fashion.model;

public enum ItemStoreType {
	CATALOGO, 
	TIENDA, 
	CUPON, 
	SOLO_TIENDA, 
	SOLO_ONLINE, 
	TIENDA_ONLINE;
	
	public static ItemStoreType toItemStoreType(String itemStoreTypeStr) {
	    ItemStoreType itemStoreType;
	    
	    try {
	        // "solo_online" gives SOLO_ONLINE; an unknown name or a null string throws here and
	        // yields CUPON.
	        itemStoreType = ItemStoreType.valueOf(itemStoreTypeStr.toUpperCase());
	    } 
	    catch (Exception e) {
	        itemStoreType = ItemStoreType.CUPON;
	    }
	    
	    return itemStoreType;
	}
}

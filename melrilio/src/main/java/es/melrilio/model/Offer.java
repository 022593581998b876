/*
 * Marks an item as an offer, adding nothing to Item.
 */
package es.melrilio.model;

import java.io.Serializable;

public class Offer extends Item implements Serializable {

}

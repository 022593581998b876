/*
 * An Item with no fields or methods of its own, also Serializable.
 */
package com.jalvobex.fashion.model;

import java.io.Serializable;

public class Offer extends Item implements Serializable {
}

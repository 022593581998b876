package es.melrilio.model;

import java.io.Serializable;

/**
 * A product category as a filter value; Utils.isNullOrEmpty tells it apart by its type.
 */
public class ProductCategory implements Serializable {
}

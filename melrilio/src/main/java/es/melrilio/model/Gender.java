/*
 * Maps three gender choices to a title resource and two text keys, one used for product data and
 * one for item data. Both lookups compare keys ignoring case and fall back to ALL when nothing
 * matches, so unknown or null keys never fail. toString returns the product key, so a Gender
 * turned into text reads "all", "female" or "male".
 */
package es.melrilio.model;

import es.melrilio.R;

public enum Gender {
    ALL(R.string.drawer_filter_all_offers, "all", "AMBOS"), WOMAN(R.string.drawer_filter_woman, "female", "MUJER"), MAN(R.string.drawer_filter_man, "male",
            "HOMBRE");

    private int titleId;
    private String productGenderKey;
    private String itemGenderKey;

    private Gender(int titleId, String productGenderKey, String itemGenderKey) {
        this.titleId = titleId;
        this.productGenderKey = productGenderKey;
        this.itemGenderKey = itemGenderKey;
    }

    public int getTitleId() {
        return titleId;
    }

    private String getProductGenderKey() {
        return productGenderKey;
    }

    private String getItemGenderKey() {
        return itemGenderKey;
    }

    public static Gender toProductGenderByKey(String productGenderKey) {
        for (Gender gender : values()) {
            // equalsIgnoreCase returns false for null, so a null key ends at ALL; "FEMALE" gives
            // WOMAN.
            if (gender.getProductGenderKey().equalsIgnoreCase(productGenderKey)) {
                return gender;
            }
        }
        return Gender.ALL;
    }

    public static Gender toItemGenderByKey(String itemGenderKey) {
        for (Gender gender : values()) {
            // Item keys form a separate set, so a product key such as "female" passed here matches
            // nothing and returns ALL.
            if (gender.getItemGenderKey().equalsIgnoreCase(itemGenderKey)) {
                return gender;
            }
        }
        return Gender.ALL;
    }

    @Override
    public String toString() {
        return this.getProductGenderKey();
    }
}

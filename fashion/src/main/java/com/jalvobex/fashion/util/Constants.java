/*
 * String keys grouped by ACTION_ and CATEGORY_ prefixes, shared as constants across the app.
 */
package com.jalvobex.fashion.util;

public class Constants {

    public static final String ACTION_FAVORITE = "favorite";

    public static final String ACTION_ECOMMERCE_CASTING_ERROR = "ECOMMERCE_CASTING_ERROR";

    public static final String ACTION_OPEN_FILTER = "OpenFilter";
    /**
     * The value differs from the constant's name, so anything matching on the string must use
     * "UseFilter".
     */
    public static final String ACTION_SEARCH_SUBMITTED = "UseFilter";
    /**
     * The value is lower-case with underscores, unlike the upper-case CATEGORY_ values below.
     */
    public static final String CATEGORY_FILTER_INTERACTION = "filter_interaction";

    public static final String CATEGORY_DETAIL_PAGE = "DETAIL_PAGE";
    public static final String CATEGORY_OPEN_APP = "OPEN_APP";
    public static final String CATEGORY_FIRST_OPEN_APP = "FIRST_OPEN_APP";

    public static final String CATEGORY_ENGAGEMENT = "ENGAGEMENT";
    public static final String CATEGORY_CLICK_OUT = "CLICK_OUT";

    public static final String CATEGORY_ERROR = "ERROR";

    public static final String ACTION_LIST = "list";

}

/*
 * Turns the session's requests into HTTP calls to the shop API, and keeps no state beyond
 * constants. Most methods start their parameter map from genderParams, which reads the stored
 * gender through Session.getCurrentSession. They then add the device id under "uid", plus page or
 * filter values, and hand the map to HttpRequest with the chosen path and method. searchProducts,
 * filterProducts and filterPrices share putCategory and putFilterParams, so a change there reaches
 * all three.
 */
package com.jalvobex.fashion.session;

import android.content.Context;
import android.net.Uri;

import com.jalvobex.fashion.interfaces.RequestJSONCallback;
import com.jalvobex.fashion.model.Catalog;
import com.jalvobex.fashion.model.Filter;
import com.jalvobex.fashion.model.FilterPrices;
import com.jalvobex.fashion.model.Item;
import com.jalvobex.fashion.model.Offer;
import com.jalvobex.fashion.util.Utils;

import java.util.HashMap;

/**
 * Builds the shop API requests for the session package. Each method formats one endpoint, sends it
 * through HttpRequest and passes the status and JSON response unchanged to the caller's callback.
 * The base URL comes from the "shop.api.url" system property.
 */
public class Service {

	/**
	 * Read once, when the class loads. Paths are appended with no separator, so a configured value
	 * must end with a slash.
	 */
	private static final String BASE_URL = System.getProperty("shop.api.url", "https://shop-api.example/");
	private static final String USER_REL_URL = "app_users/";
	private static final String ALL_PRODUCTS = "products.json";
	private static final String ALL_PRODUCTS_FAVORITE = "products/favorites";
	private static final String FILTER_PRODUCTS = "products/filter.json";
	private static final String FILTER_PRICES = "products/prices.json";
	/**
	 * Filled with the numeric product id, so id 42 gives "products/42.json".
	 */
	private static final String PRODUCT_DETAILS = "products/%1$s.json";
	private static final String SUGGESTIONS = "products/suggestions.json";
	/**
	 * Takes an id that getElasticSearchFilter has already percent-encoded.
	 */
	private static final String ELASTIC_SEARCH = "elastic_search/%1$s.json";
	private static final String CUSTOM_CATEGORIES = "custom_categories.json";
	/**
	 * %1$s takes the device id and %2$d the item id. The id must be integral, or String.format
	 * throws.
	 */
	private static final String SET_OFFER_AS_FAVORITE = "%1$s/offers/%2$d";
	private static final String SET_CATALOG_AS_FAVORITE = "%1$s/catalogs/%2$d";
	private static final String SET_PRODUCT_AS_FAVORITE = "%1$s/products/%2$d";

	private static final HttpRequest.RequestMethod GET_REQUEST_METHOD = HttpRequest.RequestMethod.GET;
	private static final HttpRequest.RequestMethod SET_ITEM_AS_FAVORITE_METHOD = HttpRequest.RequestMethod.POST;
	private static final HttpRequest.RequestMethod REMOVE_ITEM_AS_FAVORITE_METHOD = HttpRequest.RequestMethod.DELETE;

	/**
	 * Parameter names the server expects. Renaming one changes what is sent.
	 */
	private static final String PAGE_CODE = "page";
	private static final String GENDER_CODE = "gender";
	private static final String GROUP_BY_CODE = "group_by";
	private static final String CATEGORY_1_CODE = "category_1_id";
	private static final String CATEGORY_2_CODE = "category_2_id";
	private static final String CATEGORY_3_CODE = "category_3_id";
	private static final String CATEGORY_4_CODE = "category_4_id";
	private static final String BRAND_CODE = "brand_id";
	private static final String COLOR_CODE = "color_id";
	private static final String SHOP_CODE = "shop_id";
	private static final String FREE_SHIPPING_CODE = "free_shipping";
	private static final String DISCOUNT_CODE = "with_discount";
	private static final String MIN_PRICE = "min_price";
	private static final String MAX_PRICE = "max_price";
	private static final String TERM_CODE = "term";
	private static final String TYPE_CODE = "type";
	private static final String FAVORITES_CODE = "favorites";
	private static final String UID_CODE = "uid";
	private static final String QUERY_CODE = "q";

	/**
	 * Sent under "type" only when the filter's featured flag is true.
	 */
	private static final String TYPE_CODE_FEATURED = "selected";

	/* package */Service() {
	}

	protected void searchProducts(Context context, String deviceId, Filter filter,
			int pageNumber, final RequestJSONCallback requestJSONCallback) {
		// gender, page and uid are always present, so a null filter still gives a valid request.
		final HashMap<String, String> params = genderParams(context);
		params.put(PAGE_CODE, String.valueOf(pageNumber));
		params.put(UID_CODE, deviceId);
		if (filter != null) {
			// Only the most specific selected category is sent
			if (!Utils.isNullOrEmpty(filter.getFourthCategory().getOptionSelectedId())) {
				params.put(CATEGORY_4_CODE, filter.getFourthCategory().getOptionSelectedId());
			} else if (!Utils.isNullOrEmpty(filter.getThirdCategory().getOptionSelectedId())) {
				params.put(CATEGORY_3_CODE, filter.getThirdCategory().getOptionSelectedId());
			} else if (!Utils.isNullOrEmpty(filter.getSecondCategory().getOptionSelectedId())) {
				params.put(CATEGORY_2_CODE, filter.getSecondCategory().getOptionSelectedId());
			} else if (!Utils.isNullOrEmpty(filter.getFirstCategory().getOptionSelectedId())) {
				params.put(CATEGORY_1_CODE, filter.getFirstCategory().getOptionSelectedId());
			}
			// true includes the price range, unlike filterPrices.
			putFilterParams(params, filter, true);
			if (!Utils.isNullOrEmpty(filter.getTerm())) {
				params.put(TERM_CODE, filter.getTerm());
			}
			// A null Boolean counts as not set.
			if (filter.getFeatured() != null && filter.getFeatured())
				params.put(TYPE_CODE, TYPE_CODE_FEATURED);
			if (filter.getFavorites() != null && filter.getFavorites())
				params.put(FAVORITES_CODE, String.valueOf(true));
		}
		HttpRequest.create(Uri.parse(BASE_URL + ALL_PRODUCTS), GET_REQUEST_METHOD, params).performRequestWithJSONHandler(requestJSONCallback);
	}

	protected void getUserFavoriteProducts(Context context, String deviceId,
			int pageNumber, final RequestJSONCallback requestJSONCallback) {
		// The favorites list takes no filter: only gender, page and uid are sent.
		final HashMap<String, String> params = genderParams(context);
		params.put(PAGE_CODE, String.valueOf(pageNumber));
		params.put(UID_CODE, deviceId);
		HttpRequest.create(Uri.parse(BASE_URL + ALL_PRODUCTS_FAVORITE), GET_REQUEST_METHOD, params).performRequestWithJSONHandler(requestJSONCallback);
	}

	protected void getProductDetails(String deviceId, int productId,
			final RequestJSONCallback requestJSONCallback) {
		// Only uid goes with this request; unlike the list endpoints, it adds no gender.
		final String url = BASE_URL + String.format(PRODUCT_DETAILS, productId);
		final HashMap<String, String> params = new HashMap<String, String>();
		params.put(UID_CODE, deviceId);
		HttpRequest.create(Uri.parse(url), GET_REQUEST_METHOD, params).performRequestWithJSONHandler(requestJSONCallback);
	}

	/**
	 * groupBy is passed through as it comes; this method does not check its values.
	 */
	protected void filterProducts(Context context, Filter filter, String deviceId, String groupBy,
			final RequestJSONCallback requestJSONCallback) {
		final HashMap<String, String> params = genderParams(context);
		params.put(UID_CODE, deviceId);
		// group_by is omitted entirely when null.
		if (groupBy != null) {
			params.put(GROUP_BY_CODE, groupBy);
		}
		if (filter != null) {
			// Every selected category level is sent, so a sub-level is grouped inside its parent.
			putCategory(params, CATEGORY_1_CODE, filter.getFirstCategory().getOptionSelectedId());
			putCategory(params, CATEGORY_2_CODE, filter.getSecondCategory().getOptionSelectedId());
			putCategory(params, CATEGORY_3_CODE, filter.getThirdCategory().getOptionSelectedId());
			putCategory(params, CATEGORY_4_CODE, filter.getFourthCategory().getOptionSelectedId());
			// The price range is included here, so grouped results follow the chosen range.
			putFilterParams(params, filter, true);
		}
		HttpRequest.create(Uri.parse(BASE_URL + FILTER_PRODUCTS), GET_REQUEST_METHOD, params).performRequestWithJSONHandler(requestJSONCallback);
	}

	/**
	 * Asks for the price bounds of the products that match the filter. The filter's own price
	 * range is left out, so the bounds don't shrink to the current selection.
	 */
	protected void filterPrices(Context context, Filter filter, String deviceId,
			final RequestJSONCallback requestJSONCallback) {
		final HashMap<String, String> params = genderParams(context);
		params.put(UID_CODE, deviceId);
		if (filter != null) {
			putCategory(params, CATEGORY_1_CODE, filter.getFirstCategory().getOptionSelectedId());
			putCategory(params, CATEGORY_2_CODE, filter.getSecondCategory().getOptionSelectedId());
			putCategory(params, CATEGORY_3_CODE, filter.getThirdCategory().getOptionSelectedId());
			putCategory(params, CATEGORY_4_CODE, filter.getFourthCategory().getOptionSelectedId());
			// false leaves out min_price and max_price.
			putFilterParams(params, filter, false);
		}
		HttpRequest.create(Uri.parse(BASE_URL + FILTER_PRICES), GET_REQUEST_METHOD, params).performRequestWithJSONHandler(requestJSONCallback);
	}

	// Toggles the favorite state of the item on the server
	protected void setItemAsFavorite(String deviceId, Item item,
			final RequestJSONCallback requestJSONCallback) {
		// The direction comes from the item's current local flag: a favorite gets a DELETE,
		// anything else gets a POST. The set and remove paths are the same.
		final String relUrl = item instanceof Offer ? SET_OFFER_AS_FAVORITE
				: item instanceof Catalog ? SET_CATALOG_AS_FAVORITE
						: SET_PRODUCT_AS_FAVORITE;
		// Example: device "d1", a Catalog with id 7, gives BASE_URL + "app_users/d1/catalogs/7".
		// Any item that is neither an Offer nor a Catalog uses the products path.
		final String url = BASE_URL + USER_REL_URL + String.format(relUrl, deviceId, item.getId());
		// Uses the create overload with no parameter map, so uid is carried only in the path.
		HttpRequest.create(Uri.parse(url), item.isFavorite() ? REMOVE_ITEM_AS_FAVORITE_METHOD
				: SET_ITEM_AS_FAVORITE_METHOD).performRequestWithJSONHandler(requestJSONCallback);
	}

	protected void getSuggestedSearch(String deviceId, String query,
			final RequestJSONCallback requestJSONCallback) {
		final HashMap<String, String> params = new HashMap<String, String>();
		params.put(UID_CODE, deviceId);
		// The query goes into the map unchanged.
		params.put(QUERY_CODE, query);
		HttpRequest.create(Uri.parse(BASE_URL + SUGGESTIONS), GET_REQUEST_METHOD, params).performRequestWithJSONHandler(requestJSONCallback);
	}

	protected void getElasticSearchFilter(String deviceId, String id,
			final RequestJSONCallback requestJSONCallback) {
		// The id becomes part of the path, so it is encoded first: "red shoes" becomes
		// "red%20shoes".
		final String url = BASE_URL + String.format(ELASTIC_SEARCH, Uri.encode(id));
		final HashMap<String, String> params = new HashMap<String, String>();
		params.put(UID_CODE, deviceId);
		HttpRequest.create(Uri.parse(url), GET_REQUEST_METHOD, params).performRequestWithJSONHandler(requestJSONCallback);
	}

	protected void getCustomCategories(Context context, String deviceId,
			final RequestJSONCallback requestJSONCallback) {
		final HashMap<String, String> params = genderParams(context);
		params.put(UID_CODE, deviceId);
		HttpRequest.create(Uri.parse(BASE_URL + CUSTOM_CATEGORIES), GET_REQUEST_METHOD, params).performRequestWithJSONHandler(requestJSONCallback);
	}

	/**
	 * The stored gender ("female" / "male"); none when no gender is chosen yet.
	 */
	private static HashMap<String, String> genderParams(Context context) {
		// Getting the current session builds it if it does not exist yet. Only the first context
		// ever passed is kept, so the context given here may be ignored.
		final HashMap<String, String> params = new HashMap<String, String>();
		// The key is always put, whether or not a gender is stored.
		params.put(GENDER_CODE, Session.getCurrentSession(context).getPreferences()
				.get(Preferences.StringId.GENDER_FILTER));
		return params;
	}

	private static void putCategory(HashMap<String, String> params, String key, String categoryId) {
		// Null and empty ids both leave the key out, so an empty selection never reaches the
		// server.
		if (!Utils.isNullOrEmpty(categoryId)) {
			params.put(key, categoryId);
		}
	}

	/**
	 * Brand, colour, shop, the two flags and, with withPrice, the price range. The range is sent
	 * only when it differs from the 1 to 500 default of an untouched filter.
	 */
	private static void putFilterParams(HashMap<String, String> params, Filter filter, boolean withPrice) {
		// Each id is sent only when it is non-empty. Brand, colour and shop are independent, so
		// any mix of them can be sent.
		if (!Utils.isNullOrEmpty(filter.getBrand().getOptionSelectedId())) {
			params.put(BRAND_CODE, filter.getBrand().getOptionSelectedId());
		}
		if (!Utils.isNullOrEmpty(filter.getColor().getOptionSelectedId())) {
			params.put(COLOR_CODE, filter.getColor().getOptionSelectedId().toString());
		}
		if (!Utils.isNullOrEmpty(filter.getShop().getOptionSelectedId())) {
			params.put(SHOP_CODE, filter.getShop().getOptionSelectedId().toString());
		}
		// The two flags are only ever sent as "true". When no option is selected they are left
		// out, never sent as "false".
		if (filter.getFreeShipping().hasSelectedOption()) {
			params.put(FREE_SHIPPING_CODE, String.valueOf(true));
		}
		if (filter.getDiscounts().hasSelectedOption()) {
			params.put(DISCOUNT_CODE, String.valueOf(true));
		}
		// A null price range skips both bounds. Otherwise equality with a freshly built
		// FilterPrices decides, so both bounds are sent together, each as its String.valueOf text.
		if (withPrice && filter.getPrice() != null && !filter.getPrice().equals(new FilterPrices())) {
			params.put(MIN_PRICE, String.valueOf(filter.getPrice().getMin_price()));
			params.put(MAX_PRICE, String.valueOf(filter.getPrice().getMax_price()));
		}
	}
}

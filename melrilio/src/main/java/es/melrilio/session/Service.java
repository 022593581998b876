/*
 * Builds and sends the shop backend's HTTP requests for users, offers, catalogs, products, brands,
 * favorites, subscriptions and visit tracking. Each method joins the configured base URL with a
 * relative path template, fills the template with String.format, turns the result into a Uri and
 * hands it to HttpRequest.create, sometimes with a map of named parameters. The response is
 * handled by performRequestWithJSONHandler, and a wrapper callback passes the status and JSON
 * object on to the caller's callback unchanged. The class keeps no mutable state, so the methods
 * can be called in any order.
 */
package es.melrilio.session;

import android.content.Context;
import android.location.Location;
import android.net.Uri;

import es.melrilio.interfaces.RequestJSONCallback;
import es.melrilio.model.Catalog;
import es.melrilio.model.Filter;
import es.melrilio.model.Item;
import es.melrilio.model.Offer;
import es.melrilio.util.Utils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Only code in this package can create an instance, because the constructor is package-private.
 * The request methods are protected, so they are reached from the package or from subclasses.
 */
public class Service {

	/**
	 * The value is read once, when the class is initialised, from the "shop.api.url" system
	 * property, falling back to the built-in default. Every relative path below is appended with
	 * no separator, so a configured value has to end with "/".
	 */
	private static final String BASE_URL = System.getProperty("shop.api.url", "https://shop-api.example/");
	private static final String USER_REL_URL = "app_users/";
	/**
	 * Templates use positional specifiers: %1$s is always the device id when it appears, and a
	 * %N$d slot must get an integer argument, or String.format throws
	 * IllegalFormatConversionException.
	 */
	private static final String ALL_OFFERS_REL_URL = "%1$s/offers";
	/**
	 * Coordinates use %s, so a Double is written through Double.toString. The result always has a
	 * dot as decimal separator whatever the default locale, for example "40.4168", or "0.0" when
	 * no location is given.
	 */
	private static final String OFFER_DETAILS_REL_URL = "%1$s/offers/%2$d?latitude=%3$s&longitude=%4$s";
	private static final String ALL_CATALOGS = "%1$s/catalogs";
	private static final String CATALOG_DETAILS = "%1$s/catalogs/%2$d";
	private static final String ALL_PRODUCTS = "products.json";
	private static final String ALL_PRODUCTS_FAVORITE = "products/favorites";
	private static final String FILTER_PRODUCTS = "products/filter.json";
	private static final String PRODUCT_DETAILS = "products/%1$s.json";
	private static final String ALL_BRANDS_URL = "brands";
	/**
	 * The add and remove favorite templates hold the same paths. Only the HTTP verb picked in
	 * addItemAsFavorite or removeItemAsFavorite (POST or DELETE) tells the two operations apart.
	 */
	private static final String SET_OFFER_AS_FAVORITE = "%1$s/offers/%2$d";
	private static final String SET_CATALOG_AS_FAVORITE = "%1$s/catalogs/%2$d";
	private static final String SET_PRODUCT_AS_FAVORITE = "%1$s/products/%2$d";
	private static final String REMOVE_OFFER_AS_FAVORITE = "%1$s/offers/%2$d";
	private static final String REMOVE_CATALOG_AS_FAVORITE = "%1$s/catalogs/%2$d";
	private static final String REMOVE_PRODUCT_AS_FAVORITE = "%1$s/products/%2$d";
	private static final String USER_EXISTS = "%1$s/check";
	private static final String REGISTER_LOGIN = "%1$s/register_login?latitude=%2$s&longitude=%3$s";
	private static final String OFFER_WEB_REL_URL = "%1$s/register_click_to_buy?type=%2$s&object_id=%3$s&latitude=%4$s&longitude=%5$s";
	private static final String SUBSCRIBED_BRANDS = "%1$s/subscribed_brands";
	private static final String SUBSCRIPTIONS = "subscriptions";

	/**
	 * checkIfUserExists and getAllBrands reuse ALL_OFFERS_REQUEST_METHOD, so both are sent as GET.
	 */
	private static final HttpRequest.RequestMethod REGISTER_LOGIN_REQUEST_METHOD = HttpRequest.RequestMethod.POST;
	private static final HttpRequest.RequestMethod ALL_OFFERS_REQUEST_METHOD = HttpRequest.RequestMethod.GET;
	private static final HttpRequest.RequestMethod ALL_CATALOGS_REQUEST_METHOD = HttpRequest.RequestMethod.GET;
	private static final HttpRequest.RequestMethod CATALOG_DETAILS_REQUEST_METHOD = HttpRequest.RequestMethod.GET;
	private static final HttpRequest.RequestMethod ALL_PRODUCTS_REQUEST_METHOD = HttpRequest.RequestMethod.GET;
	private static final HttpRequest.RequestMethod PRODUCT_DETAILS_REQUEST_METHOD = HttpRequest.RequestMethod.GET;
	private static final HttpRequest.RequestMethod FILTER_PRODUCTS_REQUEST_METHOD = HttpRequest.RequestMethod.GET;
	private static final HttpRequest.RequestMethod OFFER_DETAILS_REQUEST_METHOD = HttpRequest.RequestMethod.GET;
	private static final HttpRequest.RequestMethod SET_ITEM_AS_FAVORITE_METHOD = HttpRequest.RequestMethod.POST;
	private static final HttpRequest.RequestMethod REMOVE_ITEM_AS_FAVORITE_METHOD = HttpRequest.RequestMethod.DELETE;
	private static final HttpRequest.RequestMethod OFFER_WEB_REQUEST_METHOD = HttpRequest.RequestMethod.POST;
	private static final HttpRequest.RequestMethod ALL_SUBSCRIBED_BRANDS_REQUEST_METHOD = HttpRequest.RequestMethod.GET;
	private static final HttpRequest.RequestMethod CREATE_SUBSCRIPTION_REQUEST_METHOD = HttpRequest.RequestMethod.POST;
	private static final HttpRequest.RequestMethod DELETE_SUBSCRIPTION_REQUEST_METHOD = HttpRequest.RequestMethod.DELETE;

	/**
	 * PARAM_KEY_UID and UID_CODE hold the same key text, as do PARAMR_KEY_BRAND_ID and BRAND_CODE.
	 * Changing one of a pair leaves the other methods sending the old key.
	 */
	private static final String PARAM_KEY_UID = "uid";
	private static final String PARAM_KEY_CITY_CODE = "city_code";
	private static final String PARAM_KEY_PLATFORM = "platform";
	private static final String PARAMR_KEY_BRAND_ID = "brand_id";

	private static final String PAGE_CODE = "page";
	private static final String GENDER_CODE = "gender";
	private static final String GROUP_BY_CODE = "group_by";
	private static final String CATEGORY_1_CODE = "category_1_id";
	private static final String CATEGORY_2_CODE = "category_2_id";
	private static final String CATEGORY_3_CODE = "category_3_id";
	private static final String BRAND_CODE = "brand_id";
	private static final String COLOR_CODE = "color_id";
	private static final String SHOP_CODE = "shop_id";
	private static final String FREE_SHIPPING_CODE = "free_shipping";
	private static final String FREE_RETURNS_CODE = "free_returns";
	private static final String DISCOUNT_CODE = "with_discount";
	private static final String MIN_PRICE = "min_price";
	private static final String MAX_PRICE = "max_price";
	private static final String TYPE_CODE = "type";
	private static final String FAVORITES_CODE = "favorites";
	private static final String UID_CODE = "uid";

	/**
	 * Sent as the "type" parameter when the filter asks only for featured products.
	 */
	private static final String TYPE_CODE_FEATURED = "selected";

	/* package */Service() {
	}

	/**
	 * Asks the server about the given device id. The request path is BASE_URL + "app_users/" + id
	 * + "/check", with no extra parameters.
	 */
	protected void checkIfUserExists(String deviceId,
			final RequestJSONCallback requestJSONCallback) {
		final String urlStr = BASE_URL + USER_REL_URL + USER_EXISTS;
		final String url = String.format(urlStr, deviceId);
		final Uri uri = Uri.parse(url);
		final HttpRequest httpRequest = HttpRequest.create(uri,
				ALL_OFFERS_REQUEST_METHOD);
		// As in every method here, the anonymous callback forwards status and response as they
		// are, without checking or changing either. Error handling is left entirely to the
		// caller's callback.
		httpRequest.performRequestWithJSONHandler(new RequestJSONCallback() {
			@Override
			public void done(ErrorHandler.RequestStatus status, JSONObject response) {
				requestJSONCallback.done(status, response);
			}
		});
	}

	/**
	 * Lists the offers for a device. The city code is turned into text and passed as the
	 * "city_code" parameter rather than placed in the path.
	 */
	protected void getAllOffers(String deviceId, int cityCode,
			final RequestJSONCallback requestJSONCallback) {
		final String urlStr = BASE_URL + USER_REL_URL + ALL_OFFERS_REL_URL;
		final String url = String.format(urlStr, deviceId);
		final Uri uri = Uri.parse(url);

		final HashMap<String, String> params = new HashMap<String, String>();
		params.put(PARAM_KEY_CITY_CODE, String.valueOf(cityCode));

		final HttpRequest httpRequest = HttpRequest.create(uri,
				ALL_OFFERS_REQUEST_METHOD, params);
		httpRequest.performRequestWithJSONHandler(new RequestJSONCallback() {
			@Override
			public void done(ErrorHandler.RequestStatus status, JSONObject response) {
				requestJSONCallback.done(status, response);
			}
		});
	}

	protected void getOfferDetails(String deviceId, int offerId,
			Location userLocation, final RequestJSONCallback requestJSONCallback) {
		final String urlStr = BASE_URL + USER_REL_URL + OFFER_DETAILS_REL_URL;
		// A null location is not rejected. Both coordinates fall back to 0D, so the query carries
		// latitude=0.0&longitude=0.0.
		final String url = String.format(urlStr, deviceId, offerId,
				userLocation != null ? userLocation.getLatitude() : 0D,
				userLocation != null ? userLocation.getLongitude() : 0D);
		final Uri uri = Uri.parse(url);

		final HttpRequest httpRequest = HttpRequest.create(uri,
				OFFER_DETAILS_REQUEST_METHOD);
		httpRequest.performRequestWithJSONHandler(new RequestJSONCallback() {
			@Override
			public void done(ErrorHandler.RequestStatus status, JSONObject response) {
				requestJSONCallback.done(status, response);
			}
		});
	}

	protected void getAllCatalogs(String deviceId,
			final RequestJSONCallback requestJSONCallback) {
		final String urlStr = BASE_URL + USER_REL_URL + ALL_CATALOGS;
		final String url = String.format(urlStr, deviceId);
		final Uri uri = Uri.parse(url);

		final HttpRequest httpRequest = HttpRequest.create(uri,
				ALL_CATALOGS_REQUEST_METHOD);
		httpRequest.performRequestWithJSONHandler(new RequestJSONCallback() {
			@Override
			public void done(ErrorHandler.RequestStatus status, JSONObject response) {
				requestJSONCallback.done(status, response);
			}
		});
	}

	protected void getCatalogDetails(String deviceId, int catalogId,
			final RequestJSONCallback requestJSONCallback) {
		final String urlStr = BASE_URL + USER_REL_URL + CATALOG_DETAILS;
		// catalogId fills the %2$d slot, so for device "d1" and id 7 the path ends in
		// "app_users/d1/catalogs/7".
		final String url = String.format(urlStr, deviceId, catalogId);
		final Uri uri = Uri.parse(url);

		final HttpRequest httpRequest = HttpRequest.create(uri,
				CATALOG_DETAILS_REQUEST_METHOD);
		httpRequest.performRequestWithJSONHandler(new RequestJSONCallback() {
			@Override
			public void done(ErrorHandler.RequestStatus status, JSONObject response) {
				requestJSONCallback.done(status, response);
			}
		});
	}

	/**
	 * Requests one page of the product list. Every call sends page and gender, and uid and the
	 * filter fields are added only when they are set. A null filter sends an unfiltered page.
	 */
	protected void searchProducts(Context context, String deviceId, Filter filter,
			int pageNumber, final RequestJSONCallback requestJSONCallback) {
		final String url = BASE_URL + ALL_PRODUCTS;
		final Uri uri = Uri.parse(url);

		final HashMap<String, String> params = new HashMap<String, String>();
		params.put(PAGE_CODE, String.valueOf(pageNumber));
		// Gender is taken from the current session's stored preferences on each call. The Filter
		// argument does not supply it.
		params.put(GENDER_CODE,
				Session.getCurrentSession(context).getPreferences()
						.get(Preferences.StringId.GENDER_FILTER));
		// Unlike getUserFavoriteProducts, uid is left out entirely when the device id is null or
		// empty, so the request is then anonymous.
		if (!Utils.isNullOrEmpty(deviceId)) {
			params.put(UID_CODE, deviceId);
		}
		// Once the filter is non-null, each option group (categories, brand, color, shop,
		// shipping, returns, discounts, price) is dereferenced without a null check, so all of
		// them must exist.
		if (filter != null) {
			// Only the most specific selected category is sent
			if (!Utils.isNullOrEmpty(filter.getThirdCategory()
					.getOptionSelectedValue())) {
				// Example: with all three levels selected, only category_3_id is sent. With the
				// third level empty and the second set, only category_2_id is sent.
				params.put(CATEGORY_3_CODE, filter.getThirdCategory()
						.getOptionSelectedId());
			} else if (!Utils.isNullOrEmpty(filter.getSecondCategory()
					.getOptionSelectedValue())) {
				params.put(CATEGORY_2_CODE, filter.getSecondCategory()
						.getOptionSelectedId());
			} else if (!Utils.isNullOrEmpty(filter.getFirstCategory()
					.getOptionSelectedValue())) {
				params.put(CATEGORY_1_CODE, filter.getFirstCategory()
						.getOptionSelectedId());
			}

			// Whether a field is sent depends on its selected value being non-empty, but the
			// parameter carries the selected id, not the value.
			if (!Utils.isNullOrEmpty(filter.getBrand().getOptionSelectedValue())) {
				params.put(BRAND_CODE, filter.getBrand().getOptionSelectedId());
			}

			if (!Utils.isNullOrEmpty(filter.getColor().getOptionSelectedValue())) {
				params.put(COLOR_CODE, filter.getColor().getOptionSelectedId()
						.toString());
			}
			// Shop and price are tested with hasSelectedOption instead of an empty-value check.
			// The shop id goes through String.valueOf before it is stored in the String map.
			if (filter.getShop().hasSelectedOption())
				params.put(SHOP_CODE, String.valueOf(filter.getShop().getOptionSelectedId()));

			if (!Utils.isNullOrEmpty(filter.getFreeShipping()
					.getOptionSelectedValue())) {
				params.put(FREE_SHIPPING_CODE, filter.getFreeShipping()
						.getOptionSelectedId().toString());
			}

			if (!Utils.isNullOrEmpty(filter.getFreeReturns()
					.getOptionSelectedValue())) {
				params.put(FREE_RETURNS_CODE, filter.getFreeReturns()
						.getOptionSelectedId().toString());
			}

			if (!Utils.isNullOrEmpty(filter.getDiscounts()
					.getOptionSelectedValue())) {
				params.put(DISCOUNT_CODE, filter.getDiscounts()
						.getOptionSelectedId().toString());
			}

			// Both bounds are always sent together, so a price selection with only one limit still
			// yields min_price and max_price.
			if (filter.getPrice().hasSelectedOption()) {
				params.put(MIN_PRICE,
						String.valueOf(filter.getPrice().getMinPrice()));
				params.put(MAX_PRICE,
						String.valueOf(filter.getPrice().getMaxPrice()));
			}
			// The null check comes first because getFeatured returns an object. A null, like
			// false, leaves the parameter out instead of failing on unboxing.
			if (filter.getFeatured() != null && filter.getFeatured())
				params.put(TYPE_CODE, TYPE_CODE_FEATURED);

			if (filter.getFavorites() != null && filter.getFavorites())
				params.put(FAVORITES_CODE, String.valueOf(true));
		}

		final HttpRequest httpRequest = HttpRequest.create(uri,
				ALL_PRODUCTS_REQUEST_METHOD, params);
		httpRequest.performRequestWithJSONHandler(new RequestJSONCallback() {
			@Override
			public void done(ErrorHandler.RequestStatus status, JSONObject response) {
				requestJSONCallback.done(status, response);
			}
		});
	}

	/**
	 * Lists one page of the user's favorite products. It uses the same GET method as
	 * searchProducts, and uid is stored even when the device id is null or empty.
	 */
	protected void getUserFavoriteProducts(Context context, String deviceId,
			int pageNumber, final RequestJSONCallback requestJSONCallback) {
		final String url = BASE_URL + ALL_PRODUCTS_FAVORITE;
		final Uri uri = Uri.parse(url);

		final HashMap<String, String> params = new HashMap<String, String>();
		params.put(PAGE_CODE, String.valueOf(pageNumber));
		params.put(GENDER_CODE,
				Session.getCurrentSession(context).getPreferences()
						.get(Preferences.StringId.GENDER_FILTER));
		params.put(UID_CODE, deviceId);

		final HttpRequest httpRequest = HttpRequest.create(uri,
				ALL_PRODUCTS_REQUEST_METHOD, params);
		httpRequest.performRequestWithJSONHandler(new RequestJSONCallback() {
			@Override
			public void done(ErrorHandler.RequestStatus status, JSONObject response) {
				requestJSONCallback.done(status, response);
			}
		});
	}

	/**
	 * Sends filter criteria to the product filter endpoint without a page number. Callers can ask
	 * the server to group the results by passing groupBy.
	 */
	protected void filterProducts(Context context, Filter filter, String groupBy,
			final RequestJSONCallback requestJSONCallback) {
		final String url = BASE_URL + FILTER_PRODUCTS;
		final Uri uri = Uri.parse(url);

		final HashMap<String, String> params = new HashMap<String, String>();
		params.put(GENDER_CODE,
				Session.getCurrentSession(context).getPreferences()
						.get(Preferences.StringId.GENDER_FILTER));
		// A null groupBy leaves group_by out. An empty string is still sent.
		if (groupBy != null) {
			params.put(GROUP_BY_CODE, groupBy);
		}
		if (filter != null) {

			if (!Utils.isNullOrEmpty(filter.getBrand().getOptionSelectedValue())) {
				params.put(BRAND_CODE, filter.getBrand().getOptionSelectedId());
			}

			if (!Utils.isNullOrEmpty(filter.getColor().getOptionSelectedValue())) {
				params.put(COLOR_CODE, filter.getColor().getOptionSelectedId()
						.toString());
			}
			if (filter.getShop().hasSelectedOption())
				params.put(SHOP_CODE, String.valueOf(filter.getShop().getOptionSelectedId()));

			if (!Utils.isNullOrEmpty(filter.getFreeShipping()
					.getOptionSelectedValue())) {
				params.put(FREE_SHIPPING_CODE, filter.getFreeShipping()
						.getOptionSelectedId().toString());
			}

			if (!Utils.isNullOrEmpty(filter.getFreeReturns()
					.getOptionSelectedValue())) {
				params.put(FREE_RETURNS_CODE, filter.getFreeReturns()
						.getOptionSelectedId().toString());
			}

			if (!Utils.isNullOrEmpty(filter.getDiscounts()
					.getOptionSelectedValue())) {
				params.put(DISCOUNT_CODE, filter.getDiscounts()
						.getOptionSelectedId().toString());
			}

			// Unlike searchProducts, each category level is tested and sent on its own. With
			// levels 1 and 2 both selected, the request carries both category_1_id and
			// category_2_id.
			if (!Utils.isNullOrEmpty(filter.getFirstCategory()
					.getOptionSelectedValue())) {
				params.put(CATEGORY_1_CODE, filter.getFirstCategory()
						.getOptionSelectedId());
			}

			if (!Utils.isNullOrEmpty(filter.getSecondCategory()
					.getOptionSelectedValue())) {
				params.put(CATEGORY_2_CODE, filter.getSecondCategory()
						.getOptionSelectedId());
			}

			if (!Utils.isNullOrEmpty(filter.getThirdCategory()
					.getOptionSelectedValue())) {
				params.put(CATEGORY_3_CODE, filter.getThirdCategory()
						.getOptionSelectedId());
			}

			if (filter.getPrice().hasSelectedOption()) {
				params.put(MIN_PRICE,
						String.valueOf(filter.getPrice().getMinPrice()));
				params.put(MAX_PRICE,
						String.valueOf(filter.getPrice().getMaxPrice()));
			}
			if (filter.getFeatured() != null && filter.getFeatured())
				params.put(TYPE_CODE, TYPE_CODE_FEATURED);

			if (filter.getFavorites() != null && filter.getFavorites())
				params.put(FAVORITES_CODE, String.valueOf(true));
		}

		final HttpRequest httpRequest = HttpRequest.create(uri,
				FILTER_PRODUCTS_REQUEST_METHOD, params);
		httpRequest.performRequestWithJSONHandler(new RequestJSONCallback() {
			@Override
			public void done(ErrorHandler.RequestStatus status, JSONObject response) {
				requestJSONCallback.done(status, response);
			}
		});
	}

	protected void getProductDetails(String deviceId, int productId,
			final RequestJSONCallback requestJSONCallback) {
		// productId fills the %1$s slot, so id 42 gives BASE_URL + "products/42.json". The device
		// id travels as the uid parameter instead.
		final String url = BASE_URL + String.format(PRODUCT_DETAILS, productId);
		final Uri uri = Uri.parse(url);
		final HashMap<String, String> params = new HashMap<String, String>();
		params.put(PARAM_KEY_UID, deviceId);
		final HttpRequest httpRequest = HttpRequest.create(uri,
				PRODUCT_DETAILS_REQUEST_METHOD, params);
		httpRequest.performRequestWithJSONHandler(new RequestJSONCallback() {
			@Override
			public void done(ErrorHandler.RequestStatus status, JSONObject response) {
				requestJSONCallback.done(status, response);
			}
		});
	}

	/**
	 * Fetches the brand list with no user id and no parameters. The result does not depend on the
	 * caller.
	 */
	protected void getAllBrands(final RequestJSONCallback requestJSONCallback) {
		final String url = BASE_URL + ALL_BRANDS_URL;
		final Uri uri = Uri.parse(url);
		final HttpRequest httpRequest = HttpRequest.create(uri,
				ALL_OFFERS_REQUEST_METHOD);
		httpRequest.performRequestWithJSONHandler(new RequestJSONCallback() {
			@Override
			public void done(ErrorHandler.RequestStatus status, JSONObject response) {
				requestJSONCallback.done(status, response);
			}
		});
	}

	// Toggles the favorite state of the item on the server
	protected void setItemAsFavorite(String deviceId, Item item,
			final RequestJSONCallback requestJSONCallback) {
		// The current flag picks the request: an item not yet marked favorite gets a POST, and one
		// already marked gets a DELETE. This method leaves the item's flag unchanged, so unless it
		// is updated elsewhere, calling again sends the same request.
		final boolean setAsFavorite = !item.isFavorite();
		if (setAsFavorite) {
			addItemAsFavorite(deviceId, item, requestJSONCallback);
		} else {
			removeItemAsFavorite(deviceId, item, requestJSONCallback);
		}
	}

	private void addItemAsFavorite(String deviceId, Item item,
			final RequestJSONCallback requestJSONCallback) {
		// Offer is tested first, then Catalog. Any other Item subtype falls through to the
		// products path. Example: device "d1" and a Catalog with id 7 give a POST to BASE_URL +
		// "app_users/d1/catalogs/7".
		final String relUrl = item instanceof Offer ? SET_OFFER_AS_FAVORITE
				: item instanceof Catalog ? SET_CATALOG_AS_FAVORITE
						: SET_PRODUCT_AS_FAVORITE;
		final String urlStr = BASE_URL + USER_REL_URL + relUrl;
		// %2$d takes the item's int id.
		final String url = String.format(urlStr, deviceId, item.getId());
		final Uri uri = Uri.parse(url);

		final HttpRequest httpRequest = HttpRequest.create(uri,
				SET_ITEM_AS_FAVORITE_METHOD);
		httpRequest.performRequestWithJSONHandler(new RequestJSONCallback() {
			@Override
			public void done(ErrorHandler.RequestStatus status, JSONObject response) {
				requestJSONCallback.done(status, response);
			}
		});
	}

	private void removeItemAsFavorite(String deviceId, Item item,
			final RequestJSONCallback requestJSONCallback) {
		// Same type dispatch and URL as addItemAsFavorite. The request differs only in using
		// DELETE.
		final String relUrl = item instanceof Offer ? REMOVE_OFFER_AS_FAVORITE
				: item instanceof Catalog ? REMOVE_CATALOG_AS_FAVORITE
						: REMOVE_PRODUCT_AS_FAVORITE;
		final String urlStr = BASE_URL + USER_REL_URL + relUrl;
		final String url = String.format(urlStr, deviceId, item.getId());
		final Uri uri = Uri.parse(url);

		final HttpRequest httpRequest = HttpRequest.create(uri,
				REMOVE_ITEM_AS_FAVORITE_METHOD);
		httpRequest.performRequestWithJSONHandler(new RequestJSONCallback() {
			@Override
			public void done(ErrorHandler.RequestStatus status, JSONObject response) {
				requestJSONCallback.done(status, response);
			}
		});
	}

	protected void getAllUserSubscriptions(String deviceId,
			final RequestJSONCallback requestJSONCallback) {
		// Only the relative part goes through String.format, and BASE_URL is added afterwards. Any
		// '%' in the configured base is then copied as is instead of being read as a format
		// specifier.
		final String urlStr = USER_REL_URL + SUBSCRIBED_BRANDS;
		final String url = BASE_URL + String.format(urlStr, deviceId);
		final Uri uri = Uri.parse(url);

		final HttpRequest httpRequest = HttpRequest.create(uri,
				ALL_SUBSCRIBED_BRANDS_REQUEST_METHOD);
		httpRequest.performRequestWithJSONHandler(new RequestJSONCallback() {
			@Override
			public void done(ErrorHandler.RequestStatus status, JSONObject response) {
				requestJSONCallback.done(status, response);
			}
		});
	}

	/**
	 * Subscribes the device to a brand. uid and brand_id go in the parameter map, and the separate
	 * body map is passed empty to HttpRequest.create.
	 */
	protected void createUserSubscription(String deviceId,
			String brandId, final RequestJSONCallback requestJSONCallback) {
		final String url = BASE_URL + SUBSCRIPTIONS;
		final Uri uri = Uri.parse(url);
		final HashMap<String, String> params = new HashMap<String, String>();
		// String.valueOf on a null String reference returns the text "null", so a missing id is
		// sent as that word instead of being left out.
		params.put(PARAM_KEY_UID, String.valueOf(deviceId));
		params.put(PARAMR_KEY_BRAND_ID, String.valueOf(brandId));
		final HashMap<String, String> bodyParams = new HashMap<String, String>();
		final HttpRequest httpRequest = HttpRequest.create(uri,
				bodyParams, CREATE_SUBSCRIPTION_REQUEST_METHOD, params);
		httpRequest.performRequestWithJSONHandler(new RequestJSONCallback() {
			@Override
			public void done(ErrorHandler.RequestStatus status, JSONObject response) {
				requestJSONCallback.done(status, response);
			}
		});
	}

	/**
	 * Same request shape as createUserSubscription, against the same "subscriptions" URL, but sent
	 * with DELETE to remove the brand subscription.
	 */
	protected void deleteUserSubscription(String deviceId,
			String brandId, final RequestJSONCallback requestJSONCallback) {
		final String url = BASE_URL + SUBSCRIPTIONS;
		final Uri uri = Uri.parse(url);
		final HashMap<String, String> params = new HashMap<String, String>();
		params.put(PARAM_KEY_UID, String.valueOf(deviceId));
		params.put(PARAMR_KEY_BRAND_ID, String.valueOf(brandId));
		final HashMap<String, String> bodyParams = new HashMap<String, String>();
		final HttpRequest httpRequest = HttpRequest.create(uri,
				bodyParams, DELETE_SUBSCRIPTION_REQUEST_METHOD, params);
		httpRequest.performRequestWithJSONHandler(new RequestJSONCallback() {
			@Override
			public void done(ErrorHandler.RequestStatus status, JSONObject response) {
				requestJSONCallback.done(status, response);
			}
		});
	}

	/**
	 * Records a login for the device as a POST. The coordinates go into the URL query and the
	 * platform code goes into the parameter map.
	 */
	protected void registerUserLogin(String deviceId,
			Location userLocation, final RequestJSONCallback requestJSONCallback) {
		final String urlStr = BASE_URL + USER_REL_URL + REGISTER_LOGIN;
		final String url = String.format(urlStr, deviceId,
				userLocation != null ? userLocation.getLatitude() : 0D,
				userLocation != null ? userLocation.getLongitude() : 0D);
		final Uri uri = Uri.parse(url);

		final HashMap<String, String> params = new HashMap<String, String>();
		// Platform is always sent as the text "0".
		params.put(PARAM_KEY_PLATFORM, String.valueOf(0));

		final HttpRequest httpRequest = HttpRequest.create(uri,
				REGISTER_LOGIN_REQUEST_METHOD, params);
		httpRequest.performRequestWithJSONHandler(new RequestJSONCallback() {
			@Override
			public void done(ErrorHandler.RequestStatus status, JSONObject response) {
				requestJSONCallback.done(status, response);
			}
		});
	}

	protected void registerWebVisit(String deviceId, String type,
			int objectId, Location userLocation,
			final RequestJSONCallback requestJSONCallback) {
		final String urlStr = BASE_URL + USER_REL_URL + OFFER_WEB_REL_URL;
		// Example: device "d1", type "t", objectId 5 and no location give BASE_URL +
		// "app_users/d1/register_click_to_buy?type=t&object_id=5&latitude=0.0&longitude=0.0". The
		// values are placed into the URL exactly as given.
		final String url = String.format(urlStr, deviceId, type, objectId,
				userLocation != null ? userLocation.getLatitude() : 0D,
				userLocation != null ? userLocation.getLongitude() : 0D);
		final Uri uri = Uri.parse(url);

		// Every value is already in the URL, so the POST is sent with an empty parameter map.
		final HashMap<String, String> params = new HashMap<String, String>();

		final HttpRequest httpRequest = HttpRequest.create(uri,
				OFFER_WEB_REQUEST_METHOD, params);
		httpRequest.performRequestWithJSONHandler(new RequestJSONCallback() {
			@Override
			public void done(ErrorHandler.RequestStatus status, JSONObject response) {
				requestJSONCallback.done(status, response);
			}
		});
	}
}

/*
 * Keeps one shared client-side session that fronts the network Service: it holds the device UUID,
 * the gender, store-type and ordering filters, and in-memory caches of offers, catalogs, brands
 * and subscribed brand ids. getCurrentSession must run first, because it wires the service,
 * preferences, Gson, UUID and Context that every request method reads. Each request method calls
 * the Service with the UUID, parses the JSON reply with Gson into model objects, and reports back
 * through a typed callback with either the data or a localized error message. Offer and catalog
 * fetches merge results into per-gender lists and a brand index. Reads return copies filtered by
 * store type and sorted by the current order. Filter changes and fetch completions are pushed to
 * registered Observers.
 */
package es.melrilio.session;

import android.content.Context;
import android.location.Location;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import es.melrilio.R;
import es.melrilio.activities.BuyitApplication;
import es.melrilio.interfaces.RequestBooleanCallback;
import es.melrilio.interfaces.RequestCatalogDetailsCallback;
import es.melrilio.interfaces.RequestJSONCallback;
import es.melrilio.interfaces.RequestListBrandsCallback;
import es.melrilio.interfaces.RequestListCatalogsCallback;
import es.melrilio.interfaces.RequestListFilterResultsCallback;
import es.melrilio.interfaces.RequestListItemsCallback;
import es.melrilio.interfaces.RequestListOffersCallback;
import es.melrilio.interfaces.RequestListProductsCallback;
import es.melrilio.interfaces.RequestOfferDetailsCallback;
import es.melrilio.interfaces.RequestProductDetailsCallback;
import es.melrilio.interfaces.RequestStringCallback;
import es.melrilio.model.Brand;
import es.melrilio.model.Catalog;
import es.melrilio.model.Filter;
import es.melrilio.model.FilterResult;
import es.melrilio.model.Gender;
import es.melrilio.model.Item;
import es.melrilio.model.ItemStoreType;
import es.melrilio.model.ItemType;
import es.melrilio.model.Offer;
import es.melrilio.model.OrderItemFilter;
import es.melrilio.model.Product;
import es.melrilio.model.StoreTypeFilter;
import es.melrilio.session.ErrorHandler.RequestStatus;
import es.melrilio.util.Ln;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends Observable so that screens passed as the observer argument of the list and search
 * methods are told about filter changes, fetch completions and favorite toggles. The argument is a
 * String tag, an Item or null.
 */
public final class Session extends Observable {

	/**
	 * Holder idiom: INSTANCE is built on first access to SingletonHolder, and JVM class
	 * initialization makes that happen once. No explicit lock is needed for construction.
	 */
	private static class SingletonHolder {
		private static final Session INSTANCE = new Session();
	}

	private final static String ERROR_MESSAGE_KEY = "message";

	/**
	 * Set only after sessionFromCurrentSession has wired the singleton, so null here means setup
	 * has not run. getCurrentSession uses it as that flag.
	 */
	private static Session currentSession = null;

	private Service service;
	private Preferences preferences;
	private Context context;
	private Gson gson;

	private Gender gender = Gender.ALL;
	private StoreTypeFilter storeTypeFilter = StoreTypeFilter.TODAS;
	private OrderItemFilter orderItemFilter = OrderItemFilter.DISCARD;

	/**
	 * Read without a lock by every request method, but written inside the class-level lock in
	 * generateUUID; volatile makes the written value visible to other threads.
	 */
	private volatile UUID uuid;

	/**
	 * The gender buckets are filled by getAllOffers. An ALL-gender offer goes into all three
	 * lists, and a MAN or WOMAN offer goes into its own list and allOffers. null means never
	 * loaded; an empty list counts as loaded for the cache checks.
	 */
	private List<Offer> womanOffers;
	private List<Offer> manOffers;
	private List<Offer> allOffers;

	/**
	 * Catalog buckets, filled by getAllCatalogs under the same gender rule and
	 * null-means-not-loaded rule as the offer lists.
	 */
	private List<Catalog> womanCatalogs;
	private List<Catalog> manCatalogs;
	private List<Catalog> allCatalogs;

	/**
	 * Replaced as a whole on each successful brand fetch and handed to callbacks by reference, not
	 * copied.
	 */
	private List<Brand> allBrands;

	private static final String FAVORITE_KEY = "favorite";

	/**
	 * Brand ids the user follows. It stays null until getAllUserSubscriptions succeeds or
	 * addSubscribedBrand is called.
	 */
	private List<Integer> userSubscribedBrands;

	/**
	 * Maps brand id to the ids of offers of that brand, with no duplicates. Each successful offer
	 * fetch replaces it with a new map. getOffersOfSameBrand may also insert empty entries for
	 * unknown brands.
	 */
	private HashMap<Integer, List<Integer>> offersSortedByBrand = new HashMap<Integer, List<Integer>>();

	/**
	 * Catalog counterpart of offersSortedByBrand, rebuilt by getAllCatalogs.
	 */
	private HashMap<Integer, List<Integer>> catalogsSortedByBrand = new HashMap<Integer, List<Integer>>();

	private ActivityTrackerModule mActivityTrackerModule;
	private INotificationModule mNotificationModule;
	/**
	 * Set true when an offer or catalog favorite changes through setItemAsFavorite; setGender
	 * resets it to false.
	 */
	private boolean modifiedFavorites;

	/**
	 * Private so the only instance is SingletonHolder.INSTANCE.
	 */
	private Session() {
	}

	private static synchronized Session getInstance() {
		return SingletonHolder.INSTANCE;
	}

	/**
	 * Refusing to clone keeps the singleton from being duplicated through Object.clone.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		throw new CloneNotSupportedException();
	}

	/**
	 * The callback gets true only when the request succeeded and the body holds "result": true. An
	 * error status, a missing key or a JSONException (logged) all give false.
	 */
	public void checkIfUserExists(final RequestBooleanCallback requestBooleanCallback) {
		service.checkIfUserExists(uuid.toString(), new RequestJSONCallback() {

			@Override
			public void done(RequestStatus requestStatus, JSONObject jsonObject) {
				if (!ErrorHandler.isError(requestStatus)) {
					Ln.v("User exists " + jsonObject.toString());
					boolean userExist = false;
					try {
						if (jsonObject.has("result")) {
							userExist = jsonObject.getBoolean("result");
						}
					} catch (JSONException e) {
						Ln.e("Error getting the jsonArray with the key " + ERROR_MESSAGE_KEY, e);
					}
					requestBooleanCallback.done(requestStatus, userExist);
				} else {
					requestBooleanCallback.done(requestStatus, false);
				}
			}
		});
	}

	/**
	 * Thin pass-through: status and body reach the caller unchanged, with no parsing or caching.
	 */
	public void registerUserLogin(Location location, final RequestJSONCallback requestJSONCallback) {
		service.registerUserLogin(uuid.toString(), location, new RequestJSONCallback() {

			@Override
			public void done(RequestStatus requestStatus, JSONObject jsonObject) {
				requestJSONCallback.done(requestStatus, jsonObject);
			}

		});
	}

	/**
	 * Same pass-through shape as registerUserLogin, adding the visited type and id to the request.
	 */
	public void registerWebVisit(String visitableType, int visitableId, Location location, final RequestJSONCallback requestJSONCallback) {
		service.registerWebVisit(uuid.toString(), visitableType, visitableId, location, new RequestJSONCallback() {

			@Override
			public void done(RequestStatus requestStatus, JSONObject jsonObject) {
				requestJSONCallback.done(requestStatus, jsonObject);
			}

		});
	}

	/**
	 * Answers only from the cache. With fromCache true and the current gender's offer or catalog
	 * list loaded, it returns offers followed by catalogs. Each part is filtered by store type and
	 * sorted on its own, so the result is not one merged sort. Example: gender WOMAN, womanOffers
	 * holds 3 offers and womanCatalogs is null; the callback receives those 3 filtered offers and
	 * nothing else. In every other case the method returns without invoking the callback.
	 */
	public void getItemsToBeShown(boolean fromCache, Observer observer, int cityCode, final RequestListItemsCallback requestListItemsCallback) {
		// java.util.Observable.addObserver ignores an observer already registered, so calling this
		// repeatedly with the same screen does not multiply notifications.
		if (observer != null) {
			this.addObserver(observer);
		}

		if (fromCache) {
			switch (gender) {
			case ALL: {
				// One loaded list is enough; the missing one is replaced by an empty list instead
				// of blocking the reply.
				if (allOffers != null || allCatalogs != null) {
					List<Offer> offers;
					if (allOffers != null) {
						offers = filterOfferByType(allOffers);
					} else {
						offers = new ArrayList<Offer>();
					}

					List<Catalog> catalogs;
					if (allCatalogs != null) {
						catalogs = filterCatalogByType(allCatalogs);
					} else {
						catalogs = new ArrayList<Catalog>();
					}

					// Offers are added before catalogs, so callers see all offers first regardless
					// of the ordering filter.
					List<Item> items = new ArrayList<Item>();
					items.addAll(offers);
					items.addAll(catalogs);

					requestListItemsCallback.done(RequestStatus.REQUEST_OK, items, null);

					return;
				}
			}
				;
				break;
			case WOMAN: {
				if (womanOffers != null || womanCatalogs  != null) {
					List<Offer> offers;
					if (womanOffers != null) {
						offers = filterOfferByType(womanOffers);
					} else {
						offers = new ArrayList<Offer>();
					}

					List<Catalog> catalogs;
					if (womanCatalogs != null) {
						catalogs = filterCatalogByType(womanCatalogs);
					} else {
						catalogs = new ArrayList<Catalog>();
					}

					List<Item> items = new ArrayList<Item>();
					items.addAll(offers);
					items.addAll(catalogs);

					requestListItemsCallback.done(RequestStatus.REQUEST_OK, items, null);

					return;
				}
			}
				break;
			case MAN: {
				if (manOffers != null || manCatalogs != null) {
					List<Offer> offers;
					if (manOffers != null) {
						offers = filterOfferByType(manOffers);
					} else {
						offers = new ArrayList<Offer>();
					}

					List<Catalog> catalogs;
					if (manCatalogs != null) {
						catalogs = filterCatalogByType(manCatalogs);
					} else {
						catalogs = new ArrayList<Catalog>();
					}

					List<Item> items = new ArrayList<Item>();
					items.addAll(offers);
					items.addAll(catalogs);

					requestListItemsCallback.done(RequestStatus.REQUEST_OK, items, null);

					return;
				}
			}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Get All the offers of all the stores
	 *
	 * @param fromCache
	 *            If false then always ask to the server
	 * @param observer
	 * @param cityCode
	 * @param requestListOffersCallback
	 */
	public void getOffersToBeShown(boolean fromCache, Observer observer, int cityCode, final RequestListOffersCallback requestListOffersCallback) {
		// Registration happens before any reply, so the observer also receives the "favorites"
		// notification fired when a network fetch below completes.
		if (observer != null) {
			this.addObserver(observer);
		}
		// A cache hit replies synchronously with REQUEST_OK and a fresh filtered, sorted copy. The
		// cached lists themselves are never handed out.
		if (fromCache) {
			switch (gender) {
			case ALL: {
				if (allOffers != null) {
					requestListOffersCallback.done(RequestStatus.REQUEST_OK, filterOfferByType(allOffers), null);
					return;
				}
			}
				break;
			case WOMAN: {
				if (womanOffers != null) {
					requestListOffersCallback.done(RequestStatus.REQUEST_OK, filterOfferByType(womanOffers), null);
					return;
				}
			}
				break;
			case MAN: {
				if (manOffers != null) {
					requestListOffersCallback.done(RequestStatus.REQUEST_OK, filterOfferByType(manOffers), null);
					return;
				}
			}
				break;
			default:
				break;
			}
		}
		// Reached when fromCache is false, when the current gender's list is still null, or when
		// gender matches none of the three cases.
		getAllOffers(cityCode, requestListOffersCallback);
	}

	/**
	 * The response is read as an object in which every key maps to an array of offer JSON. A key
	 * whose value is not an array is logged and skipped. Results are merged into the existing
	 * gender lists rather than replacing them, so offers missing from a later response stay
	 * cached.
	 */
	private void getAllOffers(int cityCode, final RequestListOffersCallback requestListOffersCallback) {
		service.getAllOffers(uuid.toString(), cityCode, new RequestJSONCallback() {

			@Override
			public void done(RequestStatus requestStatus, JSONObject jsonObject) {
				if (!ErrorHandler.isError(requestStatus)) {

					// Lists are created only on first success, so earlier data survives and is
					// updated in place by createOrUpdateOfferSimple.
					if (allOffers == null) {
						allOffers = new ArrayList<Offer>();
					}

					if (womanOffers == null) {
						womanOffers = new ArrayList<Offer>();
					}

					if (manOffers == null) {
						manOffers = new ArrayList<Offer>();
					}

					// Unlike the gender lists, the brand index starts empty on every successful
					// fetch, dropping entries from earlier fetches and empty placeholders added by
					// getOffersOfSameBrand.
					offersSortedByBrand = new HashMap<Integer, List<Integer>>();

					Iterator<String> iterator = jsonObject.keys();
					while (iterator.hasNext()) {
						String key = iterator.next();
						try {
							JSONArray jsonArray = jsonObject.getJSONArray(key);

							for (int i = 0; i < jsonArray.length(); i++) {
								// getString returns each array element as JSON text, which Gson
								// then maps to an Offer. The item type is set afterwards because
								// it is not taken from the payload.
								Offer tmpOffer = gson.fromJson(jsonArray.getString(i), Offer.class);
								tmpOffer.setItemType(ItemType.OFFER);

								if (tmpOffer.getGenderAsString() == null) {
									Ln.v(tmpOffer.toString());
								}

								// Example: a MAN offer is merged into manOffers and allOffers
								// only, while an ALL offer is merged into all three lists. Gender
								// values outside these cases reach no list, but are still indexed
								// by brand below.
								switch (tmpOffer.getGender()) {
								case ALL: {
									createOrUpdateOfferSimple(tmpOffer, allOffers);
									createOrUpdateOfferSimple(tmpOffer, womanOffers);
									createOrUpdateOfferSimple(tmpOffer, manOffers);
								}
									break;
								case MAN: {
									createOrUpdateOfferSimple(tmpOffer, manOffers);
									createOrUpdateOfferSimple(tmpOffer, allOffers);
								}

									break;
								case WOMAN: {
									createOrUpdateOfferSimple(tmpOffer, womanOffers);
									createOrUpdateOfferSimple(tmpOffer, allOffers);
								}
									break;

								default:
									break;
								}

								List<Integer> offersOfSameBrand = offersSortedByBrand.get(tmpOffer.getBrandId());
								if (offersOfSameBrand == null) {
									offersOfSameBrand = new ArrayList<Integer>();
									offersSortedByBrand.put(tmpOffer.getBrandId(), offersOfSameBrand);
								}
								// contains keeps ids unique per brand even when the same offer
								// appears under several keys of the response.
								if (!offersOfSameBrand.contains(tmpOffer.getId())) {
									offersOfSameBrand.add(tmpOffer.getId());
								}
							}
						} catch (JSONException e) {
							Ln.e("Error getting the jsonArray with the key " + key, e);
						}
					}

					// The reply covers only the bucket for the gender selected at the time the
					// response arrives, after store-type filtering and sorting.
					switch (gender) {
					case ALL: {
						requestListOffersCallback.done(requestStatus, filterOfferByType(allOffers), null);
						break;
					}
					case WOMAN: {
						requestListOffersCallback.done(requestStatus, filterOfferByType(womanOffers), null);
						break;
					}
					case MAN: {
						requestListOffersCallback.done(requestStatus, filterOfferByType(manOffers), null);
						break;
					}
					default:
						break;
					}
				} else {
					// On failure the list is null and the third argument carries the message that
					// ErrorHandler builds from the status and the Context.
					requestListOffersCallback.done(requestStatus, null, ErrorHandler.parseRequestStatus(context, requestStatus));
				}
				// Observers are notified with "favorites" after both success and failure, once the
				// callback has run.
				setChanged();
				notifyObservers("favorites");
			}
		});
	}

	/**
	 * The detailed offer is returned to the caller only; it does not update the cached lists or
	 * the brand index.
	 */
	public void getOfferDetails(int offerId, Location location, final RequestOfferDetailsCallback requestOfferDetailsCallback) {
		service.getOfferDetails(uuid.toString(), offerId, location, new RequestJSONCallback() {

			@Override
			public void done(RequestStatus requestStatus, JSONObject jsonObject) {
				if (!ErrorHandler.isError(requestStatus)) {
					Offer offer = gson.fromJson(jsonObject.toString(), Offer.class);
					offer.setItemType(ItemType.OFFER);
					requestOfferDetailsCallback.done(requestStatus, offer, null);
				} else {
					requestOfferDetailsCallback.done(requestStatus, null, ErrorHandler.parseRequestStatus(context, requestStatus));
				}
			}
		});
	}

	/**
	 * Get All the catalogs of all the stores
	 *
	 * @param fromCache
	 *            If false then always ask to the server
	 * @param observer
	 * @param requestListCatalogsCallback
	 */
	public void getCatalogsToBeShown(boolean fromCache, Observer observer, final RequestListCatalogsCallback requestListCatalogsCallback) {
		if (observer != null) {
			this.addObserver(observer);
		}
		if (fromCache) {
			switch (gender) {
			case ALL: {
				if (allCatalogs != null) {
					requestListCatalogsCallback.done(RequestStatus.REQUEST_OK, filterCatalogByType(allCatalogs), null);
					return;
				}
			}
				break;
			case WOMAN: {
				if (womanCatalogs != null) {
					requestListCatalogsCallback.done(RequestStatus.REQUEST_OK, filterCatalogByType(womanCatalogs), null);
					return;
				}
			}
				break;
			case MAN: {
				if (manCatalogs != null) {
					requestListCatalogsCallback.done(RequestStatus.REQUEST_OK, filterCatalogByType(manCatalogs), null);
					return;
				}
			}
				break;
			default:
				break;
			}
		}

		getAllCatalogs(requestListCatalogsCallback);

	}

	/**
	 * Mirror of getAllOffers for catalogs. It uses the same key-to-array response shape, gender
	 * bucketing, in-place merge, fresh brand index and "favorites" notification.
	 */
	private void getAllCatalogs(final RequestListCatalogsCallback requestListCatalogsCallback) {
		service.getAllCatalogs(uuid.toString(), new RequestJSONCallback() {

			@Override
			public void done(RequestStatus requestStatus, JSONObject jsonObject) {
				if (!ErrorHandler.isError(requestStatus)) {
					if (allCatalogs == null) {
						allCatalogs = new ArrayList<Catalog>();
					}

					if (womanCatalogs == null) {
						womanCatalogs = new ArrayList<Catalog>();
					}

					if (manCatalogs == null) {
						manCatalogs = new ArrayList<Catalog>();
					}

					catalogsSortedByBrand = new HashMap<Integer, List<Integer>>();

					Iterator<String> iterator = jsonObject.keys();
					while (iterator.hasNext()) {
						String key = iterator.next();
						try {
							JSONArray jsonArray = jsonObject.getJSONArray(key);

							for (int i = 0; i < jsonArray.length(); i++) {
								Catalog tmpCatalog = gson.fromJson(jsonArray.getString(i), Catalog.class);
								tmpCatalog.setItemType(ItemType.CATALOG);

								if (tmpCatalog.getGenderAsString() == null) {
									Ln.v(tmpCatalog.toString());
								}

								switch (tmpCatalog.getGender()) {
								case ALL: {
									createOrUpdateCatalog(tmpCatalog, allCatalogs);
									createOrUpdateCatalog(tmpCatalog, womanCatalogs);
									createOrUpdateCatalog(tmpCatalog, manCatalogs);
								}
									break;
								case MAN: {
									createOrUpdateCatalog(tmpCatalog, manCatalogs);
									createOrUpdateCatalog(tmpCatalog, allCatalogs);
								}

									break;
								case WOMAN: {
									createOrUpdateCatalog(tmpCatalog, womanCatalogs);
									createOrUpdateCatalog(tmpCatalog, allCatalogs);
								}
									break;

								default:
									break;
								}

								List<Integer> catalogsOfSameBrand = catalogsSortedByBrand.get(tmpCatalog.getBrandId());
								if (catalogsOfSameBrand == null) {
									catalogsOfSameBrand = new ArrayList<Integer>();
									catalogsSortedByBrand.put(tmpCatalog.getBrandId(), catalogsOfSameBrand);
								}
								if (!catalogsOfSameBrand.contains(tmpCatalog.getId())) {
									catalogsOfSameBrand.add(tmpCatalog.getId());
								}
							}
						} catch (JSONException e) {
							Ln.e("Error getting the jsonArray with the key " + key, e);
						}
					}

					switch (gender) {
					case ALL: {
						requestListCatalogsCallback.done(requestStatus, filterCatalogByType(allCatalogs), null);
						break;
					}
					case WOMAN: {
						requestListCatalogsCallback.done(requestStatus, filterCatalogByType(womanCatalogs), null);
						break;
					}
					case MAN: {
						requestListCatalogsCallback.done(requestStatus, filterCatalogByType(manCatalogs), null);
						break;
					}
					default:
						break;
					}
				} else {
					requestListCatalogsCallback.done(requestStatus, null, ErrorHandler.parseRequestStatus(context, requestStatus));
				}
				setChanged();
				notifyObservers("favorites");
			}
		});
	}

	/**
	 * Like getOfferDetails: it parses one Catalog from the whole body, tags it CATALOG and leaves
	 * the caches alone.
	 */
	public void getCatalogDetails(int catalogId, final RequestCatalogDetailsCallback requestCatalogDetailsCallback) {
		service.getCatalogDetails(uuid.toString(), catalogId, new RequestJSONCallback() {

			@Override
			public void done(RequestStatus requestStatus, JSONObject jsonObject) {
				if (!ErrorHandler.isError(requestStatus)) {
					Catalog catalog = gson.fromJson(jsonObject.toString(), Catalog.class);
					catalog.setItemType(ItemType.CATALOG);
					requestCatalogDetailsCallback.done(requestStatus, catalog, null);
				} else {
					requestCatalogDetailsCallback.done(requestStatus, null, ErrorHandler.parseRequestStatus(context, requestStatus));
				}
			}
		});
	}

	/**
	 * Reads three keys from the body: "page", "next_page" and "results", an array of product JSON;
	 * any other key is ignored. Example: {"page":2,"next_page":true,"results":[a,b,c]} gives three
	 * products, page 2 and nextPage true. The local page shadows the parameter and defaults to 0,
	 * and nextPage defaults to false, when a key is absent or the request failed.
	 */
	public void searchProducts(Observer observer, Filter filter, int page, final RequestListProductsCallback requestListProductsCallback) {
		if (observer != null) {
			this.addObserver(observer);
		}
		service.searchProducts(context, uuid.toString(), filter, page, new RequestJSONCallback() {

			@Override
			public void done(RequestStatus requestStatus, JSONObject jsonObject) {
				int page = 0;
				boolean nextPage = false;
				if (!ErrorHandler.isError(requestStatus)) {
					List<Product> products = new ArrayList<Product>();

					Iterator<String> iterator = jsonObject.keys();
					while (iterator.hasNext()) {
						String key = iterator.next();
						try {
							// A JSONException on one key is logged and the loop goes on, so a
							// malformed "page" still lets "results" be parsed.
							if ("next_page".equals(key)) {
								nextPage = jsonObject.getBoolean(key);
								continue;
							}
							if ("page".equals(key)) {
								page = jsonObject.getInt(key);
								continue;
							}
							if ("results".equals(key)) {
								JSONArray jsonArray = jsonObject.getJSONArray(key);
								for (int i = 0; i < jsonArray.length(); i++) {
									Product product = gson.fromJson(jsonArray.getString(i), Product.class);
									product.setItemType(ItemType.PRODUCT);
									products.add(product);
								}
							}
						} catch (JSONException e) {
							Ln.e("Error getting the jsonArray with the key " + key, e);
						}
					}
					requestListProductsCallback.done(requestStatus, products, null, page, nextPage);
				} else {
					requestListProductsCallback.done(requestStatus, null, ErrorHandler.parseRequestStatus(context, requestStatus), page, nextPage);
				}
			}
		});

	}

	/**
	 * Same paging format as searchProducts, but every returned product is marked favorite, since
	 * the request lists the user's favorites.
	 */
	public void getUserFavoriteProducts(Observer observer, int page, final RequestListProductsCallback requestListProductsCallback) {
		if (observer != null) {
			this.addObserver(observer);
		}
		service.getUserFavoriteProducts(context, uuid.toString(), page, new RequestJSONCallback() {

			@Override
			public void done(RequestStatus requestStatus, JSONObject jsonObject) {
				int page = 0;
				boolean nextPage = false;
				if (!ErrorHandler.isError(requestStatus)) {
					List<Product> products = new ArrayList<Product>();

					Iterator<String> iterator = jsonObject.keys();
					while (iterator.hasNext()) {
						String key = iterator.next();
						try {
							if ("next_page".equals(key)) {
								nextPage = jsonObject.getBoolean(key);
								continue;
							}
							if ("page".equals(key)) {
								page = jsonObject.getInt(key);
								continue;
							}
							if ("results".equals(key)) {
								JSONArray jsonArray = jsonObject.getJSONArray(key);
								for (int i = 0; i < jsonArray.length(); i++) {
									Product product = gson.fromJson(jsonArray.getString(i), Product.class);
									product.setFavorite(true);
									product.setItemType(ItemType.PRODUCT);
									products.add(product);
								}
							}
						} catch (JSONException e) {
							Ln.e("Error getting the jsonArray with the key " + key, e);
						}
					}
					requestListProductsCallback.done(requestStatus, products, null, page, nextPage);
				} else {
					requestListProductsCallback.done(requestStatus, null, ErrorHandler.parseRequestStatus(context, requestStatus), page, nextPage);
				}
			}
		});

	}


	/**
	 * Builds one Product from the whole body; the result is not cached.
	 */
	public void getProductDetails(final int productId, final RequestProductDetailsCallback requestProductDetailsCallback) {
		service.getProductDetails(uuid.toString(), productId, new RequestJSONCallback() {

			@Override
			public void done(RequestStatus requestStatus, JSONObject jsonObject) {
				if (!ErrorHandler.isError(requestStatus)) {
					Product product = gson.fromJson(jsonObject.toString(), Product.class);
					product.setItemType(ItemType.PRODUCT);
					requestProductDetailsCallback.done(requestStatus, product, null);
				} else {
					requestProductDetailsCallback.done(requestStatus, null, ErrorHandler.parseRequestStatus(context, requestStatus));
				}
			}
		});
	}

	/**
	 * Only the "results" array is read and turned into FilterResult objects; groupBy is passed to
	 * the service unchanged. Unlike most calls, no UUID is sent.
	 */
	public void filterProducts(Filter filter, String groupBy, final RequestListFilterResultsCallback requestListFilterResultCallback) {
		service.filterProducts(context, filter, groupBy, new RequestJSONCallback() {

			@Override
			public void done(RequestStatus requestStatus, JSONObject jsonObject) {
				if (!ErrorHandler.isError(requestStatus)) {
					List<FilterResult> filterResults = new ArrayList<FilterResult>();

					Iterator<String> iterator = jsonObject.keys();
					while (iterator.hasNext()) {
						String key = iterator.next();
						try {
							if ("results".equals(key)) {
								JSONArray jsonArray = jsonObject.getJSONArray(key);
								for (int i = 0; i < jsonArray.length(); i++) {
									FilterResult filterResult = gson.fromJson(jsonArray.getString(i), FilterResult.class);
									filterResults.add(filterResult);
								}
							}
						} catch (JSONException e) {
							Ln.e("Error getting the jsonArray with the key " + key, e);
						}
					}
					requestListFilterResultCallback.done(requestStatus, filterResults, null);
				} else {
					requestListFilterResultCallback.done(requestStatus, null, ErrorHandler.parseRequestStatus(context, requestStatus));
				}
			}
		});
	}

	/**
	 * Gives no callback; its only effect is refreshing userSubscribedBrands. The list is replaced
	 * only when the request succeeds and the body has no "message" key. In all other cases the
	 * previous list, or null, is kept.
	 */
	public void getAllUserSubscriptions() {
		service.getAllUserSubscriptions(uuid.toString(), new RequestJSONCallback() {

			@Override
			public void done(RequestStatus requestStatus, JSONObject jsonObject) {
				if (!ErrorHandler.isError(requestStatus)) {
					Ln.v("All user subscriptions " + jsonObject.toString());
					try {
						if (jsonObject.has(ERROR_MESSAGE_KEY)) {
							jsonObject.getJSONObject(ERROR_MESSAGE_KEY).getString("brand");
						} else {
							// A missing or non-array "jsonArray" key throws before the new list is
							// assigned, leaving the old list as it was.
							JSONArray brands = jsonObject.getJSONArray("jsonArray");
							userSubscribedBrands = new ArrayList<Integer>();
							for (int i = 0; i < brands.length(); i++) {
								// optInt yields 0 for an element that cannot be read as a number,
								// so such entries become brand id 0.
								int brandId = brands.optInt(i);
								userSubscribedBrands.add(brandId);
							}
						}
					} catch (JSONException e) {
						Ln.e("Error getting the jsonArray with the key " + ERROR_MESSAGE_KEY, e);
					}
				}
			}
		});
	}

	/**
	 * The server answers with an integer favorite count, and the callback receives it as a String.
	 * For a Product, the passed item itself is updated and observers receive that item. For an
	 * Offer or Catalog, the cached entry with the same id in allOffers or allCatalogs is updated
	 * instead, and modifiedFavorites is set; no observer notification is sent.
	 */
	public void setItemAsFavorite(final Item item, final RequestStringCallback requestStringCallback) {
		service.setItemAsFavorite(uuid.toString(), item, new RequestJSONCallback() {

			@Override
			public void done(RequestStatus requestStatus, JSONObject jsonObject) {
				Item itemTmp;
				if (!ErrorHandler.isError(requestStatus)) {
					try {
						int favorite = jsonObject.getInt(FAVORITE_KEY);

						if (item instanceof Product) {
							// Toggle the favorite flag and store the favorites count
							item.setFavorite(item.isFavorite() ? false : true);
							item.setFavorite(favorite);
							setChanged();
							notifyObservers(item);
						} else {
							if (item instanceof Offer) {
								boolean found = false;
								// If allOffers has never been loaded, this call throws, and the
								// catch below reports a generic server error to the caller.
								Iterator<Offer> offerItereator = allOffers.iterator();
								while (!found && offerItereator.hasNext()) {
									itemTmp = offerItereator.next();
									if (itemTmp.getId() == item.getId()) {
										itemTmp.setFavorite(item.isFavorite() ? false : true);
										itemTmp.setFavorite(favorite);
										found = true;
									}
								}
							} else if (item instanceof Catalog) {
								boolean found = false;
								Iterator<Catalog> catalogIterator = allCatalogs.iterator();
								while (!found && catalogIterator.hasNext()) {
									itemTmp = catalogIterator.next();
									if (itemTmp.getId() == item.getId()) {
										itemTmp.setFavorite(item.isFavorite() ? false : true);
										itemTmp.setFavorite(favorite);
										found = true;
									}
								}
							}

							setModifiedFavorites(true);
						}

						requestStringCallback.done(requestStatus, String.valueOf(favorite));

					} catch (Exception e) {
						requestStringCallback.done(RequestStatus.ERROR_SERVER_GENERIC, ErrorHandler.parseRequestStatus(context, RequestStatus.ERROR_SERVER_GENERIC));
					}

				} else {
					// On an error status with a body, the server's own "message" text is passed
					// on; if that key is missing, the generic server error is used instead.
					if (jsonObject != null) {
						try {
							String errorMessage = jsonObject.getString(ERROR_MESSAGE_KEY);
							requestStringCallback.done(requestStatus, errorMessage);
						} catch (Exception e) {
							requestStringCallback.done(RequestStatus.ERROR_SERVER_GENERIC, ErrorHandler.parseRequestStatus(context, RequestStatus.ERROR_SERVER_GENERIC));
						}
					} else {
						requestStringCallback.done(requestStatus, ErrorHandler.parseRequestStatus(context, requestStatus));
					}
				}
			}
		});
	}

	/**
	 * A cache hit returns the stored list object itself, so changes a caller makes to it show up
	 * in later cached replies. Each successful fetch builds a new list from every array-valued key
	 * in the body.
	 */
	public void getAllBrands(boolean fromCache, final RequestListBrandsCallback requestListBrandsCallback) {
		if (fromCache && allBrands != null) {
			requestListBrandsCallback.done(RequestStatus.REQUEST_OK, allBrands, null);
		} else {
			service.getAllBrands(new RequestJSONCallback() {

				@Override
				public void done(RequestStatus requestStatus, JSONObject jsonObject) {
					if (!ErrorHandler.isError(requestStatus)) {
						Ln.v("All brands " + jsonObject.toString());
						allBrands = new ArrayList<Brand>();
						Iterator<String> iterator = jsonObject.keys();
						while (iterator.hasNext()) {
							String key = iterator.next();
							try {
								JSONArray jsonArray = jsonObject.getJSONArray(key);
								for (int i = 0; i < jsonArray.length(); i++) {
									Brand brand = gson.fromJson(jsonArray.getString(i), Brand.class);
									allBrands.add(brand);
								}
							} catch (JSONException e) {
								Ln.e("Error getting the jsonArray with the key " + key, e);
							}
						}
						requestListBrandsCallback.done(requestStatus, allBrands, null);
					} else {
						requestListBrandsCallback.done(requestStatus, null, ErrorHandler.parseRequestStatus(context, requestStatus));
					}
				}
			});
		}
	}

	/**
	 * On success the message stays null unless the body has a "message" object holding a "brand"
	 * string, which is then passed on. The local subscription list is not touched here;
	 * addSubscribedBrand does that.
	 */
	public void createUserSubscription(String brandId, final RequestStringCallback requestStringCallback) {
		service.createUserSubscription(uuid.toString(), brandId, new RequestJSONCallback() {

			@Override
			public void done(RequestStatus requestStatus, JSONObject jsonObject) {
				if (!ErrorHandler.isError(requestStatus)) {
					Ln.v("User subscription " + jsonObject.toString());
					String message = null;
					try {
						if (jsonObject.has(ERROR_MESSAGE_KEY)) {
							message = jsonObject.getJSONObject(ERROR_MESSAGE_KEY).getString("brand");
						}
					} catch (JSONException e) {
						Ln.e("Error getting the jsonArray with the key " + ERROR_MESSAGE_KEY, e);
					}
					requestStringCallback.done(requestStatus, message);
				} else {
					requestStringCallback.done(requestStatus, ErrorHandler.parseRequestStatus(context, requestStatus));
				}
			}
		});
	}

	/**
	 * A body with "success" gives a null message. Otherwise the "message" string is passed on, or
	 * null if that key is also absent, because the JSONException is only logged.
	 */
	public void deleteUserSubscription(String brandId, final RequestStringCallback requestStringCallback) {
		service.deleteUserSubscription(uuid.toString(), brandId, new RequestJSONCallback() {

			@Override
			public void done(RequestStatus requestStatus, JSONObject jsonObject) {
				if (!ErrorHandler.isError(requestStatus)) {
					Ln.v("User subscription " + jsonObject.toString());
					String message = null;
					try {
						if (!jsonObject.has("success")) {
							message = jsonObject.getString(ERROR_MESSAGE_KEY);
						}
					} catch (JSONException e) {
						Ln.e("Error getting the jsonArray with the key " + ERROR_MESSAGE_KEY, e);
					}
					requestStringCallback.done(requestStatus, message);
				} else {
					requestStringCallback.done(requestStatus, ErrorHandler.parseRequestStatus(context, requestStatus));
				}

			}
		});
	}

	/*---------------------------------------------------------------*
	 * Session manager                                               *
	 *---------------------------------------------------------------*/

	/**
	 * 
	 * @return The current Session or a new if there isn't any current Session
	 */
	public static synchronized Session getCurrentSession(Context context) {
		if (currentSession == null) {
			sessionFromCurrentSession(context);
		}

		return currentSession;
	}

	/**
	 * Creates a new Session
	 * 
	 * No Session available
	 */
	private static void sessionFromCurrentSession(Context context) {
		Preferences preferences = new Preferences(context);

		Session session = Session.getInstance();
		Service service = new Service();
		session.setService(service);
		session.setPreferences(preferences);
		session.gender = Gender.toProductGenderByKey(preferences.get(Preferences.StringId.GENDER_FILTER));

		// Date fields in every parsed model, such as the end dates used for sorting, are expected
		// as year-month-day text.
		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
		session.setGson(gson);

		session.generateUUID(context);

		session.mActivityTrackerModule = new ActivityTrackerModule();
		session.mNotificationModule = new NotificationModule(context);

		// Update current session static variable
		setCurrentSession(session);
		// Updating current session objects
		currentSession.saveAsCurrentSession(context);
	}

	/**************************** OBJECTS SETTERS AND GETTERS ****************/

	private void saveAsCurrentSession(Context context) {
		this.context = context;
	}

	private static synchronized void setCurrentSession(Session session) {
		Session.currentSession = session;
	}

	private void setService(Service service) {
		this.service = service;
	}

	@SuppressWarnings("unused")
	private Service getService() {
		return service;
	}

	public Preferences getPreferences() {
		return preferences;
	}

	private void setPreferences(Preferences preferences) {
		this.preferences = preferences;
	}

	private Gson getGson() {
		return gson;
	}

	private void setGson(Gson gson) {
		this.gson = gson;
	}

	public Gender getGender() {
		return gender;
	}

	/**
	 * Resets modifiedFavorites, then notifies observers with "gender". It then registers a gender
	 * super property on the app's analytics client: WOMAN maps to the female label, and every
	 * other value, including ALL and MAN, maps to the male label. Requires getCurrentSession to
	 * have stored a Context.
	 */
	public void setGender(Gender gender) {
		this.gender = gender;
		
		this.setModifiedFavorites(false);
		
		setChanged();
		notifyObservers("gender");
		
		JSONObject props = new JSONObject();
		try {
			if(gender == Gender.WOMAN) {
				props.put(context.getString(R.string.gender), context.getString(R.string.gender_female));
			} else {
				props.put(context.getString(R.string.gender), context.getString(R.string.gender_male));
			}
		} catch (JSONException e) {
		}
		
		BuyitApplication.mixpanel.registerSuperProperties(props);
	}
	
	public StoreTypeFilter getStoreTypeFilter() {
		return storeTypeFilter;
	}

	/**
	 * The caches are not touched: filtering happens when lists are read, so observers simply
	 * reload to see the new filter. The notification argument is null.
	 */
	public void setStoreTypeFilter(StoreTypeFilter storeTypeFilter) {
		this.storeTypeFilter = storeTypeFilter;

		setChanged();
		notifyObservers();
	}

	public OrderItemFilter getOrderItemFilter() {
		return orderItemFilter;
	}

	/**
	 * As with the store-type filter, sorting is applied when lists are read, so changing the order
	 * only needs an observer notification.
	 */
	public void setOrderItemFilter(OrderItemFilter orderItemFilter) {
		this.orderItemFilter = orderItemFilter;

		setChanged();
		notifyObservers();
	}

	/*----------------------------------------------*
	 * Utils *
	 *----------------------------------------------*/

	private void generateUUID(Context context) {
		synchronized (Session.class) {
			if (uuid == null) {
				String uuidAux = preferences.get(Preferences.StringId.UUID);
				if (uuidAux != null) {
					uuid = UUID.fromString(uuidAux);
				} else {
					final String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
					// A missing ANDROID_ID, or one equal to this fixed value, is not used as a seed.
					// The telephony device id is tried next, and a random UUID if that is null.
					// nameUUIDFromBytes builds a name-based (MD5) UUID, so the same id string
					// always gives the same UUID across reinstalls.
					if (android_id != null && !"9774d56d682e549c".equals(android_id)) {
						uuid = UUID.nameUUIDFromBytes(android_id.getBytes());
					} else {
						final String deviceId = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
						uuid = deviceId != null ? UUID.nameUUIDFromBytes(deviceId.getBytes()) : UUID.randomUUID();
					}
					preferences.set(Preferences.StringId.UUID, uuid.toString());
				}
			}
		}
	}

	public UUID getUuid() {
		return uuid;
	}

	/**
	 * Get other offers which belongs to the same brand.
	 * 
	 * @param brandId
	 *            the brand id
	 * @return The list with the offers id that belongs to the same brand if it
	 *         exists or an empty list otherwise
	 */
	public List<Integer> getOffersOfSameBrand(Integer brandId) {
		if (brandId == null) {
			throw new NullPointerException("The brand Id cannot be null");
		}
		if (!offersSortedByBrand.containsKey(brandId)) {
			Ln.w("Offers sorted of the brand " + brandId + " is not ready but it has been requested");
			List<Integer> offersSortedOfSameBrand = new ArrayList<Integer>();
			offersSortedByBrand.put(brandId, offersSortedOfSameBrand);
		}
		return offersSortedByBrand.get(brandId);
	}

	/**
	 * Get other catalogs which belongs to the same brand.
	 * 
	 * @param brandId
	 *            the brand id
	 * @return The list with the catalogs id that belongs to the same brand if
	 *         it exists or an empty list otherwise
	 */
	public List<Integer> getCatalogsOfSameBrand(Integer brandId) {
		if (brandId == null) {
			throw new NullPointerException("The brand Id cannot be null");
		}
		if (!catalogsSortedByBrand.containsKey(brandId)) {
			Ln.w("Catalogs sorted of the brand " + brandId + " is not ready but it has been requested");
			List<Integer> catalogsSortedOfSameBrand = new ArrayList<Integer>();
			catalogsSortedByBrand.put(brandId, catalogsSortedOfSameBrand);
		}
		return catalogsSortedByBrand.get(brandId);
	}

	/**
	 * Membership depends on Offer.equals through indexOf. A match is updated in place with
	 * updateFrom, so objects already held by screens or other buckets see the new data. No match
	 * means the parsed object is appended.
	 */
	private void createOrUpdateOfferSimple(Offer tmpOffer, List<Offer> genderOffers) {
		Item alreadyExistsOffer;
		int offerSimpleIndex = genderOffers.indexOf(tmpOffer);
		if (offerSimpleIndex >= 0) {
			alreadyExistsOffer = genderOffers.get(offerSimpleIndex);
			alreadyExistsOffer.updateFrom(tmpOffer);
		} else {
			genderOffers.add(tmpOffer);
		}
	}

	/**
	 * Same find-or-append rule as createOrUpdateOfferSimple, applied to catalogs through
	 * Catalog.equals.
	 */
	private void createOrUpdateCatalog(Catalog tmpCatalog, List<Catalog> genderCatalogs) {
		Item alreadyExistsCatalog;
		int catalogIndex = genderCatalogs.indexOf(tmpCatalog);
		if (catalogIndex >= 0) {
			alreadyExistsCatalog = genderCatalogs.get(catalogIndex);
			alreadyExistsCatalog.updateFrom(tmpCatalog);
		} else {
			genderCatalogs.add(tmpCatalog);
		}
	}

	public ActivityTrackerModule getActivityTrackerModule() {
		return mActivityTrackerModule;
	}

	public INotificationModule getNotificationModule() {
		return mNotificationModule;
	}

	/**
	 * Linear scan with each Integer unboxed for the comparison; it returns false while the list is
	 * null or empty.
	 */
	public boolean isUserSubscribedToBrand(int brandId) {
		if (userSubscribedBrands != null && userSubscribedBrands.size() > 0) {
			for (Integer userSubscribedBrand : userSubscribedBrands) {
				if (userSubscribedBrand == brandId) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Duplicates are not checked, so adding the same brand twice stores two entries.
	 */
	public void addSubscribedBrand(int brandId) {
		if (userSubscribedBrands == null) {
			userSubscribedBrands = new ArrayList<Integer>();
		}
		userSubscribedBrands.add(brandId);
	}

	public void removeSubscribedBrand(int brandId) {
		if (userSubscribedBrands != null && userSubscribedBrands.size() > 0) {
			// indexOf boxes brandId and finds it by value, while remove(int) removes by position,
			// so exactly one occurrence, the first, is dropped.
			int index = userSubscribedBrands.indexOf(brandId);
			if (index != -1) {
				userSubscribedBrands.remove(index);
			}
		}
	}

	/**
	 * Returns a new list and leaves the source unchanged. TODAS keeps every offer, ONLINE keeps
	 * SOLO_ONLINE and TIENDA_ONLINE, and TIENDA keeps SOLO_TIENDA and TIENDA_ONLINE. Example:
	 * types SOLO_ONLINE, SOLO_TIENDA and TIENDA_ONLINE under ONLINE keep the first and third. Null
	 * or empty input gives an empty list with no sort.
	 */
	private ArrayList<Offer> filterOfferByType(List<Offer> offersToBeFiltered) {
		ArrayList<Offer> filteredOffers = new ArrayList<Offer>();

		if (offersToBeFiltered != null && offersToBeFiltered.size() > 0) {
			for (Offer offer : offersToBeFiltered) {
				switch (storeTypeFilter) {
				case TODAS:
					filteredOffers.add(offer);
					break;
				case ONLINE:
					if (offer.getItemStoreType().equals(ItemStoreType.SOLO_ONLINE) || offer.getItemStoreType().equals(ItemStoreType.TIENDA_ONLINE)) {
						filteredOffers.add(offer);
					}
					break;
				case TIENDA:
					if (offer.getItemStoreType().equals(ItemStoreType.SOLO_TIENDA) || offer.getItemStoreType().equals(ItemStoreType.TIENDA_ONLINE)) {
						filteredOffers.add(offer);
					}
					break;
				}
			}
			sortOffers(filteredOffers);
		}
		return filteredOffers;
	}

	/**
	 * Catalog version of filterOfferByType, with the same store-type rule and the same sort by the
	 * current order.
	 */
	private ArrayList<Catalog> filterCatalogByType(List<Catalog> catalogsToBeFiltered) {
		ArrayList<Catalog> filteredCatalogs = new ArrayList<Catalog>();

		if (catalogsToBeFiltered != null && catalogsToBeFiltered.size() > 0) {
			for (Catalog catalog : catalogsToBeFiltered) {
				switch (storeTypeFilter) {
				case TODAS:
					filteredCatalogs.add(catalog);
					break;
				case ONLINE:
					if (catalog.getItemStoreType().equals(ItemStoreType.SOLO_ONLINE) || catalog.getItemStoreType().equals(ItemStoreType.TIENDA_ONLINE)) {
						filteredCatalogs.add(catalog);
					}
					break;
				case TIENDA:
					if (catalog.getItemStoreType().equals(ItemStoreType.SOLO_TIENDA) || catalog.getItemStoreType().equals(ItemStoreType.TIENDA_ONLINE)) {
						filteredCatalogs.add(catalog);
					}
					break;
				}
			}
			sortCatalogs(filteredCatalogs);
		}

		return filteredCatalogs;
	}

	@SuppressWarnings("unused")
	private ArrayList<Product> filterProductByType(List<Product> productsToBeFiltered) {
		ArrayList<Product> filteredProducts = new ArrayList<Product>();

		if (productsToBeFiltered != null && productsToBeFiltered.size() > 0) {
			for (Product product : productsToBeFiltered) {
				switch (storeTypeFilter) {
				case TODAS:
					filteredProducts.add(product);
					break;
				case ONLINE:
					if (product.getItemStoreType().equals(ItemStoreType.SOLO_ONLINE) || product.getItemStoreType().equals(ItemStoreType.TIENDA_ONLINE)) {
						filteredProducts.add(product);
					}
					break;
				case TIENDA:
					if (product.getItemStoreType().equals(ItemStoreType.SOLO_TIENDA) || product.getItemStoreType().equals(ItemStoreType.TIENDA_ONLINE)) {
						filteredProducts.add(product);
					}
					break;
				}
			}
			sortProducts(filteredProducts);
		}
		return filteredProducts;
	}

	/**
	 * Collections.sort is stable. Items that compare equal, which under DISCARD is every pair,
	 * keep their cached insertion order.
	 */
	private void sortOffers(ArrayList<Offer> filteredOffers) {
		Collections.sort(filteredOffers, new CustomComparator());
	}

	private void sortCatalogs(ArrayList<Catalog> filteredCatalogs) {
		Collections.sort(filteredCatalogs, new CustomComparator());
	}

	private void sortProducts(ArrayList<Product> filteredProducts) {
		Collections.sort(filteredProducts, new CustomComparator());
	}

	public boolean isModifiedFavorites() {
		return modifiedFavorites;
	}

	public void setModifiedFavorites(boolean modifiedFavorites) {
		this.modifiedFavorites = modifiedFavorites;
	}

	/**
	 * An inner class, so each comparison reads the current orderItemFilter of the session.
	 * DISCOUNT sorts by discount, highest first: with discounts 10 and 30, 30 minus 10 is 20,
	 * which is positive, so 30 comes first. END_DATE puts earlier end dates first and items
	 * without one last. Any other filter value returns 0 for every pair.
	 */
	public class CustomComparator implements Comparator<Item> {
		@Override
		public int compare(Item o1, Item o2) {
			int comparison = 0;

			if (orderItemFilter == OrderItemFilter.DISCOUNT) {
				comparison = o2.getDiscount() - o1.getDiscount();
			} else if (orderItemFilter == OrderItemFilter.END_DATE) {
				Date c1EndsDate = o1.getEndDate();
				Date c2EndsDate = o2.getEndDate();
				// Two missing end dates skip this block and compare as 0, so their relative order
				// is kept.
				if (c1EndsDate != null || c2EndsDate != null) {
					if (c1EndsDate == null) {
						comparison = 1;
					} else if (c2EndsDate == null) {
						comparison = -1;
					} else {
						if (c1EndsDate.before(c2EndsDate)) {
							comparison = -1;
						} else if (c1EndsDate.after(c2EndsDate)) {
							comparison = 1;
						}
					}
				}
			}
			return comparison;
		}
	}
}

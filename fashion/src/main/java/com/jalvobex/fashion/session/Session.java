/*
 * Keeps one shared session for the app, holding the device UUID, the gender and the store-type and
 * order filters, the per-gender offer caches and the subscribed brands, and it wraps the Service
 * requests. getCurrentSession builds the single instance once. It wires in Service, Preferences, a
 * Gson, the UUID, the two modules and the Context, so it must run before any request method, which
 * all read those fields. Each request method passes the UUID string to Service, parses the
 * returned JSONObject with gson in an anonymous callback, and passes the models or error text to
 * the caller's callback. Activities passed in as observers are notified when the gender changes
 * and when a product's favorite state changes.
 */
package com.jalvobex.fashion.session;

import android.content.Context;
import android.provider.Settings;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jalvobex.fashion.R;
import com.jalvobex.fashion.activities.BuyitApplication;
import com.jalvobex.fashion.interfaces.RequestJSONCallback;
import com.jalvobex.fashion.interfaces.RequestListCustomCategoriesCallback;
import com.jalvobex.fashion.interfaces.RequestListFilterPricesCallback;
import com.jalvobex.fashion.interfaces.RequestListFilterResultsCallback;
import com.jalvobex.fashion.interfaces.RequestListItemsCallback;
import com.jalvobex.fashion.interfaces.RequestListProductsCallback;
import com.jalvobex.fashion.interfaces.RequestProductDetailsCallback;
import com.jalvobex.fashion.interfaces.RequestSearchCallback;
import com.jalvobex.fashion.interfaces.RequestStringCallback;
import com.jalvobex.fashion.interfaces.RequestSuggestionSearchCallback;
import com.jalvobex.fashion.model.Catalog;
import com.jalvobex.fashion.model.CustomCategory;
import com.jalvobex.fashion.model.Filter;
import com.jalvobex.fashion.model.FilterCategory;
import com.jalvobex.fashion.model.FilterPrices;
import com.jalvobex.fashion.model.FilterResult;
import com.jalvobex.fashion.model.Gender;
import com.jalvobex.fashion.model.Item;
import com.jalvobex.fashion.model.ItemStoreType;
import com.jalvobex.fashion.model.ItemType;
import com.jalvobex.fashion.model.Offer;
import com.jalvobex.fashion.model.OrderItemFilter;
import com.jalvobex.fashion.model.Product;
import com.jalvobex.fashion.model.ProductDetail;
import com.jalvobex.fashion.model.StoreTypeFilter;
import com.jalvobex.fashion.model.Suggestion;
import com.jalvobex.fashion.util.Ln;
import com.jalvobex.fashion.util.Utils;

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

public final class Session extends Observable {

	/**
	 * Stays null until the first getCurrentSession call, and is then set once to the holder's
	 * instance.
	 */
	private static Session currentSession = null;

	// Attributes
	private Service service;
	private Preferences preferences;
	private Gson gson;
	private Gender gender = Gender.ALL;
	private StoreTypeFilter storeTypeFilter = StoreTypeFilter.TODAS;
	/**
	 * Under DISCARD, CustomComparator returns 0 for every pair, so sorting keeps the order the
	 * offers already had.
	 */
	private OrderItemFilter orderItemFilter = OrderItemFilter.DISCARD;
	/**
	 * Offer caches per gender, read by getItemsToBeShown (allOffers also by setItemAsFavorite); a
	 * null list means that gender has not been loaded yet.
	 */
	private List<Offer> womanOffers;
	private List<Offer> manOffers;
	private List<Offer> allOffers;
    /**
     * Set from the Context first passed to getCurrentSession; used for resource strings and
     * ErrorHandler messages.
     */
    private Context context;

	/**
	 * Volatile so other threads see the value that generateUUID writes under the Session.class
	 * lock.
	 */
	private volatile UUID uuid;
	private static final String ERROR_MESSAGE_KEY = "message";
	private static final String FAVORITE_KEY = "favorite";

	/**
	 * Stays null until the first addSubscribedBrand; it can hold the same brand id more than once.
	 */
	private List<Integer> userSubscribedBrands;

	private ActivityTrackerModule mActivityTrackerModule;
	private INotificationModule mNotificationModule;

	/**
	 * Per-brand integer lists, created empty on demand by getOffersOfSameBrand;
	 * catalogsSortedByBrand works the same way through getCatalogsOfSameBrand.
	 */
	private HashMap<Integer, List<Integer>> offersSortedByBrand = new HashMap<Integer, List<Integer>>();
	private HashMap<Integer, List<Integer>> catalogsSortedByBrand = new HashMap<Integer, List<Integer>>();
	/**
	 * Set true when a non-product item's favorite state changes in setItemAsFavorite, and reset to
	 * false by setGender.
	 */
	private boolean modifiedFavorites;

	/**
	 * The JVM creates INSTANCE when SingletonHolder is first touched, and class initialisation
	 * runs once, so only one Session ever exists.
	 */
	private static class SingletonHolder {
		private final static Session INSTANCE = new Session();
	}

	private static synchronized Session getInstance() {
		return SingletonHolder.INSTANCE;
	}

	/**
	 * Throwing here stops the singleton from being duplicated through clone.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		throw new CloneNotSupportedException();
	}

	/**
	 * Calls back only when fromCache is true and the list for the current gender is already
	 * loaded; otherwise the callback is never invoked. The list handed over is a new filtered and
	 * sorted copy, so callers can change it without touching the cached offers.
	 */
	public void getItemsToBeShown(boolean fromCache, Observer runningActivity, final int provinceCode,
			final RequestListItemsCallback callback) {
		// Observable.addObserver skips an observer it already holds, so calling this repeatedly
		// with the same activity registers it once.
		if (runningActivity != null) {
			addObserver(runningActivity);
		}
        List<Offer> offers = null;
        if (fromCache) {
            // Only the list for the current gender is used; if it is null, no branch calls back.
            switch (gender) {
                case ALL:
                    // Example: with storeTypeFilter ONLINE and allOffers holding one SOLO_TIENDA
                    // and one TIENDA_ONLINE offer, items holds only the TIENDA_ONLINE offer.
                    if(allOffers != null) {
                        if (allOffers != null) {
                            offers = filterOfferByType(allOffers);
                        } else {
                            offers = new ArrayList<Offer>();
                        }
                        // Copied into a List<Item> because the callback takes items, not offers.
                        List<Item> items = new ArrayList<Item>();
                        items.addAll(offers);
                        callback.done(ErrorHandler.RequestStatus.REQUEST_OK, items, null);
                    }
                    break;
                case WOMAN:
                    if(womanOffers != null) {
                        if (womanOffers != null) {
                            offers = filterOfferByType(womanOffers);
                        } else {
                            offers = new ArrayList<Offer>();
                        }

                        List<Item> items = new ArrayList<Item>();
                        items.addAll(offers);
                        callback.done(ErrorHandler.RequestStatus.REQUEST_OK, items, null);
                    }
                    break;
                case MAN:
                    if(manOffers != null) {
                        if (manOffers != null) {
                            offers = filterOfferByType(manOffers);
                        } else {
                            offers = new ArrayList<Offer>();
                        }
                        List<Item> items = new ArrayList<Item>();
                        items.addAll(offers);
                        callback.done(ErrorHandler.RequestStatus.REQUEST_OK, items, null);
                    }
                    break;
            }
        }
	}

    public void searchProducts(Observer runningActivity,  Filter filter, int idPage, RequestListProductsCallback callback) {

        if (runningActivity != null) {
            addObserver(runningActivity);
        }

        // Needs uuid, context and gson, which getCurrentSession sets up.
        this.service.searchProducts(context, this.uuid.toString(), filter, idPage, new RequestJSONCallback() {
            @Override
            public void done(ErrorHandler.RequestStatus result, JSONObject data) {
                // If the response has no "page" or "next_page" key, the caller gets page 0 and no
                // next page.
                int idNextPage = 0;
                boolean isNextPage = false;
                if (!ErrorHandler.isError(result)) {
                    List<Product> products = new ArrayList<Product>();
                    // Keys can come in any order and each is handled on its own. A JSONException
                    // on one key only logs and drops that key's data, and the callback still runs
                    // with what was parsed.
                    Iterator<String> iterator = data.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();

                            try {
                                if("next_page".equals(key)) {
                                    // Here next_page is read as a number: 3 gives true and 0 gives
                                    // false.
                                    if(data.getInt(key) != 0){
                                        isNextPage = true;
                                    } else
                                        isNextPage = false;

                                }
                                else if("page".equals(key)) {
                                    idNextPage = data.getInt(key);
                                } 
                                else if("results".equals(key)) {
                                    JSONArray jsonArray = data.getJSONArray(key);
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        // Each array element is taken back as a JSON string and
                                        // parsed by gson into a Product.
                                        Product product = gson.fromJson(jsonArray.getString(i),
                                                Product.class);
                                        product.setItemType(ItemType.PRODUCT);
                                        products.add(product);
                                    }
                                }
                            } catch (JSONException e) {
                                Ln.e("Error getting the jsonArray with the key " + key, e);
                            }
                        }
                        callback.done(result, products, null,idNextPage,isNextPage);
                    } else {
                    // On failure the product list is null, the message comes from ErrorHandler,
                    // and the page values stay 0 and false.
                    callback.done(result, null,
                            ErrorHandler.parseRequestStatus(context, result),idNextPage,isNextPage);
                }
            }
        });
    }

    public void getUserFavoriteProducts(Observer runningActivity, int idPage, RequestListProductsCallback callback) {

        if (runningActivity != null) {
            addObserver(runningActivity);
        }

        this.service.getUserFavoriteProducts(context, this.uuid.toString(), idPage, new RequestJSONCallback() {
            @Override
            public void done(ErrorHandler.RequestStatus result, JSONObject data) {
                int idNextPage = 0;
                boolean isNextPage = false;
                if (!ErrorHandler.isError(result)) {
                    List<Product> products = new ArrayList<Product>();
                    Iterator<String> iterator = data.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();

                        try {
                            if("next_page".equals(key)) {
                                // Unlike searchProducts, this response's next_page is read as a
                                // JSON boolean.
                                isNextPage = data.getBoolean(key);
                            }
                            else if("page".equals(key)) {
                                idNextPage = data.getInt(key);
                            }
                            else if("results".equals(key)) {
                                JSONArray jsonArray = data.getJSONArray(key);
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    Product product = gson.fromJson(jsonArray.getString(i),
                                            Product.class);
                                    // Every product in this response is one of the user's
                                    // favorites, so the flag is set before it is handed on.
                                    product.setFavorite(true);
                                    product.setItemType(ItemType.PRODUCT);
                                    products.add(product);
                                }
                            }
                        } catch (JSONException e) {
                            Ln.e("Error getting the jsonArray with the key " + key, e);
                        }
                    }
                    callback.done(result, products, null,idNextPage,isNextPage);
                } else {
                    callback.done(result, null,
                            ErrorHandler.parseRequestStatus(context, result),idNextPage,isNextPage);
                }
            }
        });
    }

    public void getProductDetails(int productID, final RequestProductDetailsCallback requestProductDetailsCallback) {
        this.service.getProductDetails(this.uuid.toString(), productID, new RequestJSONCallback() {
            @Override
            public void done(ErrorHandler.RequestStatus requestStatus, JSONObject jsonObject) {
                if (!ErrorHandler.isError(requestStatus)) {
                    // The whole response is parsed as a ProductDetail, and only its product
                    // reaches the caller.
                    ProductDetail productDetail = gson.fromJson(jsonObject.toString(), ProductDetail.class);
                    Product p = productDetail.getProduct();
                    p.setItemType(ItemType.PRODUCT);
                        try {
                            // Any exception thrown inside the caller's done is caught and printed
                            // here, so it does not travel back into Service's callback.
                            requestProductDetailsCallback.done(requestStatus,p,null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                } else {
                    requestProductDetailsCallback.done(requestStatus, null,
                            ErrorHandler.parseRequestStatus(context, requestStatus));
                }
            }
        });
    }

    public void filterProducts(Filter filter, String groupBy, final RequestListFilterResultsCallback requestListFilterResultsCallback) {
        this.service.filterProducts(context,filter,this.uuid.toString(),groupBy,new RequestJSONCallback() {
            @Override
            public void done(ErrorHandler.RequestStatus requestStatus, JSONObject jsonObject) {
                if (!ErrorHandler.isError(requestStatus)) {
                    List<FilterResult> filterResultList = new ArrayList<FilterResult>();
                    Iterator<String> iterator = jsonObject.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        try{
                            // Only the "results" array is read; all other keys are ignored.
                            if("results".equals(key)) {
                                JSONArray jsonArray = jsonObject.getJSONArray(key);
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    FilterResult filterResult = gson.fromJson(jsonArray.getString(i), FilterResult.class);
                                    filterResultList.add(filterResult);
                                }
                            }
                        }  catch (JSONException e) {
                            Ln.e("Error getting the jsonArray with the key " + key, e);
                        }
                    }

                    requestListFilterResultsCallback.done(requestStatus, filterResultList, null);
                } else {
                    requestListFilterResultsCallback.done(requestStatus, null,
                            ErrorHandler.parseRequestStatus(context, requestStatus));
                }
            }

        });
    }

    public void getFilterPrices(Filter filter, final RequestListFilterPricesCallback requestListFilterPricesCallback) {
        this.service.filterPrices(context,filter,this.uuid.toString(), new RequestJSONCallback() {
            @Override
            public void done(ErrorHandler.RequestStatus requestStatus, JSONObject jsonObject) {
                FilterPrices filterPrices = null;
                if (!ErrorHandler.isError(requestStatus)) {
                    Iterator<String> iterator = jsonObject.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        try{
                            if("results".equals(key)) {
                                // The "results" value is read as a string and parsed into
                                // FilterPrices; if the key is absent, the caller gets null with an
                                // OK status.
                                filterPrices = gson.fromJson(jsonObject.getString(key), FilterPrices.class);
                            }
                        }  catch (JSONException e) {
                            Ln.e("Error getting the jsonArray with the key " + key, e);
                        }
                    }
                    requestListFilterPricesCallback.done(requestStatus, filterPrices, null);
                } else {
                    // filterPrices is still null on this path, so the caller always gets a new
                    // empty FilterPrices and no message.
                    if(filterPrices == null) filterPrices = new FilterPrices();
                    requestListFilterPricesCallback.done(requestStatus, filterPrices, null);
                }
            }

        });
    }

    public void setItemAsFavorite(final Item item, final RequestStringCallback requestStringCallback){
        this.service.setItemAsFavorite(this.uuid.toString(), item, new RequestJSONCallback() {
            @Override
            public void done(ErrorHandler.RequestStatus requestStatus, JSONObject jsonObject) {
                if (!ErrorHandler.isError(requestStatus)) {
                    try{
                        // The server returns the favorite counter under "favorite". If it is
                        // missing, getInt throws and the catch below reports ERROR_SERVER_GENERIC.
                        int favoriteCounter = jsonObject.getInt("favorite");
                        if(item instanceof Product) {
                            // Flips the boolean flag, then passes the server's counter to the int
                            // overload of setFavorite.
                            item.setFavorite(!item.isFavorite());
                            item.setFavorite(favoriteCounter);

                            // Observable only notifies after setChanged, and each observer
                            // receives the item itself.
                            setChanged();
                            notifyObservers(item);
                        }else {
                            if (item instanceof Offer){
                                // For an offer, the cached copy in allOffers with the same id is
                                // updated, not the passed item. It gets the inverse of the passed
                                // item's flag. If allOffers is null the loop throws, and the catch
                                // turns that into ERROR_SERVER_GENERIC.
                                for(Item it:allOffers){
                                    if(it.getId() == item.getId()) {
                                        it.setFavorite(!item.isFavorite());
                                        it.setFavorite(favoriteCounter);
                                        break;
                                    }
                                }
                            }
                            // Non-product items set the modified flag instead of notifying
                            // observers.
                            setModifiedFavorites(true);
                        }
                        // On success the caller receives the counter as text, for example 12
                        // becomes "12".
                        requestStringCallback.done(requestStatus,String.valueOf(favoriteCounter));
                    }   catch (Exception e){
                        requestStringCallback.done(ErrorHandler.RequestStatus.ERROR_SERVER_GENERIC,ErrorHandler.parseRequestStatus(context, ErrorHandler.RequestStatus.ERROR_SERVER_GENERIC));
                    }
                } else {
                    // When an error response has a body, its "message" value is passed on. If that
                    // key is missing, the generic server error text is used instead.
                    if(jsonObject != null){
                        try{
                            String message = jsonObject.getString(ERROR_MESSAGE_KEY);
                            requestStringCallback.done(requestStatus, message);
                        } catch (Exception e){
                            requestStringCallback.done(ErrorHandler.RequestStatus.ERROR_SERVER_GENERIC,ErrorHandler.parseRequestStatus(context, ErrorHandler.RequestStatus.ERROR_SERVER_GENERIC));
                        }
                    }
                    else
                        requestStringCallback.done(requestStatus, ErrorHandler.parseRequestStatus(context, requestStatus));
                }
            }
        });
    }

	// ///////////////////////////////////////////////////////////////////////////////
	// SESSION CREATION & CACHE
	// ///////////////////////////////////////////////////////////////////////////////

	public static synchronized Session getCurrentSession(Context context) {
		// Synchronized, so two threads making the first call concurrently still build the session
		// once; the Context of that first call is the one kept.
		if (currentSession == null) {
			sessionFromCurrentSession(context);
		}

		return currentSession;
	}

	/**
	 * Order matters: preferences must be set before generateUUID, which reads and writes them.
	 * setCurrentSession must run before saveAsCurrentSession, which is called through
	 * currentSession.
	 */
	private static void sessionFromCurrentSession(Context context) {
		Preferences preferences = new Preferences(context);

		Session session = Session.getInstance();

		Service service = new Service();
		session.setService(service);
		session.setPreferences(preferences);

		// Date fields in the JSON are parsed with the yyyy-MM-dd pattern, so a field shaped like
		// 2000-01-31 becomes a Date.
		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();

		session.setGson(gson);

		session.generateUUID(context);

		session.mActivityTrackerModule = new ActivityTrackerModule();

		session.mNotificationModule = new NotificationModule(context);

		Session.setCurrentSession(session);
		currentSession.saveAsCurrentSession(context);

	}

	/**
	 * Only stores the Context, which later serves getString calls and error messages.
	 */
	private void saveAsCurrentSession(final Context context) {
        this.context = context;

	}

	private static synchronized void setCurrentSession(Session session) {
		currentSession = session;

	}

	// ///////////////////////////////////////////////////////////////////////////////
	// GETTERS & SETTERS
	// ///////////////////////////////////////////////////////////////////////////////
	private void setService(Service service) {
		this.service = service;
	}

	private Service getService() {
		return this.service;
	}

	public Preferences getPreferences() {
		return this.preferences;
	}

	private void setPreferences(Preferences preferences) {
		this.preferences = preferences;
	}

	private Gson getGson() {
		return this.gson;
	}

	private void setGson(Gson gson) {
		this.gson = gson;
	}

	/**
	 * Returns the user's gender as the Gender enum instance
	 * 
	 * @return the selected gender (Gender.ALL by default)
	 */
	public Gender getGender() {
		return this.gender;
	}

	/**
	 * Observers receive the string "gender" as the argument, and the modified-favorites flag is
	 * cleared before they run. context must already be set, or the getString calls below fail.
	 */
	public void setGender(Gender gender) {
		this.gender = gender;
		setModifiedFavorites(false);
		setChanged();
		notifyObservers("gender");

        JSONObject genderProperty = new JSONObject();

		try {

			// Every gender other than WOMAN, including ALL, is recorded with the male value.
			if(gender == Gender.WOMAN)
				genderProperty.put(context.getString(R.string.gender), context.getString(R.string.gender_female));
			else
                genderProperty.put(context.getString(R.string.gender), context.getString(R.string.gender_male));

		} catch (JSONException e) {}

		// track gender change
		BuyitApplication.mixpanel.registerSuperProperties(genderProperty);
	}

	/**
	 * Check-then-set under the class lock, so only one UUID is created. A UUID saved earlier in
	 * preferences is reused, so the id stays the same across launches.
	 */
	private void generateUUID(Context context) {
		synchronized (Session.class) {
			if (this.uuid == null) {
				String uuidPref = this.preferences.get(Preferences.StringId.UUID);
				if (uuidPref != null) {
					// UUID.fromString throws IllegalArgumentException if the stored text is not a
					// valid UUID.
					this.uuid = UUID.fromString(uuidPref);
				} else {
					String android_id = Settings.Secure.getString(
							context.getContentResolver(),
							Settings.Secure.ANDROID_ID);

					if ("9774d56d682e549c".equals(android_id)) {
						this.uuid = Utils.getUniquePseudoID();
					} else {
						this.uuid = Utils.getUniquePseudoID();
					}

					// Saved so the next launch reads it back instead of making a new one.
					this.preferences.set(Preferences.StringId.UUID, this.uuid.toString());
				}
			}
		}
	}

	public UUID getUuid() {
		return this.uuid;
	}

	/**
	 * A null id throws at once. For an unknown brand, an empty list is stored and returned, and
	 * that is the live map entry, so changes the caller makes to it stay in the map.
	 */
	public List<Integer> getOffersOfSameBrand(Integer brandId) {
		if (brandId == null) {
			throw new NullPointerException("The brand Id cannot be null");
		}

		if (!offersSortedByBrand.containsKey(brandId)) {
			Ln.w("Offers sorted of the brand " + brandId
					+ " is not ready but it has been requested");
			List<Integer> offersSortedOfSameBrand = new ArrayList<Integer>();
			offersSortedByBrand.put(brandId, offersSortedOfSameBrand);
		}

		return offersSortedByBrand.get(brandId);
	}

	public List<Integer> getCatalogsOfSameBrand(Integer brandId) {
		if (brandId == null) {
			throw new NullPointerException("The brand Id cannot be null");
		}

		if (!catalogsSortedByBrand.containsKey(brandId)) {
			Ln.w("Catalogs sorted of the brand " + brandId
					+ " is not ready but it has been requested");
			List<Integer> catalogsSortedOfSameBrand = new ArrayList<Integer>();
			catalogsSortedByBrand.put(brandId, catalogsSortedOfSameBrand);
		}

		return catalogsSortedByBrand.get(brandId);
	}

	public ActivityTrackerModule getActivityTrackerModule() {
		return mActivityTrackerModule;
	}

	public INotificationModule getNotificationModule() {
		return mNotificationModule;
	}

	/**
	 * Linear scan that returns false when the list is null or empty.
	 */
	public boolean isUserSubscribedToBrand(int brandId) {
		if (userSubscribedBrands != null && userSubscribedBrands.size() > 0) {
			for (Integer subscribedBrand : userSubscribedBrands) {
				if (subscribedBrand.intValue() == brandId) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Nothing prevents duplicates; adding 5 twice stores it twice.
	 */
	public void addSubscribedBrand(int brandId) {
		if (userSubscribedBrands == null) {
			userSubscribedBrands = new ArrayList<Integer>();
		}

		userSubscribedBrands.add(Integer.valueOf(brandId));
	}

	public void removeSubscribedBrand(int brandId) {
		if (userSubscribedBrands != null && userSubscribedBrands.size() > 0) {
			// indexOf boxes the int and matches by value, while remove(int) removes by position.
			// Only the first match goes, so removing 5 from [5, 7, 5] leaves [7, 5].
			int index = userSubscribedBrands.indexOf(brandId);
			if (index != -1) {
				userSubscribedBrands.remove(index);
			}
		}
	}

	/**
	 * Always returns a new list, empty for null or empty input. It keeps the offers that pass
	 * storeTypeFilter and sorts them by orderItemFilter.
	 */
	private ArrayList<Offer> filterOfferByType(List<Offer> offers) {
		ArrayList<Offer> offersFiltered = new ArrayList<Offer>();
		if (offers != null && offers.size() > 0) {
			for (Offer offer : offers) {
				switch (storeTypeFilter) {
				case TODAS:
					offersFiltered.add(offer);
					break;
				// TIENDA_ONLINE offers pass both the ONLINE and the TIENDA filter, while SOLO_
				// offers pass only their own.
				case ONLINE:
					if (offer.getItemStoreType().equals(
							ItemStoreType.SOLO_ONLINE)
							|| offer.getItemStoreType().equals(
									ItemStoreType.TIENDA_ONLINE)) {
						offersFiltered.add(offer);
					}
					break;
				case TIENDA:
					if (offer.getItemStoreType().equals(ItemStoreType.SOLO_TIENDA) || 
                            offer.getItemStoreType().equals(ItemStoreType.TIENDA_ONLINE)) {
						offersFiltered.add(offer);
					}
					break;
				// Any other filter value adds nothing, so the result is empty.
				default:
					break;
				}
			}

			sortOffers(offersFiltered);
		}

		return offersFiltered;
	}

	private void sortOffers(ArrayList<Offer> offers) {

		// The comparator reads orderItemFilter during the sort, so the current order setting
		// applies.
		Collections.sort(offers, new CustomComparator());
	}

	private void sortCatalogs(ArrayList<Catalog> catalogs) {
		Collections.sort(catalogs, new CustomComparator());
	}

    private void sortProducts(ArrayList<Product> products) {
        Collections.sort(products, new CustomComparator());
    }

	public boolean isModifiedFavorites() {
		return modifiedFavorites;
	}

	public void setModifiedFavorites(boolean modifiedFavorites) {
		this.modifiedFavorites = modifiedFavorites;
	}

    /**
     * Every key's value is read as an array of suggestions. A key whose value is not an array is
     * logged and skipped.
     */
    public void getSuggestedSearchList(String query, final RequestSuggestionSearchCallback request) {
        this.service.getSuggestedSearch(this.uuid.toString(), query, new RequestJSONCallback() {
            @Override
            public void done(ErrorHandler.RequestStatus requestStatus, JSONObject jsonObject) {
                if (!ErrorHandler.isError(requestStatus))
                {
                    List<Suggestion> suggestionList = new ArrayList<Suggestion>();
                    Iterator<String> iterator = jsonObject.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();

                        try {
                            JSONArray jsonArray = jsonObject.getJSONArray(key);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                Suggestion suggestion = gson.fromJson(jsonArray.getString(i), Suggestion.class);
                                suggestionList.add(suggestion);
                            }

                        } catch (JSONException e) {
                            Ln.e("Error getting the jsonArray with the key " + key, e);
                        }
                    }
                    request.onSuccess(suggestionList);
                } else{
                    request.onError(requestStatus, ErrorHandler.parseRequestStatus(context, requestStatus));
                }
            }
        });
    }

    /**
     * On success the response body is not read. The callback receives a new Filter whose first
     * category has the option id and value "218".
     */
    public void getElasticSearch(String id, final RequestSearchCallback requestSearchCallback) {
        this.service.getElasticSearchFilter(this.uuid.toString(),id, new RequestJSONCallback() {
            @Override
            public void done(ErrorHandler.RequestStatus requestStatus, JSONObject jsonObject) {
                if (!ErrorHandler.isError(requestStatus)) {

					Filter filter = new Filter();
					FilterCategory fc1 = new FilterCategory();
					fc1.setOptionSelectedValue("218");
					fc1.setOptionSelectedId("218");
					filter.setFirstCategory(fc1);
					FilterCategory fc2 = new FilterCategory();
					fc2.setOptionSelectedId("221");
					fc2.setOptionSelectedValue("221");
                    requestSearchCallback.onSuccess(filter);
                } else {
                    requestSearchCallback.onFailure(requestStatus, ErrorHandler.parseRequestStatus(context, requestStatus));
                }
            }
        });
    }

    /**
     * Every top-level key is treated as an array of custom categories; the result list is empty
     * when the response has no keys.
     */
    public void searchCustomCategories(Observer runningActivity, final RequestListCustomCategoriesCallback callback) {

        if (runningActivity != null) {
            addObserver(runningActivity);
        }

        this.service.getCustomCategories(context, this.uuid.toString(), new RequestJSONCallback() {
            @Override
            public void done(ErrorHandler.RequestStatus requestStatus, JSONObject jsonObject) {
                if (!ErrorHandler.isError(requestStatus)) {
                    List<CustomCategory> customCategoryList = new ArrayList<CustomCategory>();

                    Iterator<String> iterator = jsonObject.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();

                        try {
                            JSONArray jsonArray = jsonObject.getJSONArray(key);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                CustomCategory customCategory = gson.fromJson(jsonArray.getString(i), CustomCategory.class);
                                customCategoryList.add(customCategory);
                            }
                        } catch (JSONException e) {
                            Ln.e("Error getting the jsonArray with the key " + key, e);
                        }
                    }
                    callback.onSuccess(customCategoryList);
                } else {
                	callback.onError(requestStatus, ErrorHandler.parseRequestStatus(context, requestStatus));
                }
            }
        });
    }

	/**
	 * An inner class, so each compare reads the session's current orderItemFilter.
	 */
	public class CustomComparator implements Comparator<Item> {
		@Override
		public int compare(Item c1, Item c2) {

			int result = 0;

			if (orderItemFilter == OrderItemFilter.DISCOUNT) {
				// Sorts by discount, highest first: c1 at 10 and c2 at 30 gives 20, so c2 comes
				// first.
				result = c2.getiDiscount() - c1.getiDiscount();
			} else if (orderItemFilter == OrderItemFilter.END_DATE) {
				Date end1 = c1.getEndDate();
				Date end2 = c2.getEndDate();

				// Sorts by end date, earliest first, with null dates last: a null end1 against a
				// set end2 gives 1, so c1 goes after.
				if (end1 == null && end2 == null) {
					result = 0;
				} else if (end1 == null) {
					result = 1;
				} else if (end2 == null) {
					result = -1;
				} else if (end1.before(end2)) {
					result = -1;
				} else if (end1.after(end2)) {
					result = 1;
				}
			}

			// Any other filter, DISCARD included, gives 0, and Collections.sort is stable, so the
			// existing order is kept.
			return result;
		}
	}
}

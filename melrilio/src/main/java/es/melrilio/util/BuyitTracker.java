/*
 * Fans out user-activity events to several analytics backends: Mixpanel through the shared
 * BuyitApplication.mixpanel object, Localytics, Flurry, a Google Analytics tracker and Firebase
 * Analytics. The class is a lazily created singleton whose constructor builds the static Google
 * Analytics tracker, so initInstance has to run before getInstance or sendEvent are used. Most
 * tracking methods build two parallel payloads from the same values: a JSONObject for Mixpanel and
 * a string-valued Map for Localytics that is always started by initializeLocalyticsMap, which
 * seeds it with the session's gender. Property keys and event names come from string resources, so
 * both backends see the same names. A few events (login, web clickout, filter use, product
 * details) are also sent to Flurry, Google Analytics and Firebase.
 */
package es.melrilio.util;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.localytics.android.Localytics;

import es.melrilio.R;
import es.melrilio.activities.BuyitApplication;
import es.melrilio.model.Catalog;
import es.melrilio.model.Filter;
import es.melrilio.model.Gender;
import es.melrilio.model.Item;
import es.melrilio.model.Offer;
import es.melrilio.model.Product;
import es.melrilio.session.ActivityTrackerModule;
import es.melrilio.session.Session;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class used to send the data to third services (Google analytics, Localytics, Mixpanel)
 */
public class BuyitTracker {

    /**
     * Singleton holder; stays null until initInstance runs, so getInstance returns null before
     * that.
     */
    private static BuyitTracker instance;
    /**
     * Static Google Analytics tracker, assigned only in the constructor and read by sendEvent;
     * every hit shares its configuration and hostname.
     */
    private static Tracker tracker;

    /**
     * Creates the singleton on the first call only; later calls are ignored, including the context
     * they pass, so the tracker keeps the configuration from the first context.
     */
    public static void initInstance(Context context) {
        if (instance == null) {
            instance = new BuyitTracker(context);
        }
    }

    /**
     * Builds the tracker from the XML tracker configuration resource and stamps every hit it sends
     * with the fixed hostname APP_BUYIT.
     */
    private BuyitTracker(Context context) {
        tracker = GoogleAnalytics.getInstance(context).newTracker(R.xml.global_tracker);
        tracker.setHostname("APP_BUYIT");
    }

    /**
     * Returns null until initInstance has run; the methods below that call getInstance().sendEvent
     * depend on that initialization.
     */
    public static BuyitTracker getInstance() {
        return instance;
    }

    /**
     * The static tracker is set only by the constructor, so initInstance must have run before any
     * event is sent.
     */
    public void sendEvent(String category, String action, String label, long value) {
        // Builds one event hit from the four arguments and sends it through the shared tracker;
        // internal callers pass an empty label and a value of 0.
        tracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action)
                .setLabel(label).setValue(value).build());
    }

    public void sendTagLocalytics(String tag) {
        // Localytics is only called on API level 14 (Ice Cream Sandwich) and above; on older
        // devices the call does nothing and raises no error.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // The session is opened before the screen is tagged so the tag belongs to a session,
            // and upload then pushes the queued data instead of waiting for a later upload.
            Localytics.openSession();
            Localytics.tagScreen(tag);
            Localytics.upload();
        }
    }

    public void sendEventLocalytics(String tag) {
        // Tags an event with no attributes, so unlike the map variant, no gender attribute is
        // attached.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            Localytics.tagEvent(tag);
        }
    }

    /**
     * Raw Map parameter; callers in this class fill it with String values only, converting numbers
     * with String.valueOf, because Localytics attributes are string pairs.
     */
    public void sendEventLocalytics(String tag, Map attributes) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            Localytics.tagEvent(tag, attributes);
        }
    }

    /**
     * Sends the app-open event to all five backends. Mixpanel is identified with the session UUID
     * first, so this and later Mixpanel events are attributed to that id; the session must exist
     * and have a UUID. Google Analytics uses the login string as category and OPEN_APP as action,
     * and Firebase logs OPEN_APP with a full_text of open_app.
     */
    public void login(Context context) {
        Session session = Session.getCurrentSession(context);
        // identify must come before track so the login event is recorded under the session's UUID
        // rather than the default id.
        BuyitApplication.mixpanel.identify(session.getUuid().toString());
        BuyitApplication.mixpanel.track(context.getString(R.string.login), new JSONObject());
        sendEventLocalytics(context.getString(R.string.login));
        FlurryAgent.logEvent(context.getString(R.string.login));
        // Goes through the singleton rather than this; both refer to the same object once
        // initInstance has run.
        BuyitTracker.getInstance().sendEvent(context.getString(R.string.login),
                "OPEN_APP","",0L);

        // Firebase takes its parameters as a Bundle; full_text is the only one sent for this
        // event.
        Bundle bundle = new Bundle();
        bundle.putString("full_text", "open_app");
        FirebaseAnalytics.getInstance(context).logEvent("OPEN_APP", bundle);
    }

    /**
     * Only Mixpanel (with empty properties) and Localytics (without the gender map) receive this
     * event.
     */
    public void firstLogin(Context context) {
        BuyitApplication.mixpanel.track(context.getString(R.string.first_login), new JSONObject());
        sendEventLocalytics(context.getString(R.string.first_login));
    }

    /**
     * Same two-backend pattern as firstLogin, under the first_login_update event name.
     */
    public void firstLoginUpdate(Context context) {
        BuyitApplication.mixpanel.track(context.getString(R.string.first_login_update), new JSONObject());
        sendEventLocalytics(context.getString(R.string.first_login_update));
    }

    /**
     * Reports how many offers the ActivityTrackerModule counted as viewed. The Mixpanel event is
     * flushed at once so it is sent now rather than at Mixpanel's next batch; Localytics gets the
     * same count as a string plus gender.
     */
    public void logout(Context context, ActivityTrackerModule activityTrackerModule) {
        JSONObject properties = new JSONObject();
        try {
            // A JSONException here is only logged; the Mixpanel event is still tracked without the
            // offer-viewed property.
            properties.put(context.getString(R.string.property_offer_viewed), activityTrackerModule.getOfferViewed());
        } catch (JSONException e) {
            Ln.e("Error setting the properties to event", e);
        }
        BuyitApplication.mixpanel.track(context.getString(R.string.logout), properties);
        BuyitApplication.mixpanel.flush();
        Map map = initializeLocalyticsMap(context);
        // Localytics attributes are strings, so the count is converted; for example, 7 viewed
        // offers becomes "7".
        map.put(context.getString(R.string.property_offer_viewed), String.valueOf(activityTrackerModule.getOfferViewed()));
        sendEventLocalytics(context.getString(R.string.logout), map);
    }

    /**
     * Records an alarm subscription change with its origin, brand id and mode. Example: alarmOn
     * true sets mode to the property_mode_on string, false to property_mode_off. Mixpanel tracking
     * sits inside the try, so if a put fails, no Mixpanel event is sent, but Localytics still is.
     */
    public void trackSubscription(Context context, String origin, int brandId, boolean alarmOn) {
        JSONObject properties = new JSONObject();
        try {
            properties.put(context.getString(R.string.property_origin), origin);
            properties.put(context.getString(R.string.property_brand), brandId);
            properties.put(context.getString(R.string.property_mode), alarmOn ?
                    context.getString(R.string.property_mode_on) : context.getString(R.string.property_mode_off));
            BuyitApplication.mixpanel.track(context.getString(R.string.alarm), properties);
        } catch (JSONException e) {
            Ln.e("Error tracking the Subscription", e);
        }
        Map map = initializeLocalyticsMap(context);
        map.put(context.getString(R.string.property_origin), origin);
        // Brand id is kept as a number for Mixpanel but turned into a string here, for example 42
        // becomes "42".
        map.put(context.getString(R.string.property_brand), String.valueOf(brandId));
        map.put(context.getString(R.string.property_mode), alarmOn ?
                context.getString(R.string.property_mode_on) : context.getString(R.string.property_mode_off));
        sendEventLocalytics(context.getString(R.string.alarm), map);
    }

    /**
     * Records a catalog view with brand, id, the session's gender as filter and the navigation
     * source. A null catalog sends nothing to either backend, though the session is still looked
     * up.
     */
    public void trackCatalogViewer(Context context, Catalog catalog, String navigation) {
        Session session = Session.getCurrentSession(context);
        if (catalog != null) {
            JSONObject properties = new JSONObject();
            try {
                properties.put(context.getString(R.string.property_brand), catalog.getBrandId());
                properties.put(context.getString(R.string.property_offer_id), catalog.getId());
                // The filter property is the session gender's toString, not the value produced by
                // initializeLocalyticsMap, so the two can differ in wording.
                properties.put(context.getString(R.string.property_filter), session.getGender().toString());
                properties.put(context.getString(R.string.property_navigation), navigation);
                BuyitApplication.mixpanel.track(context.getString(R.string.see_catalog), properties);
            } catch (JSONException e) {
                Ln.e("Error setting the properties to event", e);
            }
            Map map = initializeLocalyticsMap(context);
            map.put(context.getString(R.string.property_brand), String.valueOf(catalog.getBrandId()));
            map.put(context.getString(R.string.property_offer_id), String.valueOf(catalog.getId()));
            map.put(context.getString(R.string.property_filter), session.getGender().toString());
            map.put(context.getString(R.string.property_navigation), navigation);
            sendEventLocalytics(context.getString(R.string.see_catalog), map);
        }
    }

    /**
     * Records a share of an item with brand, id, gender filter, origin and item kind. There is no
     * null check here, so item must be non-null. The Mixpanel event is skipped if building its
     * properties throws, but the Localytics event is still sent.
     */
    public void trackShare(Context context, Item item, String origin) {
        Session session = Session.getCurrentSession(context);
        JSONObject propertiesShare = new JSONObject();
        try {
            propertiesShare.put(context.getString(R.string.property_brand), item.getBrandId());
            propertiesShare.put(context.getString(R.string.property_offer_id), item.getId());
            propertiesShare.put(context.getString(R.string.property_filter), session.getGender().toString());
            propertiesShare.put(context.getString(R.string.property_origin), origin);
            // Item kind is chosen by testing Offer first, then Catalog; any other Item subtype,
            // such as Product, is reported as property_item_product.
            propertiesShare.put(context.getString(R.string.property_item), item instanceof Offer
                    ? context.getString(R.string.property_item_offer)
                    : item instanceof Catalog ? context.getString(R.string.property_item_catalog) : context.getString(R.string.property_item_product));
            BuyitApplication.mixpanel.track(context.getString(R.string.share_offer), propertiesShare);
        } catch (JSONException e) {
            Ln.e("Error tracking the Share", e);
        }
        Map map = initializeLocalyticsMap(context);
        map.put(context.getString(R.string.property_brand), String.valueOf(item.getBrandId()));
        map.put(context.getString(R.string.property_offer_id), String.valueOf(item.getId()));
        map.put(context.getString(R.string.property_filter), session.getGender().toString());
        map.put(context.getString(R.string.property_origin), origin);
        map.put(context.getString(R.string.property_item), item instanceof Offer
                ? context.getString(R.string.property_item_offer)
                : item instanceof Catalog ? context.getString(R.string.property_item_catalog) : context.getString(R.string.property_item_product));
        sendEventLocalytics(context.getString(R.string.share_offer), map);
    }

    /**
     * Records opening an item; a null item sends nothing. The event name depends on the type: an
     * Offer yields open_offer, and every other Item, Product included, yields open_catalog.
     */
    public void trackOpen(Context context, Item item, String navigation) {
        Session session = Session.getCurrentSession(context);
        if (item != null) {
            JSONObject properties = new JSONObject();
            try {
                properties.put(context.getString(R.string.property_brand), item.getBrandId());
                properties.put(context.getString(R.string.property_offer_id), item.getId());
                properties.put(context.getString(R.string.property_filter), session.getGender().toString());
                properties.put(context.getString(R.string.property_navigation), navigation);
            } catch (JSONException e) {
                Ln.e("Error setting the properties to event", e);
            }
            // Unlike trackShare, track is outside the try, so Mixpanel still gets the event, with
            // the properties added before any failure, even if a put throws.
            BuyitApplication.mixpanel.track(context.getString(item instanceof Offer ? R.string.open_offer : R.string.open_catalog),
                    properties);
            Map map = initializeLocalyticsMap(context);
            map.put(context.getString(R.string.property_brand), String.valueOf(item.getBrandId()));
            map.put(context.getString(R.string.property_offer_id), String.valueOf(item.getId()));
            map.put(context.getString(R.string.property_filter), session.getGender().toString());
            map.put(context.getString(R.string.property_navigation), navigation);
            sendEventLocalytics(context.getString(item instanceof Offer ? R.string.open_offer : R.string.open_catalog), map);
        }
    }

    /**
     * Records a favorite toggle from the details screen. The event is chosen from the item's
     * current flag: isFavorite false yields favorite_offer_event and true yields
     * no_favorite_offer_event, so the flag is read as the state before the change. The origin is
     * always the details origin, whatever the caller.
     */
    public void trackFavorite(Context context, Item item) {
        Session session = Session.getCurrentSession(context);
        JSONObject propertiesFavorite = new JSONObject();
        try {
            propertiesFavorite.put(context.getString(R.string.property_brand), item.getBrandId());
            propertiesFavorite.put(context.getString(R.string.property_offer_id), item.getId());
            propertiesFavorite.put(context.getString(R.string.property_filter), session.getGender().toString());
            propertiesFavorite.put(context.getString(R.string.property_origin), context.getString(R.string.property_origin_details));
            propertiesFavorite.put(context.getString(R.string.property_item), item instanceof Offer
                    ? context.getString(R.string.property_item_offer)
                    : item instanceof Catalog ? context.getString(R.string.property_item_catalog) : context.getString(R.string.property_item_product));
            // Mixpanel picks the event inside the try; a put failure above skips Mixpanel only,
            // while Localytics below makes the same choice and still sends.
            if (!item.isFavorite()) {
                BuyitApplication.mixpanel.track(context.getString(R.string.favorite_offer_event), propertiesFavorite);
            } else {
                BuyitApplication.mixpanel.track(context.getString(R.string.no_favorite_offer_event), propertiesFavorite);
            }
        } catch (JSONException e) {
            Ln.e("Error tracking the favorite", e);
        }
        Map map = initializeLocalyticsMap(context);
        map.put(context.getString(R.string.property_brand), String.valueOf(item.getBrandId()));
        map.put(context.getString(R.string.property_offer_id), String.valueOf(item.getId()));
        map.put(context.getString(R.string.property_filter), session.getGender().toString());
        map.put(context.getString(R.string.property_origin), context.getString(R.string.property_origin_details));
        map.put(context.getString(R.string.property_item), item instanceof Offer
                ? context.getString(R.string.property_item_offer)
                : item instanceof Catalog ? context.getString(R.string.property_item_catalog) : context.getString(R.string.property_item_product));
        // Same favorite or unfavorite choice as for Mixpanel, recomputed from isFavorite; if the
        // flag changed between the two calls, the backends would disagree.
        sendEventLocalytics(context.getString(!item.isFavorite() ? R.string.favorite_offer_event : R.string.no_favorite_offer_event),
                map);
    }

    /**
     * Records a clickout to the item's web page and sends it to all five backends. Every send is
     * inside the try, so a JSONException while building properties stops every backend for this
     * call, not only Mixpanel. The map is created before the try, so gender is always its first
     * entry.
     */
    public void trackWeb(Context context, Item item) {
        JSONObject propertiesWeb = new JSONObject();
        Map map = initializeLocalyticsMap(context);
        try {
            propertiesWeb.put(context.getString(R.string.property_brand), item.getBrandId());
            propertiesWeb.put(context.getString(R.string.property_offer_id), item.getId());
            propertiesWeb.put(context.getString(R.string.property_item), item instanceof Offer
                    ? context.getString(R.string.property_item_offer)
                    : item instanceof Catalog ? context.getString(R.string.property_item_catalog) : context.getString(R.string.property_item_product));
            map.put(context.getString(R.string.property_brand), String.valueOf(item.getBrandId()));
            map.put(context.getString(R.string.property_offer_id), String.valueOf(item.getId()));
            map.put(context.getString(R.string.property_item), item instanceof Offer
                    ? context.getString(R.string.property_item_offer)
                    : item instanceof Catalog ? context.getString(R.string.property_item_catalog) : context.getString(R.string.property_item_product));
            // Products add category ids, brand and shop names, on/off flags, price, discount and
            // featured state. Offers and catalogs carry only brand, id and item kind.
            if (item instanceof Product) {
                Product product = (Product) item;
                // Each category id is added only when Utils.isNullOrEmpty says it has a value, so
                // missing levels are left out rather than sent as blanks.
                if (!Utils.isNullOrEmpty(product.getFirstCategoryId())) {
                    propertiesWeb.put(context.getString(R.string.use_filter_first_category), product.getFirstCategoryId());
                    map.put(context.getString(R.string.use_filter_first_category), product.getFirstCategoryId());
                }
                if (!Utils.isNullOrEmpty(product.getSecondCategoryId())) {
                    propertiesWeb.put(context.getString(R.string.use_filter_second_category), product.getSecondCategoryId());
                    map.put(context.getString(R.string.use_filter_second_category), product.getSecondCategoryId());
                }
                if (!Utils.isNullOrEmpty(product.getThirdCategoryId())) {
                    propertiesWeb.put(context.getString(R.string.use_filter_third_category), product.getThirdCategoryId());
                    map.put(context.getString(R.string.use_filter_third_category), product.getThirdCategoryId());
                }
                // The brand object itself is checked, then its name is sent; an empty-name brand
                // could still pass if the check only looks at the object.
                if (!Utils.isNullOrEmpty(product.getProductBrand())) {
                    propertiesWeb.put(context.getString(R.string.use_filter_brand), product.getProductBrand().getName());
                    map.put(context.getString(R.string.use_filter_brand), product.getProductBrand().getName());
                }
                if (!Utils.isNullOrEmpty(product.getProductShop())) {
                    propertiesWeb.put(context.getString(R.string.use_filter_shop), product.getProductShop().getName());
                    map.put(context.getString(R.string.use_filter_shop), product.getProductShop().getName());
                }
                // The discount, shipping and featured flags are always present for products, as
                // the property_mode_on or property_mode_off string.
                propertiesWeb.put(context.getString(R.string.use_filter_discount),
                        product.hasDiscount() ? context.getString(R.string.property_mode_on) : context.getString(R.string.property_mode_off));
                map.put(context.getString(R.string.use_filter_discount),
                        product.hasDiscount() ? context.getString(R.string.property_mode_on) : context.getString(R.string.property_mode_off));
                propertiesWeb.put(context.getString(R.string.use_filter_shipping),
                        product.isFreeShipping() ? context.getString(R.string.property_mode_on) : context.getString(R.string.property_mode_off));
                map.put(context.getString(R.string.use_filter_shipping),
                        product.isFreeShipping() ? context.getString(R.string.property_mode_on) : context.getString(R.string.property_mode_off));
                // Price and discount go to Mixpanel as numbers and to Localytics as their
                // String.valueOf text; for example, a price of 19.99 stays numeric in JSON and
                // becomes "19.99" in the map.
                propertiesWeb.put(context.getString(R.string.use_filter_price), product.getPrice());
                map.put(context.getString(R.string.use_filter_price), String.valueOf(product.getPrice()));
                propertiesWeb.put(context.getString(R.string.product_details_discount), product.getProductDiscount());
                map.put(context.getString(R.string.product_details_discount), String.valueOf(product.getProductDiscount()));
                propertiesWeb.put(context.getString(R.string.product_details_featured),
                        product.isFeatured() ? context.getString(R.string.property_mode_on) : context.getString(R.string.property_mode_off));
                map.put(context.getString(R.string.product_details_featured),
                        product.isFeatured() ? context.getString(R.string.property_mode_on) : context.getString(R.string.property_mode_off));
            }
            BuyitApplication.mixpanel.track(context.getString(R.string.go_to_web), propertiesWeb);
            sendEventLocalytics(context.getString(R.string.go_to_web), map);
            FlurryAgent.logEvent(context.getString(R.string.go_to_web));
            // Google Analytics gets category CLICKOUT with the go_to_web string as action, an
            // empty label and value 0.
            BuyitTracker.getInstance().sendEvent("CLICKOUT",
                    context.getString(R.string.go_to_web),"",0L);

            // Firebase logs under the same go_to_web event name with full_text set to web.
            Bundle bundle = new Bundle();
            bundle.putString("full_text", "web");
            FirebaseAnalytics.getInstance(context).logEvent(context.getString(R.string.go_to_web), bundle);
        } catch (JSONException e) {
            Ln.e("Error tracking the Web", e);
        }
    }

    /**
     * Mixpanel with empty properties and Localytics without the gender map; the same pattern
     * repeats in the other simple tracking methods below.
     */
    public void trackAbout(Context context) {
        BuyitApplication.mixpanel.track(context.getString(R.string.about), new JSONObject());
        sendEventLocalytics(context.getString(R.string.about));
    }

    /**
     * Records a brand search with its origin. A property failure skips Mixpanel only; Localytics
     * always receives the origin plus gender.
     */
    public void trackSearchBrands(Context context, String origin) {
        JSONObject propertiesBrands = new JSONObject();
        try {
            propertiesBrands.put(context.getString(R.string.property_origin), origin);
            BuyitApplication.mixpanel.track(context.getString(R.string.search_brands), propertiesBrands);
        } catch (JSONException e) {
            Ln.e("Error tracking the Web", e);
        }
        Map map = initializeLocalyticsMap(context);
        map.put(context.getString(R.string.property_origin), origin);
        sendEventLocalytics(context.getString(R.string.search_brands), map);
    }

    /**
     * Simple two-backend event with no properties beyond the event name.
     */
    public void trackSuggestions(Context context) {
        BuyitApplication.mixpanel.track(context.getString(R.string.suggestions), new JSONObject());
        sendEventLocalytics(context.getString(R.string.suggestions));
    }

    /**
     * Simple two-backend event for sharing the app.
     */
    public void trackShareApp(Context context) {
        BuyitApplication.mixpanel.track(context.getString(R.string.share_app), new JSONObject());
        sendEventLocalytics(context.getString(R.string.share_app));
    }

    /**
     * Simple two-backend event for rating the app.
     */
    public void trackRateApp(Context context) {
        BuyitApplication.mixpanel.track(context.getString(R.string.rate_app), new JSONObject());
        sendEventLocalytics(context.getString(R.string.rate_app));
    }

    /**
     * Records the store-type filter under the filter_mixpanel event: value 0 maps to
     * property_mode_online and 1 to property_mode_tienda. Any other value falls through the switch
     * and sends nothing, though the map is still built.
     */
    public void trackStoreType(Context context, int value) {
        JSONObject properties = new JSONObject();
        Map map = initializeLocalyticsMap(context);
        switch (value) {
            case 0:
                try {
                    properties.put(context.getString(R.string.property_mode), context.getString(R.string.property_mode_online));
                    // Mixpanel and Localytics are both inside this try, so a put failure skips
                    // both backends for this case.
                    BuyitApplication.mixpanel.track(context.getString(R.string.filter_mixpanel), properties);
                    map.put(context.getString(R.string.property_mode), context.getString(R.string.property_mode_online));
                    sendEventLocalytics(context.getString(R.string.filter_mixpanel), map);
                } catch (JSONException e) {
                    Ln.e("Error tracking the store type change", e);
                }
                break;
            case 1:
                try {
                    properties.put(context.getString(R.string.property_mode), context.getString(R.string.property_mode_tienda));
                    BuyitApplication.mixpanel.track(context.getString(R.string.filter_mixpanel), properties);
                    map.put(context.getString(R.string.property_mode), context.getString(R.string.property_mode_tienda));
                    sendEventLocalytics(context.getString(R.string.filter_mixpanel), map);
                } catch (JSONException e) {
                    Ln.e("Error tracking the store type change", e);
                }
                break;
        }

    }

    /**
     * Records the sort order under the order_mixpanel event: value 0 maps to
     * property_tipo_descuento and 1 to property_tipo_fecha. Any other value sends nothing.
     */
    public void trackFilterType(Context context, int value) {
        JSONObject properties = new JSONObject();
        Map map = initializeLocalyticsMap(context);
        switch (value) {
            case 0:
                try {
                    properties.put(context.getString(R.string.property_tipo), context.getString(R.string.property_tipo_descuento));
                    BuyitApplication.mixpanel.track(context.getString(R.string.order_mixpanel), properties);
                    map.put(context.getString(R.string.property_tipo), context.getString(R.string.property_tipo_descuento));
                    sendEventLocalytics(context.getString(R.string.order_mixpanel), map);
                } catch (JSONException e) {
                    Ln.e("Error tracking the filter type change", e);
                }
                break;
            case 1:
                try {
                    properties.put(context.getString(R.string.property_tipo), context.getString(R.string.property_tipo_fecha));
                    BuyitApplication.mixpanel.track(context.getString(R.string.order_mixpanel), properties);
                    map.put(context.getString(R.string.property_tipo), context.getString(R.string.property_tipo_fecha));
                    sendEventLocalytics(context.getString(R.string.order_mixpanel), map);
                } catch (JSONException e) {
                    Ln.e("Error tracking the filter type change", e);
                }
                break;
        }

    }

    /**
     * Simple two-backend event for opening the navigation drawer.
     */
    public void trackOpenDrawer(Context context) {
        BuyitApplication.mixpanel.track(context.getString(R.string.open_drawer), new JSONObject());
        sendEventLocalytics(context.getString(R.string.open_drawer));
    }

    /**
     * Records where the filter screen was opened from: true means the action bar, false means the
     * main screen. The same key and value go to both backends.
     */
    public void openFilter(Context context, boolean fromActionBar) {
        JSONObject properties = new JSONObject();
        try {
            if (fromActionBar) {
                properties.put(context.getString(R.string.open_filter_property_navigation),
                        context.getString(R.string.open_filter_property_navigation_action_bar));
            } else {
                properties.put(context.getString(R.string.open_filter_property_navigation),
                        context.getString(R.string.open_filter_property_navigation_main_screen));
            }
            BuyitApplication.mixpanel.track(context.getString(R.string.open_filter), properties);
        } catch (JSONException e) {
            Ln.e("Error tracking the openFilter event", e);
        }
        Map map = initializeLocalyticsMap(context);
        map.put(context.getString(R.string.open_filter_property_navigation), fromActionBar
                ? context.getString(R.string.open_filter_property_navigation_action_bar)
                : context.getString(R.string.open_filter_property_navigation_main_screen));
        sendEventLocalytics(context.getString(R.string.open_filter), map);
    }

    /**
     * Records an applied product filter and sends it to all five backends. A null filter still
     * sends the use_filter event, with no filter attributes and only gender in the Localytics map.
     * When the filter is present, each of its sections (categories, color, brand, shop, discounts,
     * shipping, returns, price) is read without a null check, so those getters must return
     * objects.
     */
    public void useProductFilter(Context context, Filter filter) {
        JSONObject properties = new JSONObject();
        Map map = initializeLocalyticsMap(context);
        try {
            if (filter != null) {
                // Categories, color, brand and shop are added only when their selected value is
                // non-empty, using the selected value itself.
                if (!Utils.isNullOrEmpty(filter.getFirstCategory().getOptionSelectedValue())) {
                    properties.put(context.getString(R.string.use_filter_first_category), filter.getFirstCategory().getOptionSelectedValue());
                    map.put(context.getString(R.string.use_filter_first_category), filter.getFirstCategory().getOptionSelectedValue());
                }
                if (!Utils.isNullOrEmpty(filter.getSecondCategory().getOptionSelectedValue())) {
                    properties.put(context.getString(R.string.use_filter_second_category), filter.getSecondCategory().getOptionSelectedValue());
                    map.put(context.getString(R.string.use_filter_second_category), filter.getSecondCategory().getOptionSelectedValue());
                }
                if (!Utils.isNullOrEmpty(filter.getThirdCategory().getOptionSelectedValue())) {
                    properties.put(context.getString(R.string.use_filter_third_category), filter.getThirdCategory().getOptionSelectedValue());
                    map.put(context.getString(R.string.use_filter_third_category), filter.getThirdCategory().getOptionSelectedValue());
                }
                if (!Utils.isNullOrEmpty(filter.getColor().getOptionSelectedValue())) {
                    properties.put(context.getString(R.string.use_filter_color), filter.getColor().getOptionSelectedValue());
                    map.put(context.getString(R.string.use_filter_color), filter.getColor().getOptionSelectedValue());
                }
                if (!Utils.isNullOrEmpty(filter.getBrand().getOptionSelectedValue())) {
                    properties.put(context.getString(R.string.use_filter_brand), filter.getBrand().getOptionSelectedValue());
                    map.put(context.getString(R.string.use_filter_brand), filter.getBrand().getOptionSelectedValue());
                }
                if (!Utils.isNullOrEmpty(filter.getShop().getOptionSelectedValue())) {
                    properties.put(context.getString(R.string.use_filter_shop), filter.getShop().getOptionSelectedValue());
                    map.put(context.getString(R.string.use_filter_shop), filter.getShop().getOptionSelectedValue());
                }
                // Discount, free shipping and free returns are reduced to flags: any non-empty
                // selected value gives property_mode_on, and none gives property_mode_off. These
                // three keys are therefore always sent when a filter is present.
                properties.put(context.getString(R.string.use_filter_discount),
                        !Utils.isNullOrEmpty(filter.getDiscounts().getOptionSelectedValue())
                                ? context.getString(R.string.property_mode_on) : context.getString(R.string.property_mode_off));
                map.put(context.getString(R.string.use_filter_discount),
                        !Utils.isNullOrEmpty(filter.getDiscounts().getOptionSelectedValue())
                                ? context.getString(R.string.property_mode_on) : context.getString(R.string.property_mode_off));
                properties.put(context.getString(R.string.use_filter_shipping),
                        !Utils.isNullOrEmpty(filter.getFreeShipping().getOptionSelectedValue())
                                ? context.getString(R.string.property_mode_on) : context.getString(R.string.property_mode_off));
                map.put(context.getString(R.string.use_filter_shipping),
                        !Utils.isNullOrEmpty(filter.getFreeShipping().getOptionSelectedValue())
                                ? context.getString(R.string.property_mode_on) : context.getString(R.string.property_mode_off));
                properties.put(context.getString(R.string.use_filter_returns),
                        !Utils.isNullOrEmpty(filter.getFreeReturns().getOptionSelectedValue())
                                ? context.getString(R.string.property_mode_on) : context.getString(R.string.property_mode_off));
                map.put(context.getString(R.string.use_filter_returns),
                        !Utils.isNullOrEmpty(filter.getFreeReturns().getOptionSelectedValue())
                                ? context.getString(R.string.property_mode_on) : context.getString(R.string.property_mode_off));
                // Price is sent only when a price option is selected, as the tier that
                // getPriceTierForMixPanel derives from the minimum price; Localytics gets the same
                // tier value.
                if (filter.getPrice().hasSelectedOption()) {
                    properties.put(context.getString(R.string.use_filter_price),
                            filter.getPrice().getPriceTierForMixPanel(filter.getPrice().getMinPrice()));
                    map.put(context.getString(R.string.use_filter_price),
                            filter.getPrice().getPriceTierForMixPanel(filter.getPrice().getMinPrice()));
                }
            }
            // These sends follow the property building inside the try, so a JSONException above
            // suppresses all five backends for this call.
            BuyitApplication.mixpanel.track(context.getString(R.string.use_filter), properties);
            sendEventLocalytics(context.getString(R.string.use_filter), map);
            FlurryAgent.logEvent(context.getString(R.string.use_filter));
            // Google Analytics gets category filter_interaction with the use_filter string as
            // action.
            BuyitTracker.getInstance().sendEvent("filter_interaction",
                    context.getString(R.string.use_filter),"",0L);
            Bundle bundle = new Bundle();
            bundle.putString("full_text", "filter");
            FirebaseAnalytics.getInstance(context).logEvent(context.getString(R.string.use_filter), bundle);
        } catch (JSONException e) {
            Ln.e("Error tracking the useProductFilter event", e);
        }
    }


    /**
     * Records opening a product's details with the same product attributes that trackWeb adds for
     * a Product, and sends it to all five backends. product must be non-null because its getters
     * are called straight away. Any JSONException stops every send in this method.
     */
    public void productDetails(Context context, Product product) {
        JSONObject properties = new JSONObject();
        Map map = initializeLocalyticsMap(context);
        try {
            if (!Utils.isNullOrEmpty(product.getFirstCategoryId())) {
                properties.put(context.getString(R.string.use_filter_first_category), product.getFirstCategoryId());
                map.put(context.getString(R.string.use_filter_first_category), product.getFirstCategoryId());
            }
            if (!Utils.isNullOrEmpty(product.getSecondCategoryId())) {
                properties.put(context.getString(R.string.use_filter_second_category), product.getSecondCategoryId());
                map.put(context.getString(R.string.use_filter_second_category), product.getSecondCategoryId());
            }
            if (!Utils.isNullOrEmpty(product.getThirdCategoryId())) {
                properties.put(context.getString(R.string.use_filter_third_category), product.getThirdCategoryId());
                map.put(context.getString(R.string.use_filter_third_category), product.getThirdCategoryId());
            }
            // As in trackWeb, the brand and shop objects are checked, and only their names are
            // sent.
            if (!Utils.isNullOrEmpty(product.getProductBrand())) {
                properties.put(context.getString(R.string.use_filter_brand), product.getProductBrand().getName());
                map.put(context.getString(R.string.use_filter_brand), product.getProductBrand().getName());
            }
            if (!Utils.isNullOrEmpty(product.getProductShop())) {
                properties.put(context.getString(R.string.use_filter_shop), product.getProductShop().getName());
                map.put(context.getString(R.string.use_filter_shop), product.getProductShop().getName());
            }
            properties.put(context.getString(R.string.use_filter_discount),
                    product.hasDiscount() ? context.getString(R.string.property_mode_on) : context.getString(R.string.property_mode_off));
            map.put(context.getString(R.string.use_filter_discount),
                    product.hasDiscount() ? context.getString(R.string.property_mode_on) : context.getString(R.string.property_mode_off));
            properties.put(context.getString(R.string.use_filter_shipping),
                    product.isFreeShipping() ? context.getString(R.string.property_mode_on) : context.getString(R.string.property_mode_off));
            map.put(context.getString(R.string.use_filter_shipping),
                    product.isFreeShipping() ? context.getString(R.string.property_mode_on) : context.getString(R.string.property_mode_off));
            // Price and discount are numeric in the Mixpanel properties and converted with
            // String.valueOf for Localytics.
            properties.put(context.getString(R.string.use_filter_price), product.getPrice());
            map.put(context.getString(R.string.use_filter_price), String.valueOf(product.getPrice()));
            properties.put(context.getString(R.string.product_details_discount), product.getProductDiscount());
            map.put(context.getString(R.string.product_details_discount), String.valueOf(product.getProductDiscount()));
            properties.put(context.getString(R.string.product_details_featured),
                    product.isFeatured() ? context.getString(R.string.property_mode_on) : context.getString(R.string.property_mode_off));
            map.put(context.getString(R.string.product_details_featured),
                    product.isFeatured() ? context.getString(R.string.property_mode_on) : context.getString(R.string.property_mode_off));
            BuyitApplication.mixpanel.track(context.getString(R.string.product_details), properties);
            sendEventLocalytics(context.getString(R.string.product_details), map);
            FlurryAgent.logEvent(context.getString(R.string.product_details));
            // Google Analytics gets category DETAIL_PAGE with the product_details string as
            // action; Firebase below uses full_text openProduct.
            BuyitTracker.getInstance().sendEvent("DETAIL_PAGE",
                    context.getString(R.string.product_details),"",0L);

            Bundle bundle = new Bundle();
            bundle.putString("full_text", "openProduct");
            FirebaseAnalytics.getInstance(context).logEvent(context.getString(R.string.product_details), bundle);
        } catch (JSONException e) {
            Ln.e("Error tracking the productDetails event", e);
        }
    }

    /**
     * Records a sign-up with the newsletter opt-in as an on/off string. A put failure skips
     * Mixpanel only; Localytics always receives the flag plus gender.
     */
    public void sendRegister(Context context, boolean newsletter) {
        JSONObject properties = new JSONObject();
        try {
            properties.put(context.getString(R.string.signup_newsletter),
                    newsletter ? context.getString(R.string.property_mode_on) : context.getString(R.string.property_mode_off));
            BuyitApplication.mixpanel.track(context.getString(R.string.signup), properties);
        } catch (JSONException e) {
            Ln.e("Error tracking the sendRegister event", e);
        }
        Map map = initializeLocalyticsMap(context);
        map.put(context.getString(R.string.signup_newsletter),
                newsletter ? context.getString(R.string.property_mode_on) : context.getString(R.string.property_mode_off));
        sendEventLocalytics(context.getString(R.string.signup), map);
    }

    /**
     * Mixpanel receives null instead of an empty JSONObject as properties; Localytics gets the
     * event without the gender map.
     */
    public void sendLogin(Context context) {
        BuyitApplication.mixpanel.track(context.getString(R.string.user_login), null);
        sendEventLocalytics(context.getString(R.string.user_login));
    }

    /**
     * Records the session's gender selection. Only Gender.MAN maps to gender_male; every other
     * value, including WOMAN and null, maps to gender_female. The put on the gender key replaces
     * the entry initializeLocalyticsMap wrote, so for a null gender the map starts as male and
     * ends as female, matching Mixpanel.
     */
    public void setGender(Context context) {
        JSONObject properties = new JSONObject();
        Map map = initializeLocalyticsMap(context);
        try {
            Gender gender = Session.getCurrentSession(context).getGender();
            if (gender == Gender.MAN) {
                properties.put(context.getString(R.string.gender),
                        context.getString(R.string.gender_male));
                map.put(context.getString(R.string.gender),
                        context.getString(R.string.gender_male));
            } else {
                properties.put(context.getString(R.string.gender),
                        context.getString(R.string.gender_female));
                map.put(context.getString(R.string.gender),
                        context.getString(R.string.gender_female));
            }
            BuyitApplication.mixpanel.track(context.getString(R.string.select_gender), properties);
            sendEventLocalytics(context.getString(R.string.select_gender), map);
        } catch (JSONException e) {
            Ln.e("Error tracking the setGender event", e);
        }
    }

    /**
     * Creates a fresh HashMap for each call, so attributes never leak between events. It holds one
     * entry: the gender key, set to gender_female only for Gender.WOMAN and to gender_male for
     * MAN, null or any other value. Callers add their own keys afterwards; a caller that writes
     * the gender key, as setGender does, overwrites this default.
     */
    private Map initializeLocalyticsMap(Context context) {
        Map map = new HashMap();
        Session session = Session.getCurrentSession(context);
        Gender gender = session.getGender();

        // The test is on WOMAN here but on MAN in setGender, so a gender that is neither is
        // reported as male here and as female there.
        if (gender == Gender.WOMAN) {
            map.put(context.getString(R.string.gender), context.getString(R.string.gender_female));
        } else {
            map.put(context.getString(R.string.gender), context.getString(R.string.gender_male));
        }
        return map;
    }

}

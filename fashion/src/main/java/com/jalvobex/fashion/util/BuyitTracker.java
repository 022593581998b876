/*
 * Reports user actions in the shopping app to several analytics services: Google Analytics through
 * one shared Tracker, Mixpanel through the application's static client, and, for some events,
 * Flurry, Firebase Analytics and Crashlytics Answers. Each tracking method reads labels from the
 * Context's string resources, the current Session and the given model object, puts them into a
 * JSONObject for Mixpanel, and fills a parallel String map that initializeLocalyticsMap starts
 * with the session gender. initInstance must run once before getInstance or any method that
 * reaches sendEvent, because the private constructor is the only place the Tracker is created. A
 * JSONException raised while building properties is caught and logged with Ln.e instead of
 * reaching callers.
 */
package com.jalvobex.fashion.util;

import android.content.Context;
import android.os.Bundle;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.PurchaseEvent;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.ecommerce.ProductAction;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.jalvobex.fashion.R;
import com.jalvobex.fashion.activities.BuyitApplication;
import com.jalvobex.fashion.model.Catalog;
import com.jalvobex.fashion.model.Filter;
import com.jalvobex.fashion.model.Gender;
import com.jalvobex.fashion.model.Item;
import com.jalvobex.fashion.model.Offer;
import com.jalvobex.fashion.model.Product;
import com.jalvobex.fashion.session.ActivityTrackerModule;
import com.jalvobex.fashion.session.Preferences;
import com.jalvobex.fashion.session.Session;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one shared instance reached through static methods, so every screen reports through the
 * same Google Analytics Tracker.
 */
public class BuyitTracker {

    /**
     * Stays null until initInstance runs, and getInstance returns whatever is stored here.
     */
    private static BuyitTracker instance;
    /**
     * Static, but assigned only in the constructor; sendEvent and trackEcommerceListingClick use
     * it directly, so both need initInstance to have run first.
     */
    private static Tracker tracker;

    /**
     * Lazy setup: only the first call builds the instance, and later calls with another Context
     * leave the existing Tracker in place.
     */
    public static void initInstance(Context context){
        if (instance == null){
            instance = new BuyitTracker(context);
        }
    }

    /**
     * Builds the Tracker from the XML tracker configuration resource and sets one hostname, so
     * every hit this class sends carries the same hostname.
     */
    private BuyitTracker(Context context){
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
        tracker = analytics.newTracker(R.xml.global_tracker);
        tracker.setHostname("APP_BUYIT");
    }

    /**
     * Returns null before initInstance, so methods here that call getInstance().sendEvent throw
     * NullPointerException if setup has not happened.
     */
    public static BuyitTracker getInstance(){
        return instance;
    }

    /**
     * Sends one Google Analytics event hit with all four fields set. trackWeb passes 1 as the
     * value; every other caller in this class passes 0.
     */
    public void sendEvent(String category, String action, String label, long value){
        // Callers pass 0 when there is no value.
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .setValue(value)
                .build());
    }

    /**
     * Records a listing click as an enhanced ecommerce purchase: a single product with price 1 and
     * quantity 1 inside a transaction with revenue 1 and no tax or shipping. Every click therefore
     * counts as one unit of revenue. The product name is the shop name, and the category field
     * holds the brand id turned into a string.
     */
    public void trackEcommerceListingClick (Product product){
        // Transaction data
        com.google.android.gms.analytics.ecommerce.Product p = new com.google.android.gms.analytics.ecommerce.Product()
                .setId(String.valueOf(product.getId()))
                .setName(product.getProductShop().getName())
                .setCategory(String.valueOf(product.getBrandId()))
                .setPrice(1)
                .setQuantity(1);

        // Current time in milliseconds goes into the transaction id, so two clicks on the same
        // product get different ids.
        long time = System.currentTimeMillis();
        // getId() returns an int and Java evaluates left to right, so 95 is added arithmetically
        // before string concatenation starts. For example, id 10 at time 12345 gives "105" +
        // "12345" + "_" + the pseudo ID, which is "10512345_<pseudoId>".
        String transaccionId = product.getId() + 95
                + Long.toString(time)
                + "_"
                + Utils.getUniquePseudoID();

        // The purchase action carries the transaction totals; the product object above carries the
        // line item, and both are attached to the same hit below.
        ProductAction productAction = new ProductAction(ProductAction.ACTION_PURCHASE)
                .setTransactionId(transaccionId)
                .setTransactionAffiliation("jalvobex")
                .setTransactionRevenue(1)
                .setTransactionTax(0)
                .setTransactionShipping(0);
        // Sent as a screen view hit with no screen name set here; the ecommerce data rides on that
        // hit.
        tracker.send(new HitBuilders.ScreenViewBuilder()
                .addProduct(p)
                .setProductAction(productAction)
                .build());
    }

    /**
     * User Login event tracking
     *
     * @param context
     */
    public void login(Context context) {
        // The session supplies the uuid that Mixpanel identifies the user by. identify runs before
        // track, so the login event is attributed to that uuid.
        Session currentSession = Session.getCurrentSession(context);
        BuyitApplication.mixpanel.identify(currentSession.getUuid().toString());

        // Mixpanel and Flurry both receive an event named by the same login string resource, with
        // no properties.
        BuyitApplication.mixpanel.track(context.getString(R.string.login), new JSONObject());
        FlurryAgent.logEvent(context.getString(R.string.login));

        // Goes through getInstance instead of this; once initInstance has run, both refer to the
        // same object.
        getInstance().sendEvent("OPEN_APP", "", "", 0L);
        Bundle bundle = new Bundle();
        bundle.putString("full_text", "open_app");
        // The Firebase event uses the fixed name OPEN_APP, not a resource string, with one
        // full_text parameter.
        FirebaseAnalytics.getInstance(context).logEvent("OPEN_APP", bundle);
    }

    /**
     * First User Login event tracking
     *
     * @param context
     */
    public void firstLogin(Context context) {
        // Mixpanel only, with empty properties; no other service hears about a first login.
        BuyitApplication.mixpanel.track(context.getString(R.string.first_login), new JSONObject());
    }

    /**
     * First User Login Update event tracking
     *
     * @param context
     */
    public void firstLoginUpdate(Context context) {
        // Same pattern as firstLogin, but under the first_login_update event name.
        BuyitApplication.mixpanel.track(context.getString(R.string.first_login_update), new JSONObject());
    }

    /**
     * Logout event tracking
     *
     * @param context
     * @param activityTracker the ActivityTrackerModule
     */
    public void logout(Context context, ActivityTrackerModule activityTracker) {
        // Create the event properties
        JSONObject properties = new JSONObject();

        // Only the offer-viewed count goes into the properties. If put fails, the event below is
        // still tracked, with empty properties, because track sits outside the try.
        try {
            properties.put(context.getString(R.string.property_offer_viewed), activityTracker.getOfferViewed());
        } catch (JSONException ex) {
            Ln.e("Error setting the properties to event", ex);
        }

        // Mixpanel receives the logout event with whatever properties were set.
        BuyitApplication.mixpanel.track(context.getString(R.string.logout), properties);
        // flush pushes queued Mixpanel events to the server right away instead of waiting for the
        // library's periodic upload.
        BuyitApplication.mixpanel.flush();

        // The map holds the session gender plus the offer-viewed count turned into a string.
        Map<String, String> values = initializeLocalyticsMap(context);
        values.put(context.getString(R.string.property_offer_viewed), String.valueOf(activityTracker.getOfferViewed()));
    }

    /**
     * Add Alarm event tracking
     *
     * @param context
     * @param origin  the origin of the subscription
     * @param brand   the brand id
     * @param mode    true or false (ON or OFF)
     */
    public void trackSubscription(Context context, String origin, int brand, boolean mode) {
        // Records a brand alert switch: where it came from, which brand, and an on or off label
        // taken from the boolean.
        JSONObject propertiesShare = new JSONObject();
        // track is inside the try, so a failed put skips the Mixpanel event for this call
        // entirely, unlike logout.
        try {
            propertiesShare.put(context.getString(R.string.property_origin), origin);
            propertiesShare.put(context.getString(R.string.property_brand), brand);
            propertiesShare.put(context.getString(R.string.property_mode), mode ? context.getString(R.string.property_mode_on) : context.getString(R.string.property_mode_off));
            BuyitApplication.mixpanel.track(context.getString(R.string.alarm), propertiesShare);
        } catch (JSONException ex) {
            Ln.e("Error tracking the Subscription", ex);
        }

        // Mirrors the JSON properties as strings: the int brand becomes its decimal text, and the
        // mode uses the same on and off labels.
        Map<String, String> values = initializeLocalyticsMap(context);
        values.put(context.getString(R.string.property_origin), origin);
        values.put(context.getString(R.string.property_brand), String.valueOf(brand));
        values.put(context.getString(R.string.property_mode), mode ? context.getString(R.string.property_mode_on) : context.getString(R.string.property_mode_off));
    }

    /**
     * Catalog Viewer event tracking
     *
     * @param context
     * @param catalog    the Catalog
     * @param navigation the origin screen from where the user is getting to see the catalog
     */
    public void trackCatalogViewer(Context context, Catalog catalog, String navigation) {
        // Read before the null check, so the session is looked up even when there is no catalog to
        // track.
        Session currentSession = Session.getCurrentSession(context);

        // A null catalog means nothing is tracked at all: no Mixpanel event and no map.
        if (catalog != null) {
            // Create the event properties
            JSONObject properties = new JSONObject();
            try {
                properties.put(context.getString(R.string.property_brand), catalog.getBrandId());
                properties.put(context.getString(R.string.property_offer_id), catalog.getId());
                // The filter property is the session gender's toString, so getGender must not
                // return null here.
                properties.put(context.getString(R.string.property_filter), currentSession.getGender().toString());
                properties.put(context.getString(R.string.property_navigation), navigation);
                // Sent inside the try, so a failed put above means no see_catalog event for this
                // call.
                BuyitApplication.mixpanel.track(context.getString(R.string.see_catalog), properties);
            } catch (JSONException ex) {
                Ln.e("Error setting the properties to event", ex);
            }

            // Same keys as the JSON properties, with the numeric brand and catalog ids turned into
            // strings.
            Map<String, String> values = initializeLocalyticsMap(context);
            values.put(context.getString(R.string.property_brand), String.valueOf(catalog.getBrandId()));
            values.put(context.getString(R.string.property_offer_id), String.valueOf(catalog.getId()));
            values.put(context.getString(R.string.property_filter), currentSession.getGender().toString());
            values.put(context.getString(R.string.property_navigation), navigation);
        }
    }

    /**
     * Share event tracking
     *
     * @param context
     * @param item
     * @param origin  the origin screen from where the user shares the Item
     */
    public void trackShare(Context context, Item item, String origin) {
        // Unlike trackOpen and trackCatalogViewer, there is no null check here; item and the
        // session gender must both be non-null.
        Session currentSession = Session.getCurrentSession(context);

        JSONObject propertiesShare = new JSONObject();
        try {
            propertiesShare.put(context.getString(R.string.property_brand), item.getBrandId());
            propertiesShare.put(context.getString(R.string.property_offer_id), item.getId());
            propertiesShare.put(context.getString(R.string.property_filter), currentSession.getGender().toString());
            propertiesShare.put(context.getString(R.string.property_origin), origin);
            // Item kind label: Offer is checked first, then Catalog, and any other Item, such as a
            // Product, gets the product label.
            propertiesShare.put(context.getString(R.string.property_item), item instanceof Offer ? context.getString(R.string.property_item_offer) : item instanceof Catalog ? context.getString(R.string.property_item_catalog) : context.getString(R.string.property_item_product));

            // Event is sent only if all the puts above succeed, since it shares their try block.
            BuyitApplication.mixpanel.track(context.getString(R.string.share_offer), propertiesShare);
        } catch (JSONException ex) {
            Ln.e("Error tracking the Share", ex);
        }

        // Same five keys as the JSON properties, each value as a string.
        Map<String, String> values = initializeLocalyticsMap(context);
        values.put(context.getString(R.string.property_brand), String.valueOf(item.getBrandId()));
        values.put(context.getString(R.string.property_offer_id), String.valueOf(item.getId()));
        values.put(context.getString(R.string.property_filter), currentSession.getGender().toString());
        values.put(context.getString(R.string.property_origin), origin);
        values.put(context.getString(R.string.property_item), item instanceof Offer ? context.getString(R.string.property_item_offer) : item instanceof Catalog ? context.getString(R.string.property_item_catalog) : context.getString(R.string.property_item_product));
    }

    /**
     * Open Details event tracking
     *
     * @param context
     * @param item       the Item which the user is seeing
     * @param navigation the previous screen the user was using
     */
    public void trackOpen(Context context, Item item, String navigation) {
        // Session is fetched up front for the gender filter property used further down.
        Session currentSession = Session.getCurrentSession(context);

        // A null item records nothing.
        if (item != null) {
            // Create the event properties
            JSONObject properties = new JSONObject();
            // A failure here is only logged; the event below is still sent with the properties
            // added before the failure.
            try {
                properties.put(context.getString(R.string.property_brand), item.getBrandId());
                properties.put(context.getString(R.string.property_offer_id), item.getId());
                properties.put(context.getString(R.string.property_filter), currentSession.getGender().toString());
                properties.put(context.getString(R.string.property_navigation), navigation);
            } catch (JSONException ex) {
                Ln.e("Error setting the properties to event", ex);
            }
            // Event name depends on the concrete type: an Offer gives open_offer, and any other
            // Item, Catalog or Product, gives open_catalog.
            BuyitApplication.mixpanel.track(item instanceof Offer ? context.getString(R.string.open_offer) : context.getString(R.string.open_catalog), properties);

            // Map copy of the same four properties, with ids turned into strings.
            Map<String, String> values = initializeLocalyticsMap(context);
            values.put(context.getString(R.string.property_brand), String.valueOf(item.getBrandId()));
            values.put(context.getString(R.string.property_offer_id), String.valueOf(item.getId()));
            values.put(context.getString(R.string.property_filter), currentSession.getGender().toString());
            values.put(context.getString(R.string.property_navigation), navigation);
        }
    }

    /**
     * Favorite event tracking
     *
     * @param context
     * @param item    the Item added or deleted as Favorite
     */
    public void trackFavorite(Context context, Item item) {
        // Item must be non-null; its favorite flag decides which event name Mixpanel gets.
        Session currentSession = Session.getCurrentSession(context);

        JSONObject propertiesFavorite = new JSONObject();
        try {
            propertiesFavorite.put(context.getString(R.string.property_brand), item.getBrandId());
            propertiesFavorite.put(context.getString(R.string.property_offer_id), item.getId());
            propertiesFavorite.put(context.getString(R.string.property_filter), currentSession.getGender().toString());
            // Origin is always the details-screen label here, since this method takes no origin
            // argument.
            propertiesFavorite.put(context.getString(R.string.property_origin), context.getString(R.string.property_origin_details));
            propertiesFavorite.put(context.getString(R.string.property_item), item instanceof Offer ? context.getString(R.string.property_item_offer) : item instanceof Catalog ? context.getString(R.string.property_item_catalog) : context.getString(R.string.property_item_product));

            // The flag is read as it stands at call time: an item not yet marked favorite produces
            // favorite_offer_event, and one already marked produces no_favorite_offer_event.
            if (!item.isFavorite()) {
                BuyitApplication.mixpanel.track(context.getString(R.string.favorite_offer_event), propertiesFavorite);
            } else {
                BuyitApplication.mixpanel.track(context.getString(R.string.no_favorite_offer_event), propertiesFavorite);
            }
        } catch (JSONException ex) {
            Ln.e("Error tracking the favorite", ex);
        }

        // Built after the Mixpanel call, so it is filled even if the JSON step failed.
        Map<String, String> values = initializeLocalyticsMap(context);
        values.put(context.getString(R.string.property_brand), String.valueOf(item.getBrandId()));
        values.put(context.getString(R.string.property_offer_id), String.valueOf(item.getId()));
        values.put(context.getString(R.string.property_filter), currentSession.getGender().toString());
        values.put(context.getString(R.string.property_origin), context.getString(R.string.property_origin_details));
        values.put(context.getString(R.string.property_item), item instanceof Offer ? context.getString(R.string.property_item_offer) : item instanceof Catalog ? context.getString(R.string.property_item_catalog) : context.getString(R.string.property_item_product));
        // The GA label is the map's toString, formatted like {key=value, key=value}; HashMap order
        // is not fixed, so key order in the label can vary. The action is favorite whether the
        // item is being added or removed.
        getInstance().sendEvent("ENGAGEMENT", "favorite", values.toString(), 0L);
    }

    /**
     * Track Go to Web event
     *
     * @param context
     * @param item         the Item which the user wants to see on the web
     * @param sourceAction the origin screen from where the user is getting to the web
     */
    public void trackWeb(Context context, Item item, String sourceAction) {
        // JSON properties and string map are filled side by side inside one try, so a failed put
        // skips every service call that follows, including GA, Flurry, Firebase and Answers.
        JSONObject propertiesWeb = new JSONObject();
        Map<String, String> values = initializeLocalyticsMap(context);
        try {
            propertiesWeb.put(context.getString(R.string.property_brand), item.getBrandId());
            propertiesWeb.put(context.getString(R.string.property_offer_id), item.getId());
            // Same Offer, then Catalog, then product ordering as in trackShare.
            propertiesWeb.put(context.getString(R.string.property_item), item instanceof Offer ? context.getString(R.string.property_item_offer) : item instanceof Catalog ? context.getString(R.string.property_item_catalog) : context.getString(R.string.property_item_product));
            values.put(context.getString(R.string.property_brand), String.valueOf(item.getBrandId()));
            values.put(context.getString(R.string.property_offer_id), String.valueOf(item.getId()));
            values.put(context.getString(R.string.property_item), item instanceof Offer ? context.getString(R.string.property_item_offer) : item instanceof Catalog ? context.getString(R.string.property_item_catalog) : context.getString(R.string.property_item_product));
            // Stays empty for anything that is not a Product; it becomes the Answers item type
            // below.
            String shopName = "";
            // Only Product items get category, brand, shop, price, discount, featured, gender and
            // source details.
            if (item instanceof Product) {
                Product currentProduct = (Product) item;
                // Read before the shop null check further down, so a Product reaching this line
                // needs a non-null shop.
                shopName = currentProduct.getProductShop().getName();
                // Each category level is added only when its id is non-empty, so a product with
                // two levels sends just those two keys.
                if (!Utils.isNullOrEmpty(currentProduct.getFirstCategoryId())) {
                    propertiesWeb.put(context.getString(R.string.use_filter_first_category), currentProduct.getFirstCategoryId());
                    values.put(context.getString(R.string.use_filter_first_category), currentProduct.getFirstCategoryId());
                }
                if (!Utils.isNullOrEmpty(currentProduct.getSecondCategoryId())) {
                    propertiesWeb.put(context.getString(R.string.use_filter_second_category), currentProduct.getSecondCategoryId());
                    values.put(context.getString(R.string.use_filter_second_category), currentProduct.getSecondCategoryId());
                }
                if (!Utils.isNullOrEmpty(currentProduct.getThirdCategoryId())) {
                    propertiesWeb.put(context.getString(R.string.use_filter_third_category), currentProduct.getThirdCategoryId());
                    values.put(context.getString(R.string.use_filter_third_category), currentProduct.getThirdCategoryId());
                }
                if (!Utils.isNullOrEmpty(currentProduct.getFourthCategoryId())) {
                    propertiesWeb.put(context.getString(R.string.use_filter_fourth_category), currentProduct.getFourthCategoryId());
                    values.put(context.getString(R.string.use_filter_fourth_category), currentProduct.getFourthCategoryId());
                }
                // Brand and shop are checked with the same helper before their names are read.
                if (!Utils.isNullOrEmpty(currentProduct.getProductBrand())) {
                    propertiesWeb.put(context.getString(R.string.use_filter_brand), currentProduct.getProductBrand().getName());
                    values.put(context.getString(R.string.use_filter_brand), currentProduct.getProductBrand().getName());
                }
                if (!Utils.isNullOrEmpty(currentProduct.getProductShop())) {
                    propertiesWeb.put(context.getString(R.string.use_filter_shop), currentProduct.getProductShop().getName());
                    values.put(context.getString(R.string.use_filter_shop), currentProduct.getProductShop().getName());
                }
                // Boolean product flags are turned into the shared on and off labels, both in JSON
                // and in the map.
                propertiesWeb.put(context.getString(R.string.use_filter_discount), currentProduct.hasDiscount() ? context.getString(R.string.property_mode_on) : context.getString(R.string.property_mode_off));
                values.put(context.getString(R.string.use_filter_discount), currentProduct.hasDiscount() ? context.getString(R.string.property_mode_on) : context.getString(R.string.property_mode_off));
                propertiesWeb.put(context.getString(R.string.use_filter_shipping), currentProduct.isFreeShipping() ? context.getString(R.string.property_mode_on) : context.getString(R.string.property_mode_off));
                values.put(context.getString(R.string.use_filter_shipping), currentProduct.isFreeShipping() ? context.getString(R.string.property_mode_on) : context.getString(R.string.property_mode_off));
                // JSON keeps the price as a number, while the map holds its String.valueOf text.
                propertiesWeb.put(context.getString(R.string.use_filter_price), currentProduct.getPrice());
                values.put(context.getString(R.string.use_filter_price), String.valueOf(currentProduct.getPrice()));
                propertiesWeb.put(context.getString(R.string.product_details_discount), currentProduct.getProductDiscount());
                values.put(context.getString(R.string.product_details_discount), String.valueOf(currentProduct.getProductDiscount()));
                propertiesWeb.put(context.getString(R.string.product_details_featured), currentProduct.isFeatured() ? context.getString(R.string.property_mode_on) : context.getString(R.string.property_mode_off));
                values.put(context.getString(R.string.product_details_featured), currentProduct.isFeatured() ? context.getString(R.string.property_mode_on) : context.getString(R.string.property_mode_off));
                // Gender here comes from the stored gender filter preference, not
                // Session.getGender, and it and the source action go only into the JSON, not the
                // map.
                propertiesWeb.put(context.getString(R.string.gender), Session.getCurrentSession(context).getPreferences().get(Preferences.StringId.GENDER_FILTER));
                propertiesWeb.put(context.getString(R.string.source), sourceAction);

            }

            // Mixpanel receives the full property set; Flurry below gets only the event name.
            BuyitApplication.mixpanel.track(context.getString(R.string.go_to_web), propertiesWeb);

            FlurryAgent.logEvent(context.getString(R.string.go_to_web));
            // GA label is the JSON text of all properties, with the source action as the event
            // action and 1 as the value, the only non-zero value this class passes.
            getInstance().sendEvent("CLICK_OUT", sourceAction, propertiesWeb.toString(), 1L);

            Bundle bundle = new Bundle();
            bundle.putString("full_text", "web");
            // Firebase gets the go_to_web name with a fixed full_text parameter and none of the
            // item details.
            FirebaseAnalytics.getInstance(context).logEvent(context.getString(R.string.go_to_web), bundle);

            // Every click-out is logged to Answers as a purchase of price 1 in US dollars, named
            // by the item title, with the shop name, or an empty string for non-Products, as the
            // item type.
            Answers.getInstance().logPurchase(
                    (new PurchaseEvent())
                            .putItemName(item.getTitle())
                            .putItemType(shopName)
                            .putItemPrice(BigDecimal.ONE)
                            .putCurrency(Currency.getInstance("USD")));


        } catch (JSONException ex) {
            Ln.e("Error tracking the Web", ex);
        }



    }

    /**
     * Track "Mas info" ("About") button
     *
     * @param context
     */
    public void trackAbout(Context context) {
        // Mixpanel only, no properties.
        BuyitApplication.mixpanel.track(context.getString(R.string.about), new JSONObject());
    }

    /**
     * Search Brand event tracking
     *
     * @param context
     * @param origin
     */
    public void trackSearchBrands(Context context, String origin) {
        // Only the origin is recorded; the event is tracked only if the put succeeds.
        JSONObject propertiesBrands = new JSONObject();
        try {
            propertiesBrands.put(context.getString(R.string.property_origin), origin);
            BuyitApplication.mixpanel.track(context.getString(R.string.search_brands), propertiesBrands);
        } catch (JSONException ex) {
            Ln.e("Error tracking the Web", ex);
        }

        // Map holds the gender and the origin.
        Map<String, String> values = initializeLocalyticsMap(context);
        values.put(context.getString(R.string.property_origin), origin);
    }

    /**
     * Sugerencias
     *
     * @param context
     */
    public void trackSuggestions(Context context) {
        // Mixpanel only, no properties.
        BuyitApplication.mixpanel.track(context.getString(R.string.suggestions), new JSONObject());
    }

    /**
     * Compartir app
     *
     * @param context
     */
    public void trackShareApp(Context context) {
        // Mixpanel only, no properties.
        BuyitApplication.mixpanel.track(context.getString(R.string.share_app), new JSONObject());
    }

    /**
     * Valorar
     *
     * @param context
     */
    public void trackRateApp(Context context) {
        // Mixpanel only, no properties.
        BuyitApplication.mixpanel.track(context.getString(R.string.rate_app), new JSONObject());
    }

    /**
     * Tipo tienda
     *
     * @param context
     * @param which
     */
    public void trackStoreType(Context context, int which) {
        // which selects the store mode: 0 gives the online label and 1 the tienda label, both
        // under the filter_mixpanel event. Any other value tracks nothing, although the map is
        // still built.
        JSONObject propertiesShare = new JSONObject();
        Map<String, String> values = initializeLocalyticsMap(context);
        switch (which) {
            // Each case has its own try, so a failed put in one case skips that case's track and
            // map entry.
            case 0:
                try {
                    propertiesShare.put(context.getString(R.string.property_mode), context.getString(R.string.property_mode_online));
                    BuyitApplication.mixpanel.track(context.getString(R.string.filter_mixpanel), propertiesShare);
                    values.put(context.getString(R.string.property_mode), context.getString(R.string.property_mode_online));
                } catch (JSONException ex) {
                    Ln.e("Error tracking the store type change", ex);
                }
                break;
            case 1:
                try {
                    propertiesShare.put(context.getString(R.string.property_mode), context.getString(R.string.property_mode_tienda));
                    BuyitApplication.mixpanel.track(context.getString(R.string.filter_mixpanel), propertiesShare);
                    values.put(context.getString(R.string.property_mode), context.getString(R.string.property_mode_tienda));
                } catch (JSONException ex) {
                    Ln.e("Error tracking the store type change", ex);
                }
                break;
        }

    }

    /**
     * Tipo filtro
     *
     * @param context
     * @param which
     */
    public void trackFilterType(Context context, int which) {
        // which selects the sort label: 0 gives descuento and 1 gives fecha, both under the
        // order_mixpanel event. Other values track nothing.
        JSONObject propertiesShare = new JSONObject();
        Map<String, String> values = initializeLocalyticsMap(context);
        switch (which) {
            case 0:
                try {
                    propertiesShare.put(context.getString(R.string.property_tipo), context.getString(R.string.property_tipo_descuento));
                    BuyitApplication.mixpanel.track(context.getString(R.string.order_mixpanel), propertiesShare);
                    values.put(context.getString(R.string.property_tipo), context.getString(R.string.property_tipo_descuento));
                } catch (JSONException ex) {
                    Ln.e("Error tracking the filter type change", ex);
                }
                break;
            case 1:
                try {
                    propertiesShare.put(context.getString(R.string.property_tipo), context.getString(R.string.property_tipo_fecha));
                    BuyitApplication.mixpanel.track(context.getString(R.string.order_mixpanel), propertiesShare);
                    values.put(context.getString(R.string.property_tipo), context.getString(R.string.property_tipo_fecha));
                } catch (JSONException ex) {
                    Ln.e("Error tracking the filter type change", ex);
                }
                break;
        }
    }

    /**
     * Abrir menú lateral
     *
     * @param context
     */
    public void trackOpenDrawer(Context context) {
        BuyitApplication.mixpanel.track(context.getString(R.string.open_drawer), new JSONObject());
    }

    /**
     * Open filter event tracking
     *
     * @param context
     * @param isFromActionBarButton true if this method is called from the filter button in the actionbar, false if this is called from the filter button in the main activity
     */
    public void openFilter(Context context, boolean isFromActionBarButton) {
        // The navigation property records which filter button opened the screen: the action bar
        // one when true, the main screen one when false.
        JSONObject properties = new JSONObject();
        try {
            if (isFromActionBarButton) {
                properties.put(context.getString(R.string.open_filter_property_navigation), context.getString(R.string.open_filter_property_navigation_action_bar));
            } else {
                properties.put(context.getString(R.string.open_filter_property_navigation), context.getString(R.string.open_filter_property_navigation_main_screen));
            }
            BuyitApplication.mixpanel.track(context.getString(R.string.open_filter), properties);
            // Sent only if the put and the Mixpanel call above succeed, with the properties' JSON
            // text as the label.
            getInstance().sendEvent("filter_interaction", "OpenFilter", properties.toString(), 0L);
        } catch (JSONException ex) {
            Ln.e("Error tracking the openFilter event", ex);
        }

        // Map receives the same navigation label as the JSON.
        Map<String, String> values = initializeLocalyticsMap(context);
        values.put(context.getString(R.string.open_filter_property_navigation), isFromActionBarButton ? context.getString(R.string.open_filter_property_navigation_action_bar) : context.getString(R.string.open_filter_property_navigation_main_screen));
        // Outside the try, so this second GA event, under action UseFilter with the same JSON
        // label, goes out even when building the properties failed.
        getInstance().sendEvent("filter_interaction", "UseFilter", properties.toString(), 0L);
    }

    /**
     * Track when the use applies the main filter
     *
     * @param context
     * @param filter
     */
    public void useProductFilter(Context context, Filter filter) {
        // A null filter still sends use_filter to every service, just with empty properties. A
        // non-null filter must return non-null facet objects from each getter, since each is
        // dereferenced.
        JSONObject properties = new JSONObject();
        Map<String, String> values = initializeLocalyticsMap(context);
        try {
            if (filter != null) {
                // Each facet is recorded only when its selected value is non-empty, so unselected
                // facets leave no key behind.
                if (!Utils.isNullOrEmpty(filter.getFirstCategory().getOptionSelectedValue())) {
                    properties.put(context.getString(R.string.use_filter_first_category), filter.getFirstCategory().getOptionSelectedValue());
                    values.put(context.getString(R.string.use_filter_first_category), filter.getFirstCategory().getOptionSelectedValue());
                }
                if (!Utils.isNullOrEmpty(filter.getSecondCategory().getOptionSelectedValue())) {
                    properties.put(context.getString(R.string.use_filter_second_category), filter.getSecondCategory().getOptionSelectedValue());
                    values.put(context.getString(R.string.use_filter_second_category), filter.getSecondCategory().getOptionSelectedValue());
                }
                if (!Utils.isNullOrEmpty(filter.getThirdCategory().getOptionSelectedValue())) {
                    properties.put(context.getString(R.string.use_filter_third_category), filter.getThirdCategory().getOptionSelectedValue());
                    values.put(context.getString(R.string.use_filter_third_category), filter.getThirdCategory().getOptionSelectedValue());
                }
                if (!Utils.isNullOrEmpty(filter.getFourthCategory().getOptionSelectedValue())) {
                    properties.put(context.getString(R.string.use_filter_fourth_category), filter.getFourthCategory().getOptionSelectedValue());
                    values.put(context.getString(R.string.use_filter_fourth_category), filter.getFourthCategory().getOptionSelectedValue());
                }
                if (!Utils.isNullOrEmpty(filter.getColor().getOptionSelectedValue())) {
                    properties.put(context.getString(R.string.use_filter_color), filter.getColor().getOptionSelectedValue());
                    values.put(context.getString(R.string.use_filter_color), filter.getColor().getOptionSelectedValue());
                }
                if (!Utils.isNullOrEmpty(filter.getBrand().getOptionSelectedValue())) {
                    properties.put(context.getString(R.string.use_filter_brand), filter.getBrand().getOptionSelectedValue());
                    values.put(context.getString(R.string.use_filter_brand), filter.getBrand().getOptionSelectedValue());
                }
                if (!Utils.isNullOrEmpty(filter.getShop().getOptionSelectedValue())) {
                    properties.put(context.getString(R.string.use_filter_shop), filter.getShop().getOptionSelectedValue());
                    values.put(context.getString(R.string.use_filter_shop), filter.getShop().getOptionSelectedValue());
                }
                // Discount and free shipping are recorded as the on label when a value is
                // selected; the value itself is not sent.
                if (!Utils.isNullOrEmpty(filter.getDiscounts().getOptionSelectedValue())) {
                    properties.put(context.getString(R.string.use_filter_discount), !Utils.isNullOrEmpty(filter.getDiscounts().getOptionSelectedValue()) ? context.getString(R.string.property_mode_on) : context.getString(R.string.property_mode_off));
                    values.put(context.getString(R.string.use_filter_discount), !Utils.isNullOrEmpty(filter.getDiscounts().getOptionSelectedValue()) ? context.getString(R.string.property_mode_on) : context.getString(R.string.property_mode_off));
                }
                if (!Utils.isNullOrEmpty(filter.getFreeShipping().getOptionSelectedValue())) {
                    properties.put(context.getString(R.string.use_filter_shipping), !Utils.isNullOrEmpty(filter.getFreeShipping().getOptionSelectedValue()) ? context.getString(R.string.property_mode_on) : context.getString(R.string.property_mode_off));
                    values.put(context.getString(R.string.use_filter_shipping), !Utils.isNullOrEmpty(filter.getFreeShipping().getOptionSelectedValue()) ? context.getString(R.string.property_mode_on) : context.getString(R.string.property_mode_off));
                }
                // Price is recorded as a min and max pair, and only when the price facet reports a
                // selected option.
                if (filter.getPrice().hasSelectedOption()) {
                    properties.put(context.getString(R.string.use_filter_price_min), filter.getPrice().getMin_price());
                    properties.put(context.getString(R.string.use_filter_price_max), filter.getPrice().getMax_price());
                    values.put(context.getString(R.string.use_filter_price_min), String.valueOf(filter.getPrice().getMin_price()));
                    values.put(context.getString(R.string.use_filter_price_max), String.valueOf(filter.getPrice().getMax_price()));
                }
                // Gender from the stored filter preference is added only inside the null check,
                // and only to the JSON.
                properties.put(context.getString(R.string.gender), Session.getCurrentSession(context).getPreferences().get(Preferences.StringId.GENDER_FILTER));
            }
            // All services are called inside the try, so a failed put above skips Mixpanel,
            // Flurry, GA and Firebase alike.
            BuyitApplication.mixpanel.track(context.getString(R.string.use_filter), properties);
            FlurryAgent.logEvent(context.getString(R.string.use_filter));
            getInstance().sendEvent("filter_interaction", "UseFilter", properties.toString(), 0L);
            Bundle bundle = new Bundle();
            bundle.putString("full_text", "filter");
            FirebaseAnalytics.getInstance(context).logEvent(context.getString(R.string.use_filter), bundle);

        } catch (JSONException ex) {
            Ln.e("Error tracking the useProductFilter event", ex);
        }
    }

    /**
     * Product details event tracking
     *
     * @param context
     * @param product        the product details screen
     * @param sourceActivity from where screen is producing the tracking
     */
    public void productDetails(Context context, Product product, String sourceActivity) {
        // product must be non-null. Unlike trackWeb, there is no fourth category level here.
        JSONObject properties = new JSONObject();
        Map<String, String> values = initializeLocalyticsMap(context);
        try {
            // Category ids, brand and shop are added only when present, so missing levels leave no
            // key.
            if (!Utils.isNullOrEmpty(product.getFirstCategoryId())) {
                properties.put(context.getString(R.string.use_filter_first_category), product.getFirstCategoryId());
                values.put(context.getString(R.string.use_filter_first_category), product.getFirstCategoryId());
            }
            if (!Utils.isNullOrEmpty(product.getSecondCategoryId())) {
                properties.put(context.getString(R.string.use_filter_second_category), product.getSecondCategoryId());
                values.put(context.getString(R.string.use_filter_second_category), product.getSecondCategoryId());
            }
            if (!Utils.isNullOrEmpty(product.getThirdCategoryId())) {
                properties.put(context.getString(R.string.use_filter_third_category), product.getThirdCategoryId());
                values.put(context.getString(R.string.use_filter_third_category), product.getThirdCategoryId());
            }
            if (!Utils.isNullOrEmpty(product.getProductBrand())) {
                properties.put(context.getString(R.string.use_filter_brand), product.getProductBrand().getName());
                values.put(context.getString(R.string.use_filter_brand), product.getProductBrand().getName());
            }
            if (!Utils.isNullOrEmpty(product.getProductShop())) {
                properties.put(context.getString(R.string.use_filter_shop), product.getProductShop().getName());
                values.put(context.getString(R.string.use_filter_shop), product.getProductShop().getName());
            }
            // Discount, free shipping and featured flags become the shared on and off labels,
            // while price and discount amount keep their values.
            properties.put(context.getString(R.string.use_filter_discount), product.hasDiscount() ? context.getString(R.string.property_mode_on) : context.getString(R.string.property_mode_off));
            values.put(context.getString(R.string.use_filter_discount), product.hasDiscount() ? context.getString(R.string.property_mode_on) : context.getString(R.string.property_mode_off));
            properties.put(context.getString(R.string.use_filter_shipping), product.isFreeShipping() ? context.getString(R.string.property_mode_on) : context.getString(R.string.property_mode_off));
            values.put(context.getString(R.string.use_filter_shipping), product.isFreeShipping() ? context.getString(R.string.property_mode_on) : context.getString(R.string.property_mode_off));
            properties.put(context.getString(R.string.use_filter_price), product.getPrice());
            values.put(context.getString(R.string.use_filter_price), String.valueOf(product.getPrice()));
            properties.put(context.getString(R.string.product_details_discount), product.getProductDiscount());
            values.put(context.getString(R.string.product_details_discount), String.valueOf(product.getProductDiscount()));
            properties.put(context.getString(R.string.product_details_featured), product.isFeatured() ? context.getString(R.string.property_mode_on) : context.getString(R.string.property_mode_off));
            values.put(context.getString(R.string.product_details_featured), product.isFeatured() ? context.getString(R.string.property_mode_on) : context.getString(R.string.property_mode_off));
            // Here the gender preference and the source go into both the JSON and the map.
            properties.put(context.getString(R.string.gender), Session.getCurrentSession(context).getPreferences().get(Preferences.StringId.GENDER_FILTER));
            values.put(context.getString(R.string.gender), Session.getCurrentSession(context).getPreferences().get(Preferences.StringId.GENDER_FILTER));
            properties.put(context.getString(R.string.source), sourceActivity);
            values.put(context.getString(R.string.source), sourceActivity);
            BuyitApplication.mixpanel.track(context.getString(R.string.product_details), properties);
            FlurryAgent.logEvent(context.getString(R.string.product_details));
            // Two GA events share the same JSON label: DETAIL_PAGE with the product_details text
            // as action, and CLICK_OUT with the source activity as action, both with value 0.
            getInstance().sendEvent("DETAIL_PAGE", context.getString(R.string.product_details), properties.toString(), 0L);
            getInstance().sendEvent("CLICK_OUT", sourceActivity, properties.toString(), 0L);
            Bundle bundle = new Bundle();
            bundle.putString("full_text", "openProduct");
            // Firebase gets a fixed openProduct full_text parameter and no product fields.
            FirebaseAnalytics.getInstance(context).logEvent(context.getString(R.string.product_details), bundle);

        } catch (JSONException ex) {
            Ln.e("Error tracking the productDetails event", ex);
        }
    }

    /**
     * Send Register event
     *
     * @param context
     */
    public void sendRegister(Context context, boolean checkBox) {
        // The newsletter checkbox state becomes the on or off label under signup_newsletter.
        JSONObject properties = new JSONObject();
        try {
            properties.put(context.getString(R.string.signup_newsletter), checkBox ? context.getString(R.string.property_mode_on) : context.getString(R.string.property_mode_off));
            BuyitApplication.mixpanel.track(context.getString(R.string.signup), properties);
        } catch (JSONException ex) {
            Ln.e("Error tracking the sendRegister event", ex);
        }

        // Built after the Mixpanel step, so it is filled even if that step failed.
        Map<String, String> values = initializeLocalyticsMap(context);
        values.put(context.getString(R.string.signup_newsletter), checkBox ? context.getString(R.string.property_mode_on) : context.getString(R.string.property_mode_off));
    }

    /**
     * Send Login event
     *
     * @param context
     */
    public void sendLogin(Context context) {
        // Passes null as the properties, unlike the other methods, which pass an empty JSONObject.
        BuyitApplication.mixpanel.track(context.getString(R.string.user_login), null);
    }

    /**
     * Tracking when the user sets the gender
     *
     * @param context
     */
    public void setGender(Context context) {
        // The male or female label chosen here is written into both the JSON and the map.
        JSONObject properties = new JSONObject();
        Map<String, String> values = initializeLocalyticsMap(context);

        try {
            // This maps MAN to male and everything else to female, while initializeLocalyticsMap
            // maps WOMAN to female and everything else to male. A null gender therefore reads
            // female here but male in the map's starting entry, which this method then overwrites.
            Gender gender = Session.getCurrentSession(context).getGender();
            // Gender.MAN takes the male label. Every other value, null included, takes the
            // female one.
            if (gender == Gender.MAN) {
                properties.put(context.getString(R.string.gender), context.getString(R.string.gender_male));
                values.put(context.getString(R.string.gender), context.getString(R.string.gender_male));
            } else {
                properties.put(context.getString(R.string.gender), context.getString(R.string.gender_female));
                values.put(context.getString(R.string.gender), context.getString(R.string.gender_female));
            }
            BuyitApplication.mixpanel.track(context.getString(R.string.select_gender), properties);
        } catch (JSONException ex) {
            Ln.e("Error tracking the setGender event", ex);
        }
    }

    /**
     * send error event to GA for casting errors ( ecommerce )
     */
    public void trackCastingErrorForEcommerce() {
        // Needs no Context; it sends a fixed ERROR and ECOMMERCE_CASTING_ERROR event with an empty
        // label and value 0.
        getInstance().sendEvent("ERROR", "ECOMMERCE_CASTING_ERROR", "", 0L);
    }

    /**
     * Builds a property map holding the gender of the current session
     *
     * @param context
     */
    private Map<String, String> initializeLocalyticsMap(Context context) {
        // A fresh HashMap on every call, so keys one tracking method adds never carry into the
        // next event.
        Map<String, String> values = new HashMap<>();
        Session currentSession = Session.getCurrentSession(context);
        Gender gender = currentSession.getGender();
        // Only Gender.WOMAN gets the female label; any other value, null included, gets the male
        // label.
        if (gender == Gender.WOMAN) {
            values.put(context.getString(R.string.gender), context.getString(R.string.gender_female));
        } else {
            values.put(context.getString(R.string.gender), context.getString(R.string.gender_male));
        }
        return values;
    }
}

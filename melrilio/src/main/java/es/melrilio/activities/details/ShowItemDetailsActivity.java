package es.melrilio.activities.details;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.parse.ParsePush;

import es.melrilio.R;
import es.melrilio.activities.BaseActivity;
import es.melrilio.activities.others.RateBuyIt;
import es.melrilio.interfaces.OnActionBarRequested;
import es.melrilio.interfaces.OnLoadedItemDetailsListener;
import es.melrilio.interfaces.RequestStringCallback;
import es.melrilio.session.ErrorHandler;
import es.melrilio.ui.TextViewAllerLight;
import es.melrilio.util.BuyitTracker;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * This activity is the responsible of showing the offer details.
 */
public class ShowItemDetailsActivity extends BaseActivity implements OnLoadedItemDetailsListener,
        OnActionBarRequested {

    /**
     * These are the intent extra keys. Offer and catalog ids are optional and default to
     * View.NO_ID. Brand id and navigation must be present.
     */
    public static final String OFFER_ID_KEY = "es.melrilio.offerid";
    public static final String CATALOG_ID_KEY = "es.melrilio.catalogid";
    public static final String BRAND_ID_KEY = "es.melrilio.brandid";
    public static final String BRAND_NAME ="es.melrilio.brandname";
    public static final String NAVIGATION_KEY = "es.melrilio.navigation";

    // Offer id
    private int offerId;
    // Catalog id
    private int catalogId;
    // This is the id of the brand of the offer being shown.
    private int brandId;
    // This is the brand name of the offer being shown.
    private String brandName;
    // The data set is composed by all the offer of the same brand as the offer being shown.
    private List<Integer> offersOfSameBrand;
    // The data set is composed by all the catalogs of the same brand as the offer being shown.
    private List<Integer> catalogsOfSameBrand;

    // Layout fields.
    private LinearLayout offerDetailsContainer;
    private ViewPager offerDetailsViewPager;
    private TextViewAllerLight pageCounterTextView;
    private String navigation;

    // Hide flag indicates if offer details are visible or not.
    private boolean hideFlag = false;
    //tiempo del usuario navegando por esta oferta
    private Timer timer;
    /**
     * Seconds counted by the timer. It is never reset, so it adds up across every start/stop cycle
     * of this activity.
     */
    private volatile double offerTime;
    private boolean customizedActionBar = false;
    /**
     * Origin sent with subscription tracking. It follows the kind of page currently shown and
     * stays null until an id or page sets it.
     */
    private String originForAlarm=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is passed to BaseActivity's onCreate instead of calling setContentView here.
        super.onCreate(savedInstanceState, R.layout.show_offer_details_activity_layout);

        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // Retrieve almost all views.
        offerDetailsContainer = (LinearLayout) findViewById(R.id.offerDetailsMainContainer);
        offerDetailsViewPager = (ViewPager) findViewById(R.id.offerDetailsViewPager);
        pageCounterTextView = (TextViewAllerLight) findViewById(R.id.offerDetailsPageCounter);


        // Listener for pager view, this is used to update the page counter when the user scroll sideways the offers.
        offerDetailsViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {

                // offerId is NO_ID when the screen was opened from a catalog.
                if (offerId!=View.NO_ID)
                {
                    // The pager lists offers first when an offer was opened, so positions 0 to
                    // offers.size()-1 are offers and the rest are catalogs. With 3 offers and 2
                    // catalogs, positions 0–2 are offers and 3–4 are catalogs.
                    if(position <= offersOfSameBrand.size()-1)
                        originForAlarm=getString(R.string.property_origin_offer_details);
                        else
                    originForAlarm=getString(R.string.property_origin_catalog_details);
                }else
                {
                    // Without an opening offer, catalogs come first, so the lower positions are
                    // catalogs and the higher ones are offers.
                    if(position <= catalogsOfSameBrand.size()-1)
                        originForAlarm=getString(R.string.property_origin_catalog_details);
                    else
                    originForAlarm=getString(R.string.property_origin_offer_details);
                 }

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Update the page number when the user scrolls the pager.
                if (state == ViewPager.SCROLL_STATE_SETTLING) {
                    updatePageCounterTitle();
                }
            }
        });

        // Listener for loading the previous offer.
        findViewById(R.id.offerDetailsBackward).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // The buttons change pages from code, so they refresh the counter themselves
                // instead of waiting for a scroll state change.
                offerDetailsViewPager.setCurrentItem(offerDetailsViewPager.getCurrentItem() - 1);
                updatePageCounterTitle();
            }
        });

        // Listener for loading the next offer.
        findViewById(R.id.offerDetailsForward).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                offerDetailsViewPager.setCurrentItem(offerDetailsViewPager.getCurrentItem() + 1);
                updatePageCounterTitle();
            }
        });

        // Receive the intent.
        Intent receivedIntent = getIntent();
        offerId = receivedIntent.getIntExtra(OFFER_ID_KEY, View.NO_ID);
        catalogId = receivedIntent.getIntExtra(CATALOG_ID_KEY, View.NO_ID);
        // Both lists are loaded by brand, so the brand id is required. The NO_ID default below is
        // never used.
        if(!receivedIntent.hasExtra(BRAND_ID_KEY))
            throw new IllegalArgumentException("Show offer details activity must receive the id of the brand which the offer belongs");
        brandId = receivedIntent.getIntExtra(BRAND_ID_KEY, View.NO_ID);
       brandName= receivedIntent.getStringExtra(BRAND_NAME);

        // Navigation is required because it is passed on to the pager adapter.
        if(!receivedIntent.hasExtra(NAVIGATION_KEY))
            throw new IllegalArgumentException("Show offer details activity must receive the id of the brand which the offer belongs");

        navigation = receivedIntent.getStringExtra(NAVIGATION_KEY);

        // Add to the data set first the main offer if any and then the rest of offers from the same brand.
        offersOfSameBrand = new ArrayList<Integer>();
        // The opened offer goes at index 0, so it is the first page shown. The loop below skips it
        // so it does not appear twice.
        if (offerId != View.NO_ID){
            originForAlarm=getString(R.string.property_origin_offer_details);
            offersOfSameBrand.add(offerId);
        }
        List<Integer> offerOfSameBrandFromSession = session.getOffersOfSameBrand(brandId);
        for(Integer offerOfSameBrandId : offerOfSameBrandFromSession){
            if(!offerOfSameBrandId.equals(offerId))
                offersOfSameBrand.add(offerOfSameBrandId);
        }

        catalogsOfSameBrand = new ArrayList<Integer>();
        // This runs after the offer branch, so if both ids are given, the catalog origin wins.
        if (catalogId != View.NO_ID){
            originForAlarm=getString(R.string.property_origin_catalog_details);
            catalogsOfSameBrand.add(catalogId);
            }
        List<Integer> catalogOfSameBrandFromSession = session.getCatalogsOfSameBrand(brandId);
        for(Integer catalogOfSameBrandId : catalogOfSameBrandFromSession){
            if(!catalogOfSameBrandId.equals(catalogId))
                catalogsOfSameBrand.add(catalogOfSameBrandId);

            }



        ShowItemDetailsViewPagerAdapter showItemDetailsViewPagerAdapter =
                new ShowItemDetailsViewPagerAdapter(this, getSupportFragmentManager(), offersOfSameBrand,catalogsOfSameBrand,(offerId!=View.NO_ID),navigation);
        offerDetailsViewPager.setAdapter(showItemDetailsViewPagerAdapter);

        // Update the page counter for the first time.
        updatePageCounterTitle();

        RateBuyIt.increaseCounter(this);
    }


    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_show_item_details, menu);
        return true;
    }


    @Override
    public boolean onPrepareOptionsMenu(android.view.Menu menu) {
        MenuItem menuUserSuscribed = menu.findItem(R.id.ic_user_suscribed);
        MenuItem menuUserUnsuscribed = menu.findItem(R.id.ic_user_unsuscribed);
        // Exactly one of the two icons is visible, matching the stored subscription state for this
        // brand.
        if(session.isUserSubscribedToBrand(brandId)){
            menuUserSuscribed.setVisible(true);
            menuUserUnsuscribed.setVisible(false);
        }else{
            menuUserSuscribed.setVisible(false);
            menuUserUnsuscribed.setVisible(true);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {

        boolean handleIt = false;

        BuyitTracker.getInstance().sendEvent("Analytics", "Boton Opciones", "pulsado boton opciones", 0L);

        switch(item.getItemId()) {
            // Either icon toggles the subscription; the stored state decides which way.
            case R.id.ic_user_suscribed:
            case R.id.ic_user_unsuscribed:
                toggleChangeAlarm();
                handleIt = true;
                break;
            default:
                handleIt = super.onOptionsItemSelected(item);
        }

        return handleIt;
    }

    @Override
    public void onStart(){
        super.onStart();
        // A new Timer is created on every start because a cancelled Timer cannot schedule tasks
        // again.
        startTime();
    }
    @Override
    public void onStop(){
        super.onStop();
        timer.cancel();
        // Reports the total seconds counted so far, taken when the activity stops.
        BuyitTracker.getInstance().sendEvent("Analytics","tiempo de residencia en la oferta","tiempo:"+offerTime,0L);

    }

    private void startTime(){
        timer = new Timer();
        // Count one unit per second while the activity is visible.
        timer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                // Runs on the timer's own thread, once a second, starting one second after start.
                offerTime++;
            }

        }, 1000L, 1000L);
    }

    /** Private methods */

    private void updatePageCounterTitle(){
        // getCurrentItem is zero-based, so add one. With 3 offers and 2 catalogs, item 0 shows as
        // page 1 of 5.
        int curretIndex = offerDetailsViewPager.getCurrentItem() + 1;
        pageCounterTextView.setText(getString(R.string.offer_details_page_counter,curretIndex,
                offersOfSameBrand.size()+catalogsOfSameBrand.size()));
    }

    /** Public Methods */

    public void toggleChangeAlarm(){
        if(session.isUserSubscribedToBrand(brandId)){
            deleteUserSubscription();
        }else{
            createUserSubscription();
        }
    }

    private void createUserSubscription() {

        showProgressBar(true);
        session.createUserSubscription(String.valueOf(brandId), new RequestStringCallback() {

            @Override
            public void done(ErrorHandler.RequestStatus requestStatus, String result) {

                if (!ErrorHandler.isError(requestStatus)) {
                    // With no request error, a non-null result is a server message and null means
                    // success. Only on success is the push channel "BRAND_" plus the id (for
                    // example BRAND_42) changed. The same name must be used when subscribing and
                    // unsubscribing.
                    if (result != null) {
                        // Server side error, show a toast with the error message.
                        Toast.makeText(context, result, Toast.LENGTH_LONG).show();
                    } else {
                        // Adding channel for Push Notifications.
                        ParsePush.subscribeInBackground("BRAND_" + brandId);
                        Toast.makeText(context, getString(R.string.suscribe_ok, brandName), Toast.LENGTH_LONG).show();
                    }
                }else{
                    // Request error, show a toast with the error message.
                    Toast.makeText(context, result, Toast.LENGTH_LONG).show();
                }

                showProgressBar(false);

                // The local state must change before the menu is invalidated, so that
                // onPrepareOptionsMenu shows the new icon. A failed request changed nothing.
                if (!ErrorHandler.isError(requestStatus)) {
                    session.addSubscribedBrand(brandId);
                }

                // Refresh icon.
                supportInvalidateOptionsMenu();
            }

        });
        // Tracked as soon as the request is sent, not when the callback runs.
        BuyitTracker.getInstance().trackSubscription(this,originForAlarm,brandId,true);

    }

    private void deleteUserSubscription() {
        showProgressBar(true);
        session.deleteUserSubscription(String.valueOf(brandId), new RequestStringCallback() {

            @Override
            public void done(ErrorHandler.RequestStatus requestStatus, String result) {

                if (!ErrorHandler.isError(requestStatus)) {
                    if (result != null) {
                        // Server side error, show a toast with the error message.
                        Toast.makeText(context, result, Toast.LENGTH_LONG).show();
                    } else {
                        // Removing channel for Push Notifications.
                        ParsePush.unsubscribeInBackground("BRAND_" + brandId);
                        Toast.makeText(context, getString(R.string.unsuscribe_ok, brandName), Toast.LENGTH_LONG).show();
                    }
                }else{
                    // Request error, show a toast with the error message.
                    Toast.makeText(context, result, Toast.LENGTH_LONG).show();
                }

                showProgressBar(false);

                // Must come before the menu is invalidated so the icons reflect the removal. A
                // failed request changed nothing.
                if (!ErrorHandler.isError(requestStatus)) {
                    session.removeSubscribedBrand(brandId);
                }

                // Refresh icon.
                supportInvalidateOptionsMenu();
            }

        });

        BuyitTracker.getInstance().trackSubscription(this,originForAlarm,brandId,false);

    }


     /** Implementing OnActionBarRequested */

    @Override
    public void setActionBarLogo(Bitmap logoBitmap) {
        // Only the first logo is applied; later calls are ignored.
        if (!customizedActionBar) {
            customizedActionBar = true;
            iv_centered_logo.setImageBitmap(logoBitmap);
            iv_centered_logo.setVisibility(View.VISIBLE);
        }

    }

        /** Implementing OnLoadedItemDetailsListener */

    @Override
    public void showItemDetails(boolean show) {
        // Once the details have been shown, the flag is set and no later call changes visibility,
        // including a call to hide.
        if(!hideFlag){
            if(show){
                offerDetailsContainer.setVisibility(View.VISIBLE);
                offerDetailsViewPager.setVisibility(View.VISIBLE);
                 hideFlag = true;
            }else{
                offerDetailsContainer.setVisibility(View.GONE);
                offerDetailsViewPager.setVisibility(View.GONE);
            }
        }
    }



}

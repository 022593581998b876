/*
 * Shows the details of one offer or one catalog, chosen by which id the arguments carry.
 * newInstance stores that id and a navigation string, onAttach binds four listener interfaces from
 * the host activity, and onCreateView finds the views and attaches the click handlers.
 * onActivityCreated reads the arguments, hides the content behind the progress bar and asks the
 * session for the item; the callback stores it in offer or catalog and fills the screen through
 * updateUIForItem. At most one of offer and catalog is set per instance, and every handler acts on
 * whichever is non-null, so clicks before the load finishes do nothing. A timer started in onStart
 * and cancelled in onStop counts the seconds spent here for an analytics event.
 */
package es.melrilio.activities.details;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.squareup.picasso.Transformation;

import es.melrilio.R;
import es.melrilio.activities.BuyitApplication;
import es.melrilio.activities.catalogs.CatalogViewerActivity;
import es.melrilio.interfaces.OnActionBarRequested;
import es.melrilio.interfaces.OnLoadedItemDetailsListener;
import es.melrilio.interfaces.OnProgressBarShowListener;
import es.melrilio.interfaces.OnSessionRequestedListener;
import es.melrilio.interfaces.RequestCatalogDetailsCallback;
import es.melrilio.interfaces.RequestJSONCallback;
import es.melrilio.interfaces.RequestOfferDetailsCallback;
import es.melrilio.interfaces.RequestStringCallback;
import es.melrilio.model.Catalog;
import es.melrilio.model.Item;
import es.melrilio.model.ItemType;
import es.melrilio.model.Offer;
import es.melrilio.session.ErrorHandler;
import es.melrilio.session.Session;
import es.melrilio.ui.ButtonAller;
import es.melrilio.ui.TextViewAller;
import es.melrilio.ui.TextViewAllerLight;
import es.melrilio.util.BuyitTracker;
import es.melrilio.util.Ln;
import es.melrilio.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * The host activity must implement the session, progress bar, action bar and loaded-details
 * listener interfaces, or onAttach throws.
 */
public class ShowItemDetailsFragment extends Fragment {

    private RelativeLayout mOfferDetailsContainer;
    private ImageView mImageView;
    private TextViewAllerLight mEndDate;
    private TextViewAllerLight mShort_description;
    private TextViewAller mItemType;
    private ButtonAller buy_offer;
    private ButtonAller bt_catalog_detail;

    private OnSessionRequestedListener mOnSessionRequestListener;
    private OnProgressBarShowListener mOnProgressBarShowListener;
    private OnLoadedItemDetailsListener mOnLoadedItemDetailsListener;
    private OnActionBarRequested mOnActionBarRequested;

    /**
     * Last value passed to setUserVisibleHint; updateVisibleUI only tracks an open while it is
     * true.
     */
    private boolean mIsVisibleToUser;
    private Activity mActivity;

    private Picasso mPicasso;
    private Target mBrandLogoTarget;
    /**
     * Screen width in pixels, cached in onAttach; the image transform scales to it and puts it in
     * its cache key.
     */
    private int mScreenWidth;

    private Session mSession;

    /**
     * -1 means the key was absent from the arguments; newInstance writes only one of the two ids.
     */
    private int mOfferId;
    private int mCatalogId;
    /**
     * Both stay null until the matching request succeeds, and at most one of them is ever filled.
     */
    private Offer offer;
    private Catalog catalog;

    private TextViewAllerLight tv_information;
    private TextViewAllerLight tv_shipping;
    private TextViewAller tv_shipping_title;
    private TextViewAllerLight tv_localizations;
    private TextViewAller tv_localizations_title;

    private TextViewAller mFavorite;
    private ImageView mImageViewShare;
    private ImageView mImageViewWeb;

    /**
     * Passed on to the open and catalog viewer tracking calls.
     */
    private String mNavigation;

    /**
     * A new Timer is made on each onStart and cancelled on each onStop.
     */
    private Timer timer;
    /**
     * Volatile because the Timer thread increments it while onStop reads it on the main thread;
     * only the timer task writes it, and it is never reset, so it adds up across start and stop
     * cycles.
     */
    private volatile double offerTime;

    private ProgressBar progress_bar;

    /**
     * Any item type other than OFFER or CATALOG stores no id, and onActivityCreated then throws
     * because both ids read as -1.
     */
    public static ShowItemDetailsFragment newInstance(Integer itemId, ItemType itemType, String navigation) {
        ShowItemDetailsFragment showOffersDetailsFragment = new ShowItemDetailsFragment();
        Bundle args = new Bundle();
        if (itemType == ItemType.OFFER) {
            args.putInt("es.melrilio.offerid", itemId);
        } else if (itemType == ItemType.CATALOG) {
            args.putInt("es.melrilio.catalogid", itemId);
        }
        args.putString("es.melrilio.navigation", navigation);
        showOffersDetailsFragment.setArguments(args);
        return showOffersDetailsFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
        // Each cast failure is rethrown with a message naming the missing interface, so a wrong
        // host fails at attach time rather than on the first callback.
        try {
            mOnSessionRequestListener = (OnSessionRequestedListener) activity;
        } catch (final ClassCastException e) {
            throw new ClassCastException("The attached activity must implements OnSessionRequestListener");
        }

        try {
            mOnProgressBarShowListener = (OnProgressBarShowListener) activity;
        } catch (final ClassCastException e) {
            throw new ClassCastException("The attached activity must implements OnProgressBarShowListener");
        }

        try {
            mOnActionBarRequested = (OnActionBarRequested) activity;
        } catch (final ClassCastException e) {
            throw new ClassCastException("The attached activity must implements OnActionBarRequested");
        }

        try {
            mOnLoadedItemDetailsListener = (OnLoadedItemDetailsListener) activity;
        } catch (final ClassCastException e) {
            throw new ClassCastException("The attached activity must implements OnLoadedItemDetailsListener");
        }

        // Read here, before any view exists, so the transform in updateUIForItem always has a
        // width.
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        mScreenWidth = displayMetrics.widthPixels;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View rootView = inflater.inflate(R.layout.show_offer_details_fragment_layout, container, false);

        mOfferDetailsContainer = (RelativeLayout) rootView.findViewById(R.id.offerDetailsContainer);

        mImageView = (ImageView) rootView.findViewById(R.id.itemImageView);

        progress_bar = (ProgressBar) rootView.findViewById(R.id.progress_bar);

        mEndDate = (TextViewAllerLight) rootView.findViewById(R.id.endDateTextView);
        mShort_description = (TextViewAllerLight) rootView.findViewById(R.id.shortDescriptionTextView);

        mItemType = (TextViewAller) rootView.findViewById(R.id.offerTypeTextView);

        buy_offer = (ButtonAller) rootView.findViewById(R.id.bt_product_buy);
        // Buy, catalog detail, favorite, share and web all go through the one shared
        // onClickListener, which switches on the view id.
        buy_offer.setOnClickListener(onClickListener);

        bt_catalog_detail = (ButtonAller) rootView.findViewById(R.id.bt_catalog_detail);
        bt_catalog_detail.setOnClickListener(onClickListener);

        rootView.findViewById(R.id.bt_facebook).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Offer takes priority; if nothing has loaded yet the tap is ignored.
                Item item = (offer != null) ? offer : catalog;
                if (item == null) {
                    return;
                }
                // Passes the share target's package name along with the image URL, a message built
                // from title and brand, and an email subject.
                Utils.share(getActivity(),
                        "Facebook",
                        "com.facebook.katana",
                        item.getOriginalImageUrl(),
                        getActivity().getString(R.string.message_offer_facebook, item.getTitle(), item.getBrandName()),
                        getString(R.string.subject_offer_email, item.getTitle()));
                BuyitTracker.getInstance().trackShare(getActivity(), item, getString(R.string.property_origin_facebook));
            }
        });

        rootView.findViewById(R.id.bt_twitter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the Facebook handler, but with the Twitter package and message.
                Item item = (offer != null) ? offer : catalog;
                if (item == null) {
                    return;
                }
                Utils.share(getActivity(),
                        "Twitter",
                        "com.twitter.android",
                        item.getOriginalImageUrl(),
                        getActivity().getString(R.string.message_offer_twitter, item.getTitle(),item.getBrandName()),
                        getString(R.string.subject_offer_email, item.getTitle()));
                BuyitTracker.getInstance().trackShare(getActivity(), item, getString(R.string.property_origin_twitter));
            }
        });

        tv_information = (TextViewAllerLight) rootView.findViewById(R.id.tv_information);

        tv_shipping_title = (TextViewAller) rootView.findViewById(R.id.tv_shipping_title);
        tv_shipping = (TextViewAllerLight) rootView.findViewById(R.id.tv_shipping);

        tv_localizations_title = (TextViewAller) rootView.findViewById(R.id.tv_localizations_title);
        tv_localizations = (TextViewAllerLight) rootView.findViewById(R.id.tv_localizations);

        mFavorite = (TextViewAller) rootView.findViewById(R.id.favoriteTextView);
        mFavorite.setOnClickListener(onClickListener);

        mImageViewShare = (ImageView) rootView.findViewById(R.id.shareImageView);
        mImageViewShare.setOnClickListener(onClickListener);

        mImageViewWeb = (ImageView) rootView.findViewById(R.id.webImageView);
        mImageViewWeb.setOnClickListener(onClickListener);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The tag follows the id the fragment was opened with; the item may still be loading.
        BuyitTracker.getInstance().sendTagLocalytics((mOfferId != -1) ? "DetailOffer" : "DetailCatalog");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle bundle = getArguments();
        // Arguments are checked before any request: at least one id and the navigation key must be
        // present, otherwise the fragment throws.
        mOfferId = bundle.getInt("es.melrilio.offerid", -1);
        mCatalogId = bundle.getInt("es.melrilio.catalogid", -1);
        if (mOfferId == -1 && mCatalogId == -1) {
            throw new IllegalArgumentException("The offer key must be passed to the fragment");
        } else if (!bundle.containsKey("es.melrilio.navigation")) {
            throw new IllegalArgumentException("The navigation key must be passed to the fragment");
        }
        mNavigation = bundle.getString("es.melrilio.navigation");

        mPicasso = Picasso.with(mActivity);

        // The session comes from the host; every load, visit and favorite request goes through it.
        mSession = mOnSessionRequestListener.requestSession();

        // Content starts hidden behind the progress bar, and every optional field is first set
        // GONE; each branch below then shows only the fields that fit its type: an offer gets end
        // date, short description and buy button, a catalog gets end date and the catalog button.
        mOnLoadedItemDetailsListener.showItemDetails(false);
        mOfferDetailsContainer.setVisibility(View.INVISIBLE);
        mOnProgressBarShowListener.showProgressBar(true);
        mEndDate.setVisibility(View.GONE);
        mShort_description.setVisibility(View.GONE);
        buy_offer.setVisibility(View.GONE);
        bt_catalog_detail.setVisibility(View.GONE);

        if (mOfferId != -1) {
            mEndDate.setVisibility(View.VISIBLE);
            mShort_description.setVisibility(View.VISIBLE);
            buy_offer.setVisibility(View.VISIBLE);
            // The user's location is sent with offer requests; catalog requests below take only
            // the id.
            mSession.getOfferDetails(mOfferId, BuyitApplication.getInstance().getUserLocation(), new RequestOfferDetailsCallback() {
                @Override
                public void done(ErrorHandler.RequestStatus requestStatus, Offer offerReceived, String errorMessage) {
                    if (!ErrorHandler.isError(requestStatus)) {
                        offer = offerReceived;
                        // The answer can come after the fragment has left its activity: then
                        // there is no screen to fill.
                        if (isAdded()) {
                            updateVisibleUI(offer);
                            updateUIForItem(offer);
                        }
                    } else {
                        // On failure the server message is shown and offer stays null, so the
                        // click handlers keep ignoring taps.
                        Toast.makeText(mActivity, errorMessage, Toast.LENGTH_LONG).show();
                    }

                    // Runs on success and failure alike, so the progress bar never stays up after
                    // the request returns.
                    mOfferDetailsContainer.setVisibility(View.VISIBLE);
                    mOnLoadedItemDetailsListener.showItemDetails(true);

                    mOnProgressBarShowListener.showProgressBar(false);
                }
            });
        } else if (mCatalogId != -1) {
            mEndDate.setVisibility(View.VISIBLE);
            bt_catalog_detail.setVisibility(View.VISIBLE);
            mSession.getCatalogDetails(mCatalogId, new RequestCatalogDetailsCallback() {
                @Override
                public void done(ErrorHandler.RequestStatus requestStatus, Catalog catalogReceived, String errorMessage) {
                    if (!ErrorHandler.isError(requestStatus)) {
                        catalog = catalogReceived;
                        if (isAdded()) {
                            updateVisibleUI(catalog);
                            updateUIForItem(catalog);
                        }
                    } else {
                        Toast.makeText(mActivity, errorMessage, Toast.LENGTH_LONG).show();
                    }

                    // Same reveal as in the offer branch, whether or not the catalog loaded.
                    mOfferDetailsContainer.setVisibility(View.VISIBLE);
                    mOnLoadedItemDetailsListener.showItemDetails(true);

                    mOnProgressBarShowListener.showProgressBar(false);
                }
            });
        }
    }

    /**
     * Whole days elapsed since startDate; TimeUnit truncates toward zero, so 36 hours ago gives 1,
     * and a start 12 hours in the future gives 0.
     */
    private int daysFromNow(Date startDate) {
        Date now = new Date();
        long difference = now.getTime() - startDate.getTime();

        return (int)TimeUnit.DAYS.convert(difference, TimeUnit.MILLISECONDS);
    }

    /**
     * The count is shown as text unless it is zero, which leaves the label empty; a favorited item
     * gets the filled icon in red, otherwise the outline icon in gray.
     */
    private void refreshFavoriteState(Item item) {
        mFavorite.setText(item.getFavorite() != 0 ? String.valueOf(item.getFavorite()) : "");
        if (item.isFavorite()) {
            mFavorite.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_favorite_filled, 0, 0, 0);
            mFavorite.setTextColor(getResources().getColor(R.color.red));
        } else {
            mFavorite.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_favorite, 0, 0, 0);
            mFavorite.setTextColor(getResources().getColor(R.color.gray_search));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Timing restarts each time the fragment becomes visible and stops in onStop.
        startTime();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The timer stops before the event is sent, and the event reports the total seconds
        // counted so far as a decimal, e.g. "tiempo:5.0".
        timer.cancel();
        BuyitTracker.getInstance().sendEvent("Analytics", "tiempo de residencia en la oferta", "tiempo:" + offerTime, 0L);
    }

    // Counts the seconds the user stays on the item
    private void startTime() {
        timer = new Timer();
        // First tick after one second, then every second, so a stay of 2.5 seconds counts as 2.0.
        timer.schedule(new TimerTask() {
            public void run() {
                offerTime = offerTime + 1.0;
            }
        }, 1000L, 1000L);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The pager can call this before onActivityCreated; mSession is then still null, so
        // updateVisibleUI does nothing until the load callback calls it again.
        super.setUserVisibleHint(isVisibleToUser);
        mIsVisibleToUser = isVisibleToUser;
        updateVisibleUI((offer != null) ? offer : catalog);

        if (!isVisibleToUser) {
            if (mSession != null && offer != null) {
                Ln.v("The user has closed the offer");
            }
        }
    }

    /**
     * Called both from the load callback and from each visibility change, so an open is tracked
     * once the item is loaded and the page is visible, and again each time it becomes visible.
     */
    private void updateVisibleUI(Item item) {
        if (mIsVisibleToUser && mSession != null && item != null) {
            BuyitTracker.getInstance().trackOpen(getActivity(), item, mNavigation);
            mSession.getActivityTrackerModule().onViewOffer();
        }
    }

    /**
     * Fills every detail view from the item; it must run on the main thread while the fragment is
     * attached, since it reads resources and the activity.
     */
    private void updateUIForItem(Item item) {
        // Picasso holds a target weakly, so the field keeps this one alive.
        mPicasso.load(item.getBrandLogoUrl()).into(mBrandLogoTarget = new Target() {
            @Override
            public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                // The brand logo goes to the host's action bar, not to a view in this layout; a
                // failed load leaves the logo unchanged.
                mOnActionBarRequested.setActionBarLogo(bitmap);
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        });
        mPicasso.load(item.getOriginalImageUrl()).transform(new Transformation() {
            @Override
            public Bitmap transform(Bitmap source) {
                // Scale to the screen width keeping the aspect ratio
                int targetWidth = mScreenWidth;
                // Multiplying before dividing keeps integer precision: an 800x600 source on a
                // 1080-pixel screen gives 600 * 1080 / 800 = 810.
                int targetHeight = source.getHeight() * targetWidth / source.getWidth();

                Bitmap result = Bitmap.createScaledBitmap(source, targetWidth, targetHeight, false);
                // Picasso requires a transform to recycle its input when it returns a different
                // bitmap; createScaledBitmap can return the source itself when the size already
                // matches, and that one must not be recycled.
                if (result != source) {
                    source.recycle();
                }
                return result;
            }

            @Override
            public String key() {
                // Part of Picasso's cache key, so it names the width the image is scaled to.
                return "resizeBuyIt(" + mScreenWidth + ")";
            }
        }).into(mImageView, new Callback() {
            @Override
            public void onSuccess() {
                // The progress bar over the image is hidden only on success; after an error it
                // stays visible.
                progress_bar.setVisibility(View.GONE);
            }

            @Override
            public void onError() {
            }
        });

        Date endDate = item.getEndDate();

        // Without an end date a default title is shown, followed on a new line by "started N days
        // ago" when a start date exists.
        if (endDate == null) {
            String defaultTitle = getResources().getString(R.string.offer_details_end_date_default_title);

            Date startDate = item.getStartDate();
            if (startDate != null) {
                String partialText = getResources().getString(R.string.offer_details_started_x_days_ago);
                String finalText = String.format(partialText, daysFromNow(startDate));

                defaultTitle += "\n" + finalText;
            }
            mEndDate.setText(defaultTitle);
        } else {
            String textToShow = getString(R.string.offer_details_end_date);
            // Day and month are formatted in the configuration locale, so an end date of 5 March
            // under English gives "5" and "March" for the format string.
            String day = new SimpleDateFormat("d", getResources().getConfiguration().locale).format(endDate);
            String month = new SimpleDateFormat("MMMM", getResources().getConfiguration().locale).format(endDate);
            String finalTextToShow = String.format(textToShow, day, month);
            mEndDate.setText(finalTextToShow);
        }
        mShort_description.setText(item.getShortDescription());

        // Any store type not listed, including coupons, falls to the default label.
        switch (item.getItemStoreType()) {
            case CATALOGO:
                mItemType.setText(getResources().getString(R.string.offer_details_type_catalog));
                break;
            case TIENDA:
                mItemType.setText(getResources().getString(R.string.offer_details_type_shop));
                break;
            case SOLO_TIENDA:
                mItemType.setText(getResources().getString(R.string.offer_details_type_only_shop));
                break;
            case SOLO_ONLINE:
                mItemType.setText(getResources().getString(R.string.offer_details_type_only_online));
                break;
            case TIENDA_ONLINE:
                mItemType.setText(getResources().getString(R.string.offer_details_type_shop_online));
                break;
            default:
                mItemType.setText(getResources().getString(R.string.offer_details_type_coupon));
        }

        tv_information.setText(item.getDescription());

        final String locations = item.getLocations();
        // The locations section and its title appear only for non-empty text; null or "" hides
        // both.
        if (locations != null && !locations.equals("")) {
            tv_localizations.setText(locations);
            tv_localizations_title.setVisibility(View.VISIBLE);
            tv_localizations.setVisibility(View.VISIBLE);
        } else {
            tv_localizations_title.setVisibility(View.GONE);
            tv_localizations.setVisibility(View.GONE);
        }

        final String shipping = item.getShipping();
        // Shipping follows the same rule as locations.
        if (shipping != null && !shipping.equals("")) {
            tv_shipping.setText(shipping);
            tv_shipping_title.setVisibility(View.VISIBLE);
            tv_shipping.setVisibility(View.VISIBLE);
        } else {
            tv_shipping_title.setVisibility(View.GONE);
            tv_shipping.setVisibility(View.GONE);
        }
        refreshFavoriteState(item);

        // Only a catalog's image opens the catalog viewer; for an offer the image has no click
        // action.
        if (item instanceof Catalog) {
            mImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goToCatalogViewer();
                }
            });
        } else {
            mImageView.setOnClickListener(null);
        }
    }

    private void goToCatalogViewer() {
        // Does nothing until a catalog has loaded, so the button and image taps are ignored before
        // the callback.
        if (mSession != null && catalog != null) {
            BuyitTracker.getInstance().trackCatalogViewer(getActivity(), catalog, mNavigation);
            mSession.getActivityTrackerModule().onViewOffer();
            Intent startCatalogViewerIntent = new Intent(getActivity(), CatalogViewerActivity.class);
            // Uses the same extra key as newInstance's catalog id.
            startCatalogViewerIntent.putExtra("es.melrilio.catalogid", catalog.getId());
            startActivity(startCatalogViewerIntent);
        }
    }

    private void showShareSheet() {
        Item item = (offer != null) ? offer : catalog;
        // An item without a title is never offered for sharing.
        if (item == null || item.getTitle() == null || "".equals(item.getTitle())) {
            return;
        }
        ShareItemDialogFragment shareItemDialogFragment = new ShareItemDialogFragment();
        Bundle args = new Bundle();
        // The dialog receives the whole item as a Serializable under "ITEM".
        args.putSerializable("ITEM", item);
        shareItemDialogFragment.setArguments(args);
        // Checked because a detached fragment has no activity whose fragment manager could show
        // the dialog.
        if (isAdded()) {
            shareItemDialogFragment.show(getActivity().getSupportFragmentManager(),"share");
        }
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final Item item = (offer != null) ? offer : catalog;

            if (item != null) {
                switch (v.getId()) {
                    case R.id.bt_catalog_detail:
                        goToCatalogViewer();
                        break;
                    case R.id.bt_product_buy:
                    // Buy and web act the same: open the item URL inside the app, record the visit
                    // with the session as a "catalog" or "offer" visit, then send analytics; an
                    // item without a URL does nothing.
                    case R.id.webImageView:
                        if (item != null) {
                            final String webUrl = item.getUrl();
                            if (webUrl != null) {
                                Utils.openUrlInEmbeddedWebView(webUrl, getActivity());
                                mSession.registerWebVisit((item instanceof Catalog ? "catalog" : "offer"), item.getId()
                                        , BuyitApplication.getInstance().getUserLocation(),
                                        new RequestJSONCallback() {
                                            @Override
                                            public void done(ErrorHandler.RequestStatus requestStatus, JSONObject jsonObjectObtained) {
                                                Ln.v("Login registered");
                                            }
                                        });
                                BuyitTracker.getInstance().sendEvent("Analytics", "Oferta pulsada desde detalle de oferta", webUrl, 0L);
                                BuyitTracker.getInstance().trackWeb(getActivity(), item);
                            }
                        }
                        break;
                    case R.id.favoriteTextView:
                        // The event records the favorite state from before the toggle.
                        BuyitTracker.getInstance().sendEvent("Analytics", "pulsado favoritos desde detalle de oferta", "Favorito: " + item.isFavorite(), 0L);
                        mSession.setItemAsFavorite(item, new RequestStringCallback() {
                            @Override
                            public void done(ErrorHandler.RequestStatus requestStatus,
                                             String stringObtained) {
                                if (!ErrorHandler.isError(requestStatus)) {
                                    // On success the flag is flipped and the count is replaced by
                                    // the response parsed as an integer; a response that is not a
                                    // decimal integer makes Integer.valueOf throw.
                                    item.setFavorite(!item.isFavorite());
                                    item.setFavorite(Integer.valueOf(stringObtained));
                                    if (isAdded()) {
                                        refreshFavoriteState(item);
                                    }
                                } else {
                                    // On failure the returned string is shown as the error text,
                                    // and the item keeps its previous state.
                                    Toast.makeText(mActivity, stringObtained, Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                        // Sent right away, before the server answers, so it is tracked even if the
                        // request fails.
                        BuyitTracker.getInstance().trackFavorite(getActivity(), item);
                        break;
                    case R.id.shareImageView:
                        if (item != null) {
                            BuyitTracker.getInstance().sendEvent("Analytics", "Compartir desde detalle de oferta", "compartir", 0L);
                            // showShareSheet may still return early for an item without a title,
                            // but the share is tracked regardless.
                            showShareSheet();
                            BuyitTracker.getInstance().trackShare(getActivity(), item, getString(R.string.property_origin_details));
                        }
                        break;
                }
            }
        }
    };
}

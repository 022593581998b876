/*
 * Shows the details of one offer or catalog as a pager page. newInstance stores an id under the
 * offer key or the catalog key, plus a navigation string, in the arguments. onActivityCreated
 * reads them back, takes the session from the host activity and picks which views to show.
 * updateUIForItem fills the views from an Item, sending the brand logo to the action bar and
 * scaling the main image to the screen width. The click handlers act on offer when it is set, else
 * on catalog. A timer started in onStart counts seconds until onStop reports the total.
 */
package com.jalvobex.fashion.activities.details;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.jalvobex.fashion.R;
import com.jalvobex.fashion.interfaces.OnActionBarRequested;
import com.jalvobex.fashion.interfaces.OnLoadedItemDetailsListener;
import com.jalvobex.fashion.interfaces.OnProgressBarShowListener;
import com.jalvobex.fashion.interfaces.OnSessionRequestedListener;
import com.jalvobex.fashion.interfaces.RequestStringCallback;
import com.jalvobex.fashion.model.Catalog;
import com.jalvobex.fashion.model.Item;
import com.jalvobex.fashion.model.ItemType;
import com.jalvobex.fashion.model.Offer;
import com.jalvobex.fashion.model.Product;
import com.jalvobex.fashion.session.ErrorHandler;
import com.jalvobex.fashion.session.Session;
import com.jalvobex.fashion.ui.ButtonAller;
import com.jalvobex.fashion.ui.TextViewAller;
import com.jalvobex.fashion.ui.TextViewAllerLight;
import com.jalvobex.fashion.util.BuyitTracker;
import com.jalvobex.fashion.util.Ln;
import com.jalvobex.fashion.util.Utils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.squareup.picasso.Transformation;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

/**
 * The host activity must implement the four listener interfaces cast in onAttach. onAttach must
 * run before onActivityCreated, because that method uses the activity and listeners it stores.
 */
public class ShowItemDetailsFragment extends Fragment {

    /**
     * Keys for the arguments of the fragment.
     */
    private static final String OFFERS_ID_KEY = "es.melrilio.offerid";
    private static final String CATALOGS_ID_KEY = "es.melrilio.catalogid";
    private static final String NAVIGATION_KEY = "es.melrilio.navigation";

    private OnSessionRequestedListener onSessionRequestListener;
    private OnProgressBarShowListener onProgressBarShowListener;
    private OnLoadedItemDetailsListener onLoadedItemDetailsListener;
    private OnActionBarRequested onActionBarRequested;

    private RelativeLayout offerDetailsContainer;
    private ImageView itemImageView;
    private ProgressBar progress_bar;

    private TextViewAllerLight endDateTextView;
    private TextViewAllerLight shortDescriptionTextView;
    private TextViewAller offerTypeTextView;
    private TextViewAllerLight tv_information;
    private TextViewAller tv_shipping_title;
    private TextViewAllerLight tv_shipping;

    private Offer offer;
    private Catalog catalog;
    private ButtonAller bt_product_buy;
    private ButtonAller bt_catalog_detail;

    /**
     * Screen width in pixels, read in onAttach. The image transform uses it as the target width
     * and as part of its cache key.
     */
    private int screenWidth;
    private Session session;

    /**
     * Each id is -1 when its argument key is absent. newInstance sets only one of the two, so the
     * other stays -1.
     */
    private int offerId;
    private int catalogId;

    private ImageView shareImageView;
    private TextViewAller favoriteTextView;
    private boolean isVisibleToUser;
    private ImageView webImageView;
    private Picasso picasso;
    private Target brandLogoTarget;
    private TextViewAllerLight tv_localizations;
    private TextViewAller tv_localizations_title;
    private Activity activity;
    private String mNavigation;
    private Timer timer;
    /**
     * Only the timer thread increments this, and volatile lets onStop on the main thread read the
     * latest count. startTime does not reset it, so the count carries over across stop and start
     * cycles.
     */
    private volatile double offerTime;

    /**
     * New instance of ShowItemDetailsFragment
     *
     * @param offerId The offer's id
     * @return A new instance of fragment ShowItemDetailsFragment.
     */
    public static ShowItemDetailsFragment newInstance(Integer offerId, ItemType type, String navigation) {
        // A type other than OFFER or CATALOG stores no id, and onActivityCreated then throws. The
        // Integer id is unboxed by putInt, so a null id throws NullPointerException.
        ShowItemDetailsFragment showOffersDetailsFragment = new ShowItemDetailsFragment();

        Bundle args = new Bundle();
        if (type == ItemType.OFFER) {
            args.putInt(OFFERS_ID_KEY, offerId);
        } else if (type == ItemType.CATALOG) {
            args.putInt(CATALOGS_ID_KEY, offerId);
        }

        // The key is stored even when navigation is null, so the containsKey check in
        // onActivityCreated still passes.
        args.putString(NAVIGATION_KEY, navigation);

        showOffersDetailsFragment.setArguments(args);
        return showOffersDetailsFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        this.activity = activity;

        try {
            onSessionRequestListener = (OnSessionRequestedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("The attached activity must implements OnSessionRequestListener");
        }
        try {
            onProgressBarShowListener = (OnProgressBarShowListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("The attached activity must implements OnProgressBarShowListener");
        }

        try {
            onActionBarRequested = (OnActionBarRequested) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("The attached activity must implements OnActionBarRequested");
        }

        try {
            onLoadedItemDetailsListener = (OnLoadedItemDetailsListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("The attached activity must implements OnLoadedItemDetailsListener");
        }

        screenWidth = getResources().getDisplayMetrics().widthPixels;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // attachToRoot is false because the FragmentManager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.show_offer_details_fragment_layout, container, false);

        offerDetailsContainer = (RelativeLayout) rootView.findViewById(R.id.offerDetailsContainer);
        itemImageView = (ImageView) rootView.findViewById(R.id.itemImageView);
        progress_bar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
        endDateTextView = (TextViewAllerLight) rootView.findViewById(R.id.endDateTextView);
        shortDescriptionTextView = (TextViewAllerLight) rootView.findViewById(R.id.shortDescriptionTextView);
        offerTypeTextView = (TextViewAller) rootView.findViewById(R.id.offerTypeTextView);
        bt_product_buy = (ButtonAller) rootView.findViewById(R.id.bt_product_buy);
        // The buy, catalog-detail, favorite, share and web views all share onClickListener, which
        // dispatches on the view id.
        bt_product_buy.setOnClickListener(onClickListener);
        bt_catalog_detail = (ButtonAller) rootView.findViewById(R.id.bt_catalog_detail);
        bt_catalog_detail.setOnClickListener(onClickListener);

        rootView.findViewById(R.id.bt_facebook).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Item item = offer != null ? offer : catalog;
                // As with the other buttons, a tap is ignored while neither is set.
                if (item == null) return;
                // The message is built from the title and brand name and the subject from the
                // title. The share is then tracked with the Facebook origin.
                Utils.share(getActivity(), "Facebook", "com.facebook.katana", item.getOriginalImageUrl(), getActivity().getString(R.string.message_offer_facebook, item.getTitle(), item.getBrandName()), getString(R.string.subject_offer_email, item.getTitle()));
                BuyitTracker.getInstance().trackShare(getActivity(), item, getString(R.string.property_origin_facebook));
            }
        });

        rootView.findViewById(R.id.bt_twitter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Item item = offer != null ? offer : catalog;
                if (item == null) return;
                Utils.share(getActivity(), "Twitter", "com.twitter.android", item.getOriginalImageUrl(), getActivity().getString(R.string.message_offer_twitter, item.getTitle(), item.getBrandName()), getString(R.string.subject_offer_email, item.getTitle()));
                BuyitTracker.getInstance().trackShare(getActivity(), item, getString(R.string.property_origin_twitter));
            }
        });

        tv_information = (TextViewAllerLight) rootView.findViewById(R.id.tv_information);
        tv_shipping_title = (TextViewAller) rootView.findViewById(R.id.tv_shipping_title);
        tv_shipping = (TextViewAllerLight) rootView.findViewById(R.id.tv_shipping);
        tv_localizations_title = (TextViewAller) rootView.findViewById(R.id.tv_localizations_title);
        tv_localizations = (TextViewAllerLight) rootView.findViewById(R.id.tv_localizations);


        favoriteTextView = (TextViewAller) rootView.findViewById(R.id.favoriteTextView);
        favoriteTextView.setOnClickListener(onClickListener);

        shareImageView = (ImageView) rootView.findViewById(R.id.shareImageView);
        shareImageView.setOnClickListener(onClickListener);

        webImageView = (ImageView) rootView.findViewById(R.id.webImageView);
        webImageView.setOnClickListener(onClickListener);

        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle bundle = getArguments();
        // A missing key yields the -1 default. The method only throws when both are -1.
        offerId = bundle.getInt(OFFERS_ID_KEY, -1);
        catalogId = bundle.getInt(CATALOGS_ID_KEY, -1);
        if (offerId == -1 && catalogId == -1)
            throw new IllegalArgumentException("The offer key must be passed to the fragment");

        if (!bundle.containsKey(NAVIGATION_KEY))
            throw new IllegalArgumentException("The navigation key must be passed to the fragment");

        mNavigation = bundle.getString(NAVIGATION_KEY);
        // Picasso is bound to the activity stored in onAttach, and the session comes from the
        // host. Both must be set before any loading or click handling.
        picasso = Picasso.with(activity);
        session = onSessionRequestListener.requestSession();

        onLoadedItemDetailsListener.showItemDetails(false);

        // INVISIBLE keeps the container's layout space while the details load behind the progress
        // bar.
        offerDetailsContainer.setVisibility(View.INVISIBLE);

        onProgressBarShowListener.showProgressBar(true);
        // Every type-specific view is hidden first and then re-shown by type. An offer gets the
        // end date, short description and buy button. A catalog gets the end date and the
        // catalog-detail button.
        endDateTextView.setVisibility(View.GONE);
        shortDescriptionTextView.setVisibility(View.GONE);
        bt_product_buy.setVisibility(View.GONE);
        bt_catalog_detail.setVisibility(View.GONE);

        if (offerId != -1) {
            endDateTextView.setVisibility(View.VISIBLE);
            shortDescriptionTextView.setVisibility(View.VISIBLE);
            bt_product_buy.setVisibility(View.VISIBLE);
        } else if (catalogId != -1) {
            endDateTextView.setVisibility(View.VISIBLE);
            bt_catalog_detail.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Subtracts the date from now in milliseconds, and TimeUnit.convert truncates toward zero. A
     * date 36 hours ago gives 129600000 ms, which is 1 day. A date 36 hours ahead gives -1.
     */
    private int daysFromNow(Date date) {
        Date now = new Date();
        long diff = now.getTime() - date.getTime();
        return (int) TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
    }

    private void refreshFavoriteState(Item item) {
        // The count shows only when nonzero, so zero leaves the text empty. The icon and color
        // follow isFavorite separately from the count: filled and red, or outline and gray.
        favoriteTextView.setText(item.getFavorite() != 0 ? String.valueOf(item.getFavorite()) : "");
        if (item.isFavorite()) {
            favoriteTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_favorite_filled, 0, 0, 0);
            favoriteTextView.setTextColor(getResources().getColor(R.color.red));
        } else {
            favoriteTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_favorite, 0, 0, 0);
            favoriteTextView.setTextColor(getResources().getColor(R.color.gray_search));
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        // A new Timer is made on each start because a cancelled Timer cannot be scheduled again.
        startTime();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancelling stops further ticks before the total is sent. The double concatenates with a
        // decimal, so 12 seconds is sent as "tiempo:12.0".
        timer.cancel();
        BuyitTracker.getInstance().sendEvent("Analytics", "tiempo de residencia en la oferta", "tiempo:" + offerTime, 0);
    }

    // Counts the seconds the item stays open
    private void startTime() {
        // The Timer runs on its own background thread. The first tick comes after one second and
        // then every second, so a visit shorter than a second reports 0.0.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                offerTime++;
            }
        }, 1000, 1000);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;

        updateVisibleUI(offer != null ? offer : catalog);

        if (!isVisibleToUser && session != null && offer != null) {
            Ln.v("The user has closed the offer");
        }
    }

    private void updateVisibleUI(Item item) {
        // An open is tracked only when the page is visible, the session is ready and an item is
        // present. This way only the page the user actually sees is counted.
        if (isVisibleToUser && session != null && item != null) {
            BuyitTracker.getInstance().trackOpen(getActivity(), item, mNavigation);
            session.getActivityTrackerModule().onViewOffer();
        }
    }

    /*************************************************************
     * METHODS
     *************************************************************/
    private void updateUIForItem(Item item) {
        // Image brand. Picasso holds a target weakly, so the field keeps this one alive.
        picasso.load(item.getBrandLogoUrl()).into(brandLogoTarget = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                // The logo goes to the host's action bar. A failed load leaves the current logo in
                // place.
                onActionBarRequested.setActionBarLogo(bitmap);
            }

            @Override
            public void onBitmapFailed(Drawable placeHolderDrawable) {
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        });

        // Image
        picasso
                .load(item.getOriginalImageUrl())
                .transform(new Transformation() {
                    @Override
                    public Bitmap transform(Bitmap source) {
                        final int targetWidth = screenWidth;

                        // Keeps the aspect ratio, multiplying before dividing so integer
                        // truncation comes last. A source of 800x600 on a 1080-pixel-wide screen
                        // becomes 1080x810.
                        int targetHeight = source.getHeight() * targetWidth / source.getWidth();
                        Bitmap result = Bitmap.createScaledBitmap(source, targetWidth, targetHeight, false);
                        // Picasso's Transformation contract requires the source to be recycled
                        // when a different bitmap is returned.
                        if (result != source) {
                            // Same bitmap is returned if sizes are the same
                            source.recycle();
                        }
                        return result;
                    }

                    @Override
                    public String key() {
                        // Picasso uses this key in its cache key, so it must change if the
                        // transform's output ever changes for the same source: it names the width.
                        return "resizeBuyIt(" + screenWidth + ")";
                    }
                }).into(itemImageView, new Callback() {
            @Override
            public void onSuccess() {
                // The progress bar is hidden only on success. On an error it stays visible.
                progress_bar.setVisibility(View.GONE);
            }

            @Override
            public void onError() {
            }
        });

        // Data
        Date endDate = item.getEndDate();

        // With no end date the default title is shown. If a start date exists, "started X days
        // ago" is added on a second line, using daysFromNow.
        if (endDate == null) {
            String endDateText = getResources().getString(R.string.offer_details_end_date_default_title);

            Date startDate = item.getStartDate();
            if (startDate != null) {
                String startedDaysAgoPartialText = getResources().getString(R.string.offer_details_started_x_days_ago);
                String startedDaysAgoFinalText = String.format(startedDaysAgoPartialText, daysFromNow(startDate));

                endDateText = endDateText + '\n' + startedDaysAgoFinalText;
            }

            endDateTextView.setText(endDateText);
        } else {
            String textToShow = getString(R.string.offer_details_end_date);
            // The day uses "d", so it has no leading zero, and the month uses its full name, both
            // in the configuration locale. In English, for example, this gives "5" and "March",
            // passed to the format in that order.
            String day = new SimpleDateFormat("d", getResources().getConfiguration().locale).format(endDate);
            String month = new SimpleDateFormat("MMMM", getResources().getConfiguration().locale).format(endDate);
            String finalTextToShow = String.format(textToShow, day, month);
            endDateTextView.setText(finalTextToShow);
        }

        // Title
        shortDescriptionTextView.setText(item.getShortDescription());

        // type
        switch (item.getItemStoreType()) {
            case CATALOGO:
                offerTypeTextView.setText(getResources().getString(R.string.offer_details_type_catalog));
                break;
            case TIENDA:
                offerTypeTextView.setText(getResources().getString(R.string.offer_details_type_shop));
                break;
            case SOLO_TIENDA:
                offerTypeTextView.setText(getResources().getString(R.string.offer_details_type_only_shop));
                break;
            case SOLO_ONLINE:
                offerTypeTextView.setText(getResources().getString(R.string.offer_details_type_only_online));
                break;
            case TIENDA_ONLINE:
                offerTypeTextView.setText(getResources().getString(R.string.offer_details_type_shop_online));
                break;
            // Any store type not listed above gets the coupon label.
            default:
                offerTypeTextView.setText(getResources().getString(R.string.offer_details_type_coupon));
                break;
        }

        // description
        tv_information.setText(item.getDescription());

        // localizations
        String locations = item.getLocations();
        // A null or empty value hides both the title and the text, so no empty section is left on
        // screen.
        if (locations == null || locations.equals("")) {//Hide text
            tv_localizations_title.setVisibility(View.GONE);
            tv_localizations.setVisibility(View.GONE);
        } else {//Show text
            tv_localizations.setText(locations);
            tv_localizations_title.setVisibility(View.VISIBLE);
            tv_localizations.setVisibility(View.VISIBLE);
        }

        // shipping
        String shipping = item.getShipping();
        // Shipping follows the same rule as locations: both views hide when the value is null or
        // empty.
        if (shipping == null || shipping.equals("")) {//Hide text
            tv_shipping_title.setVisibility(View.GONE);
            tv_shipping.setVisibility(View.GONE);
        } else {//Show text
            tv_shipping.setText(shipping);
            tv_shipping_title.setVisibility(View.VISIBLE);
            tv_shipping.setVisibility(View.VISIBLE);
        }

        //Favorite
        refreshFavoriteState(item);

        // Removes any click listener from the main image, so tapping it does nothing.
        itemImageView.setOnClickListener(null);
    }

    /**
     * Shares only an item with a non-empty title. The item travels serialized under "ITEM". The
     * isAdded check avoids using the activity's FragmentManager while the fragment is detached.
     */
    private void showShareSheet() {
        Item item = offer != null ? offer : catalog;
        if (item != null && item.getTitle() != null && !"".equals(item.getTitle())) {
            ShareItemDialogFragment dialogFragment = new ShareItemDialogFragment();
            Bundle args = new Bundle();
            args.putSerializable("ITEM", item);
            dialogFragment.setArguments(args);

            // Now show the dialog.
            if (isAdded()) {
                dialogFragment.show(getActivity().getSupportFragmentManager(), "share");
            }
        }
    }

    /**
     * Assigned as a field initializer, so the listener already exists when onCreateView attaches
     * it.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Item item = offer != null ? offer : catalog;

            // Taps are ignored while neither offer nor catalog is set.
            if (item != null) {
                switch (v.getId()) {

                    // The buy button and the web icon both open the item's URL, and nothing
                    // happens when it has none. A Product also logs an ecommerce listing click;
                    // any other Item logs a casting-error event instead.
                    case R.id.bt_product_buy:
                    case R.id.webImageView:

                        if (item != null) {
                            String webUrl = item.getUrl();
                            if (webUrl != null) {
                                Utils.openListingDetailWeb(webUrl, getActivity(), getContext());
                                BuyitTracker.getInstance().trackWeb(getActivity(), item, "list");
                                if (item instanceof Product) {
                                    BuyitTracker.getInstance().trackEcommerceListingClick((Product) item);
                                } else {
                                    BuyitTracker.getInstance().trackCastingErrorForEcommerce();
                                }
                            }
                        }
                        break;

                    case R.id.favoriteTextView:
                        BuyitTracker.getInstance().sendEvent("Analytics", "pulsado favoritos desde detalle de oferta", "Favorito: " + item.isFavorite(), 0);
                        // The request goes through the session. trackFavorite below runs right
                        // away, without waiting for the result.
                        session.setItemAsFavorite(item, new RequestStringCallback() {
                            @Override
                            public void done(ErrorHandler.RequestStatus requestStatus, String stringObtained) {
                                if (!ErrorHandler.isError(requestStatus)) {
                                    // On success the favorite flag is flipped locally and the
                                    // response string is parsed as the new count, so "13" becomes
                                    // 13. On error the response string is shown in a toast.
                                    item.setFavorite(!item.isFavorite());
                                    item.setFavorite(Integer.valueOf(stringObtained));
                                    refreshFavoriteState(item);

                                } else {
                                    Toast.makeText(activity, stringObtained, Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                        BuyitTracker.getInstance().trackFavorite(getActivity(), item);
                        break;

                    case R.id.shareImageView:
                        if (item != null) {
                            BuyitTracker.getInstance().sendEvent("Analytics", "Compartir desde detalle de oferta", "compartir", 0);
                            showShareSheet();
                            BuyitTracker.getInstance().trackShare(getActivity(), item, getString(R.string.property_origin_details));
                        }
                        break;


                }
            }
        }
    };
}

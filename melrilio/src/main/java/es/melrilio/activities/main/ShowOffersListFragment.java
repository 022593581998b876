/*
 * Shows a grid of offers fetched through the session that the host activity supplies, and sends
 * taps, favorite changes and share requests on to that session. Once the activity is created,
 * refreshItemsToBeShown asks for offers for the current province code, allowing cached data. It
 * copies the answer into offersToShow and sets a fresh ItemsAdapter on the grid. Observer updates
 * that carry neither a Product nor "favorites" run the same fetch again. While the fragment is
 * started, a timer counts seconds, and onStop reports the count as an analytics event.
 */
package es.melrilio.activities.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.etsy.android.grid.StaggeredGridView;

import es.melrilio.R;
import es.melrilio.activities.BuyitApplication;
import es.melrilio.activities.details.ShareItemDialogFragment;
import es.melrilio.activities.details.ShowItemDetailsActivity;
import es.melrilio.interfaces.OnItemFavoriteChangeListener;
import es.melrilio.interfaces.OnItemShareListener;
import es.melrilio.interfaces.OnSessionRequestedListener;
import es.melrilio.interfaces.RequestListOffersCallback;
import es.melrilio.interfaces.RequestOfferDetailsCallback;
import es.melrilio.interfaces.RequestStringCallback;
import es.melrilio.model.Item;
import es.melrilio.model.ItemStoreType;
import es.melrilio.model.Offer;
import es.melrilio.model.Product;
import es.melrilio.session.ErrorHandler;
import es.melrilio.session.Session;
import es.melrilio.util.BuyitTracker;
import es.melrilio.util.Utils;

import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Shows the list of offers
 */

public class ShowOffersListFragment extends Fragment implements OnItemFavoriteChangeListener, OnItemShareListener, Observer {

    private Session session;
    private StaggeredGridView mGridView;
    private ItemsAdapter itemsAdapter;
    private OnSessionRequestedListener onSessionRequestListener;
    private ProgressBar progress_bar;

    /**
     * Replaced as a whole on each successful fetch. A tap's position is used as an index into it,
     * so it must be the same list the current adapter shows.
     */
    private List<Offer> offersToShow;

    private Timer timer;
    /**
     * Seconds counted on the Timer's own thread and read on the main thread in onStop, hence
     * volatile. It is reset only in onCreate, so each onStop reports the total since creation, not
     * since the last onStart.
     */
    private volatile double listTime;

    // Container Activity must implement this interface
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the interface fails here at attach time with a
            // clearer message, rather than later when the session is requested.
            onSessionRequestListener = (OnSessionRequestedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("The attached activity must implement OnSessionRequestListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listTime = 0;
        timer = new Timer();

        // With the instance retained, onCreate does not run again after a configuration change, so
        // the timer and listTime survive it.
        setRetainInstance(true);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.show_items_fragment_layout, container, false);
        mGridView = (StaggeredGridView) rootView.findViewById(R.id.grid_view);
        progress_bar = (ProgressBar) rootView.findViewById(R.id.progress_bar);


        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The session must be in place before refreshItemsToBeShown, which calls it. The views it
        // touches already exist, because onCreateView runs before this method.
        session = onSessionRequestListener.requestSession();
        refreshItemsToBeShown(true);

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // This grid adds no header views, so the click position is used directly as the
                // list index.
                Offer offer = offersToShow.get(position);
                // Coupons open their URL in the embedded web view and do nothing when it is null.
                // Every other store type opens the details screen, passing the offer id, brand id,
                // brand name and origin screen.
                if (ItemStoreType.CUPON.equals(offer.getItemStoreType())) {
                    // If it is a coupon, the web url is opened in an embedded webview
                    String webUrl = offer.getUrl();
                    // If the webUrl is not null, open it.
                    if (webUrl != null) {
                        Utils.openUrlInEmbeddedWebView(webUrl, getActivity());
                    }
                } else {


                    Intent startOfferDetailsActivityIntent = new Intent(getActivity(), ShowItemDetailsActivity.class);
                    startOfferDetailsActivityIntent.putExtra("es.melrilio.offerid", offer.getId());
                    startOfferDetailsActivityIntent.putExtra("es.melrilio.brandid", offer.getBrandId());
                    startOfferDetailsActivityIntent.putExtra("es.melrilio.brandname", offer.getBrandName());
                    startOfferDetailsActivityIntent.putExtra("es.melrilio.navigation", getString(R.string.property_origin_main_screen));

                    startActivity(startOfferDetailsActivityIntent);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Sends the tag every time the fragment becomes visible to the user, not only the
            // first time.
            BuyitTracker.getInstance().sendTagLocalytics("Offers");

        }
    }

    private void refreshItemsToBeShown(boolean retrieveFromCache) {
        // The spinner is hidden after either outcome, except when the answer arrives after
        // detaching, because the early return skips the hiding.
        progress_bar.setVisibility(View.VISIBLE);
        session.getOffersToBeShown(retrieveFromCache, this, BuyitApplication.getInstance().getLocationProvider().getProvinceCode(), new RequestListOffersCallback() {
            public void done(ErrorHandler.RequestStatus requestStatus, List<Offer> offers, String statusMessage) {
                // The answer can come after the fragment has left its activity: nothing to show then.
                if (!isAdded()) {
                    return;
                }

                if (!ErrorHandler.isError(requestStatus)) {
                    // On success the grid is rebuilt from a new copied list and a new adapter, so
                    // a reload replaces earlier contents instead of appending to them.
                    offersToShow = Utils.copyList(offers, false);
                    itemsAdapter = new ItemsAdapter(ShowOffersListFragment.this, ShowOffersListFragment.this, getActivity(), offersToShow);
                    mGridView.setAdapter(itemsAdapter);
                } else {

                    if (isAdded()) {
                        Toast.makeText(getActivity(), statusMessage, Toast.LENGTH_LONG).show();
                    }
                }
                progress_bar.setVisibility(View.GONE);

            }
        });
    }

    @Override
    public void setItemAsFavorite(Item item) {
        session.setItemAsFavorite(item, new RequestStringCallback() {

            @Override
            public void done(ErrorHandler.RequestStatus requestStatus,
                             String stringObtained) {
                if (!ErrorHandler.isError(requestStatus)) {
                    // On success only a redraw is needed to show the new favorite state. On
                    // failure the error is shown, and the whole list is fetched again without the
                    // cache so the grid matches the session.
                    itemsAdapter.notifyDataSetChanged();
                } else {
                    if (isAdded()) {
                        Toast.makeText(getActivity(), stringObtained, Toast.LENGTH_LONG).show();
                    }
                    //In case of error we reload all the data
                    refreshItemsToBeShown(false);
                }
            }
        });
        // Tracked as soon as the request is sent, whatever its outcome.
        BuyitTracker.getInstance().trackFavorite(getActivity(), item);
    }

    @Override
    public void showShareDialog(final Item itemSimple) {

        // The details are fetched only to check for a brand name. The dialog receives the tapped
        // itemSimple, not the fetched offer.
        session.getOfferDetails(itemSimple.getId(), BuyitApplication.getInstance().getUserLocation(), new RequestOfferDetailsCallback() {

            @Override
            public void done(ErrorHandler.RequestStatus requestStatus, Offer offer,
                             String statusMessage) {
                // The answer can come after the fragment has left its activity: nothing to show then.
                if (!isAdded()) {
                    return;
                }

                if (!ErrorHandler.isError(requestStatus)) {

                    // A null offer or a null or empty brand name ends the request silently, with
                    // no dialog and no toast.
                    if (offer == null || offer.getBrandName() == null || "".equals(offer.getBrandName())) {
                        //nothing to share if brandName is null or empty
                    } else {

                        // Create and show the dialog.
                        ShareItemDialogFragment newFragment = new ShareItemDialogFragment();

                        // Supply share information as an argument.
                        Bundle args = new Bundle();
                        args.putSerializable("ITEM", itemSimple);
                        newFragment.setArguments(args);
                        newFragment.show(getActivity().getSupportFragmentManager(), "share");
                    }
                } else {

                    Toast.makeText(getActivity(), statusMessage, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        startTime();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops the counting while the fragment is stopped. A cancelled Timer cannot schedule
        // again, so startTime builds a new one.
        timer.cancel();
        BuyitTracker.getInstance()
                .sendEvent("Analytics", "tiempo de residencia en el listado", "tiempo:" + listTime, 0l);
    }

    private void startTime() {
        // Cancelling first ensures that at most one task counts at a time. The new Timer is needed
        // because a cancelled java.util.Timer rejects schedule calls.
        timer.cancel();
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs once a second after a one-second delay. For example, 2.5 s between start
                // and stop adds 2.
                listTime++;
            }
        }, 1000, 1000); // delay and period in milliseconds
    }

    @Override
    // When the settings are changed, the adapter will be refreshed and the products will be reloaded
    public void update(Observable o, Object data) {
        // Product and "favorites" notifications are ignored here. Any other value, including null
        // (String.valueOf gives "null"), triggers a cached refetch.
        if (data instanceof Product || "favorites".equals(String.valueOf(data))) {
            // Do nothing
        } else {
            refreshItemsToBeShown(true);

        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Session is still null when the fragment detaches before onActivityCreated.
        if (session != null)
            session.deleteObserver(this);
    }

}

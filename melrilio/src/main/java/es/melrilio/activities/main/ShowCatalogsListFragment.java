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
import es.melrilio.activities.catalogs.CatalogViewerActivity;
import es.melrilio.activities.details.ShareItemDialogFragment;
import es.melrilio.interfaces.OnItemFavoriteChangeListener;
import es.melrilio.interfaces.OnItemShareListener;
import es.melrilio.interfaces.OnSessionRequestedListener;
import es.melrilio.interfaces.RequestCatalogDetailsCallback;
import es.melrilio.interfaces.RequestListCatalogsCallback;
import es.melrilio.interfaces.RequestStringCallback;
import es.melrilio.model.Catalog;
import es.melrilio.model.Item;
import es.melrilio.model.Product;
import es.melrilio.session.ErrorHandler;
import es.melrilio.session.ErrorHandler.RequestStatus;
import es.melrilio.session.Session;
import es.melrilio.util.BuyitTracker;
import es.melrilio.util.Utils;

import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Shows catalogs in a staggered grid, handles favorite and share actions from ItemsAdapter, and
 * reloads when the session notifies it.
 */
public class ShowCatalogsListFragment extends Fragment implements OnItemFavoriteChangeListener, OnItemShareListener, Observer {

    /**
     * Session to access the backend information
     */
    private Session session;

    /**
     * Objects to handle the interaction with the parent activity
     */
    private OnSessionRequestedListener onSessionRequestListener;

    /**
     * Views
     */
    private StaggeredGridView mGridView;
    private ProgressBar progress_bar;

    /**
     * Adapter (attached to the grid view)
     */
    private ItemsAdapter itemsAdapter;

    /**
     * List of items that is being shown
     */
    private List<Catalog> catalogsToShow;

    private Timer timer;
    /**
     * Whole seconds counted while the fragment is started. Reset only in onCreate, so it keeps
     * growing across stops: 30 s, a stop, then 20 s makes the second report "tiempo:50.0".
     */
    private volatile double listTime;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        //Get callbacks objects
        try {
            onSessionRequestListener = (OnSessionRequestedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("The attached activity must implement OnSessionRequestListener");
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        listTime = 0;
        // Timer used to measure the time spent in the list
        timer = new Timer();

        // The retained instance keeps session, catalogs and listTime across configuration changes,
        // and onCreate does not run again.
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

        //Get the session and load the catalogs
        session = onSessionRequestListener.requestSession();
        // Needs progress_bar from onCreateView and the session set on the line above.
        refreshItemsToBeShown(true);

        // Positions index catalogsToShow, which is the same copy handed to the adapter, so they
        // match.
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Moves to the details of what has been clicked
                Catalog catalog = catalogsToShow.get(position);
                goToCatalogViewer(catalog);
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
            BuyitTracker.getInstance().sendTagLocalytics("Catalogs");
        }
    }

    private void refreshItemsToBeShown(boolean retrieveFromCache) {
        progress_bar.setVisibility(View.VISIBLE);

        // The fragment is handed to the session; onDetach later removes it with deleteObserver.
        session.getCatalogsToBeShown(retrieveFromCache, this, new RequestListCatalogsCallback() {

            @Override
            public void done(RequestStatus requestStatus, List<Catalog> catalogsToBeShown, String errorMessage) {
                // The answer can come after the fragment has left its activity: nothing to show then.
                if (!isAdded()) {
                    return;
                }
                if (!ErrorHandler.isError(requestStatus)) {
                    //Copy the list, so later changes to the original list do not affect it
                    catalogsToShow = Utils.copyList(catalogsToBeShown, false);
                    // Creates and sets the adapter
                    itemsAdapter = new ItemsAdapter(ShowCatalogsListFragment.this, ShowCatalogsListFragment.this, getActivity(), catalogsToShow);
                    mGridView.setAdapter(itemsAdapter);

                } else {
                    // getActivity() is null once detached, so the toast is shown only while added.
                    if (isAdded())
                        //Show the error
                        Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
                }
                // The spinner is hidden after both success and failure.
                progress_bar.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void setItemAsFavorite(Item item) {
        session.setItemAsFavorite(item, new RequestStringCallback() {

            @Override
            public void done(RequestStatus requestStatus, String stringObtained) {
                // The answer can come after the fragment has left its activity: nothing to show then.
                if (!isAdded()) {
                    return;
                }
                if (!ErrorHandler.isError(requestStatus)) {
                    // On success the rows are only redrawn. On failure the list is reloaded
                    // without the cache to match the backend again.
                    itemsAdapter.notifyDataSetChanged();

                } else {
                    //Show the error
                    Toast.makeText(ShowCatalogsListFragment.this.getActivity(), stringObtained, Toast.LENGTH_LONG).show();
                    // Update all the list of elements to be shown
                    refreshItemsToBeShown(false);

                }
            }
        });
        // Tracked as soon as the request is sent, whatever its outcome.
        BuyitTracker.getInstance().trackFavorite(getActivity(), item);
    }

    @Override
    public void showShareDialog(final Item itemSimple) {

        session.getCatalogDetails(itemSimple.getId(), new RequestCatalogDetailsCallback() {

            @Override
            public void done(RequestStatus requestStatus, Catalog catalog, String errorMessage) {
                // The answer can come after the fragment has left its activity: nothing to show then.
                if (!isAdded()) {
                    return;
                }
                if (!ErrorHandler.isError(requestStatus)) {
                    // Without a non-empty brand name nothing is shown and no error is reported.
                    // The dialog gets the original item, not the fetched catalog.
                    if (catalog != null && catalog.getBrandName() != null && !"".equals(catalog.getBrandName())) {
                        // Create an instance of the dialog fragment and show it
                        ShareItemDialogFragment dialog = new ShareItemDialogFragment();
                        Bundle args = new Bundle();
                        args.putSerializable("ITEM", itemSimple);
                        dialog.setArguments(args);

                        dialog.show(getActivity().getSupportFragmentManager(), "share");
                    }

                } else {
                    //Show the error
                    Toast.makeText(ShowCatalogsListFragment.this.getActivity(), errorMessage, Toast.LENGTH_LONG).show();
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
        timer.cancel();
        // time elapsed
        BuyitTracker.getInstance().sendEvent("Analytics", "tiempo de residencia en el listado", "tiempo:" + listTime, 0);
    }

    private void startTime() {
        // A cancelled Timer cannot schedule new tasks, so each start needs a new one.
        timer.cancel();
        timer = new Timer();
        // Count one unit per second while the list is visible
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the timer thread. The first tick comes after one second, so a 2.5 s
                // visit adds 2.
                listTime += 1;
            }
        }, 1000, 1000);
    }

    @Override
    public void update(Observable observable, Object o) {
        //Update the list
        if ((!(o instanceof Product) && !"favorites".equals(String.valueOf(o)))) {
            refreshItemsToBeShown(true);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Session is still null if the fragment is detached before onActivityCreated.
        if (session != null)
            session.deleteObserver(this);
    }

    private void goToCatalogViewer(Catalog catalog) {
        Intent intent = new Intent(getActivity(), CatalogViewerActivity.class);
        intent.putExtra("es.melrilio.catalogid", catalog.getId());
        startActivity(intent);
    }
}

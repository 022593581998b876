/*
 * Shows a paged grid of products matching a Filter. The filter comes from the "FILTER_CRITERIA"
 * argument or, when that is absent, is a featured-only filter shown with a header view.
 * searchProducts asks the session for page + 1, appends the results to productsToShow, and stores
 * the page number and next-page flag the answer returns. A scroll listener calls it again once the
 * last child is fully on screen, a next page exists and no request is in flight. Observer updates
 * replace a changed Product in place, or restart from page 1 on "gender". Favorites and sharing go
 * through the same session, and a per-second timer reports time spent when the fragment stops.
 */
package es.melrilio.activities.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.etsy.android.grid.StaggeredGridView;

import es.melrilio.R;
import es.melrilio.activities.details.ShareItemDialogFragment;
import es.melrilio.activities.products.FilterActivity;
import es.melrilio.activities.products.FilterResultsActivity;
import es.melrilio.activities.products.ShowProductDetailsActivity;
import es.melrilio.interfaces.OnItemFavoriteChangeListener;
import es.melrilio.interfaces.OnItemShareListener;
import es.melrilio.interfaces.OnSessionRequestedListener;
import es.melrilio.interfaces.RequestListProductsCallback;
import es.melrilio.interfaces.RequestProductDetailsCallback;
import es.melrilio.interfaces.RequestStringCallback;
import es.melrilio.model.Filter;
import es.melrilio.model.Item;
import es.melrilio.model.Product;
import es.melrilio.session.ErrorHandler;
import es.melrilio.session.Session;
import es.melrilio.util.BuyitTracker;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Shows products list fragment
 */

public class ShowProductsListFragment extends Fragment implements OnItemFavoriteChangeListener,
        OnItemShareListener, Observer {

    private Session session;
    /**
     * Fixed once onActivityCreated has run, and sent with every page request, so all pages come
     * from one search.
     */
    private Filter filter;

    private OnSessionRequestedListener onSessionRequestListener;
    private LinearLayout emptyContentContainer;
    /**
     * Its identity matters as well as its contents. searchProducts captures the reference, and
     * answers for a list that has since been replaced are dropped.
     */
    private List<Product> productsToShow;

    private StaggeredGridView mGridView;
    private FloatingActionButton bt_search;

    private ProductsAdapter productsAdapter;
    /**
     * Whether the last answer said more pages exist. The scroll listener loads only while this is
     * true.
     */
    private boolean nextPage;
    /**
     * Last page number returned by the session. Requests ask for page + 1, so the starting value 0
     * makes the first request ask for page 1.
     */
    private int page;
    /**
     * Loading indicator at the end of the grid. It is added when a page request starts and removed
     * when any answer for the current list arrives.
     */
    private View footerView;

    /**
     * Set while this list has a page request in flight.
     */
    private boolean isLoading;

    private Timer timer;

    /**
     * Counted on the Timer thread and read in onStop. It is reset only in onCreate, so the
     * reported time accumulates over every start/stop cycle of the instance.
     */
    private volatile double listTime;


    // Container Activity must implement this interface
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            onSessionRequestListener = (OnSessionRequestedListener) activity;
        } catch (ClassCastException e) {
            // Fails at attach time when the host cannot supply a session.
            throw new ClassCastException("The attached activity must implement OnSessionRequestListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listTime = 0;
        timer = new Timer();
        // Retained across configuration changes, so onCreate, and with it the timer and listTime
        // reset, does not run again.
        setRetainInstance(true);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.show_products_fragment_layout, container, false);
        mGridView = (StaggeredGridView) rootView.findViewById(R.id.grid_view);
        bt_search = (FloatingActionButton) rootView
                .findViewById(R.id.bt_search);
        emptyContentContainer = (LinearLayout) rootView.findViewById(R.id.emptyContentContainer);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new list and page 0 on every onActivityCreated, including after a retained recreation,
        // so loading starts again from page 1; until its answer no further page is known.
        productsToShow = new ArrayList<>();

        // The argument is read again on each onActivityCreated. A missing bundle or a missing key
        // both fall back to the featured filter.
        filter = getArguments() != null && getArguments().getSerializable("FILTER_CRITERIA") != null ? (Filter) getArguments().getSerializable("FILTER_CRITERIA") : null;
        if (filter == null) {
            filter = new Filter();
            filter.setFeatured(true);
            // The header exists only in featured mode, so the click handler's header offset is
            // nonzero only then.
            View headerGridView = inflater.inflate(R.layout.header_products_list, null);
            mGridView.addHeaderView(headerGridView);
        }
        page = 0;
        nextPage = false;
        session = onSessionRequestListener.requestSession();
        footerView = inflater.inflate(R.layout.footer, null, false);
        // Added before the first request so the loader shows at once. The answer removes it.
        mGridView.addFooterView(footerView, null, false);

        // The adapter is created over productsToShow, and each later notifyDataSetChanged hands it
        // the current list, which may be a new one after a "gender" reset.
        productsAdapter = new ProductsAdapter(this, null, getActivity(), productsToShow);
        mGridView.setAdapter(productsAdapter);

        mGridView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(final AdapterView<?> parent, final View view,
                                            int position, long id) {
                        // Positions include header views. A tap on the header, or past the end,
                        // is no product.
                        int i = position - mGridView.getHeaderViewsCount();
                        if (i < 0 || i >= productsToShow.size()) {
                            return;
                        }

                        // i is the list index once headers are subtracted. For example, with one
                        // header, position 3 gives product 2.
                        Product product  = productsAdapter.getItem(i);
                        goToProductDetails(product);

                    }
                });

        mGridView
                .setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView absListView, int i) {
                    }

                    @Override
                    public void onScroll(AbsListView absListView, int firstVisibleItem,
                                         int visibleItemCount, int totalItemCount) {
                        try {
                            // The total count includes the header and the footer, so the first
                            // check means the last view is on screen. For example, first 10 +
                            // visible 6 equals total 16. The child check then requires that view's
                            // bottom to be inside the grid. isLoading is set before the request so
                            // further scroll events during the fetch ask for nothing more.
                            if (nextPage && !isLoading
                                    && firstVisibleItem + visibleItemCount == totalItemCount
                                    && mGridView.getChildAt(visibleItemCount - 1) != null
                                    && mGridView.getChildAt(visibleItemCount - 1).getBottom() <= mGridView.getHeight()) {
                                isLoading = true;
                                mGridView.addFooterView(footerView, null, false);
                                searchProducts();
                            }
                        } catch (Exception e) {

                        }
                    }
                });

        // The first request, for page 1, since page is 0. Nothing is flagged as loading yet, and
        // nextPage is false, so the scroll listener cannot start a second request before this one
        // answers.
        searchProducts();

        bt_search.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the floating search button goes to filtering.
                goToSearch();
            }
        });

    }

    private void searchProducts() {
        // The list at call time is captured so a later answer can tell whether it still belongs to
        // the shown list.
        final List<Product> requestedList = productsToShow;
        session.searchProducts(this, filter, page + 1, new RequestListProductsCallback() {
            @Override
            public void done(ErrorHandler.RequestStatus requestStatus, List<Product> products, String errorMessage, int objectPage, boolean objectNextPage) {
                // The answer for a list that has since been started again is dropped.
                if (requestedList != productsToShow) return;

                if (!ErrorHandler.isError(requestStatus)) {
                    // The page number and next-page flag come from the answer rather than being
                    // counted locally, so an error, which sets neither, retries the same page.
                    page=objectPage;
                    nextPage = objectNextPage;
                    // A null or empty result adds nothing. If the list is still empty, the grid is
                    // hidden and the empty-content view shown.
                    if (products != null && products.size() > 0)
                        for (int i = 0; i < products.size(); i++) {
                            productsToShow.add(products.get(i));
                        }

                    productsAdapter.notifyDataSetChanged(productsToShow);
                    // The footer goes and isLoading is cleared on both outcomes, so after an error
                    // the next scroll to the bottom retries while nextPage is true.
                    mGridView.removeFooterView(footerView);
                    if (productsToShow != null && productsToShow.size() > 0) {
                        mGridView.setVisibility(View.VISIBLE);
                        emptyContentContainer.setVisibility(View.GONE);
                    } else {
                        mGridView.setVisibility(View.GONE);
                        emptyContentContainer.setVisibility(View.VISIBLE);
                    }
                } else {

                    if (isAdded()) {
                        Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
                    }
                    mGridView.removeFooterView(footerView);
                }
                // Cleared only for answers to the current list. A dropped stale answer leaves the
                // flag to the request started with the new list.
                isLoading = false;

            }
        });
    }

    private void goToSearch() {
        BuyitTracker.getInstance().openFilter(getActivity(), false);
        // Inside FilterResultsActivity, the search button closes that activity instead of opening
        // another filter screen on top of it.
        if (getActivity() instanceof FilterResultsActivity) {
            getActivity().finish();
        } else {
            Intent intent = new Intent(getActivity(), FilterActivity.class);
            startActivity(intent);
        }

    }

    private void goToProductDetails(Product product){
        Intent intent = new Intent(getActivity(), ShowProductDetailsActivity.class);
        // The details screen receives only the product id.
        intent.putExtra("es.melrilio.productid", product.getId());
        startActivity(intent);
    }

    @Override
    public void setItemAsFavorite(Item item) {
        session.setItemAsFavorite(item, new RequestStringCallback() {

            @Override
            public void done(ErrorHandler.RequestStatus requestStatus,
                             String stringObtained) {
                // Unlike the offers list, nothing is redrawn on success. The error is shown only
                // while the fragment is still added to its activity.
                if (ErrorHandler.isError(requestStatus) && isAdded()) {
                    Toast.makeText(getActivity(), stringObtained, Toast.LENGTH_LONG).show();
                }
            }
        });
        // Tracked when the request is sent, whatever its outcome.
        BuyitTracker.getInstance().trackFavorite(getActivity(), item);
    }

    @Override
    public void showShareDialog(final Item itemSimple) {

        // Product details are fetched, without a location, only to check the brand name. The
        // dialog still receives the tapped itemSimple.
        session.getProductDetails(itemSimple.getId(), new RequestProductDetailsCallback() {

            @Override
            public void done(ErrorHandler.RequestStatus requestStatus, Product product,
                             String statusMessage) {
                // The answer can come after the fragment has left its activity: nothing to show then.
                if (!isAdded()) {
                    return;
                }

                if (!ErrorHandler.isError(requestStatus)) {

                    // A null product or a null or empty brand name ends the request silently.
                    if (product == null || product.getBrandName() == null || "".equals(product.getBrandName())) {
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
    public void onResume() {
        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // The tag depends on the host activity: filtered results or the featured list.
            BuyitTracker.getInstance().sendTagLocalytics(getActivity() instanceof FilterResultsActivity ? "FilteredProduct" : "FeaturedProducts");

        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Counting stops while the fragment is stopped. The cancelled Timer is replaced in
        // startTime.
        timer.cancel();
        BuyitTracker.getInstance()
                .sendEvent("Analytics", "tiempo de residencia en el listado", "tiempo:" + listTime, 0l);

    }

    private void startTime() {
        // A cancelled java.util.Timer cannot schedule again, so a new one is made after cancelling
        // any previous task, which leaves one counter at most.
        timer.cancel();
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs once a second after a one-second delay. For example, 3.4 s on screen adds
                // 3.
                listTime++;
            }
        }, 1000, 1000); // delay and period in milliseconds
    }

    @Override
    // When the settings are changed, the adapter will be refreshed and the products will be reloaded
    public void update(Observable o, Object data) {
        // Replaces the first loaded product whose id compares equal with ==, keeping its position.
        // If none matches, the list is unchanged but the adapter is still refreshed.
        if (data instanceof Product) {
            Product product = (Product) data;
            for (int i = 0; i < productsToShow.size(); i++) {
                Product productToCompare = productsToShow.get(i);
                if (productToCompare.getId() == product.getId()) {
                    productsToShow.set(i, product);
                    break;
                }
            }
            productsAdapter.notifyDataSetChanged(productsToShow);
        } else if ("gender".equals(String.valueOf(data))) {
            // A "gender" change discards loaded pages and starts again from page 1, marked as in
            // flight so the emptied grid, still holding the old gender's nextPage, asks for no
            // second page 1. Other values, null included, are ignored.
            page = 0;
            isLoading = true;
            // The new list also makes searchProducts drop any answer still pending for the old
            // one, so old pages cannot reappear after the reset.
            productsToShow = new ArrayList<>();
            productsAdapter.notifyDataSetChanged(productsToShow);
            searchProducts();
        }
    }

}

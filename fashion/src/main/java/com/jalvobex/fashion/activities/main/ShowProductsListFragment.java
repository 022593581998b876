/*
 * Shows a paged grid of products and loads each next page from the session when the user scrolls
 * to the bottom. The filter comes from the "FILTER_CRITERIA" argument; without one, a featured
 * filter is used and a header is added to the grid. The fields page, nextPage and isLoading
 * together control paging. Each answer is applied only while productsToShow is still the same list
 * instance that made the request. As an Observer, the fragment replaces a modified product in
 * place, or restarts the list when it receives "gender". A timer counts the seconds spent on
 * screen and reports them from onStop.
 */
package com.jalvobex.fashion.activities.main;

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
import com.jalvobex.fashion.R;
import com.jalvobex.fashion.activities.details.ShareItemDialogFragment;
import com.jalvobex.fashion.activities.products.FilterActivity;
import com.jalvobex.fashion.activities.products.FilterResultsActivity;
import com.jalvobex.fashion.activities.products.ShowProductDetailsActivity;
import com.jalvobex.fashion.interfaces.OnItemFavoriteChangeListener;
import com.jalvobex.fashion.interfaces.OnItemShareListener;
import com.jalvobex.fashion.interfaces.OnSessionRequestedListener;
import com.jalvobex.fashion.interfaces.RequestListProductsCallback;
import com.jalvobex.fashion.interfaces.RequestProductDetailsCallback;
import com.jalvobex.fashion.interfaces.RequestStringCallback;
import com.jalvobex.fashion.model.Filter;
import com.jalvobex.fashion.model.Item;
import com.jalvobex.fashion.model.Product;
import com.jalvobex.fashion.session.ErrorHandler;
import com.jalvobex.fashion.session.Session;
import com.jalvobex.fashion.util.BuyitTracker;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Fragment to show all the products in the list view.
 */
public class ShowProductsListFragment extends Fragment implements OnItemFavoriteChangeListener, 
OnItemShareListener, Observer {

	/**
	 * Blocks a second page request of this list while one is still pending.
	 */
	private boolean isLoading = false;
	/**
	 * Either the filter passed in the arguments or a new featured filter; it is sent with every
	 * page request and passed on to FilterActivity.
	 */
	private Filter filter;

	private StaggeredGridView mGridView;
	private FloatingActionButton bt_search;
	private LinearLayout emptyContentContainer;

	private ProductsAdapter productsAdapter;
	private List<Product> productsToShow;
	private OnSessionRequestedListener onSessionRequestListener;
	private Session session;
	/**
	 * Number of the last page received, where 0 means none yet; each request asks for page + 1.
	 */
	private int page;
	/**
	 * Written once a second on the timer's thread and read on the main thread in onStop, hence
	 * volatile.
	 */
	private volatile double listTime;
	private Timer timer;
	/**
	 * The hasNextPage flag of the last successful answer; scroll paging stays off while it is
	 * false.
	 */
	private boolean nextPage;
	/**
	 * Loading footer, added to the grid before a request and removed when its answer arrives.
	 */
	private View footerView;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The session used by every request is taken from this activity in onActivityCreated.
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
		
		// in order to be able to keep this fragment when rotating the device
		setRetainInstance(true);
		setHasOptionsMenu(true);
	}
		
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {		
		View rootView = inflater.inflate(R.layout.show_products_fragment_layout, container, false);
		
		mGridView = (StaggeredGridView) rootView.findViewById(R.id.grid_view);
		bt_search = (FloatingActionButton) rootView.findViewById(R.id.bt_search);
		emptyContentContainer = (LinearLayout) rootView.findViewById(R.id.emptyContentContainer);
		
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		productsToShow = new ArrayList<Product>();
		filter = (getArguments() != null && getArguments().getSerializable("FILTER_CRITERIA") != null) ? 
				 (Filter) getArguments().getSerializable("FILTER_CRITERIA") : null;
	
		// if the user hasn't applied any filter
		if (filter == null) {
			filter = new Filter();
			filter.setFeatured(true);
			// Only the unfiltered featured list has a header, which the click handler's position
			// shift accounts for.
			View headerGridView = layoutInflater.inflate(R.layout.header_products_list, null);
			mGridView.addHeaderView(headerGridView);
		}
				
		// A retained instance starts over after a rotation too, so no next page is known until
		// the first page arrives.
		page = 0;
		nextPage = false;
		session = onSessionRequestListener.requestSession();
		footerView = layoutInflater.inflate(R.layout.footer, null, false);
		// Added before the first request so the footer shows while page 1 loads.
		mGridView.addFooterView(footerView, null, false);
		productsAdapter = new ProductsAdapter(this, null, getActivity(), productsToShow);
		mGridView.setAdapter(productsAdapter);

		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> lista, View view, int position, long id) {
				// Grid positions include header views, so they are shifted to list indexes. A tap
				// on the header, or past the loaded products, is no product.
				position -= mGridView.getHeaderViewsCount();
				if (position < 0 || position >= productsToShow.size()) {
					return;
				}	
				// With the header present, grid position 3 becomes list index 2 here.
				Product product = productsAdapter.getItem(position);
				goToProductDetails(product);
			}
		});
		
		mGridView.setOnScrollListener(new AbsListView.OnScrollListener() 
        {           
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {

            }
           
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
                try {
                	if (nextPage) {
						if ((!isLoading)) {
							// True when the last adapter row is visible and its bottom lies within
							// the grid, e.g. firstVisibleItem 8 + visibleItemCount 4 ==
							// totalItemCount 12, meaning the user has reached the end.
							if ((firstVisibleItem + visibleItemCount == totalItemCount) &&
								(mGridView.getChildAt(visibleItemCount - 1) != null) &&
								(mGridView.getChildAt(visibleItemCount - 1).getBottom() <= mGridView.getHeight())) {
							     // Set before the request so later onScroll calls during the same
							     // scroll don't send it again.
							     isLoading = true;
							     mGridView.addFooterView(footerView, null, false);
							     searchProducts();
							 }
						 }
                	}
				} catch (Exception e) {

				}
            }
        });
		
		// First request; nextPage is still false, so scrolling cannot start a second one before
		// this answers.
		searchProducts();
		
		bt_search.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				goToSearch();				
			}
		});
	}
	
	/**
	 * Search the products using the filter given.
	 */
	private void searchProducts() {		
		// Captures the list instance this request belongs to; update replaces productsToShow,
		// which makes older answers stale.
		final List<Product> requestedList = productsToShow;
		session.searchProducts(this, filter, page + 1, new RequestListProductsCallback() {

			@Override
			public void done(ErrorHandler.RequestStatus requestStatus, List<Product> products,
					String errorMessage, int currentPage,
					boolean hasNextPage) {
				 // The answer for a list that has since been started again is dropped.
				 if ( requestedList != productsToShow ) return;
				 if ( !ErrorHandler.isError(requestStatus) ) {
					 // An answer for the page already stored is ignored, e.g. page 1 arriving
					 // twice, so products are not appended twice.
					 if ( page != currentPage ) {
						 page = currentPage;
						 nextPage = hasNextPage;
						 
						 if ( ( products != null ) && ( products.size() > 0 ) ) {
							for (int i = 0; i < products.size(); i++) {
								productsToShow.add(products.get(i));
							}
						 }
						 productsAdapter.notifyDataSetChanged(productsToShow);
						 mGridView.removeFooterView(footerView);
						 // An empty first page hides the grid and shows the placeholder instead.
						 if ( ( productsToShow != null ) && ( productsToShow.size() > 0 ) ) {
							 showContent();
						 } else {
							 showPlaceHolder();
						 }
					 }  
				 } else {
					// getActivity can be null once the fragment is detached, so the toast needs
					// this check.
					if ( isAdded() ) {
						Toast.makeText( getActivity(), errorMessage, Toast.LENGTH_LONG).show();
					}
					// On error page is unchanged, so the next scroll to the bottom asks for the
					// same page again.
					mGridView.removeFooterView(footerView);
				 }
				 // Cleared after both success and error so that a later scroll can send the next
				 // request.
				 isLoading = false;
			}
		});
	}
	
	private void showContent() {
		mGridView.setVisibility(View.VISIBLE);
		emptyContentContainer.setVisibility(View.GONE);
	}
	
	private void showPlaceHolder() {
		mGridView.setVisibility(View.GONE);
		emptyContentContainer.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Navigates to the search screen.
	 */
	private void goToSearch() {
		BuyitTracker.getInstance().openFilter(getActivity(), false);

		Intent intent = new Intent(getActivity(), FilterActivity.class);
		// The current filter is passed only from FilterResultsActivity, so FilterActivity can
		// start from it there.
		if ( getActivity() instanceof FilterResultsActivity ) {
			((FilterResultsActivity) getActivity()).getFilter();
			intent.putExtra("FILTER_CRITERIA", this.filter);
		}

		// CLEAR_TOP returns to an existing FilterActivity in the task instead of stacking a new
		// one.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	/**
	 * Navigates to the product details screen.
	 * @param product that will be shown.
	 */
	private void goToProductDetails(Product product) {
		Intent intent = new Intent(getActivity(), ShowProductDetailsActivity.class);
		// The details screen gets only the product id under this key, not the Product object.
		intent.putExtra("es.melrilio.productid", product.getId());
		startActivity(intent);
	}
	
	@Override
	public void setItemAsFavorite(Item item) {
		session.setItemAsFavorite(item, new RequestStringCallback() {

			@Override
			public void done(ErrorHandler.RequestStatus requestStatus, String errorMessage) {
				 // As with the products, the answer can arrive after the fragment is detached.
				 if ( ErrorHandler.isError(requestStatus) && isAdded() ) {
					 Toast.makeText(  getActivity(), errorMessage, Toast.LENGTH_LONG).show();
				 }
			}
		});
		// Tracked as soon as the request is sent, whatever its result.
		BuyitTracker.getInstance().trackFavorite(getActivity(), item);
	}

	@Override
	public void showShareDialog(final Item itemSimple) {
		session.getProductDetails( itemSimple.getId(), new RequestProductDetailsCallback() {

			@Override
			public void done(ErrorHandler.RequestStatus requestStatus, Product product, String errorMessage) {
				if ( !isAdded() ) {
					return;
				}
				if ( !ErrorHandler.isError(requestStatus) ) {
					// The dialog opens only when the fetched product has a non-empty brand name;
					// otherwise nothing is shown.
					if (( product != null ) && ( product.getBrandName() != null ) && ( !"".equals(product.getBrandName()) )) {
						ShareItemDialogFragment fragment = new ShareItemDialogFragment();
						Bundle args = new Bundle();
						// The dialog receives the item it was called with, not the product that
						// was fetched.
						args.putSerializable("ITEM", itemSimple);
						fragment.setArguments(args);
						fragment.show(getActivity().getSupportFragmentManager(), "share");
					}
				} else {
				   Toast.makeText( getActivity(), errorMessage, Toast.LENGTH_LONG).show();
				}
			}
		});
	}
	
	@Override
    public void onStart() {
        super.onStart();
        // Each start replaces the timer, because onStop cancels it.
        startTime();
    }
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {		
		super.setUserVisibleHint(isVisibleToUser);
	}
	
	@Override
    public void onStop() {
        super.onStop();
        // Counting stops, but listTime is reset only in onCreate, so the reported value adds up
        // over every start and stop of this retained instance.
        timer.cancel();
        BuyitTracker.getInstance().sendEvent("Analytics", "tiempo de residencia en el listado", "tiempo:" + listTime, 0L);
    }
	
	/**
	 * Starts the timer to calculate the time that user spends on screen.
	 */
	private void startTime() {
		// A cancelled java.util.Timer cannot schedule tasks again, so each onStart creates a new
		// one. The one it replaces is cancelled, so the onCreate one's thread doesn't stay alive.
		timer.cancel();
		timer = new Timer();
		timer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				// Runs once a second after a one-second delay, so listTime counts whole seconds.
				listTime = listTime + 1;
			}
		}, 1000, 1000);
	}
	
	@Override
	public void update(Observable observable, Object data) {
		if (data instanceof Product) {
			Product modifiedProduct = (Product) data;
			for (int i = 0; i < productsToShow.size(); i++) {
				Product product = productsToShow.get(i);
				// Only the first product with a matching id is replaced.
				if (product.getId() == modifiedProduct.getId()) {
					productsToShow.set(i, modifiedProduct);
					break;
				}
			}
			// Called even when no product matched.
			productsAdapter.notifyDataSetChanged(productsToShow);
		} else if ("gender".equals(String.valueOf(data))) {
			// A gender change discards all loaded products and restarts from page 1, marked as in
			// flight so the emptied grid sends no second request whose late answer could stand in
			// for the new gender's page.
			page = 0;
			isLoading = true;
			// A new instance, not a cleared list, so any pending callback sees requestedList !=
			// productsToShow and drops its answer.
			productsToShow = new ArrayList<Product>();
			productsAdapter.notifyDataSetChanged(productsToShow);
			// nextPage keeps its old value until this request's answer sets it.
			searchProducts();
		}
	}
}

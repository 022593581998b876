/*
 * Shows the user's favourites in two staggered grids: offers and catalogs from the session's item
 * list, and products loaded page by page from the session. onActivityCreated gets the session from
 * the host activity, wires the click and scroll listeners, then requests both lists. Their
 * callbacks fill the lists, swap each grid with its empty-state container, and for products store
 * the page number and whether another page exists. As an Observer, update removes or prepends a
 * product whose favourite flag changed, and reloads the item grid for any other data. A timer
 * counts seconds between onStart and onStop, and onStop reports the count as an analytics event.
 */
package com.jalvobex.fashion.activities.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.etsy.android.grid.StaggeredGridView;
import com.jalvobex.fashion.R;
import com.jalvobex.fashion.activities.BuyitApplication;
import com.jalvobex.fashion.activities.details.ShowItemDetailsActivity;
import com.jalvobex.fashion.activities.products.ShowProductDetailsActivity;
import com.jalvobex.fashion.interfaces.OnFavoritesToggleChangedListener;
import com.jalvobex.fashion.interfaces.OnItemFavoriteChangeListener;
import com.jalvobex.fashion.interfaces.OnItemShareListener;
import com.jalvobex.fashion.interfaces.OnSessionRequestedListener;
import com.jalvobex.fashion.interfaces.RequestListItemsCallback;
import com.jalvobex.fashion.interfaces.RequestListProductsCallback;
import com.jalvobex.fashion.interfaces.RequestStringCallback;
import com.jalvobex.fashion.model.Filter;
import com.jalvobex.fashion.model.Item;
import com.jalvobex.fashion.model.Offer;
import com.jalvobex.fashion.model.Product;
import com.jalvobex.fashion.session.ErrorHandler;
import com.jalvobex.fashion.session.Session;
import com.jalvobex.fashion.util.BuyitTracker;
import com.jalvobex.fashion.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Passes itself as the listener to ItemsAdapter and to the session requests, and onDetach removes
 * it from the session's observers.
 */
public class WishlistFragment extends Fragment implements
		OnItemFavoriteChangeListener, OnItemShareListener, Observer {

	/**
	 * Both listeners are the host activity, cast in onAttach.
	 */
	private OnSessionRequestedListener onSessionRequestListener;
	private OnFavoritesToggleChangedListener onFavoritesToggleChangedListener;

	/**
	 * The reference to the current session
	 */
	private Session session;

	/**
	 * The reference to the current filter that is being requested
	 */
	private Filter filter;

	/**
	 * Raw list, replaced on each successful item refresh; the offers/catalogs click handler
	 * indexes it by grid position.
	 */
	private List itemsToShow;

	/**
	 * products variables
	 */
	private List<Product> productsToShow;
	private ProductsAdapter productsAdapter;
	/**
	 * The last page of favorite products received; 0 until the first page
	 * has been returned.
	 */
	private int page;

	/**
	 * True when the last products callback reported another page; scrolling loads more only while
	 * this is set.
	 */
	private boolean nextPage;
	/**
	 * Static, so it is shared by every instance. It is set before a scroll-triggered request and
	 * cleared at the end of every products callback, on success or error.
	 */
	private static boolean isLoading;

	private RelativeLayout offers_catalogs_container;
	private RelativeLayout products_container;
	private LinearLayout offersCatalogsEmptyContentContainer,
			productsEmptyContentContainer;

	private StaggeredGridView offers_catalogs_grid_view, products_grid_view;

	/**
	 * adapter variables
	 */
	private ItemsAdapter itemsAdapter;
	/**
	 * Loading footer shown under the product grid while a page is requested; the products callback
	 * removes it.
	 */
	private View footerView;
	/**
	 * list time
	 * */
	private Timer timer;
	/**
	 * Written by the Timer's background thread and read on the main thread in onStop, hence
	 * volatile.
	 */
	private volatile double listTime;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			onSessionRequestListener = (OnSessionRequestedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(
					"The attached activity must implement OnSessionRequestListener");
		}
		try {
			onFavoritesToggleChangedListener = (OnFavoritesToggleChangedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(
					"The attached activity must implement OnFavoritesToggleChangedListener");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		listTime=0;
		timer = new Timer();
		// A retained instance skips onCreate after a configuration change, so the timer and
		// listTime are set up once, while onCreateView and onActivityCreated run again.
		setRetainInstance(true);
		setHasOptionsMenu(true);

	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		// Only looks up views here; adapters and listeners are attached in onActivityCreated, once
		// the session is available.
		final View rootView = inflater.inflate(
				R.layout.show_favorites_fragment_layout, container, false);
		products_container = (RelativeLayout) rootView
				.findViewById(R.id.products_container);
		products_grid_view = (StaggeredGridView) rootView
				.findViewById(R.id.products_grid_view);
		productsEmptyContentContainer = (LinearLayout) rootView
				.findViewById(R.id.productsEmptyContentContainer);

		offers_catalogs_container = (RelativeLayout) rootView
				.findViewById(R.id.offers_catalogs_container);
		offers_catalogs_grid_view = (StaggeredGridView) rootView
				.findViewById(R.id.offers_catalogs_grid_view);
		offersCatalogsEmptyContentContainer = (LinearLayout) rootView
				.findViewById(R.id.offersCatalogsEmptyContentContainer);
		return rootView;
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Every request below depends on this session; setUserVisibleHint null-checks it because
		// it can run before this point.
		session = onSessionRequestListener.requestSession();
		filter = new Filter();
		filter.setFavorites(true);
		// A retained instance starts over after a rotation too, so no next page is known until
		// the first page arrives.
		this.page = 0;
		this.nextPage = false;

		offers_catalogs_grid_view
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(final AdapterView<?> parent,
							final View view, final int position, final long id) {

						// The grid position indexes itemsToShow directly. An Offer sends its id as
						// the offer extra, and any other Item sends it as the catalog extra.
						final Item clickedItem = (Item) itemsToShow
								.get(position);
						final Intent startItemDetailsActivityIntent = new Intent(
								getActivity(), ShowItemDetailsActivity.class);
						if (clickedItem instanceof Offer) {
							startItemDetailsActivityIntent.putExtra(
									"es.melrilio.offerid", clickedItem.getId());
						} else {
							startItemDetailsActivityIntent.putExtra(
									"es.melrilio.catalogid", clickedItem.getId());
						}
						startItemDetailsActivityIntent.putExtra(
								"es.melrilio.brandid", clickedItem.getBrandId());
						startItemDetailsActivityIntent.putExtra(
								"es.melrilio.brandname",
								clickedItem.getBrandName());
						startItemDetailsActivityIntent.putExtra(
								"es.melrilio.navigation",
								getString(R.string.property_origin_main_screen));

						startActivity(startItemDetailsActivityIntent);
					}
				});
		// A fresh list on each activity creation; productsAdapter wraps it and products accumulate
		// into it page by page.
		productsToShow = new ArrayList<Product>();
		// footer
		LayoutInflater layoutInflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		footerView = layoutInflater.inflate(R.layout.footer, null, false);
		// Added now so the footer shows while the first page loads; it is not selectable, so taps
		// on it give no item click.
		products_grid_view.addFooterView(footerView, null, false);
		productsAdapter = new ProductsAdapter(this, null, getActivity(),
				productsToShow);
		products_grid_view.setAdapter(productsAdapter);

		products_grid_view
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(final AdapterView<?> parent,
							final View view, final int position, final long id) {

						final Product product = productsToShow.get(position);
						final Intent intent = new Intent(getActivity(),
								ShowProductDetailsActivity.class);
						intent.putExtra("es.melrilio.productid", product.getId());
						intent.putExtra("es.melrilio.navigation",getString(R.string.property_origin_main_screen));

						startActivity(intent);
					}
				});

		products_grid_view.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				try {
					// Loads the next page only when more pages exist, no request is pending, the
					// last adapter row is visible and the last child's bottom is inside the grid.
					// Example: first 10 plus 6 visible equals 16 total, so the end is reached.
					if (nextPage && !isLoading) {
						if (firstVisibleItem + visibleItemCount == totalItemCount) {
							if (products_grid_view.getChildAt(visibleItemCount - 1) != null) {
								if (products_grid_view.getChildAt(visibleItemCount - 1).getBottom() <= products_grid_view
										.getHeight()) {
									isLoading = true;
									products_grid_view.addFooterView(
											footerView, null, false);
									searchFavoriteProducts();

								}
							}
						}
					}
				} catch (Exception e) {
				}
			}
		});

		onFavoritesToggleChangedListener.reloadOptionsMenu(true);

		// Both lists are requested together; items come from the cache when available.
		refreshItemsToBeShown(true);
		searchFavoriteProducts();
	}

	/**
	 * Every call site passes true. On success the list is replaced, the adapter is created once
	 * and then only notified, and the grid or its empty view is shown by size. On error the
	 * message is toasted.
	 */
	private void refreshItemsToBeShown(final boolean retrieveFromCache) {
		session.getItemsToBeShown(retrieveFromCache,
				this, BuyitApplication.getInstance().getLocationProvider()
						.getProvinceCode(), new RequestListItemsCallback() {
					@Override
					public void done(final ErrorHandler.RequestStatus responseStatus,
							final List items, final String errorMessage) {
						if (!ErrorHandler.isError(responseStatus)) {
							itemsToShow = Utils.copyList(items, true);
							if (itemsAdapter != null) {
								itemsAdapter.notifyDataSetChanged(itemsToShow);
							} else {
								itemsAdapter = new ItemsAdapter(
										WishlistFragment.this, WishlistFragment.this,
										getActivity(), itemsToShow);
								offers_catalogs_grid_view.setAdapter(itemsAdapter);
							}
							if (itemsToShow.size() == 0) {
								offers_catalogs_grid_view.setVisibility(View.GONE);
								offersCatalogsEmptyContentContainer
										.setVisibility(View.VISIBLE);
							} else {
								offers_catalogs_grid_view.setVisibility(View.VISIBLE);
								offersCatalogsEmptyContentContainer
										.setVisibility(View.GONE);
							}
						} else {
							Toast.makeText(getActivity(), errorMessage,
									Toast.LENGTH_LONG).show();
						}
					}
				});
	}

	private void searchFavoriteProducts() {
		// Asks for the page after the last one received: with page 0 the first call requests 1,
		// and once the callback stores 1 the next scroll requests 2.
		session.getUserFavoriteProducts(this,page+1,new RequestListProductsCallback() {
			@Override
			public void done(final ErrorHandler.RequestStatus responseStatus,
					final List<Product> products, final String errorMessage, final int page, 
					final boolean nextPage) {
				if (!ErrorHandler.isError(responseStatus)) {
					// Page and nextPage come from the response, not from the requested number.
					WishlistFragment.this.page = page;
					WishlistFragment.this.nextPage = nextPage;

					// Appends rather than replaces, so the grid grows with each page received.
					if (products != null && products.size() > 0) {
						for (int i = 0; i < products.size(); i++) {
							productsToShow.add((products.get(i)));
						}
					}
					if (productsToShow != null && productsToShow.size() > 0) {
						products_grid_view.setVisibility(View.VISIBLE);
						productsEmptyContentContainer.setVisibility(View.GONE);
						productsAdapter.notifyDataSetChanged(productsToShow);
					} else {
						products_grid_view.setVisibility(View.GONE);
						productsEmptyContentContainer.setVisibility(View.VISIBLE);
					}
				} else {
					if(isAdded()) {
						Toast.makeText(getActivity(), errorMessage,
								Toast.LENGTH_LONG).show();
					}
				}
				// Runs after success and error alike, so a failed page does not leave the footer
				// showing or keep isLoading set.
				products_grid_view.removeFooterView(footerView);
				isLoading = false;
			}
		});
	}

	@Override
	public void setItemAsFavorite(final Item item) {
		// On success only non-product items trigger an item-grid reload; the product grid is not
		// touched here. On error the returned string is toasted.
		session.setItemAsFavorite(item, new RequestStringCallback() {
			@Override
			public void done(final ErrorHandler.RequestStatus responseStatus,
					final String stringObtained) {
				if (!ErrorHandler.isError(responseStatus)) {
					if (!(item instanceof Product)) {
						refreshItemsToBeShown(true);
					}
				} else if (isAdded()) {
					// As with the products, the answer can arrive after the fragment is detached.
					Toast.makeText(getActivity(), stringObtained,
							Toast.LENGTH_LONG).show();
				}
			}
		});
		// Tracked immediately, independent of the request's outcome.
		BuyitTracker.getInstance().trackFavorite(getActivity(), item);
	}

	@Override
	public void showShareDialog(final Item item) {

	}

	@Override
	public void onStart() {
		super.onStart();
		startTime();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Cancelling stops the count but does not reset listTime, so it accumulates across
		// start/stop cycles. Example: 30 seconds, then 20 more, makes the second onStop send
		// "tiempo:50.0".
		timer.cancel();
		BuyitTracker.getInstance().sendEvent("Analytics","tiempo de residencia en el listado","tiempo:"+listTime,0L);
	}

	private void startTime(){
		// A cancelled java.util.Timer cannot schedule again, so each onStart needs a new one. The
		// one it replaces is cancelled, so the onCreate one's thread doesn't stay alive.
		timer.cancel();
		timer = new Timer();
		// counts the seconds spent on the list
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				listTime=listTime +1;
			}
		}, 1000, 1000);
	}
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void setUserVisibleHint(final boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// When the page becomes visible after the session flagged changed favourites, the flag is
		// cleared first and the item grid is reloaded from cache.
		if (isVisibleToUser && session!=null && session.isModifiedFavorites()) {
			session.setModifiedFavorites(false);
			refreshItemsToBeShown(true);
		}
	}

	@Override
	public void update(final Observable observable, final Object data) {
		// A product no longer favourite is removed at its first matching id; one newly favourite
		// is inserted at the front. The grid/empty-state swap is then redone by size.
		if (data instanceof Product) {
			final Product modifiedProduct = (Product) data;
			if (!modifiedProduct.isFavorite()) {
				for (int i = 0; i < productsToShow.size(); i++) {
					final Product product = productsToShow.get(i);
					if (product.getId() == modifiedProduct.getId()) {
						productsToShow.remove(i);
						break;
					}
				}
			} else {
				productsToShow.add(0, modifiedProduct);
			}
			productsAdapter.notifyDataSetChanged(productsToShow);
			if (productsToShow != null && productsToShow.size() > 0) {
				products_grid_view.setVisibility(View.VISIBLE);
				productsEmptyContentContainer.setVisibility(View.GONE);
			} else {
				products_grid_view.setVisibility(View.GONE);
				productsEmptyContentContainer.setVisibility(View.VISIBLE);
			}
		} else {
			// Any other notification reloads the offers/catalogs grid.
			refreshItemsToBeShown(true);
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Session is still null if detached before onActivityCreated ran.
		if (session != null) {
			session.deleteObserver(this);
		}
	}
}

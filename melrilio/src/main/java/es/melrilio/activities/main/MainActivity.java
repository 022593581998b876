package es.melrilio.activities.main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.parse.ParseAnalytics;

import es.melrilio.R;
import es.melrilio.activities.BaseActivity;
import es.melrilio.activities.BuyitApplication;
import es.melrilio.activities.others.RateBuyIt;
import es.melrilio.activities.others.SearchBrandActivity;
import es.melrilio.activities.products.FilterActivity;
import es.melrilio.interfaces.OnCloseDrawerRequestedListener;
import es.melrilio.interfaces.OnFavoritesToggleChangedListener;
import es.melrilio.model.OrderItemFilter;
import es.melrilio.model.StoreTypeFilter;
import es.melrilio.ui.TextViewAller;
import es.melrilio.util.BuyitTracker;
import es.melrilio.util.Utils;
import es.melrilio.util.WhatsNewDialog;

/**
 * The main activity of the application 
 */
public class MainActivity extends BaseActivity implements OnCloseDrawerRequestedListener, OnFavoritesToggleChangedListener{
	
	/**
	 * The drawer (layout where the drawer menu is contained) layout
	 */
	private FrameLayout mDrawer;
	
	/**
	 * The drawer layout (layout for enabling the menu drawer)
	 */
	private DrawerLayout mDrawerLayout;
	
	/**
	 * The drawer toggle
	 */
	private ActionBarDrawerToggle mDrawerToggle;
	
	/**
	 * The tabHost for the tabs 
	 */
	private TabHost mTabHost;
	
	/**
	 * The view pager
	 */
	private ViewPager viewPager;
	
	/**
	 * Option to filter type of store of offers/favorites list
	 */
	private MenuItem filterItems;
	
	/**
	 * To know if in products tab we should act as in catalogs
	 */
	private boolean showForProducts;
	
	/**
	 * Option to order offers/favorites list
	 */
	private MenuItem orderItems;
	
	/**
	 * An enum with all the possible options that can be displayed on each tab
	 */
	public enum KindItemsList{
		/**
		 * Declaration order sets the tab order and the pager positions through ordinal(). Other
		 * code assumes position 0 is products and 1 is favorites. Every image id is 0, so each
		 * title id must be positive or createTabView throws.
		 */
		ALL_PRODUCTS(R.string.products_tab_title, 0),
		ALL_FAVORITES(R.string.favorites_tab_title, 0),
		ALL_OFFERS(R.string.offers_tab_title, 0),
		ALL_CATALOGS(R.string.catalogs_tab_title, 0);
		
		/**
		 * The id of the string that has the name of the fragment
		 */
		private int titleId;
		
		/**
		 * The id of the image that identifies this fragment
		 */
		private int imageId;
		
		private KindItemsList(int titleId, int imageId){
			this.titleId = titleId;
			this.imageId = imageId;
		}
		
		public int getTitleId() {
			return titleId;
		}
		
		public int getImageId() {
			return imageId;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_main);
		
		// Disable the title, we don't want it for this activity
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		iv_left_logo.setVisibility(View.VISIBLE);
		
		// Track the event of open app
		ParseAnalytics.trackAppOpenedInBackground(getIntent());
		
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
		
		mDrawer = (FrameLayout) findViewById(R.id.drawer);
		// replace keeps a single drawer fragment in the container, even when onCreate runs again.
		getSupportFragmentManager().beginTransaction().replace(R.id.drawer, new DrawerFragment()).commit();
		
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close){

			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				// Each opening of the drawer is tracked after the toggle has done its own
				// handling.
				BuyitTracker.getInstance().trackOpenDrawer(MainActivity.this);
			}

			@Override
			public void onDrawerClosed(View drawerView) {
				super.onDrawerClosed(drawerView);
			}
		};
		
		mDrawerToggle.setDrawerIndicatorEnabled(true);
		mDrawerLayout.setDrawerListener(mDrawerToggle);
		
		// Create the tabs
		mTabHost = (TabHost)findViewById(android.R.id.tabhost);
		viewPager = (ViewPager) findViewById(R.id.pager);
		
		// Set the limit of offscreen pages, as we only use 4 tabs, we change them all (otherwise they are reset when changing the tab)
		viewPager.setOffscreenPageLimit(4);
		
		// setup() must run before addTab when the TabHost is not hosted by a TabActivity.
		mTabHost.setup();
        for(int i = 0; i < KindItemsList.values().length; i++){    
            KindItemsList kindItemsList = KindItemsList.values()[i];
            
            View tabview = createTabView(mTabHost.getContext(), kindItemsList);
    		
            // The tab tag is the constant's name, and onTabChanged turns it back with valueOf, so
            // tags and constant names must match. The tab content is a placeholder; the ViewPager
            // shows the real page.
            TabHost.TabSpec tabSpec = mTabHost.newTabSpec(kindItemsList.toString())
    				.setIndicator(tabview).setContent(R.id.fakeTabContent);
            mTabHost.addTab(tabSpec);
        }
        
        // Populate the view pager with the fragments for each tab
        viewPager.setAdapter(new ShowItemsViewPagerAdapter(getSupportFragmentManager(), KindItemsList.values().length));
        
        // Set the listeners for the tab and the view pager change, so both have the same current item
        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
            	// valueOf throws IllegalArgumentException for a tag that is not a constant name.
            	KindItemsList kindItemsList = KindItemsList.valueOf(tabId);
            	viewPager.setCurrentItem(kindItemsList.ordinal());
            	
        		// All tabs are reset to the unselected style before the current one is marked, so
        		// only one looks selected.
        		for (int i = 0; i < mTabHost.getTabWidget().getChildCount(); i++) {
        		    TextView tv = (TextView) mTabHost.getTabWidget().getChildAt(i).findViewById(R.id.tabsTextView);
        		    tv.setTextAppearance(MainActivity.this, R.style.tab_style_unselected);
        		}
        		
        		TextView tv = (TextView) mTabHost.getCurrentTabView().findViewById(R.id.tabsTextView);
    		    tv.setTextAppearance(MainActivity.this, R.style.tab_style_selected);
            }
        });
        
        // This listener and the tab listener set each other's position. The loop ends because
        // selecting the tab or page that is already current does not notify again.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Update the current tab if the user press in a page
				mTabHost.setCurrentTab(position);
				// The menu is rebuilt so that onPrepareOptionsMenu applies the rules for the new
				// page.
				supportInvalidateOptionsMenu();
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// Nothing
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				// Nothing
			}
		});
        
        // Get the list of subscriptions of the user
        session.getAllUserSubscriptions();
        
        // Ask the gender on the first start (started first, so the onboarding shows above it)
        Utils.showSelectGender(this);
        //Show on boarding if is neccessary
        Utils.showOnBoarding(this);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Send an event to analytics account for notify the starts the app
		BuyitTracker.getInstance().sendEvent("Analytics", "arranque de la aplicacion", "Arranque aplicacion", 0L);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Send an event to analytics account for notify the time of live the app
		BuyitTracker.getInstance().sendEvent("Analytics", "tiempo de residencia en la app", "tiempo:" + (System.currentTimeMillis() - BuyitApplication.startTime) / 1000.0, 0L);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Ensure that the current tab is shown as selected
		TextView tv = (TextView) mTabHost.getCurrentTabView().findViewById(R.id.tabsTextView);
	    tv.setTextAppearance(this, R.style.tab_style_selected);
	    
	    RateBuyIt.showRateDialogIfNeeded(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Add the content in the action bar
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		
		MenuItem sortItems = menu.findItem(R.id.ic_sort_items);
		MenuItem filterItems = menu.findItem(R.id.ic_filter_items);
		MenuItem search = menu.findItem(R.id.ic_search_brands);
		
		// Hide ordering and filtering in products and favorites tab
		int pageSelected = viewPager.getCurrentItem();
		// Page 0 is products. Favorites, page 1, behaves like products when showForProducts is set
		// through reloadOptionsMenu. Search stays visible in both branches.
		if (pageSelected == 0 || (pageSelected == 1 && showForProducts)) {
			if (sortItems != null) {
				sortItems.setVisible(false);
			}
			if (filterItems != null) {
				filterItems.setVisible(false);
			}
			if (search != null) {
				search.setVisible(true);
			}
		} else {
			// On other tabs shows ordering and filtering
			if (sortItems != null) {
				sortItems.setVisible(true);
			}
			if (filterItems != null) {
				filterItems.setVisible(true);
			}
			if (search != null) {
				search.setVisible(true);
			}
		}
		
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// This event is sent for every option item, including ones passed to the superclass.
		BuyitTracker.getInstance().sendEvent("Analytics", "Boton Opciones", "pulsado boton opciones", 0L);
		switch (item.getItemId()) {
		case R.id.ic_sort_items:
			// The item is kept so that the dialog callback can change its icon. It is always set
			// before sortItems runs.
			orderItems = item;
			sortItems();
			return true;
		case R.id.ic_filter_items:
			filterItems = item;
			filterItems();
			return true;
		case R.id.ic_search_brands:
			int pageSelected = viewPager.getCurrentItem();
			// This must match the page rule in onPrepareOptionsMenu, so the search opened fits the
			// visible buttons.
			if (pageSelected == 0 || (pageSelected == 1 && showForProducts)) {
				goToSearchProducts();
			}else{
				goToSearchBrands();
			}
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Syncing after restore makes the indicator match whether the drawer is open or closed.
		mDrawerToggle.syncState();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		/** Pass any configuration change to the drawer toggls **/
		mDrawerToggle.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void requestCloseDrawer() {
		// Nothing happens if the views are not set yet or the drawer is already closed.
		if (mDrawerLayout != null && mDrawer != null && mDrawerLayout.isDrawerOpen(mDrawer)) {
			mDrawerLayout.closeDrawer(mDrawer);
		}
	}

	@Override
	public void requestCloseDrawer(int tab) {
		// The page changes first, so the chosen tab is showing when the drawer closes.
		viewPager.setCurrentItem(tab);
		requestCloseDrawer();
	}

	/**
	 * Creates the view for the tab
	 * @param context
	 * @param kindItemsList
	 * @return 
	 */
	private static View createTabView(final Context context, KindItemsList kindItemsList) {
		// Inflating with a null root drops the layout parameters of the layout's root.
		View view = LayoutInflater.from(context).inflate(R.layout.show_offers_main_fragment_tab_background, null); 
		
		// Put the tab icon
		int titleId = kindItemsList.getTitleId();
		TextViewAller tabsTextView = (TextViewAller) view.findViewById(R.id.tabsTextView); 
    	
    	// Check if it is a title
    	if(titleId > 0){
    		tabsTextView.setText(titleId);
    	}
    	else{
    		// Get the image id in order to show it as tab
    		int imageId = kindItemsList.getImageId();
    		
    		if(imageId > 0){
    			tabsTextView.setVisibility(View.GONE);
    		}
    		else{
    			throw new IllegalStateException("Neither the title id nor the image id of the offer fragment to show " + kindItemsList.toString() + " could be 0");
    		}
    	}
    	
		return view;
	}
	
	/**
	 * Sort the item list depending the option selected in a dialog
	 * with possible sorting options
	 */
	private void sortItems() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.order);
		builder.setItems(R.array.order_item_options, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which is the index in R.array.order_item_options, so the array order must match
				// the keys used by OrderItemFilter and the icon cases below.
				OrderItemFilter orderItemFilter = OrderItemFilter.toOrderItembyKey(which);
				session.setOrderItemFilter(orderItemFilter);
				BuyitTracker.getInstance().trackFilterType(MainActivity.this, which);
				switch (which) {
				case 0:
					// Indexes 0 and 1 show the active icon and 2 the inactive one. Any other index
					// leaves the icon unchanged.
					orderItems.setIcon(R.drawable.ic_order_active);
					break;
				case 1:
					orderItems.setIcon(R.drawable.ic_order_active);
					break;
				case 2:
					orderItems.setIcon(R.drawable.ic_order_inactive);
					break;

				default:
					break;
				}
			}
		});
		
		AlertDialog dialog = builder.show();
		// A tap outside cancels the dialog without changing the session filter.
		dialog.setCanceledOnTouchOutside(true);
	}
	
	/**
	 * Filter the item list depending the option selected in a dialog
	 * with possible filtering options
	 */
	private void filterItems() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.filter);
		builder.setItems(R.array.filter_offer_options, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which is the index in R.array.filter_offer_options. Indexes 0 and 1 show the red
				// icon and 2 the grey one.
				StoreTypeFilter storeTypeFilter = StoreTypeFilter.toStoreTypebyKey(which);
				session.setStoreTypeFilter(storeTypeFilter);
				BuyitTracker.getInstance().trackStoreType(MainActivity.this, which);
				switch (which) {
				case 0:
					filterItems.setIcon(R.drawable.ic_filter_red);
					break;
				case 1:
					filterItems.setIcon(R.drawable.ic_filter_red);
					break;
				case 2:
					filterItems.setIcon(R.drawable.ic_filter_grey);
					break;

				default:
					break;
				}
			}
		});
		
		AlertDialog dialog = builder.show();
		dialog.setCanceledOnTouchOutside(true);
	}
	
	/**
	 * Start the activity for search for brands in the application
	 */
	private void goToSearchBrands() {
		BuyitTracker.getInstance().sendEvent("Analytics", "Boton buscar por marca", "buscar marca", 0L);
		BuyitTracker.getInstance().trackSearchBrands(MainActivity.this, getString(R.string.property_origin_main_screen));
		Intent intent = new Intent(this, SearchBrandActivity.class);
		startActivity(intent);
	}

	/**
	 * Start the activity for search for products in the application
	 */
	private void goToSearchProducts() {
		BuyitTracker.getInstance().openFilter(MainActivity.this, true);
		Intent intent = new Intent(this, FilterActivity.class);
		startActivity(intent);
	}

	@SuppressWarnings("unused")
	private void showWhatsNew() {
		WhatsNewDialog.showWhatsNewDialogIfNeed(this);
	}

	@Override
	public void reloadOptionsMenu(boolean showForProducts) {
		// The flag is read only in onPrepareOptionsMenu and onOptionsItemSelected, so the menu is
		// invalidated to apply it at once.
		this.showForProducts = showForProducts;
		supportInvalidateOptionsMenu();
	}
}

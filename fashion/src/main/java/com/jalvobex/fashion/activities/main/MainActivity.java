/*
 * Runs the app's main screen: a navigation drawer, a three-tab TabHost kept in step with a
 * ViewPager, and a search box that puts its text into a shared Filter and opens a results screen.
 * Tabs are built from the KindItemsList constants. Each constant's name is its tab id and its
 * ordinal is its pager page, so each tab maps to one page and back. The pager's page listener
 * moves the tab, refreshes the options menu and shows or hides search. The tab listener moves the
 * pager and restyles the tab labels. Through the listener interfaces, callers can close the
 * drawer, switch pages, or set showForProducts.
 */
package com.jalvobex.fashion.activities.main;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.SearchView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.jalvobex.fashion.R;
import com.jalvobex.fashion.activities.BaseActivity;
import com.jalvobex.fashion.activities.BuyitApplication;
import com.jalvobex.fashion.activities.others.RateBuyIt;
import com.jalvobex.fashion.activities.products.FilterActivity;
import com.jalvobex.fashion.activities.products.FilterResultsActivity;
import com.jalvobex.fashion.interfaces.OnCloseDrawerRequestedListener;
import com.jalvobex.fashion.interfaces.OnFavoritesToggleChangedListener;
import com.jalvobex.fashion.model.Filter;
import com.jalvobex.fashion.ui.TextViewAller;
import com.jalvobex.fashion.util.BuyitTracker;
import com.jalvobex.fashion.util.Utils;
import com.parse.ParseAnalytics;

public class MainActivity extends BaseActivity implements OnCloseDrawerRequestedListener, OnFavoritesToggleChangedListener, SearchView.OnQueryTextListener {

    private TabHost mTabHost;
    private ViewPager viewPager;
    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    private FrameLayout mDrawer;
    private Filter filter;

    /**
     * Set by reloadOptionsMenu; on page 1 it decides whether the search menu item opens the
     * product filter screen.
     */
    private boolean showForProducts;

    /**
     * Tab order and page order both follow the declaration order of these constants. The tab id
     * given to onTabChanged is the constant's name and is turned back into a constant with
     * valueOf. With every imageId at 0, createTabView depends on each titleId being positive.
     */
    public enum KindItemsList {
        ALL_PRODUCTS(R.string.products_tab_title, 0),
        ALL_SEARCH(R.string.search_tab_title, 0),
        ALL_FAVORITES(R.string.wishlist_tab_title, 0);

        private int titleId;
        private int imageId;

        KindItemsList(int titleId, int imageId) {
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
        // BaseActivity's two-argument onCreate receives the layout; toolbar and searchView, used
        // below, are not declared in this class and come from its superclass chain.
        super.onCreate(savedInstanceState, R.layout.activity_main);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        ParseAnalytics.trackAppOpenedInBackground(getIntent());
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);

        mDrawer = (FrameLayout) findViewById(R.id.drawer);
        // replace, rather than add, leaves only one drawer fragment in the container each time
        // onCreate runs.
        getSupportFragmentManager().beginTransaction().replace(R.id.drawer, new DrawerFragment()).commit();

        // Passing the toolbar lets the toggle draw its indicator there; only the opened callback
        // adds behaviour, an analytics call.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {
            /** Called when a drawer has settled in a completely closed state. */
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
            }

            /** Called when a drawer has settled in a completely open state. */
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                BuyitTracker.getInstance().trackOpenDrawer(MainActivity.this);
            }
        };

        mDrawerToggle.setDrawerIndicatorEnabled(true);
        // The toggle must be the drawer listener so its icon follows the drawer; syncState in
        // onPostCreate sets its starting state.
        mDrawerLayout.setDrawerListener(mDrawerToggle);

        mTabHost = (TabHost) findViewById(android.R.id.tabhost);

        viewPager = (ViewPager) findViewById(R.id.pager);
        // A limit of 4 is more than the three pages, so every page fragment is kept once created.
        viewPager.setOffscreenPageLimit(4);

        // setup() must run before addTab when the TabHost is looked up by id.
        mTabHost.setup();
        mTabHost.setSelected(true);

        for (int i = 0; i < KindItemsList.values().length; i++) {
            KindItemsList kindItemsList = KindItemsList.values()[i];
            View tabview = createTabView(mTabHost.getContext(), kindItemsList);
            // All tabs share one placeholder content view, because the ViewPager shows the real
            // pages. The tab id is the constant's name, e.g. "ALL_SEARCH".
            TabHost.TabSpec tabSpec = mTabHost.newTabSpec(kindItemsList.toString()).setIndicator(tabview).setContent(R.id.fakeTabContent);
            mTabHost.addTab(tabSpec);
        }

        // The page count comes from the same enum, 3, so pages and tabs line up.
        viewPager.setAdapter(new ShowItemsViewPagerAdapter(getSupportFragmentManager(), KindItemsList.values().length));

        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                // Example: tab id "ALL_FAVORITES" gives ordinal 2, so page 2 is selected. Every
                // label is then reset to unselected before the current one is styled selected.
                KindItemsList kindItemsList = KindItemsList.valueOf(tabId);
                viewPager.setCurrentItem(kindItemsList.ordinal());
                for (int i = 0; i < mTabHost.getTabWidget().getChildCount(); i++) {
                    TextView tv = (TextView) mTabHost.getTabWidget().getChildAt(i).findViewById(R.id.tabsTextView);
                    tv.setTextAppearance(MainActivity.this, R.style.tab_style_unselected);
                }
                TextView tv = (TextView) mTabHost.getCurrentTabView().findViewById(R.id.tabsTextView);
                tv.setTextAppearance(MainActivity.this, R.style.tab_style_selected);
            }
        });


        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The tab and page listeners call each other. The cycle ends because selecting the
                // tab or page that is already current does not fire its listener again.
                mTabHost.setCurrentTab(position);
                supportInvalidateOptionsMenu();
                // Pages 0 and 1 show the search view; every other page hides it.
                showSearchViewInTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        Utils.showOnBoarding(this);
        setUpSearchView();
        // The filter is created after the listener is installed, which is in time because a query
        // can only be submitted by the user later. The same Filter is reused, so each submitted
        // term replaces the last one.
        if (filter == null)
            filter = new Filter();
    }

    private void setUpSearchView() {
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String searchText) {
                // The term goes into the shared filter before the box is cleared and the results
                // screen opens. Returning false leaves SearchView's default submit handling in
                // place.
                filter.setTerm(searchText);
                clearSearchView();
                performSearch();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
        searchView.setIconifiedByDefault(false);
    }

    private void performSearch() {
        // The filter travels as an Intent extra under "FILTER_CRITERIA", so Filter must be
        // Serializable or Parcelable.
        BuyitTracker.getInstance().useProductFilter(this, filter);
        Intent intent = new Intent(this, FilterResultsActivity.class);
        intent.putExtra("FILTER_CRITERIA", filter);
        startActivity(intent);
    }

    private void showSearchViewInTab(int position) {
        // default is written first but still covers only positions other than 0 and 1.
        switch (position) {
            default:
                hideSearchView();
                break;
            case 0:
            case 1:
                showSearchView();
                break;

        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        BuyitTracker.getInstance().sendEvent("Analytics", "arranque de la aplicacion", "Arranque aplicacion", 0L);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The label carries seconds since BuyitApplication.startTime; e.g. 90500 ms elapsed gives
        // "tiempo:90.5".
        BuyitTracker.getInstance().sendEvent("Analytics", "tiempo de residencia en la app",
                "tiempo:" + (System.currentTimeMillis() - BuyitApplication.startTime) / 1000.0, 0L);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first tab becomes current during addTab, before the tab listener is attached, so its
        // label is styled here.
        TextView tv = (TextView) mTabHost.getCurrentTabView().findViewById(R.id.tabsTextView);
        tv.setTextAppearance(MainActivity.this, R.style.tab_style_selected);
        RateBuyIt.showRateDialogIfNeeded(this);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem search = menu.findItem(R.id.ic_search_brands);
        final int pageSelected = viewPager.getCurrentItem();
        if (pageSelected == 0 || (pageSelected == 1 && showForProducts)) {
            if (search != null) search.setVisible(true);
        } else if (search != null) {
            search.setVisible(true);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        BuyitTracker.getInstance().sendEvent("Analytics", "Boton Opciones", "pulsado boton opciones", 0L);
        switch (item.getItemId()) {
            case R.id.ic_search_brands:
                final int pageSelected = viewPager.getCurrentItem();

                // Pages 0 and 2 always open the filter screen; page 1 opens it only when
                // showForProducts is true. The analytics event above is sent for every item,
                // including those passed to the superclass.
                if (pageSelected == 0 || (pageSelected == 1 && showForProducts) || pageSelected == 2) {
                    goToSearchProducts();
                }
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after the restore so the drawer indicator matches whether the drawer is open.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void requestCloseDrawer() {
        // Closes the drawer only if it is open; the null checks cover calls that arrive before
        // onCreate has looked up the views.
        if (mDrawerLayout != null && mDrawer != null && mDrawerLayout.isDrawerOpen(mDrawer)) {
            mDrawerLayout.closeDrawer(mDrawer);
        }
    }

    @Override
    public void requestCloseDrawer(int tab) {
        // Setting the page also fires onPageSelected, which moves the tab and updates search
        // visibility before the drawer closes.
        viewPager.setCurrentItem(tab);
        requestCloseDrawer();
    }

    /**
     * Inflated without a parent, because the TabHost attaches the view as the tab indicator. A
     * title takes priority over an image; if both ids are 0 this throws. Example: ALL_PRODUCTS has
     * a positive titleId, so its text is set.
     */
    private static View createTabView(final Context context, final KindItemsList kindItemsList) {
        final View view = LayoutInflater.from(context).inflate(R.layout.show_offers_main_fragment_tab_background, null);
        final int titleId = kindItemsList.getTitleId();
        final int imageId = kindItemsList.getImageId();
        final TextViewAller tabsTextView = (TextViewAller) view.findViewById(R.id.tabsTextView);
        if (titleId > 0) {
            tabsTextView.setText(titleId);
        } else if (imageId > 0) {
            tabsTextView.setVisibility(View.GONE);
        } else {
            throw new IllegalStateException("Neither the title id nor the image id of the offer fragment to show " + kindItemsList.toString() + " could be 0");
        }
        return view;
    }

    private void goToSearchProducts() {
        BuyitTracker.getInstance().openFilter(this, true);
        final Intent intent = new Intent(this, FilterActivity.class);
        startActivity(intent);
    }

    @Override
    public void reloadOptionsMenu(boolean showForProducts) {
        // Invalidating the menu makes onPrepareOptionsMenu run again with the new flag.
        this.showForProducts = showForProducts;
        supportInvalidateOptionsMenu();
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Unlike the listener set in setUpSearchView, this method sends the current filter without
        // writing the query into it.
        clearSearchView();
        final Intent intent = new Intent(this, FilterResultsActivity.class);
        intent.putExtra("FILTER_CRITERIA", filter);
        startActivity(intent);
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }
}

/*
 * Supplies the pages of a ViewPager, choosing each page's fragment by the
 * MainActivity.KindItemsList constant at that index in declaration order. The page count is the
 * constructor's totalTabs, not the number of constants.
 */
package com.jalvobex.fashion.activities.main;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * ViewPagerAdapter serves to populate a ViewPager with diferents items.
 */
public class ShowItemsViewPagerAdapter extends FragmentPagerAdapter {
	private int totalTabs;
	private MainActivity.KindItemsList[] kindItemsListArray;
	
	public ShowItemsViewPagerAdapter(FragmentManager fm, int totalTabs){
		super(fm);
		this.totalTabs = totalTabs;
		this.kindItemsListArray = MainActivity.KindItemsList.values();
	}


	@Override
	public Fragment getItem(int position) {
		Fragment itemListFragmentToShown;
		// A position at or past the number of KindItemsList constants makes this lookup throw
		// ArrayIndexOutOfBoundsException.
		MainActivity.KindItemsList kindItemsList = this.kindItemsListArray[position];

		switch (kindItemsList) {
			case ALL_PRODUCTS:
				itemListFragmentToShown = new ShowProductsListFragment();
				break;
			case ALL_FAVORITES:
				itemListFragmentToShown = new WishlistFragment();
				break;
			case ALL_SEARCH:
				itemListFragmentToShown = new ShowCustomCategoriesListFragment();
				break;
			default:
				itemListFragmentToShown = new ShowProductsListFragment();
				break;
		}
		return itemListFragmentToShown;
	}
	

	@Override
	public int getCount() {
		return this.totalTabs;
	}
	
	
}

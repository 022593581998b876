/*
 * Builds the main screen's pager pages: each tab position picks a constant of
 * MainActivity.KindItemsList and gets a new list fragment of that kind.
 */
package es.melrilio.activities.main;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class ShowItemsViewPagerAdapter extends FragmentPagerAdapter
{
	private int totalTabs;
	private MainActivity.KindItemsList[] kindItemsListArray;

	//	Constructor -----------------------------------------------------------------------------------------------------------------------------
	public ShowItemsViewPagerAdapter( FragmentManager fm, int totalTabs )
	{
		super( fm );
		this.totalTabs = totalTabs;
		// values() returns the constants in declaration order, so tab position 0 is the first
		// declared kind.
		this.kindItemsListArray = MainActivity.KindItemsList.values();
	}

	//	FragmentPagerAdapter methods ------------------------------------------------------------------------------------------------------------
	@Override
	public Fragment getItem( int index )
	{
		Fragment itemListFragmentToShown = null;

		// Index must stay below the number of KindItemsList constants, whatever totalTabs says.
		MainActivity.KindItemsList kindItemsList = this.kindItemsListArray[index];

		switch ( kindItemsList )
		{
			case ALL_PRODUCTS:
				itemListFragmentToShown = new ShowProductsListFragment();
				break;
			case ALL_CATALOGS:
				itemListFragmentToShown = new ShowCatalogsListFragment();
				break;
			case ALL_FAVORITES:
				itemListFragmentToShown = new ShowFavoritesListFragment();
				break;
			case ALL_OFFERS:
				itemListFragmentToShown = new ShowOffersListFragment();
				break;
			// Any kind not listed above falls back to the products list.
			default:
				itemListFragmentToShown = new ShowProductsListFragment();
		}

		return itemListFragmentToShown;
	}

	@Override
	public int getCount()
	{
		// Taken from the constructor, not from the enum's size.
		return this.totalTabs;
	}

}

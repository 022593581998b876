/*
 * Builds one detail page per item id for a swiping pager, merging the offer ids and catalog ids
 * into one ordered list whose order is set by a flag. Each page is a ShowItemDetailsFragment made
 * on demand from that merged list. Its item type comes from looking the id up in the offer ids.
 */
package es.melrilio.activities.details;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import es.melrilio.R;
import es.melrilio.model.ItemType;

import java.util.ArrayList;
import java.util.List;

/**
 * The adapter to the ViewPager to show products.
 *
 */
public class ShowItemDetailsViewPagerAdapter extends FragmentStatePagerAdapter {

    private Context mContext;
    private List<Integer> offersIdList;
    private List<Integer> catalogsIdList;
    private String mNavigation;
    private List<Integer> itemsIdList;

    public ShowItemDetailsViewPagerAdapter(Context context, FragmentManager fm, List<Integer> offersIdList, List<Integer> catalogsIdList, boolean firstOffers, String navigation) {
        super(fm);
        this.mContext = context;
        this.offersIdList = offersIdList;
        this.catalogsIdList = catalogsIdList;
        this.mNavigation = navigation;

        // Offers come first or catalogs come first, depending on firstOffers; for example, offers
        // [5, 7], catalogs [9] and firstOffers false give [9, 5, 7].
        itemsIdList = new ArrayList<Integer>();
        if (firstOffers) {
            itemsIdList.addAll(this.offersIdList);
            itemsIdList.addAll(this.catalogsIdList);
        } else {
            itemsIdList.addAll(this.catalogsIdList);
            itemsIdList.addAll(this.offersIdList);
        }
    }

    @Override
    public Fragment getItem(int intPosition) {
        String navigation;
        // Only page 0 gets the caller's navigation value; every other page is tagged with the
        // sliding-cause string.
        if(intPosition==0) navigation=mNavigation;
        else navigation=mContext.getString(R.string.property_cause_sliding);
        // An id is an offer if it is in the offer ids and a catalog otherwise; in the example
        // above, position 1 is id 5, so OFFER, and an id in both lists counts as an offer.
        Fragment showOfferDetailsFragment = ShowItemDetailsFragment.newInstance(itemsIdList.get(intPosition), offersIdList.contains(itemsIdList.get(intPosition)) ? ItemType.OFFER : ItemType.CATALOG,navigation);
        return showOfferDetailsFragment;
    }

    @Override
    public int getCount() {
        return itemsIdList.size();
    }

    /**
     * Returns the list that getCount and getItem read, not a copy made here.
     */
    public List<Integer> getItemsIdList() {
        return itemsIdList;
    }

    public void setItemsIdList(List<Integer> itemsIdList) {
        this.itemsIdList = itemsIdList;
    }
}

/*
 * Feeds ShowItemDetailsFragment pages to a ViewPager. It merges offer and catalog ids into one
 * list, with offers first when isOffer is true and catalogs first otherwise. Each page is created
 * with its id, its type and a navigation cause.
 */
package com.jalvobex.fashion.activities.details;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.jalvobex.fashion.R;
import com.jalvobex.fashion.model.ItemType;

import java.util.ArrayList;
import java.util.List;

public class ShowItemDetailsViewPagerAdapter extends FragmentStatePagerAdapter {

    private Context mContext;
    private List<Integer> offersIdList;
    private List<Integer> catalogsIdList;
    private List<Integer> itemsIdList;
    private String mNavigation;


    public ShowItemDetailsViewPagerAdapter(Context context, FragmentManager fm, List<Integer> offersIdList, List<Integer> catalogsIdList, boolean isOffer, String navigation) {
        super(fm);

        mContext = context;
        this.offersIdList = offersIdList;
        this.catalogsIdList = catalogsIdList;
        this.mNavigation = navigation;

        itemsIdList = new ArrayList<Integer>();

        if (isOffer) {
            itemsIdList.addAll(this.offersIdList);
            itemsIdList.addAll(this.catalogsIdList);
        } else {
            itemsIdList.addAll(this.catalogsIdList);
            itemsIdList.addAll(this.offersIdList);
        }
    }

    @Override
    public Fragment getItem(int index) {
        // Only the first page keeps the navigation passed in. Every other page is labelled with
        // the sliding cause.
        String navigation = index == 0 ? mNavigation : mContext.getString(R.string.property_cause_sliding);

        // The type comes from membership in offersIdList. An id present in both lists therefore
        // always opens as an offer, even at a position that came from the catalog list.
        ShowItemDetailsFragment showOfferDetailsFragment = ShowItemDetailsFragment.newInstance(itemsIdList.get(index), offersIdList.contains(itemsIdList.get(index)) ? ItemType.OFFER : ItemType.CATALOG, navigation);
        return showOfferDetailsFragment;
    }

    @Override
    public int getCount() {
        return itemsIdList.size();
    }


    /**
     * Returns the same list the adapter reads, not a copy.
     */
    public List<Integer> getItemsIdList() {
        return itemsIdList;
    }

    public void setItemsIdList(List<Integer> itemsIdList) {
        this.itemsIdList = itemsIdList;
    }

}

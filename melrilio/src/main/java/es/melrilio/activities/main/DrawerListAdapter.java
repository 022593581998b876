/*
 * Supplies one row per drawer entry to the drawer list, reusing row views through a view holder.
 * Each row shows the entry's title. Section titles get one text style and a height of 30dp; other
 * entries get another style and 50dp.
 */
package es.melrilio.activities.main;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import es.melrilio.R;
import es.melrilio.ui.TextViewAllerSideMenu;

/**
 * The adapter uses to show the content of the side drawer.
 *
 */
public class DrawerListAdapter extends BaseAdapter {

    private DrawerFragment.DrawerListItem[] mDrawerListItems;

    private LayoutInflater mLayoutInflater;

    private Context mContext;

    public DrawerListAdapter(Context context, DrawerFragment.DrawerListItem[] drawerListItems) {
        this.mContext = context;
        this.mLayoutInflater = LayoutInflater.from(context);
        this.mDrawerListItems = drawerListItems;
    }

    @Override
    public int getCount() {
        return mDrawerListItems.length;
    }

    @Override
    public Object getItem(int position) {
        return mDrawerListItems[position];
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position; DrawerFragment maps taps back to entries by position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;

        // A new row is inflated against the parent for its layout params but not attached; its
        // text view is cached in a holder stored as the tag, so recycled rows skip findViewById.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.drawer_list_item_layout, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.drawerItemTextView = (TextViewAllerSideMenu) convertView.findViewById(R.id.drawerItemTextView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        DrawerFragment.DrawerListItem drawerListItem = (DrawerFragment.DrawerListItem) getItem(position);
        viewHolder.drawerItemTextView.setText(drawerListItem.getTitleResId());

        // Style and height are set on every call, not only after inflating, because a recycled row
        // may have shown the other kind of entry.
        if (drawerListItem.isTitle()) {
            viewHolder.drawerItemTextView.setTextAppearance(mContext, R.style.title_option_side_menu);
            viewHolder.drawerItemTextView.getLayoutParams().height = (int) getHeightForDp(30);
        } else {
            viewHolder.drawerItemTextView.setTextAppearance(mContext, R.style.option_side_menu);
            viewHolder.drawerItemTextView.getLayoutParams().height = (int) getHeightForDp(50);
        }
        return convertView;
    }

    static class ViewHolder {
        TextViewAllerSideMenu drawerItemTextView;
    }

    /**
     * Converts dp to pixels with the display density; for example, 50dp at density 2.0 gives
     * 100.0, which the caller truncates to int.
     */
    private float getHeightForDp(int dp) {
        Resources r = mContext.getResources();
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
        return px;
    }
}

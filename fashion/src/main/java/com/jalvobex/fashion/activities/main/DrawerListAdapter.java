/*
 * Supplies the drawer's rows from an array of DrawerListItem values, one row per entry, with the
 * item's position as its id. getView reuses recycled rows through a ViewHolder kept in the view
 * tag, sets the title text and applies either the heading style or the option style along with a
 * matching row height.
 */
package com.jalvobex.fashion.activities.main;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.jalvobex.fashion.R;
import com.jalvobex.fashion.ui.TextViewAllerSideMenu;

public class DrawerListAdapter extends BaseAdapter{

    private Context mContext;
    private DrawerFragment.DrawerListItem[] mDrawerListItems;
    private LayoutInflater mLayoutInflater;

    public DrawerListAdapter(Context context, DrawerFragment.DrawerListItem[] drawerListItems){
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
        // The position is the id; the item itself is the enum constant at that index.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        // A new row is inflated and its text view cached in the tag; a recycled row reuses the
        // cached view.
        if(convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.drawer_list_item_layout, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.drawerItemTextView = (TextViewAllerSideMenu) convertView.findViewById(R.id.drawerItemTextView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        
        DrawerFragment.DrawerListItem drawerListItem = (DrawerFragment.DrawerListItem) getItem(position);
        viewHolder.drawerItemTextView.setText(drawerListItem.getTitleResId());

        // Both branches set the text appearance and the height, so a recycled row never keeps the
        // other kind's style. Headings are 30dp tall and options are 50dp.
        if(drawerListItem.isTitle()) {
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
     * Converts dp to pixels with the display density. For example, 50dp at density 2.0 gives 100.0
     * px, and the caller truncates the result to an int.
     */
    private float getHeightForDp(int dp){
        Resources r = mContext.getResources();
        float heightInPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());

        return heightInPx;
    }
}

/*
 * Builds the rows of the share dialog: each ShareApp is shown with its display name and the icon
 * the PackageManager reports for its package. getView reuses rows through a ViewHolder kept in the
 * view's tag. An icon that cannot be loaded is only logged. The list is held as passed and indexed
 * by position, and the position also serves as the row id.
 */
package com.jalvobex.fashion.activities.details;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvobex.fashion.R;
import com.jalvobex.fashion.model.ShareApp;

import java.util.ArrayList;

public class ShareItemDialogAdapter extends BaseAdapter {

    /**
     * Log tag used when an icon lookup fails.
     */
    private static final String TAG = "CustomAdapter";
    private Context mContext;
    private ArrayList<ShareApp> shareApps;
    /**
     * Created once in the constructor and reused for every row.
     */
    private LayoutInflater inflater = null;

    public ShareItemDialogAdapter(Context context, ArrayList<ShareApp> shareApps) {
        mContext = context;
        this.shareApps = shareApps;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // shareApps must not be null; an empty list gives a dialog with no rows.
        return shareApps.size();
    }

    @Override
    public ShareApp getItem(int position) {
        return shareApps.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so they are not stable across list changes.
        return position;
    }

    
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	
    	// Filled either with freshly found views or with the ones cached in a recycled row's tag.
    	ViewHolder holder;
    	
    	// Views are reused: a new row is inflated only when none is passed in, and its child views
    	// are cached in the tag so later calls skip findViewById.
    	if(convertView == null) {
	    	//If the row view is not created yet, we inflate it
	        convertView = inflater.inflate(R.layout.share_offer_item, null);
	        
	        //We retrieve the elements in it and we keep them in the view holder 
			holder = new ViewHolder();
            holder.tv_app_name = (TextView) convertView.findViewById(R.id.tv_app_name);
            holder.iv_app_icon = (ImageView) convertView.findViewById(R.id.iv_app_icon);
			
	        //We set that view holder
	        convertView.setTag(holder);
		} else {
			//If the row view is created (we recycle views)
			//We just get the view holder and get all the elements
			holder = (ViewHolder) convertView.getTag();
		}
    	
        //Get the share app in that position
        ShareApp shareApp = getItem(position);
        
        //We set the app name
        holder.tv_app_name.setText(shareApp.getAppName());

        //We set the app icon
		try {
			PackageManager packageManager =  mContext.getPackageManager();
			// getApplicationIcon throws NameNotFoundException if the package is not installed. The
			// catch below only logs it, and the image view is left as it was.
			Drawable appIcon = packageManager.getApplicationIcon(shareApp.getPackageName());
			holder.iv_app_icon.setImageDrawable(appIcon);	
		} catch (Exception ex) {
			Log.d(TAG, "Exception: " + ex);
		}
		
        return convertView;
    }
    
    /**
     * Static, so it holds no reference to the adapter; one instance lives in each row's tag.
     */
    static class ViewHolder {
        TextView tv_app_name;
        ImageView iv_app_icon;
    }

}

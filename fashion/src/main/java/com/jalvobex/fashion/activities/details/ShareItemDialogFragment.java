/*
 * Shows a dialog listing the installed share targets for one offer, catalog or product, and hands
 * the chosen target to Utils.share with a message built for it. The item arrives serialized in the
 * arguments under ITEM and is read in onCreate, which runs before onCreateDialog, so the fragment
 * must be created with that bundle. getShareApps narrows the plain-text ACTION_SEND handlers down
 * to five known apps. The click listener then picks the message text from the chosen app's name
 * and the item's type.
 */
package com.jalvobex.fashion.activities.details;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.jalvobex.fashion.R;
import com.jalvobex.fashion.model.Catalog;
import com.jalvobex.fashion.model.Item;
import com.jalvobex.fashion.model.Offer;
import com.jalvobex.fashion.model.Product;
import com.jalvobex.fashion.model.ShareApp;
import com.jalvobex.fashion.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class ShareItemDialogFragment extends DialogFragment {

	/**
	 * Argument key. Its value must be a Serializable Item, and only Offer, Catalog and Product get
	 * a dialog title.
	 */
	public static final String ITEM = "ITEM";
	private Item item;
	
	/**
	 * Kept as a field so the click listener can map a row index back to its ShareApp.
	 */
	private ShareItemDialogAdapter adapter;
	
	/**
	 * Compared with contains against the lower-cased package name, so any package name that
	 * includes one of these strings also matches.
	 */
	public static final String PACKAGE_FACEBOOK = "com.facebook.katana";
	public static final String PACKAGE_TWITTER = "com.twitter.android";
	public static final String PACKAGE_OUTLOOK = "com.outlook.z7";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The arguments read below must be set before the fragment is shown, because getArguments
		// returns null for a fragment created without them.
		super.onCreate(savedInstanceState);
		
		//We get the item out of the arguments bundle
		item = (Item) getArguments().getSerializable(ITEM);
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
	    
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	    
	    //We set the title depending on the item type
	    if(item instanceof Offer) {
	    	// An item of any other type gets a dialog with no title.
	    	builder.setTitle(R.string.title_share_offer);
	    } else if(item instanceof Catalog) {
	    	builder.setTitle(R.string.title_share_catalog);
	    } else if(item instanceof Product) {
	    	builder.setTitle(R.string.title_share_product);
	    }
	    
        //Getting the apps installed for allowing the user to share the information
        ArrayList<ShareApp> shareApps = getShareApps();
        // The list is rebuilt each time the dialog is created, so an app installed in the meantime
        // shows up the next time it opens.
        adapter = new ShareItemDialogAdapter(getActivity(), shareApps);
        
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
	           @Override
	           public void onClick(DialogInterface dialog, int which) {
	        	   
	        	   // which is the row index in the adapter's list.
	        	   ShareApp shareApp = adapter.getItem(which);
		        	
		        	//Getting information from the item
		        	String itemName = item.getTitle();
		        	String brandName = item.getBrandName();
		        	String itemImageUrl = item.getOriginalImageUrl();
		        	// Products share getImageUrl instead of the original image URL.
		        	if(item instanceof Product) {
		        		//For products, we send the product image URL
		        		itemImageUrl = ((Product) item).getImageUrl();
		        	}
		        	
		        	// Each name that getShareApps sets (Facebook, Twitter, Outlook, Gmail,
		        	// Whatsapp) matches exactly one branch below. The message stays empty only for
		        	// a ShareApp named otherwise.
		        	String message = "";
		        	
		        	//Depending on the app type (Facebook, Twitter, Gmail, Outlook, Whatsapp or others)
		        	//We choose a message
		        	if(shareApp.getAppName().toLowerCase().contains("facebook")) {
		        		// Facebook is the one branch that ignores the item type: every item gets
		        		// the title and brand text.
		        		message = getActivity().getString(R.string.message_offer_facebook, itemName, brandName);
		        	}
		        	else if(shareApp.getAppName().toLowerCase().contains("twitter")) {
		        		if(item instanceof Product) {
		        			//Products
		        			message = getActivity().getString(R.string.message_product_twitter, itemName);
		        		} else {
		        			//Offers and catalogs
		        			message = getActivity().getString(R.string.message_offer_twitter, itemName, brandName);
		        		}
		        	}
		        	else if(shareApp.getAppName().toLowerCase().contains("gmail")  || shareApp.getAppName().toLowerCase().contains("outlook")) {
		        		// Gmail and Outlook share this branch. As with Twitter and Whatsapp,
		        		// products get a text with only the title, while offers and catalogs get
		        		// the title and the brand.
		        		if(item instanceof Product) {
		        			//Products
		        			message = getActivity().getString(R.string.message_product_email, itemName);
		        		} else {
		        			//Offers and catalogs
		        			message = getActivity().getString(R.string.message_offer_email, itemName, brandName);
		        		}
	            	}
		        	else if(shareApp.getAppName().toLowerCase().contains("whatsapp")) {
		        		// The subject passed to share below is a fixed product string for
		        		// products, and for other items the offer subject formatted with the
		        		// title.
		        		if(item instanceof Product) {
		        			//Products
		        			message = getActivity().getString(R.string.message_product_whatsapp, itemName);
		        		} else {
		        			//Offers and catalogs
		        			message = getActivity().getString(R.string.message_offer_whatsapp, itemName, brandName);
		        		}
		        	}
		            
		        	//Sharing the item, sending item image, message and subject
		        	share(shareApp.getPackageName(), shareApp.getAppName(), itemImageUrl, message, 
		        			(item instanceof Product) ? getActivity().getString(R.string.subject_product_email) : getActivity().getString(R.string.subject_offer_email, itemName));
	           }
	    });
	    return builder.create();
	}
	
	/**
	 * Returns an empty list when no handler matches, which gives a dialog with no rows.
	 */
	private ArrayList<ShareApp> getShareApps() {
		
		ArrayList<ShareApp> shareApps = new ArrayList<ShareApp>();
		
		// Only apps that accept plain-text ACTION_SEND are candidates.
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        // Only handlers that accept plain-text ACTION_SEND are candidates, so an app that shares
        // only images never appears.
        sharingIntent.setType("text/plain");
        // returns list of matching apps
        List<ResolveInfo> activities = getActivity().getPackageManager()
                .queryIntentActivities(sharingIntent, 0);
        // The checks below run in order and the first match wins, so a handler matching two
        // markers is listed once, under the earlier name. An app with several ACTION_SEND
        // activities is added once per matching activity, so its name can appear in more than one
        // row.
        if (activities != null && activities.size() > 0) {

            /*Iterates through every package which can handle the given intent
             * and creates a ShareApp object for the supported ones
             * (Facebook, Twitter, Outlook, Gmail, Whatsapp),
             * adding it to the list which will be set as adapter for the dialog.
             */

            for (ResolveInfo info : activities) {

            /** Facebook check */
                if (info.activityInfo.packageName.toLowerCase().contains(PACKAGE_FACEBOOK)) {
                    ShareApp shareApp = new ShareApp();
                    shareApp.setAppName("Facebook");
                    shareApp.setPackageName(info.activityInfo.packageName);
                	shareApps.add(shareApp);
                }

            /** Twitter check */
                else if (info.activityInfo.packageName.toLowerCase().contains(PACKAGE_TWITTER)) {
                    ShareApp shareApp = new ShareApp();
                    shareApp.setAppName("Twitter");
                    shareApp.setPackageName(info.activityInfo.packageName);
                    shareApps.add(shareApp);
                }
                
            /** Outlook check */
                else if (info.activityInfo.packageName.toLowerCase().contains(PACKAGE_OUTLOOK)) {
                    ShareApp shareApp = new ShareApp();
                    shareApp.setAppName("Outlook");
                    shareApp.setPackageName(info.activityInfo.packageName);
                    shareApps.add(shareApp);
                }
                
        	/** Gmail check */
                else if (info.activityInfo.packageName.toLowerCase().contains("gmail")
                        || info.activityInfo.name.toLowerCase().contains("gmail")) {
                    // Gmail and Whatsapp also match on the activity class name, not just the
                    // package name, unlike the three constant-based checks above.
                    ShareApp shareApp = new ShareApp();
                    shareApp.setAppName("Gmail");
                    shareApp.setPackageName(info.activityInfo.packageName);
                    shareApps.add(shareApp);
                }
            
        	/** Whatsapp check */
                else if (info.activityInfo.packageName.toLowerCase().contains("whatsapp")
                        || info.activityInfo.name.toLowerCase().contains("whatsapp")) {
                    ShareApp shareApp = new ShareApp();
                    shareApp.setAppName("Whatsapp");
                    shareApp.setPackageName(info.activityInfo.packageName);
                    shareApps.add(shareApp);
                }
            }
	    }
        
		return shareApps;
	}

	public void share(String appPackageName, String appName, String offerImageUrl, String message, String subject) {
		// Utils.share takes the app name before the package name, the reverse of this method's
		// order.
		Utils.share(getActivity(), appName, appPackageName, offerImageUrl, message, subject);
	}
}

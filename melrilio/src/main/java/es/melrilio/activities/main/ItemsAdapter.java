package es.melrilio.activities.main;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.etsy.android.grid.util.DynamicHeightImageView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import es.melrilio.R;
import es.melrilio.interfaces.OnItemFavoriteChangeListener;
import es.melrilio.interfaces.OnItemShareListener;
import es.melrilio.model.Item;
import es.melrilio.ui.TextViewAller;
import es.melrilio.ui.TextViewAllerLight;
import es.melrilio.util.BuyitTracker;
import es.melrilio.util.Ln;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Random;

/**
 * An adapter for store the offers to be displayed in the list
 */
public class ItemsAdapter extends BaseAdapter {
	
	/**
	 * The random height ratios already generated, by position in the dynamic layout
	 */
	private static final SparseArray<Double> sPositionHeightRatios = new SparseArray<Double>();
	
	/**
	 * The inflater needed for render the view of each item
	 */
	private final LayoutInflater mLayoutInflater;
	
	/**
	 * Random used for the height ratios
	 */
	private final Random mRandom;
	
	/**
	 * The list of items to be displayed
	 */
	private List items;
	
	/**
	 * The context
	 */
    private final Context context;
    
    /**
     * The instance of Picasso for dynamic loading images
     */
    private final Picasso picasso;
    
    /**
     * A listener to notify the caller that there is a change on an favorite property of an item
     */
    private final OnItemFavoriteChangeListener onItemFavoriteChangeListener;
    
    /**
     * A listener to notify the caller that an item has to be shared
     */
    private final OnItemShareListener onItemShareListener;
    
    /**
     * Creates the adapter with the list of items to be displayed
     * @param context
     * @param items
     */
    public ItemsAdapter(OnItemFavoriteChangeListener onItemFavoriteChangeListener, OnItemShareListener onItemShareListener, Context context, List items) {
    	// The list is kept by reference and not copied. Every element must be an Item, because
    	// getView and getItemId cast to it.
    	this.context = context;
    	this.onItemFavoriteChangeListener = onItemFavoriteChangeListener;
    	this.onItemShareListener = onItemShareListener;
        mLayoutInflater = LayoutInflater.from(context);
        mRandom = new Random();
        this.items = items;
        picasso = Picasso.with(context);
    }
    
	@Override
	public View getView(int position,  View convertView, ViewGroup parent) {
		final ViewHolder holder;
        
		// The item has not been created yet
        if (convertView == null) {
        	// Load the layout
            convertView = mLayoutInflater.inflate(R.layout.offer_simple_layout, parent, false);
            
            // Set the holder
            holder = new ViewHolder();
            holder.brandLogoImageView = (ImageView) convertView.findViewById(R.id.brandLogoImageView);
            holder.mainImageDynamicImageView = (DynamicHeightImageView) convertView.findViewById(R.id.mainImageDynamicImageView);
            holder.endDateTextView = (TextViewAllerLight) convertView.findViewById(R.id.endDateTextView);
            holder.favoriteTextView = (TextViewAller) convertView.findViewById(R.id.favoriteTextView);
            holder.storeTypeTextView = (TextViewAller) convertView.findViewById(R.id.storeTypeTextView);
            holder.shareImageView = (ImageView) convertView.findViewById(R.id.shareImageView);
            holder.labelImageView = (ImageView) convertView.findViewById(R.id.labelImageView);
            
            convertView.setTag(holder);
        } else {
            // A recycled row carries the ViewHolder set by setTag when it was first inflated, so
            // no findViewById runs on reuse.
            holder = (ViewHolder) convertView.getTag();
        }

        // Get the item to be displayed in the item
        final Item item = (Item) items.get(position);
        picasso.load(item.getBrandLogoUrl()).into(holder.brandLogoImageView);
        
        // Get the height of the image of the item, for dynamic rendering
        int imageWidth = item.getImageWidth();
        // A width or height of zero or less counts as unparsed and falls back to a random
        // per-position ratio. For example, 600 wide by 900 high gives 1.5.
        int imageHeight = item.getImageHeight();
        
        // The relation between height and width
        double heightRatio;
        
        // Check if the width and height have been parsed correctly
        if(imageWidth > 0 && imageHeight > 0){
        	 // Calculate the height ratio from the image size
        	heightRatio =  (double)imageHeight / (double)imageWidth;
		}else{
			// Get a random ratio 
			heightRatio = getPositionRatio(position);
		}
        
        // Set the height ratio to be used with this view
        holder.mainImageDynamicImageView.setHeightRatio(heightRatio);
        
        // Load the image from picasso and adjust the dynamic imageView to it
        picasso.load(item.getOriginalImageUrl()).into(holder.mainImageDynamicImageView, new Callback() {
			// After loading, the ratio is taken again from the decoded drawable and replaces the
			// estimate set before loading.
			@Override
			public void onSuccess() {
				try{
					// Get the drawable from the imageView, and update the height with the current
					Drawable drawable = holder.mainImageDynamicImageView.getDrawable();
					
					// The ratio is intrinsic height over intrinsic width, so a 400x300 drawable
					// gives 0.75.
					int imageHeight = drawable.getIntrinsicHeight();
					int imageWidth = drawable.getIntrinsicWidth();
					double heightRatio = (double) imageHeight / (double) imageWidth;
					
					holder.mainImageDynamicImageView.setHeightRatio(heightRatio);
				}catch (IllegalStateException e) {
					// Errors are only logged, so a failed resize leaves the earlier estimated
					// ratio in place.
					Ln.e("Error loading offer image. When it has been finished the offer adapter is not longer on screen", e);
				}
			}
			
			@Override
			public void onError() {
				Ln.e("Error getting the image for the offer image");
			}
        	
        });
        
        // Set the end date message
        Date endDate = item.getEndDate();
        
        String textToShow;
        // The template is filled by plain text replacement of every literal DAY and MONTH token,
        // formatted in the configuration locale. For example, an end date of 5 March in an English
        // locale gives "5" and "March".
        if(endDate != null){
        	textToShow = context.getString(R.string.offer_simple_end_date);
        	String dayOfMonth = new SimpleDateFormat("d", context.getResources().getConfiguration().locale).format(endDate);
        	textToShow = textToShow.replace("DAY", dayOfMonth);
        	String largeForm = new SimpleDateFormat("MMMM", context.getResources().getConfiguration().locale).format(endDate);
        	textToShow = textToShow.replace("MONTH", largeForm);
        	holder.endDateTextView.setText(textToShow);
        }
        else{
        	// With no end date, a fixed default text is shown instead of the template.
        	textToShow = context.getResources().getString(R.string.offer_simple_default_end_date);
        	holder.endDateTextView.setText(textToShow);
        }
        
        // Set the number of favorites
        holder.favoriteTextView.setText(item.getFavorite() != 0 ? String.valueOf(item.getFavorite()) : "");
        
        // Set the text color depending if it is a favorite or not
        if(item.isFavorite()){
        	// Both branches set the icon and the colour because rows are recycled; setting only
        	// one state would leave the previous item's look. The zeros mean no drawable on the
        	// top, right and bottom.
        	holder.favoriteTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_favorite_filled, 0, 0, 0);
        	holder.favoriteTextView.setTextColor(context.getResources().getColor(R.color.red));
        }else{
        	holder.favoriteTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_favorite, 0, 0, 0);
        	holder.favoriteTextView.setTextColor(context.getResources().getColor(R.color.gray_search));
        }
        
        // Set the listener so the parent controller knows when a favorite has been clicked
        holder.favoriteTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The listener is replaced on every bind and captures this position's item, so a
				// recycled row never reports the item it showed before.
				onItemFavoriteChangeListener.setItemAsFavorite(item);
				BuyitTracker.getInstance().sendEvent("Analytics", "Pulsado favoritos desde el listado", "id oferta: " + item.getId(), 0L);
			}
		});
        
        // Set the share listener
        holder.shareImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Both tracking calls are made before the share dialog is requested.
				BuyitTracker.getInstance().sendEvent("Analytics", "Pulsado compartir desde el listado", "id oferta: " + item.getId(), 0L);
				BuyitTracker.getInstance().trackShare(context, item, context.getString(R.string.property_origin_main_screen));
				onItemShareListener.showShareDialog(item);
			}
		});
        
        // Get the store type message
        switch (item.getItemStoreType()) {
		// Any store type not listed here, including ones added later, falls to the default coupon
		// text.
		case CATALOGO:
			holder.storeTypeTextView.setText(context.getResources().getString(R.string.offer_details_type_catalog));
			break;
		case TIENDA:
			holder.storeTypeTextView.setText(context.getResources().getString(R.string.offer_details_type_shop));
			break;
        case SOLO_TIENDA:
            holder.storeTypeTextView.setText(context.getResources().getString(R.string.offer_details_type_only_shop));
            break;
        case SOLO_ONLINE:
            holder.storeTypeTextView.setText(context.getResources().getString(R.string.offer_details_type_only_online));
            break;
        case TIENDA_ONLINE:
            holder.storeTypeTextView.setText(context.getResources().getString(R.string.offer_details_type_shop_online));
            break;
            
		default:
			holder.storeTypeTextView.setText(context.getResources().getString(R.string.offer_details_type_coupon));
			break;
		}
        // The label is hidden on every bind, so it never shows in this list.
        holder.labelImageView.setVisibility(View.GONE);
        return convertView;
	}

	/**
	 * Gets a random height for an item in dynamic layout
	 * @param position
	 * @return
	 */
	private double getPositionRatio(final int position) {
	    // The cache is static, so it is shared by all adapter instances and kept for the life of
	    // the process. It is keyed by position, not by item. A stored 0.0 means not yet generated,
	    // which cannot clash because generated ratios are always at least 1.2.
	    double ratio = sPositionHeightRatios.get(position, 0.0);
	    // if not yet done generate and stash the height ratio
	    if (ratio == 0) {
	        ratio = getRandomHeightRatio();
	        // Once stored, a position always gets the same ratio, so scrolling back does not
	        // change the row height.
	        sPositionHeightRatios.append(position, ratio);
	    }
	    return ratio;
	}

	private double getRandomHeightRatio() {
	    // nextDouble is in [0, 1), so the result is in [1.2, 1.5333). For example, a draw of 0.5
	    // gives about 1.367.
	    return (mRandom.nextDouble() / 3.0) + 1.2; // height will be 1.2 - 1.53 the width
	}
    
	@Override
	public int getCount() {
    	return items.size();
	}

	@Override
	public Object getItem(int index) {
    	return items.get(index);
	}

	@Override
	public long getItemId(int index) {
    	// The adapter id is the item's own id.
    	return ((Item) items.get(index)).getId();
	}
	
	/**
	 * The new list replaces the old reference. Random ratios stay tied to positions, so a new item
	 * at a cached position takes its old ratio.
	 */
	public void notifyDataSetChanged(List list){
		items = list;
		notifyDataSetChanged();
	}
	
	/**
	 * The views of an item
	 * Java implementation of a view holder pattern, that is used to set the tag of the android view, to reuse views that has been rendered in there own item
	 */
	static class ViewHolder {
		/**
		 * The logo of the brand
		 */
		ImageView brandLogoImageView;
		
		/**
		 * The dynamic imageView for loading the image of the offer
		 */
		DynamicHeightImageView mainImageDynamicImageView;
		
		/**
		 * The end date of the offer
		 */
		TextViewAllerLight endDateTextView;
		
		/**
		 * The number of favorites this offer has
		 */
		TextViewAller favoriteTextView;
		
		/**
		 * The store type of the offer
		 */
		TextViewAller storeTypeTextView;
		
		/**
		 * The imageView to be used to share the offer
		 */
		ImageView shareImageView;
		
		/**
		 * The imageView to be used to show the label of the offer
		 */
		ImageView labelImageView;
	}
}

/*
 * Adapts a list of Item objects into cards for a staggered grid. getView reuses rows through a
 * ViewHolder and uses Picasso to load the brand logo and the main image. Before the image loads,
 * the card's height ratio comes from the item's stored size or from a random ratio cached per
 * position, and the loaded drawable's own size then replaces it. Each card also shows the end
 * date, the favourite count and state, and the store type label, and it forwards favourite and
 * share taps to the listeners. notifyDataSetChanged(List) swaps in a new list and redraws.
 */
package com.jalvobex.fashion.activities.main;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.etsy.android.grid.util.DynamicHeightImageView;
import com.jalvobex.fashion.R;
import com.jalvobex.fashion.interfaces.OnItemFavoriteChangeListener;
import com.jalvobex.fashion.interfaces.OnItemShareListener;
import com.jalvobex.fashion.model.Item;
import com.jalvobex.fashion.ui.TextViewAller;
import com.jalvobex.fashion.ui.TextViewAllerLight;
import com.jalvobex.fashion.util.BuyitTracker;
import com.jalvobex.fashion.util.Ln;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class ItemsAdapter extends BaseAdapter{

    /**
     * Static, so every instance of this adapter shares it for the life of the process. It is keyed
     * by position rather than by item, so a position keeps its random ratio even after the list
     * changes.
     */
    private final static SparseArray<Double> sPositionHeightRatios = new SparseArray<Double>();

    private final OnItemFavoriteChangeListener onItemFavoriteChangeListener;
    private final OnItemShareListener onItemShareListener;
    private final LayoutInflater mLayoutInflater;
    private final Random mRandom;
    private final Context context;
    private final Picasso picasso;
    /**
     * Entries are cast to Item in getView and getItemId; notifyDataSetChanged(List) replaces the
     * reference.
     */
    private List items;

    public ItemsAdapter(OnItemFavoriteChangeListener onItemFavoriteChangeListener,
                        OnItemShareListener onItemShareListener, Context context,
                        List items){
        //-- We set the listeners and the context
        this.context = context;
        this.onItemFavoriteChangeListener = onItemFavoriteChangeListener;
        this.onItemShareListener = onItemShareListener;
        mLayoutInflater = LayoutInflater.from(context);
        mRandom = new Random();
        this.items = items;

        picasso = Picasso.with(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;

        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.offer_simple_layout, parent, false);
            vh = new ViewHolder();
            vh.brandLogoImageView = (ImageView) convertView.findViewById(R.id.brandLogoImageView);
            vh.mainImageDynamicImageView = (DynamicHeightImageView) convertView.findViewById(R.id.mainImageDynamicImageView);
            vh.endDateTextView = (TextViewAllerLight) convertView.findViewById(R.id.endDateTextView);
            vh.favoriteTextView = (TextViewAller) convertView.findViewById(R.id.favoriteTextView);
            vh.storeTypeTextView = (TextViewAller) convertView.findViewById(R.id.storeTypeTextView);
            vh.shareImageView = (ImageView) convertView.findViewById(R.id.shareImageView);
            vh.labelImageView = (ImageView) convertView.findViewById(R.id.labelImageView);

            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        // Final copies that the Picasso callback and the click listeners can capture.
        final ViewHolder holder = vh;
        final Item item = (Item) getItem(position);

        //-- We set the brand logo image
        picasso.load(item.getBrandLogoUrl()).into(vh.brandLogoImageView);

        int imageWidth = item.getImageWidth();
        int imageHeight = item.getImageHeight();
        double positionHeight;
        // A known size gives an exact ratio, for example 600 wide by 900 high gives 1.5. Otherwise
        // a random ratio for this position holds the space until the image arrives.
        if(imageWidth > 0 && imageHeight > 0){
            positionHeight = (double) imageHeight / imageWidth;
        } else{
            positionHeight = getPositionRatio(position);
        }
        vh.mainImageDynamicImageView.setHeightRatio(positionHeight);

        //-- We set the main image.
        picasso.load(item.getOriginalImageUrl()).into(vh.mainImageDynamicImageView, new com.squareup.picasso.Callback() {
            @Override
            public void onSuccess() {
                try {
                    Drawable drawable = holder.mainImageDynamicImageView.getDrawable();
                    int height = drawable.getIntrinsicHeight();
                    int width = drawable.getIntrinsicWidth();
                    double ratio = (double) height / width;
                    holder.mainImageDynamicImageView.setHeightRatio(ratio);

                } catch (IllegalStateException illegalStateException) {
                    Ln.e("Error loading offer image. When it has been finished the offer adapter is not longer on screen", illegalStateException);
                }
            }

            @Override
            public void onError() {
                Ln.e("Error getting the image for the offer image");
            }
        });

        //-- We set the end date
        Date endDate = item.getEndDate();
        // The template string holds DAY and MONTH placeholders. Pattern "d" gives the day without
        // a leading zero, and "MMMM" gives the full month name in the configuration's locale. An
        // item without an end date shows the default text instead.
        if(endDate != null) {
            String textToShow = context.getString(R.string.offer_simple_end_date);
            String day = new SimpleDateFormat("d", context.getResources().getConfiguration().locale).format(endDate);
            textToShow = textToShow.replace("DAY", day);
            String month = new SimpleDateFormat("MMMM", context.getResources().getConfiguration().locale).format(endDate);
            textToShow = textToShow.replace("MONTH", month);
            vh.endDateTextView.setText(textToShow);
        } else{
            vh.endDateTextView.setText(context.getResources().getString(R.string.offer_simple_default_end_date));
        }

        //-- We set the favorite
        vh.favoriteTextView.setText(item.getFavorite() != 0 ? String.valueOf(item.getFavorite()) : "");
        if(item.isFavorite()){
            vh.favoriteTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_favorite_filled, 0, 0, 0);
            vh.favoriteTextView.setTextColor(context.getResources().getColor(R.color.red));
        } else{
            vh.favoriteTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_favorite, 0, 0, 0);
            vh.favoriteTextView.setTextColor(context.getResources().getColor(R.color.gray_search));
        }
        vh.favoriteTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row's look is not changed here; it updates only when the listener's change
                // leads to getView running again.
                onItemFavoriteChangeListener.setItemAsFavorite(item);
                //-- AnalyticsModule
                BuyitTracker.getInstance().sendEvent("Analytics", "Pulsado favoritos desde el listado", "id oferta: " + item.getId(), 0);
            }
        });

        vh.shareImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //-- AnalyticsModule
                BuyitTracker.getInstance().sendEvent("Analytics", "Pulsado compartir desde el listado", "id oferta: " + item.getId(), 0);
                //-- GA tracker: SHARE
                BuyitTracker.getInstance().trackShare(context, item, context.getString(R.string.property_origin_main_screen));
                onItemShareListener.showShareDialog(item);
            }
        });

        //-- We set the item type
        switch (item.getItemStoreType()){
            case CATALOGO:
                vh.storeTypeTextView.setText(context.getResources().getString(R.string.offer_details_type_catalog));
                break;

            case TIENDA:
                vh.storeTypeTextView.setText(context.getResources().getString(R.string.offer_details_type_shop));
                break;

            case SOLO_TIENDA:
                vh.storeTypeTextView.setText(context.getResources().getString(R.string.offer_details_type_only_shop));
                break;

            case SOLO_ONLINE:
                vh.storeTypeTextView.setText(context.getResources().getString(R.string.offer_details_type_only_online));
                break;

            case TIENDA_ONLINE:
                vh.storeTypeTextView.setText(context.getResources().getString(R.string.offer_details_type_shop_online));
                break;

            default:
                vh.storeTypeTextView.setText(context.getResources().getString(R.string.offer_details_type_coupon));
                break;
        }

        //-- We hide the label image
        vh.labelImageView.setVisibility(View.GONE);

        return convertView;
    }

    static class ViewHolder {
        ImageView brandLogoImageView;
        DynamicHeightImageView mainImageDynamicImageView;
        TextViewAllerLight endDateTextView;
        TextViewAller favoriteTextView;
        TextViewAller storeTypeTextView;
        ImageView shareImageView;
        ImageView labelImageView;
    }

    /**
     * A stored 0.0 means no ratio has been generated yet. A generated ratio is always at least
     * 1.2, so it is never mistaken for that marker.
     */
    private double getPositionRatio(int position) {
        double ratio = sPositionHeightRatios.get(position, 0.0);
        // if not yet done generate and stash the columns height
        if (ratio == 0) {
            ratio = getRandomHeightRatio();
            sPositionHeightRatios.append(position, ratio);
        }
        return ratio;
    }

    private double getRandomHeightRatio() {
        // nextDouble() is in [0, 1), so the result is in [1.2, 1.533...). For example, 0.6 gives
        // 0.2 + 1.2 = 1.4.
        return (mRandom.nextDouble() / 3.0) + 1.2; // height will be 1.2 - 1.5 the width
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the item's own id rather than its position.
        return ((Item)items.get(position)).getId();
    }

    /**
     * Keeps the given list reference without copying it, then triggers the base class's redraw.
     */
    public void notifyDataSetChanged(List items){
        this.items = items;
        notifyDataSetChanged();
    }
}

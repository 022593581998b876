/*
 * Binds a list of Product objects to list rows. Each row shows a Picasso-loaded image, the name
 * and the current price, plus the discount label and a struck-through old price when the product
 * has a discount. Rows are recycled through a ViewHolder kept in the view's tag. A tap on the
 * favorite button goes to the supplied listener, and an analytics event is sent.
 * notifyDataSetChanged(List) swaps the backing list and redraws.
 */
package com.jalvobex.fashion.activities.main;

import android.content.Context;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.jalvobex.fashion.R;
import com.jalvobex.fashion.interfaces.OnItemFavoriteChangeListener;
import com.jalvobex.fashion.interfaces.OnItemShareListener;
import com.jalvobex.fashion.model.Item;
import com.jalvobex.fashion.model.Product;
import com.jalvobex.fashion.ui.TextViewAller;
import com.jalvobex.fashion.ui.TextViewAllerLight;
import com.jalvobex.fashion.util.BuyitTracker;
import com.jalvobex.fashion.util.Utils;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ProductsAdapter extends BaseAdapter {
    private final Picasso picasso;
    private final Context context;
    private final LayoutInflater mLayoutInflater;
    private final OnItemFavoriteChangeListener onItemFavoriteChangeListener;
    private final OnItemShareListener onItemShareListener;
    /**
     * Not final because notifyDataSetChanged(List) replaces it. The adapter keeps the caller's
     * list itself, so later changes to that list show after a notify.
     */
    private List<Product> products;

    public ProductsAdapter(final OnItemFavoriteChangeListener onItemFavoriteChangeListener, final OnItemShareListener onItemShareListener,
                           final Context context, final List<Product> products) {
        this.context = context;
        this.onItemFavoriteChangeListener = onItemFavoriteChangeListener;
        this.onItemShareListener = onItemShareListener;
        this.mLayoutInflater = LayoutInflater.from(context);
        this.products = products;
        this.picasso = Picasso.with(context);
    }

    /**
     * Caches the row's child views so findViewById runs only when a row is first inflated.
     */
    static class ViewHolder {
        ImageView iv_mainImage;
        TextViewAller tv_discount;
        ImageButton iv_favorite;
        TextViewAllerLight tv_name;
        TextViewAller tv_current_price;
        TextViewAller tv_old_price;
    }

    @Override
    public View getView(int position, View itemView, ViewGroup parent) {
        final ViewHolder vh;
        if (itemView == null) {
            // Passing the parent with attachToRoot false gives the row the parent's layout params
            // while leaving the adding to the AdapterView.
            itemView = mLayoutInflater.inflate(R.layout.item_list_products, parent, false);
            vh = new ViewHolder();

            vh.iv_mainImage = (ImageView) itemView.findViewById(R.id.iv_mainImage);
            vh.tv_discount = (TextViewAller) itemView.findViewById(R.id.tv_discount);
            vh.iv_favorite = (ImageButton) itemView.findViewById(R.id.iv_favorite);
            vh.tv_name = (TextViewAllerLight) itemView.findViewById(R.id.tv_name);
            vh.tv_current_price = (TextViewAller) itemView.findViewById(R.id.tv_current_price);
            vh.tv_old_price = (TextViewAller) itemView.findViewById(R.id.tv_old_price);
            itemView.setTag(vh);
        } else {
            vh = (ViewHolder) itemView.getTag();
        }

        final Product product = products.get(position);
        // Picasso cancels any earlier request for the same ImageView, so a recycled row does not
        // show the previous product's image.
        picasso.load(product.getImageMediumUrl()).into(vh.iv_mainImage);
        // The discount text is always set, but it is only visible when hasDiscount is true.
        vh.tv_discount.setText(context.getString(R.string.product_list_discount, String.valueOf(product.getProductDiscount())));
        vh.tv_name.setText(product.getTitle());
        // A null price is shown as a formatted 0.
        vh.tv_current_price.setText(Utils.formatPrice(product.getPrice() != null ? product.getPrice().doubleValue() : 0));

        if (product.hasDiscount()) {
            vh.tv_discount.setVisibility(View.VISIBLE);
            vh.tv_old_price.setVisibility(View.VISIBLE);
            // Depends on getOldPrice being non-null whenever hasDiscount is true.
            vh.tv_old_price.setText(Utils.formatPrice(product.getOldPrice().doubleValue()));
            // OR-ing keeps the existing paint flags. The strike-through flag is never cleared;
            // rows without a discount hide this view instead.
            vh.tv_old_price.setPaintFlags(vh.tv_old_price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            // The price aligns to the start when it shares the row with the old price, and is
            // centered when it stands alone.
            vh.tv_current_price.setGravity(Gravity.START);
        } else {
            vh.tv_discount.setVisibility(View.GONE);
            vh.tv_old_price.setVisibility(View.GONE);
            vh.tv_current_price.setGravity(Gravity.CENTER);
        }

        // Both branches set the icon so a recycled row does not keep the previous product's
        // favorite state.
        if (product.isFavorite()) {
            vh.iv_favorite.setImageResource(R.drawable.ic_favorite_filled);
        } else {
            vh.iv_favorite.setImageResource(R.drawable.ic_favorite);
        }

        // A new listener is set on each bind and captures this row's product, so a recycled button
        // never acts on an earlier product. The icon does not change here; it changes on the next
        // bind after the data is refreshed.
        vh.iv_favorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemFavoriteChangeListener.setItemAsFavorite(product);
                BuyitTracker.getInstance().sendEvent("Analytics", "Pulsado favoritos desde el listado",
                        "id oferta: " + product.getId(), 0L);
            }
        });
        return itemView;
    }

    @Override
    public int getCount() {
        return products.size();
    }

    @Override
    public Product getItem(int position) {
        return products.get(position);
    }

    @Override
    public long getItemId(int position) {
        final Item item = products.get(position);
        return item.getId();
    }

    /**
     * Only the reference is replaced; the base notifyDataSetChanged then makes the AdapterView
     * call getView again.
     */
    public void notifyDataSetChanged(final List changedItems) {
        this.products = changedItems;
        notifyDataSetChanged();
    }

}

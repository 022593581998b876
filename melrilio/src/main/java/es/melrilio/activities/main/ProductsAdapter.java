/*
 * Turns a list of products into list rows. getView inflates item_list_products only for a new row
 * and keeps its child views in a ViewHolder stored as the row's tag. It then fills the row with
 * the Picasso image, discount, title and prices, and shows a struck-through old price only when
 * the product has a discount. The favorite button passes the product to the favorite listener and
 * sends a tracker event. getCount, getItem and getItemId all read the same products list, which
 * notifyDataSetChanged(List) can replace.
 */
package es.melrilio.activities.main;

import android.content.Context;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import es.melrilio.R;
import es.melrilio.interfaces.OnItemFavoriteChangeListener;
import es.melrilio.interfaces.OnItemShareListener;
import es.melrilio.model.Product;
import es.melrilio.ui.TextViewAller;
import es.melrilio.ui.TextViewAllerLight;
import es.melrilio.util.BuyitTracker;
import es.melrilio.util.Utils;

import java.util.List;

public class ProductsAdapter extends BaseAdapter {

    private final Context context;
    private final LayoutInflater mLayoutInflater;
    /**
     * Not final, because notifyDataSetChanged(List) swaps it. Every position-based method reads
     * whichever list is current.
     */
    private List<Product> products;
    private final Picasso picasso;

    private final OnItemFavoriteChangeListener onItemFavoriteChangeListener;

    private final OnItemShareListener onItemShareListener;

    public ProductsAdapter(OnItemFavoriteChangeListener onItemFavoriteChangeListener,
                           OnItemShareListener onItemShareListener,
                           Context context,
                           List<Product> products) {

        this.context = context;
        this.onItemFavoriteChangeListener = onItemFavoriteChangeListener;
        this.onItemShareListener = onItemShareListener;
        mLayoutInflater = LayoutInflater.from(context);
        this.products = products;
        picasso = Picasso.with(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final ViewHolder vh;
        // A recycled row brings its ViewHolder back through the tag, so each row view runs the
        // inflate and the findViewById calls only once.
        if (convertView == null) {

            convertView = mLayoutInflater.inflate(R.layout.item_list_products, parent, false);

            vh = new ViewHolder();
            vh.iv_mainImage = (ImageView) convertView.findViewById(R.id.iv_mainImage);
            vh.tv_discount = (TextViewAller) convertView.findViewById(R.id.tv_discount);
            vh.iv_favorite = (ImageButton) convertView.findViewById(R.id.iv_favorite);
            vh.tv_name = (TextViewAllerLight) convertView.findViewById(R.id.tv_name);
            vh.tv_current_price = (TextViewAller) convertView.findViewById(R.id.tv_current_price);
            vh.tv_old_price = (TextViewAller) convertView.findViewById(R.id.tv_old_price);

            convertView.setTag(vh);

        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        final Product product = products.get(position);

        picasso.load(product.getImageMediumUrl()).into(vh.iv_mainImage);

        // The discount text is set for every product, but the branch below decides whether it is
        // visible.
        vh.tv_discount.setText(context.getString(R.string.product_list_discount, String.valueOf(product.getProductDiscount())));
        vh.tv_name.setText(product.getTitle());
        // A null price is shown as the formatted value of 0.0 instead of failing.
        vh.tv_current_price.setText(Utils.formatPrice(product.getPrice() != null ? product.getPrice().doubleValue() : 0.0));

        // Both branches set visibility and gravity, so a recycled row does not keep the layout of
        // the product it showed before.
        if (product.hasDiscount()) {
            vh.tv_discount.setVisibility(View.VISIBLE);
            vh.tv_old_price.setVisibility(View.VISIBLE);

            // getOldPrice() is unboxed here with no null check, so a discounted product must carry
            // an old price.
            vh.tv_old_price.setText(Utils.formatPrice(product.getOldPrice().doubleValue()));
            vh.tv_old_price.setPaintFlags(vh.tv_old_price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

            vh.tv_current_price.setGravity(Gravity.START);
        } else {
            vh.tv_discount.setVisibility(View.GONE);
            vh.tv_old_price.setVisibility(View.GONE);
            vh.tv_current_price.setGravity(Gravity.CENTER);
        }

        //Favorite
        if (product.isFavorite())
            vh.iv_favorite.setImageResource(R.drawable.ic_favorite_filled);
        else
            vh.iv_favorite.setImageResource(R.drawable.ic_favorite);

        //set favorite listener
        vh.iv_favorite.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // product is the final local captured during this bind. The listener is set again
                // on every getView call, so a recycled button reports the product it shows now.
                onItemFavoriteChangeListener.setItemAsFavorite(product);
                BuyitTracker.getInstance().sendEvent("Analytics", "Pulsado favoritos desde el listado", "id oferta: " + product.getId(), 0);
            }
        });

        return convertView;
    }

    /**
     * Caches a row's child views so rebinding a recycled row skips the view lookups.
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
    public int getCount() {
        return products.size();
    }

    @Override
    public Product getItem(int position) {
        return products.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the product's own id, not its position.
        return products.get(position).getId();
    }

    /**
     * Stores the given list reference as is, without copying it. The view is then told to rebind
     * every visible row against it.
     */
    public void notifyDataSetChanged(List products) {
        this.products = products;
        notifyDataSetChanged();
    }
}

/*
 * Shows one product fetched by id. onCreate reads the id from the intent extras, shows the
 * progress bar and asks the session for the product's details. The reply arrives through a
 * callback, which either fills the screen or shows the error in a toast. showProductDetails stores
 * the product in a field, and the favorite, buy and share actions read that field and do nothing
 * while it is still null. Each of these user actions also sends analytics events through the
 * tracker.
 */
package es.melrilio.activities.products;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import es.melrilio.R;
import es.melrilio.activities.BaseActivity;
import es.melrilio.activities.BuyitApplication;
import es.melrilio.activities.details.ShareItemDialogFragment;
import es.melrilio.interfaces.RequestJSONCallback;
import es.melrilio.interfaces.RequestProductDetailsCallback;
import es.melrilio.interfaces.RequestStringCallback;
import es.melrilio.model.Product;
import es.melrilio.session.ErrorHandler;
import es.melrilio.ui.ButtonAller;
import es.melrilio.ui.TextViewAller;
import es.melrilio.ui.TextViewAllerLight;
import es.melrilio.util.BuyitTracker;
import es.melrilio.util.Ln;
import es.melrilio.util.Utils;

import org.json.JSONObject;

/**
 * Muestra los detalles de un producto al usuario.
 */
public class ShowProductDetailsActivity extends BaseActivity {

    /**
     * Clave de la identificación del producto.
     */
    public static final String PRODUCT_ID_KEY = "es.melrilio.productid";

    /**
     * View references bound by initializeUI; the other UI methods rely on onCreate having called
     * it.
     */
    private LinearLayout main_container;
    private ImageView iv_mainImage;
    private TextViewAller tv_discount;
    private TextViewAllerLight tv_name;
    private TextViewAller tv_price;
    private ButtonAller bt_product_favorite;
    private ButtonAller bt_product_buy;
    private TextViewAllerLight tv_name_brand;
    private TextViewAller tv_price_brand;
    private TextViewAllerLight tv_name_shop;
    private TextViewAller tv_price_shop;

    /**
     * Set only by showProductDetails, so it stays null while details load, after a failed request
     * or when no id was passed; the null guards in the action methods check for this.
     */
    private Product product;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState,
                R.layout.activity_show_product_details);

        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // -1 is the default for an absent key, so a missing id and an explicit -1 both skip
            // the request. The screen then stays empty: configureUI hides the container and no
            // progress bar is shown.
            final int productId = extras.getInt(PRODUCT_ID_KEY, -1);
            if (productId != -1) {
                showProgressBar(true);
                // The view fields are not bound yet at this point, so the container is looked up
                // directly to hide it while loading.
                findViewById(R.id.main_container).setVisibility(View.GONE);

                session.getProductDetails(productId,
                        new RequestProductDetailsCallback() {
                            @Override
                            public void done(
                                    final ErrorHandler.RequestStatus requestStatus,
                                    final Product product,
                                    final String errorMessage) {
                                // Only a non-null product fills the screen. Otherwise the
                                // progress bar is hidden and the error message shown.
                                if (product != null) {
                                    showProgressBar(false);
                                    showProductDetails(product);
                                    // Tracked only after the screen has been filled with the
                                    // received product.
                                    BuyitTracker.getInstance().productDetails(ShowProductDetailsActivity.this,product);
                                } else {
                                    // On failure the progress bar is hidden too, the container
                                    // stays hidden and the callback's error message is shown in a
                                    // toast.
                                    showProgressBar(false);
                                    Toast.makeText(ShowProductDetailsActivity.this,
                                            errorMessage, Toast.LENGTH_LONG).show();
                                }
                            }
                        });
            }
        }

        initializeUI();

        // configureUI uses the fields initializeUI sets, so the two must run in this order.
        configureUI();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Sent on every resume, so each return to this screen is counted again.
        BuyitTracker.getInstance().sendTagLocalytics("DetailProduct");
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_show_product_details, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Starts as true so the share case reports the item as consumed; any other item falls back
        // to the base class.
        boolean handled = true;

        switch (item.getItemId()) {
        case R.id.ic_share:
            share();
            break;
        default:
            handled = super.onOptionsItemSelected(item);
            break;
        }

        return handled;
    }

    private void initializeUI() {
        main_container = (LinearLayout) findViewById(R.id.main_container);
        iv_mainImage = (ImageView) findViewById(R.id.iv_mainImage);
        tv_discount = (TextViewAller) findViewById(R.id.tv_discount);
        tv_name = (TextViewAllerLight) findViewById(R.id.tv_name);
        tv_price = (TextViewAller) findViewById(R.id.tv_price);
        bt_product_favorite = (ButtonAller) findViewById(R.id.bt_product_favorite);
        bt_product_buy = (ButtonAller) findViewById(R.id.bt_product_buy);
        tv_name_brand = (TextViewAllerLight) findViewById(R.id.tv_name_brand);
        tv_price_brand = (TextViewAller) findViewById(R.id.tv_price_brand);
        tv_name_shop = (TextViewAllerLight) findViewById(R.id.tv_name_shop);
        tv_price_shop = (TextViewAller) findViewById(R.id.tv_price_shop);
    }

    private void configureUI() {
        // Hidden until showProductDetails makes it visible once data has arrived.
        main_container.setVisibility(View.GONE);

        bt_product_favorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                markAsFavorite();
            }
        });

        bt_product_buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                buyProduct();
            }
        });
    }

    /**
     * Fills every view from the product and then reveals the container; called from the details
     * callback.
     */
    private void showProductDetails(final Product product) {
        this.product = product;

        // Picasso loads the image URL in the background and sets it on the view when ready.
        Picasso.with(context).load(product.getImageUrl()).into(iv_mainImage);

        // The discount text is always set and only its visibility depends on hasDiscount; the
        // discount value is passed as a string argument to the format resource.
        tv_discount.setText(context.getString(R.string.product_list_discount,
                String.valueOf(product.getProductDiscount())));
        if (product.hasDiscount()) {
            tv_discount.setVisibility(View.VISIBLE);
        } else {
            tv_discount.setVisibility(View.GONE);
        }

        tv_name.setText(product.getTitle());
        // A null price is shown as a formatted 0.0 rather than left blank.
        tv_price.setText(Utils.formatPrice(product.getPrice() != null ? product.getPrice().doubleValue() : 0.0));

        tv_name_brand
                .setText(product.getProductBrand() != null ? product
                        .getProductBrand().getName() : null);
        // The old price uses the same null-to-0.0 rule. OR-ing in the strike-through flag keeps
        // the view's existing paint flags.
        tv_price_brand.setText(Utils.formatPrice(product.getOldPrice() != null ? product
                .getOldPrice().doubleValue() : 0.0));
        tv_price_brand.setPaintFlags(tv_price_brand.getPaintFlags()
                | Paint.STRIKE_THRU_TEXT_FLAG);

        // The old price follows the same visibility rule as the discount label.
        if (product.hasDiscount()) {
            tv_price_brand.setVisibility(View.VISIBLE);
        } else {
            tv_price_brand.setVisibility(View.GONE);
        }

        // The shop row appears only when both the shop and its name are non-null. Shipping costs
        // are read only when shipping is not free; unknown ones show no price.
        if ((product.getProductShop() != null)
                && (product.getProductShop().getName() != null)) {
            tv_name_shop
                    .setText(product.getProductShop() != null ? product
                            .getProductShop().getName() : null);
            // Three cases: free shipping shows the free_shipping string, null costs clear the
            // text, and otherwise the costs are formatted as a price. For example, a product
            // without free shipping and with costs of 3.5 gets Utils.formatPrice(3.5).
            tv_price_shop.setText(product.isFreeShipping() ? getString(R.string.free_shipping)
                    : product.getShippingCosts() == null ? null
                    : Utils.formatPrice(product.getShippingCosts().doubleValue()));
            tv_name_shop.setVisibility(View.VISIBLE);
            tv_price_shop.setVisibility(View.VISIBLE);
        } else {
            tv_name_shop.setVisibility(View.GONE);
            tv_price_shop.setVisibility(View.GONE);
        }

        // Must follow the assignment of the product field, since refreshFavoriteState reads it
        // without a null check.
        refreshFavoriteState();

        main_container.setVisibility(View.VISIBLE);
    }

    /**
     * Sends the favorite request for the loaded product. On success the button is redrawn from the
     * product's favorite flag; on error the returned string is shown.
     */
    private void markAsFavorite() {
        if (product != null) {
            session.setItemAsFavorite(product, new RequestStringCallback() {

                @Override
                public void done(final ErrorHandler.RequestStatus requestStatus,
                        final String stringObtained) {
                    if (!ErrorHandler.isError(requestStatus)) {
                        refreshFavoriteState();
                    } else {
                        Toast.makeText(ShowProductDetailsActivity.this,
                                stringObtained, Toast.LENGTH_LONG).show();
                    }
                }
            });

            // Runs right after the request is sent, without waiting for the reply, so the label
            // records isFavorite as it stood at that moment.
            BuyitTracker.getInstance().sendEvent("Analytics","pulsado favoritos desde detalle de oferta","Favorito: "+product.isFavorite(),0L);

            BuyitTracker.getInstance().trackFavorite(this, product);
        }
    }

    /**
     * Chooses icon, text style and label from product.isFavorite(); the product field must be
     * non-null.
     */
    private void refreshFavoriteState() {

        if (product.isFavorite()) {
            bt_product_favorite.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.ic_favorite_filled, 0, 0, 0);
            bt_product_favorite
                    .setTextAppearance(this,
                            R.style.product_favorite_button_selected);
            bt_product_favorite
                    .setText(R.string.product_details_is_favorite);
        } else {
            bt_product_favorite.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.ic_favorite, 0, 0, 0);
            bt_product_favorite.setTextAppearance(this,
                    R.style.product_favorite_button);
            bt_product_favorite
                    .setText(R.string.product_details_non_favorite);
        }
    }

    private void share() {
        if ((product != null)) {
            // The dialog opens only for a non-null, non-empty title, but the two tracking calls
            // below fire for any loaded product.
            if ((product.getTitle() != null)
                    && !"".equals(product.getTitle())) {
                final ShareItemDialogFragment dialog = new ShareItemDialogFragment();
                final Bundle args = new Bundle();
                // The dialog receives the whole product as a Serializable under the ITEM key.
                args.putSerializable("ITEM", product);
                dialog.setArguments(args);
                dialog.show(getSupportFragmentManager(), "share");
            }

            BuyitTracker.getInstance().sendEvent("Analytics", "Compartir desde detalle de producto", "compartir",0L);

            BuyitTracker.getInstance().trackShare(this, product, getString(R.string.property_origin_details));
        }
    }

    private void buyProduct() {
        if (product != null) {
            final String webUrl = product.getProductUrl();
            // Without a URL the buy button does nothing and nothing is tracked.
            if (webUrl != null) {
                Utils.openUrlInEmbeddedWebView(webUrl, this);

                // The web visit is registered after the URL is opened; the reply is only logged,
                // whatever its status.
                session.registerWebVisit(this.getString(R.string.product),
                        product.getId(), BuyitApplication.getInstance().getUserLocation(),
                        new RequestJSONCallback() {
                            @Override
                            public void done(
                                    final ErrorHandler.RequestStatus requestStatus,
                                    final JSONObject jsonObject) {
                                Ln.v("Login registered");
                            }
                        });
                BuyitTracker.getInstance().sendEvent("Analytics","Oferta pulsada desde detalle de producto",webUrl,0L);

                BuyitTracker.getInstance().trackWeb(this, product);
            }
        }
    }
}

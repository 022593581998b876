/*
 * Shows one product's details, fetched from the Session by the id passed in the intent, and offers
 * favorite, share and buy actions on it. onCreate starts the request, then finds the views and
 * wires the buttons; the container stays hidden until showProductDetails fills the views and
 * stores the product. The favorite, share and buy handlers all act on that stored product, do
 * nothing while it is still null, and report to BuyitTracker.
 */
package com.jalvobex.fashion.activities.products;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.jalvobex.fashion.R;
import com.jalvobex.fashion.activities.BaseActivity;
import com.jalvobex.fashion.activities.details.ShareItemDialogFragment;
import com.jalvobex.fashion.interfaces.RequestProductDetailsCallback;
import com.jalvobex.fashion.interfaces.RequestStringCallback;
import com.jalvobex.fashion.model.Product;
import com.jalvobex.fashion.session.ErrorHandler;
import com.jalvobex.fashion.ui.ButtonAller;
import com.jalvobex.fashion.ui.TextViewAller;
import com.jalvobex.fashion.ui.TextViewAllerLight;
import com.jalvobex.fashion.util.BuyitTracker;
import com.jalvobex.fashion.util.Utils;
import com.squareup.picasso.Picasso;

public class ShowProductDetailsActivity extends BaseActivity {

  /**
   * Intent extra key for the product id, read as an int; -1 marks it absent.
   */
  public static final String PRODUCT_ID_KEY = "es.melrilio.productid";
  private Product product;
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

  private LinearLayout main_container;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState, R.layout.activity_show_product_details);
    Bundle extras = getIntent().getExtras();
    if (extras != null) {
      // With no extras or no id the request never starts, so the progress bar is not shown and the
      // container stays hidden.
      int productId = extras.getInt(ShowProductDetailsActivity.PRODUCT_ID_KEY, -1);
      if (productId != -1) {
        showProgressBar(true);
        findViewById(R.id.main_container).setVisibility(View.GONE);
        // The callback fills the views found by initializeUI, which runs after this request is
        // started.
        session.getProductDetails(productId, new RequestProductDetailsCallback() {
          @Override
          public void done(ErrorHandler.RequestStatus requestStatus, Product product_returned,
              String errorMsg) {
            // On error the progress bar stops, the details stay hidden and the error is shown.
            if (product_returned != null) {
              showProgressBar(false);
              showProductDetails(product_returned);

              BuyitTracker.getInstance().productDetails(ShowProductDetailsActivity.this, product_returned, "list");
            } else {
              showProgressBar(false);
              Toast.makeText(ShowProductDetailsActivity.this, errorMsg, Toast.LENGTH_LONG).show();
            }
          }
        });
      }
    }
    // These run whether or not a product was requested; configureUI hides the container again.
    initializeUI();
    configureUI();
  }

  @Override public void onResume() {
    super.onResume();
  }

  @Override public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu_show_product_details, menu);
    return true;
  }

  /**
   * Only share is handled here; other items go to BaseActivity.
   */
  @Override public boolean onOptionsItemSelected(MenuItem item) {

    boolean handled;
    switch (item.getItemId()) {
      case R.id.ic_share:
        share();
        handled = true;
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

    hideSearchView();
  }

  private void configureUI() {
    // Kept hidden until showProductDetails makes it visible.
    main_container.setVisibility(View.GONE);

    bt_product_favorite.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        markAsFavorite();
      }
    });

    bt_product_buy.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        buyProduct();
      }
    });
  }

  /**
   * Stores the product for the action handlers, then fills each section; views for optional data
   * are hidden rather than left empty when that data is missing.
   */
  private void showProductDetails(Product product) {

    this.product = product;

    //FOTO//-------------------------------------------------------------------
    Picasso.with(context)
        .load(product.getImageUrl())
        .into(iv_mainImage);

    //DESCUENTO//-------------------------------------------------------------------
    tv_discount.setText(context.getString(R.string.product_list_discount,
        String.valueOf(product.getProductDiscount())));

    // The discount text is set even when unused; hasDiscount alone decides whether it shows.
    if (product.hasDiscount()) {
      tv_discount.setVisibility(View.VISIBLE);
    } else {
      tv_discount.setVisibility(View.GONE);
    }

    //NOMBRE PRODUCTO//-------------------------------------------------------------------
    tv_name.setText(product.getTitle());

    //PRECIO PRODUCTO//-------------------------------------------------------------------
    tv_price.setText(Utils.formatPrice(product.getPrice() != null ? product.getPrice().doubleValue() : 0));

    //MARCA//-------------------------------------------------------------------
    tv_name_brand.setText(product.getProductBrand() != null ? product.getProductBrand().getName()
        : null);
    // The old price is struck through and, like the discount, shown only when the product has a
    // discount; a null old price formats as 0.
    tv_price_brand.setText(Utils.formatPrice(
        product.getOldPrice() != null ? product.getOldPrice().doubleValue() : 0));

    tv_price_brand.setPaintFlags(tv_price_brand.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

    if (product.hasDiscount()) {
      tv_price_brand.setVisibility(View.VISIBLE);
    } else {
      tv_price_brand.setVisibility(View.GONE);
    }

    //TIENDA//-------------------------------------------------------------------
    if (product.getProductShop() != null && product.getProductShop().getName() != null) {
      tv_name_shop.setText(
          product.getProductShop() != null ? product.getProductShop().getName() : null);

      // Null shipping costs show the not-included text. Otherwise free shipping shows its own
      // label, and any other cost shows the title followed by the formatted amount.
      if (product.getShippingCosts() != null) {
        tv_price_shop.setText(product.isFreeShipping() ? getString(R.string.product_free_shipping)
            : getString(R.string.product_shipping_costs_title) + " " + Utils.formatPrice(
                product.getShippingCosts().doubleValue()));
      } else {
        tv_price_shop.setText(getString(R.string.product_shipping_costs_not_included));
      }

      tv_name_shop.setVisibility(View.VISIBLE);
      tv_price_shop.setVisibility(View.VISIBLE);
    } else {
      tv_name_shop.setVisibility(View.GONE);
      tv_price_shop.setVisibility(View.GONE);
    }

    //FAVORITO//-------------------------------------------------------------------------------------------

    refreshFavoriteState();

    // Shown last, after every view has its data.
    main_container.setVisibility(View.VISIBLE);
  }

  /**
   * Does nothing until details have loaded. On success the button is redrawn from
   * product.isFavorite(); on failure the returned string is shown as a toast.
   */
  private void markAsFavorite() {
    if (product != null) {
      session.setItemAsFavorite(product, new RequestStringCallback() {
        @Override public void done(ErrorHandler.RequestStatus requestStatus, String stringObtained) {
          if (!ErrorHandler.isError(requestStatus)) {
            refreshFavoriteState();
          } else {
            Toast.makeText(ShowProductDetailsActivity.this, stringObtained, Toast.LENGTH_LONG)
                .show();
          }
        }
      });
      // These events are sent as soon as the request starts, not after its answer, so the label
      // carries the favorite state read at that moment.
      BuyitTracker.getInstance()
          .sendEvent("Analytics", "pulsado favoritos desde detalle de oferta",
              "Favorito: " + product.isFavorite(), 0);

      BuyitTracker.getInstance().trackFavorite(this, product);
    }
  }

  /**
   * Needs product to be set; it is called only from showProductDetails and the favorite callback,
   * and both run after that.
   */
  private void refreshFavoriteState() {
    if (product.isFavorite()) {
      bt_product_favorite.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_favorite_filled, 0,
          0, 0);
      bt_product_favorite.setTextAppearance(this, R.style.product_favorite_button_selected);
      bt_product_favorite.setText(R.string.product_details_is_favorite);
    } else {
      bt_product_favorite.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_favorite, 0, 0, 0);
      bt_product_favorite.setTextAppearance(this, R.style.product_favorite_button);
      bt_product_favorite.setText(R.string.product_details_non_favorite);
    }
  }

  private void share() {
    if (product != null) {
      // The dialog opens only for a non-empty title, but the share events below are sent for any
      // loaded product.
      if (product.getTitle() != null && !"".equals(product.getTitle())) {
        // Showing Share dialog.
        ShareItemDialogFragment dialog = new ShareItemDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable("ITEM", product);
        dialog.setArguments(args);
        dialog.show(getSupportFragmentManager(), "share");
      }

      BuyitTracker.getInstance()
          .sendEvent("Analytics", "Compartir desde detalle de producto", "compartir", 0);

      BuyitTracker.getInstance().trackShare(this, product,
          getString(R.string.property_origin_details));


    }
  }

  /**
   * Opens the product's web page; tracking runs only when a URL exists.
   */
  private void buyProduct() {
    if (product != null) {
      String webUrl = product.getProductUrl();
      if (webUrl != null) {
        Utils.openListingDetailWeb(webUrl, this, getApplicationContext());

        BuyitTracker.getInstance().trackWeb(this, product, "list");
        BuyitTracker.getInstance().trackEcommerceListingClick(product);


      }
    }
  }
}

/*
 * Checks the product details screen against TestShop's data, opened either from MainActivity's
 * grid or from an intent carrying a product id. It covers the screen's text order, its price and
 * shipping lines, the buy button's web intent and a missing product. started() and details() are
 * shared with FavouritesTest and FilterTest.
 */
package com.jalvobex.fashion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.etsy.android.grid.StaggeredGridView;
import com.jalvobex.fashion.activities.main.MainActivity;
import com.jalvobex.fashion.activities.products.ShowProductDetailsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Job: a product's details, opened from the products grid, and "buy" opening the shop's page. */
@RunWith(RobolectricTestRunner.class)
public class ProductDetailsTest {

    @Before
    public void setUp() throws Exception {
        TestShop.start();
    }

    /** The next screen the activity started, past the onboarding the main screen opens on a first run. */
    static Intent started(Activity activity, Class<?> screen) {
        Intent intent;
        // Intents for other screens are taken off the queue and dropped, so each call consumes
        // everything up to the match.
        do {
            intent = shadowOf(activity).getNextStartedActivity();
        } while (intent != null && intent.getComponent() != null
                && !intent.getComponent().getClassName().equals(screen.getName()));
        // It returns null when the queue runs out, and it also stops at an intent with no
        // component, returning that one.
        return intent;
    }

    static ShowProductDetailsActivity details(Intent intent) {
        ShowProductDetailsActivity details = Robolectric.buildActivity(ShowProductDetailsActivity.class, intent)
                .setup().get();
        // main_container shows only once the product has loaded, so callers get a filled screen.
        TestShop.waitFor(() -> details.findViewById(R.id.main_container).isShown());
        return details;
    }

    @Test
    public void tapInGridShowsDetailsAndBuyOpensShopPage() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        StaggeredGridView grid = main.findViewById(R.id.grid_view);
        TestShop.waitFor(() -> grid.getAdapter().getCount() > 2);
        // Position 1 is the first product, since position 0 is the featured lists' header, as the
        // next test shows.
        grid.performItemClick(grid.getChildAt(1), 1, 0);

        ShowProductDetailsActivity details = details(started(main, ShowProductDetailsActivity.class));
        List<String> texts = TestShop.texts(details.findViewById(R.id.main_container));
        // The texts come in layout order, and the -20% badge agrees with the prices: 5.00 off
        // 24.95.
        assertEquals(List.of("-20%", "Striped cotton T-shirt", "19.95 €", "Nordvik", "24.95 €",
                "Calle Mayor Store", "Envío gratis", "Añadir a favoritos", details.getString(R.string.product_buy)),
                texts);

        details.findViewById(R.id.bt_product_buy).performClick();
        Intent web = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        // The buy intent views the product's web page, whose path ends with its id, 101.
        assertTrue(web.getDataString().endsWith("/web/products/101"));
    }

    @Test
    public void aTapOnTheFeaturedListsHeaderOpensNoProduct() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        StaggeredGridView grid = main.findViewById(R.id.grid_view);
        // before the products have come, and after
        grid.performItemClick(null, 0, 0);
        TestShop.waitFor(() -> grid.getAdapter().getCount() > 2);
        grid.performItemClick(null, 0, 0);
        // Neither tap queued a details screen.
        assertNull(started(main, ShowProductDetailsActivity.class));
    }

    @Test
    public void shippingTextFollowsTheCostAndOldPriceShowsOnlyWithDiscount() {
        Intent intent = new Intent().putExtra(ShowProductDetailsActivity.PRODUCT_ID_KEY, 102);
        ShowProductDetailsActivity details = details(intent);
        // Product 102 has a shipping cost, so the line shows it; with no discount, the old price
        // and the badge stay hidden.
        assertEquals("Gastos de envío: 3.95 €", ((TextView) details.findViewById(R.id.tv_price_shop)).getText().toString());
        assertFalse(details.findViewById(R.id.tv_price_brand).isShown());
        assertFalse(details.findViewById(R.id.tv_discount).isShown());

        details = details(new Intent().putExtra(ShowProductDetailsActivity.PRODUCT_ID_KEY, 104));
        // Product 104 gets the third shipping text, beside 101's free shipping and 102's priced
        // one.
        assertEquals("Gastos de envío no incluidos", ((TextView) details.findViewById(R.id.tv_price_shop)).getText().toString());
    }

    @Test
    public void aProductTheShopNoLongerHasShowsTheErrorAndStopsTheProgressBar() {
        ShowProductDetailsActivity details = Robolectric.buildActivity(ShowProductDetailsActivity.class,
                new Intent().putExtra(ShowProductDetailsActivity.PRODUCT_ID_KEY, 999)).setup().get();
        // Id 999 is not in the shop data, so the load fails and the generic error toast appears.
        TestShop.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(details.getString(R.string.error_message_generic), ShadowToast.getTextOfLatestToast());
        // On failure the progress bar is hidden and the content is never shown.
        assertFalse(details.findViewById(R.id.toolbar_progress_bar).isShown());
        assertFalse(details.findViewById(R.id.main_container).isShown());
    }
}

/*
 * Exercises the product details screen against the test shop's server. openProduct is the shared
 * path. It starts the main screen and waits for the featured grid to load. It then taps the
 * product by its grid position and builds the details screen from the intent the main screen
 * started. The first test checks the shown texts, that buy opens the web screen and logs a click
 * on the server, and that favourite toggles its label both ways. The others check that an unknown
 * product ends in the generic error toast, and that a tap on the featured grid's header starts
 * nothing.
 */
package es.melrilio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.etsy.android.grid.StaggeredGridView;

import es.melrilio.activities.main.MainActivity;
import es.melrilio.activities.main.ShowProductsListFragment;
import es.melrilio.activities.others.CustomWebViewActivity;
import es.melrilio.activities.products.ShowProductDetailsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Job: a product's details: price, brand, shop, shipping; buy and favourite. */
@RunWith(RobolectricTestRunner.class)
public class ProductDetailsTest {

    @Test
    public void productDetailsShowTheProductAndBuyAndFavouriteIt() throws Exception {
        TestShop.start();
        ShowProductDetailsActivity details = openProduct(105);
        List<String> texts = TestShop.texts(details.findViewById(R.id.main_container));
        // The whole text list is the failure message, so a missing label shows what was there
        // instead.
        assertTrue(texts.toString(), texts.containsAll(List.of("-30%", "Pleated midi skirt", "35 €", "Brisa Norte", "50 €",
                "Calle Mayor Store", "4.50 €", "Añadir a favoritos")));

        details.findViewById(R.id.bt_product_buy).performClick();
        // The buy button starts the web screen from the details screen itself, so its shadow holds
        // the intent.
        Intent web = shadowOf(details).getNextStartedActivity();
        assertEquals(CustomWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("url").endsWith("/web/products/105"));
        // The click reaches the server's log asynchronously, so the test polls for it rather than
        // checking once.
        TestShop.waitFor(() -> TestShop.server().clicks().contains("product:105"));

        TextView favourite = (TextView) details.findViewById(R.id.bt_product_favorite);
        favourite.performClick();
        // The label changes only after the server answers, so each toggle is awaited before the
        // next tap.
        TestShop.waitFor(() -> favourite.getText().toString().equals("En favoritos"));
        favourite.performClick();
        TestShop.waitFor(() -> favourite.getText().toString().equals("Añadir a favoritos"));
    }

    @Test
    public void aProductTheShopNoLongerHasEndsTheWaitWithTheError() throws Exception {
        TestShop.start();
        // 999 is an id the shop does not have, so the details request fails.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowProductDetailsActivity.class)
                .putExtra("es.melrilio.productid", 999);
        ShowProductDetailsActivity details = Robolectric.buildActivity(ShowProductDetailsActivity.class, intent).setup().get();
        // The spinner going away marks the end of the request; only then is the latest toast read.
        TestShop.waitFor(() -> details.findViewById(R.id.toolbar_progress_bar).getVisibility() == View.GONE);
        assertEquals(details.getString(R.string.error_message_generic), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aTapOnTheFeaturedListsHeaderOpensNoProduct() throws Exception {
        TestShop.start();
        ActivityController<MainActivity> start = Robolectric.buildActivity(MainActivity.class);
        // before the products have come, and after
        TestShop.slowly(() -> OffersTabTest.grid(start.setup().get(), ShowProductsListFragment.class).performItemClick(null, 0, 0));
        MainActivity main = start.get();
        StaggeredGridView grid = OffersTabTest.grid(main, ShowProductsListFragment.class);
        // An adapter with no footer left means the products have come and the loading footer is
        // gone.
        TestShop.waitFor(() -> grid.getAdapter() != null && grid.getFooterViewsCount() == 0);
        // Drops anything the early tap queued, so the check below judges only the tap made after
        // loading; the early tap only has to not throw.
        shadowOf(main).clearNextStartedActivities();
        grid.performItemClick(null, 0, 0);
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** Taps the product in the featured list and starts its details, once shown. */
    private static ShowProductDetailsActivity openProduct(int id) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        StaggeredGridView grid = OffersTabTest.grid(main, ShowProductsListFragment.class);
        TestShop.waitFor(() -> grid.getAdapter() != null && grid.getFooterViewsCount() == 0);
        // Positions count the headers first: with one header and 105 fourth in the list, index 3
        // becomes position 4.
        int position = OffersTabTest.ids(grid).indexOf(id) + grid.getHeaderViewsCount();
        grid.performItemClick(null, position, id);
        ShowProductDetailsActivity details = Robolectric.buildActivity(ShowProductDetailsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // The container turns visible once the product has loaded, so the returned screen already
        // holds its texts.
        TestShop.waitFor(() -> details.findViewById(R.id.main_container).getVisibility() == View.VISIBLE);
        return details;
    }
}

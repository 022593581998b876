/*
 * Builds the main screen against the test server and loads the offers, catalogs and products grids
 * by moving the pager to each. It toggles favourites from cards, detail screens and the favourites
 * tab, polling until counts and lists follow the server. Two tests create favourites straight
 * through the server's HTTP API first, so the screen the app shows is stale when the test taps.
 * Others tear the activity down mid-request or recreate it. Helpers find grids and, by item id,
 * the heart text on a card.
 */
package es.melrilio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.etsy.android.grid.StaggeredGridView;

import es.melrilio.activities.details.ShowItemDetailsActivity;
import es.melrilio.activities.main.MainActivity;
import es.melrilio.activities.main.ShowCatalogsListFragment;
import es.melrilio.activities.main.ShowFavoritesListFragment;
import es.melrilio.activities.main.ShowOffersListFragment;
import es.melrilio.activities.main.ShowProductsListFragment;
import es.melrilio.activities.products.ShowProductDetailsActivity;
import es.melrilio.session.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.UUID;

/** Job: favourite on and off for offers, catalogs and products, and the favourites tab. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

    @Test
    public void favouritesFollowTheServerOnCardsDetailsAndTheFavouritesTab() throws Exception {
        TestShop.start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        // Pager indexes used in this class: 0 products, 1 favourites, 2 offers, 3 catalogs.
        StaggeredGridView offers = loaded(main, ShowOffersListFragment.class, 2);
        StaggeredGridView catalogs = loaded(main, ShowCatalogsListFragment.class, 3);
        StaggeredGridView products = loaded(main, ShowProductsListFragment.class, 0);

        // on, from the cards: offer 1 (5 others), catalog 51 (9 others), the first featured product
        heart(offers, 1).performClick();
        // The heart's text is the favourite count: 5 other users plus this one gives 6, and the
        // wait polls until the card shows it.
        TestShop.waitFor(() -> heart(offers, 1).getText().toString().equals("6"));
        assertEquals(main.getResources().getColor(R.color.red), heart(offers, 1).getCurrentTextColor());
        heart(catalogs, 51).performClick();
        TestShop.waitFor(() -> heart(catalogs, 51).getText().toString().equals("10"));
        // The products grid has header views, so the first product sits at the position equal to
        // the header count, and its row id is the product id.
        int productId = (int) products.getAdapter().getItemId(products.getHeaderViewsCount());
        // The product card's heart is an image with no count, so the favourites tab is what
        // confirms this one.
        products.getChildAt(products.getHeaderViewsCount()).findViewById(R.id.iv_favorite).performClick();

        pager.setCurrentItem(1);
        View favourites = OffersTabTest.tab(main, ShowFavoritesListFragment.class);
        StaggeredGridView favouriteProducts = (StaggeredGridView) favourites.findViewById(R.id.products_grid_view);
        // The favourites tab fills in its own time, so the wait polls until the product's id is
        // listed.
        TestShop.waitFor(() -> OffersTabTest.ids(favouriteProducts).contains(productId));
        // This button switches the favourites tab from its products grid to the offers and
        // catalogs grid, which lists offer 1 before catalog 51.
        favourites.findViewById(R.id.bt_offers_catalogs).performClick();
        StaggeredGridView favouriteItems = (StaggeredGridView) favourites.findViewById(R.id.offers_catalogs_grid_view);
        assertEquals("[1, 51]", OffersTabTest.ids(favouriteItems).toString());

        // off, from the offer's details and the product's details
        favouriteItems.performItemClick(null, 0, 1);
        ShowItemDetailsActivity details = Robolectric.buildActivity(ShowItemDetailsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // The details screen pages over fragments; page finds the one whose arguments carry offer
        // id 1 and waits for it to be filled in.
        TextView detailsHeart = (TextView) ItemDetailsTest.page(details, "es.melrilio.offerid", 1).findViewById(R.id.favoriteTextView);
        assertEquals("6", detailsHeart.getText().toString());
        detailsHeart.performClick();
        TestShop.waitFor(() -> detailsHeart.getText().toString().equals("5"));

        favourites.findViewById(R.id.bt_products).performClick();
        favouriteProducts.performItemClick(null, 0, productId);
        ShowProductDetailsActivity product = Robolectric.buildActivity(ShowProductDetailsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        TextView productHeart = (TextView) product.findViewById(R.id.bt_product_favorite);
        TestShop.waitFor(() -> product.findViewById(R.id.main_container).getVisibility() == View.VISIBLE);
        assertEquals(main.getString(R.string.product_details_is_favorite), productHeart.getText().toString());
        productHeart.performClick();
        TestShop.waitFor(() -> productHeart.getText().toString().equals(main.getString(R.string.product_details_non_favorite)));
        // No wait here: by the time the detail shows the non-favourite text, the favourites
        // products grid is expected to have dropped the product already.
        assertTrue(!OffersTabTest.ids(favouriteProducts).contains(productId));

        heart(catalogs, 51).performClick();
        TestShop.waitFor(() -> heart(catalogs, 51).getText().toString().equals("9"));
        // Leaving the favourites page and coming back is done before the check; the expected list
        // is empty since offer 1 and catalog 51 were both turned off.
        pager.setCurrentItem(0);
        pager.setCurrentItem(1);
        TestShop.waitFor(() -> true);
        assertEquals("[]", OffersTabTest.ids(favouriteItems).toString());
    }

    @Test
    public void aRefusedFavouriteShowsTheServersMessage() throws Exception {
        TestShop.start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        StaggeredGridView offers = loaded(main, ShowOffersListFragment.class, 2);
        // the same user made offer 1 a favourite elsewhere (another device): the card doesn't know yet
        String uid = Session.getCurrentSession(RuntimeEnvironment.getApplication()).getUuid().toString();
        // Posting straight to the server under the session's uuid makes offer 1 a favourite
        // without the app knowing, so its card still shows 5.
        HttpURLConnection post = (HttpURLConnection) new URL(System.getProperty("shop.api.url") + "app_users/" + uid + "/offers/1").openConnection();
        post.setRequestMethod("POST");
        assertEquals(200, post.getResponseCode());

        heart(offers, 1).performClick();
        // The server refuses the duplicate, and the toast carries the offer's title inside the
        // message.
        TestShop.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("20% off knitwear is already in your favourites", ShadowToast.getTextOfLatestToast());
        // the list is then reloaded from the server, so the heart follows it
        TestShop.waitFor(() -> heart(offers, 1).getText().toString().equals("6"));
        heart(offers, 1).performClick();
        TestShop.waitFor(() -> heart(offers, 1).getText().toString().equals("5"));
    }

    @Test
    public void aRefusedProductFavouriteAfterTheUserLeftIsNoCrash() throws Exception {
        TestShop.start();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        StaggeredGridView products = loaded(main.get(), ShowProductsListFragment.class, 0);
        // the first featured product is a favourite made elsewhere (another device)
        int productId = (int) products.getAdapter().getItemId(products.getHeaderViewsCount());
        String uid = Session.getCurrentSession(RuntimeEnvironment.getApplication()).getUuid().toString();
        HttpURLConnection post = (HttpURLConnection) new URL(System.getProperty("shop.api.url") + "app_users/" + uid
                + "/products/" + productId).openConnection();
        post.setRequestMethod("POST");
        assertEquals(200, post.getResponseCode());

        // The tap and the full teardown run together inside TestShop.slowly, so the refusal comes
        // back after the screen is gone; the test passes if waiting for the answers throws
        // nothing.
        TestShop.slowly(() -> {
            products.getChildAt(products.getHeaderViewsCount()).findViewById(R.id.iv_favorite).performClick();
            main.pause().stop().destroy();
        });
        TestShop.waitForAnswers();
    }

    @Test
    public void aTurnedMainScreenListsTheFavouriteProductsAgain() throws Exception {
        TestShop.start();
        // more favourite products than one page holds, made earlier
        String uid = UUID.nameUUIDFromBytes("0123456789abcdef".getBytes()).toString();
        for (int id : new int[] {101, 102, 103, 105, 106, 107, 108, 109, 110, 111, 112}) {
            HttpURLConnection post = (HttpURLConnection) new URL(System.getProperty("shop.api.url") + "app_users/" + uid
                    + "/products/" + id).openConnection();
            post.setRequestMethod("POST");
            assertEquals(200, post.getResponseCode());
        }
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        TestShop.waitForAnswers();
        List<Integer> firstPage = OffersTabTest.ids(favouriteProducts(main.get()));
        // recreate runs the activity through a configuration change; the equality check fails if
        // the rebuilt tab lists fewer, more or reordered products than before.
        main.recreate();
        TestShop.waitForAnswers();
        assertEquals(firstPage, OffersTabTest.ids(favouriteProducts(main.get())));
    }

    private static StaggeredGridView favouriteProducts(MainActivity main) {
        return (StaggeredGridView) OffersTabTest.tab(main, ShowFavoritesListFragment.class).findViewById(R.id.products_grid_view);
    }

    /**
     * Polls until the adapter holds more than the headers plus one. With 1 header, the count must
     * reach 3, so at least two items have arrived.
     */
    private static StaggeredGridView loaded(MainActivity main, Class<? extends android.support.v4.app.Fragment> kind, int page) {
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(page);
        StaggeredGridView grid = OffersTabTest.grid(main, kind);
        TestShop.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > grid.getHeaderViewsCount() + 1);
        return grid;
    }

    /** The heart (with the count) on the shown card of the offer or catalog. */
    private static TextView heart(StaggeredGridView grid, int id) {
        // The child index is the item's place in ids; this assumes the grid has no header views
        // and that the card is currently shown, as with the offers and catalogs grids here.
        return (TextView) grid.getChildAt(OffersTabTest.ids(grid).indexOf(id)).findViewById(R.id.favoriteTextView);
    }
}

/*
 * Checks favourites end to end against TestShop. Each test taps hearts in MainActivity's products
 * grid, in its wishlist grid or on the details screen. It then compares the app's state with what
 * the shop method reads back over HTTP for the same user id. Asynchronous results are awaited with
 * TestShop.waitFor conditions. Two tests destroy the screen before a refusal can arrive, to check
 * that no toast appears afterwards.
 */
package com.jalvobex.fashion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageButton;
import android.widget.TabHost;
import android.widget.TextView;

import com.etsy.android.grid.StaggeredGridView;
import com.jalvobex.fashion.activities.main.MainActivity;
import com.jalvobex.fashion.activities.products.ShowProductDetailsActivity;
import com.jalvobex.fashion.model.Product;
import com.jalvobex.fashion.session.Session;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Job: favourite on and off from a grid card and from the details screen, and the wishlist tab. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

    private String uid;

    @Before
    public void setUp() throws Exception {
        TestShop.start();
        // The session's UUID is the user id in every shop path below, so direct calls change the
        // same wishlist the app loads.
        uid = Session.getCurrentSession(RuntimeEnvironment.getApplication()).getUuid().toString();
    }

    /** Asks the shop stand-in directly, as another device of the same user would. */
    private String shop(String method, String path) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(TestShop.server().baseUrl("fashion") + path)
                .openConnection();
        connection.setRequestMethod(method);
        int code = connection.getResponseCode();
        // HttpURLConnection's getInputStream throws for codes of 400 and up, so those bodies are
        // read from the error stream and returned as text instead of failing the call.
        try (InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static Product product(StaggeredGridView grid, int position) {
        return (Product) grid.getAdapter().getItem(position);
    }

    @Test
    public void heartInGridAddsToWishlistAndDetailsRemovesIt() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        StaggeredGridView grid = main.findViewById(R.id.grid_view);
        StaggeredGridView wishlist = main.findViewById(R.id.products_grid_view);
        // More than two items means products have arrived besides the header at position 0.
        TestShop.waitFor(() -> grid.getAdapter().getCount() > 2);

        // Child 1 is the first product card, the one with id 101 checked below.
        grid.getChildAt(1).findViewById(R.id.iv_favorite).performClick();
        TestShop.waitFor(() -> product(grid, 1).isFavorite());
        // getFavorite is the product's favourite count after the add, 5 in this data.
        assertEquals(5, product(grid, 1).getFavorite());
        // The always-true condition ends at its first check; it adds one more wait pass before the
        // heart's drawable is read.
        TestShop.waitFor(() -> true);
        assertEquals(R.drawable.ic_favorite_filled, shadowOf(((ImageButton) grid.getChildAt(1)
                .findViewById(R.id.iv_favorite)).getDrawable()).getCreatedFromResId());
        assertTrue(shop("GET", "products/favorites?uid=" + uid).contains("\"id\":101"));
        // The wishlist grid sits in the same MainActivity; footer views are subtracted so only
        // products are counted.
        assertEquals(1, wishlist.getAdapter().getCount() - wishlist.getFooterViewsCount());

        wishlist.performItemClick(wishlist.getChildAt(0), 0, 0);
        ShowProductDetailsActivity details = ProductDetailsTest.details(
                ProductDetailsTest.started(main, ShowProductDetailsActivity.class));
        TextView heart = details.findViewById(R.id.bt_product_favorite);
        // The add made from the grid carries over to the details screen's label.
        assertEquals("En tus favoritos", heart.getText().toString());
        heart.performClick();
        TestShop.waitFor(() -> "Añadir a favoritos".equals(heart.getText().toString()));
        // The removal on the details screen also empties the wishlist behind it, without the test
        // reloading MainActivity.
        assertEquals(0, wishlist.getAdapter().getCount() - wishlist.getFooterViewsCount());
    }

    @Test
    public void wishlistPagesThroughFavourites() throws Exception {
        // Ids 101 to 111 make eleven favourites, one more than the first page of ten awaited
        // below.
        for (int id = 101; id <= 111; id++) {
            shop("POST", "app_users/" + uid + "/products/" + id);
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        StaggeredGridView wishlist = main.findViewById(R.id.products_grid_view);
        ((TabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getChildAt(2).performClick();
        TestShop.waitFor(() -> wishlist.getAdapter().getCount() - wishlist.getFooterViewsCount() == 10);
        // Each drag goes from y 350 to 30 through 16 moves of 20 px (330 down to 30). Five of them
        // give the grid repeated chances to reach its end and ask for more.
        for (int drag = 0; drag < 5; drag++) {
            // a finger drags the list up, to its end
            long now = SystemClock.uptimeMillis();
            wishlist.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 350, 0));
            for (int y = 330; y >= 30; y -= 20) {
                wishlist.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, y, 0));
            }
            wishlist.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 30, 0));
            TestShop.waitFor(() -> true);
        }
        // The eleventh item shows that the next page was loaded and appended.
        TestShop.waitFor(() -> wishlist.getAdapter().getCount() - wishlist.getFooterViewsCount() == 11);
    }

    @Test
    public void wishlistLoadsAgainAfterARotation() throws Exception {
        for (int id = 101; id <= 111; id++) {
            shop("POST", "app_users/" + uid + "/products/" + id);
        }
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        StaggeredGridView wishlist = main.get().findViewById(R.id.products_grid_view);
        TestShop.waitFor(() -> wishlist.getAdapter().getCount() - wishlist.getFooterViewsCount() == 10);

        // recreate destroys the activity and builds a new one, as a rotation does, so the old grid
        // reference is stale and the new one is looked up.
        main.recreate();
        StaggeredGridView rotated = main.get().findViewById(R.id.products_grid_view);
        TestShop.waitFor(() -> rotated.getAdapter().getCount() - rotated.getFooterViewsCount() == 10);
    }

    @Test
    public void aRefusalArrivingAfterTheScreenClosedIsDropped() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        StaggeredGridView grid = main.get().findViewById(R.id.grid_view);
        TestShop.waitFor(() -> grid.getAdapter().getCount() > 2);
        // Favouriting 101 directly first turns the app's own add of the same product into a
        // refusal.
        shop("POST", "app_users/" + uid + "/products/101");
        grid.getChildAt(1).findViewById(R.id.iv_favorite).performClick();
        // Destroying right after the tap means the refusal reaches a closed screen.
        main.pause().stop().destroy();
        long closed = System.currentTimeMillis();
        // A second of wall-clock time lets the refusal arrive before the check that no toast was
        // shown.
        TestShop.waitFor(() -> System.currentTimeMillis() > closed + 1000);
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void aWishlistRefusalArrivingAfterTheScreenClosedIsDropped() throws Exception {
        shop("POST", "app_users/" + uid + "/products/101");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        StaggeredGridView wishlist = main.get().findViewById(R.id.products_grid_view);
        TestShop.waitFor(() -> wishlist.getAdapter().getCount() - wishlist.getFooterViewsCount() == 1);
        // Deleting on the server first turns the wishlist heart's removal into a refusal.
        shop("DELETE", "app_users/" + uid + "/products/101");
        wishlist.getChildAt(0).findViewById(R.id.iv_favorite).performClick();
        main.pause().stop().destroy();
        long closed = System.currentTimeMillis();
        TestShop.waitFor(() -> System.currentTimeMillis() > closed + 1000);
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void serverRefusalShowsItsMessage() throws Exception {
        ShowProductDetailsActivity details = ProductDetailsTest.details(
                new Intent().putExtra(ShowProductDetailsActivity.PRODUCT_ID_KEY, 101));
        // The product is favourited behind the details screen's back, so its heart tap is refused
        // and the server's message becomes the toast.
        shop("POST", "app_users/" + uid + "/products/101");
        details.findViewById(R.id.bt_product_favorite).performClick();
        TestShop.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Striped cotton T-shirt is already in your favourites", ShadowToast.getTextOfLatestToast());
    }
}

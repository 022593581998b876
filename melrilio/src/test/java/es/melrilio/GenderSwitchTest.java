/*
 * Seeds two favourite products and two favourite offers on the server, stores the woman filter and
 * starts the main screen. After each drawer switch, it compares one string built from all five
 * grids' ids against the expected lists. Waiting on the whole string lets the tabs reload in any
 * order. The last part goes back to woman and drags the products grid until its next page loads.
 */
package es.melrilio;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;

import com.etsy.android.grid.StaggeredGridView;

import es.melrilio.activities.main.DrawerFragment;
import es.melrilio.activities.main.MainActivity;
import es.melrilio.activities.main.ShowCatalogsListFragment;
import es.melrilio.activities.main.ShowFavoritesListFragment;
import es.melrilio.activities.main.ShowOffersListFragment;
import es.melrilio.activities.main.ShowProductsListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

/** Job: the drawer's woman/man switch; every tab, favourites included, follows the new gender. */
@RunWith(RobolectricTestRunner.class)
public class GenderSwitchTest {

    private MainActivity main;

    /** What the four tabs show: products, offers, catalogs, favourite products and items. */
    private String tabs() {
        // Each list prints as its ids in brackets and the lists are joined by single spaces, so a
        // gender's whole state compares as one string.
        return OffersTabTest.ids(grid(ShowProductsListFragment.class, R.id.grid_view))
                + " " + OffersTabTest.ids(grid(ShowOffersListFragment.class, R.id.grid_view))
                + " " + OffersTabTest.ids(grid(ShowCatalogsListFragment.class, R.id.grid_view))
                + " " + OffersTabTest.ids(grid(ShowFavoritesListFragment.class, R.id.products_grid_view))
                + " " + OffersTabTest.ids(grid(ShowFavoritesListFragment.class, R.id.offers_catalogs_grid_view));
    }

    private StaggeredGridView grid(Class<? extends Fragment> tab, int id) {
        return (StaggeredGridView) OffersTabTest.tab(main, tab).findViewById(id);
    }

    private void waitForTabs(String shown) {
        TestShop.waitFor(() -> {
            try {
                return tabs().equals(shown);
            } catch (NullPointerException notYetLoaded) {
                return false;
            }
        });
    }

    @Test
    public void theManSwitchRefiltersEveryTab() throws Exception {
        TestShop.start();
        // The woman favourites 101 and offer 2 below show up only if the app's session uses this
        // same fixed user id.
        String user = "app_users/" + UUID.nameUUIDFromBytes("0123456789abcdef".getBytes()) + "/";
        for (String favourite : new String[] {"products/101", "products/201", "offers/2", "offers/3"}) {
            HttpURLConnection post = (HttpURLConnection) new URL(TestShop.server().baseUrl("melrilio") + user + favourite).openConnection();
            post.setRequestMethod("POST");
            assertEquals(200, post.getResponseCode());
        }
        RuntimeEnvironment.getApplication().getSharedPreferences("BuyitPreferences", Context.MODE_PRIVATE).edit()
                .putString("GENDER_FILTER", "female").putString("SHOW_ONBOARD_2", "1.0").commit();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With female stored, favourite products keep 101 and drop 201, and favourite items keep
        // offer 2 and drop offer 3.
        waitForTabs("[101, 102, 103, 105, 106, 107, 108, 109, 110, 111] [1, 2, 4, 5] [51, 52, 53, 55] [101] [2]");

        View drawer = main.getSupportFragmentManager().findFragmentById(R.id.drawer).getView();
        drawer.findViewById(R.id.bt_man).performClick();
        // All five lists refilter: the products move to the 200s, and the favourites flip to
        // product 201 and offer 3.
        waitForTabs("[201, 202, 203, 205, 206, 207, 208, 209, 211] [1, 3, 4, 7] [51, 54, 55] [201] [3]");

        // back to woman, the products page on
        drawer.findViewById(R.id.bt_woman).performClick();
        waitForTabs("[101, 102, 103, 105, 106, 107, 108, 109, 110, 111] [1, 2, 4, 5] [51, 52, 53, 55] [101] [2]");
        for (int i = 0; i < 6; i++) {
            // Six drags up the products grid: after the switch back, the list must grow from ten
            // products to eleven, so loading more still works on a refiltered list.
            StartTest.dragUp(grid(ShowProductsListFragment.class, R.id.grid_view));
        }
        TestShop.waitFor(() -> OffersTabTest.ids(grid(ShowProductsListFragment.class, R.id.grid_view)).size() == 11);
    }
}

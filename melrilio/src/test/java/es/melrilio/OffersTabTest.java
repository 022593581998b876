/*
 * Besides its one test, the class holds helpers that the other tests share. They find a tab's view
 * by fragment class, its grid, and the item ids a grid shows, and they pick an option in a menu
 * item's dialog. The test loads the offers page and sets sort and store type through those
 * dialogs, checking the order of ids after each step.
 */
package es.melrilio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListAdapter;

import com.etsy.android.grid.StaggeredGridView;

import es.melrilio.activities.main.MainActivity;
import es.melrilio.activities.main.ShowOffersListFragment;
import es.melrilio.model.Item;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/** Job: sort and filter the offers tab from the action bar. */
@RunWith(RobolectricTestRunner.class)
public class OffersTabTest {

    @Test
    public void sortAndStoreTypeFilterReorderTheOffers() throws Exception {
        TestShop.start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(2);
        StaggeredGridView grid = grid(main, ShowOffersListFragment.class);
        TestShop.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);

        // The filter goes to "all" first, so the two sort results below cover every offer.
        choose(main, R.id.ic_filter_items, 2); // all
        choose(main, R.id.ic_sort_items, 0);   // by discount, highest first
        assertEquals("[3, 2, 7, 1, 4, 5]", ids(grid).toString());
        choose(main, R.id.ic_sort_items, 1);   // by end date, the open-ended last
        assertEquals("[4, 7, 2, 3, 1, 5]", ids(grid).toString());
        choose(main, R.id.ic_filter_items, 0); // online (shop-and-online counts)
        // A filter keeps the current sort: the online subset stays in end-date order.
        assertEquals("[2, 1]", ids(grid).toString());
        choose(main, R.id.ic_filter_items, 1); // in shop
        assertEquals("[3, 1, 5]", ids(grid).toString());
        choose(main, R.id.ic_sort_items, 2);   // no order: as the server sent them
        choose(main, R.id.ic_filter_items, 2);
        // Option 2 of each dialog is the neutral one, so the two choices together bring back the
        // plain server list.
        assertEquals("[1, 2, 3, 4, 5, 7]", ids(grid).toString());
    }

    static StaggeredGridView grid(MainActivity main, Class<? extends Fragment> kind) {
        return (StaggeredGridView) tab(main, kind).findViewById(R.id.grid_view);
    }

    static View tab(MainActivity main, Class<? extends Fragment> kind) {
        // The first fragment of the class wins; its view may still be null if that fragment has
        // not built one.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (kind.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        // An AssertionError here names the missing tab instead of returning null and failing later
        // with a NullPointerException.
        throw new AssertionError("no " + kind.getSimpleName());
    }

    /** Clicks the action bar item and picks the dialog's option. */
    static void choose(MainActivity main, int menuItem, int option) {
        shadowOf(main).clickMenuItem(menuItem);
        // The latest dialog is read right after the menu click, so the click has to show its
        // dialog before returning.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(option);
        TestShop.waitFor(() -> true);
    }

    static List<Integer> ids(StaggeredGridView grid) {
        ListAdapter adapter = grid.getAdapter();
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // Entries that are not Item, such as header rows, are skipped, leaving item ids in
            // adapter order; a null adapter throws at getCount above, which GenderSwitchTest
            // catches.
            if (item instanceof Item) {
                ids.add(((Item) item).getId());
            }
        }
        return ids;
    }
}

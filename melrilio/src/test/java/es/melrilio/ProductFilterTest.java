/*
 * Drives the filter screen from the products tab's search button through its nested option lists
 * to the results grid. Activities built one by one are not linked here, so open builds each option
 * list from the intent its starter queued. giveBack hands a finished list's result code and data
 * to the screen that started it. pick finds an option by name, taps it, and either returns the
 * finishing list or opens the next level. search presses search and reads the product ids of the
 * results grid. A second test checks that the results screen, once recreated, still holds a single
 * child in its container.
 */
package es.melrilio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.etsy.android.grid.StaggeredGridView;

import es.melrilio.activities.main.MainActivity;
import es.melrilio.activities.main.ShowProductsListFragment;
import es.melrilio.activities.products.DetailFilterActivity;
import es.melrilio.activities.products.FilterActivity;
import es.melrilio.activities.products.FilterResultsActivity;
import es.melrilio.model.Filter;
import es.melrilio.model.FilterResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** Job: filter and search products, with the options and their counts from the server. */
@RunWith(RobolectricTestRunner.class)
public class ProductFilterTest {

    @Test
    public void filteredSearchShowsOnlyMatchingProducts() throws Exception {
        TestShop.start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        OffersTabTest.tab(main, ShowProductsListFragment.class).findViewById(R.id.bt_search).performClick();
        FilterActivity filter = Robolectric.buildActivity(FilterActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // Filter rows are addressed by position: 0 category, 1 and 2 option lists, 3 shop, 4 to 6
        // switches, 7 price.
        ListView rows = (ListView) filter.findViewById(R.id.lv_filter);

        // category, three levels: Clothing > Tops > Shirts (102, 202, 214, 215)
        row(rows, 0).findViewById(R.id.tv_option).performClick();
        DetailFilterActivity clothing = pick(filter, "Clothing");
        DetailFilterActivity tops = pick(clothing, "Tops");
        DetailFilterActivity shirts = pick(tops, "Shirts");
        // Results go back innermost first: pick opened a further list after the Shirts tap, so
        // tops was not yet finishing, and the next call asserts that it is.
        giveBack(tops, shirts);
        giveBack(clothing, tops);
        giveBack(filter, clothing);
        // After the results come back, the category row's first text is the deepest pick.
        assertEquals("Shirts", TestShop.texts(row(rows, 0)).get(0));

        // the shop's options are counted over the shirts; the shop picked is sent
        row(rows, 3).findViewById(R.id.tv_option).performClick();
        DetailFilterActivity shops = open(filter);
        List<String> shopTexts = TestShop.texts(shops.findViewById(R.id.lv_items));
        // The count follows the shop's name in the row texts; two matches here is why the search
        // below returns two ids.
        assertEquals(shopTexts.toString(), "2 productos", shopTexts.get(shopTexts.indexOf("Mercado Online") + 1));
        giveBack(filter, pick(shops, "Mercado Online"));
        // Only the shirts from the picked shop are left.
        assertEquals("[102, 214]", search(filter).toString());

        row(rows, 1).findViewById(R.id.tv_option).performClick();
        giveBack(filter, pick(open(filter), "Beige"));
        row(rows, 2).findViewById(R.id.tv_option).performClick();
        giveBack(filter, pick(open(filter), "Alameda"));
        for (int switchRow = 4; switchRow <= 6; switchRow++) {
            row(rows, switchRow).findViewById(R.id.ib_radiobutton).performClick();
        }
        // The price row offers its ranges as separate buttons; price_1 is the one checked here.
        assertTrue(TestShop.texts(row(rows, 7)).contains("1–40 €"));
        row(rows, 7).findViewById(R.id.price_1).performClick();
        // All the picks together leave one product.
        assertEquals("[214]", search(filter).toString());
    }

    @Test
    public void turnedResultsShowOneList() throws Exception {
        TestShop.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FilterResultsActivity.class)
                .putExtra(FilterActivity.FILTER_CRITERIA, new Filter());
        ActivityController<FilterResultsActivity> results = Robolectric.buildActivity(FilterResultsActivity.class, intent).setup();
        // Answers are awaited before and after the recreate so both loads have finished before the
        // container is counted.
        TestShop.waitForAnswers();
        results.recreate();
        TestShop.waitForAnswers();
        // One child means the recreated screen did not add a second list on top of the restored
        // one.
        assertEquals(1, ((ViewGroup) results.get().findViewById(R.id.fragment_container)).getChildCount());
    }

    private static View row(ListView list, int position) {
        TestShop.waitFor(() -> true); // a frame: the list lays out its rows again
        // Child views are numbered from the first visible row, so the position is made relative to
        // it.
        View shown = list.getChildAt(position - list.getFirstVisiblePosition());
        // A row off screen has no child view, so one is built by the adapter instead, not attached
        // to the list.
        return shown != null ? shown : list.getAdapter().getView(position, null, list);
    }

    /** Starts the option list the filter screen asked for, once the server's options are shown. */
    private static DetailFilterActivity open(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // Fails early if the tap started some other screen.
        assertEquals(DetailFilterActivity.class.getName(), next.getComponent().getClassName());
        DetailFilterActivity detail = Robolectric.buildActivity(DetailFilterActivity.class, next).setup().get();
        ListView items = (ListView) detail.findViewById(R.id.lv_items);
        // The adapter is set only once the server's options are shown.
        TestShop.waitFor(() -> items.getAdapter() != null);
        return detail;
    }

    /** Picks the option in the list; returns the next level's list when one opens. */
    private static DetailFilterActivity pick(Activity from, String name) {
        // A list already open is used as is; otherwise the list that from started is opened first.
        DetailFilterActivity detail = from instanceof DetailFilterActivity ? (DetailFilterActivity) from : open(from);
        ListView items = (ListView) detail.findViewById(R.id.lv_items);
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (name.equals(((FilterResult) items.getAdapter().getItem(i)).getName())) {
                items.performItemClick(row(items, i), i, i);
                // A list that finishes on the pick has no deeper level; otherwise it started the
                // next level, which is opened and returned.
                return detail.isFinishing() ? detail : open(detail);
            }
        }
        // Reached when no option's name matches exactly.
        throw new AssertionError(name + " is not offered");
    }

    /** Hands a finished list's result to the screen that started it. */
    private static void giveBack(Activity to, Activity finished) {
        assertTrue(finished.isFinishing());
        // The finished list's own intent is passed as the request, with its result code and data.
        shadowOf(to).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    private static List<Integer> search(FilterActivity filter) {
        filter.findViewById(R.id.bt_search).performClick();
        FilterResultsActivity results = Robolectric.buildActivity(FilterResultsActivity.class,
                shadowOf(filter).getNextStartedActivity()).setup().get();
        StaggeredGridView grid = (StaggeredGridView) results.findViewById(R.id.grid_view);
        // An adapter with no footer left means the results have arrived.
        TestShop.waitFor(() -> grid.getAdapter() != null && grid.getFooterViewsCount() == 0);
        return OffersTabTest.ids(grid);
    }
}

/*
 * Checks free-text search: after the woman's gender is chosen, a query submitted in MainActivity's
 * search view starts FilterResultsActivity. That screen's first page must hold only the matching
 * products of that gender. titles is shared with SearchTabTest for reading product titles from a
 * results adapter.
 */
package com.jalvobex.fashion;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.SearchView;
import android.widget.ListAdapter;

import com.etsy.android.grid.StaggeredGridView;
import com.jalvobex.fashion.activities.main.MainActivity;
import com.jalvobex.fashion.activities.others.SelectGenderActivity;
import com.jalvobex.fashion.activities.products.FilterResultsActivity;
import com.jalvobex.fashion.model.Product;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Job: free-text search from the main screen's search view opens the results grid for the term. */
@RunWith(RobolectricTestRunner.class)
public class TextSearchTest {

    @Test
    public void searchViewShowsOnlyProductsOfTheTermForTheGender() throws Exception {
        TestShop.start();
        SelectGenderActivity gender = Robolectric.buildActivity(SelectGenderActivity.class).setup().get();
        shadowOf(gender).getNextStartedActivity(); // the onboarding
        gender.findViewById(R.id.bt_gender_woman).performClick();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(gender).getNextStartedActivity()).setup().get();

        ((SearchView) main.findViewById(R.id.search_view)).setQuery("leather", true);

        // setQuery with submit set to true fires the search at once, so the started intent can be
        // read right away.
        Intent results = shadowOf(main).getNextStartedActivity();
        assertEquals(FilterResultsActivity.class.getName(), results.getComponent().getClassName());
        FilterResultsActivity activity = Robolectric.buildActivity(FilterResultsActivity.class, results).setup().get();
        StaggeredGridView grid = (StaggeredGridView) activity.findViewById(R.id.grid_view);
        // The loading footer is removed once the page's answer is handled, so zero footers means
        // the results are in.
        TestShop.waitFor(() -> grid.getFooterViewsCount() == 0);
        // The exact list in order: both titles hold the term, and no other product may appear.
        assertEquals(Arrays.asList("Leather sandals", "Leather tote bag"), titles(grid.getAdapter()));
    }

    static List<String> titles(ListAdapter adapter) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Items that are not a Product, such as header or footer entries or null, are skipped
            // rather than cast.
            if (adapter.getItem(i) instanceof Product) {
                titles.add(((Product) adapter.getItem(i)).getTitle());
            }
        }
        return titles;
    }
}

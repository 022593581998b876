/*
 * Starts from the gender screen and checks that MainActivity's products grid and search-tab
 * categories follow the chosen gender. shows() tests the first product and the first category, and
 * each switch is awaited until both lists show the new gender's first entries. The second test
 * taps an old category mid-switch to check that it opens no results.
 */
package com.jalvobex.fashion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.GridView;

import com.etsy.android.grid.StaggeredGridView;
import com.jalvobex.fashion.activities.main.MainActivity;
import com.jalvobex.fashion.activities.others.SelectGenderActivity;
import com.jalvobex.fashion.activities.products.FilterResultsActivity;
import com.jalvobex.fashion.model.CustomCategory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job: switching gender in the drawer or in the search tab reloads products and categories for it. */
@RunWith(RobolectricTestRunner.class)
public class GenderSwitchTest {

    @Test
    public void drawerAndSearchTabSwitchesReloadProductsAndCategories() throws Exception {
        TestShop.start();
        SelectGenderActivity gender = Robolectric.buildActivity(SelectGenderActivity.class).setup().get();
        // Dropping the onboarding intent leaves the woman button's intent as the next one.
        shadowOf(gender).getNextStartedActivity(); // the onboarding
        gender.findViewById(R.id.bt_gender_woman).performClick();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(gender).getNextStartedActivity()).setup().get();
        StaggeredGridView products = (StaggeredGridView) main.findViewById(R.id.grid_view);
        GridView categories = (GridView) main.findViewById(R.id.search_gv_categories);
        TestShop.waitFor(() -> shows(products, categories, "Striped cotton T-shirt", "Dresses under 60"));

        // This man button is the drawer's; the search tab has its own pair, used below.
        main.findViewById(R.id.bt_man).performClick();
        TestShop.waitFor(() -> shows(products, categories, "Pocket T-shirt", "Sneakers"));
        // The counts are checked once the first entries match: ten men's products and four
        // categories.
        assertEquals(10, TextSearchTest.titles(products.getAdapter()).size());
        assertEquals(4, categories.getAdapter().getCount());

        main.findViewById(R.id.search_bt_female).performClick();
        TestShop.waitFor(() -> shows(products, categories, "Striped cotton T-shirt", "Dresses under 60"));
        // Back on female, the categories return to six.
        assertEquals(6, categories.getAdapter().getCount());
    }

    @Test
    public void aTapOnTheOldCategoriesWhileTheNewGendersLoadOpensNothing() throws Exception {
        TestShop.start();
        SelectGenderActivity gender = Robolectric.buildActivity(SelectGenderActivity.class).setup().get();
        gender.findViewById(R.id.bt_gender_woman).performClick();
        // MainActivity is built with a plain intent here, unlike the first test, and still shows
        // the women's lists.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        StaggeredGridView products = (StaggeredGridView) main.findViewById(R.id.grid_view);
        GridView categories = (GridView) main.findViewById(R.id.search_gv_categories);
        TestShop.waitFor(() -> shows(products, categories, "Striped cotton T-shirt", "Dresses under 60"));

        // The male tap starts the reload, and the category tap follows with no wait in between.
        main.findViewById(R.id.search_bt_male).performClick();
        categories.performItemClick(null, 0, 0);
        // The stale tap queued no FilterResultsActivity intent.
        assertNull(ProductDetailsTest.started(main, FilterResultsActivity.class));
        TestShop.waitFor(() -> shows(products, categories, "Pocket T-shirt", "Sneakers"));
    }

    /** Whether the first product and the first category shown are these. */
    private static boolean shows(StaggeredGridView products, GridView categories, String product, String category) {
        // indexOf is 0 only when the product comes first; the adapter checks cover categories that
        // have not loaded yet.
        return TextSearchTest.titles(products.getAdapter()).indexOf(product) == 0 && categories.getAdapter() != null
                && categories.getAdapter().getCount() > 0
                && ((CustomCategory) categories.getAdapter().getItem(0)).getName().equals(category);
    }
}

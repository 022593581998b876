/*
 * Exercises FilterActivity against TestShop. Each criterion row opens a DetailFilterActivity,
 * nested for the category levels, and the helpers carry its answer back by hand with Robolectric's
 * receiveResult. The price RangeBar and the toggle rows are driven on the filter screen itself.
 * results() then taps search and reads the product titles of the FilterResultsActivity it opens.
 * Setup waits until the range bar shows, since the tests read its bounds.
 */
package com.jalvobex.fashion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.appyvet.rangebar.RangeBar;
import com.etsy.android.grid.StaggeredGridView;
import com.google.gson.Gson;
import com.jalvobex.fashion.activities.products.DetailFilterActivity;
import com.jalvobex.fashion.activities.products.DetailFilterAdapter;
import com.jalvobex.fashion.activities.products.FilterActivity;
import com.jalvobex.fashion.activities.products.FilterResultsActivity;
import com.jalvobex.fashion.model.Filter;
import com.jalvobex.fashion.model.FilterResult;
import com.jalvobex.fashion.model.Product;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** Job: the filter screen, its option lists, toggles and price range, and the search with it. */
@RunWith(RobolectricTestRunner.class)
public class FilterTest {

    /**
     * Rebuilt by setUp for each test; one test replaces it with a screen started from a preset
     * Filter.
     */
    private FilterActivity filter;
    private ListView criteria;

    @Before
    public void setUp() throws Exception {
        TestShop.start();
        filter = Robolectric.buildActivity(FilterActivity.class).setup().get();
        criteria = filter.findViewById(R.id.lv_filter);
        TestShop.waitFor(() -> rangeBar().isShown());
    }

    private RangeBar rangeBar() {
        return filter.findViewById(R.id.search_rangebar);
    }

    private View row(int position) {
        // Idling the main looper first lets the list lay out rows for the latest data.
        shadowOf(Looper.getMainLooper()).idle();
        // ListView keeps children only for visible rows, so the adapter position is shifted by the
        // first visible one.
        return criteria.getChildAt(position - criteria.getFirstVisiblePosition());
    }

    private String rowText(int position) {
        return ((TextView) row(position).findViewById(R.id.tv_option)).getText().toString();
    }

    /** Taps a criterion and opens the option list it starts. */
    private DetailFilterActivity open(int position) {
        row(position).findViewById(R.id.tv_option).performClick();
        return options(filter);
    }

    private static DetailFilterActivity options(Activity from) {
        // started() skips other queued intents to find the options screen, and the wait ensures
        // rows are laid out before a caller reads them.
        Intent intent = ProductDetailsTest.started(from, DetailFilterActivity.class);
        DetailFilterActivity options = Robolectric.buildActivity(DetailFilterActivity.class, intent).setup().get();
        ListView list = options.findViewById(R.id.lv_items);
        TestShop.waitFor(() -> list.isShown() && list.getChildCount() > 0);
        return options;
    }

    private static ListView list(Activity options) {
        return options.findViewById(R.id.lv_items);
    }

    /** Taps the option of that name and hands its screen's answer back to the one that opened it. */
    private static void pick(DetailFilterActivity options, String name, Activity opener) {
        ListView list = list(options);
        // A null name taps nothing and only forwards the result of a screen that is already
        // finishing, which moves a choice one level up the category chain.
        boolean found = name == null;
        for (int i = 0; !found && i < list.getChildCount(); i++) {
            if (TestShop.texts(list.getChildAt(i)).get(0).equals(name)) {
                list.performItemClick(list.getChildAt(i), i, i);
                found = true;
            }
        }
        assertTrue("no option " + name, found);
        // Activities built by hand get no results passed between them, so a finished options
        // screen's code and data are handed to the opener, and the looper is idled so the work
        // this posts runs.
        if (options.isFinishing()) {
            shadowOf(opener).receiveResult(new Intent(opener, DetailFilterActivity.class),
                    shadowOf(options).getResultCode(), shadowOf(options).getResultIntent());
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private List<String> results() {
        filter.findViewById(R.id.bt_search).performClick();
        Intent intent = ProductDetailsTest.started(filter, FilterResultsActivity.class);
        Activity results = Robolectric.buildActivity(FilterResultsActivity.class, intent).setup().get();
        StaggeredGridView grid = results.findViewById(R.id.grid_view);
        // The footer is gone once loading has finished, so the adapter then holds only products.
        TestShop.waitFor(() -> grid.getFooterViewsCount() == 0);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            titles.add(((Product) grid.getAdapter().getItem(i)).getTitle());
        }
        return titles;
    }

    @Test
    public void criteriaPickedFromTheServersListsNarrowTheSearch() {
        DetailFilterActivity level1 = open(0);
        // Each option row yields its name and then its count, so items 2 and 3 belong to the
        // second option.
        assertEquals(List.of("Shoes", "7 productos"), TestShop.texts(list(level1)).subList(2, 4));
        pick(level1, "Clothing", null);
        // Picking a category with subcategories finishes nothing and starts the next level, which
        // is why the opener is null.
        DetailFilterActivity level2 = options(level1);
        assertEquals("Todo en Clothing", TestShop.texts(list(level2)).get(0));
        pick(level2, "Tops", null);
        DetailFilterActivity level3 = options(level2);
        // Knitwear is a leaf, so level 3 finishes and its result goes to level 2, then up through
        // level 1 to the filter.
        pick(level3, "Knitwear", level2);
        pick(level2, null, level1);
        pick(level1, null, filter);
        assertEquals("Knitwear", rowText(0));

        DetailFilterActivity colours = open(1);
        ((EditText) colours.findViewById(R.id.et_search)).setText("av");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("Navy", "1 productos"), TestShop.texts(list(colours)));
        GradientDrawable swatch = (GradientDrawable) ((ImageButton) list(colours).getChildAt(0)
                .findViewById(R.id.bt_select)).getDrawable();
        // The swatch is filled with the colour's hex value from the shop data.
        assertEquals(0xFF1A237E, swatch.getColor().getDefaultColor());
        pick(colours, "Navy", filter);
        pick(open(2), "Tessaro", filter);
        DetailFilterActivity shops = open(3);
        assertEquals(List.of("Atelier Sur", "1 productos"), TestShop.texts(list(shops)));
        pick(shops, "Atelier Sur", filter);
        // Rows 4 and 5 are the discount and free shipping toggles, set here through their radio
        // buttons.
        row(4).findViewById(R.id.ib_radiobutton).performClick();
        row(5).findViewById(R.id.ib_radiobutton).performClick();

        assertEquals(List.of("Knitwear", "Navy", "Tessaro", "Atelier Sur"),
                List.of(rowText(0), rowText(1), rowText(2), rowText(3)));
        // All six criteria together leave a single product.
        assertEquals(List.of("Wool blend jumper"), results());
    }

    @Test
    public void theAllEntryOfACategoryDropsAThirdLevelChosenEarlier() {
        // a filter as a custom category hands it on from its results: the third level only, knitwear
        Filter knitwear = new Filter();
        knitwear.getThirdCategory().setOptionSelectedId("113");
        filter = Robolectric.buildActivity(FilterActivity.class, new Intent().putExtra(FilterActivity.FILTER_CRITERIA, knitwear))
                .setup().get();
        criteria = filter.findViewById(R.id.lv_filter);
        TestShop.waitFor(() -> rangeBar().isShown());
        DetailFilterActivity level1 = open(0);
        pick(level1, "Clothing", null);
        DetailFilterActivity level2 = options(level1);
        pick(level2, "Tops", null);
        DetailFilterActivity level3 = options(level2);
        pick(level3, "Todo en Tops", level2);
        pick(level2, null, level1);
        pick(level1, null, filter);
        // the tops within the bar's range, which the knitwear's prices set: the overshirt too
        assertEquals(List.of("Wool blend jumper", "Cashmere cardigan", "Merino crew jumper", "Wool overshirt"), results());
    }

    @Test
    public void aColourWhoseHexLacksItsHashShowsAWhiteSwatch() {
        FilterResult olive = new Gson().fromJson("{\"id\": 7, \"name\": \"Olive\", \"count\": 1, \"hex_color\": \"808000\"}",
                FilterResult.class);
        // getView with no recycled view builds a row directly, without opening an options screen.
        View row = new DetailFilterAdapter(filter, List.of(olive), FilterActivity.FILTER_COLOR_REQUEST).getView(0, null, criteria);
        GradientDrawable swatch = (GradientDrawable) ((ImageButton) row.findViewById(R.id.bt_select)).getDrawable();
        // "808000" has no leading #, and the swatch falls back to white.
        assertEquals(Color.WHITE, swatch.getColor().getDefaultColor());
    }

    @Test
    public void turnedResultsShowOneList() {
        filter.findViewById(R.id.bt_search).performClick();
        Intent intent = ProductDetailsTest.started(filter, FilterResultsActivity.class);
        ActivityController<FilterResultsActivity> results = Robolectric.buildActivity(FilterResultsActivity.class, intent).setup();
        TestShop.waitFor(() -> ((StaggeredGridView) results.get().findViewById(R.id.grid_view)).getFooterViewsCount() == 0);
        // recreate rebuilds the results screen, as a rotation does, and the wait covers its second
        // load.
        results.recreate();
        TestShop.waitFor(() -> ((StaggeredGridView) results.get().findViewById(R.id.grid_view)).getFooterViewsCount() == 0);
        // One child in the container means the rebuilt screen shows a single list, not a new one
        // beside the kept one.
        assertEquals(1, ((ViewGroup) results.get().findViewById(R.id.fragment_container)).getChildCount());
    }

    @Test
    public void priceRangeHasTheServersBoundsAndLimitsTheSearch() {
        TextView left = filter.findViewById(R.id.filter_left_range);
        TextView right = filter.findViewById(R.id.filter_right_range);
        // The left label starts at the lower bound, 12 €.
        assertEquals("12 €", left.getText().toString());
        rangeBar().setRangePinsByValue(12, 22);
        // The pins are moved by value, here 12 to 22, and the labels follow.
        assertEquals("22 €", right.getText().toString());
        // Five products fall within 12 to 22 €.
        assertEquals(List.of("Striped cotton T-shirt", "Braided belt", "Denim cap", "Pocket T-shirt", "Baseball cap"), results());
    }

    @Test
    public void aPriceSelectionBelowTheNewBoundsMovesToTheirStart() {
        TextView left = filter.findViewById(R.id.filter_left_range);
        TextView right = filter.findViewById(R.id.filter_right_range);
        // Both pins start at 12, below the bounds that free shipping brings.
        rangeBar().setRangePinsByValue(12, 12);
        // free shipping: the cheapest such product costs 14.95
        row(5).findViewById(R.id.ib_radiobutton).performClick();
        TestShop.waitFor(() -> rangeBar().isShown());
        // The new lower bound 14.95 shows as "14 €" in whole euros, and both pins moved to it.
        assertEquals(List.of("14 €", "14 €"), List.of(left.getText().toString(), right.getText().toString()));
    }

    @Test
    public void tappingASetCriterionClearsItAndCleanClearsAll() {
        DetailFilterActivity level1 = open(0);
        pick(level1, "Shoes", null);
        DetailFilterActivity level2 = options(level1);
        pick(level2, "Todo en Shoes", level1);
        pick(level1, null, filter);
        assertEquals("Shoes", rowText(0));
        // the bar comes back with Shoes' bounds before the next tap, as a user sees it
        TestShop.waitFor(() -> rangeBar().isShown());
        // Tapping a set criterion's text clears it in place instead of reopening its list.
        row(0).findViewById(R.id.tv_option).performClick();
        assertNull(shadowOf(filter).getNextStartedActivity());
        assertEquals("Categoría", rowText(0));
        TestShop.waitFor(() -> rangeBar().isShown());

        TextView left = filter.findViewById(R.id.filter_left_range);
        TextView right = filter.findViewById(R.id.filter_right_range);
        // The discount row toggles from a tap on its text as well as from its radio button.
        row(4).findViewById(R.id.tv_option).performClick();
        // the brands are asked within the bar's range, so the discounted products' bounds first
        TestShop.waitFor(() -> "27 €".equals(left.getText().toString()));
        pick(open(2), "Ferrant", filter);
        // the bar narrows to the bounds of Ferrant's prices
        TestShop.waitFor(() -> "35 €".equals(left.getText().toString()));
        // Clean resets the toggles, the chosen criteria and the range together.
        filter.findViewById(R.id.bt_clean).performClick();
        TestShop.waitFor(() -> rangeBar().isShown());
        assertEquals(R.drawable.ic_radiobutton_unchecked,
                shadowOf(((ImageButton) row(4).findViewById(R.id.ib_radiobutton)).getDrawable()).getCreatedFromResId());
        // the new bounds whole, not the last selection within them
        assertEquals(List.of("12 €", "149 €"), List.of(left.getText().toString(), right.getText().toString()));
        // With everything cleared, the search returns ten products.
        assertEquals(10, results().size());
    }
}

/*
 * Drives the search tab end to end with Robolectric against the shared test shop server. The
 * woman's gender is chosen and the main screen's second tab is tapped. The category grid is then
 * checked and tapped to open FilterResultsActivity. Helpers build the main screen, open a
 * category's results and read names from adapters. They wait on the main looper through
 * TestShop.waitFor because the server's answers are handled there asynchronously. Each test begins
 * with TestShop.start, so earlier tests leave no server data or session behind.
 */
package com.jalvobex.fashion;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TabHost;

import com.etsy.android.grid.StaggeredGridView;
import com.jalvobex.fashion.activities.main.MainActivity;
import com.jalvobex.fashion.activities.others.SelectGenderActivity;
import com.jalvobex.fashion.activities.products.FilterResultsActivity;
import com.jalvobex.fashion.model.CustomCategory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Job: the search tab lists the gender's custom categories; tapping one opens its matching products. */
@RunWith(RobolectricTestRunner.class)
public class SearchTabTest {

    @Test
    public void categoriesOfTheGenderOpenTheirMatchingProducts() throws Exception {
        TestShop.start();
        SelectGenderActivity gender = Robolectric.buildActivity(SelectGenderActivity.class).setup().get();
        shadowOf(gender).getNextStartedActivity(); // the onboarding
        gender.findViewById(R.id.bt_gender_woman).performClick();
        // Built from the intent the gender click started, which is read after the onboarding
        // intent has been consumed above.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(gender).getNextStartedActivity()).setup().get();
        ((TabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(1).performClick();

        GridView grid = (GridView) main.findViewById(R.id.search_gv_categories);
        // The categories arrive asynchronously, so the adapter stays null until their answer has
        // been handled on the main looper.
        TestShop.waitFor(() -> grid.getAdapter() != null);
        // The order is the adapter's positions, and the calls below tap by them: 1 is the
        // free-shipping shoes, 0 the dresses under 60, 5 the dresses from 100 and 4 our picks.
        assertEquals(Arrays.asList("Dresses under 60", "Shoes with free shipping", "Black evening dresses", "On sale",
                "Our picks", "Dresses from 100"), names(grid.getAdapter()));

        // a free-shipping flag: the String the server sends
        assertEquals(Arrays.asList("Suede ankle boots"), results(main, grid, 1));
        // a price range: the dresses up to 60
        assertEquals(Arrays.asList("Floral day dress"), results(main, grid, 0));
        // only a minimum price: the dresses from 100
        assertEquals(Arrays.asList("Satin evening dress"), results(main, grid, 5));
        // type selected: only the featured products, 12 on two pages, not the 16 of the gender
        StaggeredGridView picks = open(main, grid, 4);
        // Each dragUp moves the content by most of the grid's height; six reach the end of the
        // first page, where the grid asks for the next one.
        for (int i = 0; i < 6; i++) {
            StartTest.dragUp(picks);
        }
        // Waiting for at least 12 and then asserting exactly 12 makes a result holding all 16 of
        // the gender's products fail rather than pass.
        TestShop.waitFor(() -> TextSearchTest.titles(picks.getAdapter()).size() >= 12);
        assertEquals(12, TextSearchTest.titles(picks.getAdapter()).size());
    }

    @Test
    public void categoriesStayShownAfterARotation() throws Exception {
        // The categories are loaded before the recreate, so the test checks that the new activity
        // shows them again.
        ActivityController<MainActivity> main = womansMainWithItsCategories();

        main.recreate();
        // Looked up again because recreate builds a new activity; the old grid belongs to the
        // destroyed one.
        GridView rotated = (GridView) main.get().findViewById(R.id.search_gv_categories);
        // 6 is the woman's category count asserted in the first test.
        TestShop.waitFor(() -> rotated.getAdapter() != null && rotated.getAdapter().getCount() == 6);
    }

    @Test
    public void aFailedCategoriesAnswerArrivingAfterTheScreenClosedIsDropped() throws Exception {
        ActivityController<MainActivity> main = womansMainWithItsCategories();

        // With the server stopped, the request started by the male button fails, and the screen is
        // destroyed before that failure is handled.
        TestShop.offline();
        main.get().findViewById(R.id.search_bt_male).performClick();
        main.pause().stop().destroy();
        long closed = System.currentTimeMillis();
        // There is no assertion: the test passes if handling the late failure while the looper
        // runs for a second after closing throws nothing.
        TestShop.waitFor(() -> System.currentTimeMillis() > closed + 1000);
    }

    /** The main screen after the gender choice "woman", once the search tab has its categories. */
    private static ActivityController<MainActivity> womansMainWithItsCategories() throws Exception {
        // Unlike the first test, the intents the gender screen starts are left unread, and
        // MainActivity is built without them.
        TestShop.start();
        SelectGenderActivity gender = Robolectric.buildActivity(SelectGenderActivity.class).setup().get();
        gender.findViewById(R.id.bt_gender_woman).performClick();
        // The controller is returned, not only the activity, so callers can recreate it or drive
        // it through pause, stop and destroy.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        GridView grid = (GridView) main.get().findViewById(R.id.search_gv_categories);
        TestShop.waitFor(() -> grid.getAdapter() != null);
        return main;
    }

    private static List<String> results(MainActivity main, GridView grid, int position) {
        return TextSearchTest.titles(open(main, grid, position).getAdapter());
    }

    /** Taps the category and gives the grid of its results, once the first page is shown. */
    private static StaggeredGridView open(MainActivity main, GridView grid, int position) {
        // Passes no view and the position as the id, so this works only while the grid's click
        // listener needs neither a real view nor a distinct id.
        grid.performItemClick(null, position, position);
        // The results screen is built from the intent MainActivity started on the tap.
        FilterResultsActivity results = Robolectric.buildActivity(FilterResultsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        StaggeredGridView products = (StaggeredGridView) results.findViewById(R.id.grid_view);
        // The loading footer goes away once a page's answer has been handled, so zero footers
        // means the first page is in.
        TestShop.waitFor(() -> products.getFooterViewsCount() == 0);
        return products;
    }

    private static List<String> names(ListAdapter adapter) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Every item is cast to CustomCategory; an adapter holding any other type would throw
            // ClassCastException here.
            names.add(((CustomCategory) adapter.getItem(i)).getName());
        }
        return names;
    }
}

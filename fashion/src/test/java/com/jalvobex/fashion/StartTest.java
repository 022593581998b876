/*
 * Covers the first-run flow and the product grid with Robolectric against the shared test shop. It
 * tests the launcher's onboarding and the gender choice that stores the gender and opens
 * MainActivity. It also tests the featured products tab with its paging and rotation, the empty
 * and failed results pages, and the price of a product with none set. Tests drive views directly,
 * read what is shown through TestShop.texts and wait for the server's answers with
 * TestShop.waitFor on the main looper. dragUp is shared with SearchTabTest to make a grid reach
 * its end and ask for the next page.
 */
package com.jalvobex.fashion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.etsy.android.grid.StaggeredGridView;
import com.jalvobex.fashion.activities.main.MainActivity;
import com.jalvobex.fashion.activities.main.ProductsAdapter;
import com.jalvobex.fashion.activities.others.OnBoardingActivity;
import com.jalvobex.fashion.activities.others.SelectGenderActivity;
import com.jalvobex.fashion.activities.products.FilterResultsActivity;
import com.jalvobex.fashion.model.Filter;
import com.jalvobex.fashion.model.Product;
import com.jalvobex.fashion.session.Preferences;
import com.jalvobex.fashion.session.Session;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** The start: onboarding once over the launcher, the gender choice, and the products tab. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        TestShop.start();
    }

    @Test
    public void onboardingShowsOnceOverTheLauncher() {
        // On a first run the launcher starts the onboarding at once, before any gender is chosen.
        SelectGenderActivity launcher = Robolectric.buildActivity(SelectGenderActivity.class).setup().get();
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        assertEquals(OnBoardingActivity.class.getName(), intent.getComponent().getClassName());

        OnBoardingActivity onBoarding = Robolectric.buildActivity(OnBoardingActivity.class, intent).setup().get();
        TextView next = (TextView) onBoarding.findViewById(R.id.tv_next);
        String[] titles = onBoarding.getResources().getStringArray(R.array.on_boarding_titles);
        // Three pages: the first two show the next label, the last shows start, and clicking start
        // finishes the onboarding.
        for (int page = 0; page < 3; page++) {
            assertEquals(titles[page], ((TextView) onBoarding.findViewById(R.id.tv_ob_title)).getText().toString());
            assertEquals(onBoarding.getString(page < 2 ? R.string.next : R.string.start), next.getText().toString());
            next.performClick();
        }
        assertTrue(onBoarding.isFinishing());

        // A second launcher starts nothing, so the shown onboarding is remembered across launches
        // within the test's app state.
        SelectGenderActivity again = Robolectric.buildActivity(SelectGenderActivity.class).setup().get();
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void choosingAGenderStoresItAndOpensMainOnProducts() {
        SelectGenderActivity launcher = Robolectric.buildActivity(SelectGenderActivity.class).setup().get();
        // Consumes the onboarding intent, so the next one read is the one the gender click
        // started.
        shadowOf(launcher).getNextStartedActivity();
        launcher.findViewById(R.id.bt_gender_man).performClick();

        assertEquals("male", Session.getCurrentSession(launcher).getPreferences().get(Preferences.StringId.GENDER_FILTER));
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // The gender screen finishes itself after opening the main screen.
        assertTrue(launcher.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Page 0 of the pager is the products tab.
        assertEquals(0, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
        StaggeredGridView grid = (StaggeredGridView) main.findViewById(R.id.grid_view);
        // The men's products appear and the Linen shirt does not, so the grid holds only what the
        // request for the stored gender returned.
        TestShop.waitFor(() -> TestShop.texts(grid).contains("Pocket T-shirt"));
        assertTrue(TestShop.texts(grid).contains("Oxford shirt"));
        assertTrue(!TestShop.texts(grid).contains("Linen shirt"));
    }

    @Test
    public void productsTabShowsTheGendersFeaturedProductsAndTheNextPageAtTheEnd() {
        SelectGenderActivity launcher = Robolectric.buildActivity(SelectGenderActivity.class).setup().get();
        // Neither started intent is read here; MainActivity is built without one after the woman
        // button was clicked.
        launcher.findViewById(R.id.bt_gender_woman).performClick();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        StaggeredGridView grid = (StaggeredGridView) main.findViewById(R.id.grid_view);
        // The adapter count includes header and footer views (countProducts takes them off), so
        // this passes once the first page has been added.
        TestShop.waitFor(() -> grid.getAdapter().getCount() > 10);

        // the first card: name, price, old price and discount of product 101 (19.95, was 24.95)
        List<String> card = TestShop.texts(grid.getChildAt(grid.getHeaderViewsCount()));
        // The card is the child right after the headers, which shows the page's first product.
        assertTrue(card.toString(), card.contains("Striped cotton T-shirt"));
        // Both decimal separators are accepted, so the check holds whichever one the price
        // formatting uses.
        assertTrue(card.toString(), card.stream().anyMatch(t -> t.contains("19,95") || t.contains("19.95")));
        assertTrue(card.toString(), card.stream().anyMatch(t -> t.contains("24,95") || t.contains("24.95")));
        // The discount is 5.00 off 24.95, about 0.2004, shown as 20%.
        assertTrue(card.toString(), card.stream().anyMatch(t -> t.contains("20%")));

        // scrolled to the end, the grid asks for page 2, which holds the last two featured products
        int loaded = countProducts(grid);
        // The first page holds 10 products; the other two of the 12 featured ones come on page 2.
        assertEquals(10, loaded);
        // Each dragUp moves the content by most of the grid's height; six of them reach the last
        // row, where the grid asks for page 2.
        for (int i = 0; i < 6; i++) {
            dragUp(grid);
        }
        // 10 from page 1 plus the 2 of page 2.
        TestShop.waitFor(() -> countProducts(grid) == 12);
    }

    @Test
    public void productsLoadAgainAfterARotation() {
        SelectGenderActivity launcher = Robolectric.buildActivity(SelectGenderActivity.class).setup().get();
        launcher.findViewById(R.id.bt_gender_woman).performClick();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        StaggeredGridView grid = (StaggeredGridView) main.get().findViewById(R.id.grid_view);
        TestShop.waitFor(() -> countProducts(grid) == 10);

        // recreate destroys the activity and builds a new one, as a rotation does, so the grid
        // must be looked up again in the new activity.
        main.recreate();
        StaggeredGridView rotated = (StaggeredGridView) main.get().findViewById(R.id.grid_view);
        // Again exactly 10: the first page is shown once after the rotation, neither lost nor
        // doubled.
        TestShop.waitFor(() -> countProducts(rotated) == 10);
    }

    @Test
    public void productsWithNoResultsShowThePlaceholder() {
        // A filter whose only term matches nothing, so the server answers an empty page.
        Filter filter = new Filter();
        filter.setTerm("no such product");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FilterResultsActivity.class);
        intent.putExtra("FILTER_CRITERIA", filter);
        FilterResultsActivity results = Robolectric.buildActivity(FilterResultsActivity.class, intent).setup().get();
        View placeholder = results.findViewById(R.id.emptyContentContainer);
        // With no results the placeholder turns visible and the grid is removed from layout (GONE,
        // not INVISIBLE).
        TestShop.waitFor(() -> placeholder.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, results.findViewById(R.id.grid_view).getVisibility());
    }

    @Test
    public void aFailedPageShowsTheErrorAndTakesTheLoadingFooterAway() {
        // The server is stopped before the screen asks for its first page, so that request fails.
        TestShop.offline();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FilterResultsActivity.class);
        intent.putExtra("FILTER_CRITERIA", new Filter());
        FilterResultsActivity results = Robolectric.buildActivity(FilterResultsActivity.class, intent).setup().get();
        TestShop.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(results.getString(R.string.error_message_internet_connection), ShadowToast.getTextOfLatestToast());
        // Zero footers: the loading footer added for the request is removed again when it fails.
        assertEquals(0, ((StaggeredGridView) results.findViewById(R.id.grid_view)).getFooterViewsCount());
    }

    @Test
    public void aProductWithoutAnyPriceShowsAZeroPrice() {
        // Only the image URL is set; every price stays at its default.
        Product product = new Product();
        product.setImageMediumUrl("http://localhost/product.png");
        // The first two constructor arguments are null; getView for this row runs without them.
        ProductsAdapter adapter = new ProductsAdapter(null, null, RuntimeEnvironment.getApplication(),
                Arrays.asList(product));
        View row = adapter.getView(0, null, new FrameLayout(RuntimeEnvironment.getApplication()));
        // A missing price is shown as 0 followed by a space and the euro sign, not as empty text.
        assertEquals("0 €", ((TextView) row.findViewById(R.id.tv_current_price)).getText().toString());
    }

    /** The user's finger drags the grid's content up by most of its height. */
    static void dragUp(View view) {
        // All events share one down time, as a single gesture's events do; the event times step by
        // 10 ms.
        long time = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        // The touch starts in the horizontal middle, 5 px above the bottom edge.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, view.getHeight() - 5, 0));
        for (int step = 1; step <= 10; step++) {
            // Ten moves cover the height minus 10 px in equal tenths: for a 1000 px view y goes
            // 896, 797 and so on down to 5, where the up event lands.
            float y = view.getHeight() - 5 - step * (view.getHeight() - 10) / 10f;
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 10, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 200, MotionEvent.ACTION_UP, x, 5, 0));
        // An already-true condition still runs the main looper once for 20 ms, so the scroll and
        // any page request it caused get handled.
        TestShop.waitFor(() -> true);
    }

    private static int countProducts(StaggeredGridView grid) {
        // The adapter count includes header and footer views, so both are taken off; otherwise the
        // loading footer shown during a request would be counted as a product.
        return grid.getAdapter().getCount() - grid.getHeaderViewsCount() - grid.getFooterViewsCount();
    }
}

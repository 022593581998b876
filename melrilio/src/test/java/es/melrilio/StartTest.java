/*
 * Covers the app's start against the test shop. On a first start the main screen queues the
 * onboarding and the gender choice, and the tests run both through to the next main screen. With a
 * gender chosen, the main screen's four grids load products, offers, catalogs and favourites, and
 * scrolling to the end pages in more products. Other tests check failures and teardown while
 * answers are pending, a recreated screen, a missing device id, a priceless product and the login.
 * grid finds a tab's grid by fragment type, ids reads item ids from an adapter, and dragUp scrolls
 * with touch events.
 */
package es.melrilio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.etsy.android.grid.StaggeredGridView;

import es.melrilio.activities.login.LoginActivity;
import es.melrilio.activities.main.MainActivity;
import es.melrilio.activities.main.ProductsAdapter;
import es.melrilio.activities.main.ShowCatalogsListFragment;
import es.melrilio.activities.main.ShowFavoritesListFragment;
import es.melrilio.activities.main.ShowOffersListFragment;
import es.melrilio.activities.main.ShowProductsListFragment;
import es.melrilio.activities.others.OnBoardingActivity;
import es.melrilio.activities.others.SelectGenderActivity;
import es.melrilio.model.Gender;
import es.melrilio.model.Item;
import es.melrilio.model.Product;
import es.melrilio.session.Session;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The start: onboarding and the gender choice on the first start, Main's tabs from the shop, and the login screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        // Every test starts from a fresh test shop.
        TestShop.start();
    }

    @Test
    public void firstStartShowsOnboardingThenTheGenderChoiceThenMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the latest started activity comes first: the onboarding, on top of the gender choice
        Intent onBoardingIntent = shadowOf(main).getNextStartedActivity();
        // Read second, so this is the gender choice started first.
        Intent gender = shadowOf(main).getNextStartedActivity();
        assertEquals(SelectGenderActivity.class.getName(), gender.getComponent().getClassName());
        assertEquals(OnBoardingActivity.class.getName(), onBoardingIntent.getComponent().getClassName());

        // four pages, "next" and then "start", which closes it
        OnBoardingActivity onBoarding = Robolectric.buildActivity(OnBoardingActivity.class, onBoardingIntent).setup().get();
        TextView next = (TextView) onBoarding.findViewById(R.id.tv_next);
        String[] titles = onBoarding.getResources().getStringArray(R.array.on_boarding_titles);
        for (int page = 0; page < 4; page++) {
            assertEquals(titles[page], ((TextView) onBoarding.findViewById(R.id.tv_ob_title)).getText().toString());
            // Pages 0 to 2 show next and page 3 shows start, since 3 < 3 is false.
            assertEquals(onBoarding.getString(page < 3 ? R.string.next : R.string.start), next.getText().toString());
            next.performClick();
        }
        // The fourth click, on start, closes the onboarding.
        assertTrue(onBoarding.isFinishing());

        SelectGenderActivity select = Robolectric.buildActivity(SelectGenderActivity.class, gender).setup().get();
        select.findViewById(R.id.bt_gender_woman).performClick();
        Intent back = shadowOf(select).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        // The woman button both starts the main screen and stores the gender in the session.
        assertEquals(Gender.WOMAN, Session.getCurrentSession(select).getGender());

        // a later start goes straight to Main
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Nothing is started, so neither the onboarding nor the gender choice shows again.
        assertNull(shadowOf(again).getNextStartedActivity());
        // its first products page is awaited: the grid's in-flight mark is static and would outlive this test
        StaggeredGridView products = grid(again, ShowProductsListFragment.class, R.id.grid_view);
        // Ten is the size of the first products page.
        TestShop.waitFor(() -> ids(products.getAdapter()).size() == 10);
    }

    @Test
    public void mainTabsLoadTheChosenGendersProductsOffersCatalogsAndFavourites() throws Exception {
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        SelectGenderActivity select = Robolectric.buildActivity(SelectGenderActivity.class,
                shadowOf(first).getNextStartedActivity()).setup().get();
        select.findViewById(R.id.bt_gender_woman).performClick();
        // an earlier visit left product 103 in this user's favourites
        String uid = Session.getCurrentSession(select).getUuid().toString();
        // The favourite is added straight to the server under this session's user id, before the
        // main screen loads it.
        HttpURLConnection add = (HttpURLConnection) new URL(TestShop.server().baseUrl("melrilio")
                + "app_users/" + uid + "/products/103").openConnection();
        add.setRequestMethod("POST");
        assertEquals(200, add.getResponseCode());

        // The main screen is built from the intent the gender choice started.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(select).getNextStartedActivity())
                .setup().get();
        StaggeredGridView products = grid(main, ShowProductsListFragment.class, R.id.grid_view);
        StaggeredGridView offers = grid(main, ShowOffersListFragment.class, R.id.grid_view);
        StaggeredGridView catalogs = grid(main, ShowCatalogsListFragment.class, R.id.grid_view);
        StaggeredGridView favourites = grid(main, ShowFavoritesListFragment.class, R.id.products_grid_view);
        // All four tabs load independently, so the wait lasts until each grid has its full count.
        TestShop.waitFor(() -> ids(products.getAdapter()).size() == 10 && ids(offers.getAdapter()).size() == 4
                && ids(catalogs.getAdapter()).size() == 4 && ids(favourites.getAdapter()).size() == 1);

        // The first page is exactly these ten in order; 104 is not among them.
        assertEquals(Arrays.asList(101, 102, 103, 105, 106, 107, 108, 109, 110, 111), ids(products.getAdapter()));
        // Offers and catalogs are checked without their order.
        assertTrue(ids(offers.getAdapter()).containsAll(Arrays.asList(1, 2, 4, 5)));
        assertTrue(ids(catalogs.getAdapter()).containsAll(Arrays.asList(51, 52, 53, 55)));
        assertEquals(Arrays.asList(103), ids(favourites.getAdapter()));

        // scrolled to its end, the products grid loads the next page
        for (int i = 0; i < 6; i++) {
            dragUp(products);
        }
        // One more item means the second page arrived with a single product.
        TestShop.waitFor(() -> ids(products.getAdapter()).size() == 11);
    }

    @Test
    public void aFailedFirstProductsPageEndsTheListsSpinner() {
        // With the shop offline from the start, the first page fails; no footer left means the
        // loading spinner was removed.
        TestShop.offline();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestShop.waitForAnswers();
        assertEquals(0, grid(main, ShowProductsListFragment.class, R.id.grid_view).getFooterViewsCount());
    }

    @Test
    public void aFailedLaterProductsPageComesWithTheNextScroll() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        StaggeredGridView products = grid(main, ShowProductsListFragment.class, R.id.grid_view);
        TestShop.waitForAnswers();
        // The page loaded online, kept to compare after the retry.
        int firstPage = ids(products.getAdapter()).size();
        TestShop.offline();
        for (int i = 0; i < 6; i++) {
            dragUp(products);
        }
        TestShop.waitForAnswers();
        // The failed later page is reported with the connection toast.
        assertEquals(main.getString(R.string.error_message_internet_connection), ShadowToast.getTextOfLatestToast());
        TestShop.server();
        // With the server called up again, one more drag retries the page that failed; the grid
        // grows and its footer is gone.
        dragUp(products);
        TestShop.waitFor(() -> ids(products.getAdapter()).size() > firstPage);
        assertEquals(0, products.getFooterViewsCount());
    }

    @Test
    public void aTurnedMainScreenListsTheFeaturedProductsAgain() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        TestShop.waitForAnswers();
        List<Integer> firstPage = ids(grid(main.get(), ShowProductsListFragment.class, R.id.grid_view).getAdapter());
        // The recreate replaces the views, so the grid is looked up again before reading it.
        main.recreate();
        StaggeredGridView products = grid(main.get(), ShowProductsListFragment.class, R.id.grid_view);
        TestShop.waitForAnswers();
        assertEquals(firstPage, ids(products.getAdapter()));
    }

    @Test
    public void leavingTheMainScreenBeforeItsListsAnswerIsNoCrash() {
        // The whole lifecycle runs inside one block, so the screen is destroyed before its lists
        // answer; the later wait lets those answers arrive without a crash.
        TestShop.slowly(() -> Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy());
        TestShop.waitForAnswers();
    }

    @Test
    public void aDeviceWithoutAnAndroidIdStillGetsAUserId() {
        // A null device id must still leave the session with a user id.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull(Session.getCurrentSession(main).getUuid());
        TestShop.waitForAnswers();
    }

    @Test
    public void aProductWithoutAnyPriceShowsAZeroPrice() {
        // The product has an image but no price of any kind.
        Product product = new Product();
        product.setImageMediumUrl("http://localhost/product.png");
        ProductsAdapter adapter = new ProductsAdapter(null, null, RuntimeEnvironment.getApplication(),
                Arrays.asList(product));
        View row = adapter.getView(0, null, new FrameLayout(RuntimeEnvironment.getApplication()));
        // The missing price is shown as zero.
        assertEquals("0 €", ((TextView) row.findViewById(R.id.tv_current_price)).getText().toString());
    }

    @Test
    public void loginOpensMain() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.et_email)).setText("ana@example.com");
        ((TextView) login.findViewById(R.id.et_password)).setText("secret");
        login.findViewById(R.id.bt_login).performClick();
        // A filled form and a tap on login start the main screen.
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    private static StaggeredGridView grid(MainActivity main, Class<? extends Fragment> type, int id) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            // The first fragment of the given type wins; the favourites tab uses a different grid
            // id from the others.
            if (type.isInstance(fragment)) {
                return (StaggeredGridView) fragment.getView().findViewById(id);
            }
        }
        // Fails when the main screen has no fragment of that type.
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The ids of the products, offers or catalogs a grid shows. */
    private static List<Integer> ids(ListAdapter adapter) {
        List<Integer> ids = new ArrayList<>();
        // A null adapter gives an empty list, so the waits above keep polling until the grid has
        // one; entries that are not items are skipped.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof Item) {
                ids.add(((Item) item).getId());
            }
        }
        return ids;
    }

    /** The user's finger drags the grid's content up by most of its height. */
    static void dragUp(View view) {
        long time = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        // The finger goes down 5 pixels above the bottom edge.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, view.getHeight() - 5, 0));
        for (int step = 1; step <= 10; step++) {
            // Ten steps each move up by a tenth of height minus 10: with height 810, step 1 is at
            // 725 and step 10 at 5.
            float y = view.getHeight() - 5 - step * (view.getHeight() - 10) / 10f;
            // Moves are 10 ms apart, so the drag reads as a steady scroll.
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 10, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // The finger lifts at the top, 200 ms after it went down.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 200, MotionEvent.ACTION_UP, x, 5, 0));
        // Lets the work queued by the drag run before the caller checks the grid.
        TestShop.waitFor(() -> true);
    }
}

/*
 * Each test writes the gender filter and onboarding preferences before the activity is built, so
 * they are already in place when it starts. It then taps one drawer row and reads the intent that
 * the tap started. When a row only switches tabs, it reads the pager's current page instead. Rows
 * are addressed by DrawerListItem order, shifted past the list's header views.
 */
package es.melrilio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import es.melrilio.activities.main.DrawerFragment;
import es.melrilio.activities.main.DrawerFragment.DrawerListItem;
import es.melrilio.activities.main.MainActivity;
import es.melrilio.activities.others.AboutUsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The drawer's rows: rate, share, feedback, about us, the tab jumps, and a tap on its header. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    private MainActivity main;
    private ListView list;

    @Before
    public void startMain() throws Exception {
        TestShop.start();
        // commit() writes synchronously, unlike apply(), so the values are stored before the
        // activity below is built.
        RuntimeEnvironment.getApplication().getSharedPreferences("BuyitPreferences", Context.MODE_PRIVATE).edit()
                .putString("GENDER_FILTER", "female").putString("SHOW_ONBOARD_2", "1.0").commit();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        list = ((DrawerFragment) main.getSupportFragmentManager().findFragmentById(R.id.drawer)).getListView();
    }

    /** Taps a row (list position 0 is the header) and returns the screen it started, if any. */
    private Intent tap(int position) {
        // The row view is built by the adapter and the id comes from the list, so the click
        // carries what a real tap on that position would.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
        TestShop.waitFor(() -> true);
        // Returns null when the tap started no activity, which the tab and header tests rely on.
        return shadowOf(main).getNextStartedActivity();
    }

    private Intent tap(DrawerListItem row) {
        // Header views come first in the list, so with one header the first enum row sits at
        // position 1.
        return tap(list.getHeaderViewsCount() + row.ordinal());
    }

    @Test
    public void rateAppOpensTheStorePageInSpanish() {
        Intent rate = tap(DrawerListItem.VOTE_THIS_APP);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(main.getString(R.string.url_valorar) + "&hl=es", rate.getDataString());
    }

    @Test
    public void shareAppOffersAChooserWithTheAppsText() {
        Intent chooser = tap(DrawerListItem.SHARE_THIS_APP);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent as its EXTRA_INTENT extra, so the shared text is
        // checked on that inner intent.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(main.getString(R.string.drawer_share_this_app_body), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void feedbackWritesAnEmailToTheShop() {
        // The feedback row also goes through a chooser, so the mail intent is unwrapped the same
        // way before its type and first recipient are checked.
        Intent send = tap(DrawerListItem.SEND_US_FEEDBACK).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", send.getType());
        assertEquals("sugerencias@buyit.es", send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void aboutUsShowsItsText() {
        Intent about = tap(DrawerListItem.ABOUT_US);
        AboutUsActivity screen = Robolectric.buildActivity(AboutUsActivity.class, about).setup().get();
        assertTrue(TestShop.texts(screen.findViewById(R.id.about_us)).get(0).startsWith("Buyit reúne en una sola app"));
    }

    @Test
    public void offersAndCatalogsRowsJumpToTheirTabs() {
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        // The offers row switches tabs instead of starting a screen, hence the null intent and the
        // pager landing on the index of the matching KindItemsList constant.
        assertNull(tap(DrawerListItem.OFFERS));
        assertEquals(MainActivity.KindItemsList.ALL_OFFERS.ordinal(), pager.getCurrentItem());
        tap(DrawerListItem.CATALOGS);
        assertEquals(MainActivity.KindItemsList.ALL_CATALOGS.ordinal(), pager.getCurrentItem());
    }

    @Test
    public void aTapOnTheHeaderDoesNothing() {
        assertNull(tap(0));
        // Tapping the header starts nothing and leaves the pager on page 0, where it sits after
        // setup.
        assertEquals(0, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
    }
}

/*
 * Reaches the details screen the way the app does: it starts the main screen, waits for both the
 * offers and catalogs lists, taps an offer card and builds the details activity from the started
 * intent. Details pages are fragments, found by an id in their arguments; page waits until one is
 * filled in. Web buttons are checked twice, by their started intent and by the click the test
 * server records. The second test tears the screen down while its answers are still pending.
 */
package es.melrilio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.etsy.android.grid.StaggeredGridView;

import es.melrilio.activities.details.ShowItemDetailsActivity;
import es.melrilio.activities.main.MainActivity;
import es.melrilio.activities.main.ShowCatalogsListFragment;
import es.melrilio.activities.main.ShowOffersListFragment;
import es.melrilio.activities.others.CustomWebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Job: offer and catalog details, paged over the brand's items; the web button records the click. */
@RunWith(RobolectricTestRunner.class)
public class ItemDetailsTest {

    @Test
    public void offerDetailsPageOverTheBrandAndOpenTheShop() throws Exception {
        TestShop.start();
        ShowItemDetailsActivity details = openOfferDetails(1);
        View offer = page(details, "es.melrilio.offerid", 1);
        List<String> texts = TestShop.texts(offer);
        assertEquals("1 / 3", text(details, R.id.offerDetailsPageCounter)); // offers 1 and 7, catalog 51
        // The third text is the validity line followed by how long ago the offer started, which
        // changes with the clock, so only its start is compared.
        assertTrue(texts.get(2), texts.get(2).startsWith("Válido hasta fin de existencias\nEmpezó hace "));
        assertTrue(texts.toString(), texts.containsAll(List.of("En tienda y online", "5", "All jumpers and cardigans",
                "Twenty percent off every knitted piece, in shop and online.", "Free shipping over 50", "Calle Mayor 12, Madrid")));

        offer.findViewById(R.id.bt_product_buy).performClick();
        Intent web = shadowOf(details).getNextStartedActivity();
        assertEquals(CustomWebViewActivity.class.getName(), web.getComponent().getClassName());
        // The web screen gets the page address as its "url" extra; only the path end is checked
        // because the base is the test server's.
        assertTrue(web.getStringExtra("url").endsWith("/web/offers/1"));
        // The click reaches the server in its own time, so the wait polls the server's click list
        // for "offer:1".
        TestShop.waitFor(() -> TestShop.server().clicks().contains("offer:1"));

        details.findViewById(R.id.offerDetailsForward).performClick();
        // Two forward taps move from page 1 to page 3, which is catalog 51.
        details.findViewById(R.id.offerDetailsForward).performClick();
        assertEquals("3 / 3", text(details, R.id.offerDetailsPageCounter));
        View catalog = page(details, "es.melrilio.catalogid", 51);
        assertEquals(View.VISIBLE, catalog.findViewById(R.id.bt_catalog_detail).getVisibility());
        assertTrue(TestShop.texts(catalog).contains("The autumn collection for women and men."));
        // On the catalog page the web image opens the catalog's web page and records a catalog
        // click.
        catalog.findViewById(R.id.webImageView).performClick();
        assertTrue(shadowOf(details).getNextStartedActivity().getStringExtra("url").endsWith("/web/catalogs/51"));
        TestShop.waitFor(() -> TestShop.server().clicks().contains("catalog:51"));
    }

    @Test
    public void leavingBeforeTheDetailsArriveIsNoCrash() throws Exception {
        TestShop.start();
        Intent intent = offerDetailsIntent(1);
        // The whole lifecycle runs inside slowly, so the details are still unanswered when the
        // activity is destroyed; the test passes if nothing fails when the answers arrive.
        TestShop.slowly(() -> Robolectric.buildActivity(ShowItemDetailsActivity.class, intent).setup().pause().stop().destroy());
        TestShop.waitForAnswers();
    }

    /** Starts the app, taps the offer's card in the offers tab and starts the details screen. */
    static ShowItemDetailsActivity openOfferDetails(int offerId) {
        return Robolectric.buildActivity(ShowItemDetailsActivity.class, offerDetailsIntent(offerId)).setup().get();
    }

    /** Starts the app and taps the offer's card in the offers tab: the intent of the details screen. */
    private static Intent offerDetailsIntent(int offerId) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(2);
        StaggeredGridView grid = OffersTabTest.grid(main, ShowOffersListFragment.class);
        // the details count the brand's offers and catalogs that the session holds: both answers first
        StaggeredGridView catalogs = OffersTabTest.grid(main, ShowCatalogsListFragment.class);
        TestShop.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0
                && catalogs.getAdapter() != null && catalogs.getAdapter().getCount() > 0);
        // The position is the offer's place in the grid and the row id is the offer id, matching
        // what the card's listener reads.
        grid.performItemClick(null, OffersTabTest.ids(grid).indexOf(offerId), offerId);
        return shadowOf(main).getNextStartedActivity();
    }

    /** The shown page of the item, once the server has answered. */
    static View page(ShowItemDetailsActivity details, String key, int id) {
        // A page's fragment exists before its data arrives; it counts as loaded once its container
        // is visible and its type text is non-empty.
        TestShop.waitFor(() -> find(details, key, id) != null
                && find(details, key, id).findViewById(R.id.offerDetailsContainer).getVisibility() == View.VISIBLE
                && ((TextView) find(details, key, id).findViewById(R.id.offerTypeTextView)).length() > 0);
        return find(details, key, id);
    }

    private static View find(ShowItemDetailsActivity details, String key, int id) {
        for (Fragment fragment : details.getSupportFragmentManager().getFragments()) {
            // A fragment without the key reads -1, which matches none of the ids used, so pages of
            // the other kind are skipped; fragments without a view are passed over.
            if (fragment.getArguments().getInt(key, -1) == id && fragment.getView() != null) {
                return fragment.getView();
            }
        }
        return null;
    }

    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}

/*
 * Robolectric tests of SearchBrandActivity against TestShop's server. Before each test, brand 2 is
 * followed through a direct HTTP call, MainActivity is started, and the drawer's Brands row is
 * clicked; the intent that click starts is used to build the search activity. The tests check
 * alarm icons, toasts, Parse push channels and the server's subscription list. They also open
 * ShowItemDetailsActivity from a row to drive the same follow state through its toolbar menu. The
 * offline tests call TestShop.offline and check that icons and menu items keep their state when
 * the requests fail.
 */
package es.melrilio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.parse.ParseInstallation;

import es.melrilio.activities.details.ShowItemDetailsActivity;
import es.melrilio.activities.main.DrawerFragment;
import es.melrilio.activities.main.MainActivity;
import es.melrilio.activities.others.SearchBrandActivity;
import es.melrilio.model.Brand;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/** Job: the brand search, and following a brand's alerts from its row and from the details menu. */
@RunWith(RobolectricTestRunner.class)
public class BrandSearchTest {

    /**
     * nameUUIDFromBytes always gives the same UUID for the same bytes, so the uid is the same in
     * every run; the checks on subscriptions() expect the app to use this same uid.
     */
    private static final String UID = UUID.nameUUIDFromBytes("0123456789abcdef".getBytes()).toString();

    private SearchBrandActivity search;
    private ListView list;

    /** The user already follows Alameda (brand 2) on the server; the drawer's Brands row opens the search. */
    @Before
    public void openSearch() throws Exception {
        TestShop.start();
        // Brand 2 is already followed before the app loads, which is why row 1 first shows
        // alarm_on.
        call("POST", "subscriptions?uid=" + UID + "&brand_id=2");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView drawer = ((DrawerFragment) main.getSupportFragmentManager().findFragmentById(R.id.drawer)).getListView();
        // ListView positions count header views first, so the Brands row sits at header count plus
        // its ordinal; for example, one header and ordinal 3 give position 4.
        int brands = drawer.getHeaderViewsCount() + DrawerFragment.DrawerListItem.BRANDS.ordinal();
        // performItemClick needs a row view, so the adapter builds one for that position.
        drawer.performItemClick(drawer.getAdapter().getView(brands, null, drawer), brands, brands);
        // Building the search activity from the intent MainActivity started gives it the same
        // extras the app passed.
        search = Robolectric.buildActivity(SearchBrandActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        list = (ListView) search.findViewById(R.id.brand_list);
        // Waits for the adapter to be set and for more than one row to be laid out before any test
        // reads the list.
        TestShop.waitFor(() -> list.getAdapter() != null && list.getChildCount() > 1);
    }

    private static String call(String method, String path) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(TestShop.server().baseUrl("melrilio") + path).openConnection();
        connection.setRequestMethod(method);
        // getInputStream throws on an error status, which fails the test; try-with-resources
        // closes the stream.
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static String subscriptions() throws Exception {
        // Returns the raw body, and the tests compare it as text, for example "[1,2]", so spacing
        // and order must match exactly.
        return call("GET", "app_users/" + UID + "/subscribed_brands");
    }

    /** The alarm icon that the row shows, once it is loaded. */
    private int alarm(int row) {
        ImageView alarm = (ImageView) list.getChildAt(row).findViewById(R.id.iv_alarm);
        // 0 while the row has no drawable; otherwise the resource id the bitmap was decoded from,
        // which is compared to R.drawable ids.
        return alarm.getDrawable() == null ? 0 : shadowOf(((BitmapDrawable) alarm.getDrawable()).getBitmap()).getCreatedFromResId();
    }

    /** The push topics of this device (Parse keeps them in its process, across tests). */
    private static String channels() {
        // String.valueOf of the list, such as "[BRAND_1]", or "null" when the key is missing, so
        // contains checks plain text.
        return String.valueOf(ParseInstallation.getCurrentInstallation().getList("channels"));
    }

    private void tapAlarm(int row, String serverState) throws Exception {
        list.getChildAt(row).findViewById(R.id.iv_alarm).performClick();
        // Polls the server until its list equals serverState; the lambda cannot throw checked
        // exceptions, so they are wrapped in AssertionError.
        TestShop.waitFor(() -> {
            try {
                return subscriptions().equals(serverState);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void brandsNarrowByTypingAndTheirAlarmsFollowTheServer() throws Exception {
        // All six brands show at first; typing "br" narrows them to one, and clearing the text
        // brings back all six.
        assertEquals(6, list.getCount());
        ((EditText) search.findViewById(R.id.brandSearch)).setText("br");
        assertEquals(1, list.getCount());
        assertEquals("Brisa Norte", ((Brand) list.getItemAtPosition(0)).getName());
        ((EditText) search.findViewById(R.id.brandSearch)).setText("");
        assertEquals(6, list.getCount());

        // Row 0 is Nordvik, brand 1, which is not followed; row 1 is Alameda, brand 2, which setup
        // followed.
        assertEquals("Nordvik", ((Brand) list.getItemAtPosition(0)).getName());
        TestShop.waitFor(() -> alarm(0) == R.drawable.ic_action_alarm_off && alarm(1) == R.drawable.ic_action_alarm_on);
        // Following Nordvik takes the server from [2] to [1,2]; then its icon, toast and BRAND_1
        // channel follow.
        tapAlarm(0, "[1,2]");
        TestShop.waitFor(() -> alarm(0) == R.drawable.ic_action_alarm_on);
        assertEquals("Te avisaremos de las novedades de Nordvik", ShadowToast.getTextOfLatestToast());
        TestShop.waitFor(() -> channels().contains("BRAND_1"));
        // Unfollowing Alameda takes the server from [1,2] to [1] and drops the BRAND_2 channel.
        tapAlarm(1, "[1]");
        TestShop.waitFor(() -> alarm(1) == R.drawable.ic_action_alarm_off);
        assertEquals("Ya no recibirás avisos de Alameda", ShadowToast.getTextOfLatestToast());
        TestShop.waitFor(() -> !channels().contains("BRAND_2"));
    }

    @Test
    public void withoutAConnectionTheAlarmsKeepTheirState() throws Exception {
        TestShop.waitFor(() -> alarm(0) == R.drawable.ic_action_alarm_off && alarm(1) == R.drawable.ic_action_alarm_on);
        TestShop.offline();
        list.getChildAt(0).findViewById(R.id.iv_alarm).performClick();
        list.getChildAt(1).findViewById(R.id.iv_alarm).performClick();
        // After the failed answers, the toast shows the connection message that ErrorHandler gives
        // for both NO_CONNECTION statuses.
        TestShop.waitForAnswers();
        assertEquals(search.getString(R.string.error_message_internet_connection), ShadowToast.getTextOfLatestToast());
        // drawn again, the rows show what the app now holds
        ((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
        // The icons are the same as before the taps.
        TestShop.waitFor(() -> alarm(0) == R.drawable.ic_action_alarm_off && alarm(1) == R.drawable.ic_action_alarm_on);
    }

    @Test
    public void theDetailsMenuFollowsAndUnfollowsTheBrand() throws Exception {
        ShowItemDetailsActivity details = openDetails(1);
        // Alameda is followed, so the menu shows ic_user_suscribed, and tapping that item
        // unfollows it.
        assertTrue(menu(details, R.id.ic_user_suscribed).isVisible());

        tapMenu(details, R.id.ic_user_suscribed);
        TestShop.waitFor(() -> menu(details, R.id.ic_user_unsuscribed).isVisible());
        // Empty, since setup followed only brand 2 and the tap removed it.
        assertEquals("[]", subscriptions());
        tapMenu(details, R.id.ic_user_unsuscribed);
        TestShop.waitFor(() -> menu(details, R.id.ic_user_suscribed).isVisible());
        // Tapping ic_user_unsuscribed follows the brand again, back to brand 2 alone.
        assertEquals("[2]", subscriptions());
    }

    @Test
    public void withoutAConnectionTheDetailsMenuKeepsTheBrandsState() throws Exception {
        // Nordvik starts with ic_user_unsuscribed and Alameda with ic_user_suscribed; each tap
        // tries the opposite state, and offline both stay as they were.
        ShowItemDetailsActivity nordvik = openDetails(0);
        ShowItemDetailsActivity alameda = openDetails(1);
        TestShop.offline();
        tapMenu(nordvik, R.id.ic_user_unsuscribed);
        tapMenu(alameda, R.id.ic_user_suscribed);
        TestShop.waitForAnswers();
        assertTrue(menu(nordvik, R.id.ic_user_unsuscribed).isVisible());
        assertTrue(menu(alameda, R.id.ic_user_suscribed).isVisible());
    }

    /** Taps the brand's row: the details of its last offer or catalog, with the alarm in the menu. */
    private ShowItemDetailsActivity openDetails(int row) {
        list.performItemClick(list.getChildAt(row), row, row);
        // The row click starts the details activity, which is rebuilt here from that intent.
        Intent next = shadowOf(search).getNextStartedActivity();
        ShowItemDetailsActivity details = Robolectric.buildActivity(ShowItemDetailsActivity.class, next).setup().get();
        // The menu item exists only once the details screen has loaded its item and filled the
        // toolbar menu.
        TestShop.waitFor(() -> menu(details, R.id.ic_user_suscribed) != null);
        return details;
    }

    private static void tapMenu(ShowItemDetailsActivity details, int id) {
        ((Toolbar) details.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
    }

    private static MenuItem menu(ShowItemDetailsActivity details, int id) {
        // Null when the toolbar menu has no such item yet, which openDetails waits on.
        return ((Toolbar) details.findViewById(R.id.toolbar)).getMenu().findItem(id);
    }
}

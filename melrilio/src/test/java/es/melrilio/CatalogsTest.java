/*
 * Drives the main screen to the catalogs page, waits until the server's list arrives, then taps
 * the first catalog and builds the viewer from the intent that tap started, so the viewer gets the
 * same extras the app would give it. The page count and the action bar counter are checked twice:
 * once on arrival and once after paging to the last page.
 */
package es.melrilio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.etsy.android.grid.StaggeredGridView;

import es.melrilio.activities.catalogs.CatalogViewerActivity;
import es.melrilio.activities.main.MainActivity;
import es.melrilio.activities.main.ShowCatalogsListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import uk.co.senab.photoview.PhotoView;

/** Job: the catalogs tab opens a catalog's pages from the server, zoomable, with "page x of n". */
@RunWith(RobolectricTestRunner.class)
public class CatalogsTest {

    @Test
    public void catalogOpensItsPagesFromTheServer() throws Exception {
        TestShop.start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(3);
        StaggeredGridView grid = OffersTabTest.grid(main, ShowCatalogsListFragment.class);
        TestShop.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        assertEquals("[51, 52, 53, 54, 55]", OffersTabTest.ids(grid).toString());

        // Position 0 with row id 51: the grid's click listener receives the catalog id as the row
        // id, so the first catalog's viewer is started.
        grid.performItemClick(null, 0, 51);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(CatalogViewerActivity.class.getName(), next.getComponent().getClassName());
        CatalogViewerActivity viewer = Robolectric.buildActivity(CatalogViewerActivity.class, next).setup().get();
        ViewPager pages = (ViewPager) viewer.findViewById(R.id.view_pager);
        TestShop.waitFor(() -> pages.getAdapter() != null);
        TextView counter = (TextView) viewer.getSupportActionBar().getCustomView().findViewById(R.id.tv_pager);

        assertEquals(6, pages.getAdapter().getCount());
        // The counter is one-based: item 0 of 6 shows "1 / 6", and item 5 shows "6 / 6" below.
        assertEquals("1 / 6", counter.getText().toString());
        assertTrue(pages.getChildAt(0).findViewById(R.id.photo_view) instanceof PhotoView);
        pages.setCurrentItem(5);
        assertEquals("6 / 6", counter.getText().toString());
    }
}

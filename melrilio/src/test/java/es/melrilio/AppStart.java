/*
 * Runs under Robolectric: starts TestShop, launches MainActivity, waits until the product grid
 * holds real rows and writes a screenshot to target/start-screen.png. Reaching the end is the
 * whole check, since the test asserts nothing.
 */
package es.melrilio;

import android.widget.ListAdapter;

import com.etsy.android.grid.StaggeredGridView;

import es.melrilio.activities.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start (./start melrilio): the launcher against the shop API stand-in; once the featured products have
 * arrived, its texts and a screenshot.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        TestShop.start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        StaggeredGridView products = (StaggeredGridView) main.findViewById(R.id.grid_view);
        TestShop.waitFor(() -> {
            ListAdapter adapter = products.getAdapter();
            // getCount includes header and footer views, so products have arrived only when it
            // exceeds their sum; for example, one header and one footer with a count of 2 means no
            // products yet.
            return adapter != null && adapter.getCount() > products.getHeaderViewsCount() + products.getFooterViewsCount();
        });
        TestShop.printScreen(main, "target/start-screen.png");
    }
}

/*
 * Drives the navigation drawer from a fresh start. The gender screen's woman button opens
 * MainActivity, then clicks by list position check which drawer rows move the ViewPager and which
 * start outside screens. Those screens are read in turn from Robolectric's queue of started
 * intents.
 */
package com.jalvobex.fashion;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.jalvobex.fashion.activities.main.MainActivity;
import com.jalvobex.fashion.activities.others.AboutUsActivity;
import com.jalvobex.fashion.activities.others.SelectGenderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job: the drawer's items switch tabs, rate, share, send feedback and show "about us"; its header is no item. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    @Test
    public void itemsSwitchTabsAndOpenTheirScreens() throws Exception {
        TestShop.start();
        SelectGenderActivity gender = Robolectric.buildActivity(SelectGenderActivity.class).setup().get();
        // Taking this intent off the queue leaves the woman button's intent as the next one read.
        shadowOf(gender).getNextStartedActivity(); // the onboarding
        gender.findViewById(R.id.bt_gender_woman).performClick();
        // Building MainActivity from that intent gives it whatever extras the gender screen put in
        // it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(gender).getNextStartedActivity()).setup().get();
        ListView drawer = ((ListFragment) main.getSupportFragmentManager().findFragmentById(R.id.drawer)).getListView();
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        // rows after the header: products, search, wishlist, options, rate, share, feedback, about us
        drawer.performItemClick(null, 2, 2);
        assertEquals(1, pager.getCurrentItem());
        drawer.performItemClick(null, 3, 3);
        assertEquals(2, pager.getCurrentItem());
        // Position 0 is the header: the pager stays on page 2 and no screen starts.
        drawer.performItemClick(null, 0, 0);
        assertEquals(2, pager.getCurrentItem());
        assertNull(shadowOf(main).getNextStartedActivity());
        // Products at position 1 maps to page 0, so each of the first three rows at position n
        // opens page n - 1.
        drawer.performItemClick(null, 1, 1);
        assertEquals(0, pager.getCurrentItem());

        drawer.performItemClick(null, 5, 5);
        Intent rate = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // The rate link is the url_valorar string with a Spanish language parameter appended.
        assertEquals(main.getString(R.string.url_valorar) + "&hl=es", rate.getDataString());

        drawer.performItemClick(null, 6, 6);
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals(Intent.ACTION_SEND, share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getAction());

        drawer.performItemClick(null, 7, 7);
        // Feedback also arrives wrapped in a chooser, so the mail intent is taken from its
        // EXTRA_INTENT.
        Intent mail = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[] {main.getString(R.string.email)}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

        drawer.performItemClick(null, 8, 8);
        // The about screen is built from the intent the drawer started, and only the start of its
        // first text is checked.
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class, shadowOf(main).getNextStartedActivity())
                .setup().get();
        assertTrue(TestShop.texts(about.findViewById(R.id.about_us)).get(0).startsWith("Buyit reúne"));
    }
}

/*
 * Checks sharing an offer from its details screen. install registers fake apps that take plain
 * text through ACTION_SEND in the shadow package manager. The first test then taps share on offer
 * 1's page and reads the dialog's title and the listed app names. It picks one and checks the
 * intent sent to it. The second test taps share on the offers tab and tears the main screen down
 * while the answer is still pending, and requires no crash.
 */
package es.melrilio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.etsy.android.grid.StaggeredGridView;

import es.melrilio.activities.details.ShowItemDetailsActivity;
import es.melrilio.activities.main.MainActivity;
import es.melrilio.activities.main.ShowOffersListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/** Job: share an offer from its details through the dialog of the installed share apps. */
@RunWith(RobolectricTestRunner.class)
public class ShareDialogTest {

    /** Installs an app whose activity takes plain text through ACTION_SEND. */
    private static void install(String packageName, String activity) {
        // Only the package and activity names are set; that is all the dialog and the sent intent
        // are checked against.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = activity;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), info);
    }

    @Test
    public void theDialogListsTheInstalledShareAppsAndSendsTheOfferToThePickedOne() throws Exception {
        TestShop.start();
        install("com.facebook.katana", "com.facebook.composer.shareintent.ImplicitShareIntentHandler");
        install("com.example.notes", "com.example.notes.NewNote");
        install("com.google.android.gm", "com.google.android.gm.ComposeActivityGmail");
        install("com.whatsapp", "com.whatsapp.ContactPicker");
        ShowItemDetailsActivity details = ItemDetailsTest.openOfferDetails(1);
        ItemDetailsTest.page(details, "es.melrilio.offerid", 1).findViewById(R.id.shareImageView).performClick();
        // The dialog appears after an answer comes back, so the test polls for it.
        TestShop.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Compartir oferta", shadowOf(dialog).getTitle());
        ListView rows = dialog.getListView();
        List<String> apps = new ArrayList<>();
        for (int i = 0; i < rows.getCount(); i++) {
            // Each row is built through the adapter, so names are read whether or not the list has
            // laid out.
            apps.add(((TextView) rows.getAdapter().getView(i, null, rows).findViewById(R.id.tv_app_name)).getText().toString());
        }
        // Four apps are installed but three are listed, in this order; the notes app must not
        // appear.
        assertEquals(List.of("Facebook", "Gmail", "Whatsapp"), apps);

        // Position 1 is the second listed app, whose package the assertions below expect.
        rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
        Intent sent = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.google.android.gm", sent.getPackage());
        // The text carries the offer's brand and title.
        assertEquals("Hola, he visto esta oferta de Nordvik en Buyit y he pensado que te puede interesar: 20% off knitwear",
                sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void leavingBeforeAnOffersShareCheckAnswersIsNoCrash() throws Exception {
        TestShop.start();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ((ViewPager) main.get().findViewById(R.id.pager)).setCurrentItem(2);
        StaggeredGridView offers = OffersTabTest.grid(main.get(), ShowOffersListFragment.class);
        // At least one laid-out row is needed, since the first child's share button is tapped.
        TestShop.waitFor(() -> offers.getAdapter() != null && offers.getChildCount() > 0);
        // The share tap and the main screen's teardown run together in one block, so the answer is
        // still pending when the screen is destroyed.
        TestShop.slowly(() -> {
            offers.getChildAt(0).findViewById(R.id.shareImageView).performClick();
            main.pause().stop().destroy();
        });
        // Lets the pending answer arrive at the destroyed screen; the test passes if nothing
        // throws.
        TestShop.waitForAnswers();
    }
}

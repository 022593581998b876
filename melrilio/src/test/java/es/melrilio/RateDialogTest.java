/*
 * Checks when the main screen shows the rate prompt, by presetting the rate counters and dates and
 * then starting the main screen. setUp presets the app's gender and onboarding preferences before
 * any screen starts. startMain returns a dialog only when one more was shown than before, so each
 * call judges its own start. Each test then presses one button and starts again to see whether the
 * prompt returns.
 */
package es.melrilio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;

import es.melrilio.activities.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.TimeUnit;

/** The rate prompt that MainActivity shows on resume after 3 detail views or 7 days after "later". */
@RunWith(RobolectricTestRunner.class)
public class RateDialogTest {

    /**
     * The rate preferences store; tests write the detail-view counter and the "later" date into
     * it.
     */
    private SharedPreferences rate;

    @Before
    public void setUp() throws Exception {
        TestShop.start();
        RuntimeEnvironment.getApplication().getSharedPreferences("BuyitPreferences", Context.MODE_PRIVATE).edit()
                .putString("GENDER_FILTER", "female").putString("SHOW_ONBOARD_2", "1.0").commit();
        rate = RuntimeEnvironment.getApplication().getSharedPreferences("RATE_PREFS", Context.MODE_PRIVATE);
    }

    /** Starts the main screen and returns the rate dialog it shows, or null. */
    private AlertDialog startMain() {
        // Dialogs shown by earlier starts in the same test stay in the list, so only an increase
        // counts.
        int shown = ShadowDialog.getShownDialogs().size();
        Robolectric.buildActivity(MainActivity.class).setup().get();
        // Gives the started screen's queued work a turn, so a prompt shown after setup is counted.
        TestShop.waitFor(() -> true);
        return ShadowDialog.getShownDialogs().size() > shown ? (AlertDialog) ShadowDialog.getLatestDialog() : null;
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Waits until the dialog is dismissed, so the next start is judged on the stored choice.
        TestShop.waitFor(() -> !dialog.isShowing());
    }

    @Test
    public void afterThreeDetailViewsRateNowOpensTheStorePage() {
        // Three detail views, the count the prompt needs.
        rate.edit().putInt("RATE_PREFS_OFFERS", 3).commit();
        AlertDialog dialog = startMain();
        assertTrue(dialog.isShowing());
        // The neutral button rates now; the store page is started from the application, so its
        // shadow holds the intent.
        click(dialog, DialogInterface.BUTTON_NEUTRAL);
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=es.melrilio", store.getDataString());
        // Once rated, a later start shows no prompt.
        assertNull(startMain());
    }

    @Test
    public void laterWaitsSevenDaysThenItAsksAgain() {
        rate.edit().putInt("RATE_PREFS_OFFERS", 3).commit();
        // The negative button means later; right after it, no prompt is shown.
        click(startMain(), DialogInterface.BUTTON_NEGATIVE);
        assertNull(startMain());
        // Moving the stored date back seven days makes the wait over, so the prompt shows again
        // and later defers it once more.
        rate.edit().putLong("RATE_PREFS_DATE", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(7)).commit();
        click(startMain(), DialogInterface.BUTTON_NEGATIVE);
        assertNull(startMain());
    }

    @Test
    public void neverStopsTheQuestion() {
        rate.edit().putInt("RATE_PREFS_OFFERS", 3).commit();
        // The positive button means never, so no later start asks again.
        click(startMain(), DialogInterface.BUTTON_POSITIVE);
        assertNull(startMain());
    }

    @Test
    public void twoDetailViewsAreNotEnough() {
        // Two detail views are one short, so no prompt.
        rate.edit().putInt("RATE_PREFS_OFFERS", 2).commit();
        assertNull(startMain());
    }
}

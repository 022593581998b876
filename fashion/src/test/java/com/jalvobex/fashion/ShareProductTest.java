/*
 * Tests the share action of the product details screen. Three apps that answer a plain-text send
 * intent are registered in Robolectric's package manager, and the share menu item is clicked. The
 * test then checks which apps the dialog lists and which send intent starts when one of them is
 * picked.
 */
package com.jalvobex.fashion;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.widget.ListView;

import com.jalvobex.fashion.activities.products.ShowProductDetailsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.List;

/** Job: share a product from its details menu with one of the installed share apps. */
@RunWith(RobolectricTestRunner.class)
public class ShareProductTest {

    @Before
    public void setUp() throws Exception {
        TestShop.start();
    }

    /** Installs an app that takes plain text to send. */
    private static void install(String packageName) {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo app = new PackageInfo();
        app.packageName = packageName;
        app.applicationInfo = new ApplicationInfo();
        app.applicationInfo.packageName = packageName;
        // Installing the package too gives it an ApplicationInfo, so a lookup by package name
        // finds it, not only an intent query.
        pm.installPackage(app);
        ResolveInfo send = new ResolveInfo();
        send.activityInfo = new ActivityInfo();
        send.activityInfo.packageName = packageName;
        send.activityInfo.name = packageName + ".Send";
        // The resolve info is tied to a send intent of type text/plain, so only queries for that
        // intent return these apps.
        pm.addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), send);
    }

    @Test
    public void shareSendsTheProductTextToThePickedApp() {
        install("com.twitter.android");
        install("com.whatsapp");
        // A third app that takes text is installed, yet the dialog lists two, so the dialog does
        // not show every resolvable app.
        install("org.example.notes");
        // Product 101 is the striped cotton T-shirt of the shipped shop data, whose title ends the
        // shared text.
        ShowProductDetailsActivity details = ProductDetailsTest.details(
                new Intent().putExtra(ShowProductDetailsActivity.PRODUCT_ID_KEY, 101));

        shadowOf(details).clickMenuItem(R.id.ic_share);
        // The test waits on the looper instead of reading the dialog at once, so the dialog may
        // appear after asynchronous work.
        TestShop.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView apps = dialog.getListView();
        assertEquals(List.of("Twitter", "Whatsapp"), TestShop.texts(apps));

        // Position 1 picks the second listed app, whose package the sent intent must carry.
        apps.performItemClick(apps.getChildAt(1), 1, 1);
        // The started intent is the send itself with its package set, not a system chooser.
        Intent sent = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.whatsapp", sent.getPackage());
        assertEquals("Mira este producto en Buyit: Striped cotton T-shirt", sent.getStringExtra(Intent.EXTRA_TEXT));
    }
}

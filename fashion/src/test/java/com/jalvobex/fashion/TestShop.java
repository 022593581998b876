/*
 * Shared test helpers built around one ShopApiServer per JVM, whose base URL the app finds in the
 * system property shop.api.url. start must run at the beginning of each test: it resets the
 * server's data and the app's Session singleton, so tests cannot see each other's state. offline
 * stops the server until the next server call brings it back on the same port. waitFor runs the
 * main looper until a condition holds, because the app handles the server's answers there. texts
 * collects the visible texts of a view tree, and printScreen dumps them along with a PNG of an
 * activity.
 */
package com.jalvobex.fashion;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvobex.fashion.session.Session;

import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import shopapi.ShopApiServer;

/**
 * The shop API stand-in for the tests and the start: one server per test JVM, the app pointed at it through the
 * setting shop.api.url; waiting for its answers, which the app receives on the main looper; and what a screen shows.
 */
public final class TestShop {

    /**
     * Null after offline(); the next server() call starts a new one.
     */
    private static ShopApiServer server;
    /**
     * Zero until the first server starts; from then on it holds the port that every later server
     * reuses.
     */
    private static int port;

    private TestShop() {
    }

    /**
     * Readies a test: the server with its data as shipped, a device id for the app's user id, and no session left
     * from an earlier test of this JVM (the app keeps one session object for its process).
     */
    public static ShopApiServer start() throws Exception {
        ShopApiServer shop = server();
        shop.reset();
        // Fixed, so every test gets the same device id.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "0123456789abcdef");
        // The existing singleton is kept and its instance fields are overwritten with those of a
        // freshly built Session, so any reference to it held elsewhere sees the reset state too.
        Method instance = Session.class.getDeclaredMethod("getInstance");
        instance.setAccessible(true);
        Session session = (Session) instance.invoke(null);
        Constructor<Session> create = Session.class.getDeclaredConstructor();
        create.setAccessible(true);
        Session fresh = create.newInstance();
        // Only instance fields are copied; the static currentSession is cleared separately below.
        for (Field field : Session.class.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                field.setAccessible(true);
                field.set(session, field.get(fresh));
            }
        }
        // Observers registered by earlier tests' activities are dropped, so destroyed screens
        // receive no notifications.
        session.deleteObservers();
        Field current = Session.class.getDeclaredField("currentSession");
        current.setAccessible(true);
        // Clears the static currentSession as well, so no session object from an earlier test
        // stays reachable through it.
        current.set(null, null);
        return shop;
    }

    /**
     * Synchronized, like offline(), so the server and port fields change together.
     */
    public static synchronized ShopApiServer server() {
        if (server == null) {
            // the app's Service keeps the first URL, so a server taken offline comes back on its port
            server = ShopApiServer.start(port);
            port = server.getPort();
            // The property is set only when a server starts; because the port is reused, the URL
            // stays the same after going offline and coming back.
            System.setProperty("shop.api.url", server.baseUrl("fashion"));
        }
        return server;
    }

    /** Takes the server off the line, as a phone without a connection sees it, until the next start(). */
    public static synchronized void offline() {
        server().stop();
        // Clearing the field makes the next server() call start a new server on the same port.
        server = null;
    }

    /** Runs the main looper, its clock too (screen frames), until the condition holds; fails after ten seconds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        // The looper runs once before the first check, so even an already-true condition lets 20
        // ms of queued work and frames run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the shop's answer");
            }
            try {
                // The real sleep gives the server's threads time to answer between looper runs;
                // the looper's own clock is advanced separately by idleFor.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** The texts of the shown text views under a view, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collectTexts(view, texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        // isShown checks the view and all its ancestors, so a hidden view and everything under it
        // are skipped.
        if (!view.isShown()) {
            return;
        }
        // Empty texts are left out, so blank labels add nothing to the list.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }

    /** Prints the activity's texts and writes its screen as a PNG (needs NATIVE graphics). */
    public static void printScreen(Activity activity, String pngPath) throws Exception {
        View root = activity.getWindow().getDecorView();
        for (String text : texts(root)) {
            System.out.println(text);
        }
        // Sized from the decor view, which must already be laid out; a zero width or height makes
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(pngPath)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + pngPath);
    }
}

/*
 * Launch check under Robolectric: it starts TestShop, takes SelectGenderActivity through its full
 * setup lifecycle and saves what it draws to target/start-screen.png, and NATIVE graphics mode
 * makes real pixels get rendered for that image.
 */
package com.jalvobex.fashion;

import android.app.Activity;

import com.jalvobex.fashion.activities.others.SelectGenderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The app's start (./start fashion): the launcher against the shop API stand-in, its texts and a screenshot. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        TestShop.start();
        Activity activity = Robolectric.buildActivity(SelectGenderActivity.class).setup().get();
        TestShop.printScreen(activity, "target/start-screen.png");
    }
}

/*
 * Runs the app's application start-up in tests after first resetting Parse's plugin state through
 * reflection, then hands over to the app's own onCreate.
 */
package com.jalvobex.fashion;

import com.jalvobex.fashion.activities.BuyitApplication;

import java.lang.reflect.Method;

/**
 * The app's own application for the tests. Robolectric creates it anew for each test in one process, while Parse
 * may be set up only once a process: it is undone first, as a new process would have it.
 */
public class TestApplication extends BuyitApplication {

    @Override
    public void onCreate() {
        try {
            // ParsePlugins and its reset method are looked up by name, so if either is renamed
            // every test fails with IllegalStateException.
            Method reset = Class.forName("com.parse.ParsePlugins").getDeclaredMethod("reset");
            reset.setAccessible(true);
            reset.invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}

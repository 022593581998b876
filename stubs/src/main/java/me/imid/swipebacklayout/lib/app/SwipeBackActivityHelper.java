/*
 * Stand-in for SwipeBackActivityHelper (me.imid.swipebacklayout.lib.app), which no registry
 * serves. An activity that offers swipe-back calls onActivityCreate() from onCreate and
 * onPostCreate() from onPostCreate, and hands out getSwipeBackLayout().
 */
package me.imid.swipebacklayout.lib.app;

import android.app.Activity;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

public class SwipeBackActivityHelper {

    private final Activity activity;
    private SwipeBackLayout swipeBackLayout;

    public SwipeBackActivityHelper(Activity activity) {
        this.activity = activity;
    }

    /** Makes the layout, so it can be set up in onCreate before it is attached. */
    public void onActivityCreate() {
        swipeBackLayout = new SwipeBackLayout(activity);
    }

    /** Wraps the activity's content, once onCreate has set it. */
    public void onPostCreate() {
        swipeBackLayout.attachToActivity(activity);
    }

    public SwipeBackLayout getSwipeBackLayout() {
        return swipeBackLayout;
    }
}

/*
 * Gives subclasses swipe-to-close by forwarding two lifecycle points to a SwipeBackActivityHelper:
 * it is created and started in onCreate, and its setup is completed in onPostCreate.
 */
package com.jalvobex.fashion.util;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackActivityHelper;

/**
 * An AppCompatActivity that the user can close by swiping from the edge. Its theme must be
 * translucent so the screen below shows while swiping.
 */
public class SwipeBackActionBarActivity extends AppCompatActivity {

    private SwipeBackActivityHelper mHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The helper is assigned only here, so calling getSwipeBackLayout before onCreate throws a
        // NullPointerException.
        mHelper = new SwipeBackActivityHelper(this);
        mHelper.onActivityCreate();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mHelper.onPostCreate();
    }

    public SwipeBackLayout getSwipeBackLayout() {
        return mHelper.getSwipeBackLayout();
    }
}

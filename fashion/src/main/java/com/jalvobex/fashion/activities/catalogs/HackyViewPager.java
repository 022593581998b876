/*
 * Wraps ViewPager's touch interception so that the IllegalArgumentException it can throw during a
 * multi-touch gesture on a page is caught, instead of crashing the app.
 */
package com.jalvobex.fashion.activities.catalogs;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager for pages of PhotoViews: a multi-touch gesture on a page can make the pager's
 * touch interception throw IllegalArgumentException, which is swallowed here.
 */
public class HackyViewPager extends ViewPager {

    public HackyViewPager(Context context) {
        super(context);
    }

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // Returning false means the pager does not take over this event, so the gesture stays
            // with the page's own view.
            return false;
        }
    }
}

/*
 * Catches the IllegalArgumentException that ViewPager's touch interception can throw during
 * multi-touch, so a pinch on a zoomable page does not crash the app.
 */
package es.melrilio.activities.catalogs;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager for zoomable pages: PhotoView's multi-touch can make ViewPager's touch handling throw
 * IllegalArgumentException ("pointerIndex out of range"), which is caught here.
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
			// Returning false means the pager does not take this event, so it goes on to the
			// page's own child views.
			return false;
		}
	}
}

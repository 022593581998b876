/*
 * Stand-in for SwipeBackLayout (me.imid.swipebacklayout.lib), which no registry serves. It holds
 * only what the apps call. It wraps the activity's content: when the gesture is enabled, a drag
 * that starts within the edge size of a tracked edge moves the content along, and letting go past
 * a third of the width finishes the activity; a shorter drag puts the content back. Only the right
 * edge (EDGE_RIGHT, the one the apps track) is handled.
 */
package me.imid.swipebacklayout.lib;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SwipeBackLayout extends FrameLayout {

    /** Drags that start at the right edge and move to the left. */
    public static final int EDGE_RIGHT = 2;

    /**
     * A third here, where the library's default threshold for finishing is 0.3 of the width.
     */
    private static final float FINISH_FRACTION = 1f / 3f;

    private Activity activity;
    private View content;
    private boolean enableGesture = true;
    /**
     * Right edge by default here. The library tracks the left edge unless told otherwise, and that
     * edge is not handled in this stub.
     */
    private int edgeFlags = EDGE_RIGHT;
    private int edgeSize;
    private final int touchSlop;
    private boolean tracking;
    private boolean dragging;
    private float downX;
    private float downY;

    public SwipeBackLayout(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        edgeSize = (int) (20 * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public void setEdgeSize(int size) {
        edgeSize = size;
    }

    public void setEdgeTrackingEnabled(int edgeFlags) {
        this.edgeFlags = edgeFlags;
    }

    public void setEnableGesture(boolean enable) {
        enableGesture = enable;
        if (!enable) {
            reset();
        }
    }

    /**
     * Moves the activity's content (the decor view's child) into this layout, and this layout into
     * the decor view. The content keeps the window background, so what lies behind the window shows
     * while it is dragged.
     */
    public void attachToActivity(Activity activity) {
        this.activity = activity;
        TypedArray a = activity.getTheme().obtainStyledAttributes(new int[] {android.R.attr.windowBackground});
        int background = a.getResourceId(0, 0);
        a.recycle();

        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View decorChild = decor.getChildAt(0);
        if (background != 0) {
            decorChild.setBackgroundResource(background);
        }
        activity.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        decor.removeView(decorChild);
        addView(decorChild);
        content = decorChild;
        decor.addView(this);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!enableGesture || content == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                tracking = (edgeFlags & EDGE_RIGHT) != 0 && downX >= getWidth() - edgeSize;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = downX - event.getX();
                if (tracking && dx > touchSlop && dx > Math.abs(event.getY() - downY)) {
                    dragging = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                tracking = false;
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enableGesture || !tracking) {
            return false;
        }
        float dx = Math.max(0, downX - event.getX());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (!dragging && dx > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    // Only the content moves here. The library also draws an edge shadow and dims
                    // what lies behind while dragging.
                    content.setTranslationX(-dx);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging && dx > getWidth() * FINISH_FRACTION) {
                    content.setTranslationX(-getWidth());
                    tracking = false;
                    dragging = false;
                    activity.finish();
                    activity.overridePendingTransition(0, 0);
                } else {
                    reset();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                reset();
                break;
        }
        return true;
    }

    private void reset() {
        tracking = false;
        dragging = false;
        if (content != null) {
            content.animate().translationX(0).setDuration(150).start();
        }
    }
}

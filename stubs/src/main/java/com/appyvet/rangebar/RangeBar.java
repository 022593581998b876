/*
 * Stand-in for RangeBar (com.appyvet.rangebar, material range bar), which no registry serves. It
 * holds only what fashion's FilterAdapter calls. It is a two-pin range view: ticks run from the
 * tick start to the tick end in steps of the tick interval (the end is always the last tick). It
 * draws a line, the ticks and two pins; a touch moves the nearer pin, which snaps to the ticks,
 * and each change of the pins is reported to the listener with the pins' indexes and values.
 */
package com.appyvet.rangebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class RangeBar extends View {

    public interface OnRangeBarChangeListener {
        void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex, int rightPinIndex,
                String leftPinValue, String rightPinValue);
    }

    private static final int LINE_COLOR = 0xFFBDBDBD;
    private static final int RANGE_COLOR = 0xFF2E7D32;
    private static final int PIN_COLOR = 0xFF1B5E20;

    private float tickStart = 0;
    private float tickEnd = 5;
    private float tickInterval = 1;
    private int leftIndex = 0;
    private int rightIndex = 5;
    private OnRangeBarChangeListener listener;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private final float pinRadius;
    /** 0 when no pin is held, else -1 for the left pin and 1 for the right one. */
    private int heldPin;

    public RangeBar(Context context) {
        this(context, null);
    }

    public RangeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        pinRadius = 10 * density;
    }

    public void setOnRangeBarChangeListener(OnRangeBarChangeListener listener) {
        this.listener = listener;
    }

    /** Always true: this bar has two pins. */
    public boolean isRangeBar() {
        // Fixed here. In the library this returns the mode set with setRangeBar, true by default,
        // and a bar can be switched to a single pin.
        return true;
    }

    public void setTickStart(float tickStart) {
        this.tickStart = tickStart;
        ticksChanged();
    }

    public void setTickEnd(float tickEnd) {
        this.tickEnd = tickEnd;
        ticksChanged();
    }

    public void setTickInterval(float tickInterval) {
        this.tickInterval = tickInterval;
        ticksChanged();
    }

    /**
     * Puts the pins on the ticks nearest to the given values and reports them to the listener.
     *
     * @throws IllegalArgumentException if a value lies outside the ticks or left is above right
     */
    public void setRangePinsByValue(float leftPinValue, float rightPinValue) {
        if (leftPinValue < tickStart || rightPinValue > tickEnd || leftPinValue > rightPinValue) {
            throw new IllegalArgumentException("Pin values " + leftPinValue + ", " + rightPinValue
                    + " are not within the ticks " + tickStart + " to " + tickEnd);
        }
        leftIndex = nearestIndex(leftPinValue);
        rightIndex = nearestIndex(rightPinValue);
        invalidate();
        notifyListener();
    }

    private int tickCount() {
        if (tickInterval <= 0 || tickEnd <= tickStart) {
            return 1;
        }
        return (int) Math.ceil((tickEnd - tickStart) / tickInterval - 1e-4f) + 1;
    }

    private float tickValue(int index) {
        return Math.min(tickStart + index * tickInterval, tickEnd);
    }

    private int nearestIndex(float value) {
        int index = tickInterval <= 0 ? 0 : Math.round((value - tickStart) / tickInterval);
        index = Math.max(0, Math.min(index, tickCount() - 1));
        // the last tick is the end itself, nearer than a full step from the one before
        if (index == tickCount() - 2 && Math.abs(value - tickEnd) < Math.abs(value - tickValue(index))) {
            index++;
        }
        return index;
    }

    /** New ticks put the pins at both ends. */
    private void ticksChanged() {
        leftIndex = 0;
        rightIndex = tickCount() - 1;
        invalidate();
    }

    private static String format(float value) {
        return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
    }

    private void notifyListener() {
        if (listener != null) {
            listener.onRangeChangeListener(this, leftIndex, rightIndex,
                    format(tickValue(leftIndex)), format(tickValue(rightIndex)));
        }
    }

    private float lineLeft() {
        return getPaddingLeft() + pinRadius;
    }

    private float lineRight() {
        return getWidth() - getPaddingRight() - pinRadius;
    }

    private float indexX(int index) {
        int count = tickCount();
        return count == 1 ? lineLeft() : lineLeft() + (lineRight() - lineLeft()) * index / (count - 1);
    }

    private int indexAt(float x) {
        int count = tickCount();
        if (count == 1 || lineRight() <= lineLeft()) {
            return 0;
        }
        int index = Math.round((x - lineLeft()) * (count - 1) / (lineRight() - lineLeft()));
        return Math.max(0, Math.min(index, count - 1));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wanted = (int) (3 * pinRadius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(wanted, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        paint.setStrokeWidth(2 * density);
        paint.setColor(LINE_COLOR);
        canvas.drawLine(lineLeft(), y, lineRight(), y, paint);
        int count = tickCount();
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(indexX(i), y, 2 * density, paint);
        }
        paint.setColor(RANGE_COLOR);
        paint.setStrokeWidth(4 * density);
        canvas.drawLine(indexX(leftIndex), y, indexX(rightIndex), y, paint);
        paint.setColor(PIN_COLOR);
        canvas.drawCircle(indexX(leftIndex), y, pinRadius, paint);
        canvas.drawCircle(indexX(rightIndex), y, pinRadius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float toLeft = Math.abs(x - indexX(leftIndex));
                float toRight = Math.abs(x - indexX(rightIndex));
                if (toLeft == toRight) {
                    heldPin = x < indexX(leftIndex) ? -1 : 1;
                } else {
                    heldPin = toLeft < toRight ? -1 : 1;
                }
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                movePin(x);
                return true;
            case MotionEvent.ACTION_MOVE:
                movePin(x);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                heldPin = 0;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                return true;
        }
        return false;
    }

    private void movePin(float x) {
        int index = indexAt(x);
        if (heldPin < 0) {
            index = Math.min(index, rightIndex);
            if (index == leftIndex) {
                return;
            }
            leftIndex = index;
        } else if (heldPin > 0) {
            index = Math.max(index, leftIndex);
            if (index == rightIndex) {
                return;
            }
            rightIndex = index;
        } else {
            return;
        }
        invalidate();
        notifyListener();
    }
}

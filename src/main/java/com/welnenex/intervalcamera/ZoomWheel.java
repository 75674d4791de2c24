/*
 * Draws a zoom readout above a curved ruler and lets a horizontal drag or accessibility scroll
 * actions change the zoom within the given minimum and maximum. Every change goes through choose,
 * which snaps the value to tenths, clamps it, stores it, redraws and notifies the callback only
 * when the value really moved. Between touch-down and touch-up the dragging flag makes setValue
 * ignore outside updates, so reported zoom changes cannot pull the dial from under the finger.
 * onDraw places each visible tenth on a large circle centered below the view and turns the ruler
 * so the current value lies straight up, under the fixed pointer.
 */
package com.welnenex.intervalcamera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

import java.util.Locale;
import java.util.function.Consumer;

/** Centered zoom dial with major and minor ruler marks. */
public final class ZoomWheel extends View {

    private final Consumer<Float> changed;
    private final float minimum;
    private final float maximum;
    /**
     * All drawing shares this one paint, so onDraw resets text size and color before each use,
     * because the tick loop changes them.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float value;
    /**
     * Touch-down x and zoom. Each move is measured from these values, so the rounding in choose
     * never adds up across moves.
     */
    private float downX;
    private float startValue;
    /**
     * True from touch-down until up or cancel. While it is set, setValue has no effect.
     */
    private boolean dragging;

    public ZoomWheel(final Context context, final float minimum,
                     final float maximum, final float current,
                     final Consumer<Float> changed) {
        super(context);
        this.minimum = minimum;
        this.maximum = maximum;
        value = current;
        this.changed = changed;
        setFocusable(true);
        setContentDescription("카메라 확대");
        setMinimumHeight(dp(160));
    }

    private int dp(final float value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    private String label(final float zoom) {
        return String.format(Locale.US, "%.1f×", zoom);
    }

    /**
     * Updates that arrive mid-drag are dropped. Only a call made after the gesture ends takes
     * effect.
     */
    public void setValue(final float next) {
        if (!dragging) {
            value = next;
            invalidate();
        }
    }

    /**
     * Uses 300 by 160 dp when the parent leaves the size open. resolveSize still honors exact and
     * at-most specs.
     */
    @Override protected void onMeasure(final int widthSpec, final int heightSpec) {
        setMeasuredDimension(resolveSize(dp(300), widthSpec),
                resolveSize(dp(160), heightSpec));
    }

    @Override protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(dp(24));
        paint.setColor(Color.YELLOW);
        canvas.drawText(label(value), getWidth() / 2f, dp(35), paint);

        // The circle's radius is at least 160dp and its center lies radius plus 60dp down, so its
        // top touches y = 60dp and only a shallow arc is visible.
        final float radius = Math.max(dp(160), getWidth() * 0.85f);
        final float cx = getWidth() / 2f;
        final float cy = radius + dp(60);
        // Ticks run in tenths within 4 of the current value and inside the range. For example,
        // value 1.0 with range 0.5 to 10 gives ticks 5 to 50. The int cast truncates toward zero.
        final int minimumTick = Math.max(Math.round(minimum * 10f),
                (int) ((value - 4f) * 10f));
        final int maximumTick = Math.min(Math.round(maximum * 10f),
                (int) ((value + 4f) * 10f));
        for (int tenth = minimumTick; tenth <= maximumTick; tenth++) {
            final float zoom = tenth / 10f;
            // Each 0.1 of zoom turns the ruler 0.028 radians. At value 2.0, the 3.0 tick sits 0.28
            // rad to the right of the top.
            final double angle = (zoom - value) * 0.28;
            // Every fifth tenth, that is each 0.5, gets a longer, brighter tick and a number.
            final boolean major = tenth % 5 == 0;
            final float x1 = cx + (float) Math.sin(angle) * radius;
            final float y1 = cy - (float) Math.cos(angle) * radius;
            final float inner = radius - dp(major ? 20 : 10);
            paint.setColor(major ? Color.WHITE : 0x77ffffff);
            paint.setStrokeWidth(dp(major ? 2 : 1));
            canvas.drawLine(x1, y1, cx + (float) Math.sin(angle) * inner,
                    cy - (float) Math.cos(angle) * inner, paint);
            final float labelX = cx + (float) Math.sin(angle) * (radius - dp(40));
            final float labelY = cy - (float) Math.cos(angle) * (radius - dp(40));
            // Numbers close to the side edges or the bottom are skipped so they do not get
            // clipped.
            if (major && labelX > dp(22) && labelX < getWidth() - dp(22)
                    && labelY < getHeight() - dp(10)) {
                paint.setTextSize(dp(12));
                paint.setColor(Color.WHITE);
                canvas.drawText(String.format(Locale.US, "%.1f", zoom), labelX, labelY, paint);
            }
        }
        paint.setColor(Color.YELLOW);
        paint.setStrokeWidth(dp(3));
        // Fixed yellow pointer under the readout, marking the top of the arc where the current
        // value lies.
        canvas.drawLine(cx, dp(52), cx, dp(80), paint);
    }

    private void choose(float next) {
        // Snaps to tenths before clamping, e.g. 2.34 becomes 2.3. A change under 0.001 counts as
        // none, so no callback or redraw happens.
        next = Math.max(minimum, Math.min(maximum, Math.round(next * 10f) / 10f));
        if (Math.abs(next - value) > 0.001f) {
            value = next;
            changed.accept(next);
            invalidate();
        }
    }

    @Override public boolean onTouchEvent(final MotionEvent event) {
        // Every branch returns true, so this view keeps the whole gesture once it gets the down
        // event.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            startValue = value;
            dragging = true;
            return true;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            // Dragging 120dp to the left raises the zoom by 1.
            choose(startValue - ((event.getX() - downX)
                    / getResources().getDisplayMetrics().density) / 120f);
            return true;
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP
                || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            dragging = false;
            return true;
        }
        return true;
    }

    @Override public void onInitializeAccessibilityNodeInfo(final AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        // Accessibility services see a seek bar with a float range and the current value, so they
        // can offer scroll actions.
        info.setClassName("android.widget.SeekBar");
        info.setRangeInfo(AccessibilityNodeInfo.RangeInfo.obtain(
                AccessibilityNodeInfo.RangeInfo.RANGE_TYPE_FLOAT,
                minimum, maximum, value));
        info.addAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_FORWARD);
        info.addAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_BACKWARD);
        info.setText(label(value));
    }

    @Override public boolean performAccessibilityAction(final int action, final Bundle args) {
        // Each scroll steps 0.1 through choose, so the new value is snapped, clamped and reported
        // just as a drag would be.
        if (action == AccessibilityNodeInfo.ACTION_SCROLL_FORWARD) {
            choose(value + 0.1f);
            return true;
        } else if (action == AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD) {
            choose(value - 0.1f);
            return true;
        }
        return super.performAccessibilityAction(action, args);
    }
}

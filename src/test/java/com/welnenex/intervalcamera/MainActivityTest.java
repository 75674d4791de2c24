/*
 * Robolectric tests that launch MainActivity and drive its zoom dial and mode strip with synthetic
 * touches sent through the activity, so hit testing and dispatch go through the real view tree.
 * The dial and strip are found by position in the layout rather than by id. Each touch idles the
 * main looper so posted work has run before any assertion. A tab's selected state stands for the
 * mode highlight, and the dial's accessibility text stands for its zoom value.
 */
package com.welnenex.intervalcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Button;

import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Drives the dial and the mode strip by touch, as MainActivity joins them. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity activity;
    private ZoomWheel wheel;
    private CameraModeStrip strip;

    @Before public void start() {
        activity = Robolectric.setupActivity(MainActivity.class);
        // The content frame's first child is the vertical layout passed to setContentView;
        // MainActivity adds the dial to it first and the strip second, so reordering those calls
        // breaks these casts.
        final ViewGroup screen = (ViewGroup)
                ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        wheel = (ZoomWheel) screen.getChildAt(0);
        strip = (CameraModeStrip) screen.getChildAt(1);
    }

    /** Sends one event to the screen, `dx` pixels right of the view's centre. */
    private void touch(final View view, final int action, final float dx) {
        // Activity.dispatchTouchEvent takes window coordinates, so the view's centre is offset by
        // its location in the window rather than by its own left and top.
        final int[] at = new int[2];
        view.getLocationInWindow(at);
        final MotionEvent event = MotionEvent.obtain(0, 0, action,
                at[0] + view.getWidth() / 2f + dx, at[1] + view.getHeight() / 2f, 0);
        activity.dispatchTouchEvent(event);
        event.recycle();
        // Without idling, anything the views post in response to the event would not have run when
        // the caller checks state.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger down on a tab's centre and up `dx` pixels to its right. */
    private void stroke(final int tab, final float dx) {
        // There are no move events between down and up, so only the up position's offset decides
        // tap versus swipe.
        touch(strip.getChildAt(tab), MotionEvent.ACTION_DOWN, 0);
        touch(strip.getChildAt(tab), MotionEvent.ACTION_UP, dx);
    }

    private void assertMode(final int mode) {
        for (int i = 0; i < strip.getChildCount(); i++) {
            // Passes only when the given tab is selected and every other tab is not.
            assertEquals("tab " + i, i == mode, strip.getChildAt(i).isSelected());
        }
    }

    private void assertZoom(final String label) {
        assertEquals(label, wheel.createAccessibilityNodeInfo().getText().toString());
    }

    @Test @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void startsWithTheDialAboveTheFirstMode() throws Exception {
        final View decor = activity.getWindow().getDecorView();
        final Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(),
                Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(screen));
        // Native graphics mode makes the draw produce real pixels, so the saved PNG shows the
        // screen as rendered.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertEquals(R.drawable.app_icon, activity.getApplicationInfo().icon);
        assertEquals(R.style.AppTheme, activity.getApplicationInfo().theme);
        assertTrue(wheel.isShown() && strip.isShown());
        assertTrue(wheel.getBottom() <= strip.getTop());
        assertEquals(3, strip.getChildCount());
        assertMode(0);
        assertEquals(Color.YELLOW, ((Button) strip.getChildAt(0)).getCurrentTextColor());
        assertZoom("1.0×");
    }

    @Test public void tapMovesTheHighlightAndTheCurrentTabChangesNothing() {
        stroke(2, 0);
        assertMode(2);
        // Tapping the tab that is already current must leave it with the identical background
        // object.
        final Object background = strip.getChildAt(2).getBackground();
        stroke(2, 0);
        assertSame(background, strip.getChildAt(2).getBackground());
    }

    @Test public void swipeMovesOneTabAndStopsAtTheEnds() {
        // A positive dx (finger moving right) from the first tab has no lower tab to go to, so the
        // mode stays 0; negative dx moves one tab toward the higher index.
        stroke(0, 40);
        assertMode(0);
        stroke(0, -40);
        assertMode(1);
        stroke(1, -40);
        assertMode(2);
        stroke(2, -40);
        assertMode(2);
        stroke(2, 40);
        assertMode(1);
        // A shorter swipe is a tap on the tab it began on.
        stroke(0, -30);
        assertMode(0);
    }

    @Test public void lockedStripIgnoresTapsAndSwipesAndShowsNoPress() {
        // The second argument locks the strip, so every stroke below must leave mode 1 in place.
        strip.setMode(1, true);
        stroke(2, 0);
        stroke(1, -40);
        stroke(1, 40);
        assertMode(1);
        // Even a bare down on a locked tab must not show the pressed state.
        touch(strip.getChildAt(0), MotionEvent.ACTION_DOWN, 0);
        assertFalse(strip.getChildAt(0).isPressed());
    }

    @Test public void dragRoundsToTenthsWithinTheRange() {
        touch(wheel, MotionEvent.ACTION_DOWN, 0);
        // Offsets are measured from the centre where the drag began, not from the previous move;
        // dragging left raises the zoom, and -60 then -67 give 1.5 then 1.6, one tenth apart.
        touch(wheel, MotionEvent.ACTION_MOVE, -60);
        assertZoom("1.5×");
        touch(wheel, MotionEvent.ACTION_MOVE, -67);
        assertZoom("1.6×");
        // Offsets far past either end clamp the value to 10.0 and 1.0 instead of overshooting.
        touch(wheel, MotionEvent.ACTION_MOVE, -2000);
        assertZoom("10.0×");
        touch(wheel, MotionEvent.ACTION_MOVE, 2000);
        assertZoom("1.0×");
    }

    @Test public void setValueIsDroppedDuringADragAndAppliedAfter() {
        touch(wheel, MotionEvent.ACTION_DOWN, 0);
        // While a finger is down, programmatic values are dropped rather than queued, so the
        // second call after the up is needed.
        wheel.setValue(5f);
        assertZoom("1.0×");
        touch(wheel, MotionEvent.ACTION_UP, 0);
        wheel.setValue(5f);
        assertZoom("5.0×");
    }

    @Test public void accessibilityPresentsASeekBarAndScrollsByTenths() {
        final AccessibilityNodeInfo info = wheel.createAccessibilityNodeInfo();
        assertEquals("android.widget.SeekBar", info.getClassName().toString());
        assertEquals(AccessibilityNodeInfo.RangeInfo.RANGE_TYPE_FLOAT, info.getRangeInfo().getType());
        assertEquals(1f, info.getRangeInfo().getMin(), 0f);
        assertEquals(10f, info.getRangeInfo().getMax(), 0f);
        // Scrolling backward at the minimum still reports the action as handled, though the value
        // stays at 1.0.
        assertTrue(wheel.performAccessibilityAction(AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD, null));
        assertZoom("1.0×");
        wheel.performAccessibilityAction(AccessibilityNodeInfo.ACTION_SCROLL_FORWARD, null);
        wheel.performAccessibilityAction(AccessibilityNodeInfo.ACTION_SCROLL_FORWARD, null);
        assertZoom("1.2×");
        assertEquals(1.2f, wheel.createAccessibilityNodeInfo().getRangeInfo().getCurrent(), 0.001f);
        wheel.performAccessibilityAction(AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD, null);
        assertZoom("1.1×");
    }
}

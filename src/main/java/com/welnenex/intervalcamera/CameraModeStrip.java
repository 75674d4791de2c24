/*
 * Builds a horizontal row of equally wide tab buttons, one per label, and reports the tab index a
 * user asks for through the callback. Taps and horizontal swipes both lead to choose. choose drops
 * the request while the strip is locked or when it names the current tab, and it never changes the
 * highlight itself. The highlighted tab, the lock flag and the tab backgrounds come only from
 * setMode. Until setMode runs, selected is 0 and no tab is styled as chosen.
 */
package com.welnenex.intervalcamera;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.function.IntConsumer;

/**
 * A rounded strip of camera mode tabs. Tabs can be chosen by tapping or by
 * swiping; changes are ignored while the strip is locked.
 */
public final class CameraModeStrip extends LinearLayout {

    private final IntConsumer onSelected;
    /**
     * Index last passed to setMode. Swipes step from this value, so it has to match the tab that
     * is shown as highlighted.
     */
    private int selected;
    private boolean locked;

    public CameraModeStrip(final Context context, final String[] labels,
                           final IntConsumer onSelected) {
        super(context);
        this.onSelected = onSelected;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        final GradientDrawable strip = new GradientDrawable();
        strip.setCornerRadius(dp(28));
        strip.setColor(0xff171717);
        setBackground(strip);
        for (int i = 0; i < labels.length; i++) {
            final Button tab = new Button(context);
            tab.setText(labels[i]);
            tab.setContentDescription(labels[i]);
            tab.setAllCaps(false);
            tab.setSingleLine(true);
            tab.setMinWidth(dp(44));
            tab.setMinimumWidth(dp(44));
            tab.setPadding(dp(4), 0, dp(4), 0);
            tab.setStateListAnimator(null);
            tab.setElevation(0);
            tab.setAutoSizeTextTypeUniformWithConfiguration(9, 13, 1,
                    TypedValue.COMPLEX_UNIT_SP);
            final int index = i;
            tab.setOnClickListener(view -> choose(index));
            tab.setOnTouchListener(new View.OnTouchListener() {
                float down;
                @Override public boolean onTouch(View view, MotionEvent event) {
                    if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                        // Each tab's listener keeps its own down position, measured in that tab's
                        // coordinates.
                        down = event.getX();
                    }
                    // A horizontal swipe moves the selection one tab over.
                    if (event.getActionMasked() == MotionEvent.ACTION_UP
                            && Math.abs(event.getX() - down) > dp(35)) {
                        // A finger moving left picks the next tab and moving right picks the
                        // previous one. A left swipe on the last tab clamps back to the same
                        // index, and choose then drops it.
                        choose(Math.max(0, Math.min(getChildCount() - 1,
                                selected + (event.getX() < down ? 1 : -1))));
                        // Consuming the up event stops the button from also treating the swipe as
                        // a click.
                        return true;
                    }
                    // While locked, every other event is consumed, so taps never reach the click
                    // listener. Otherwise the button handles them as usual.
                    return locked;
                }
            });
            // Width 0 with weight 1 gives every tab an equal share of the strip's width.
            addView(tab, new LayoutParams(0, dp(52), 1));
        }
    }

    /**
     * Rounds dp to whole pixels, e.g. 35dp at density 2.625 gives 92px.
     */
    private int dp(final int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    private void choose(final int index) {
        if (locked || selected == index) return;
        onSelected.accept(index);
    }

    public void setMode(final int index, final boolean locked) {
        selected = index;
        this.locked = locked;
        for (int i = 0; i < getChildCount(); i++) {
            final Button tab = (Button) getChildAt(i);
            tab.setTextColor(i == index ? Color.YELLOW : Color.WHITE);
            tab.setSelected(i == index);
            // A new pill is built on every call: dark gray for the chosen tab and transparent for
            // the rest, wrapped in a translucent white ripple for touch feedback.
            final GradientDrawable pill = new GradientDrawable();
            pill.setCornerRadius(dp(28));
            pill.setColor(i == index ? 0xff333333 : Color.TRANSPARENT);
            tab.setBackground(new RippleDrawable(
                    ColorStateList.valueOf(0x33ffffff), pill, null));
        }
    }
}

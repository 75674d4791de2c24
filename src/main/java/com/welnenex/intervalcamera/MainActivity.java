package com.welnenex.intervalcamera;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;

/** The camera screen: the zoom dial above the mode strip, on black. */
public final class MainActivity extends Activity {

    private static final String[] MODES = {"사진", "인터벌", "동영상"};

    private CameraModeStrip modes;

    @Override protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final LinearLayout screen = new LinearLayout(this);
        screen.setOrientation(LinearLayout.VERTICAL);
        screen.setGravity(Gravity.BOTTOM);
        screen.setBackgroundColor(Color.BLACK);
        // There is no camera to zoom, so the dial's changes are only shown by the dial itself.
        screen.addView(new ZoomWheel(this, 1f, 10f, 1f, zoom -> { }));
        // The strip only asks; granting each request is what moves its highlight.
        modes = new CameraModeStrip(this, MODES, index -> modes.setMode(index, false));
        modes.setMode(0, false);
        screen.addView(modes);
        setContentView(screen);
    }
}

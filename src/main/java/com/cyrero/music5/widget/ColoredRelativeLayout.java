/*
 * Gives a RelativeLayout a solid background colour that lightens while the view is pressed or
 * selected, built as a state list by setColorBackground.
 */
package com.cyrero.music5.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * RelativeLayout whose background is a plain colour that still shows presses: lighter while
 * pressed or selected.
 */
public class ColoredRelativeLayout extends RelativeLayout {

    public ColoredRelativeLayout(Context context) {
        super(context);
    }

    public ColoredRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColoredRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Each channel c becomes c + (255 - c) / 4 in integer maths, which never exceeds 255, and
     * alpha is kept; for example, red 51 becomes 51 + 204 / 4 = 102.
     */
    public void setColorBackground(int color) {
        // Pressed: a quarter of the way to white.
        int pressed = Color.argb(Color.alpha(color),
                Color.red(color) + (255 - Color.red(color)) / 4,
                Color.green(color) + (255 - Color.green(color)) / 4,
                Color.blue(color) + (255 - Color.blue(color)) / 4);
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(pressed));
        background.addState(new int[]{android.R.attr.state_selected}, new ColorDrawable(pressed));
        // A state list uses the first entry whose states match, so this empty catch-all set must
        // come last or it would hide the pressed and selected entries.
        background.addState(new int[]{}, new ColorDrawable(color));
        setBackground(background);
    }
}

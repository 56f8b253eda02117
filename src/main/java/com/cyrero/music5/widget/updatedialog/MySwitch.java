/*
 * A Switch that, after the normal measure pass, rewrites private Switch size fields by reflection
 * so the thumb is as wide as the switch is high. The track width then becomes the larger of the
 * minimum width and that thumb width. If any field lookup or access throws, the exception is
 * caught and logged instead of propagating out of onMeasure.
 */
package com.cyrero.music5.widget.updatedialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

import com.ralsadex.framework.log.NLog;

import java.lang.reflect.Field;

public class MySwitch extends Switch {
    public static final String TAG = "MySwitch";

    public MySwitch(Context context) {
        super(context);
    }

    public MySwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MySwitch(Context context,
                    AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @SuppressLint("NewApi")
    public MySwitch(Context context,
                    AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure runs first so the private fields hold this pass's values before they are
        // read and overwritten.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        try {
            Field switchWidthField = Switch.class.getDeclaredField("mSwitchWidth");
            Field switchHeightField = Switch.class.getDeclaredField("mSwitchHeight");
            Field thumbWidthField = Switch.class.getDeclaredField("mThumbWidth");
            Field switchMinWidthField = Switch.class.getDeclaredField("mSwitchMinWidth");

            // These fields are private to Switch, so each must be made accessible before get or
            // set.
            switchWidthField.setAccessible(true);
            thumbWidthField.setAccessible(true);
            switchMinWidthField.setAccessible(true);
            switchHeightField.setAccessible(true);

            // Make the thumb as wide as the switch is high, then widen the track if needed
            Object switchHeight = switchHeightField.get(this);
            thumbWidthField.set(this, switchHeight);
            // Example: a minimum width of 40 and a height of 24 give a thumb of 24 and a track of
            // max(40, 24) = 40.
            switchWidthField.set(this, Math.max(switchMinWidthField.getInt(this), thumbWidthField.getInt(this)));

            NLog.e(TAG, String.valueOf(switchMinWidthField.getInt(this)) + String.valueOf(thumbWidthField.getInt(this)));
            NLog.e(TAG, String.valueOf(switchMinWidthField.get(this)));
            NLog.e(TAG, String.valueOf(switchWidthField.get(this)));
        } catch (Exception e) {
            e.printStackTrace();
            NLog.e(TAG, "reflect error:" + e.getMessage());
        }
    }
}

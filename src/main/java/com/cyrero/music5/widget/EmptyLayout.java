package com.cyrero.music5.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The earlier name of EmptyLayoutV2, kept for the screens that still use it.
 */
public class EmptyLayout extends EmptyLayoutV2 {

    public EmptyLayout(Context context) {
        super(context);
    }

    public EmptyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

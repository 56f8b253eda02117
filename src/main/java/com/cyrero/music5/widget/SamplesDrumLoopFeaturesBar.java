package com.cyrero.music5.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.cyrero.music5.R;

/**
 * Tab bar of the sampler panel: page 0 the sampler, page 1 the drum loops. Made without children
 * in its layout, it adds the two tabs itself, the drum-loop one as btn_drump_loops.
 */
public class SamplesDrumLoopFeaturesBar extends MoreDjFeaturesBar {

    public interface OnPageSelectedListener extends MoreDjFeaturesBar.OnPageSelectedListener {
    }

    public SamplesDrumLoopFeaturesBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void addDefaultTabs() {
        addTab(R.string.sampler, NO_ID);
        addTab(R.string.Drum_Loops, R.id.btn_drump_loops);
    }
}

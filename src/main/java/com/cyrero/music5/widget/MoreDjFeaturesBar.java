package com.cyrero.music5.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrero.music5.R;

/**
 * Tab bar of the "more DJ features" panel: each child is a tab, and a click on child i selects it
 * and reports page i (EQ 0, FX 1, drum loops 2). A bar given no children in its layout makes
 * these tabs itself.
 */
public class MoreDjFeaturesBar extends LinearLayout {

    public interface OnPageSelectedListener {
        void onPageSelected(int index);
    }

    private OnPageSelectedListener mListener;

    public MoreDjFeaturesBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPageSelectedListener(OnPageSelectedListener listener) {
        mListener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() == 0) {
            addDefaultTabs();
        }
        for (int i = 0; i < getChildCount(); i++) {
            final int index = i;
            getChildAt(i).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(index);
                }
            });
        }
    }

    protected void addDefaultTabs() {
        addTab(R.string.eq, NO_ID);
        addTab(R.string.fx, NO_ID);
        addTab(R.string.Drum_Loops, NO_ID);
    }

    protected void addTab(int textRes, int id) {
        TextView tab = new TextView(getContext());
        tab.setId(id);
        tab.setText(textRes);
        tab.setGravity(Gravity.CENTER);
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        tab.setPadding(pad, pad, pad, pad);
        // Selected tab orange, others light grey (the panels are dark).
        tab.setTextColor(new ColorStateList(
                new int[][]{{android.R.attr.state_selected}, {}},
                new int[]{0xFFFF8A00, 0xFFCCCCCC}));
        addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
    }

    private void select(int index) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == index);
        }
        if (mListener != null) {
            mListener.onPageSelected(index);
        }
    }
}

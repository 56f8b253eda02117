/*
 * Declares the abstract panel contract: action bar switching and top-bar fading, action bar
 * visibility, view reinitialisation, the queue button state, and back-press handling that returns
 * a boolean.
 */
package com.cyrero.music5.fragments.generic;

import android.support.v4.app.Fragment;

/**
 * This class provide the minimal specification
 */
public abstract class PanelFragment extends Fragment {

    public abstract void changeActionBar(boolean useSelectionActionBar);

    public abstract void smoothTransitionBetweenTopBars(float alpha, boolean animate);

    public abstract void showActionBar(Boolean makeUnhide);

    public abstract void reinitializeViewsIfNeeded();

    public abstract boolean getQueueButtonState();

    public abstract boolean backPressed();
}

package com.cyrero.music5.fragments.concrete;

import com.cyrero.music5.component.MyABaseFragment;

/**
 * Base of the portrait player pages (player, lyric and lock-screen pages): each names its layout
 * in inflateContentView and binds it in layoutInit through rootView.
 */
public abstract class APortaitPlayFragment extends MyABaseFragment {
}

/*
 * Inflates the deck tip layout as the entire fragment view, with no state or click handling of its
 * own.
 */
package com.cyrero.music5.activities.tipactivities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyrero.music5.R;

/**
 * Shows the deck layout used in the DJ mix tip
 *
 */
public class TipDeckFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.tip_layout_deck, container, false);

        return rootView;
    }
}

/*
 * Base fragment that reads the index of the player it serves from its arguments.
 */
package com.cyrero.music5.fragments.generic;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public abstract class AbsPlayerSpecificFragment extends Fragment {

    protected int mPlayerIdx;

    public static final String PLAYER_IDX_KEY = "player_idx";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be set before onCreate; a missing key yields 0.
        mPlayerIdx = getArguments().getInt(PLAYER_IDX_KEY);
    }
}

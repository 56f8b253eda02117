/*
 * Fragment whose whole content is the lock-screen layout, inflated without attaching it to, or
 * taking layout parameters from, the container.
 */
package com.cyrero.music5.fragments.concrete;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyrero.music5.R;

public class ScreenLockFragmentGap extends Fragment {
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_lock_screen_v2, null);
    }
}

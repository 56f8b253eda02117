package com.cyrero.music5.fragments.concrete;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyrero.music5.R;
import com.cyrero.music5.fragments.generic.LiveMusicEssenceFragment;

/**
 * The Online tab of the home screen (page 1 of BaseMusicPlayerActivity): the online catalogue's
 * curated collections, shown by LiveMusicEssenceFragment.
 */
public class LiveMusicFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_live_music, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // After a recreation the child manager has put the list back already.
        if (getChildFragmentManager().findFragmentById(R.id.live_music_container) == null) {
            getChildFragmentManager().beginTransaction()
                    .add(R.id.live_music_container, new LiveMusicEssenceFragment()).commit();
        }
    }
}

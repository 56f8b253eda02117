/*
 * Hosts a per-player panel whose bar switches between equalizer, effects and drum-loop pages, each
 * kept as a child fragment tagged by page index. Static state is shared by the two players, index
 * 0 and 1: which panels are open, whether each player's drum pads are playing, and whether the
 * single shared sample bank is loaded. The bank is loaded when the first drum-loop page is built
 * and unloaded when a panel's view is destroyed while neither player has pads playing. onStart
 * selects the first page, and the close button asks a NowPlayingFragment parent to hide the panel.
 */
package com.cyrero.music5.fragments.concrete;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyrero.music5.R;
import com.cyrero.music5.fragments.generic.AbsPlayerSpecificFragment;
import com.cyrero.music5.widget.MoreDjFeaturesBar;
import com.evlevan.common.djmix.MixSession;

public class MoreDJFeaturesPagerFragment extends AbsPlayerSpecificFragment {

    private MoreDjFeaturesBar mMoreDjFeaturesBar;
    private View mCloseBtn;

    /**
     * Shared by both players: one bank load serves both drum-loop pages, which use different index
     * offsets.
     */
    private static boolean mBankIsLoaded = false;
    private static boolean[] drumLoopsIsPlaying = new boolean[]{false, false};
    /**
     * Indexed by player; set in onViewCreated and cleared in onDestroyView so teardown can poll
     * the other open panel.
     */
    private static final MoreDJFeaturesPagerFragment[] sOpenPanels = new MoreDJFeaturesPagerFragment[2];

    public static boolean[] holdingFx = new boolean[]{false, false};

    /**
     * this method is there to check whether the drum loop pads of this player are playing
     */
    public void checkDrumLoopsIsPlaying() {
        // Page 2 is the drum-loop page; when it is not among the child fragments, the stored flag
        // keeps its previous value.
        String tagSampler = getFragmentTag(2);
        SamplerFragment samplerFragment = (SamplerFragment) getChildFragmentManager().findFragmentByTag(tagSampler);

        if (samplerFragment != null) {
            drumLoopsIsPlaying[mPlayerIdx] = samplerFragment.getNumPadsPlaying() > 0;
        }
    }

    private Fragment instantiateFragment(int pageIndex) {
        Fragment fragment = null;
        Bundle arguments = new Bundle();
        arguments.putInt("player_idx", mPlayerIdx);
        switch (pageIndex) {
            case 0:
                fragment = new EqualizerFragment();
                break;
            case 1:
                fragment = new FxFragment();
                break;
            case 2:
                fragment = new DrumLoopFragment();
                // Player 0 gets index offset 0 and player 1 gets 16, so the two players address
                // separate pad indices in sampler 1.
                arguments.putInt("bank_offset", 0);
                arguments.putInt("sampler_idx", 1);
                arguments.putInt("max_banks", 2);
                arguments.putInt("index_offset", mPlayerIdx * 16);// 每个sampler的index偏移不同 sampler 使用了两个bank，16个index
                arguments.putBoolean("bank_is_already_loaded", mBankIsLoaded);
                // Only the first drum-loop page built by either player loads the samples; later
                // pages learn this through bank_is_already_loaded.
                if (!mBankIsLoaded) {
                    ((SamplerFragment) fragment).loadAudioSample();
                    mBankIsLoaded = true;
                }
                break;
        }
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_more_dj_features, container, false);
        mMoreDjFeaturesBar = (MoreDjFeaturesBar) rootView.findViewById(R.id.dj_features_bars);
        mMoreDjFeaturesBar.setOnPageSelectedListener(mOnPageSelectedListener);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        sOpenPanels[mPlayerIdx] = this;
        mCloseBtn = view.findViewById(R.id.close_btn_dj_features);
        mCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitHasBeenRequested();
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Refreshes the entries of every open panel first. The bank is unloaded only when neither
        // player still has pads playing.
        for (MoreDJFeaturesPagerFragment panel : sOpenPanels) {
            if (panel != null) {
                panel.checkDrumLoopsIsPlaying();
            }
        }
        // Cleared after the poll, so this panel's own pad state was counted.
        sOpenPanels[mPlayerIdx] = null;

        if (!drumLoopsIsPlaying[0] && !drumLoopsIsPlaying[1]) {
            unLoadBanksIfNeeded();
        }
        super.onDestroyView();
    }

    public static void unLoadBanksIfNeeded() {
        if (mBankIsLoaded) {
            // Pending sampler loads are cancelled before the bank is unloaded; samplesManager(1)
            // uses the same sampler index passed to the drum-loop page.
            MixSession.getInstance().mediaLoader().cancelTasksForSampler();
            MixSession.getInstance().samplesManager(1).unloadBank(1, 6, 2);
            mBankIsLoaded = false;
        }
    }

    /**
     * when a user opens more über fragment, the equalizer is always selected
     * (defaulted).
     */
    @Override
    public void onStart() {
        super.onStart();

        // Simulates a tap on the bar's first child, which goes through mOnPageSelectedListener, so
        // a page already kept under its tag is reused.
        mMoreDjFeaturesBar.getChildAt(0).performClick();

    }

    private MoreDjFeaturesBar.OnPageSelectedListener mOnPageSelectedListener = new MoreDjFeaturesBar.OnPageSelectedListener() {
        @Override
        public void onPageSelected(int index) {
            String tag = null;
            Fragment newFragment = null;
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            tag = getFragmentTag(index);
            newFragment = getChildFragmentManager().findFragmentByTag(tag);

            // Reuses a child fragment already registered under this page's tag; only a missing
            // page is built.
            if (newFragment == null) {
                newFragment = instantiateFragment(index);
            }

            // Pad state is read while the current page, possibly the drum-loop page, is still
            // attached, before replace removes it.
            checkDrumLoopsIsPlaying();
            ft.replace(R.id.dj_features_content, newFragment, tag);
            ft.commit();
        }
    };

    private static String getFragmentTag(int pageIndex) {
        return "moreDjFeaturesPage::" + pageIndex;
    }

    public void exitHasBeenRequested() {
        Fragment parentFragment = getParentFragment();
        // Does nothing when the panel has any other parent.
        if (parentFragment instanceof NowPlayingFragment) {
            ((NowPlayingFragment) parentFragment).manageDialogSpecificFragment(mPlayerIdx, false);
        }
    }
}

/*
 * Hosts the two-deck DJ screen: two DeckPlayerFragment children for deck 0 and deck 1, a
 * crossfader slider tied to the mixer, and the control-bar buttons inherited from
 * AbstractDjFeaturesFragment. Per-deck option dialogs are opened and closed through the parent
 * NowPlayingFragment, which reports back through mOnDialogFragmentEventListener. A bitmask of open
 * dialogs then drives the more button, the dimming overlays and the parent's custom bar.
 * modeWillChange and modeHasChanged bracket a mix-mode switch: listeners are removed before it and
 * re-added after it, and crossfader and equalizer visibility follow whether the mode is MANUAL.
 * onCurrentMediaChanged and onMediaLoaded together decide whether the record button is enabled for
 * the deck in focus.
 */
package com.cyrero.music5.fragments.concrete;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;

import com.cyrero.music5.R;
import com.cyrero.music5.fragments.generic.AbstractDjFeaturesFragment;
import com.cyrero.music5.util.Booth_SessionManager;
import com.evlevan.common.djmix.IMixMixer;
import com.evlevan.common.djmix.MixMediaLoader;
import com.evlevan.common.djmix.MixSession;
import com.evlevan.common.media.CurrentMedia;
import com.evlevan.common.media.MediaInfo;
import com.evlevan.common.media.MediaQueue;
import com.evlevan.common.widgets.MvSlider;
import com.ralsadex.framework.log.NLog;

public final class DoubleDeckFragment extends AbstractDjFeaturesFragment implements MixMediaLoader.Listener, CurrentMedia.Listener {
    
    private static final String TAG = DoubleDeckFragment.class.getSimpleName();

    private MvSlider crossFader;

    private ImageButton mMoreButton;

    private View mDisableDialogFrameA;
    private View mDisableDialogFrameB;

    private DeckPlayerFragment mPlayerA, mPlayerB;

    private NowPlayingFragment.OnDialogFragmentEventListener mOnDialogFragmentEventListener;

    /**
     * Bitmask of open deck dialogs, with bit 1 for deck 0 and bit 2 for deck 1; zero means no
     * dialog is open.
     */
    private int dialogOpenState = 0;
    /**
     * Deck of the current media, set by onCurrentMediaChanged; onMediaLoaded ignores loads on any
     * other deck.
     */
    private int mCurrentDeck = 0;

    public DoubleDeckFragment() {
        mOnDialogFragmentEventListener = new NowPlayingFragment.OnDialogFragmentEventListener() {
            @Override
            public void onDialogFragmentOpened(int playerIdx) {
                NLog.d(TAG, "onDialogFragmentOpened");
                // Adds this deck's bit: opening deck 1 while deck 0 is open gives 1 | 2 = 3.
                dialogOpenState = dialogOpenState | (playerIdx + 1);
                mMoreButton.setSelected(dialogOpenState != 0);

                View disableFrame;
                // Index 0 picks overlay A; any other index picks overlay B.
                if (playerIdx == 0)
                    disableFrame = mDisableDialogFrameA;
                else
                    disableFrame = mDisableDialogFrameB;

                // The overlays start GONE, so one must be made visible before its fade to alpha 1
                // can be seen.
                disableFrame.setVisibility(View.VISIBLE);

                disableFrame.animate()
                        .alpha(1)
                        .setInterpolator(AnimationUtils.loadInterpolator(getActivity(), android.R.interpolator.accelerate_decelerate))
                        .withLayer()
                        .setDuration(300)
                        .start();

                // The cast relies on the parent being a NowPlayingFragment, which onViewCreated
                // checks before registering this listener. The bar stays disabled while any dialog
                // is open.
                Fragment parentFragment = getParentFragment();
                ((NowPlayingFragment) parentFragment).setCustomBarEnabled(!(dialogOpenState != 0));
            }

            @Override
            public void onDialogFragmentClosed(int playerIdx) {
                NLog.d(TAG, "onDialogFragmentClosed");
                // Clears only this deck's bit: closing deck 0 from state 3 leaves 3 & ~1 = 2, so
                // the more button stays selected and the bar stays disabled.
                dialogOpenState = dialogOpenState & (~(playerIdx + 1));
                mMoreButton.setSelected(dialogOpenState != 0);

                View disableFrame;
                if (playerIdx == 0)
                    disableFrame = mDisableDialogFrameA;
                else
                    disableFrame = mDisableDialogFrameB;

                disableFrame.animate()
                        .alpha(0)
                        .setInterpolator(AnimationUtils.loadInterpolator(getActivity(), android.R.interpolator.accelerate_decelerate))
                        .withLayer()
                        .setDuration(250)
                        .start();
                disableFrame.setVisibility(View.INVISIBLE);

                Fragment parentFragment = getParentFragment();
                ((NowPlayingFragment) parentFragment).setCustomBarEnabled(!(dialogOpenState != 0));

                // Restores the equalizer of the deck whose dialog just closed.
                setEqualizerVisible(playerIdx);
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_double_deck, container, false);

        // The player_idx argument tells each child which deck it drives: 0 for A, 1 for B.
        Bundle argsA = new Bundle();
        argsA.putInt("player_idx", 0);

        Bundle argsB = new Bundle();
        argsB.putInt("player_idx", 1);

        mPlayerA = new DeckPlayerFragment();
        mPlayerB = new DeckPlayerFragment();
        mPlayerA.setArguments(argsA);
        mPlayerB.setArguments(argsB);

        getChildFragmentManager().beginTransaction()
                .replace(R.id.fragment_player_A, mPlayerA)
                .replace(R.id.fragment_player_B, mPlayerB)
                .commit();

        crossFader = (MvSlider) rootView.findViewById(R.id.crossfader);
        // User moves reach the mixer only in MANUAL mode; in other modes the mixer drives the
        // slider through crossfaderListener.
        crossFader.setOnSliderChangeListener(new MvSlider.OnSliderChangeListener() {
            @Override
            public void onSliderProgressWillChange(MvSlider slider, double newPosition) {
                if (MixSession.getCurrentMode() == MixSession.Mode.MANUAL) {
                    MixSession.getInstance().mixer().setMixerParameter(IMixMixer.Parameters.CROSS_FADER, newPosition);
                }
            }
        });

        // Booth builds center the mixer's crossfader at 0.5 each time the view is created; the
        // slider itself is not moved here.
        if (Booth_SessionManager.boothVersion) {
            MixSession.getInstance().mixer().setMixerParameter(IMixMixer.Parameters.CROSS_FADER, 0.5);
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //noinspection ConstantConditions
        mMoreButton = (ImageButton) mControlBar.findViewById(R.id.more_options_btn);
        if (mMoreButton != null) {
            mMoreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A selected button means a dialog is open, so a click closes the dialogs of
                    // both decks; otherwise it opens both.
                    boolean shouldBeOpened = !v.isSelected();
                    manageFragmentMoreDJFeatures(shouldBeOpened);
                }
            });
        }

        // Both overlays start GONE and are shown only while their deck's dialog is open.
        mDisableDialogFrameA = view.findViewById(R.id.dialog_disable_frame_A);
        mDisableDialogFrameA.setVisibility(View.GONE);
        mDisableDialogFrameB = view.findViewById(R.id.dialog_disable_frame_B);
        mDisableDialogFrameB.setVisibility(View.GONE);

        // Tapping either overlay closes the dialogs of both decks.
        View.OnClickListener onDisableDialogClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                manageFragmentMoreDJFeatures(false);
            }
        };
        mDisableDialogFrameA.setOnClickListener(onDisableDialogClick);
        mDisableDialogFrameB.setOnClickListener(onDisableDialogClick);

        // Without a NowPlayingFragment parent no dialog events arrive, and dialogOpenState stays
        // zero.
        Fragment parentFragment = getParentFragment();
        if (parentFragment instanceof NowPlayingFragment)
            ((NowPlayingFragment) parentFragment).setOnDialogFragmentEventListener(mOnDialogFragmentEventListener);
    }

    @Override
    protected Drawable getPopupBackground(View v) {
        return null;
    }

    @Override
    protected int getPopupXOffset(View btnView) {
        return 0;
    }

    @Override
    protected int getPopupYOffset(View btnView) {
        return 0;
    }

    @Override
    protected int getPopupWidth() {
        return getResources().getDimensionPixelSize(R.dimen.dialog_sampler_width);
    }

    @Override
    protected int getPopupGravity() {
        return Gravity.CENTER;
    }

    @Override
    protected int getPopupHeight() {
        // Leaves a 16 dp margin off the fragment's own height: at density 2.0 the popup is 32 px
        // shorter. The fragment's view must already exist.
        return getView().getHeight() - (int) (16f * getResources().getDisplayMetrics().density);
    }

    @Override
    public void modeWillChange() {
        // Listeners are removed before the superclass switches modes and are re-added in
        // modeHasChanged after it, so these callbacks are not attached during the switch.
        MixSession.getInstance().mixer().unRegisterListener(this);
        MixSession.getInstance().mediaLoader().unRegisterListener(this);
        MediaQueue.currentMedia.unRegisterListener(this);
        super.modeWillChange();
    }

    @Override
    public void modeHasChanged() {
        super.modeHasChanged();
        MixSession.getInstance().mediaLoader().registerListener(this);
        MediaQueue.currentMedia.registerListener(this);

        //noinspection ConstantConditions
        setButtonEnabled(mMoreButton, MixSession.getCurrentMode() == MixSession.Mode.MANUAL);
        initEqualizerView();

        // The string names the public method crossfaderListener below, so the two must stay in
        // step; through it the mixer's crossfader value reaches the slider.
        MixSession.getInstance().mixer().registerListener(IMixMixer.ListenableParam.CROSSFADER, "crossfaderListener", this);
        // Outside MANUAL the slider is hidden, and if nothing is playing the sampler count is
        // reset to 0 and audio output is switched off.
        if (MixSession.getCurrentMode() != MixSession.Mode.MANUAL) {
            crossFader.setVisibility(View.INVISIBLE);

            if (!MixSession.isAnythingPlaying()) {
                MixSession.setSamplerPlayingNum(0);
                MixSession.getInstance().engine().changeAudioOutState(false);
            }
        } else {
            crossFader.setVisibility(View.VISIBLE);
        }

        // Sampler banks are unloaded whenever the new mode is not MANUAL.
        if (MixSession.getCurrentMode() != MixSession.Mode.MANUAL)
            SampleDrumLoopFragment.unLoadBanksIfNeeded();
    }

    /**
     * Mixer callback registered in modeHasChanged; copies the mixer's crossfader value into the
     * slider.
     */
    public void crossfaderListener(double cross) {
        crossFader.setProgress(cross);
    }

    /**
     * Opens or closes the dialogs for deck 0 and deck 1 together; it does nothing if the parent is
     * not a NowPlayingFragment.
     */
    protected void manageFragmentMoreDJFeatures(boolean shouldBeOpened) {
        Fragment parentFragment = getParentFragment();
        if (parentFragment instanceof NowPlayingFragment) {
            ((NowPlayingFragment) parentFragment).manageDialogSpecificFragment(0, shouldBeOpened);
            ((NowPlayingFragment) parentFragment).manageDialogSpecificFragment(1, shouldBeOpened);
        }
    }

    @Override
    public void onCurrentMediaIsPreparing(MediaInfo currentMedia, int deckIndex) {

    }

    @Override
    public void onCurrentMediaChanged(MediaInfo currentMedia, int deckIndex) {
        mCurrentDeck = deckIndex;
    }

    @Override
    public void onCurrentMediaPlayStateChanged(boolean isPlaying) {

    }

    @Override
    public void onCurrentMediaPositionChanged(double newPositionNormalized) {

    }

    /**
     * Reads preference_dj_mode, which counts as true when unset. DJ mode shows the transition,
     * record and more buttons and hides play mode and favorite; otherwise it does the reverse and
     * syncs the favorite button with the current media.
     */
    private void setControlButtonState() {
        boolean djModeAllowed = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("preference_dj_mode", true);
        if (djModeAllowed) {
            setViewVisible(mTransitionBtn, true);
            setViewVisible(mRecordBtn, true);
            setViewVisible(mMoreButton, true);
            setViewVisible(mPlayModeBtn, false);
            setViewVisible(mFavoriteButton, false);
        }
        else {
            setViewVisible(mTransitionBtn, false);
            setViewVisible(mRecordBtn, false);
            setViewVisible(mMoreButton, false);
            setViewVisible(mPlayModeBtn, true);
            setViewVisible(mFavoriteButton, true);
            MediaInfo mCurrentMediaInfo = MediaQueue.currentMedia.getCurrentMedia();
            if (mCurrentMediaInfo != null && mFavoriteButton != null) {
                mFavoriteButton.setSelected(mCurrentMediaInfo.Favorite);
            }
        }
    }

    /**
     * Null views are skipped. Hiding uses GONE and only touches a view that is VISIBLE, so an
     * INVISIBLE view stays INVISIBLE.
     */
    private void setViewVisible(View view, boolean visible) {
        if (view != null) {
            if (visible) {
                if (view.getVisibility() != View.VISIBLE)
                    view.setVisibility(View.VISIBLE);
            }
            else {
                if (view.getVisibility() == View.VISIBLE)
                    view.setVisibility(View.GONE);
            }
        }
    }

    public void setFavoriteState(boolean isFavorite) {
        if (mFavoriteButton != null) {
            mFavoriteButton.setSelected(isFavorite);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-applies the DJ-mode preference and then the equalizer state each time the fragment
        // resumes.
        setControlButtonState();
        initEqualizerView();
    }

    /**
     * Index 0 targets deck A, any positive index targets deck B, and a negative index does
     * nothing.
     */
    public void setEqualizerVisible(int info) {
        if (info == 0 && mPlayerA != null) {
            mPlayerA.setEqualizerVisible();
        } else if (info > 0 && mPlayerB != null ) {
            mPlayerB.setEqualizerVisible();
        }
    }

    /**
     * A visibility of 0, which is View.VISIBLE, is never forwarded, so this overload can only
     * hide; showing goes through setEqualizerVisible(int).
     */
    public void setEqualizerVisible(int info, int visibility) {
        if (info == 0 && mPlayerA != null) {
            if (visibility != 0)
                mPlayerA.setEqualizerVisible(visibility);
        } else if (info > 0 && mPlayerB != null) {
            if (visibility != 0)
                mPlayerB.setEqualizerVisible(visibility);
        }
    }

    /**
     * In MANUAL mode both equalizers are shown and their settings are loaded; in any other mode
     * both are set GONE. Called from onResume and modeHasChanged.
     */
    private void initEqualizerView() {
        if (MixSession.getCurrentMode() == MixSession.Mode.MANUAL) {
            this.setEqualizerVisible(0);
            this.setEqualizerVisible(1);
            EqualizerFragment.initEqualizerSet(0, this.getActivity());
            EqualizerFragment.initEqualizerSet(1, this.getActivity());
        }
        else {
            this.setEqualizerVisible(0,View.GONE);
            this.setEqualizerVisible(1,View.GONE);
        }
    }

    @Override
    public void onMediaLoaded(int deckIdx, MediaInfo media, boolean isReady) {
        // Only loads on the deck of the current media change the record button.
        if(mCurrentDeck == deckIdx) {
            MixSession.Mode currentMode = MixSession.getCurrentMode();
            // Record is disabled only when the mode is not NORMAL and the loaded media's
            // sourceType exceeds 1. For example, sourceType 2 in MANUAL disables it, while
            // sourceType 1 or NORMAL mode leaves it enabled.
            setButtonEnabled(mRecordBtn, !(currentMode != MixSession.Mode.NORMAL && media != null && media.sourceType > 1));
        }
    }

    @Override
    public void onMediaLoading(int deckIdx, MediaInfo media) {

    }
}

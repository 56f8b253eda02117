/*
 * Hosts two deck player child fragments (deck 0 and deck 1) beside a crossfader slider bound to
 * the shared MixSession mixer, plus overlay frames that cover a deck while its dialog is open.
 * onCreateView builds the decks and the crossfader, and onViewCreated wires the more-options
 * button and the overlays and hooks into a parent NowPlayingFragment for dialog events.
 * modeWillChange drops the mixer, media-loader and current-media listeners, and modeHasChanged
 * registers them again and shows or hides the crossfader and equalizers depending on whether the
 * mode is MANUAL. dialogOpenState tracks which deck dialogs are open, and mCurrentDeck, set from
 * current-media callbacks, decides which deck's load updates the record button.
 */
package com.cyrero.music5.fragments.concrete;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;

import com.cyrero.music5.R;
import com.cyrero.music5.activities.DJMixContainerActivity;
import com.cyrero.music5.fragments.generic.AbstractDjFeaturesFragment_v2;
import com.cyrero.music5.util.Booth_SessionManager;
import com.evlevan.common.djmix.IMixMixer;
import com.evlevan.common.djmix.MixMediaLoader;
import com.evlevan.common.djmix.MixSession;
import com.evlevan.common.media.CurrentMedia;
import com.evlevan.common.media.MediaInfo;
import com.evlevan.common.media.MediaQueue;
import com.evlevan.common.widgets.MvSlider;
import com.ralsadex.framework.log.NLog;

public final class DjMixDoubleFragment extends AbstractDjFeaturesFragment_v2 implements MixMediaLoader.Listener,CurrentMedia.Listener {

    private static final String TAG = DjMixDoubleFragment.class.getSimpleName();
    /**
     * Bitmask of open deck dialogs, with bit value playerIdx + 1: deck 0 sets 1, deck 1 sets 2, so
     * both open gives 3.
     */
    private int dialogOpenState = 0;;
    private DeckPlayerFragment_v2 mPlayerA;
    private DeckPlayerFragment_v2 mPlayerB;
    private MvSlider crossFader;
    private ImageButton mMoreButton;
    /**
     * Deck index last reported by onCurrentMediaChanged; onMediaLoaded ignores loads on any other
     * deck.
     */
    private int mCurrentDeck = 0;
    private View mDisableDialogFrameA;
    private View mDisableDialogFrameB;

    public DjMixDoubleFragment() {

    }

    /**
     * Starts the DJ mix container activity showing this fragment, with no arguments.
     */
    public static void launch(Activity from) {
        Class<? extends Fragment> theClass = DjMixDoubleFragment.class;
        Bundle bundle = null;
        DJMixContainerActivity.launch(from, theClass, bundle);
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Fixed to true, so onCreateView always inflates the v2 layout.
     */
    @Override
    protected boolean fromDJMix() {
        return true;
    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

            View rootView;
            if (fromDJMix()){
                rootView = inflater.inflate(R.layout.fragment_djmix_double_v2, container, false);
            }else{
                rootView = inflater.inflate(R.layout.fragment_djmix_double, container, false);
            }

        // The cast requires the host to be an ActionBarActivity; the action bar is hidden whenever
        // one exists.
        if (getActivity() != null) {
            ActionBarActivity activity = (ActionBarActivity) getActivity();
            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
        }

        // Each deck reads its index from "player_idx", 0 for A and 1 for B, which matches the
        // indices used by setEqualizerVisible and the dialog listener.
        mPlayerA = new DeckPlayerFragment_v2();
        mPlayerB = new DeckPlayerFragment_v2();

        Bundle argsA = new Bundle();
        argsA.putInt("player_idx", 0);
        Bundle argsB = new Bundle();
        argsB.putInt("player_idx", 1);

        mPlayerA.setArguments(argsA);
        mPlayerB.setArguments(argsB);

        getChildFragmentManager().beginTransaction()
                .replace(R.id.fragment_player_A, mPlayerA)
                .replace(R.id.fragment_player_B, mPlayerB)
                .commit();

        crossFader = (MvSlider) rootView.findViewById(R.id.crossfader);
        // The slider drives the mixer only in MANUAL mode; in other modes moving it changes
        // nothing in the mix. The opposite direction, mixer to slider, goes through
        // crossfaderListener.
        crossFader.setOnSliderChangeListener(new MvSlider.OnSliderChangeListener() {
            @Override
            public void onSliderProgressWillChange(MvSlider source, double newProgress) {
                if (MixSession.getCurrentMode() == MixSession.Mode.MANUAL) {
                    MixSession.getInstance().mixer()
                            .setMixerParameter(IMixMixer.Parameters.CROSS_FADER, newProgress);
                }
            }
        });
        // In the booth version the crossfader is centred at 0.5 each time the view is built.
        if (Booth_SessionManager.boothVersion) {
            MixSession.getInstance().mixer()
                    .setMixerParameter(IMixMixer.Parameters.CROSS_FADER, 0.5);
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        // The button lives in mControlBar from the superclass and may be absent, hence the null
        // check.
        mMoreButton = (ImageButton) mControlBar.findViewById(R.id.more_options_btn);
        if (mMoreButton != null) {
            mMoreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The selected state mirrors dialogOpenState, so a tap while any dialog is
                    // open closes both, and otherwise opens both.
                    boolean wannaBeOpened = !v.isSelected();
                    manageFragmentMoreDJFeatures(wannaBeOpened);
                }
            });

        }

        // Both overlay frames must exist in the layout, since they are used without null checks;
        // tapping either one closes both dialogs.
        mDisableDialogFrameA = view.findViewById(R.id.dialog_disable_frame_A);
        mDisableDialogFrameA.setVisibility(View.GONE);
        mDisableDialogFrameB = view.findViewById(R.id.dialog_disable_frame_B);
        mDisableDialogFrameB.setVisibility(View.GONE);
        View.OnClickListener onDisableDialogClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                manageFragmentMoreDJFeatures(false);
            }
        };
        mDisableDialogFrameA.setOnClickListener(onDisableDialogClick);
        mDisableDialogFrameB.setOnClickListener(onDisableDialogClick);

        // Dialog open/close events arrive only when the parent is a NowPlayingFragment; with any
        // other parent the overlays never show.
        Fragment parentFragment = getParentFragment();
        if (parentFragment instanceof NowPlayingFragment) {
            ((NowPlayingFragment)parentFragment).setOnDialogFragmentEventListener(mOnDialogFragmentEventListener);
        }
    }

    /**
     * No background drawable; the popup is placed by centre gravity with zero offsets.
     */
    @Override protected Drawable getPopupBackground(View v) {
        return null;
    }

    @Override protected int getPopupXOffset(View btnView) {
        getResources().getDimensionPixelSize(R.dimen.dialog_sampler_width);
        return 0;
    }

    @Override protected int getPopupYOffset(View btnView) {
        return 0;
    }

    /**
     * Width comes from the dialog_sampler_width dimension.
     */
    @Override protected int getPopupWidth() {
        return getResources().getDimensionPixelSize(R.dimen.dialog_sampler_width);
    }

    @Override protected int getPopupGravity() {
        return Gravity.CENTER;
    }

    /**
     * Fragment view height minus 16dp in pixels: at density 2.0 with an 800px view, 800 - 32 =
     * 768. Requires the view to exist.
     */
    @Override protected int getPopupHeight() {
        return getView().getHeight() - (int) (16 * getResources().getDisplayMetrics().density);
    }

    /**
     * Listeners are removed before the superclass handles the switch and registered again in
     * modeHasChanged.
     */
    @Override public void modeWillChange() {
        MixSession.getInstance().mixer().unRegisterListener(this);
        MixSession.getInstance().mediaLoader().unRegisterListener(this);
        MediaQueue.currentMedia.unRegisterListener(this);
        super.modeWillChange();
    }

    /**
     * Runs after the superclass: re-registers, enables the more button only in MANUAL mode, then
     * refreshes the equalizers.
     */
    @Override public void modeHasChanged() {
        super.modeHasChanged();
        NLog.d(TAG, "DjMixDoubleFragment modeHasChanged");
        MixSession.getInstance().mediaLoader().registerListener(this);
        MediaQueue.currentMedia.registerListener(this);
        setButtonEnabled(mMoreButton, MixSession.getCurrentMode() == MixSession.Mode.MANUAL);

        initEqualizerView();
        // The name passed here matches the public crossfaderListener method below; keep the two in
        // step.
        MixSession.getInstance().mixer()
                .registerListener(IMixMixer.ListenableParam.CROSSFADER, "crossfaderListener", this);

        // Outside MANUAL mode the crossfader is INVISIBLE, so it keeps its layout space.
        if (MixSession.getCurrentMode() != MixSession.Mode.MANUAL) {
            crossFader.setVisibility(View.INVISIBLE);
            // Nothing left playing outside manual mode: stop the audio output
            if (!MixSession.isAnythingPlaying()) {
                MixSession.setSamplerPlayingNum(0);
                MixSession.getInstance().engine().changeAudioOutState(false);
            }
        } else {
            crossFader.setVisibility(View.VISIBLE);
        }
        if (MixSession.getCurrentMode() != MixSession.Mode.MANUAL) {
            // Sample banks are released whenever the new mode is not MANUAL.
            SampleDrumLoopFragment.unLoadBanksIfNeeded();
        }
    }

    /**
     * Mixer-to-slider update, reached through the registration made in modeHasChanged.
     */
    public void crossfaderListener(double value) {
        crossFader.setProgress(value);
    }

    /**
     * Opens or closes the dialogs of both decks together; does nothing unless the parent is a
     * NowPlayingFragment.
     */
    protected void manageFragmentMoreDJFeatures(boolean shouldBeOpened) {
        Fragment f = this.getParentFragment();

        if (f instanceof NowPlayingFragment) {
            NowPlayingFragment nowPlaying = (NowPlayingFragment) f;
            nowPlaying.manageDialogSpecificFragment(0, shouldBeOpened);
            nowPlaying.manageDialogSpecificFragment(1, shouldBeOpened);
        }
    }

    /**
     * "preference_dj_mode" defaults to true. When it is on, the DJ buttons show and play-mode and
     * favourite hide; when it is off the reverse holds, and the favourite button is synced to the
     * current media's Favorite flag.
     */
    private void setControlButtonState() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        boolean djModeAllowed = preferences.getBoolean("preference_dj_mode", true);
        if (djModeAllowed) {
            setViewVisible(mTransitionBtn, true);
            setViewVisible(mSamplerBtn, true);
            setViewVisible(mRecordBtn, true);
            setViewVisible(mMoreButton, true);
            setViewVisible(mPlayModeBtn,false);
            setViewVisible(mFavoriteButton,false);
        } else {
            setViewVisible(mTransitionBtn, false);
            setViewVisible(mSamplerBtn, false);
            setViewVisible(mRecordBtn, false);
            setViewVisible(mMoreButton, false);
            setViewVisible(mPlayModeBtn,true);
            setViewVisible(mFavoriteButton,true);
            MediaInfo mCurrentMediaInfo = MediaQueue.currentMedia.getCurrentMedia();
            if (mCurrentMediaInfo != null) {
                if (mFavoriteButton != null) {
                    mFavoriteButton.setSelected(mCurrentMediaInfo.Favorite);
                }
            }
        }

    }

    /**
     * Null-safe. Hiding uses GONE and only acts on a VISIBLE view, so an INVISIBLE view stays
     * INVISIBLE when asked to hide.
     */
    private void setViewVisible(View view, boolean visible) {
        if (view == null)
            return;
        if (visible) {
            if (view.getVisibility() != View.VISIBLE) {
                view.setVisibility(View.VISIBLE);
            }
        } else {
            if (view.getVisibility() == View.VISIBLE) {
                view.setVisibility(View.GONE);
            }
        }
    }

    public void setFavoriteState(boolean isFavorite) {
        if (mFavoriteButton != null) {
            mFavoriteButton.setSelected(isFavorite);
        }
    }

    /**
     * Both the preference and the equalizers are re-read on every resume, so settings changed
     * elsewhere take effect here.
     */
    @Override public void onResume() {
        super.onResume();
        setControlButtonState();
        initEqualizerView();
    }

    /**
     * Index 0 targets deck A and any positive index targets deck B; negative indices do nothing.
     */
    public void setEqualizerVisible(int playerIdx){
        if (playerIdx==0&& mPlayerA!=null){
            mPlayerA.setEqualizerVisible();
        }else if (playerIdx>0&&mPlayerB!=null){
            mPlayerB.setEqualizerVisible();
        }

    }

    /**
     * A visible value of 0 (View.VISIBLE) is ignored, so this overload can only hide, with GONE or
     * INVISIBLE, never show.
     */
    public void setEqualizerVisible(int playerIdx,int visible){
        if (playerIdx==0&&mPlayerA!=null){
            if (visible!=0) {

                    mPlayerA.setEqualizerVisible(visible);

            }
        }else if (playerIdx>0&&mPlayerB!=null){
            if (visible!=0){
                mPlayerB.setEqualizerVisible(visible);
            }
        }

    }

    /**
     * In MANUAL mode both equalizers are shown and their settings loaded for decks 0 and 1;
     * otherwise both are set GONE.
     */
    private void initEqualizerView(){

        if (MixSession.getCurrentMode() == MixSession.Mode.MANUAL) {
            setEqualizerVisible(0);
            setEqualizerVisible(1);
            EqualizerFragment.initEqualizerSet(0, getActivity());
            EqualizerFragment.initEqualizerSet(1, getActivity());

        }else{
            setEqualizerVisible(0,View.GONE);
            setEqualizerVisible(1,View.GONE);

        }
    }

    /**
     * The record button is enabled in NORMAL mode, with null media, or with sourceType up to 1. In
     * MANUAL mode a sourceType of 2 disables it.
     */
    @Override
    public void onMediaLoaded(int deckIdx, MediaInfo media, boolean loadSuccess) {
        if (mCurrentDeck == deckIdx) {
            MixSession.Mode currentMode = MixSession.getCurrentMode();
            setButtonEnabled(mRecordBtn,
                    currentMode == MixSession.Mode.NORMAL || media == null
                            || media.sourceType <= 1);
        }
    }

    @Override public void onMediaLoading(int deckIdx, MediaInfo media) {
    }

    @Override public void onCurrentMediaIsPreparing(MediaInfo mediaInfo, int index) {

    }

    @Override public void onCurrentMediaChanged(MediaInfo mediaInfo, int index) {
        mCurrentDeck = index;
    }

    @Override public void onCurrentMediaPlayStateChanged(boolean isPlaying) {

    }

    @Override public void onCurrentMediaPositionChanged(double value) {

    }

    @Override public void onDestroy() {
        super.onDestroy();

    }

    private NowPlayingFragment.OnDialogFragmentEventListener mOnDialogFragmentEventListener =
            new NowPlayingFragment.OnDialogFragmentEventListener() {
                @Override
                public void onDialogFragmentOpened(int playerIdx) {
                    // Opening deck 1 while deck 0 is open turns 1 into 3; the more button stays
                    // selected while any bit is set.
                    dialogOpenState |= (playerIdx + 1);
                    mMoreButton.setSelected(dialogOpenState!=0);

                    View disableFrame;
                    if (playerIdx == 0)
                        disableFrame = mDisableDialogFrameA;
                    else
                        disableFrame = mDisableDialogFrameB;

                    // The frame becomes visible before the 300 ms fade-in so the animation can be
                    // seen.
                    disableFrame.setVisibility(View.VISIBLE);
                    disableFrame.animate().alpha(1)
                            .setInterpolator(AnimationUtils.loadInterpolator(getActivity(), android.R.interpolator.accelerate_decelerate))
                            .withLayer().setDuration(300).start();

                    Fragment f = getParentFragment();
                    // This cast holds because the listener is registered only when the parent is a
                    // NowPlayingFragment.
                    NowPlayingFragment nowPlaying = (NowPlayingFragment) f;
                    // The custom bar is enabled only once no deck dialog remains open.
                    nowPlaying.setCustomBarEnabled(dialogOpenState == 0);

                }

                @Override
                public void onDialogFragmentClosed(int playerIdx) {
                    // Clears this deck's bit: closing deck 0 from 3 leaves 2.
                    dialogOpenState &= ~(playerIdx + 1);
                    mMoreButton.setSelected(dialogOpenState!=0);
                    View disableFrame;
                    if (playerIdx == 0)
                        disableFrame = mDisableDialogFrameA;
                    else
                        disableFrame = mDisableDialogFrameB;

                    disableFrame.animate().alpha(0)
                            .setInterpolator(AnimationUtils.loadInterpolator(getActivity(), android.R.interpolator.accelerate_decelerate))
                            .withLayer().setDuration(250).start();
                    // The frame ends INVISIBLE rather than the GONE it started with.
                    disableFrame.setVisibility(View.INVISIBLE);

                    Fragment f = getParentFragment();
                    NowPlayingFragment nowPlaying = (NowPlayingFragment) f;
                    nowPlaying.setCustomBarEnabled(dialogOpenState == 0);

                    // The deck's equalizer is shown again once its dialog closes.
                    setEqualizerVisible(playerIdx);
                }

            };
}

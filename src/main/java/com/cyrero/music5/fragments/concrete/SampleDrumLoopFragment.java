/*
 * Hosts a frameless, positioned dialog holding two pages for one player, a sampler page and a
 * drum-loop page, switched by a features bar. Pages are cached in the child fragment manager under
 * per-page tags and created on first selection. Static flags are shared by every instance: which
 * players still have drum-loop pads playing, and whether the drum-loop bank has been loaded. The
 * bank is loaded when the drum-loop page is first built and unloaded only when the view is
 * destroyed and neither player's flag is set. Callers configure size, background and listeners,
 * then call showAsDropDown or showWithGravity, which set the style and offsets before show.
 */
package com.cyrero.music5.fragments.concrete;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.cyrero.music5.R;
import com.cyrero.music5.widget.SamplerDialog;
import com.cyrero.music5.widget.SamplesDrumLoopFeaturesBar;
import com.evlevan.common.djmix.MixSession;

public class SampleDrumLoopFragment extends DialogFragment {

    /**
     * Argument key carrying the player index; it is read in onCreate and passed on to every page.
     */
    public static final String PLAYER_IDX_KEY = "player_idx";

    private int mHeight;
    private Drawable mContentBackground;
    private DialogInterface.OnDismissListener mOnDismissListener;
    private View mCloseBtn;
    private int mBackgroundColor;
    /**
     * Default placement used by showAsDropDown; showWithGravity overrides it.
     */
    private int mGravity = Gravity.BOTTOM | Gravity.START;
    private int mYOffset, mXOffset, mWidth;
    private SamplesDrumLoopFeaturesBar mMoreDjFeaturesBar;
    private boolean mAdvancedFeatures = false;
    private int mUiVisibility = 0;

    private int mPlayerIdx = 0;
    /**
     * Static so that both players' dialogs see each other's state; indexed by mPlayerIdx.
     */
    private static boolean[] drumLoopsIsPlaying = {false, false};/*player A, player B*/
    /**
     * Static so that the bank is loaded once across instances until unLoadBanksIfNeeded clears it.
     */
    private static boolean mBankIsLoaded = false;
    public static boolean[] holdingFx = {false, false};

    /**
     * Records for this player whether the drum-loop page, if it exists, has any pad playing; when
     * the page was never created the previous flag is kept.
     */
    public void checkDrumLoopsIsPlaying() {
        String tagSampler = getFragmentTag(1);
        SamplerFragment samplerFragment = (SamplerFragment)
                getChildFragmentManager().findFragmentByTag(tagSampler);
        if (null != samplerFragment) {
            drumLoopsIsPlaying[mPlayerIdx] = samplerFragment.getNumPadsPlaying() > 0;
        }
    }

    /**
     * Builds the page for an index; only indices 0 (sampler) and 1 (drum loops) produce a
     * fragment.
     */
    private Fragment instantiateFragment(int pageIndex) {
        Fragment fragment = null;
        Bundle args = new Bundle();
        args.putInt(PLAYER_IDX_KEY, mPlayerIdx);
        switch (pageIndex) {
            case 0:
                fragment = new SamplerDialog();
                break;

            case 1:
                fragment = new DrumLoopFragment();
                args.putInt("bank_offset", 0);
                args.putInt("sampler_idx", 1);
                args.putInt("max_banks", 2);
                // Each player gets its own block of 16 indices, e.g. player 1 starts at 16.
                args.putInt("index_offset", (mPlayerIdx) * 16);
                args.putBoolean("bank_is_already_loaded", mBankIsLoaded);
                // The first drum-loop page built anywhere loads the samples; later ones are told
                // through bank_is_already_loaded that loading has already happened.
                if (!mBankIsLoaded) {
                    ((SamplerFragment) fragment).loadAudioSample();
                    mBankIsLoaded = true;
                }
                break;
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mPlayerIdx = getArguments().getInt(PLAYER_IDX_KEY, 0);
        }
        // Without a running mix session there is nothing to sample, so the dialog closes
        // immediately.
        if (MixSession.getInstance() == null) {
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_sample_loop_features, container, false);
        // An explicit drawable takes priority over the background colour.
        if (mContentBackground != null)
            rootView.setBackground(mContentBackground);
        else
            rootView.setBackgroundColor(mBackgroundColor);
        manageWindowParams(getDialog().getWindow());
        mMoreDjFeaturesBar = (SamplesDrumLoopFeaturesBar) rootView.findViewById(R.id.dj_features_bars);
        mMoreDjFeaturesBar.setOnPageSelectedListener(mOnPageSelectedListener);
        mCloseBtn = rootView.findViewById(R.id.close_btn_dj_features);
        mCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The parent is notified before dismiss so it can update its own state for this
                // player.
                exitHasBeenRequested();
                dismiss();
            }
        });
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        boolean isManual = (MixSession.getCurrentMode() == MixSession.Mode.MANUAL);
        TextView tvDumps = (TextView) view.findViewById(R.id.btn_drump_loops);
        // The drum-loop button only appears in manual mix mode.
        if (isManual) {
            tvDumps.setVisibility(View.VISIBLE);
        } else {
            tvDumps.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        // The flag is refreshed before the check so a page still playing keeps the bank loaded;
        // the other player's flag also blocks unloading.
        checkDrumLoopsIsPlaying();
        if (!drumLoopsIsPlaying[0] && !drumLoopsIsPlaying[1]) {
            unLoadBanksIfNeeded();
        }
        super.onDestroyView();
    }

    public static void unLoadBanksIfNeeded() {
        if (mBankIsLoaded) {
            // Pending sampler load tasks are cancelled before the bank is unloaded, and the flag
            // is cleared so the next drum-loop page loads it again.
            MixSession.getInstance().mediaLoader().cancelTasksForSampler();
            MixSession.getInstance().samplesManager(1).unloadBank(1, 6, 2);
            mBankIsLoaded = false;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Clicking the bar's first child on each start selects the first page again.
        mMoreDjFeaturesBar.getChildAt(0).performClick();
        getDialog().getWindow().getDecorView().setSystemUiVisibility(mUiVisibility);
        // The dialog is created not focusable (see onCreateDialog) and only becomes focusable once
        // started, after the system UI visibility has been applied.
        getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    private static String getFragmentTag(int pageIndex) {
        return "moreDjFeaturesPage::" + pageIndex;
    }

    public void exitHasBeenRequested() {
        Fragment parent = getParentFragment();
        if (parent instanceof NowPlayingFragment) {
            NowPlayingFragment fragment = (NowPlayingFragment) parent;
            fragment.manageDialogSpecificFragment(mPlayerIdx, false);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().setWindowAnimations(R.style.PopupMenuAnimation);
        dialog.setOnDismissListener(mOnDismissListener);
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        return dialog;
    }

    public void setWidth(int width) {
        mWidth = width;
    }

    public void setHeight(int height) {
        mHeight = height;
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        mOnDismissListener = onDismissListener;
    }

    public void showAsDropDown(FragmentManager fm, View view, int xOffset, int yOffset, int uiVisibility) {
        this.mXOffset = xOffset;
        this.mYOffset = yOffset;
        setStyle(STYLE_NO_FRAME, R.style.Music5_Dark_Panel);
        mUiVisibility = uiVisibility;
        show(fm, null);
    }

    /**
     * Changes the window attributes in place: y adds the decor view's bottom padding to the
     * offset, e.g. padding 24 and offset 10 give y = 34; width and height come from setWidth and
     * setHeight.
     */
    private void manageWindowParams(Window window) {
        WindowManager.LayoutParams params = window.getAttributes();
        params.y = window.getDecorView().getPaddingBottom() + mYOffset;
        params.gravity = mGravity;
        params.x = mXOffset;
        params.format = PixelFormat.TRANSLUCENT;
        params.width = mWidth;
        params.height = mHeight;
        params.horizontalMargin = 0;
    }

    /**
     * setStyle has to run before show, because the dialog and its theme are created during
     * showing.
     */
    public void showWithGravity(FragmentManager fm, View view, int xOffset, int yOffset, int gravity, int uiVisibility) {
        mUiVisibility = view.getSystemUiVisibility();
        mXOffset = xOffset;
        mYOffset = yOffset;
        mGravity = gravity;
        setStyle(STYLE_NO_FRAME, R.style.Music5_Dark_Panel);
        mUiVisibility = uiVisibility;
        show(fm, null);
    }

    public void setContentViewBackground(Drawable background, int backgroundColor) {
        mContentBackground = background;
        mBackgroundColor = backgroundColor;
    }

    /**
     * Reuses a page already registered under its tag, else builds a new one, then swaps it into
     * the content area; the drum-loop flag is captured first, while the outgoing page is still
     * attached.
     */
    private SamplesDrumLoopFeaturesBar.OnPageSelectedListener mOnPageSelectedListener = new SamplesDrumLoopFeaturesBar.OnPageSelectedListener() {
        @Override
        public void onPageSelected(int position) {
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            final String tag = getFragmentTag(position);
            Fragment newFragment = getChildFragmentManager().findFragmentByTag(tag);
            if (newFragment == null) {
                newFragment = instantiateFragment(position);
            }
            checkDrumLoopsIsPlaying();
            ft.replace(R.id.dj_features_content, newFragment, tag);
            ft.commit();
        }
    };

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        MixSession session = MixSession.getInstance();
        if (session != null) {
            session.mediaLoader().cancelTasksForSampler();
            // Runs on every dismiss while a session exists, whatever the drum-loop state. How much
            // is unloaded depends on mAdvancedFeatures.
            session.samplesManager(0).unloadBank(0, 4, (mAdvancedFeatures ? 3 : 1));
        }
        // The caller's listener runs after the session cleanup.
        if (mOnDismissListener != null) {
            mOnDismissListener.onDismiss(dialog);
        }
    }
}

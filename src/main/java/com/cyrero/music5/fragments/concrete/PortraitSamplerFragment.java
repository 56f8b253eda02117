/*
 * Fills the portrait sampler's banks, four pads per bank, from the session's samples manager for
 * this sampler index. Each pad gets a top icon chosen by looking up the sample's file name in a
 * static table. Pads are the bank layout's direct children, so pad lookup and selection reset work
 * on child indexes. The edit-mode, recording and bank-change callbacks have empty bodies.
 */
package com.cyrero.music5.fragments.concrete;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyrero.music5.R;
import com.evlevan.common.djmix.DjMixSamplesManager;
import com.evlevan.common.djmix.MixSession;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PortraitSamplerFragment extends SamplerFragment {
    /**
     * Keys are exact sample file names including ".wav". A name that is not in the table makes get
     * return null, and unboxing it to int throws NullPointerException.
     */
    private static final Map<String, Integer> padDrawableResIds = new HashMap<String, Integer>();

    static {
        padDrawableResIds.put("Horn.wav", R.drawable.sample_horn);
        padDrawableResIds.put("Gong.wav", R.drawable.sample_gong);

        padDrawableResIds.put("Punch.wav", R.drawable.sample_punch);
        padDrawableResIds.put("Gunshot.wav", R.drawable.sample_gunshot);

        padDrawableResIds.put("Baby Scratch.wav", R.drawable.sample_baby_scratch);
        padDrawableResIds.put("Yo DJ.wav", R.drawable.sample_yo_dj);

        padDrawableResIds.put("Break.wav", R.drawable.sample_break);
        padDrawableResIds.put("Attack.wav", R.drawable.sample_attack);

        padDrawableResIds.put("DJ.wav", R.drawable.sample_dj);
        padDrawableResIds.put("Let's Go Girl.wav", R.drawable.sample_let_go);

        padDrawableResIds.put("Oh Yeah Girl.wav", R.drawable.sample_oh_yeah);
        padDrawableResIds.put("Hard Stab.wav", R.drawable.sample_hard_stab);
    }

    @Override
    protected int populateBank(ViewGroup parentView, String bankName,
                               int padOffset, boolean isBankLocked) {

        DjMixSamplesManager mgr = MixSession.getInstance()
                .samplesManager(mSamplerIdx);
        List<DjMixSamplesManager.SampleDesc> samples = mgr.getSampleList(bankName);

        final int NUM_PAD_PER_BANK = 4;
        // The sample list must hold at least four entries, since get(i) on a shorter list throws
        // IndexOutOfBoundsException, which is not caught here.
        for (int i = 0; i < NUM_PAD_PER_BANK; i++) {
            DjMixSamplesManager.SampleDesc sample = samples.get(i);
            // Child i of the bank must be a TextView; it serves as both arguments to
            // computeLoadedPad.
            TextView childTextView = (TextView) parentView.getChildAt(i);

            // A null entry or one with an empty name leaves that pad as it was and moves on to the
            // next index.
            if (sample == null || TextUtils.isEmpty(sample.name)) {
                continue;
            }
            try {
                computeLoadedPad(childTextView, childTextView,
                        bankName, sample.name, i, sample.looped);

                // computeLoadedPad has already run, so for a name missing from the table the pad
                // is loaded but the caught NullPointerException leaves it without an icon.
                int mDrawableResId = padDrawableResIds.get(sample.name);
                childTextView.setCompoundDrawablesWithIntrinsicBounds(0,
                        mDrawableResId, 0, 0);
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        }

        // Four is returned even when some pads were skipped.
        return NUM_PAD_PER_BANK;
    }

    @Override
    protected float getWeightSum() {
        return 1;
    }

    @Override
    protected ViewGroup inflateBankLayout(LayoutInflater inflater,
                                          ViewGroup container) {
        return (ViewGroup) inflater.inflate(
                R.layout.layout_portrait_sample_bank, container, false);
    }

    @Override
    protected View retrievePadView(ViewGroup bankView, int padOffset) {
        // padOffset is used directly as the child index within the bank.
        return bankView.getChildAt(padOffset);
    }

    @Override
    protected void resetPadSelection(ViewGroup bank) {
        // Every child of the bank is deselected, not only the pads set by populateBank.
        int bankCount = bank.getChildCount();
        for (int j = 0; j < bankCount; j++) {
            View v = bank.getChildAt(j);
            v.setSelected(false);
        }
    }

    @Override
    protected void manageEditMode(boolean isEditMode) {
    }

    @Override
    public void recordHasStarted(int padIndex) {
    }

    @Override
    public void recordHasFinished(String savedFileName, int padIndex) {
    }

    @Override
    public void onSampleBankPadChanged(String bankName, int padIndex,
                                       String padName, boolean isLoopModeEnabled, double sampleBpm) {

    }

    @Override
    public void onSampleBankPadRemoved(String bankName, int padIndex) {

    }

    @Override
    public void onSampleBankChanged(String bankName, int indexInList) {

    }

    @Override
    public void onSampleBankRenamed(String oldName, String newName) {

    }


}

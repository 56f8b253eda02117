/*
 * Sampler screen that supplies the SamplerFragment base with the drum-loop bank layout and a
 * weight sum of 2.
 */
package com.cyrero.music5.fragments.concrete;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.cyrero.music5.R;

public class DrumLoopFragment extends SamplerFragment
{
	@Override
	protected ViewGroup inflateBankLayout(LayoutInflater layoutInflater, ViewGroup container)
	{
		// attachToRoot is false, so the base class decides where the returned group is added.
		ViewGroup vg = (ViewGroup) layoutInflater.inflate(R.layout.layout_drum_loop_bank, container, false);
		return vg;
	}

    @Override
    protected float getWeightSum() {
        return 2f;
    }
}

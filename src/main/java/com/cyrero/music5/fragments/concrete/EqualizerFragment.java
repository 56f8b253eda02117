/*
 * Equalizer and gain panel for one deck: index 0 drives the A parameters and any other index
 * drives the B parameters. From onStart to onStop it listens for MixSession mode changes. It
 * unbinds the sliders before every change and, when the new mode is MANUAL, binds them again and
 * pushes the saved EQ values into the mixer. Slider moves go to the mixer and to the default
 * SharedPreferences. Resets write 0.5 back to the stored bands.
 */
package com.cyrero.music5.fragments.concrete;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyrero.music5.R;
import com.cyrero.music5.fragments.generic.AbsPlayerSpecificFragment;
import com.evlevan.common.djmix.IMixMixer;
import com.evlevan.common.djmix.MixSession;
import com.evlevan.common.widgets.MvSlider;

public class EqualizerFragment extends AbsPlayerSpecificFragment implements MixSession.ModeListener
{
	private MvSlider mLowEqSlider;
	private MvSlider mMidEqSlider;
	private MvSlider mHighEqSlider;
	private MvSlider mVolumeSlider;
	private View mResetBtn;

	private MvSlider.OnSliderChangeListener mOnSliderChangeListener = new MvSlider.OnSliderChangeListener()
	{
		@Override
		public void onSliderProgressWillChange(MvSlider slider, double newProgress)
		{
			// Slider changes are forwarded only in MANUAL mode. In other modes the slider moves
			// without touching the mixer or the stored values.
			if (MixSession.getCurrentMode() == MixSession.Mode.MANUAL)
			{
				// The tag is the mixer parameter that registerNativeListeners sets before it
				// attaches this listener, so each slider knows its deck and band.
				IMixMixer.Parameters param = (IMixMixer.Parameters)slider.getTag();
				MixSession.getInstance().mixer().setMixerParameter(param, newProgress);
				// The value is stored under the tag's toString(). initEqualizerSet reads keys such
				// as "EQ_BASS_A", so the two match only when that string equals the parameter's
				// name. The volume value is saved as well, but only the three EQ bands are
				// restored.
				saveEqualizerSet(slider.getTag().toString(),(float)newProgress);
			}
		}
	};

	//////////////////////////////////////////////////////////////////////////////////////////////////////////
	// Fragment life cycle

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.fragment_eq, container, false);
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		// The sliders are only found here. Their tags and listeners come on a later modeHasChanged
		// in MANUAL mode.
		mLowEqSlider = (MvSlider) view.findViewById(R.id.low_eq_slider);
		mMidEqSlider = (MvSlider) view.findViewById(R.id.mid_eq_slider);
		mHighEqSlider = (MvSlider) view.findViewById(R.id.high_eq_slider);

		mVolumeSlider = (MvSlider) view.findViewById(R.id.volume_slider);

		mResetBtn = view.findViewById(R.id.reset_eq_btn);
		mResetBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Resets only this fragment's deck.
				resetEqualizerSet();
			}
		});
	}

	@Override
	public void modeWillChange()
	{
		// Detaches both directions before the switch: the mixer stops reaching the sliders, and
		// the sliders stop reaching the mixer.
		unRegisterNativeListeners();
	}

	@Override
	public void modeHasChanged()
	{
		if (MixSession.getCurrentMode() == MixSession.Mode.MANUAL)
		{
			registerNativeListeners();
				// Pushes this deck's saved bass, mid and treble into the mixer. Gain is not
				// restored here.
				EqualizerFragment.initEqualizerSet(mPlayerIdx, getActivity());
		}
	}

	//////////////////////////////////////////////////////////////////////////////////////////////////////////
	// Sync Helpers

	private void registerNativeListeners()
	{
		// Registers each slider with the method name "setProgress" for this deck's listenable
		// parameter: BASS/MID/TREBLE/GAIN A for deck 0, and the B set otherwise.
		MixSession.getInstance().mixer().registerListener(mPlayerIdx == 0 ? IMixMixer.ListenableParam.BASS_A : IMixMixer.ListenableParam.BASS_B, "setProgress", mLowEqSlider);
		MixSession.getInstance().mixer().registerListener(mPlayerIdx == 0 ? IMixMixer.ListenableParam.MID_A : IMixMixer.ListenableParam.MID_B, "setProgress", mMidEqSlider);
		MixSession.getInstance().mixer().registerListener(mPlayerIdx == 0 ? IMixMixer.ListenableParam.TREBLE_A : IMixMixer.ListenableParam.TREBLE_B, "setProgress", mHighEqSlider);
		MixSession.getInstance().mixer().registerListener(mPlayerIdx == 0 ? IMixMixer.ListenableParam.GAINA : IMixMixer.ListenableParam.GAINB, "setProgress", mVolumeSlider);

		// Tags use the Parameters set, which is separate from the ListenableParam set above. The
		// shared slider listener reads these tags.
		mLowEqSlider.setTag(mPlayerIdx == 0 ? IMixMixer.Parameters.EQ_BASS_A : IMixMixer.Parameters.EQ_BASS_B);
		mMidEqSlider.setTag(mPlayerIdx == 0 ? IMixMixer.Parameters.EQ_MID_A : IMixMixer.Parameters.EQ_MID_B);
		mHighEqSlider.setTag(mPlayerIdx == 0 ? IMixMixer.Parameters.EQ_TREBBLE_A : IMixMixer.Parameters.EQ_TREBBLE_B);
		mVolumeSlider.setTag(mPlayerIdx == 0 ? IMixMixer.Parameters.GAIN_A : IMixMixer.Parameters.GAIN_B);

		mLowEqSlider.setOnSliderChangeListener(mOnSliderChangeListener);
		mMidEqSlider.setOnSliderChangeListener(mOnSliderChangeListener);
		mHighEqSlider.setOnSliderChangeListener(mOnSliderChangeListener);
		mVolumeSlider.setOnSliderChangeListener(mOnSliderChangeListener);
	}

	private void unRegisterNativeListeners()
	{
		// Listeners are removed by slider, so every parameter bound to that slider is dropped.
		MixSession.getInstance().mixer().unRegisterListener(mLowEqSlider);
		MixSession.getInstance().mixer().unRegisterListener(mMidEqSlider);
		MixSession.getInstance().mixer().unRegisterListener(mHighEqSlider);
		MixSession.getInstance().mixer().unRegisterListener(mVolumeSlider);

		// Clearing the slider listener keeps moves made while unbound from reaching the mixer or
		// the preferences.
		mLowEqSlider.setOnSliderChangeListener(null);
		mMidEqSlider.setOnSliderChangeListener(null);
		mHighEqSlider.setOnSliderChangeListener(null);
		mVolumeSlider.setOnSliderChangeListener(null);
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// Mode changes are heard only between onStart and onStop. After a restart, binding waits
		// for the next mode change.
		MixSession.registerModeListener(this);
	}

	@Override
	public void onStop()
	{
		super.onStop();
		MixSession.unRegisterModeListener(this);
	}

	public void saveEqualizerSet(String tag,float value){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// commit() writes synchronously, and this runs on every forwarded slider change.
		sp.edit().putFloat(tag, value).commit();
	}

	public void resetEqualizerSet(){
		// Resets the mixer for this deck, then stores 0.5 for its three bands. The gain key is
		// left as it was.
		IMixMixer.Utility.reset(mPlayerIdx);
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
		if (mPlayerIdx == 0){
			sp.edit().putFloat("EQ_BASS_A",0.5f).putFloat("EQ_MID_A",0.5f).putFloat("EQ_TREBBLE_A",0.5f).commit();
		}else{
			sp.edit().putFloat("EQ_BASS_B",0.5f).putFloat("EQ_MID_B",0.5f).putFloat("EQ_TREBBLE_B",0.5f).commit();
		}
	}
	/**
	 * Static form that needs only a Context: it resets the mixer for all decks and stores 0.5 for
	 * both the A and B bands.
	 */
	public static void resetEqualizerSet(Context context){
		IMixMixer.Utility.resetAll();
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		sp.edit().putFloat("EQ_BASS_A",0.5f).putFloat("EQ_MID_A",0.5f).putFloat("EQ_TREBBLE_A",0.5f).commit();
		sp.edit().putFloat("EQ_BASS_B",0.5f).putFloat("EQ_MID_B",0.5f).putFloat("EQ_TREBBLE_B",0.5f).commit();
	}
	/**
	 * Any index other than 0 counts as deck B. A missing key reads as 0.5, so on first run all
	 * three bands are set to 0.5. The floats widen to double for the mixer.
	 */
	public static void initEqualizerSet(int index,Context context){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		if (index == 0) {
			double eqA=sp.getFloat("EQ_BASS_A",0.5f);
			double eqB=sp.getFloat("EQ_MID_A",0.5f);
			double eqC=sp.getFloat("EQ_TREBBLE_A",0.5f);
			MixSession.getInstance().mixer().setMixerParameter(IMixMixer.Parameters.EQ_BASS_A,eqA);
			MixSession.getInstance().mixer().setMixerParameter(IMixMixer.Parameters.EQ_MID_A,eqB);
			MixSession.getInstance().mixer().setMixerParameter(IMixMixer.Parameters.EQ_TREBBLE_A,eqC);
		}else{
			double eqA=sp.getFloat("EQ_BASS_B",0.5f);
			double eqB=sp.getFloat("EQ_MID_B",0.5f);
			double eqC=sp.getFloat("EQ_TREBBLE_B",0.5f);
			MixSession.getInstance().mixer().setMixerParameter(IMixMixer.Parameters.EQ_BASS_B,eqA);
			MixSession.getInstance().mixer().setMixerParameter(IMixMixer.Parameters.EQ_MID_B,eqB);
			MixSession.getInstance().mixer().setMixerParameter(IMixMixer.Parameters.EQ_TREBBLE_B,eqC);
		}
	}
}

/*
 * Shows one sampler's sample banks as rows of pads and connects them to the shared MixSession
 * engine. onCreateView takes a window of banks from the samples manager, inflates one bank layout
 * per bank, and tags every pad view with a flat pad index, its bank, an empty flag and a looping
 * flag. Click listeners use those tags: empty pads record, loaded pads play or stop, and pads are
 * deleted in edit mode. Engine callbacks map a flat index back to a view, using division by
 * numPads for the bank child and modulo for the pad. The first empty pad is kept in
 * SharedPreferences. loadAudioSample needs the bank names built by onCreateView; if it runs
 * earlier, the load is deferred until the view exists.
 */
package com.cyrero.music5.fragments.concrete;

import android.content.ClipData;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrero.music5.R;
import com.cyrero.music5.util.LibraryNavigationUtil;
import com.cyrero.music5.util.MusicUtils;
import com.evlevan.common.djmix.DjMixSamplesManager;
import com.evlevan.common.djmix.IMixPlayer;
import com.evlevan.common.djmix.IMixSampler;
import com.evlevan.common.djmix.MixSession;
import com.ralsadex.framework.log.NLog;

import java.util.ArrayList;
import java.util.List;

public class SamplerFragment
		extends Fragment
		implements MixSession.ModeListener,
		DjMixSamplesManager.SamplesManagerListener,
		DjMixSamplesManager.OnSampleRecordingListener
{

	public static final String TAG = SamplerFragment.class.getSimpleName();
	public static final String SAMPLER_IDX = "sampler_idx";
	public static final String BANK_OFFSET = "bank_offset";
	public static final String INDEX_OFFSET = "index_offset";
	public static final String MAX_BANKS = "max_banks";
	public static final String BANK_IS_ALREADY_LOADED = "bank_is_already_loaded";
	/**
	 * SharedPreferences key for the flat index of the first pad of the last unlocked bank
	 * populated; the pad-changed and pad-removed handlers read it as the user bank's base index.
	 */
	public static final String USER_BANK_PAD_OFFSET_SETTINGS = "user_bank_pad_offset";
	/**
	 * SharedPreferences key for the flat index of the first empty pad; populateBank writes it and
	 * the pad-changed and pad-removed handlers keep it current.
	 */
	public static final String FIRST_EMPTY_PAD_SETTINGS = "first_empty_pad";
	/**
	 * Compared case-insensitively with bank names; a match sets mHasOwnSamples, which is the only
	 * thing that enables the pad-changed and pad-removed handlers.
	 */
	public static final String USER_BANK_NAME = "Your own samples";
	protected int mSamplerIdx;
	private ViewGroup mBankContainer;
	private int mBankOffset;
	private int mMaxBanksPerFragment;
	/**
	 * Subtracted from engine sample indices in playStarted and numVoicesListener, and added back
	 * when a pad is played, so the engine's numbering and this fragment's flat pad indices stay
	 * aligned.
	 */
	private int mIndexOffset;
	private String[] mBankNames;
	/**
	 * While false, playStarted, numVoicesListener and recordHasStarted ignore engine events.
	 */
	private boolean mBankIsLoaded = false;
	/**
	 * Count of pads currently shown as playing; it changes only in selectOnUIThread and is pushed
	 * to MixSession.
	 */
	private int numPadsPlaying = 0;
	/**
	 * Set by loadAudioSample when the banks are not built yet, so that onCreateView starts the
	 * load afterwards.
	 */
	private boolean mShouldLaunchAudioOnCreate = false;
	private boolean mIsInEditMode = false;
	private OnEditModeListener mOnEditModeListener;
	private DjMixSamplesManager.BankLoadingTaskListener mBankLoadingTaskListener = null;
	/**
	 * Pad count per bank, taken from the first populated bank; every flat-index calculation
	 * divides by it, so engine callbacks rely on onCreateView having set it from -1.
	 */
	private int numPads = -1;
	/**
	 * Read only by OnPadTouchListener, which consumes touches while a bank load is pending.
	 */
	private boolean mIsWaiting = true;
	private boolean mIsRecording = false;
	private boolean mFragmentStopped = false;
	private boolean mHasOwnSamples = false;
	/**
	 * Bank of the pad being recorded; the edit button passes it to stopRecordAndLoad before it
	 * toggles edit mode.
	 */
	private String mBankRecording = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The fragment expects an arguments Bundle carrying the keys above; a missing key reads as
		// 0 or false.
		Bundle args = getArguments();
		mSamplerIdx = args.getInt(SAMPLER_IDX);
		mBankOffset = args.getInt(BANK_OFFSET);
		mMaxBanksPerFragment = args.getInt(MAX_BANKS);
		mIndexOffset = args.getInt(INDEX_OFFSET);
		mBankIsLoaded = args.getBoolean(BANK_IS_ALREADY_LOADED);
		// A bank that is not preloaded starts in the waiting state until the loading listener
		// clears it.
		mIsWaiting = !mBankIsLoaded;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.fragment_sampler, container, false);


		// With no session, the view is returned empty, no listeners are registered and mBankNames
		// stays null, so a later loadAudioSample only records the deferral.
		if (MixSession.getInstance() == null) {
			Log.d("SamplerFragment", "MixSession.getInstance() is null");
		}else {

			// Passed to loadBank; when the load finishes it clears the waiting flag and redraws,
			// but only while the fragment is still attached.
			mBankLoadingTaskListener = new DjMixSamplesManager.BankLoadingTaskListener()
			{
				@Override
				public void onSampleBankTaskFinished()
				{
					if (isAdded())
					{
						mIsWaiting = false;
						mBankContainer.invalidate();
					}
				}
			};
			mBankContainer = (ViewGroup) rootView.findViewById(R.id.bank_container);
			((LinearLayout) mBankContainer).setWeightSum(getWeightSum());

			// generate all the banks list
			List<Pair<String, Boolean>> banks = MixSession.getInstance().samplesManager(mSamplerIdx).getBankList();

			// Only banks from mBankOffset up to mBankOffset + mMaxBanksPerFragment - 1 are shown.
			// For example, 5 banks with offset 3 and max 3 produce banks 3 and 4.
			int bankSize = banks.size();
			int padOffset = 0;
			// Replaced after the loop by an array sized to the banks actually shown.
			mBankNames = new String[mMaxBanksPerFragment];
			List<String> bankList = new ArrayList<>();
			for (int i = mBankOffset; i < bankSize && i < mMaxBanksPerFragment + mBankOffset; i++)
			{

				ViewGroup bankLayout = inflateBankLayout(inflater, mBankContainer);
				final String bankName = banks.get(i).first;
				final int nbPads = populateBank(bankLayout, bankName, padOffset, banks.get(i).second);
				// numPads is fixed by the first bank and padOffset grows by it for each bank, so
				// pad p of the k-th shown bank gets flat index k*numPads + p. With 8 pads, the
				// second bank's third pad is 10.
				if (numPads < 0)
				{
					numPads = nbPads;
				}
				padOffset += numPads;

				mBankContainer.addView(bankLayout);
				bankList.add(bankName);
			}
			mBankNames = bankList.toArray(new String[bankList.size()]);

			// Starts a load that loadAudioSample deferred because it was called before the bank
			// names existed.
			if (mShouldLaunchAudioOnCreate)
			{
				loadAudioSample();
			}

			// Registration is undone in onDestroyView, so callbacks reach this fragment only while
			// its view exists.
			MixSession.getInstance().samplesManager(mSamplerIdx).registerListener(SamplerFragment.this);
			MixSession.getInstance().samplesManager(mSamplerIdx).registerOnSampleRecordingListener(this);
		}

		return rootView;

	}

	public void setOnEditModeListener(OnEditModeListener onEditModeListener)
	{
		this.mOnEditModeListener = onEditModeListener;
	}


	@Override
	public void onDestroyView()
	{
		if (MixSession.getInstance() != null)
		{
			MixSession.getInstance().samplesManager(mSamplerIdx).unregisterListener(this);
			MixSession.getInstance().samplesManager(mSamplerIdx).unRegisterOnSampleRecordingListener(this);
		}
		super.onDestroyView();
	}

	protected ViewGroup inflateBankLayout(LayoutInflater inflater, ViewGroup container)
	{
		return (ViewGroup) inflater.inflate(R.layout.layout_sample_bank, container, false);
	}

	/**
	 * Returns the number of pad views in the layout, not the number of samples, and onCreateView
	 * uses it as numPads.
	 */
	protected int populateBank(ViewGroup parentView, final String bankName, int padOffset, boolean isBankLocked)
	{

		TextView title = (TextView) parentView.findViewById(R.id.bank_title);

		title.setText(MusicUtils.getBankname(getActivity(), bankName));

		if (USER_BANK_NAME.equalsIgnoreCase(bankName))
		{
			mHasOwnSamples = true;
		}

		// Only unlocked banks get an edit button, recordable empty pads and the stored first-empty
		// index; in locked banks, slots without samples are left untouched.
		if (!isBankLocked)
		{
			Button editBtn = (Button) parentView.findViewById(R.id.bank_edit_btn);
			editBtn.setVisibility(View.VISIBLE);
			editBtn.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Stops an active recording and loads it into the bank being recorded before
					// edit mode changes.
					if(mIsRecording){
						MixSession
								.getInstance()
								.samplesManager(mSamplerIdx)
								.stopRecordAndLoad(getActivity(),
										mBankRecording,
										mSamplerIdx);
						MixSession.getInstance().samplesManager(mSamplerIdx).releaseRecordProcess();
					}

					// The button's selected state mirrors edit mode, so each click toggles it.
					boolean shouldEnter = !v.isSelected();
					manageEditMode(shouldEnter);
					v.setSelected(shouldEnter);
				}
			});
		}

		final List<DjMixSamplesManager.SampleDesc> samples = MixSession.getInstance().samplesManager(mSamplerIdx).getSampleList(bankName);
		ViewGroup padLayout = (ViewGroup) parentView.findViewById(R.id.pad_layout);
		final int childCount = padLayout.getChildCount();
		// Samples beyond the number of pad views are not shown.
		int itemCount = Math.min(childCount, samples.size());

		// Defaults to the first pad past the samples, which the trailing loop makes empty. With 8
		// pads and 5 named samples, it stays 5.
		int firstEmptyPadIdx = itemCount; // no idx

		int j;
		for (j = 0; j < itemCount; j++)
		{
			DjMixSamplesManager.SampleDesc sample = samples.get(j);
			ViewGroup padWrapper = (ViewGroup) padLayout.getChildAt(j);
			TextView padTextView = (TextView) padWrapper.getChildAt(0);
			// Null entries and samples with empty names become empty pads, but only in unlocked
			// banks.
			if (sample != null && !TextUtils.isEmpty(sample.name))
			{
				computeLoadedPad(
						padWrapper,
						padTextView,
						bankName,
						sample.name,
						j + padOffset,
						sample.looped);

				if (mIsInEditMode)
				{
					padWrapper.getChildAt(0).setVisibility(View.VISIBLE);
				}
			} else
			{
				if (!isBankLocked)
				{
					if (firstEmptyPadIdx > j)
					{
						firstEmptyPadIdx = j;
					}
					computeEmptyPad(padWrapper, padTextView, bankName, j + padOffset);
				}
			}
		}

		if (!isBankLocked)
		{
			if (childCount > itemCount)
			{
				// Continues from where the first loop stopped (itemCount) and turns every
				// remaining pad view into a recordable empty pad.
				for (j = j; j < childCount; j++)
				{
					ViewGroup padWrapper = (ViewGroup) padLayout.getChildAt(j);
					TextView padTextView = (TextView) padWrapper.getChildAt(0);
					computeEmptyPad(padWrapper, padTextView, bankName, j + padOffset);
				}
			}

			//storing first empty pad idx
			SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
			// Converted to a flat index; first empty pad 3 in a bank at offset 16 stores 19. Each
			// unlocked bank overwrites both keys, so the last one populated wins.
			firstEmptyPadIdx += padOffset;
			sharedPrefs.edit().putInt(FIRST_EMPTY_PAD_SETTINGS, firstEmptyPadIdx).commit();
			sharedPrefs.edit().putInt(USER_BANK_PAD_OFFSET_SETTINGS, padOffset).commit();
		}


		return childCount;
	}

	@Override
	public void onStop()
	{
		mFragmentStopped = true;
		// The mode listener is registered only between onStart and onStop.
		MixSession.unRegisterModeListener(this);
		super.onStop();
	}

	@Override
	public void onStart()
	{
		super.onStart();
		MixSession.registerModeListener(this);
		mFragmentStopped = false;
	}

	private void computeEmptyPad(ViewGroup padWrapper, TextView padTextView, String bankName, int padIdx)
	{
		padTextView.setText("+");
		padWrapper.setTag(R.id.pad_idx, padIdx);
		padWrapper.setTag(R.id.pad_empty, true);
		padWrapper.setTag(R.id.pad_bank, bankName);
		// An empty pad starts or stops recording into its bank when tapped, instead of playing.
		padWrapper.setOnClickListener(new OnPadRecordClickListener(bankName));
	}

	protected void computeLoadedPad(View padWrapper, TextView padTextView, String bankName, String padName, int padIdx, boolean isLooped)
	{
		// padName must contain a dot; the label is everything before the last one, so "kick.wav"
		// shows "kick".
		padTextView.setText(padName.substring(0, padName.lastIndexOf(".")));
		padWrapper.setTag(R.id.pad_idx, padIdx);
		padWrapper.setTag(R.id.pad_looping, isLooped);
		padWrapper.setTag(R.id.pad_empty, false);
		padWrapper.setTag(R.id.pad_bank, bankName);
		padWrapper.setOnClickListener(new OnPadClickListener());
	}

	/**
	 * Marks the bank unloaded so engine callbacks are ignored, leaves edit mode and deselects
	 * every pad; numPadsPlaying is reset later by loadAudioSample.
	 */
	public void hidePads()
	{
		mBankIsLoaded = false;
		startWaiting();
		manageEditMode(false);
		final int bankChildrenSize = mBankContainer.getChildCount();
		for (int i = 0; i < bankChildrenSize; i++)
		{
			ViewGroup bank = (ViewGroup) mBankContainer.getChildAt(i);
			resetPadSelection(bank);
		}
	}

	protected void resetPadSelection(ViewGroup bank)
	{
		ViewGroup padLayout = (ViewGroup) bank.findViewById(R.id.pad_layout);
		final int padCount = padLayout.getChildCount();
		for (int j = 0; j < padCount; j++)
		{
			padLayout.getChildAt(j).setSelected(false);
		}
	}

	public void loadAudioSample()
	{
		mBankIsLoaded = true;
		numPadsPlaying = 0;
		MixSession.setSamplerPlayingNum(numPadsPlaying);
		// A null mBankNames means onCreateView has not built the banks, so the load waits for it.
		mShouldLaunchAudioOnCreate = mBankNames == null;
		if (!mShouldLaunchAudioOnCreate)
		{
			startWaiting();
			// Loads the shown banks using the pad count from the first bank and the listener that
			// clears the waiting state.
			MixSession
					.getInstance()
					.samplesManager(mSamplerIdx)
					.loadBank(mSamplerIdx, numPads, mBankLoadingTaskListener, mBankNames);
		}
	}

	private void startWaiting()
	{
		mIsWaiting = true;
	}

	/**
	 * Engine callback named in modeHasChanged; indices[0] is a sample index. With mIndexOffset 16,
	 * indices[0] 27 and 8 pads, padIdx is 11, giving bank child 1, pad 3.
	 */
	public void playStarted(float[] indices, int size)
	{
		if (size < 1 || !mBankIsLoaded)
		{
			return;
		}
		// Indices below mIndexOffset give a negative padIdx and are ignored.
		final int padIdx = ((int) indices[0] - mIndexOffset);
		if (padIdx >= 0)
		{
			final int padOffset = padIdx % numPads;
			final ViewGroup bank = (ViewGroup) mBankContainer.getChildAt(padIdx / numPads);
			if (bank != null)
			{
				View child = retrievePadView(bank, padOffset);
				selectOnUIThread(child, true);
			}
		}
	}

	protected View retrievePadView(ViewGroup bankView, int padOffset)
	{
		ViewGroup padLayout = ((ViewGroup) bankView.findViewById(R.id.pad_layout));
		return padLayout.getChildAt(padOffset);
	}

	/**
	 * Engine callback named in modeHasChanged; it needs at least two values, and indices[1] is the
	 * voice count, so a pad is marked playing while it is above zero.
	 */
	public void numVoicesListener(float[] indices, int size)
	{
		if (size < 2 || !mBankIsLoaded)
		{
			return;
		}
		final int padIdx = ((int) indices[0] - mIndexOffset);
		if (padIdx >= 0)
		{
			final int padOffset = padIdx % numPads;
			final ViewGroup bank = (ViewGroup) mBankContainer.getChildAt(padIdx / numPads);
			if (bank != null)
			{
				View child = retrievePadView(bank, padOffset);
				selectOnUIThread(child, indices[1] > 0);
			}
		}
	}

	/**
	 * Engine callbacks may arrive off the UI thread, so both the view and the counter are updated
	 * inside a UI-thread runnable.
	 */
	private void selectOnUIThread(final View child, final boolean shouldPlay)
	{
		getActivity().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// The counter moves only when the selection flips, so repeated notifications in
				// the same state are not counted twice.
				if (shouldPlay != child.isSelected())
				{
					if (shouldPlay)
					{
						numPadsPlaying++;
					} else
					{
						numPadsPlaying--;
					}
				}
				MixSession.setSamplerPlayingNum(numPadsPlaying);
				// Once a pad stops and nothing else plays, audio output state is set back to true,
				// reversing the false that OnPadClickListener sets before playing.
				if (!shouldPlay && !MixSession.isAnySamplerOrMusicPlaying())
				{
					MixSession.getInstance().engine().changeAudioOutState(true);
				}
				child.setSelected(shouldPlay);
			}
		});
	}


	// MixSession.ModeListener Interface Implementation

	@Override
	public void modeWillChange()
	{
		// Unregister the sampler listener before changing mode.
		MixSession.getInstance().sampler().unRegisterListener(mSamplerIdx, this);
	}

	/**
	 * The strings name this class's public methods numVoicesListener and playStarted, so they must
	 * be kept in step with those names.
	 */
	@Override
	public void modeHasChanged()
	{
		// Add the sampler listener.
		MixSession.getInstance().sampler().registerListener(
				mSamplerIdx,
				IMixSampler.ListenableParam.NUM_PLAYING_VOICES,
				"numVoicesListener",
				this);
		MixSession.getInstance().sampler().registerListener(
				mSamplerIdx,
				IMixSampler.ListenableParam.ACTUAL_START,
				"playStarted",
				this);
	}

	@Override
	public void onSampleBankChanged(String bankName, int which_aciton)
	{

	}

	@Override
	public void onSampleBankRenamed(String origBankName, String newBankName)
	{
	}

	@Override
	public void onSampleBanksAvailable()
	{
	}


	/**
	 * Works only when this fragment shows the user bank; padIdx is a flat index with no
	 * mIndexOffset subtraction.
	 */
	@Override
	public void onSampleBankPadChanged(final String bankName, final int padIdx, final String newPadName, final boolean isLooping, double bpm)
	{

		if (mHasOwnSamples)
		{
			final int padOffset = padIdx % numPads;
			final ViewGroup bank = (ViewGroup) mBankContainer.getChildAt(padIdx / numPads);
			if (bank != null)
			{
				final ViewGroup padLayout = ((ViewGroup) bank.findViewById(R.id.pad_layout));
				final ViewGroup padWrapper = (ViewGroup) padLayout.getChildAt(padOffset);
				final TextView padTextView = (TextView) padWrapper.getChildAt(0);
				if (padTextView != null)
				{
					getActivity().runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							// An empty name turns the pad back into a recordable slot.
							if (TextUtils.isEmpty(newPadName))
							{
								computeEmptyPad(padWrapper, padTextView, bankName, padIdx);
							} else if ((Boolean) padWrapper.getTag(R.id.pad_empty))
							{
								// The save dialog opens only while the fragment is started and its
								// bank is loaded; the pad is filled either way.
								if (!mFragmentStopped && mBankIsLoaded)
								{
									LibraryNavigationUtil.displaySaveSampleRecordAs(getActivity(), bankName, newPadName, padIdx);
								}
								computeLoadedPad(padWrapper, padTextView, bankName, newPadName, padIdx, isLooping);
								SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
								int userBankPadOffset = sharedPrefs.getInt(USER_BANK_PAD_OFFSET_SETTINGS, 0);
								int firstEmptyPadIdx = sharedPrefs.getInt(FIRST_EMPTY_PAD_SETTINGS, userBankPadOffset);
								// If the filled pad was the stored first empty pad, the later pads
								// of this bank are scanned for the next one; the pad was just
								// tagged non-empty, so it is skipped. With a base of 16, 8 pads,
								// padIdx 19 and pads 5 and 6 empty, 21 is stored. If no pad is
								// empty, numPads + base, one past the bank, is stored.
								if (firstEmptyPadIdx == padIdx)
								{
									firstEmptyPadIdx = numPads;
									for (int j = padOffset; j < numPads; j++)
									{
										View pad = padLayout.getChildAt(j);
										if (pad != null && (Boolean) pad.getTag(R.id.pad_empty))
										{
											if (firstEmptyPadIdx > j)
											{
												firstEmptyPadIdx = j;
											}
										}
									}
									firstEmptyPadIdx += userBankPadOffset;
								}

								sharedPrefs.edit().putInt(FIRST_EMPTY_PAD_SETTINGS, firstEmptyPadIdx).commit();

							} else
							{
								// An already loaded pad only gets its label, looping flag and
								// listener refreshed.
								computeLoadedPad(padWrapper, padTextView, bankName, newPadName, padIdx, isLooping);
							}
						}
					});
				}
			}
		}
	}

	@Override
	public void onSampleBankPadRemoved(String bankName, int padIdx)
	{
		if (mHasOwnSamples)
		{
			final int padOffset = padIdx % numPads;
			final ViewGroup bank = (ViewGroup) mBankContainer.getChildAt(padIdx / numPads);
			if (bank != null)
			{
				ViewGroup padLayout = ((ViewGroup) bank.findViewById(R.id.pad_layout));
				ViewGroup padWrapper = (ViewGroup) padLayout.getChildAt(padOffset);
				TextView padTextView = (TextView) padWrapper.getChildAt(0);
				if (padTextView != null)
				{
					// Hides the delete icon, the pad's second child, before the pad becomes empty.
					padWrapper.getChildAt(1).setVisibility(View.INVISIBLE);
					computeEmptyPad(padWrapper, padTextView, bankName, padIdx);

					SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
					int userBankPadOffset = sharedPrefs.getInt(USER_BANK_PAD_OFFSET_SETTINGS, 0);
					int firstEmptyPadIdx = sharedPrefs.getInt(FIRST_EMPTY_PAD_SETTINGS, userBankPadOffset);
					// The stored index can only move down here; with 21 stored and pad 18 removed,
					// 18 is stored.
					if (firstEmptyPadIdx > padIdx)
					{
						firstEmptyPadIdx = padIdx;
					}
					sharedPrefs.edit().putInt(FIRST_EMPTY_PAD_SETTINGS, firstEmptyPadIdx).commit();
				}
			}
		}
	}

	private void setDeleteIconStatus()
	{
		// Visits every flat index of every displayed bank.
		for (int i = 0; i < numPads * mBankContainer.getChildCount(); i++)
		{
			setProcess(i, mIsInEditMode);
		}
	}

	private void setProcess(int sampleIdx, boolean setVisible)
	{
		final int padOffset = sampleIdx % numPads;
		final ViewGroup bank = (ViewGroup) mBankContainer.getChildAt(sampleIdx / numPads);
		if (bank != null)
		{
			ViewGroup padLayout = ((ViewGroup) bank.findViewById(R.id.pad_layout));
			final ViewGroup padWrapper = (ViewGroup) padLayout.getChildAt(padOffset);
			final TextView padTextView = (TextView) padWrapper.getChildAt(0);
			if (padTextView != null)
			{
				View imageView = padWrapper.getChildAt(1);
				// The delete icon appears only in edit mode, and only on pads whose label is
				// neither empty nor "+", the empty-pad marker.
				if (!TextUtils.isEmpty(padTextView.getText().toString()) && setVisible && !"+".equalsIgnoreCase(padTextView.getText().toString()))
					imageView.setVisibility(View.VISIBLE);
				else
					imageView.setVisibility(View.INVISIBLE);
			}
		}
	}

	protected void manageEditMode(boolean shouldEnter)
	{
		mIsInEditMode = shouldEnter;
		if (mOnEditModeListener != null)
			mOnEditModeListener.onEditMode(shouldEnter);
		// Delete icons are refreshed after listeners are told, so they always match mIsInEditMode.
		setDeleteIconStatus();
	}

	@Override
	public void recordHasStarted(int padIndex)
	{
		if (mBankIsLoaded)
		{
			// The pad is marked selected while recording, and OnPadRecordClickListener reads that
			// mark to turn its next tap into a stop.
			final int padOffset = padIndex % numPads;
			final ViewGroup bank = (ViewGroup) mBankContainer.getChildAt(padIndex / numPads);
			if (bank != null)
			{
				ViewGroup padLayout = ((ViewGroup) bank.findViewById(R.id.pad_layout));
				final ViewGroup padWrapper = (ViewGroup) padLayout.getChildAt(padOffset);
				padWrapper.setSelected(true);
				mBankRecording = (String) padWrapper.getTag(R.id.pad_bank);
				mIsRecording = true;
			}
		}
	}

	@Override
	public void recordHasFinished(String samplePath, int sampleIndex)
	{
		final ViewGroup bank = (ViewGroup) mBankContainer.getChildAt(sampleIndex / numPads);
		// Clears the recording mark and state set by recordHasStarted, so the pad's next tap
		// starts a recording again.
		if (bank != null && sampleIndex >= 0)
		{
			final int padOffset = sampleIndex % numPads;
			ViewGroup padLayout = ((ViewGroup) bank.findViewById(R.id.pad_layout));
			final ViewGroup padWrapper = (ViewGroup) padLayout.getChildAt(padOffset);
			padWrapper.setSelected(false);
			mBankRecording = null;
			mIsRecording = false;
		}
	}

	/**
	 * Weight sum given to the bank container's LinearLayout; subclasses can override it.
	 */
	protected float getWeightSum()
	{
		return 3.0f;
	}

	public int getNumPadsPlaying()
	{
		return numPadsPlaying;
	}

	@Override
	public void recordHasBeenCancelled(String s, int padIndex)
	{
		// Reverses recordHasStarted in the same way as recordHasFinished, but without the
		// non-negative index check.
		final ViewGroup bank = (ViewGroup) mBankContainer.getChildAt(padIndex / numPads);
		if (bank != null)
		{
			final int padOffset = padIndex % numPads;
			ViewGroup padLayout = ((ViewGroup) bank.findViewById(R.id.pad_layout));
			final ViewGroup padWrapper = (ViewGroup) padLayout.getChildAt(padOffset);
			padWrapper.setSelected(false);
			mBankRecording = null;
			mIsRecording = false;
		}
	}

	private class OnPadRecordClickListener
			implements View.OnClickListener
	{

		public final String mBankName;

		public OnPadRecordClickListener(String bankName)
		{
			this.mBankName = bankName;
		}

		@Override
		public void onClick(View v)
		{
			final DjMixSamplesManager samplesManager = MixSession.getInstance().samplesManager(mSamplerIdx);

			manageEditMode(false);

			// An unselected pad starts a recording unless another one is running; a selected one
			// is being recorded, so the tap stops it and loads the result. Edit mode is left first
			// in both cases.
			if (!v.isSelected())
			{
				if (!mIsRecording)
				{
					samplesManager.initializeRecordProcess();
					samplesManager.startRecord(
							mBankName,
							mSamplerIdx,
							(Integer) v.getTag(R.id.pad_idx),
							getActivity()
					);
				}
			} else
			{
				samplesManager.stopRecordAndLoad(
						getActivity(),
						mBankName,
						mSamplerIdx
				);
				samplesManager.releaseRecordProcess();
			}
		}
	}

	private class OnPadClickListener
			implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			if (!mIsInEditMode)
			{
				// A selected looping pad is playing, so a tap stops it; one-shot pads and idle
				// loops are always sent PLAY.
				Boolean isLooped = (Boolean) v.getTag(R.id.pad_looping);
				IMixPlayer.PlayerState playerState;
				if (isLooped && v.isSelected())
				{
					playerState = IMixPlayer.PlayerState.STOP;
				} else
				{
					playerState = IMixPlayer.PlayerState.PLAY;
				}

				NLog.d(TAG, "OnPadClickListener mIsInEditMode = false playerState = " + playerState + ", isAnySamplerOrMusicPlaying = " + MixSession.isAnySamplerOrMusicPlaying());
				// Before the first sound starts, audio output state is set to false; after the
				// last one stops, it is set back to true.
				if (playerState == IMixPlayer.PlayerState.PLAY && !MixSession.isAnySamplerOrMusicPlaying())
				{
					NLog.d(TAG, "changeAudioOutState(false)");
					MixSession.getInstance().engine().changeAudioOutState(false);
				}

				// Adds mIndexOffset back to reverse the subtraction in playStarted; the result
				// here is used only for logging, and the next call computes it again.
				int index = DjMixSamplesManager.getSampleIndex(mSamplerIdx, (Integer) v.getTag(R.id.pad_idx)+mIndexOffset);
				NLog.d(TAG, "mSamplerIdx = " + mSamplerIdx + ", sampleIdx = " + v.getTag(R.id.pad_idx) + mIndexOffset +", index = "+ index);

				MixSession.getInstance().player().setPlayerState(DjMixSamplesManager.getSampleIndex(mSamplerIdx, (Integer) v.getTag(R.id.pad_idx)+mIndexOffset), playerState);

				if (playerState == IMixPlayer.PlayerState.STOP && !MixSession.isAnySamplerOrMusicPlaying())
				{
					NLog.d(TAG, "changeAudioOutState(true)");
					MixSession.getInstance().engine().changeAudioOutState(true);
				}
			} else
			{
				NLog.d(TAG, "OnPadClickListener mIsInEditMode = true");
				String bankName = (String) v.getTag(R.id.pad_bank);
				// In edit mode, a tap deletes the pad's sample and unloads it, provided the pad
				// has a bank and a non-negative index.
				int padIdxDragged = (Integer) v.getTag(R.id.pad_idx);
				if (!TextUtils.isEmpty(bankName) && padIdxDragged >= 0)
				{
					MixSession.getInstance().samplesManager(mSamplerIdx).deleteSampleAndUnload(mSamplerIdx, padIdxDragged, bankName);
				}
			}
		}
	}

	private class OnPadTouchListener
			implements View.OnTouchListener
	{
		private final String mBankName;

		public OnPadTouchListener(String bankName)
		{
			this.mBankName = bankName;
		}

		@Override
		public boolean onTouch(View view, MotionEvent motionEvent)
		{
			// Consumes every touch while a bank load is pending.
			if (mIsWaiting)
			{
				return true;
			}

			// In edit mode, an unselected pad starts a drag whose clip carries an Intent with
			// padIdx and bankName, with the pad view as local state.
			if (mIsInEditMode && !view.isSelected())
			{
				Intent data = new Intent();
				data.putExtra("padIdx", (Integer) view.getTag(R.id.pad_idx));

				data.putExtra("bankName", mBankName);

				ClipData dragData = ClipData.newIntent("", data);

				View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(view);
				view.startDrag(dragData, shadowBuilder, view, 0);

				return true;
			}
			return false;
		}
	}

	/**
	 * Receives the new edit state from manageEditMode before the delete icons are refreshed.
	 */
	public interface OnEditModeListener
	{
		void onEditMode(boolean shouldEnter);
	}
}

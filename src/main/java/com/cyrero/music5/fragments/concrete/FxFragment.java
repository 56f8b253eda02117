/*
 * Effects panel for one deck: a grid view for the effect pad, a button that opens a popup of
 * effect names, and a lock toggle. Between onStart and onStop it follows MixSession mode changes,
 * dropping its mixer listener before each change and registering again after every one.
 * Registering reloads the effect list and turns each entry into a display name through
 * MusicUtils.getFxName. The mixer reports the selected effect through selectedFxListener, which
 * sets the button text. Lock state lives in the static MoreDJFeaturesPagerFragment.holdingFx
 * array, indexed by deck.
 */
package com.cyrero.music5.fragments.concrete;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.cyrero.music5.R;
import com.cyrero.music5.drawable.FxCursorDrawable;
import com.cyrero.music5.drawable.FxGridDrawable;
import com.cyrero.music5.fragments.generic.AbsPlayerSpecificFragment;
import com.cyrero.music5.util.MusicUtils;
import com.evlevan.common.djmix.IMixFx;
import com.evlevan.common.djmix.MixSession;
import com.evlevan.common.widgets.FxGridView;

public class FxFragment extends AbsPlayerSpecificFragment implements MixSession.ModeListener
{
    private FxGridView mFxGridView;
	private TextView mFxSelectBtn;
	private View mFxLockBtn;
	private String[] mFxs;
	private int mFxIndexSelected;

	//////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Fragment life cycle

    @Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState)
	{
        View rootView = inflater.inflate(R.layout.fragment_fx, container, false);

        mFxGridView = (FxGridView) rootView.findViewById(R.id.fx_grid_view);
        // The grid gets the deck index right after inflation, before onViewCreated adds its
        // drawables.
        mFxGridView.setPlayerIdx(mPlayerIdx);

        return rootView;
	}

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
	{
        super.onViewCreated(view, savedInstanceState);

        mFxGridView.setBackground(new FxGridDrawable(getResources()));

        mFxGridView.setFxCursorDrawable(new FxCursorDrawable(getResources()));

		// Fx SELECTION
		mFxSelectBtn = (TextView) view.findViewById(R.id.fx_selection_btn);
		mFxSelectBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				PopupMenu listFx = new PopupMenu(getActivity(),mFxSelectBtn);
				Menu menu = listFx.getMenu();

				// Until the first registerNativeListeners runs, mFxs is null and a click does
				// nothing.
				if (mFxs!=null) {
					for (int i = 0; i < mFxs.length; ++i) {
						// Every item has id NONE, so the order carries the array index. For
						// example, the third entry has order 2, and clicking it calls
						// selectFx(mPlayerIdx, 2).
						menu.add(Menu.NONE, Menu.NONE, i, mFxs[i]);
					}

					listFx.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
						@Override
						public boolean onMenuItemClick(MenuItem item) {
							int index = item.getOrder();
							MixSession.getInstance().fx().selectFx(mPlayerIdx, index);
							return true;
						}
					});

					listFx.show();
				}
			}
		});

		// LOCK
		mFxLockBtn = view.findViewById(R.id.fx_lock);
        mFxLockBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The selected state is the lock flag. A click flips it, stores it for this deck
				// in the shared array, and passes it to the grid.
				boolean locked = !v.isSelected();
				MoreDJFeaturesPagerFragment.holdingFx[mPlayerIdx] = locked;
				v.setSelected(locked);
				mFxGridView.setLock(locked);
			}
		});
		// Restores the deck's lock when the view is recreated. holdingFx needs at least mPlayerIdx
		// + 1 entries.
		mFxLockBtn.setSelected(MoreDJFeaturesPagerFragment.holdingFx[mPlayerIdx]);
		mFxGridView.setLock(MoreDJFeaturesPagerFragment.holdingFx[mPlayerIdx]);
	}

    @Override
	public void modeWillChange()
	{
        unRegisterNativeListeners();
	}

    @Override
	public void modeHasChanged()
	{
        // Unlike the equalizer, this registers again after every mode change, not only MANUAL.
        registerNativeListeners();
	}

	//////////////////////////////////////////////////////////////////////////////////////////////////////////
	// Activity life cycle

	@Override
	public void onStart()
	{
		super.onStart();
		MixSession.registerModeListener(this);
	}

	@Override
	public void onStop()
	{
		super.onStop();
		MixSession.unRegisterModeListener(this);
	}

	@Override
	public void onDestroyView()
	{
		// When there is no session instance, the view is torn down without touching the mixer.
		if (MixSession.getInstance() != null)
			unRegisterNativeListeners();
		super.onDestroyView();
	}

	//////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Sync Helpers

	private void registerNativeListeners()
	{
        // The selection listener below is registered even when getFxList returns null.
        mFxs = MixSession.getInstance().fx().getFxList();

		if (mFxs != null) {
			String[] tempFxs = new String[mFxs.length];
			for (int i = 0; i < mFxs.length; ++i) {
				String fxName = mFxs[i];
				// Positions are kept, so index i still names the same effect index that selectFx
				// and selectedFxListener use.
				tempFxs[i] = MusicUtils.getFxName(getActivity(), fxName);
			}
			mFxs = tempFxs;
		}

        // Names the private method below as this deck's callback for SELECTED_FX changes.
        MixSession.getInstance().fx().registerListener(mPlayerIdx, IMixFx.ListenableParam.SELECTED_FX, "selectedFxListener", this);
    }

	private void selectedFxListener(int fxIndex)
	{
		// Skips when the list is missing or empty. Otherwise fxIndex must lie within mFxs.
		if (mFxs != null && mFxs.length > 0) {
			mFxSelectBtn.setText(mFxs[fxIndex]);
			mFxIndexSelected = fxIndex;
		}
	}

	private void unRegisterNativeListeners()
	{
		// Removes every listener this fragment holds for this deck.
		MixSession.getInstance().fx().unRegisterListener(mPlayerIdx, this);
	}
}

/*
 * Inflates a two-pane layout and fills each pane with its own deck fragment, so the DJ mix tip
 * shows two decks side by side. Each deck gets a player_idx argument, 0 for pane A and 1 for pane
 * B, and both are placed in one child transaction.
 */
package com.cyrero.music5.activities.tipactivities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyrero.music5.R;

/**
 * Displays two TipDeckFragment interface in one screen for DJMIX feature presentation
 *
 */
public final class TipLandscapeDoubleFragment extends Fragment {
	private TipDeckFragment mPlayerA,mPlayerB;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View rootView = inflater.inflate(R.layout.tip_djmix2_layout, container, false);

		mPlayerA = new TipDeckFragment();
		mPlayerB = new TipDeckFragment();

		Bundle playerA_args = new Bundle();
		// Arguments are set before the transaction so each deck has its index when created.
		playerA_args.putInt("player_idx", 0);
		Bundle playerB_args = new Bundle();
		playerB_args.putInt("player_idx", 1);

		mPlayerA.setArguments(playerA_args);
		mPlayerB.setArguments(playerB_args);

		// The child fragment manager ties both decks to this fragment's lifecycle, and one commit
		// places them in the A and B containers together.
		getChildFragmentManager().beginTransaction()
				.replace(R.id.fragment_player_A, mPlayerA)
				.replace(R.id.fragment_player_B, mPlayerB)
				.commit();

		return rootView;
	}
}

package com.cyrero.music5.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;

import com.cyrero.music5.R;
import com.cyrero.music5.activities.tipactivities.DeezerPlayedTip;
import com.cyrero.music5.fragments.concrete.LocalMediaFragment;

import java.util.ArrayList;

/**
 * The player screen the streaming-service web screens return to (WebActivity after a sign-in,
 * DeezerCricketActivity): the queue screen of QueueListenerActivity, which shows the account
 * screen when started with the extra AccountFlag "true". In multi-select mode the song list
 * reports its selection here and the action bar counts the selected songs. While it is in front,
 * the streaming service's preview tip (DeezerPlayedTip) shows over it until one of its buttons is
 * pressed.
 */
public class MusicPlayerActivity extends QueueListenerActivity {

    private static final String EXTRA_ACCOUNT_FLAG = "AccountFlag";

    public final LocalMediaFragment.OnMediaFragmentSelectedListener OnMediaFragmentSelectedListener =
            new LocalMediaFragment.OnMediaFragmentSelectedListener() {
                @Override
                public void onAudioSelectdNum(ArrayList<Integer> selectids) {
                    ActionBar actionBar = getSupportActionBar();
                    if (actionBar != null) {
                        actionBar.setTitle(getString(R.string.mode_selected, selectids.size()));
                    }
                }
            };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDeezerPlayedTip = new DeezerPlayedTip(this);
        // After a recreation the fragment manager has put the account screen back already.
        if (savedInstanceState == null && "true".equals(getIntent().getStringExtra(EXTRA_ACCOUNT_FLAG))) {
            Fragment account = Fragment.instantiate(this, "com.cyrero.music5.fragments.concrete.AccountFragment");
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.sliding_up_external_container, account).commit();
            setAccountActionBar();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mDeezerPlayedTip.onResume();
    }

    @Override
    protected void onPause() {
        mDeezerPlayedTip.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mDeezerPlayedTip.onDestroy();
        super.onDestroy();
    }

    /**
     * The action bar of the account screen: its title, shown.
     */
    public void setAccountActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.account_title);
            actionBar.show();
        }
    }
}

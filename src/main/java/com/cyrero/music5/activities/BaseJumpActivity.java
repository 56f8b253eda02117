/*
 * Hosts one of three screens chosen by the "name" extra of the launching intent: it puts the
 * matching fragment into a single container and shows a matching title in a custom action-bar
 * header. onCreate adds the fragment, then builds the header, then sets its title, so customView
 * exists before setTitleName reads it. Name matching ignores case, and a name that matches none of
 * the three leaves the container empty and the title unset. onStart and onStop report the activity
 * to the mix engine only while both MixSession instances exist.
 */
package com.cyrero.music5.activities;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrero.music5.R;
import com.cyrero.music5.database.MusicMediaDatabaseHelper;
import com.cyrero.music5.fragments.concrete.LocalPlaylistFragment;
import com.cyrero.music5.fragments.concrete.PagerFragment;
import com.cyrero.music5.fragments.concrete.RecentlyPlayedFragment;
import com.cyrero.music5.objects.LocalQueryMediaInfo;
import com.cyrero.music5.providers.MediaContentProvider;
import com.evlevan.common.djmix.MixSession;
import com.evlevan.common.service.MixEngineActivity;
import com.ralsadex.framework.log.NLog;

public class BaseJumpActivity extends MixEngineActivity {

    private final static String TAG = "BaseJumpActivity";
    private static final String ARG_DATA_INFO = "data_info";
    private View customView;

    @Override
    protected void setContetView() {
        setContentView(R.layout.activity_jump_base);
    }

    @Override
    protected Activity getMainActivity() {
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The intent must carry extras with a "name" string, because a null extras bundle or a
        // null name makes this line or the equalsIgnoreCase calls below throw before any fragment
        // is added.
        String name = getIntent().getExtras().getString("name");
        StartFragment(name);
        drawActionbar();
        setTitleName(name);
    }

    private void StartFragment(String name){
        // Each branch uses replace with a fixed tag, so a repeated call swaps the fragment in the
        // container instead of stacking another, and no branch adds to the back stack.
        if(name.equalsIgnoreCase("pagerFragment")) {
            NLog.d(TAG, "start pagerFragment");
            Fragment fragment = new PagerFragment();
            String tag = "pagerFragment";
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.sliding_up_external_container, fragment , tag)
                    .commit();
            // Only the pager screen hides the action bar. drawActionbar runs afterwards and sets
            // up the header but never calls show(), so the bar stays hidden.
            HideActionBar();
        }
        else if(name.equalsIgnoreCase("RecentlyPlayedFragment")){
            NLog.d(TAG, "start RecentlyPlayedFragment");
            Fragment fragment = new RecentlyPlayedFragment();
            String tag =  "RecentlyPlayedFragment";
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.sliding_up_external_container, fragment , tag)
                    .commit();
        }
        else if(name.equalsIgnoreCase("LocalPlaylistFragment")){
            NLog.d(TAG, "start LocalPlaylistFragment");
            String tag = "LocalPlaylistFragment";
            Fragment fragment = new LocalPlaylistFragment();
            // all playlists except the one with id 2
            LocalQueryMediaInfo info = new LocalQueryMediaInfo(MusicMediaDatabaseHelper.Playlists.CONTENT_URI,
                    MediaContentProvider.defaultPlaylistColumns, "_id != ? ",
                    new String[]{String.valueOf(2L)}, null);
            Bundle bundle = new Bundle();
            // Arguments are attached before the commit, so the query is in place when the fragment
            // is created.
            bundle.putParcelable(ARG_DATA_INFO, info);
            fragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.sliding_up_external_container,fragment , tag)
                    .commit();
        }
    }
    private void HideActionBar(){
        ActionBar actionBar = getSupportActionBar();
        actionBar.hide();
    }


    private void drawActionbar(){

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDefaultDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflating against a throwaway LinearLayout with attachToRoot false lets the header's
        // root layout params resolve without attaching it; setCustomView then places it.
        customView = inflater.inflate(R.layout.second_view_header, new LinearLayout(this), false);
        actionBar.setCustomView(customView);

    }

    private void setTitleName(String name){
        // customView is only assigned in drawActionbar, so this method must run after it or
        // findViewById is called on null.
        TextView tx = (TextView)customView.findViewById(R.id.second_header_view);
        if(name.equalsIgnoreCase("pagerFragment")){
            tx.setText(getResources().getString(R.string.local));
        }else if(name.equalsIgnoreCase("RecentlyPlayedFragment")){
            tx.setText(getResources().getString(R.string.recent_play));
        }
        else if(name.equalsIgnoreCase("LocalPlaylistFragment")){
            tx.setText(getResources().getString(R.string.my_playlist));
        }
    }



    @Override
    public void onStart() {
        super.onStart();
        // If either session instance is missing, the engine is not told that the activity started.
        // onStop applies the same two checks, so start and stop reports stay paired.
        if (MixSession.getDjMixInstance() == null || MixSession.getInstance() == null) {
            return;
        }
        MixSession.getInstance().juce().activityStarted(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onPause(){
        super.onPause();
    }

    @Override
    public void onStop() {
        // The stop is reported before super.onStop(), the reverse of onStart, where super runs
        // first.
        if (MixSession.getDjMixInstance() != null && MixSession.getInstance() != null)
            MixSession.getInstance().juce().activityStopped(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}

package com.cyrero.music5.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.MenuItem;

import com.cyrero.music5.R;
import com.cyrero.music5.fragments.search.OnlineSongListFragment;
import com.cyrero.music5.util.LibraryNavigationUtil;
import com.evlevan.common.service.MixEngineActivity;

/**
 * The songs of one album of the online catalogue, above the play bar. The album comes in the
 * extras LibraryNavigationUtil.ALBUM_ID, ALBUM_NAME and ALBUM_SONG_COUNT (shown when above 0);
 * without an album id the screen closes at once.
 */
public class AlbumDetailActivity extends MixEngineActivity {

    public static void launch(Activity from, String albumId, String albumName, int songCount) {
        Intent intent = new Intent(from, AlbumDetailActivity.class);
        intent.putExtra(LibraryNavigationUtil.ALBUM_ID, albumId);
        intent.putExtra(LibraryNavigationUtil.ALBUM_NAME, albumName);
        intent.putExtra(LibraryNavigationUtil.ALBUM_SONG_COUNT, songCount);
        from.startActivity(intent);
    }

    @Override
    protected Activity getMainActivity() {
        return this;
    }

    @Override
    protected void setContetView() {
        setContentView(R.layout.activity_online_detail);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // MixEngineActivity leaves for the welcome screen while permissions are missing.
        if (isFinishing()) {
            return;
        }
        Intent intent = getIntent();
        String albumId = intent.getStringExtra(LibraryNavigationUtil.ALBUM_ID);
        if (TextUtils.isEmpty(albumId)) {
            finish();
            return;
        }
        String albumName = intent.getStringExtra(LibraryNavigationUtil.ALBUM_NAME);
        int songCount = intent.getIntExtra(LibraryNavigationUtil.ALBUM_SONG_COUNT, 0);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(TextUtils.isEmpty(albumName) ? getString(R.string.unknown) : albumName);
            if (songCount > 0) {
                actionBar.setSubtitle(getResources().getQuantityString(R.plurals.number_of_songs, songCount, songCount));
            }
        }
        // After a recreation the fragment manager has put the list back already.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.online_detail_container, OnlineSongListFragment.forAlbum(albumId, albumName)).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

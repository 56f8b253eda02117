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
 * The songs of one singer of the online catalogue, above the play bar. The singer comes in the
 * extras LibraryNavigationUtil.ARTIST_ID, ARTIST_NAME, ARTIST_SONG_COUNT and ARTIST_ALBUM_COUNT
 * (the counts are shown when above 0); without a singer id the screen closes at once.
 */
public class SingerDetailActivity extends MixEngineActivity {

    public static void launch(Activity from, String artistId, String artistName, int songsCount, int albumsCount) {
        Intent intent = new Intent(from, SingerDetailActivity.class);
        intent.putExtra(LibraryNavigationUtil.ARTIST_ID, artistId);
        intent.putExtra(LibraryNavigationUtil.ARTIST_NAME, artistName);
        intent.putExtra(LibraryNavigationUtil.ARTIST_SONG_COUNT, songsCount);
        intent.putExtra(LibraryNavigationUtil.ARTIST_ALBUM_COUNT, albumsCount);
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
        String artistId = intent.getStringExtra(LibraryNavigationUtil.ARTIST_ID);
        if (TextUtils.isEmpty(artistId)) {
            finish();
            return;
        }
        String artistName = intent.getStringExtra(LibraryNavigationUtil.ARTIST_NAME);
        int songsCount = intent.getIntExtra(LibraryNavigationUtil.ARTIST_SONG_COUNT, 0);
        int albumsCount = intent.getIntExtra(LibraryNavigationUtil.ARTIST_ALBUM_COUNT, 0);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(TextUtils.isEmpty(artistName) ? getString(R.string.unknown) : artistName);
            StringBuilder counts = new StringBuilder();
            if (songsCount > 0) {
                counts.append(getResources().getQuantityString(R.plurals.number_of_songs, songsCount, songsCount));
            }
            if (albumsCount > 0) {
                counts.append(counts.length() > 0 ? ", " : "").append(getString(R.string.artist_album_count, albumsCount));
            }
            if (counts.length() > 0) {
                actionBar.setSubtitle(counts);
            }
        }
        // After a recreation the fragment manager has put the list back already.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.online_detail_container, OnlineSongListFragment.forArtist(artistId, artistName)).commit();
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

package com.cyrero.music5.activities;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.cyrero.music5.R;
import com.cyrero.music5.fragments.search.OnlineSongListFragment;
import com.cyrero.music5.util.LibraryNavigationUtil;

/**
 * The songs of one singer of the online catalogue, above the play bar. The singer comes in the
 * extras LibraryNavigationUtil.ARTIST_ID, ARTIST_NAME, ARTIST_SONG_COUNT and ARTIST_ALBUM_COUNT
 * (the counts are shown when above 0); without a singer id the screen closes at once.
 */
public class SingerDetailActivity extends OnlineDetailActivity {

    public static void launch(Activity from, String artistId, String artistName, int songsCount, int albumsCount) {
        Intent intent = new Intent(from, SingerDetailActivity.class);
        intent.putExtra(LibraryNavigationUtil.ARTIST_ID, artistId);
        intent.putExtra(LibraryNavigationUtil.ARTIST_NAME, artistName);
        intent.putExtra(LibraryNavigationUtil.ARTIST_SONG_COUNT, songsCount);
        intent.putExtra(LibraryNavigationUtil.ARTIST_ALBUM_COUNT, albumsCount);
        from.startActivity(intent);
    }

    @Override
    protected String getIdExtra() {
        return LibraryNavigationUtil.ARTIST_ID;
    }

    @Override
    protected String getNameExtra() {
        return LibraryNavigationUtil.ARTIST_NAME;
    }

    @Override
    protected CharSequence getCounts(Intent intent) {
        int songsCount = intent.getIntExtra(LibraryNavigationUtil.ARTIST_SONG_COUNT, 0);
        int albumsCount = intent.getIntExtra(LibraryNavigationUtil.ARTIST_ALBUM_COUNT, 0);
        StringBuilder counts = new StringBuilder();
        if (songsCount > 0) {
            counts.append(getResources().getQuantityString(R.plurals.number_of_songs, songsCount, songsCount));
        }
        if (albumsCount > 0) {
            counts.append(counts.length() > 0 ? ", " : "").append(getString(R.string.artist_album_count, albumsCount));
        }
        return counts;
    }

    @Override
    protected Fragment newSongList(String id, String name) {
        return OnlineSongListFragment.forArtist(id, name);
    }
}

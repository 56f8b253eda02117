package com.cyrero.music5.activities;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.cyrero.music5.R;
import com.cyrero.music5.fragments.search.OnlineSongListFragment;
import com.cyrero.music5.util.LibraryNavigationUtil;

/**
 * The songs of one album of the online catalogue, above the play bar. The album comes in the
 * extras LibraryNavigationUtil.ALBUM_ID, ALBUM_NAME and ALBUM_SONG_COUNT (shown when above 0);
 * without an album id the screen closes at once.
 */
public class AlbumDetailActivity extends OnlineDetailActivity {

    public static void launch(Activity from, String albumId, String albumName, int songCount) {
        Intent intent = new Intent(from, AlbumDetailActivity.class);
        intent.putExtra(LibraryNavigationUtil.ALBUM_ID, albumId);
        intent.putExtra(LibraryNavigationUtil.ALBUM_NAME, albumName);
        intent.putExtra(LibraryNavigationUtil.ALBUM_SONG_COUNT, songCount);
        from.startActivity(intent);
    }

    @Override
    protected String getIdExtra() {
        return LibraryNavigationUtil.ALBUM_ID;
    }

    @Override
    protected String getNameExtra() {
        return LibraryNavigationUtil.ALBUM_NAME;
    }

    @Override
    protected CharSequence getCounts(Intent intent) {
        int songCount = intent.getIntExtra(LibraryNavigationUtil.ALBUM_SONG_COUNT, 0);
        return songCount > 0 ? getResources().getQuantityString(R.plurals.number_of_songs, songCount, songCount) : "";
    }

    @Override
    protected Fragment newSongList(String id, String name) {
        return OnlineSongListFragment.forAlbum(id, name);
    }
}

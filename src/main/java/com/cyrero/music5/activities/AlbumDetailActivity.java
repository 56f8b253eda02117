package com.cyrero.music5.activities;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.cyrero.music5.R;
import com.cyrero.music5.adapters.base.ListBaseAdapter;
import com.cyrero.music5.fragments.search.OnlineSongListFragment;
import com.cyrero.music5.util.LibraryNavigationUtil;

/**
 * The songs of one album of the online catalogue, above the play bar, with the number of songs
 * loaded as subtitle. The album comes in the extras LibraryNavigationUtil.ALBUM_ID and ALBUM_NAME
 * (ALBUM_SONG_COUNT is not shown); without an album id the screen closes at once.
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
        return "";
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        final ListView list = (ListView) findViewById(R.id.base_list_view);
        list.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                int loaded = ((ListBaseAdapter) list.getAdapter()).getDataSize();
                getSupportActionBar().setSubtitle(loaded > 0
                        ? getResources().getQuantityString(R.plurals.number_of_songs, loaded, loaded) : null);
            }
        });
    }

    @Override
    protected Fragment newSongList(String id, String name) {
        return OnlineSongListFragment.forAlbum(id, name);
    }
}

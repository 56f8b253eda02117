package com.cyrero.music5.network;

import android.content.Context;

import com.cyrero.music5.bean.SongDetailBean;
import com.cyrero.music5.util.LibraryNavigationUtil;
import com.evlevan.common.db.PlaylistManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Puts online songs (or downloaded ones) into the play queue, a playlist or the favourites. Each
 * song becomes a media row of the given source type (3 for an online catalogue song, whose stream
 * URL is fetched when the player loads it; 5 for a downloaded one).
 */
public class LiveMusicPlayTask {
    private final Context mContext;
    private final int mSourceType;
    private final PlaylistManager.AddTypes mAddType;

    /**
     * For songs of the online catalogue: a list played together is queued as all the online rows
     * written with one transition id (AddTypes.DEEZER).
     */
    public LiveMusicPlayTask(Context context) {
        this(context, 3, PlaylistManager.AddTypes.DEEZER);
    }

    public LiveMusicPlayTask(Context context, int sourceType, PlaylistManager.AddTypes addType) {
        mContext = context;
        mSourceType = sourceType;
        mAddType = addType;
    }

    /**
     * Plays the song at position; on a first click the whole list replaces the queue.
     */
    public void playNow(List<SongDetailBean> songs, int position, boolean firstClick) {
        LibraryNavigationUtil.playLiveNow(mContext, songs, position, firstClick, mSourceType, mAddType);
    }

    /**
     * Plays the song at position with the list as the new queue; later clicks add only the songs
     * the queue does not hold yet.
     */
    public void playSongNow(List<SongDetailBean> songs, int position, boolean firstClick) {
        LibraryNavigationUtil.playLiveSongNow(mContext, songs, position, firstClick, mSourceType, mAddType);
    }

    public void playAtNext(SongDetailBean song) {
        LibraryNavigationUtil.playLiveAtNext(mContext, song, mSourceType);
    }

    public void add2Queue(List<SongDetailBean> songs) {
        LibraryNavigationUtil.playLiveAtEnd(mContext, songs, mSourceType);
    }

    /**
     * Asks for a playlist, then adds the song to it.
     */
    public void add2SongList(SongDetailBean song) {
        List<SongDetailBean> songs = new ArrayList<>(1);
        songs.add(song);
        add2SongList(songs);
    }

    /**
     * Asks for a playlist, then adds the songs to it.
     */
    public void add2SongList(List<SongDetailBean> songs) {
        LibraryNavigationUtil.addToSongList(mContext, songs, mSourceType);
    }

    public void save2Favourite(SongDetailBean song) {
        LibraryNavigationUtil.save2Favourite(mContext, song, mSourceType);
    }
}

package com.evlevan.common.service;

import android.graphics.Bitmap;
import com.evlevan.common.service.IMusicServiceCallback;

interface IMusicService {
    boolean isPlaying();
    void pause();
    void play();
    void prev();
    void next();
    long duration();
    long position();
    void seek(long pos);
    String getTitleName();
    String getAlbumName();
    String getArtistName();
    String getPath();
    Bitmap getAlbumCover();
    Bitmap getIcon();
    void registerCallback(IMusicServiceCallback cb);
    void unregisterCallback(IMusicServiceCallback cb);
    void setRepeatMode(int repeatmode);
    int getRepeatMode();
    boolean isInBackground();
}

package com.cyrero.music5.app;

import android.content.Intent;

import com.cyrero.music5.database.Music5CollectionController;
import com.cyrero.music5.database.MusicMediaDatabaseHelper;
import com.cyrero.music5.database.RecentlyPlayedManager;
import com.cyrero.music5.objects.QueueAndPlaylistManager;
import com.cyrero.music5.services.MyMusicService;
import com.evlevan.common.app.MvApplication;
import com.evlevan.common.db.MvCollectionController;
import com.evlevan.common.db.PlaylistManager;
import com.evlevan.common.db.SessionManager;
import com.evlevan.common.media.MediaQueue;
import com.selvanix.sdk.utils.UTUtil;

/**
 * The application: sets up the singletons that nothing else sets up, and starts the media-button
 * listener (MyMusicService), which starts playback while the player service is not running.
 */
public class Music5Application extends MvApplication {

    private static Music5Application sInstance;

    public static Music5Application getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        sInstance = this;
        super.onCreate();
        startService(new Intent(this, MyMusicService.class));
    }

    @Override
    protected void instantiateSingletons() {
        SessionManager.setFactory(new RecentlyPlayedManager.RecentlyPlayedManagerFactory());
        // Made now, so that the history records from the first track the player plays.
        SessionManager.getInstance(this);
        MvCollectionController.setFactory(new Music5CollectionController.Music5CollectionControllerFactory());
        // The play queue (MediaQueue) and the playlists it reads are this app's own tables.
        PlaylistManager.setFactory(new QueueAndPlaylistManager.QueueAndPlaylistFactory());
        MediaQueue.MEDIA_QUEUE_URI = MusicMediaDatabaseHelper.Queue.CONTENT_URI;
        UTUtil.init(this);
    }
}

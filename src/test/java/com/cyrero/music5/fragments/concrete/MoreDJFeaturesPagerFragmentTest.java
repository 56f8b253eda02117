package com.cyrero.music5.fragments.concrete;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.cyrero.music5.R;
import com.cyrero.music5.activities.QueueListenerActivity;
import com.cyrero.music5.services.MusicService;
import com.cyrero.music5.stubs.MediaStoreProvider;
import com.cyrero.music5.util.DatabaseSyncRegister;
import com.evlevan.common.db.PlaylistManager;
import com.evlevan.common.media.MediaQueue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MoreDJFeaturesPagerFragmentTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStoreProvider.AUTHORITY);
        new DatabaseSyncRegister(context).syncDatabaseDefault();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.BLUETOOTH", "android.permission.BLUETOOTH_CONNECT");
        Robolectric.buildService(MusicService.class).create();
        MediaQueue queue = MediaQueue.getInstance(context);
        queue.reset();
        PlaylistManager.AddPlaylistParameter all = new PlaylistManager.AddPlaylistParameter();
        all.addType = PlaylistManager.AddTypes.ALL_LOCAL;
        queue.addAtEnd(all, MediaQueue.QueueMode.NORMAL);
    }

    @Test
    public void explore() {
        QueueListenerActivity a = Robolectric.buildActivity(QueueListenerActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        NowPlayingFragment_v2 np = (NowPlayingFragment_v2) a.getSupportFragmentManager().findFragmentById(R.id.sliding_up_content_container);
        np.manageDialogSpecificFragment(0, true);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment more = np.getChildFragmentManager().findFragmentByTag("more_features::0");
        System.out.println("MORE " + more + " " + more.getChildFragmentManager().getFragments());
    }
}

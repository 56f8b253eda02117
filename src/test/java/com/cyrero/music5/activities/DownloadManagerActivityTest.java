/*
 * Tests DownloadManagerActivity and its two pages, downloaded songs and downloads under way. Every
 * test starts the MusicService first and destroys it, and any screen still held in controller, in
 * close(). Downloads are started through the IDownloader from DownloadManager and kept as
 * DownloadTask rows in the store from DBUtils. The tests poll the screen's lists, that store, and
 * the Media table, where a finished download shows as a row with source_type 0 and downloaded 1.
 * The network is switched through the Robolectric shadow of ConnectivityManager to test tasks that
 * cannot start.
 */
package com.cyrero.music5.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrero.music5.OnlineServers;
import com.cyrero.music5.R;
import com.cyrero.music5.adapters.base.ListBaseAdapter;
import com.cyrero.music5.component.FragmentContainerActivityV2;
import com.cyrero.music5.database.MusicMediaDatabaseHelper;
import com.cyrero.music5.fragments.PagerNetWorkFragment;
import com.cyrero.music5.fragments.search.OnlineSearchResultPageFragment;
import com.cyrero.music5.services.MusicService;
import com.cyrero.music5.util.DBUtils;
import com.cyrero.music5.util.LibraryNavigationUtil;
import com.cyrero.music5.widget.striptab.DownloadNotification;
import com.evlevan.common.djmix.IMixPlayer;
import com.evlevan.common.djmix.MixSession;
import com.evlevan.common.media.MediaQueue;
import com.ralsadex.framework.db.EntityManager;
import com.ralsadex.mie.base.util.DownloadManager;
import com.ralsadex.mie.downloader.DownloadTask;
import com.ralsadex.mie.downloader.IDownloader;
import com.ralsadex.mie.downloader.MusicDownloader;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

/**
 * The download manager (home's "downloads" row, the download notification) with its two lists:
 * songs downloaded from the catalogue's stand-in, and downloads under way.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerActivityTest {
    @Rule
    public final OnlineServers servers = new OnlineServers();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by every path that shows the screen, so close() can take it through pause, stop and
     * destroy.
     */
    private ActivityController<DownloadManagerActivity> controller;
    private MusicService player;

    /**
     * The player runs, as when the app's first screen has started it; LibraryNavigationUtil is
     * loaded on the main thread, as the first screens do (its handler binds to the loading thread).
     */
    @Before
    public void startPlayer() {
        player = OnlineServers.startPlayer();
        // Reading a static field is enough to run the class's static initialisation, here on the
        // test's main thread.
        LibraryNavigationUtil.queueChangeExecutorService.getClass();
    }

    /** The screen and the player end with the test (the next test class starts its own). */
    @After
    public void close() {
        if (controller != null) {
            // Lifecycle order: pause, then stop, then destroy, before the player itself is
            // destroyed.
            controller.pause().stop().destroy();
        }
        player.onDestroy();
    }

    private IDownloader downloader() {
        return DownloadManager.getInstance(app).getDownloader();
    }

    private EntityManager<DownloadTask> store() {
        return DBUtils.getDownloadTaskManager(app, null);
    }

    private DownloadManagerActivity open(Intent intent) {
        controller = Robolectric.buildActivity(DownloadManagerActivity.class, intent).setup();
        return controller.get();
    }

    private DownloadManagerActivity open(String page) {
        return open(new Intent(app, DownloadManagerActivity.class).putExtra("page", page));
    }

    private static ListView list(Activity screen, int id) {
        return (ListView) screen.findViewById(id);
    }

    private static String text(ListView list, int position, int id) {
        // Passing no convertView builds a fresh row for that position, which is then read by view
        // id.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    private static void awaitRows(final ListView list, final int count) throws Exception {
        OnlineServers.await(count + " rows", () -> list.getAdapter().getCount() == count);
    }

    /** Library tracks (Media rows of local files) made from downloads. */
    private int downloadedTracks() {
        // Counts local tracks that came from downloads; the cursor is closed before the count is
        // returned.
        Cursor c = app.getContentResolver().query(MusicMediaDatabaseHelper.Media.CONTENT_URI, null,
                "source_type = 0 AND downloaded = 1", null, null);
        int count = c.getCount();
        c.close();
        return count;
    }

    /** Downloads the songs through the engine, until they are in the library. */
    private void download(final String... ids) throws Exception {
        // All downloads are started before any wait. For example, ("s1", "s3") waits until exactly
        // 2 downloaded tracks exist.
        for (String id : ids) {
            downloader().startMusicDownload(id);
        }
        OnlineServers.await("the downloads in the library", () -> downloadedTracks() == ids.length);
    }

    private void network(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // On gives a connected Wi-Fi NetworkInfo; off sets no active network at all.
        shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /**
     * Clicks a button of the latest alert dialog, such as a confirmation.
     */
    private static void press(int which) {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(which).performClick();
    }

    @Test
    public void aSongDownloadedFromASearchResultIsInTheDownloadedListAndTheLibrary() throws Exception {
        BaseMusicPlayerActivity home = Robolectric.buildActivity(BaseMusicPlayerActivity.class).setup().get();
        // The home's downloads row starts the download manager, which startNext builds from the
        // intent it sent.
        home.findViewById(R.id.download_inearlayout).performClick();
        controller = OnlineServers.startNext(home, DownloadManagerActivity.class);
        DownloadManagerActivity screen = controller.get();
        ListView downloaded = list(screen, R.id.listview_downloaded);
        awaitRows(downloaded, 0);

        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // The search is launched from a plain activity, and the container it starts holds the
        // result fragment.
        OnlineSearchResultPageFragment.launch(from, "love in neon", null);
        FragmentContainerActivityV2 search = OnlineServers.startNext(from, FragmentContainerActivityV2.class).get();
        OnlineSearchResultPageFragment page = (OnlineSearchResultPageFragment) search.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container_v2);
        // Page 0 of the results pager is the song list.
        ListView songs = (ListView) page.getViewPagerAdapter().getItem(0).getView().findViewById(R.id.base_list_view);
        final ListBaseAdapter found = (ListBaseAdapter) songs.getAdapter();
        OnlineServers.await("the song found", () -> found.getDataSize() == 1);
        // The row's "more" button opens a dialog, and its download action starts the download.
        found.getView(0, null, songs).findViewById(R.id.iv_more).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.action_download).performClick();

        awaitRows(downloaded, 1);
        assertEquals("Love in Neon", text(downloaded, 0, R.id.item_name_downloaded));
        // The file name is "title - artist.wav" inside the song directory.
        File file = new File(MusicDownloader.getSongDir(), "Love in Neon - Nova Lane.wav");
        assertTrue(file.length() > 0);
        OnlineServers.await("the song in the library", () -> downloadedTracks() == 1);
    }

    @Test
    public void downloadsUnderWayAreRetriedPausedDeletedAndResumed() throws Exception {
        // The network is off before both downloads start, so neither can run and the first row
        // shows the pause_alarm text.
        network(false);
        downloader().startMusicDownload("s1");
        downloader().startMusicDownload("s3");
        DownloadManagerActivity screen = open("downloading");
        ListView downloading = list(screen, R.id.listview_downloading);
        awaitRows(downloading, 2);
        // The first task is kept so its in-memory status can be compared with the stored one.
        DownloadTask first = (DownloadTask) downloading.getAdapter().getItem(0);
        assertEquals(screen.getString(R.string.pause_alarm), text(downloading, 0, R.id.item_count_downloading));

        network(true);
        // With the network back, one click moves the row to the watting_alarm text, and a second
        // click gives status 5 both in the object and in the store.
        downloading.performItemClick(null, 0, 0);
        assertEquals(screen.getString(R.string.watting_alarm), text(downloading, 0, R.id.item_count_downloading));
        downloading.performItemClick(null, 0, 0);
        assertEquals(5, first.mStatus);
        assertEquals(5, store().findById("s1").mStatus);

        // Delete on row 1 (s3) removes the stored task at once, while the list drops the row
        // later.
        downloading.getAdapter().getView(1, null, downloading).findViewById(R.id.item_delete).performClick();
        assertNull(store().findById("s3"));
        awaitRows(downloading, 1);

        // A third click on s1 starts it again; when it finishes it leaves the downloading list
        // with status 3.
        downloading.performItemClick(null, 0, 0);
        awaitRows(downloading, 0);
        assertEquals(3, store().findById("s1").mStatus);

        // The notification, tapped: the downloaded songs.
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The saved intent behind the notification's contentIntent is delivered to the running
        // screen, which must switch its pager to item 0.
        Intent tap = shadowOf(shadowOf(nm).getNotification(DownloadNotification.NOTIFICATION_ID).contentIntent).getSavedIntent();
        controller.newIntent(tap);
        PagerNetWorkFragment pager = (PagerNetWorkFragment) screen.getSupportFragmentManager()
                .findFragmentById(R.id.sliding_up_external_container);
        assertEquals(0, pager.mPager.getCurrentItem());
        ListView downloaded = list(screen, R.id.listview_downloaded);
        awaitRows(downloaded, 1);
        assertEquals("City of Glass", text(downloaded, 0, R.id.item_name_downloaded));
        OnlineServers.await("the song in the library", () -> downloadedTracks() == 1);
    }

    @Test
    public void theTabTheUserChoseStaysWhenTheScreenComesBack() throws Exception {
        DownloadManagerActivity screen = open("downloading");
        PagerNetWorkFragment pager = (PagerNetWorkFragment) screen.getSupportFragmentManager()
                .findFragmentById(R.id.sliding_up_external_container);
        // The "downloading" extra opens the screen on item 1.
        assertEquals(1, pager.mPager.getCurrentItem());
        pager.mPager.setCurrentItem(0);
        // A pause and resume must not reset the tab to the one chosen by the extra.
        controller.pause().resume();
        assertEquals(0, pager.mPager.getCurrentItem());
    }

    @Test
    public void aStoredFileUrlTheServerRefusesIsAskedOfTheCatalogueAgain() throws Exception {
        // Paused in an earlier run, at a file URL the catalogue no longer serves (it answers 404):
        // resumed from the list, the refusal has the list ask the catalogue for the file again.
        DownloadTask old = new DownloadTask();
        old.mKey = "s1";
        old.song_name = "City of Glass";
        old.artist_name = "Nova Lane";
        // This URL ends in .mp3; after the refusal the task is expected to hold the .wav URL from
        // the catalogue.
        old.mUrl = servers.catalogue.getBaseUrl() + "audio/s1.mp3";
        old.mFilePath = new File(MusicDownloader.getSongDir(), "City of Glass - Nova Lane.wav").getPath();
        // Status 5 is the value the previous test reached after its second click.
        old.mStatus = 5;
        store().saveOrUpdate(old);
        DownloadManagerActivity screen = open("downloading");
        ListView downloading = list(screen, R.id.listview_downloading);
        awaitRows(downloading, 1);

        downloading.performItemClick(null, 0, 0);
        awaitRows(downloading, 0);
        DownloadTask done = store().findById("s1");
        assertEquals(3, done.mStatus);
        assertEquals(servers.catalogue.getBaseUrl() + "audio/s1.wav", done.mUrl);
        assertTrue(new File(done.getFinalFilePath()).length() > 0);
        OnlineServers.await("the song in the library", () -> downloadedTracks() == 1);
    }

    @Test
    public void aDownloadedSongIsPlayedQueuedAddedToAPlaylistAndDeleted() throws Exception {
        download("s1");
        String path = store().findById("s1").getFinalFilePath();
        // ShadowMediaPlayer only plays sources it has info for; here the file gets a duration of
        // 6000 ms and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(6000, 0));
        ContentValues values = new ContentValues();
        values.put("name", "Road Trip");
        // The returned Uri's last segment is the new playlist's id, which is used below to read
        // its songs.
        Uri roadTrip = app.getContentResolver().insert(MusicMediaDatabaseHelper.Playlists.CONTENT_URI, values);
        DownloadManagerActivity screen = open("downloaded");
        ListView downloaded = list(screen, R.id.listview_downloaded);
        awaitRows(downloaded, 1);

        // The click plays row 0 on deck 0 of the MixSession, whose loaded file must be the
        // downloaded path.
        downloaded.performItemClick(null, 0, 0);
        final MixSession session = MixSession.getInstance();
        OnlineServers.await("the song playing", () -> session.player().getPlayerState(0) == IMixPlayer.PlayerState.PLAY);
        assertEquals(path, session.mediaLoader().getMedia(0).filePath);

        more(downloaded, R.id.action_add_to_queue);
        final MediaQueue queue = MediaQueue.getInstance(app);
        // Playing already queued the song once, so adding it to the queue makes 2.
        OnlineServers.await("the song queued again", () -> queue.getCount() == 2);

        more(downloaded, R.id.action_add_to_playlist);
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        // Clicks every chooser item whose text is Road Trip; there is no break after the match.
        for (int i = 0; i < chooser.getListView().getCount(); i++) {
            if ("Road Trip".equals(chooser.getListView().getAdapter().getItem(i))) {
                shadowOf(chooser).clickOnItem(i);
            }
        }
        // Songs of one playlist live under PlaylistSongs.CONTENT_URI plus the playlist id.
        final Uri songs = MusicMediaDatabaseHelper.PlaylistSongs.CONTENT_URI.buildUpon()
                .appendPath(roadTrip.getLastPathSegment()).build();
        OnlineServers.await("the song in the playlist", () -> rows(songs) == 1);

        // Removing after confirmation must delete the file, the Media row and the stored task.
        more(downloaded, R.id.action_remove);
        press(DialogInterface.BUTTON_POSITIVE);
        awaitRows(downloaded, 0);
        assertFalse(new File(path).exists());
        assertEquals(0, downloadedTracks());
        assertNull(store().findById("s1"));
    }

    private static void more(ListView list, int action) {
        // Always acts on row 0: its "more" button, then the action in the dialog this opens.
        list.getAdapter().getView(0, null, list).findViewById(R.id.downloaded_more).performClick();
        ShadowDialog.getLatestDialog().findViewById(action).performClick();
    }

    private int rows(Uri uri) {
        // Counts the rows at the Uri and closes the cursor before returning.
        Cursor c = app.getContentResolver().query(uri, null, null, null, null);
        int count = c.getCount();
        c.close();
        return count;
    }

    @Test
    public void theBatchDeleteRemovesTheSelectedSongs() throws Exception {
        download("s1", "s3");
        DownloadManagerActivity screen = open("downloaded");
        ListView downloaded = list(screen, R.id.listview_downloaded);
        awaitRows(downloaded, 2);

        // Batch mode, select all, delete and then confirm must run in this order; each step acts
        // on the bars the one before it shows.
        screen.findViewById(R.id.batch_operate).performClick();
        screen.findViewById(R.id.down_select_all_tv).performClick();
        screen.findViewById(R.id.bottom_bar_delete).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        // The rows share the delete task's list, so they are gone before the task ends batch mode.
        final View bottomBar = screen.findViewById(R.id.bottom_bar);
        OnlineServers.await("the end of batch mode", () -> bottomBar.getVisibility() == View.GONE);
        assertEquals(0, downloaded.getAdapter().getCount());
        assertEquals(0, downloadedTracks());
        // Both files are gone, so the song directory is empty.
        assertEquals(0, MusicDownloader.getSongDir().list().length);
    }
}

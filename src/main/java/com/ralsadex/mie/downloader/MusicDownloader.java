/*
 * Runs the app's downloads on three paths: song files on a two-thread pool, lyric and artwork
 * files one at a time on a single thread, and catalogue lookups started from the main thread.
 * mTasks, mSideTasks, mWorkers, mResolving and mFinishedCount are guarded by the downloader's own
 * lock. Listeners and the notification are told through posts to the main thread, so they hear of
 * a change after the lock is released. A song task moves from waiting to downloading in Worker.run
 * and ends as finished, paused, stopped, refused or broken. startMusicDownload must obtain the
 * file URL before a Worker exists; pause and delete cancel either stage by taking the key out of
 * mResolving or mWorkers.
 */
package com.ralsadex.mie.downloader;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.cyrero.music5.bean.SongDetailBean;
import com.cyrero.music5.database.MusicMediaDatabaseHelper;
import com.cyrero.music5.network.ILoadData;
import com.cyrero.music5.network.LiveMusicSongDetailTask;
import com.cyrero.music5.util.DBUtils;
import com.cyrero.music5.util.Util;
import com.cyrero.music5.widget.striptab.DownloadNotification;
import com.ralsadex.framework.db.EntityManager;
import com.ralsadex.framework.log.NLog;
import com.ralsadex.framework.notification.NotificationCenter;
import com.ralsadex.mie.downloader.util.DLog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * The downloader. A song download asks the online catalogue for the song's details and file URL
 * (LiveMusicSongDetailTask), then fetches the file over HTTP into a ".tmp" file beside its final
 * place (resuming with a Range request after a pause) and renames it when complete. A finished
 * song goes into the library (a local track of Media, flagged downloaded) and the device's media
 * store, and "DOWNLOAD_SUBSCRISBER" carries it to the downloaded list. Song tasks are kept in the
 * download store (DBUtils.getDownloadTaskManager); lyric and artwork tasks only while under way.
 * <p>
 * Folders (under the device's public Music folder): songs in Music5/Download, lyric files in
 * Music5/Lyric, artwork in Music5/Artwork.
 */
public class MusicDownloader implements IDownloader {

    private static final String TAG = "MusicDownloader";

    public static final int STATUS_STOPPED = 0;
    public static final int STATUS_WAITING = 1;
    public static final int STATUS_DOWNLOADING = 2;
    public static final int STATUS_FINISHED = 3;
    /**
     * Only a Worker using a URL reused from the store (not fresh) reports 4 or 6; the same
     * failures on a URL just fetched from the catalogue give 0.
     */
    public static final int STATUS_URL_REFUSED = 4;
    public static final int STATUS_PAUSED = 5;
    public static final int STATUS_BROKEN = 6;
    public static final int STATUS_PICTURE = 7;

    /**
     * One topic carries both kinds of song event; subscribers tell them apart by the task's action
     * field.
     */
    private static final String TOPIC = "DOWNLOAD_SUBSCRISBER";
    /**
     * At most two song files are fetched at once; further Workers wait in the pool's queue while
     * their tasks show status 1.
     */
    private static final int SONG_THREADS = 2;
    private static final int TIMEOUT_MS = 15000;
    /**
     * Throttles progress posts to at most one per half second per song.
     */
    private static final int PROGRESS_INTERVAL_MS = 500;

    private final Context mContext;
    private final EntityManager<DownloadTask> mStore;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService mSongExecutor = Executors.newFixedThreadPool(SONG_THREADS);
    /**
     * A single thread, so lyric and artwork fetches run one after another in the order they were
     * asked for.
     */
    private final ExecutorService mFileExecutor = Executors.newSingleThreadExecutor();
    /**
     * Copy-on-write, so listeners may be added or removed while the main-thread loops in
     * statusChanged and progress iterate.
     */
    private final CopyOnWriteArrayList<IDownloadListener> mListeners = new CopyOnWriteArrayList<IDownloadListener>();

    /** Song tasks not finished, the same objects the listeners are given. */
    private final List<DownloadTask> mTasks = new ArrayList<DownloadTask>();
    /** Lyric and artwork tasks under way. */
    private final List<DownloadTask> mSideTasks = new ArrayList<DownloadTask>();
    /** Song keys whose file is queued or being fetched. */
    private final Map<String, Worker> mWorkers = new HashMap<String, Worker>();
    /** Song keys whose details are being asked of the catalogue. */
    private final Set<String> mResolving = new HashSet<String>();
    /** Songs finished since the process started, for the notification. */
    private int mFinishedCount;

    public MusicDownloader(Context context) {
        mContext = context;
        mStore = DBUtils.getDownloadTaskManager(context, null);
        // Finished songs are not loaded into mTasks; they belong to the downloaded list and are
        // reached through the store only.
        for (DownloadTask task : mStore.findAll()) {
            if (task.mStatus == STATUS_FINISHED) {
                continue;
            }
            if (task.mStatus == STATUS_WAITING || task.mStatus == STATUS_DOWNLOADING) {
                // Under way when the process ended.
                task.mStatus = STATUS_STOPPED;
                // No Worker or lookup exists for the task in this process, so status 0 lets
                // startDownloadInNetwork or startMusicDownload restart it.
                mStore.saveOrUpdate(task);
            }
            // Stopped, paused, refused and broken tasks are listed as well, so the user can resume
            // them.
            mTasks.add(task);
        }
    }

    public static File getSongDir() {
        return new File(musicRoot(), "Download");
    }

    public static File getLyricDir() {
        return new File(musicRoot(), "Lyric");
    }

    public static File getArtworkDir() {
        return new File(musicRoot(), "Artwork");
    }

    /**
     * All three folders sit in one folder under the device's public Music directory.
     */
    private static File musicRoot() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "Music5");
    }

    // ---------------------------------------------------------------- songs

    @Override
    public void startMusicDownload(String songId) {
        if (TextUtils.isEmpty(songId)) {
            return;
        }
        final DownloadTask task;
        synchronized (this) {
            // A task already in mTasks is reused, so listeners keep seeing the same object.
            DownloadTask live = find(songId);
            if (live == null) {
                DownloadTask stored = mStore.findById(songId);
                // A finished song whose file has since been removed falls through and is
                // downloaded again under its stored record.
                if (stored != null && stored.mStatus == STATUS_FINISHED && exists(stored.getFinalFilePath())) {
                    DLog.v("already downloaded: " + songId);
                    return;
                }
                // Reusing the stored record keeps its mFilePath, so the new Worker resumes from
                // the .tmp file left there, if any.
                live = stored != null ? stored : new DownloadTask();
                live.mKey = songId;
                mTasks.add(live);
            } else if (mWorkers.containsKey(songId) || mResolving.contains(songId)) {
                return;
            }
            task = live;
            // Without a usable network the task is stored and announced as 0, and no lookup
            // starts.
            if (!networkUsable()) {
                setStatus(task, STATUS_STOPPED);
                return;
            }
            task.mStatus = STATUS_WAITING;
            mStore.saveOrUpdate(task);
            // Membership in mResolving is the lookup's token: its callbacks act only while the key
            // is still there and mTasks still holds this task, so a pause or delete in between
            // wins.
            mResolving.add(songId);
        }
        // The status post and the lookup start happen outside the lock.
        statusChanged(task);
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The catalogue lookup is created and executed on the main thread; its result goes
                // to onResolved, its failure to onLoadFail.
                new LiveMusicSongDetailTask(mContext, new ILoadData() {
                    @Override
                    public void onLoadSuccess(int dataType, List datas) {
                        onResolved(task, (SongDetailBean) datas.get(0));
                    }

                    @Override
                    public void onLoadFail(int dataType, String message) {
                        NLog.w(TAG, "no details of song " + task.mKey + ": " + message);
                        synchronized (MusicDownloader.this) {
                            if (!mResolving.remove(task.mKey) || find(task.mKey) != task) {
                                return;
                            }
                            setStatus(task, STATUS_STOPPED);
                        }
                    }
                }, task.mKey).executeMultiTask();
            }
        });
    }

    /**
     * Fills the task from the catalogue details and queues the file fetch, unless the lookup token
     * was withdrawn meanwhile.
     */
    private synchronized void onResolved(DownloadTask task, SongDetailBean song) {
        if (!mResolving.remove(task.mKey) || find(task.mKey) != task) {
            // Paused, deleted or asked again meanwhile.
            return;
        }
        task.mName = song.song_name;
        task.song_name = song.song_name;
        task.artist_name = song.artist_name;
        task.album_name = song.album_name;
        task.album_logo = song.album_logo;
        task.artist_logo = song.artist_logo;
        task.length = song.length;
        // Util.getMediaUrl turns the details' listen_file into the URL to fetch; an empty result
        // stops the task with status 0.
        task.mUrl = Util.getMediaUrl(song.listen_file);
        if (TextUtils.isEmpty(task.mUrl)) {
            setStatus(task, STATUS_STOPPED);
            return;
        }
        // The file path is chosen only once, so a restarted song keeps its name and its partial
        // .tmp file.
        if (task.mFilePath == null) {
            task.mFilePath = songFile(task).getAbsolutePath();
        }
        enqueue(task, true);
    }

    @Override
    public void startBatchMusicDownload(List<SongDetailBean> songs) {
        for (SongDetailBean song : songs) {
            startMusicDownload(song.song_id);
        }
    }

    @Override
    public void startDownloadInNetwork(DownloadTask task) {
        // Lyric and artwork tasks cannot be resumed here; they have no store entry.
        if (task == null || task.isLyric || task.mStatus == STATUS_PICTURE) {
            return;
        }
        DownloadTask live;
        synchronized (this) {
            live = find(task.mKey);
            // A task not in mTasks, or one already queued or being looked up, is left alone.
            if (live == null || mWorkers.containsKey(live.mKey) || mResolving.contains(live.mKey)) {
                return;
            }
            // With a stored URL and path the fetch restarts at once and not fresh, so a refusal
            // now ends in 4 and a broken connection in 6 rather than 0.
            if (!TextUtils.isEmpty(live.mUrl) && live.mFilePath != null) {
                if (networkUsable()) {
                    enqueue(live, false);
                } else {
                    setStatus(live, STATUS_STOPPED);
                }
                return;
            }
        }
        // No file URL yet: ask the catalogue.
        startMusicDownload(live.mKey);
    }

    @Override
    public void pauseDownload(DownloadTask task) {
        if (task == null) {
            return;
        }
        synchronized (this) {
            DownloadTask live = find(task.mKey);
            if (live == null) {
                return;
            }
            Worker worker = mWorkers.remove(live.mKey);
            if (worker != null) {
                // cancel waits for a chunk being written to finish, so the .tmp file ends on a
                // whole write and a later Range request resumes from its length.
                worker.cancel();
            }
            // Withdraws the lookup token, so a catalogue reply still on its way is ignored.
            mResolving.remove(live.mKey);
            // Set even when nothing was running, so a stopped task that is paused shows 5.
            setStatus(live, STATUS_PAUSED);
        }
    }

    @Override
    public void deleteDownload(DownloadTask task) {
        if (task == null) {
            return;
        }
        // Lyric and artwork tasks are only dropped from mSideTasks; they have no store entry,
        // worker or partial song file.
        if (task.isLyric || task.mStatus == STATUS_PICTURE) {
            synchronized (this) {
                removeSide(task);
            }
            return;
        }
        DownloadTask target;
        synchronized (this) {
            DownloadTask live = find(task.mKey);
            if (live != null) {
                Worker worker = mWorkers.remove(live.mKey);
                if (worker != null) {
                    worker.cancel();
                }
                mResolving.remove(live.mKey);
                mTasks.remove(live);
            }
            // The store entry goes by key even when the task is not in mTasks, as with a finished
            // song from the downloaded list.
            mStore.deleteById(task.mKey);
            // The live task is preferred because it holds the current file path.
            target = live != null ? live : task;
        }
        // Only the partial file is removed; a finished file stays on disk.
        String temp = target.getTempFilePath();
        if (temp != null) {
            new File(temp).delete();
        }
        // Uses the caller's status: a finished task passed in from the downloaded list is
        // announced as DELETE.
        if (task.mStatus == STATUS_FINISHED) {
            task.action = "DELETE";
            NotificationCenter.defaultCenter().publish(TOPIC, task);
        }
        updateNotification();
    }

    @Override
    public synchronized List<DownloadTask> getAllTask() {
        // The list is new, but the task objects in it are the downloader's own, changed by later
        // downloads.
        List<DownloadTask> all = new ArrayList<DownloadTask>(mTasks);
        all.addAll(mSideTasks);
        return all;
    }

    @Override
    public void addDownloadListener(IDownloadListener listener) {
        if (listener != null) {
            mListeners.addIfAbsent(listener);
        }
    }

    @Override
    public void removeDownloadListener(IDownloadListener listener) {
        mListeners.remove(listener);
    }

    /** Queues the file download; fresh: the URL was just given by the catalogue. Holds the lock. */
    private void enqueue(DownloadTask task, boolean fresh) {
        // The worker is put in mWorkers before it is submitted, so a pause can find and cancel it
        // even while it waits in the pool's queue.
        Worker worker = new Worker(task, fresh);
        mWorkers.put(task.mKey, worker);
        task.mStatus = STATUS_WAITING;
        mStore.saveOrUpdate(task);
        // The caller holds the downloader lock, so the Worker's first block cannot start before
        // mFuture is assigned.
        worker.mFuture = mSongExecutor.submit(worker);
        statusChanged(task);
        updateNotification();
    }

    /** Sets, stores and announces a song task's status. Holds the lock. */
    private void setStatus(DownloadTask task, int status) {
        // updateNotification takes the same lock again, which a caller holding it may do.
        task.mStatus = status;
        mStore.saveOrUpdate(task);
        statusChanged(task);
        updateNotification();
    }

    /**
     * Searches song tasks only, by key equality, in list order.
     */
    private DownloadTask find(String key) {
        for (DownloadTask task : mTasks) {
            if (task.mKey.equals(key)) {
                return task;
            }
        }
        return null;
    }

    /** Fetches one song file; the outcome is judged under the downloader's lock. */
    private class Worker implements Runnable {
        final DownloadTask mTask;
        final boolean mFresh;
        Future<?> mFuture;
        /**
         * Guarded by the worker's own monitor, which fetchSong also holds while writing a chunk.
         */
        private boolean mCancelled;

        Worker(DownloadTask task, boolean fresh) {
            mTask = task;
            mFresh = fresh;
        }

        /** After this returns the worker writes nothing more. */
        synchronized void cancel() {
            mCancelled = true;
            if (mFuture != null) {
                // cancel(false) does not interrupt: a queued worker is dropped by the pool, a
                // running one stops at its next chunk when it sees mCancelled.
                mFuture.cancel(false);
            }
        }

        synchronized boolean isCancelled() {
            return mCancelled;
        }

        @Override
        public void run() {
            // The check and the switch to status 2 happen under the downloader lock, so a pause
            // cannot slip between them.
            synchronized (MusicDownloader.this) {
                if (isCancelled()) {
                    return;
                }
                mTask.mStatus = STATUS_DOWNLOADING;
                mStore.saveOrUpdate(mTask);
                statusChanged(mTask);
                updateNotification();
            }
            int outcome;
            try {
                // fetchSong returns false only when cancelled, which becomes -1.
                outcome = fetchSong() ? STATUS_FINISHED : -1;
            } catch (RefusedException e) {
                NLog.w(TAG, "file of " + mTask.mKey + " refused: " + e.getMessage());
                // A fresh URL that fails gives 0; a stored one gives 4, telling the user to fetch
                // a new URL through startMusicDownload.
                outcome = mFresh ? STATUS_STOPPED : STATUS_URL_REFUSED;
            } catch (IOException e) {
                NLog.w(TAG, "download of " + mTask.mKey + " broke", e);
                outcome = mFresh ? STATUS_STOPPED : STATUS_BROKEN;
            }
            synchronized (MusicDownloader.this) {
                // Only this worker's own entry is removed; after a pause and restart the key may
                // already map to a newer worker.
                if (mWorkers.get(mTask.mKey) == this) {
                    mWorkers.remove(mTask.mKey);
                }
                if (isCancelled() || outcome < 0) {
                    // Paused or deleted: they have set the task's state.
                    return;
                }
                if (outcome == STATUS_FINISHED) {
                    File temp = new File(mTask.getTempFilePath());
                    File target = new File(mTask.getFinalFilePath());
                    // The old file is deleted first because File.renameTo may fail when the target
                    // exists.
                    target.delete();
                    if (!temp.renameTo(target)) {
                        NLog.w(TAG, "cannot move " + temp + " to " + target);
                        setStatus(mTask, STATUS_STOPPED);
                        return;
                    }
                    mTask.mFileDownloadedSize = target.length();
                    mTask.mDownloadFinishtime = System.currentTimeMillis();
                    // Taken out of mTasks before setStatus, so the notification no longer counts
                    // it while the store keeps it with status 3.
                    mTasks.remove(mTask);
                    mFinishedCount++;
                }
                setStatus(mTask, outcome);
            }
            // Library insertion and the DOWNLOADED publication run outside the lock.
            if (outcome == STATUS_FINISHED) {
                DLog.v("downloaded " + mTask.getFinalFilePath());
                addToLibrary(mTask);
                mTask.action = "DOWNLOADED";
                NotificationCenter.defaultCenter().publish(TOPIC, mTask);
            }
        }

        /** Fills the temp file; false when cancelled. */
        private boolean fetchSong() throws IOException {
            File temp = new File(mTask.getTempFilePath());
            File dir = temp.getParentFile();
            // The other song thread can make the folder meanwhile.
            if (dir != null && !dir.mkdirs() && !dir.isDirectory()) {
                throw new IOException("cannot create " + dir);
            }
            // The resume offset is the .tmp file's current length; 0 when there is none.
            long have = temp.exists() ? temp.length() : 0;
            HttpURLConnection connection = open(mTask.mUrl);
            try {
                if (have > 0) {
                    // E.g. 1,000,000 bytes already saved sends "bytes=1000000-".
                    connection.setRequestProperty("Range", "bytes=" + have + "-");
                }
                int code = connection.getResponseCode();
                long total;
                // A 206 reply gives the remaining length, so the total is offset plus it, e.g.
                // 1,000,000 + 3,000,000 = 4,000,000 bytes.
                if (code == HttpURLConnection.HTTP_PARTIAL && have > 0) {
                    total = have + contentLength(connection);
                } else if (code == HttpURLConnection.HTTP_OK) {
                    // A 200 reply ignores the range and sends the whole file, so writing restarts
                    // at byte 0 and setLength(0) below drops the old content.
                    have = 0;
                    total = contentLength(connection);
                } else if (code == 416 && have > 0 && have == mTask.mFileTotalSize) {
                    return !isCancelled();
                } else {
                    throw new RefusedException("HTTP " + code);
                }
                mTask.mFileTotalSize = total;
                mTask.mFileDownloadedSize = have;
                RandomAccessFile out = new RandomAccessFile(temp, "rw");
                InputStream in = connection.getInputStream();
                try {
                    // Cuts off anything past the resume point, so the file is exactly the bytes
                    // counted as received.
                    out.setLength(have);
                    out.seek(have);
                    byte[] buffer = new byte[16 * 1024];
                    long done = have;
                    long lastTime = SystemClock.elapsedRealtime();
                    long lastDone = done;
                    int maxSpeed = 0;
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        // Writing under the worker's monitor makes cancel wait for this chunk; no
                        // byte is written after cancel returns.
                        synchronized (this) {
                            if (mCancelled) {
                                return false;
                            }
                            out.write(buffer, 0, n);
                        }
                        done += n;
                        mTask.mFileDownloadedSize = done;
                        long now = SystemClock.elapsedRealtime();
                        if (now - lastTime >= PROGRESS_INTERVAL_MS) {
                            // Bytes since the last report per second, e.g. 200,000 bytes in 500 ms
                            // gives 400,000; with 2,000,000 bytes left, remaining is 5 seconds.
                            int speed = (int) ((done - lastDone) * 1000 / (now - lastTime));
                            maxSpeed = Math.max(maxSpeed, speed);
                            long remaining = speed > 0 && total > 0 ? (total - done) / speed : -1;
                            progress(mTask, done, total, speed, maxSpeed, remaining);
                            lastTime = now;
                            lastDone = done;
                        }
                    }
                    // A stream that ends early throws, leaving the .tmp file for a resume; the
                    // task ends as 6, or 0 if the URL was fresh.
                    if (total > 0 && done < total) {
                        throw new IOException("connection closed at " + done + " of " + total);
                    }
                    // With no usable Content-Length the total is taken to be what arrived.
                    if (total <= 0) {
                        mTask.mFileTotalSize = done;
                    }
                } finally {
                    in.close();
                    out.close();
                }
            } finally {
                connection.disconnect();
            }
            return !isCancelled();
        }
    }

    /** The server answered the file request with an error status. */
    private static class RefusedException extends IOException {
        RefusedException(String message) {
            super(message);
        }
    }

    /** Puts a finished song into the library and the device's media store. */
    private void addToLibrary(DownloadTask task) {
        final String path = task.getFinalFilePath();
        final ContentResolver resolver = mContext.getContentResolver();
        File file = new File(path);
        try {
            // Looks the path up first, so downloading the same file again adds no second library
            // row.
            Cursor c = resolver.query(MusicMediaDatabaseHelper.Media.CONTENT_URI, new String[]{"_id"},
                    "path = ?", new String[]{path}, null);
            boolean known = c != null && c.getCount() > 0;
            if (c != null) {
                c.close();
            }
            if (!known) {
                ContentValues values = new ContentValues();
                values.put("title", task.song_name);
                values.put("title_key", task.song_name != null ? MediaStore.Audio.keyFor(task.song_name) : null);
                values.put("artist", task.artist_name);
                values.put("artist_key", task.artist_name != null ? MediaStore.Audio.keyFor(task.artist_name) : null);
                values.put("album", task.album_name);
                values.put("album_key", task.album_name != null ? MediaStore.Audio.keyFor(task.album_name) : null);
                values.put("artwork", task.album_logo);
                values.put("artist_portrait", task.artist_logo);
                // The catalogue gives seconds; the library keeps milliseconds, e.g. 240 becomes
                // 240000.
                values.put("duration", task.length * 1000);
                values.put("path", path);
                values.put("folder_name", file.getParentFile().getName());
                values.put("folder_path", file.getParent());
                values.put("source_type", 0);
                values.put("downloaded", 1);
                // Seconds since the epoch, unlike the milliseconds in mDownloadFinishtime.
                values.put("date_add", System.currentTimeMillis() / 1000);
                values.put("song_remote_id", task.mKey);
                resolver.insert(MusicMediaDatabaseHelper.Media.CONTENT_URI, values);
            }
        } catch (RuntimeException e) {
            NLog.w(TAG, "cannot add " + path + " to the library", e);
        }
        // The scan runs even when the row already existed or the insert failed.
        MediaScannerConnection.scanFile(mContext, new String[]{path}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String scanned, Uri uri) {
                        if (uri == null) {
                            return;
                        }
                        // Ties the library row to the media store's entry, as for other local files.
                        ContentValues values = new ContentValues();
                        // The last path segment of a media store URI is the row id of the scanned
                        // file.
                        values.put("audio_id", uri.getLastPathSegment());
                        values.put("android_audio_id", uri.getLastPathSegment());
                        try {
                            // audio_id IS NULL leaves rows already tied to a media store entry as
                            // they are.
                            resolver.update(MusicMediaDatabaseHelper.Media.CONTENT_URI, values,
                                    "path = ? AND audio_id IS NULL", new String[]{scanned});
                        } catch (RuntimeException e) {
                            NLog.w(TAG, "cannot tie " + scanned + " to the media store", e);
                        }
                    }
                });
    }

    private File songFile(DownloadTask task) {
        String name = safeName(task.song_name) + " - " + safeName(task.artist_name);
        // The extension comes from the file URL, falling back to ".mp3".
        String ext = extension(task.mUrl, ".mp3");
        File file = new File(getSongDir(), name + ext);
        // An existing file, a leftover .tmp or another unfinished task's path all count as taken;
        // then the song id is added, e.g. "Song - Artist (123).mp3".
        if (file.exists() || new File(file.getPath() + ".tmp").exists() || pathTaken(file.getAbsolutePath())) {
            // Another song of the same name and artist.
            file = new File(getSongDir(), name + " (" + safeName(task.mKey) + ")" + ext);
        }
        return file;
    }

    /** Whether a song task not finished already has this file path. Holds the lock. */
    private boolean pathTaken(String path) {
        // Only unfinished song tasks are checked; finished ones are covered by the file-exists
        // test.
        for (DownloadTask other : mTasks) {
            if (path.equals(other.mFilePath)) {
                return true;
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- lyrics and artwork

    @Override
    public void startLyricDownload(final String url, String fileName) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(fileName)) {
            return;
        }
        // A name starting with the separator is used as an absolute path; any other is placed in
        // the lyric folder.
        final File target = fileName.startsWith(File.separator) ? new File(fileName) : new File(getLyricDir(), fileName);
        final DownloadTask task = new DownloadTask();
        // The path is the key, so equals treats two lyric requests for the same file as one
        // download.
        task.mKey = target.getPath();
        task.mName = target.getName();
        task.mUrl = url;
        task.mFilePath = target.getPath();
        task.isLyric = true;
        task.mStatus = STATUS_WAITING;
        synchronized (this) {
            // contains uses equals: same key and both lyric tasks.
            if (mSideTasks.contains(task)) {
                return;
            }
            mSideTasks.add(task);
        }
        mFileExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Util.getMediaUrl is applied to the URL at fetch time, as it is for artwork.
                boolean ok = fetchFile(Util.getMediaUrl(url), target);
                synchronized (MusicDownloader.this) {
                    removeSide(task);
                    // Listeners hear only of the outcome: 3 or 0, after the task has left
                    // mSideTasks.
                    task.mStatus = ok ? STATUS_FINISHED : STATUS_STOPPED;
                }
                DLog.v("lyric " + target + (ok ? " downloaded" : " failed"));
                statusChanged(task);
            }
        });
    }

    @Override
    public void startPictureDownload(final DownloadTask task) {
        if (task == null) {
            return;
        }
        synchronized (this) {
            for (DownloadTask side : mSideTasks) {
                // Skips the same object or another artwork task with the same key, while a lyric
                // task with an equal key does not count.
                if (side == task || (!side.isLyric && side.equals(task))) {
                    return;
                }
            }
            // Status 7 is also what makes deleteDownload and startDownloadInNetwork treat the
            // caller's task as artwork.
            task.mStatus = STATUS_PICTURE;
            mSideTasks.add(task);
        }
        statusChanged(task);
        mFileExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Album pictures are named "Artist - Album" and artist pictures "Artist", so songs
                // of one album or artist share a file.
                String albumPicture = fetchPicture(task.album_logo,
                        safeName(task.artist_name) + " - " + safeName(task.album_name));
                String artistPicture = fetchPicture(task.artist_logo, safeName(task.artist_name));
                // Each update runs even when the other picture is missing; setLibraryArtwork skips
                // a null picture.
                setLibraryArtwork(task, "artwork", albumPicture);
                setLibraryArtwork(task, "artist_portrait", artistPicture);
                synchronized (MusicDownloader.this) {
                    removeSide(task);
                    // Status 0 makes the downloading list reload, without this task.
                    task.mStatus = STATUS_STOPPED;
                }
                statusChanged(task);
            }
        });
    }

    /** The local file of the picture at url (fetched if not there yet), or null. */
    private String fetchPicture(String url, String name) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        File target = new File(getArtworkDir(), name + extension(url, ".jpg"));
        // A file already present is used without fetching again.
        if (target.exists() || fetchFile(Util.getMediaUrl(url), target)) {
            return target.getPath();
        }
        return null;
    }

    /** Sets the picture on the library's tracks of the task's title and artist that have none. */
    private void setLibraryArtwork(DownloadTask task, String column, String picture) {
        if (picture == null || task.song_name == null || task.artist_name == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put(column, picture);
        try {
            // Only rows whose column is still NULL change, so artwork already set stays.
            mContext.getContentResolver().update(MusicMediaDatabaseHelper.Media.CONTENT_URI, values,
                    "title = ? AND artist = ? AND " + column + " IS NULL",
                    new String[]{task.song_name, task.artist_name});
        } catch (RuntimeException e) {
            NLog.w(TAG, "cannot set " + column + " of " + task.song_name, e);
        }
    }

    private void removeSide(DownloadTask task) {
        for (int i = 0; i < mSideTasks.size(); i++) {
            // Compares by identity, unlike contains, so only this exact task object is removed.
            if (mSideTasks.get(i) == task) {
                mSideTasks.remove(i);
                return;
            }
        }
    }

    /** Fetches url into target through a temp file; false when it fails. */
    private static boolean fetchFile(String url, File target) {
        File temp = new File(target.getPath() + ".tmp");
        File dir = target.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            return false;
        }
        try {
            HttpURLConnection connection = open(url);
            try {
                int code = connection.getResponseCode();
                // Only a 200 reply is accepted; these files are fetched whole, with no resume.
                if (code != HttpURLConnection.HTTP_OK) {
                    NLog.w(TAG, url + " refused: HTTP " + code);
                    return false;
                }
                InputStream in = connection.getInputStream();
                RandomAccessFile out = new RandomAccessFile(temp, "rw");
                try {
                    // Empties a .tmp left by an earlier attempt before writing.
                    out.setLength(0);
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    in.close();
                    out.close();
                }
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            NLog.w(TAG, "cannot fetch " + url, e);
            // A failed transfer removes its partial file.
            temp.delete();
            return false;
        }
        // The old file is deleted before renaming, as in Worker.run; the rename's result is the
        // method's result.
        target.delete();
        return temp.renameTo(target);
    }

    // ---------------------------------------------------------------- helpers

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Both connecting and each read give up after 15 seconds with an IOException.
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        return connection;
    }

    private static long contentLength(HttpURLConnection connection) {
        String value = connection.getHeaderField("Content-Length");
        try {
            // -1 when the header is missing or not a number; surrounding spaces are trimmed, e.g.
            // " 4096 " gives 4096.
            return value != null ? Long.parseLong(value.trim()) : -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** The extension of the URL's last path segment ("." and 2 to 4 letters or digits), or def. */
    private static String extension(String url, String def) {
        if (url == null) {
            return def;
        }
        String segment = Uri.parse(url).getLastPathSegment();
        if (segment != null) {
            int dot = segment.lastIndexOf('.');
            // E.g. ".../song.mp3" gives ".mp3" and "cover.jpeg" gives ".jpeg"; a segment with no
            // dot or a longer suffix gives def.
            if (dot >= 0 && segment.substring(dot + 1).matches("[A-Za-z0-9]{2,4}")) {
                return segment.substring(dot);
            }
        }
        return def;
    }

    private static String safeName(String name) {
        if (TextUtils.isEmpty(name)) {
            return "unknown";
        }
        // Characters not allowed in file names become underscores, e.g. "AC/DC" becomes "AC_DC";
        // null or empty becomes "unknown".
        return name.replaceAll("[\\\\/:*?\"<>|]", "_").trim();
    }

    private static boolean exists(String path) {
        return path != null && new File(path).exists();
    }

    /** Any connected network, but no mobile data while "try_WLAN_only" is set. */
    private boolean networkUsable() {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        if (info == null || !info.isConnected()) {
            return false;
        }
        // Wi-Fi is always usable; other connections only while the preference is off.
        return info.getType() == ConnectivityManager.TYPE_WIFI
                || !PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean("try_WLAN_only", false);
    }

    // ---------------------------------------------------------------- telling others

    private void statusChanged(final DownloadTask task) {
        // The listener reads the task object as it is when the post runs, which may already differ
        // from the status that caused it.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (IDownloadListener listener : mListeners) {
                    if (listener.acceptItem(task)) {
                        listener.onDownloadStatusChange(task);
                    }
                }
            }
        });
    }

    private void progress(final DownloadTask task, final long done, final long total, final int speed,
                          final int maxSpeed, final long remaining) {
        // Unlike status, the progress figures are the values captured when posting.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (IDownloadListener listener : mListeners) {
                    if (listener.acceptItem(task)) {
                        listener.onDownloadProgress(task, done, total, speed, maxSpeed, remaining);
                    }
                }
            }
        });
    }

    /** Songs waiting or downloading, with the name of one being fetched. */
    private void updateNotification() {
        int active = 0;
        String current = null;
        int finishedCount;
        // Counts under the lock; callers holding it re-enter it, and deleteDownload calls this
        // without it.
        synchronized (this) {
            finishedCount = mFinishedCount;
            for (DownloadTask task : mTasks) {
                if (task.mStatus == STATUS_WAITING || task.mStatus == STATUS_DOWNLOADING) {
                    active++;
                    if (task.mStatus == STATUS_DOWNLOADING && current == null) {
                        // The first song downloading in mTasks order names the notification.
                        current = task.song_name;
                    }
                }
            }
        }
        final int downloading = active;
        final int finished = finishedCount;
        final String name = current;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The notification is updated on the main thread with the counts captured above.
                DownloadNotification.getInstance().setNotification(downloading, finished, name);
            }
        });
    }
}

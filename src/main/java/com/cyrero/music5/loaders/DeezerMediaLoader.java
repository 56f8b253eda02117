/*
 * Fetches music catalogue data through the Deezer SDK and turns each returned model object
 * (playlist, album, radio, radio category, track, editorial) into a RemoteMediaDesc in one shared
 * list. Each request method builds a DeezerRequest, wraps it in an AsyncDeezerTask with a
 * listener, and executes it. The listener fills mRemoteMediaDescList and reports to the caller's
 * Handler with what 0 for success or -1 for failure. For list results, arg1 carries the type code
 * and obj is the shared list itself. Track requests for a playlist, album or radio first post to
 * the internal mGetUrlHandler, which then calls requestSuccess, so they reach the caller in two
 * hops. Playlist-writing requests reply with a playlist id or a response string instead of the
 * list.
 */
package com.cyrero.music5.loaders;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.cyrero.music5.util.MusicUtils;
import com.deezer.sdk.model.AImageOwner;
import com.deezer.sdk.model.Album;
import com.deezer.sdk.model.Artist;
import com.deezer.sdk.model.CombinedResult;
import com.deezer.sdk.model.Editorial;
import com.deezer.sdk.model.Playlist;
import com.deezer.sdk.model.Radio;
import com.deezer.sdk.model.RadioCategory;
import com.deezer.sdk.model.Track;
import com.deezer.sdk.network.connect.DeezerConnect;
import com.deezer.sdk.network.request.AsyncDeezerTask;
import com.deezer.sdk.network.request.DeezerRequest;
import com.deezer.sdk.network.request.DeezerRequestFactory;
import com.deezer.sdk.network.request.event.JsonRequestListener;
import com.deezer.sdk.network.request.event.RadioCategoriesRequestListener;
import com.evlevan.common.app.MvApplication;
import com.evlevan.common.objects.DeezerUserBean;
import com.evlevan.common.objects.RemoteMediaDesc;
import com.evlevan.common.remote.DeezerUtil;
import com.evlevan.common.widgets.AlertDialogActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance holds one type code, connection, handler and result list, and can run several
 * requests in turn. Most result callbacks clear the list before filling it, so a later request
 * replaces what an earlier message pointed at.
 */
public class DeezerMediaLoader {

    private static final String TAG = DeezerMediaLoader.class.getSimpleName();
    /**
     * Chooses the branch in startRequest and in the single-playlist parser. It is sent back as
     * arg1 by requestSuccess and requestFail so the receiver can tell which listing arrived.
     */
    private int mDeezerTyper;
    /**
     * Shared by every AsyncDeezerTask built here. The user-scoped methods set the access token on
     * it before executing.
     */
    private DeezerConnect mDeezerConnect;
    /**
     * Receives every outcome of this loader. requestFail and the playlist-writing replies use it
     * without a null check.
     */
    private Handler mHandler;
    /**
     * The only output container. Messages carry this same object, so the receiver sees later
     * changes to it. getChartsPlaylists, requestPersonRadios and getUserRecommendAlbums append
     * without clearing, so running one of them twice on an instance doubles its entries.
     */
    private List<RemoteMediaDesc> mRemoteMediaDescList = new ArrayList<>();

    /**
     * Used for the access token, the Wi-Fi-only check, the saved user info and starting the alert
     * activity.
     */
    private Context ctx;
    /**
     * This is static, so it is shared by every loader instance. Each constructor resets it to "",
     * and parseTrackToRemoteMediaDesc stamps its current value on every track it builds, whichever
     * request called it.
     */
    private static String artworkUrl = null;

    /**
     * Stores the collaborators only. No request runs until startRequest or another request method
     * is called.
     */
    public DeezerMediaLoader(Context context, int deezerType, DeezerConnect deezerConnect, Handler handler) {
        this.mDeezerTyper = deezerType;
        this.mDeezerConnect = deezerConnect;
        this.mHandler = handler;
        this.ctx = context;

        artworkUrl = "";
    }

    /**
     * Maps the type code to one loader method and returns its task. Any code not listed, for
     * example 11005 or 11007, leaves task null, so callers must null-check before using it.
     */
    public AsyncDeezerTask startRequest() {
        AsyncDeezerTask task = null;

        switch (mDeezerTyper) {
            case 11000:// charts
                task = getChartsPlaylists();
                break;
            case 11001:// editorial albums
                task = getEditorialsAlbum();
                break;
            case 11002:// Radio
                task = searchAllRadioCategory();
                break;
            case 11003:// user playlists
                task = getUserPlaylists();
                break;
            case 11004:// personal radios
                task = requestPersonRadios();
                break;
            default:
                break;
        }

        return task;
    }

    /**
     * Sets the stored access token first, because the current-user playlists request depends on
     * the logged-in user. The listener hands the list to the list overload of
     * parsePlaylistToRemoteMediaDesc, which clears, refills and reports.
     */
    public AsyncDeezerTask getUserPlaylists() {

        DeezerRequest request = DeezerRequestFactory.requestCurrentUserPlaylists();

        mDeezerConnect.setAccessToken(ctx, MusicUtils.getAccessToken(ctx));

        AsyncDeezerTask task = new AsyncDeezerTask(mDeezerConnect, new JsonRequestListener() {

            @Override
            public void onResult(Object result, Object requestId) {
                // The cast does not check element types. A wrong element type only shows when the
                // parser reads an element inside the try, and the catch turns that into
                // requestFail.
                List<Playlist> tmp = (List<Playlist>) result;
                try {
                    parsePlaylistToRemoteMediaDesc(tmp);

                } catch (ClassCastException e) {
                    requestFail();
                }

            }

            @Override
            public void onUnparsedResult(String requestResponse, Object requestId) {
                requestFail();
            }

            @Override
            public void onException(Exception exception, Object requestId) {
                requestFail();
            }
        });

        task.execute(request);

        return task;
    }

    /**
     * Requests the editorial charts for id 0. Of the combined result only the albums are read, and
     * each becomes an album entry.
     */
    private AsyncDeezerTask getChartsPlaylists() {

        DeezerRequest request = DeezerRequestFactory .requestEditorialCharts(0);
        AsyncDeezerTask task = new AsyncDeezerTask(mDeezerConnect, new JsonRequestListener() {

            @Override
            public void onResult(Object result, Object requestId) {

                CombinedResult tmp = (CombinedResult) result;

                List<Album> albumList = tmp.getAlbums();

                // A missing album list still ends in requestSuccess, with the list unchanged
                // because it is not cleared here.
                if (albumList != null) {
                    for (int i = 0; i < albumList.size(); i++) {
                        mRemoteMediaDescList.add(parseAlbumRemoteMediaDesc(albumList.get(i)));
                    }
                }

                requestSuccess();

            }

            @Override
            public void onUnparsedResult(String requestResponse, Object requestId) {
                requestFail();
            }

            @Override
            public void onException(Exception exception, Object requestId) {
                requestFail();
            }
        });

        // On mobile data with the Wi-Fi-only setting on, nothing is executed and no message
        // reaches mHandler. The alert dialog opens only while the app is in the foreground. The
        // caller then gets a task that never started.
        if (DeezerUtil.isMobileDataButWiFiOnly(ctx)) {
            if (!MvApplication.isInBackground()) {
                ctx.startActivity(new Intent(ctx, AlertDialogActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        } else {
            task.execute(request);
        }

        return task;
    }

    /**
     * Lists radios through the same SDK request as searchAllRadio, but appends to the list instead
     * of replacing it, and has no ClassCastException handling.
     */
    private AsyncDeezerTask requestPersonRadios() {
        DeezerRequest request = DeezerRequestFactory.requestRadios();
        AsyncDeezerTask task = new AsyncDeezerTask(mDeezerConnect, new JsonRequestListener() {

            @Override
            public void onResult(Object result, Object requestId) {
                List<Radio> tmp = (List<Radio>) result;
                if (tmp != null) {
                    for (int i = 0; i < tmp.size(); i++) {
                        mRemoteMediaDescList.add(parseRadioToRemoteMediaDesc(tmp.get(i)));
                    }
                }
                requestSuccess();

            }

            @Override
            public void onUnparsedResult(String requestResponse, Object requestId) {
                requestFail();

            }

            @Override
            public void onException(Exception exception, Object requestId) {

                requestFail();
            }
        });

        task.execute(request);

        return task;
    }

    /**
     * Appends the current user's recommended albums as album entries and reports success even when
     * the result is null.
     */
    private void getUserRecommendAlbums() {

        DeezerRequest request = DeezerRequestFactory.requestCurrentUserRecommendedAlbums();
        AsyncDeezerTask task = new AsyncDeezerTask(mDeezerConnect, new JsonRequestListener() {

            @Override
            public void onResult(Object result, Object requestId) {

                List<Album> tmp = (List<Album>) result;
                try {
                    if (tmp != null) {
                        for (int i = 0; i < tmp.size(); i++) {
                            mRemoteMediaDescList.add(parseAlbumRemoteMediaDesc(tmp.get(i)));
                        }
                    }

                    requestSuccess();

                } catch (ClassCastException e) {
                    requestFail();
                }

            }

            @Override
            public void onUnparsedResult(String requestResponse, Object requestId) {
                requestFail();
            }

            @Override
            public void onException(Exception exception, Object requestId) {
                requestFail();
            }
        });
        task.execute(request);

    }

    /**
     * 使用Https协议获取playlist Tracks
     */
    public void getTrackOfPlaylistsByHttps(final Context ctx, long playlistId) {
        // Hands the shared list and mGetUrlHandler to the helper. Any message that the helper
        // posts to that handler ends in requestSuccess with this loader's type code. The ctx
        // parameter hides the field.
        MusicUtils.getDeezerPlaylistsByHttps(mRemoteMediaDescList, ctx, mGetUrlHandler, playlistId);
    }

    /**
     * Fetches a playlist's tracks and turns each one into a track entry through the static parser.
     */
    public void getTrackOfPlaylists(final Context ctx, long playlistID) {
        DeezerRequest request = DeezerRequestFactory.requestPlaylistTracks(playlistID);

        AsyncDeezerTask task = new AsyncDeezerTask(mDeezerConnect, new JsonRequestListener() {
            @Override
            public void onResult(Object result, Object requestId) {
                // The list is cleared before the null check. A null result therefore leaves an
                // empty list and sends nothing at all, neither success nor failure.
                mRemoteMediaDescList.clear();
                List<Track> tmp = (List<Track>) result;
                if (tmp != null) {
                    for (int i = 0; i < tmp.size(); i++) {
                        mRemoteMediaDescList.add(DeezerMediaLoader.parseTrackToRemoteMediaDesc(tmp.get(i)));
                    }

                    // Goes through mGetUrlHandler instead of calling requestSuccess directly, so
                    // the final success message is produced on the thread that owns that handler.
                    Message msg = mGetUrlHandler.obtainMessage();
                    msg.what = 0;
                    msg.obj = mRemoteMediaDescList;
                    mGetUrlHandler.sendMessage(msg);
                }
            }

            @Override
            public void onUnparsedResult(String requestResponse, Object requestId) {
                requestFail();
            }

            @Override
            public void onException(Exception exception, Object requestId) {
                requestFail();
            }
        });
        task.execute(request);
    }

    public void getTrackOfEditorial(long editioralID) {
        DeezerRequest request = DeezerRequestFactory.requestEditorialSelection(editioralID);

        AsyncDeezerTask task = new AsyncDeezerTask(mDeezerConnect, new JsonRequestListener() {
            @Override
            public void onResult(Object result, Object requestId) {
                mRemoteMediaDescList.clear();
                List<Album> tmp = (List<Album>) result;
                if (tmp != null) {
                    for (int i = 0; i < tmp.size(); i++) {
                    }
                }
                requestSuccess();
            }

            @Override
            public void onUnparsedResult(String requestResponse, Object requestId) {
                requestFail();
            }

            @Override
            public void onException(Exception exception, Object requestId) {
                requestFail();
            }
        });
        task.execute(request);
    }

    /**
     * Clears and refills the list, one entry per playlist. A null list gives an empty list.
     * Success is sent only when mHandler is set.
     */
    private void parsePlaylistToRemoteMediaDesc(List<Playlist> aPlayList) {

        mRemoteMediaDescList.clear();
        if (aPlayList != null) {
            for (int i = 0; i < aPlayList.size(); i++) {
                Playlist tmpPlay = aPlayList.get(i);
                mRemoteMediaDescList.add(parsePlaylistToRemoteMediaDesc(tmpPlay));
            }
        }

        if (mHandler != null) {
            requestSuccess();
        }

    }

    /**
     * Uses the SDK's radio-category listener so the result is a list of RadioCategory. A synthetic
     * "All" entry is always put first, so the real categories start at index 1. For example, 3
     * categories give 4 entries.
     */
    private AsyncDeezerTask searchAllRadioCategory() {

        DeezerRequest request = DeezerRequestFactory.requestRadiosCategories();

        AsyncDeezerTask task = new AsyncDeezerTask(mDeezerConnect, new RadioCategoriesRequestListener() {
            @Override
            public void onResult(Object result, Object requestId) {

                try {
                    mRemoteMediaDescList.clear();
                    List<RadioCategory> tmp = (List<RadioCategory>) result;

                    mRemoteMediaDescList.add(createRadiaCategoryToRemoteMediaDesc());

                    if (tmp != null) {
                        for (int i = 0; i < tmp.size(); i++) {
                            mRemoteMediaDescList.add(parseRadiaCategoryToRemoteMediaDesc(tmp.get(i)));
                        }
                    }
                    requestSuccess();
                } catch (ClassCastException e) {
                    requestFail();
                }
            }

            @Override
            public void onUnparsedResult(String requestResponse, Object requestId) {
                requestFail();
            }

            @Override
            public void onException(Exception exception, Object requestId) {
                requestFail();
            }
        });

        task.execute(request);

        return task;
    }

    /**
     * Replaces the list with all radios, each as a leaf entry. A ClassCastException while reading
     * elements becomes requestFail.
     */
    public void searchAllRadio() {
        DeezerRequest request = DeezerRequestFactory.requestRadios();
        AsyncDeezerTask task = new AsyncDeezerTask(mDeezerConnect, new JsonRequestListener() {

            @Override
            public void onResult(Object result, Object requestId) {
                try {
                    mRemoteMediaDescList.clear();
                    List<Radio> tmp = (List<Radio>) result;
                    if (tmp != null) {
                        for (int i = 0; i < tmp.size(); i++) {
                            mRemoteMediaDescList.add(parseRadioToRemoteMediaDesc(tmp.get(i)));
                        }
                    }

                    requestSuccess();

                } catch (ClassCastException e) {
                    requestFail();
                }
            }

            @Override
            public void onUnparsedResult(String requestResponse, Object requestId) {
                requestFail();
            }

            @Override
            public void onException(Exception exception, Object requestId) {
                requestFail();
            }
        });
        task.execute(request);

    }

    /**
     * Replaces the list with the radios of the given genre id. A null result still reports success
     * with an empty list.
     */
    public void requestGenreRadios(long genereID) {

        DeezerRequest request = DeezerRequestFactory.requestGenreRadios(genereID);
        AsyncDeezerTask task = new AsyncDeezerTask(mDeezerConnect, new JsonRequestListener() {

            @Override
            public void onResult(Object result, Object requestId) {
                List<Radio> tmp = (List<Radio>) result;
                mRemoteMediaDescList.clear();
                if (tmp != null) {
                    for (int i = 0; i < tmp.size(); i++) {
                        mRemoteMediaDescList.add(parseRadioToRemoteMediaDesc(tmp.get(i)));
                    }
                }
                requestSuccess();

            }

            @Override
            public void onUnparsedResult(String requestResponse, Object requestId) {
                requestFail();
            }

            @Override
            public void onException(Exception exception, Object requestId) {
                requestFail();
            }
        });

        task.execute(request);
    }

    /**
     * Despite the parameter name, genereID is the radio id passed to requestRadioTracks. It is
     * also stored on each track as transitionId.
     */
    public void requestPersonRadioTracks(final Context ctx, final long genereID) {

        DeezerRequest request = DeezerRequestFactory.requestRadioTracks(genereID);
        AsyncDeezerTask task = new AsyncDeezerTask(mDeezerConnect, new JsonRequestListener() {

            @Override
            public void onResult(Object result, Object requestId) {
                List<Track> tmp = (List<Track>) result;
                mRemoteMediaDescList.clear();
                if (tmp != null) {

                    //personRadio 最多播放15个Track
                    if (tmp.size() > 0) {
                        // Caps the radio at 15 tracks. For example, 40 tracks give subList(0, 15),
                        // which is 15 entries, while 7 tracks stay 7. subList is a view over the
                        // SDK's list, not a new list.
                        tmp = tmp.subList(0, tmp.size() < 15 ? tmp.size() : 15);
                    }

                    for (int i = 0; i < tmp.size(); i++) {
                        RemoteMediaDesc remoteMediaDesc = DeezerMediaLoader.parseTrackToRemoteMediaDesc(tmp.get(i));
                        // Records the source radio on each track. The album and artist track
                        // methods use the same key for their own ids.
                        remoteMediaDesc.getProperties().put("transitionId", String.valueOf(genereID));
                        mRemoteMediaDescList.add(remoteMediaDesc);
                    }

                    // Like the playlist and album track methods, replies through mGetUrlHandler. A
                    // null result sends no message.
                    Message msg = mGetUrlHandler.obtainMessage();
                    msg.what = 0;
                    msg.obj = mRemoteMediaDescList;
                    mGetUrlHandler.sendMessage(msg);
                }

            }

            @Override
            public void onUnparsedResult(String requestResponse, Object requestId) {
                requestFail();

            }

            @Override
            public void onException(Exception exception, Object requestId) {
                requestFail();
            }
        });

        // Uses the same Wi-Fi-only gate as getChartsPlaylists. When blocked, no task runs and
        // mHandler gets no message.
        if (DeezerUtil.isMobileDataButWiFiOnly(ctx)) {
            if (!MvApplication.isInBackground()) {
                ctx.startActivity(new Intent(ctx, AlertDialogActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        } else {
            task.execute(request);
        }
    }

    /**
     * Replaces the list with editorial entries, which carry only a name and an id.
     */
    private void searchAllEditorials() {
        DeezerRequest request = DeezerRequestFactory.requestEditorials();

        AsyncDeezerTask task = new AsyncDeezerTask(mDeezerConnect, new JsonRequestListener() {

            @Override
            public void onResult(Object result, Object requestId) {

                try {

                    mRemoteMediaDescList.clear();
                    List<Editorial> tmp = (List<Editorial>) result;
                    for (int i = 0; i < tmp.size(); i++) {
                        mRemoteMediaDescList.add(parseEditorialToRemoteMediaDesc(tmp.get(i)));
                    }
                    requestSuccess();

                } catch (ClassCastException e) {
                    requestFail();
                }
            }

            @Override
            public void onUnparsedResult(String requestResponse, Object requestId) {
                requestFail();
            }

            @Override
            public void onException(Exception exception, Object requestId) {
                requestFail();
            }
        });

        task.execute(request);

    }

    /**
     * Asks for the selection of editorial id 0 and lists its albums, replacing the previous
     * contents.
     */
    private AsyncDeezerTask getEditorialsAlbum() {

        DeezerRequest request = DeezerRequestFactory.requestEditorialSelection(0);
        AsyncDeezerTask task = new AsyncDeezerTask(mDeezerConnect, new JsonRequestListener() {
            @Override
            public void onResult(Object result, Object requestId) {

                try {
                    mRemoteMediaDescList.clear();
                    List<Album> tmp = (List<Album>) result;
                    for (int i = 0; i < tmp.size(); i++) {
                        mRemoteMediaDescList.add(parseAlbumRemoteMediaDesc(tmp.get(i)));
                    }

                    requestSuccess();

                } catch (ClassCastException e) {
                    requestFail();
                }

            }

            @Override
            public void onUnparsedResult(String requestResponse, Object requestId) {
                requestFail();
            }

            @Override
            public void onException(Exception exception, Object requestId) {
                requestFail();
            }
        });
        task.execute(request);

        return task;
    }

    /**
     * Replaces the list with the current user's chart tracks, built by the static track parser,
     * and reports success directly.
     */
    private void getUserTracks() {
        DeezerRequest request = DeezerRequestFactory.requestCurrentUserCharts();

        AsyncDeezerTask task = new AsyncDeezerTask(mDeezerConnect, new JsonRequestListener() {

            @Override
            public void onResult(Object result, Object requestId) {
                try {
                    mRemoteMediaDescList.clear();
                    List<Track> tmp = (List<Track>) result;
                    if (tmp != null) {
                        for (int i = 0; i < tmp.size(); i++) {
                            mRemoteMediaDescList.add(parseTrackToRemoteMediaDesc(tmp.get(i)));
                        }
                    }

                    requestSuccess();

                } catch (ClassCastException e) {
                    requestFail();
                }

            }

            @Override
            public void onUnparsedResult(String requestResponse, Object requestId) {
                requestFail();
            }

            @Override
            public void onException(Exception exception, Object requestId) {
                requestFail();
            }
        });
        task.execute(request);
    }

    /**
     * The album artwork is put on every track parsed for this album only, so tracks parsed later
     * for other requests do not carry it.
     */
    public void getAlbumTracks(final Context ctx, final long albumID, final String artworkUrl) {
        DeezerRequest request = DeezerRequestFactory.requestAlbumTracks(albumID);

        AsyncDeezerTask task = new AsyncDeezerTask(mDeezerConnect, new JsonRequestListener() {

            @Override
            public void onResult(Object result, Object requestId) {
                try {
                    mRemoteMediaDescList.clear();
                    List<Track> tmp = (List<Track>) result;

                    if (tmp != null) {
                        for (int i = 0; i < tmp.size(); i++) {
                            RemoteMediaDesc remoteMediaDesc = DeezerMediaLoader.parseTrackToRemoteMediaDesc(tmp.get(i));
                            // transitionId holds the album id the tracks were fetched for.
                            remoteMediaDesc.getProperties().put("transitionId", String.valueOf(albumID));
                            // This parameter hides the static field of the same name.
                            if (artworkUrl != null) {
                                // HashMap.put replaces the "artworkUrl" value that
                                // parseTrackToRemoteMediaDesc already set from the static field.
                                remoteMediaDesc.getProperties().put("artworkUrl", artworkUrl + "");
                            }
                            mRemoteMediaDescList.add(remoteMediaDesc);
                        }

                        // Reaches the caller through mGetUrlHandler and then requestSuccess. A
                        // null result sends nothing.
                        Message msg = mGetUrlHandler.obtainMessage();
                        msg.what = 0;
                        msg.obj = mRemoteMediaDescList;
                        mGetUrlHandler.sendMessage(msg);
                    }

                } catch (ClassCastException e) {

                    requestFail();
                }
            }

            @Override
            public void onUnparsedResult(String requestResponse, Object requestId) {
                requestFail();
            }

            @Override
            public void onException(Exception exception, Object requestId) {
                requestFail();
            }
        });
        task.execute(request);
    }

    /**
     * Lists an artist's top tracks, tags each with the artist id as transitionId, and, unlike the
     * album and playlist track methods, reports through requestSuccess directly.
     */
    public void getArtistTracks(long artistID) {
        DeezerRequest request = DeezerRequestFactory.requestArtistTopTracks(artistID);

        AsyncDeezerTask task = new AsyncDeezerTask(mDeezerConnect, new JsonRequestListener() {

            @Override
            public void onResult(Object result, Object requestId) {
                try {
                    mRemoteMediaDescList.clear();
                    List<Track> tmp = (List<Track>) result;
                    if (tmp != null) {
                        for (int i = 0; i < tmp.size(); i++) {
                            RemoteMediaDesc remoteMediaDesc = DeezerMediaLoader.parseTrackToRemoteMediaDesc(tmp.get(i));
                            remoteMediaDesc.getProperties().put("transitionId", String.valueOf(artistID));
                            mRemoteMediaDescList.add(remoteMediaDesc);
                        }
                    }
                    requestSuccess();
                } catch (ClassCastException e) {
                    requestFail();
                }
            }

            @Override
            public void onUnparsedResult(String requestResponse, Object requestId) {
                requestFail();
            }

            @Override
            public void onException(Exception exception, Object requestId) {
                requestFail();
            }
        });
        task.execute(request);
    }

    /**
     * Creates a playlist for the logged-in user. The new id is read only in onUnparsedResult, and
     * onResult is empty, so a parsed result sends no message.
     */
    public AsyncDeezerTask requestCurrentUserCreatePlaylist(String title) {
        DeezerRequest request = DeezerRequestFactory.requestCurrentUserCreatePlaylist(title);

        mDeezerConnect.setAccessToken(ctx, MusicUtils.getAccessToken(ctx));

        AsyncDeezerTask task = new AsyncDeezerTask(mDeezerConnect, new JsonRequestListener() {

            @Override
            public void onResult(Object result, Object requestId) {

            }

            @Override
            public void onUnparsedResult(String requestResponse, Object requestId) {
                // The check is a plain substring test on the raw text. For example, the response
                // {"id":12345} gives getString("id") = "12345", which is parsed to the Long 12345
                // and sent as obj with what 0 and no arg1.
                if (requestResponse.contains("id")) {
                    try {
                        Long palyListId = Long.parseLong(new JSONObject(requestResponse).getString("id"));
                        requestCreateDeezerPlayListSuccess(palyListId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        requestPlayListFail(requestResponse);
                    }
                } else {
                    requestPlayListFail(requestResponse);
                }
            }

            @Override
            public void onException(Exception exception, Object requestId) {
                requestPlayListFail(exception);
            }
        });
        task.execute(request);

        return task;
    }

    /**
     * Adds a track for the current user. An unparsed response counts as failure. Success is
     * detected only through the exception path below.
     */
    public AsyncDeezerTask requestCurrentUserAddTrack(long trackId) {
        DeezerRequest request = DeezerRequestFactory.requestCurrentUserAddTrack(trackId);

        mDeezerConnect.setAccessToken(ctx, MusicUtils.getAccessToken(ctx));

        AsyncDeezerTask task = new AsyncDeezerTask(mDeezerConnect, new JsonRequestListener() {

            @Override
            public void onResult(Object result, Object requestId) {

            }

            @Override
            public void onUnparsedResult(String requestResponse, Object requestId) {
                requestPlayListFail(requestResponse);
            }

            @Override
            public void onException(Exception exception, Object requestId) {
                // the SDK reports an empty success response as a JSON parse failure
                if("Unable to parse JSON to Deezer object".equals(exception.getMessage())){
                    // On success the message obj is the exception message string itself, not a
                    // result object.
                    requestDeezerPlayListSuccess(exception.getMessage());
                }else{
                    requestPlayListFail(exception.getMessage());
                }
            }
        });
        task.execute(request);

        return task;
    }

    /**
     * Adds several tracks to one playlist and uses the same success-by-exception-message test as
     * requestCurrentUserAddTrack.
     */
    public AsyncDeezerTask requestPlaylistAddTracks(long playlistId, List<Long> trackIds) {
        DeezerRequest request = DeezerRequestFactory.requestPlaylistAddTracks(playlistId, trackIds);

        mDeezerConnect.setAccessToken(ctx, MusicUtils.getAccessToken(ctx));

        AsyncDeezerTask task = new AsyncDeezerTask(mDeezerConnect, new JsonRequestListener() {

            @Override
            public void onResult(Object result, Object requestId) {

            }

            @Override
            public void onUnparsedResult(String requestResponse, Object requestId) {
                requestPlayListFail(requestResponse);
            }

            @Override
            public void onException(Exception exception, Object requestId) {
                if("Unable to parse JSON to Deezer object".equals(exception.getMessage())){
                    requestDeezerPlayListSuccess(exception.getMessage());
                }else{
                    requestPlayListFail(exception.getMessage());
                }
            }
        });
        task.execute(request);

        return task;
    }

    /**
     * Fills the property map only for type codes 11003 and 11007. Any other code yields a folder
     * entry with an empty map.
     */
    private RemoteMediaDesc parsePlaylistToRemoteMediaDesc(Playlist tmpPlay) {
        String name = tmpPlay.getTitle();
        String downloadID = "";
        String trackUniqueID = tmpPlay.getId() + "";
        String fullpath = "";
        boolean mightContainSubItems = true;
        boolean mightContainSubFolders = true;
        Map<String, String> properties = new HashMap<>();
        switch (mDeezerTyper) {
            case 11003:
            case 11007:
                properties.put("artist", "");
                properties.put("title", tmpPlay.getTitle());
                properties.put("album", "");
                properties.put("albumID", tmpPlay.getId() + "");
                properties.put("duration", tmpPlay.getDuration() + "");
                properties.put("permalink", tmpPlay.getLink());
                String artworkUrl = tmpPlay.getImageUrl(AImageOwner.ImageSize.big);
                if(artworkUrl.startsWith("https://api.deezer.com/2.0")){
                    artworkUrl= artworkUrl.replace("https","http");
                }
                String artworkUrlBig = tmpPlay.getImageUrl(AImageOwner.ImageSize.big);
                if(artworkUrlBig.startsWith("https://api.deezer.com/2.0")){
                    artworkUrlBig= artworkUrl.replace("https","http");
                }
                properties.put("artworkUrl", artworkUrl);
                properties.put("artworkUrl-big", artworkUrlBig);

                Long creatorId = tmpPlay.getCreator().getId();
                DeezerUserBean userInfo = new DeezerUserBean();
                // Rebuilds the logged-in user from the saved info so the creator id can be
                // compared with it.
                userInfo.stringToBean(MusicUtils.getDeezerUserInfo(ctx));

                // Stored as the string "true" or "false" after unboxing the creator id and
                // comparing it with the saved user id.
                properties.put("isCreateByLoginUser", String.valueOf(creatorId.longValue() == userInfo.id ? true : false));

                properties.put("isLovedTracks", String.valueOf(tmpPlay.isLovedTracks()));

                break;
            default:
                break;
        }

        RemoteMediaDesc remoteMediaDesc = new RemoteMediaDesc(name, downloadID, trackUniqueID, fullpath,
                mightContainSubItems, mightContainSubFolders, properties);
        return remoteMediaDesc;

    }

    /**
     * The synthetic "All" category has an empty id and the radio type 11002 as the constructor's
     * extra argument, which distinguishes it only by its name and position.
     */
    private RemoteMediaDesc createRadiaCategoryToRemoteMediaDesc() {

        String name = "All";
        String downloadID = "";
        String trackUniqueID = "";
        String fullpath = "";
        boolean mightContainSubItems = true;
        boolean mightContainSubFolders = true;
        Map<String, String> properties = new HashMap<>();
        properties.put("title", name);

        RemoteMediaDesc remoteMediaDesc = new RemoteMediaDesc(name, downloadID, trackUniqueID, fullpath,
                mightContainSubItems, mightContainSubFolders, properties, 11002);
        return remoteMediaDesc;
    }

    /**
     * Builds a category entry whose artwork comes from the category's first radio.
     */
    private RemoteMediaDesc parseRadiaCategoryToRemoteMediaDesc(RadioCategory aRadioCategory) {
        String name = aRadioCategory.getTitle();
        String downloadID = "";
        String trackUniqueID = aRadioCategory.getId() + "";
        String fullpath = "";
        boolean mightContainSubItems = true;
        boolean mightContainSubFolders = true;
        Map<String, String> properties = new HashMap<>();
        properties.put("title", aRadioCategory.getTitle());
        List<Radio> mRadios = aRadioCategory.getRadios();
        if (mRadios != null) {
            // An empty radio list gives "", which fails the https test and is stored as "". A null
            // radio list stores no artwork keys at all.
            String artworkUrl = mRadios.size() > 0 ? mRadios.get(0).getImageUrl(AImageOwner.ImageSize.big) : "";
            if(artworkUrl.startsWith("https://api.deezer.com/2.0"))
                artworkUrl = artworkUrl.replace("https","http");
            String artworkUrlBig = mRadios.size() > 0 ? mRadios.get(0).getImageUrl(AImageOwner.ImageSize.big) : "";
            if (artworkUrlBig.startsWith("https://api.deezer.com/2.0"))
                artworkUrlBig = artworkUrl.replace("https", "http");

            properties.put("artworkUrl", artworkUrl);
            properties.put("artworkUrl-big", artworkUrlBig);
        }

        RemoteMediaDesc remoteMediaDesc = new RemoteMediaDesc(name, downloadID, trackUniqueID, fullpath,
                mightContainSubItems, mightContainSubFolders, properties, 11002);
        return remoteMediaDesc;
    }

    /**
     * Radios are leaf entries (no sub-items), with fixed empty artist and album values and a
     * duration of "0".
     */
    private RemoteMediaDesc parseRadioToRemoteMediaDesc(Radio aRadio) {
        String name = aRadio.getTitle();
        String downloadID = "";
        String trackUniqueID = aRadio.getId() + "";
        String fullpath = "";
        boolean mightContainSubItems = false;
        boolean mightContainSubFolders = false;
        Map<String, String> properties = new HashMap<>();
        properties.put("artist", "");
        properties.put("title", aRadio.getTitle());
        properties.put("album", "");
        properties.put("albumID", "");
        properties.put("duration", 0 + "");
        properties.put("permalink", "");
        String artworkUrl = aRadio.getImageUrl(AImageOwner.ImageSize.big);
        if (artworkUrl.startsWith("https://api.deezer.com/2.0"))
            artworkUrl = artworkUrl.replace("https", "http");

        String artworkUrlBig = aRadio.getImageUrl(AImageOwner.ImageSize.big);
        if (artworkUrlBig.startsWith("https://api.deezer.com/2.0"))
            artworkUrlBig = artworkUrl.replace("https", "http");
        properties.put("artworkUrl", artworkUrl);
        properties.put("artworkUrl-big", artworkUrlBig);
        properties.put("content_description", aRadio.getDescription());

        RemoteMediaDesc remoteMediaDesc = new RemoteMediaDesc(name, downloadID, trackUniqueID, fullpath,
                mightContainSubItems, mightContainSubFolders, properties, 11002);
        return remoteMediaDesc;
    }

    /**
     * Static so that track lists can be converted without a loader instance. The preview URL
     * serves as both downloadID and fullpath, and + "" turns a null preview into the text "null".
     */
    public static RemoteMediaDesc parseTrackToRemoteMediaDesc(Track aTrack) {
        String name = aTrack.getTitle();
        String downloadID = aTrack.getPreviewUrl() + "";
        String trackUniqueID = aTrack.getId() + "";
        String fullpath = aTrack.getPreviewUrl() + "";
        boolean mightContainSubItems = false;
        boolean mightContainSubFolders = false;
        Map<String, String> properties = new HashMap<>();
        Album album = aTrack.getAlbum();
        Artist artist = aTrack.getArtist();
        // A missing artist or album leaves those keys out rather than storing empty values.
        if (artist != null) {
            properties.put("artist", artist.getName() + "");
        }
        properties.put("title", aTrack.getTitle());
        if (album != null) {
            properties.put("album", album.getTitle() + "");
            properties.put("albumID", album.getId() + "");
        }

        // This is only null before any loader has been constructed; after that it is "".
        if (artworkUrl != null) {
            properties.put("artworkUrl", artworkUrl + "");
        }
        // Duration is always "-1" for tracks, whatever the SDK model holds.
        properties.put("duration", "-1");

        RemoteMediaDesc remoteMediaDesc = new RemoteMediaDesc(name, downloadID, trackUniqueID, fullpath,
                mightContainSubItems, mightContainSubFolders, properties);
        return remoteMediaDesc;
    }

    /**
     * Editorial entries carry only a name and id, with an empty property map.
     */
    private RemoteMediaDesc parseEditorialToRemoteMediaDesc(Editorial aEditorial) {
        String name = aEditorial.getName();
        String downloadID = "";
        String trackUniqueID = aEditorial.getId() + "";
        String fullpath = "";
        boolean mightContainSubItems = true;
        boolean mightContainSubFolders = true;
        Map<String, String> properties = new HashMap<>();

        RemoteMediaDesc remoteMediaDesc = new RemoteMediaDesc(name, downloadID, trackUniqueID, fullpath,
                mightContainSubItems, mightContainSubFolders, properties);
        return remoteMediaDesc;
    }

    /**
     * Album entries are folders. The record label is stored as content_description, and the artist
     * name goes through + "", so a null name becomes "null".
     */
    private RemoteMediaDesc parseAlbumRemoteMediaDesc(Album album) {
        String name = album.getTitle();
        String downloadID = "";
        String trackUniqueID = album.getId() + "";
        String fullpath = "";
        boolean mightContainSubItems = true;
        boolean mightContainSubFolders = true;
        Map<String, String> properties = new HashMap<>();
        properties.put("artist", album.getArtist().getName() + "");
        properties.put("album", album.getTitle() + "");
        properties.put("albumID", album.getId() + "");
        properties.put("duration", album.getDuration() + "");
        properties.put("permalink", album.getLink());
        String artworkUrl = album.getImageUrl(AImageOwner.ImageSize.big);
        if (artworkUrl.startsWith("https://api.deezer.com/2.0"))
            artworkUrl = artworkUrl.replace("https", "http");
        String artworkUrlBig = album.getImageUrl(AImageOwner.ImageSize.big);
        if (artworkUrlBig.startsWith("https://api.deezer.com/2.0"))
            artworkUrlBig = artworkUrl.replace("https", "http");

        properties.put("artworkUrl", artworkUrl);
        properties.put("artworkUrl-big", artworkUrlBig);
        properties.put("content_description", album.getLabel());

        RemoteMediaDesc remoteMediaDesc = new RemoteMediaDesc(name, downloadID, trackUniqueID, fullpath,
                mightContainSubItems, mightContainSubFolders, properties);
        return remoteMediaDesc;
    }

    /**
     * Failure still sends the shared list, which may hold partial or earlier contents, so the
     * receiver should rely on what -1 rather than on the list.
     */
    private void requestFail() {
        Message msg = mHandler.obtainMessage();
        msg.what = -1;
        msg.arg1 = mDeezerTyper;
        msg.obj = mRemoteMediaDescList;
        mHandler.sendMessage(msg);
    }

    /**
     * Sends the type code and the shared list. All list-producing paths end here, directly or
     * through mGetUrlHandler.
     */
    private void requestSuccess() {
        Message msg = mHandler.obtainMessage();
        msg.what = 0;
        msg.arg1 = mDeezerTyper;
        msg.obj = mRemoteMediaDescList;
        mHandler.sendMessage(msg);
    }

    /**
     * Carries the new playlist id as a Long with no type code. A recycled message has arg1 reset
     * to 0.
     */
    private void requestCreateDeezerPlayListSuccess(Long palyListId) {
        Message msg = mHandler.obtainMessage();
        msg.what = 0;
        msg.obj = palyListId;
        mHandler.sendMessage(msg);
    }

    /**
     * Used for track-add replies. obj here is a String, not a list.
     */
    private void requestDeezerPlayListSuccess(Object result) {
        Message msg = mHandler.obtainMessage();

        msg.what = 0;
        msg.obj = result;

        mHandler.sendMessage(msg);
    }

    /**
     * obj is either the raw response text or an exception or its message, depending on the caller.
     */
    private void requestPlayListFail(Object result) {
        Message msg = mHandler.obtainMessage();
        msg.what = -1;
        msg.obj = result;
        mHandler.sendMessage(msg);
    }

    /**
     * Built with no Looper argument, so it binds to the Looper of the thread constructing the
     * loader, and that thread must have one. It ignores the message contents, and any message
     * triggers requestSuccess with the current shared list.
     */
    Handler mGetUrlHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            requestSuccess();
        }
    };
}

/*
 * Offers a one-button flow that loads the list of Deezer radios, then on each press picks one at
 * random, fetches its tracks and starts playing them. onActivityCreated checks the network and
 * starts the all-radio request, whose result mRequestAllRadioHandler stores. The button handler
 * repeats the network checks, chooses a radio and sends a second request that reports to
 * mRequestRadioTrackHandler. That handler clears auto-added queue entries and earlier Deezer media
 * info, registers each returned track, then plays the first one. showEmptyView toggles between the
 * empty-view container and the content container.
 */
package com.cyrero.music5.fragments.concrete;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.cyrero.music5.R;
import com.cyrero.music5.fragments.generic.TabRecyclerViewFragment;
import com.cyrero.music5.loaders.DeezerMediaLoader;
import com.cyrero.music5.objects.QueueAndPlaylistManager;
import com.cyrero.music5.util.LibraryNavigationUtil;
import com.cyrero.music5.util.RemoteMediaUtils;
import com.deezer.sdk.network.connect.DeezerConnect;
import com.deezer.sdk.network.request.AsyncDeezerTask;
import com.evlevan.common.app.MvApplication;
import com.evlevan.common.db.PlaylistManager;
import com.evlevan.common.media.MediaInfo;
import com.evlevan.common.media.MediaQueue;
import com.evlevan.common.objects.RemoteMediaDesc;
import com.evlevan.common.remote.DeezerUtil;
import com.evlevan.common.widgets.AlertDialogActivity;
import com.ralsadex.framework.log.NLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class DeezerHearthisFragment extends TabRecyclerViewFragment implements LoaderManager.LoaderCallbacks<List<RemoteMediaDesc>>{
    private final static String TAG = DeezerHearthisFragment.class.getSimpleName();
    /**
     * Created in onActivityCreated and reused by every loader the button creates.
     */
    private DeezerConnect mDeezerConnect;
    /**
     * Replaced on each press by a loader that reports to the track handler instead of the
     * all-radio handler.
     */
    private DeezerMediaLoader mDeezerMediaLoader;
    private Button start_flow;
    /**
     * Starts empty, so a press before the radio list arrives does nothing; the handler replaces
     * the whole list.
     */
    private List<RemoteMediaDesc> mAllRadioList = new ArrayList<>();
    private List<RemoteMediaDesc> mRadioTrackList = new ArrayList<>();
    private int deezerType;
    private View mEmptyViewContainer;
    private View mContentContainer;
    /**
     * Only the all-radio request's handle is kept, so onDestroyView cancels that request and not
     * the track requests.
     */
    private AsyncDeezerTask task;

    /**
     * Data reaches this fragment through the two Handlers rather than through these loader
     * callbacks.
     */
    @Override
    public Loader<List<RemoteMediaDesc>> onCreateLoader(int id, Bundle args) {
        return null;
    }

    @Override
    public void onLoadFinished(Loader<List<RemoteMediaDesc>> loader, List<RemoteMediaDesc> data) {

    }

    @Override
    public void onLoaderReset(Loader<List<RemoteMediaDesc>> loader) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_hearthis_view, container, false);
        start_flow = (Button) rootView.findViewById(R.id.start_flow);
        mEmptyViewContainer = rootView.findViewById(R.id.empty_view_container);
        mContentContainer = rootView.findViewById(R.id.hearthis_startflow);
        // SRC_IN tints only the opaque pixels of the button background with the orange colour.
        if (start_flow != null)
            start_flow.getBackground().setColorFilter(getResources().getColor(R.color.primary_orange), PorterDuff.Mode.SRC_IN);

        start_flow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The same three-way network check as onActivityCreated, run again on each press.
                if (DeezerUtil.isMobileDataButWiFiOnly(getActivity())) {
                    // only Wi-Fi is allowed in the settings: tell the user
                    if (!MvApplication.isInBackground()) {
                        getActivity().startActivity(new Intent(getActivity(), AlertDialogActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    }
                    showEmptyView(true);
                } else if (!DeezerUtil.isWifiOrMobileData(getActivity())) {
                    showEmptyView(true);
                } else {
                    showEmptyView(false);
                    // pick a random radio and request its tracks
                    if (mAllRadioList.size() > 0) {

                        // nextInt(n) returns 0 to n-1, so with 5 radios the index is 0 to 4.
                        Random random = new Random(System.currentTimeMillis());
                        int randomPosition = random.nextInt(mAllRadioList.size());

                        if (mAllRadioList.size() > 0) {
                            RemoteMediaDesc desc = mAllRadioList.get(randomPosition);
                            mDeezerMediaLoader = new DeezerMediaLoader(getActivity(), deezerType, mDeezerConnect, mRequestRadioTrackHandler);
                            // The radio id comes from getTrackUniqueID parsed to a long; a
                            // non-numeric id throws NumberFormatException.
                            mDeezerMediaLoader.requestPersonRadioTracks(getActivity(), Long.valueOf(desc.getTrackUniqueID()));
                            // Hides the list while tracks load; the track handler shows it again
                            // on success.
                            setRecyclerViewShown(false);
                        }
                    }
                }
            }
        });
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mDeezerConnect = new DeezerConnect(getActivity(), "YOUR_DEEZER_APP_ID");
        deezerType = getArguments().getInt(DeezerContentFragment.DEEZER_TYPE_ID);
        // The first loader reports to the all-radio handler; later loaders created by the button
        // use the track handler.
        mDeezerMediaLoader = new DeezerMediaLoader(getActivity(), deezerType, mDeezerConnect, mRequestAllRadioHandler);

        if (DeezerUtil.isMobileDataButWiFiOnly(getActivity())) {
            // only Wi-Fi is allowed in the settings: tell the user
            if (!MvApplication.isInBackground()) {
                getActivity().startActivity(new Intent(getActivity(), AlertDialogActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
            showEmptyView(true);
        } else if (!DeezerUtil.isWifiOrMobileData(getActivity())) {
            showEmptyView(true);
        } else {
            showEmptyView(false);
            task = mDeezerMediaLoader.startRequest();
        }
    }

    @Override
    public void onDestroyView() {
        if (task != null) {
            task.cancel(true);
        }
        super.onDestroyView();
    }

    private Handler mRequestAllRadioHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A what of 0 means success; any other code is ignored and the previous radio list is
            // kept.
            switch (msg.what) {
                case 0:
                    setRecyclerViewShown(true);
                    mAllRadioList = (List<RemoteMediaDesc>) msg.obj;
                    NLog.i(TAG, "RequestAllRadio success : " + mAllRadioList.size());
                    break;

                default:
                    break;
            }

        }
    };

    private Handler mRequestRadioTrackHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    NLog.i(TAG, "RequestRadioTrac success");
                    setRecyclerViewShown(true);
                    mRadioTrackList = (List<RemoteMediaDesc>) msg.obj;
                    // Entries marked as auto-added are removed from the queue, when a queue
                    // instance exists, before the new radio's tracks are added.
                    if (MediaQueue.getInstance() != null) {
                        MediaQueue.getInstance().callSpecificAction(
                            QueueAndPlaylistManager.ACTION_REMOVE_AUTO_ADDED, null);
                    }
                    // Clears the stored Deezer media info, then registers each returned track with
                    // mode 4.
                    RemoteMediaUtils.removeDeezerMediaInfo(getActivity());
                    for (int i = 0; i < mRadioTrackList.size(); i++) {
                        RemoteMediaUtils.getMediaInfoFromRemoteMedia(getActivity(), mRadioTrackList.get(i), 4);
                    }

                    // An empty track list stops here, after the old entries are already cleared,
                    // so nothing plays.
                    if (mRadioTrackList.isEmpty()) {
                        break;
                    }

                    // The first track is resolved again with mode 3 and added by its transitionId
                    // as a DEEZER entry, then played from index 0.
                    MediaInfo info = RemoteMediaUtils.getMediaInfoFromRemoteMedia(getActivity(), mRadioTrackList.get(0), 3);
                    if (info != null) {
                        PlaylistManager.AddPlaylistParameter parameters = new PlaylistManager.AddPlaylistParameter();
                        parameters.transitionId = info.transitionId;
                        parameters.addType = PlaylistManager.AddTypes.DEEZER;

                        LibraryNavigationUtil.addAndPlayNow(parameters, 0, getActivity(), MediaQueue.QueueMode.NORMAL);
                    }

                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Exactly one of the two containers is visible; either may be null before onCreateView has
     * run.
     */
    private void showEmptyView(boolean showEmptyView) {
        if (mEmptyViewContainer != null)
            mEmptyViewContainer.setVisibility(showEmptyView ? View.VISIBLE : View.GONE);
        if (mContentContainer != null)
            mContentContainer.setVisibility(!showEmptyView ? View.VISIBLE : View.GONE);
    }
}

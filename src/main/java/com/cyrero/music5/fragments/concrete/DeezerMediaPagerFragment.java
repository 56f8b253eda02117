/*
 * Fills its DeezerPagerAdapter with the top-level Deezer sections. onCreate reads the "Provider"
 * argument. onActivityCreated restores the saved Deezer session and then builds the section list,
 * so PagerFragment must already have created mPagerAdapter by that point. Charts, editorial and
 * radio always appear, while playlist and "hear this" are added only when MusicUtils reports a
 * login.
 */
package com.cyrero.music5.fragments.concrete;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyrero.music5.R;
import com.cyrero.music5.adapters.DeezerPagerAdapter;
import com.cyrero.music5.util.MusicUtils;
import com.deezer.sdk.network.connect.DeezerConnect;
import com.deezer.sdk.network.connect.SessionStore;
import com.evlevan.common.djmix.api.DjMixRemoteMedia;
import com.evlevan.common.objects.RemoteMediaDesc;

import java.util.ArrayList;
import java.util.List;

public class DeezerMediaPagerFragment extends PagerFragment {
    /**
     * Set only when the Provider argument is R.id.provider_rdio; any other provider leaves it
     * null.
     */
    private DjMixRemoteMedia.RemoteServices mService;

    protected DeezerConnect mDeezerConnect = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // getArguments must be non-null, because a fragment created without arguments throws a
        // NullPointerException on this line.
        int provider = args.getInt("Provider");

        switch (provider) {
            case R.id.provider_rdio:
                mService = DjMixRemoteMedia.RemoteServices.RDIO;
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        return view;
    }

    private void initDeezerData(){
        List<RemoteMediaDesc> tmpDeezerList = new ArrayList<RemoteMediaDesc>();
        Resources res = getActivity().getResources();
        // Each section carries its title and its own type code: radio 11002, editorial 11001,
        // charts 11000, playlist 11003 and hear-this 11004.
        RemoteMediaDesc remoteRadio = new RemoteMediaDesc(res.getString(R.string.deezer_radio_title),
                "", "", "",
                true, true, null, 11002);
        RemoteMediaDesc remoteEdit = new RemoteMediaDesc(res.getString(R.string.deezer_editorial_title),
                "", "", "",
                true, true, null, 11001);
        RemoteMediaDesc remoteChart = new RemoteMediaDesc(res.getString(R.string.deezer_charts_title),
                "", "", "",
                true, true, null, 11000);
        RemoteMediaDesc remotePlaylist = new RemoteMediaDesc(res.getString(R.string.deezer_playlist_title),
                "", "", "",
                true, true, null, 11003);
        RemoteMediaDesc remoteHearThis = new RemoteMediaDesc(res.getString(R.string.deezer_hearthis_title),
                "", "", "",
                true, true, null, 11004);

        // The order of the add calls sets the page order: charts, editorial and radio, then the
        // two login-only sections. That makes five pages when logged in and three when not.
        tmpDeezerList.add(remoteChart);
        tmpDeezerList.add(remoteEdit);
        tmpDeezerList.add(remoteRadio);
        // playlist and "hear this" sections are only offered to logged-in users
        boolean hasAuth = MusicUtils.isLogin(getActivity());
        if (hasAuth){
            tmpDeezerList.add(remotePlaylist);
            tmpDeezerList.add(remoteHearThis);
        }
        ((DeezerPagerAdapter) mPagerAdapter).setRemoteMediaDescList(tmpDeezerList);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The session is restored before initDeezerData builds the sections.
        mDeezerConnect = new DeezerConnect(getActivity().getApplicationContext(),
                "YOUR_DEEZER_APP_ID");
        new SessionStore().restore(mDeezerConnect, getActivity() );


        initDeezerData();
    }
}

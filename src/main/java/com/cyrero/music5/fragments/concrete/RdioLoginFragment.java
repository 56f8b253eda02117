package com.cyrero.music5.fragments.concrete;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.cyrero.music5.R;
import com.cyrero.music5.util.RemoteMediaUtils;
import com.evlevan.common.djmix.MixSession;
import com.evlevan.common.djmix.api.DjMixRemoteMedia;

/**
 * Sign-in screen of the second streaming service (RemoteMediaUtils.manageRdioSession shows it
 * while the remote media holds no authorization for it). Its button asks the remote media to sign
 * in; on success the service's library replaces this screen, else a failure toast is shown.
 */
public class RdioLoginFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_rdio_login, container, false);
        rootView.findViewById(R.id.rdio_login_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        return rootView;
    }

    private void login() {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                return MixSession.getInstance().remoteMedia().ensureLogin(DjMixRemoteMedia.RemoteServices.RDIO);
            }

            @Override
            protected void onPostExecute(Boolean loggedIn) {
                // The screen may be gone by the time the answer comes.
                if (!isAdded()) {
                    return;
                }
                if (loggedIn) {
                    RemoteMediaUtils.startLoggedFragment(R.id.provider_rdio, getFragmentManager());
                } else {
                    Toast.makeText(getActivity(), R.string.deezer_login_fail, Toast.LENGTH_LONG).show();
                }
            }
        }.execute();
    }
}

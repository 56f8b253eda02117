/*
 * Shows the signed-in Rdio account: the user's name and picture from the session's remote media
 * state, a button to get premium, and a button to log out. The image fetcher is created in
 * onCreateView and then used in onViewCreated. Logging out clears the Rdio login and puts
 * AccountFragment in the sliding container in place of this one.
 */
package com.cyrero.music5.fragments.concrete;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrero.music5.R;
import com.evlevan.common.djmix.MixSession;
import com.evlevan.common.djmix.api.DjMixRemoteMedia;
import com.evlevan.common.image.ImageFetcher;
import com.evlevan.common.remote.RdioPlayerFactory;

public class RdioLoggedAccountFragment extends Fragment implements View.OnClickListener {

    private ImageFetcher mImageFetcher;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_account_logged, container, false);
        // Sizes the fetcher to the account image dimension; it must exist before onViewCreated
        // loads the picture.
        mImageFetcher = new ImageFetcher(getActivity(), getResources().getDimensionPixelSize(R.dimen.account_image_size), -1);
        mImageFetcher.setImageFadeIn(false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final TextView accountName = (TextView) view.findViewById(R.id.account_user_name);
        final ImageView accountImage = (ImageView) view.findViewById(R.id.account_user_image);
        final String name = MixSession.getInstance().remoteMedia().getAuthUserName(DjMixRemoteMedia.RemoteServices.RDIO);
        accountName.setText(name);
        final String imageUrl = MixSession.getInstance().remoteMedia().getAuthUserImageUrl(DjMixRemoteMedia.RemoteServices.RDIO);
        mImageFetcher.loadImage(imageUrl, accountImage);
        // Reads the account's unlimited flag as a string property.
        final String isUnlimited = MixSession.getInstance().remoteMedia().getRemoteMediaUserProperty(DjMixRemoteMedia.RemoteServices.RDIO, "isUnlimited");
        final Button getPremium = (Button) view.findViewById(R.id.account_get_premium);
        // A null value or "0" counts as not subscribed; any other value hides the button, and
        // INVISIBLE keeps its space in the layout.
        if (isUnlimited != null && !isUnlimited.equals("0")) {
            //user already subscribed
            getPremium.setVisibility(View.INVISIBLE);
        } else {
            //user is not unlimited, show the button
            getPremium.setOnClickListener(this);
        }
        final Button logOut = (Button) view.findViewById(R.id.account_log_out);
        logOut.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.account_get_premium:
                RdioPlayerFactory.launchRdioSubscriptionWebPage(getActivity());
                break;
            case R.id.account_log_out:
                // Ends the Rdio login first and then shows AccountFragment in the sliding
                // container, so that view opens in the logged-out state.
                MixSession.getInstance().remoteMedia().setRemoteMediaLogout(DjMixRemoteMedia.RemoteServices.RDIO);
                getFragmentManager().beginTransaction().replace(R.id.sliding_up_external_container, new AccountFragment()).commit();
                break;
        }
    }
}

/*
 * Shows the signed-in Deezer account and handles the subscribe, cancel-renewal and log-out taps. A
 * host sets the name and status text through setUserName and setUserStatus before the view is
 * built, because onViewCreated copies those fields into the text views only once. The picture and
 * the subscription buttons come instead from the user info string stored through MusicUtils.
 * onCreateView restores the saved session into a DeezerConnect so that log-out can end it, and
 * log-out then swaps this fragment for AccountFragment in the sliding container.
 */
package com.cyrero.music5.fragments.concrete;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrero.music5.R;
import com.cyrero.music5.util.LibraryNavigationUtil;
import com.cyrero.music5.util.MusicUtils;
import com.cyrero.music5.util.PlfUtils;
import com.cyrero.music5.util.RemoteMediaUtils;
import com.deezer.sdk.network.connect.DeezerConnect;
import com.deezer.sdk.network.connect.SessionStore;
import com.evlevan.common.image.ImageFetcher;
import com.evlevan.common.objects.DeezerUserBean;
import com.evlevan.common.remote.RdioPlayerFactory;

public class DeezerLoggedAccountFragment extends Fragment implements View.OnClickListener{
    private static final String TAG = DeezerLoggedAccountFragment.class.getSimpleName();
    protected DeezerConnect mDeezerConnect = null;
    private ImageView accountImage;
    private TextView accountName;
    private TextView accountStatus;
    private ImageFetcher mImageFetcher;
    private String userName = "";
    private String userStatus = "";
    /**
     * Replaced in onViewCreated by the bean parsed from the stored user info; before that it
     * serves only to call stringToBean.
     */
    private DeezerUserBean mDeezerUserBean = new DeezerUserBean();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_account_logged, container, false);
        // The fetcher is sized to the account image dimension resource, and fade-in is turned off
        // for the loaded picture.
        mImageFetcher = new ImageFetcher(getActivity(),
                getResources().getDimensionPixelSize(R.dimen.account_image_size), -1);
        mImageFetcher.setImageFadeIn(false);
        mDeezerConnect = new DeezerConnect(getActivity(),
                "YOUR_DEEZER_APP_ID");
        // Loads any saved session into the connection so that the logout in disconnectFromDeezer
        // acts on the current login.
        new SessionStore().restore(mDeezerConnect, getActivity());
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The stored user info string drives the picture and the subscription buttons below. It is
        // separate from the name and status given through the setters.
        mDeezerUserBean = mDeezerUserBean.stringToBean(MusicUtils.getDeezerUserInfo(getActivity()));
        accountName = (TextView) view.findViewById(R.id.account_user_name);
        accountStatus = (TextView) view.findViewById(R.id.account_user_status);
        accountImage = (ImageView) view.findViewById(R.id.account_user_image);

        // The text is set only here, so values passed to setUserName or setUserStatus after the
        // view exists do not appear.
        accountName.setText(userName);
        accountStatus.setText(userStatus);
        mImageFetcher.loadImage(mDeezerUserBean.picture, accountImage);

        View premiumButton = view.findViewById(R.id.account_get_premium);
        premiumButton.setVisibility(View.INVISIBLE);

        Button logOut = (Button) view.findViewById(R.id.account_log_out);
        logOut.setOnClickListener(this);

        Button btnDeezerSubscribe = (Button) view.findViewById(R.id.btn_deezer_subscribe);
        Button btnDeezerCancelRenew = (Button) view.findViewById(R.id.btn_deezer_cancel_renew);
        // Status 0 shows Subscribe and any positive value shows cancel-renewal. A negative value
        // matches neither branch and leaves both buttons as the layout defines them.
        int mDeezerUserStatus = mDeezerUserBean.status;
        if (mDeezerUserStatus == 0){  //not sub
            btnDeezerSubscribe.setVisibility(View.VISIBLE);
            btnDeezerCancelRenew.setVisibility(View.GONE);
        }else if (mDeezerUserStatus > 0){ //sub
            btnDeezerSubscribe.setVisibility(View.GONE);
            btnDeezerCancelRenew.setVisibility(View.VISIBLE);
        }
        btnDeezerSubscribe.setOnClickListener(this);
        btnDeezerCancelRenew.setOnClickListener(this);

        /*** hide cancel subscription for MfC ***/
        if (PlfUtils.getBoolean(getActivity(), "def_Music_for_cricket")){
            btnDeezerCancelRenew.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.account_get_premium:
                RdioPlayerFactory.launchRdioSubscriptionWebPage(getActivity());
                break;
            case R.id.btn_deezer_subscribe:
                // The same platform flag checked in onViewCreated chooses between the URI activity
                // and the web activity for subscribing.
                if (PlfUtils.getBoolean(getActivity(), "def_Music_for_cricket")){
                    MusicUtils.startUriActivity(getActivity());
                }else{
                    MusicUtils.startWebActivity(getActivity());
                }
                break;
            case R.id.btn_deezer_cancel_renew:
                AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity());
                View mCancelRenewDialogView = LayoutInflater.from(getActivity())
                        .inflate(R.layout.dialog_cancel_renew,null);
                mBuilder.setView(mCancelRenewDialogView);
                mBuilder.setTitle(getActivity().
                        getString(R.string.dialog_cancel_renew_title));
                // The dialog is created before its button is looked up so that the button's
                // listener can capture it and dismiss it.
                final AlertDialog mCancelRenewAlertDialog = mBuilder.create();
                Button btnDialogCancelRenewLater  = (Button)mCancelRenewDialogView.findViewById(R.id.btn_dialog_cancel_renew_later);
                btnDialogCancelRenewLater.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mCancelRenewAlertDialog.dismiss();
                    }
                });
                mCancelRenewAlertDialog.show();
                break;
            case R.id.account_log_out:
                // Clears the play queue and the stored Deezer media and recent records before
                // ending the session and swapping in AccountFragment.
                LibraryNavigationUtil.clearQueue();
                RemoteMediaUtils.removeDeezerMediaInfo(getActivity());
                /**
                 * delete recent deezer information
                 */
                RemoteMediaUtils.removeDeezerRecentRecord(getActivity());

                disconnectFromDeezer();
                getFragmentManager().beginTransaction().
                        replace(R.id.sliding_up_external_container, new AccountFragment())
                        .commit();
                break;
        }
    }

    // log out of deezer and clear the stored session and account data
    private final void disconnectFromDeezer() {
        // The null check covers a connection that onCreateView has not built yet. The stored
        // session, login flag, token and user info are cleared in either case.
        if (mDeezerConnect != null)
            mDeezerConnect.logout(getActivity());
        new SessionStore().clear(getActivity());
        MusicUtils.setLogin(getActivity(), false);
        MusicUtils.setAccessToken(getActivity(), "");
        MusicUtils.setDeezerUserInfo(getActivity(), "");
    }

    public void setUserName(String aUserName){
        userName = aUserName;
    }

    /**
     * Maps a numeric status to its label. For example 1 gives "Premium" and 2 gives "Premium+",
     * while 0 or any unknown value such as 7 or -1 gives "Free".
     */
    public void setUserStatus(int statusId){
        switch (statusId){
            case 0: // free
                userStatus = "Free";
                break;
            case 1: // premium
                userStatus = "Premium";
                break;
            case 2: //premium plus
                userStatus = "Premium+";
                break;
            default:
                userStatus = "Free";
                break;
        }
    }

    /**
     * Uses the same mapping as setUserStatus, but also stores the label in userStatus, so calling
     * it changes what onViewCreated will display.
     */
    public String getUserStatus(int statusId){
        switch (statusId){
            case 0: // free
                userStatus = "Free";
                break;
            case 1: // premium
                userStatus = "Premium";
                break;
            case 2: //premium plus
                userStatus = "Premium+";
                break;
            default:
                userStatus = "Free";
                break;
        }
        return userStatus;
    }
}

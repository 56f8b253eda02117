package com.evlevan.common.remote;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.evlevan.common.djmix.MixSession;
import com.evlevan.common.djmix.api.DjMixRemoteMedia;
import com.ralsadex.framework.log.NLog;

/**
 * The player side of the second streaming service (DjMixRemoteMedia.RemoteServices.RDIO), run by
 * the mix session's remote media. Its screens are only reached while
 * MusicService.isRemoteProviderAvailable, which is false.
 */
public class RdioPlayerFactory {
    private static final String TAG = "RdioPlayerFactory";

    /**
     * Signs the player in with the authorization the remote media holds. Runs off the main thread
     * (the remote media may ask the service).
     */
    public static void doLogin() {
        boolean loggedIn = MixSession.getInstance().remoteMedia().ensureLogin(DjMixRemoteMedia.RemoteServices.RDIO);
        NLog.d(TAG, "doLogin: " + loggedIn);
    }

    /**
     * Opens the service's subscription page, whose address the remote media gives, in the browser.
     */
    public static void launchRdioSubscriptionWebPage(FragmentActivity activity) {
        String url = MixSession.getInstance().remoteMedia().getUrl(DjMixRemoteMedia.RemoteServices.RDIO, "subscription");
        if (TextUtils.isEmpty(url)) {
            NLog.w(TAG, "no subscription page");
            return;
        }
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}

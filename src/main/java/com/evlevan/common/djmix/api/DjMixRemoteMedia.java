/*
 * Java front for native remote-media services. Each RemoteServices constant names a service whose
 * login, tokens, client credentials, URLs, user details, queries and uploads are handled by native
 * methods. The Java side declares these calls, keeps an empty init hook, and maps its listener
 * enum onto names and JNI signatures for the REMOTE_MEDIA callback target.
 */
package com.evlevan.common.djmix.api;

import android.content.Context;

@SuppressWarnings("unused")
public class DjMixRemoteMedia extends DjMixListening{
    public enum ListenableParam {
        REMOTE_ITEM,
        QUERY_PROGRESS,
        GLOBAL_UPLOAD_STARTED,
        GLOBAL_UPLOAD_CANCELLED,
        GLOBAL_UPLOAD_TERMINATED,
    }

    public enum RemoteServices {
        SOUNDCLOUD,
        MIXCLOUD,
        RDIO
    }

    /**
     * Indexed by ListenableParam ordinal. The strings differ from the constant names:
     * GLOBAL_UPLOAD_STARTED (ordinal 2) maps to "upload_started", so renaming a constant does not
     * change what is registered.
     */
    private String[] ListenableParamName =
            { "remote_item", "query_progress", "upload_started", "upload_cancelled", "upload_terminated" };
    /**
     * REMOTE_ITEM gets an int, QUERY_PROGRESS a double, and the three upload events a
     * java.lang.String.
     */
    private String[] callbackSignature =
            { "(I)V","(D)V","(Ljava/lang/String;)V","(Ljava/lang/String;)V","(Ljava/lang/String;)V" };

    native public boolean anotherInstanceStarted(String appId);

    native public void addTrackEntry(String localFilePathAddMedia, String uniqueId, long mediaDuration);

    native public boolean ensureLogin(RemoteServices service);

    native public String getUrl(RemoteServices service, String name);

    native public String getAuthToken(RemoteServices service);

    native public String getAuthSecret(RemoteServices service);

    native public String getAuthAppClientId(RemoteServices service);

    native public String getAuthAppClientSecret(RemoteServices service);

    native public String getUrlHttpHeaders(RemoteServices service);

    native public String setRemoteMediaAuthCodeAndGetAccessToken(RemoteServices service, String AuthCode);

    native public void setRemoteMediaAccessToken(RemoteServices service, String token_value);

    native public void setRemoteMediaLogout(RemoteServices service);

    native public void queryCanceled(RemoteServices service, boolean req);

    native public boolean query(RemoteServices service, String contentType, String restEncodedOAuthParams, int page, int pageSize, int options);

    native public boolean hasAuthInfo(RemoteServices service);

    native public void createUploadDetails(RemoteServices service, String mediaFullPath, String uniqueId, String fileSize, String fileMIME, String title);

    /**
     * The callback is a native handle passed as a long, together with the job id and the progress
     * out of total.
     */
    native public boolean callCallbackProgressMethod(long callback, long jobId, int progress, int total);

    native public void cancelUpload(final String localFile);

    native public void fillSoundCloudExtraUploadDetails(String localFile, String key, boolean palDownloadable);

    native public String getServiceName(RemoteServices service);

    native public String getAuthUserName(RemoteServices service);

    native public String getAuthUserImageUrl(RemoteServices service);

    native public String getQueryResultProperty(String key);

    /**
     * Attaches a listener to a single upload task keyed by track id, unlike registerListener,
     * which uses the shared REMOTE_MEDIA target. It takes the same callback class, method name and
     * signature strings.
     */
    native public boolean registerListenerToUploadTask(String trackUniqueId, String nameOfCBMethod, String cbClassName, String name, String signature, Object trackDeletionManager);

    native public void unRegisterListenerFromUploadTask(String mediaFullPath, Object trackDeletionManager);

    native public void uploadTrack(RemoteServices service);

    native public String getRemoteMediaUserProperty(RemoteServices service, String property);

    /**
     * Does nothing, and the Context is ignored.
     */
    public void init(Context context) {
    }

    public boolean registerListener(ListenableParam paramToListen, String callbackName, Object object) {
        String cbClassName = getClassName(object);

        return registerListener(CBTarget.REMOTE_MEDIA, ListenableParamName[paramToListen.ordinal()], cbClassName, callbackName, callbackSignature[paramToListen.ordinal()], object);
    }

    public boolean unRegisterListener(Object object) {
        return unRegisterListener(CBTarget.REMOTE_MEDIA, object);
    }
}

package com.cyrero.music5.util;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.cyrero.music5.R;
import com.cyrero.music5.services.MusicService;
import com.evlevan.common.djmix.MixSession;
import com.evlevan.common.media.MediaInfo;
import com.evlevan.common.service.MixEngineService;

/**
 * Fills the RemoteViews of the media notification (layout_notification, layout_notification_big)
 * and of the home-screen widget (layout_app_widget): the current track's title, artist and
 * artwork, and the buttons, each sending its action to MusicService.
 */
public class RemoteViewsUtils {

    /**
     * @param notification      the notification the views belong to; null for the widget
     * @param requestCodeOffset added to MixEngineService's REQUESTCODE_* of each button (0 for the
     *                          notification, REQUESTCODE_WIDGET_OFFSET for the widget)
     * @param isWidget          the widget has no close button: only the notification, shown while
     *                          the app is in the background, quits the service
     */
    public static void updateMusic5RemoteViews(Notification notification, RemoteViews views, Context context,
                                               MediaInfo mediaInfo, int requestCodeOffset, boolean isWidget) {
        if (mediaInfo != null) {
            views.setTextViewText(R.id.remote_title, mediaInfo.title);
            String artist = mediaInfo.artist;
            if (artist == null || artist.equals("<unknown>")) {
                artist = context.getString(R.string.unknown);
            }
            views.setTextViewText(R.id.remote_artist, artist);
        } else {
            views.setTextViewText(R.id.remote_title, context.getString(R.string.app_name));
            views.setTextViewText(R.id.remote_artist, "");
        }

        // A path that does not decode (none, or an online address) shows the default cover.
        Bitmap artwork = null;
        if (mediaInfo != null && !TextUtils.isEmpty(mediaInfo.artworkPath)) {
            artwork = BitmapFactory.decodeFile(mediaInfo.artworkPath);
        }
        if (artwork != null) {
            views.setImageViewBitmap(R.id.remote_artwork, artwork);
        } else {
            views.setImageViewResource(R.id.remote_artwork, R.drawable.default_cover_list);
        }

        // The play/pause button shows and sends the opposite of the current state.
        boolean playing = MixSession.isAnythingPlaying();
        views.setImageViewResource(R.id.remote_play_pause_btn,
                playing ? R.drawable.notification_pause_white : R.drawable.notification_play_white);
        views.setOnClickPendingIntent(R.id.remote_play_pause_btn, action(context,
                playing ? MixEngineService.ACTION_PAUSE : MixEngineService.ACTION_PLAY,
                MixEngineService.REQUESTCODE_PLAYPAUSE_BUTTON + requestCodeOffset));
        views.setOnClickPendingIntent(R.id.remote_next_btn, action(context, MixEngineService.ACTION_NEXT,
                MixEngineService.REQUESTCODE_NEXT_BUTTON + requestCodeOffset));
        views.setOnClickPendingIntent(R.id.remote_prev_btn, action(context, MixEngineService.ACTION_PREVIOUS,
                MixEngineService.REQUESTCODE_PREV_BUTTON + requestCodeOffset));
        if (!isWidget) {
            views.setOnClickPendingIntent(R.id.remote_close_btn, action(context, MixEngineService.ACTION_QUIT,
                    MixEngineService.REQUESTCODE_QUIT + requestCodeOffset));
        }
    }

    private static PendingIntent action(Context context, String action, int requestCode) {
        return MixEngineService.createPendingAction(action, context, requestCode, MusicService.class);
    }
}

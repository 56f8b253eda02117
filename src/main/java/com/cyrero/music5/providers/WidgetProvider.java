/*
 * Keeps the home-screen widget in step with the player. updateWidget rebuilds the whole
 * RemoteViews from the current media, a cached playback position and a cached queue flag, then
 * pushes it to every instance of this widget through the component name. Both statics outlive
 * single calls, and a negative position keeps the cached one, which lets onUpdate and
 * updateWidgetQueueHasTracks refresh without moving the progress bar. When nothing is loaded and
 * the queue flag is false, a "load track" tip may show once, recorded in default shared
 * preferences.
 */
package com.cyrero.music5.providers;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RemoteViews;

import com.cyrero.music5.R;
import com.cyrero.music5.activities.Music5WelcomeActivity;
import com.cyrero.music5.util.RemoteViewsUtils;
import com.evlevan.common.djmix.MixSession;
import com.evlevan.common.media.MediaInfo;
import com.evlevan.common.media.MediaQueue;
import com.evlevan.common.utils.Utils;

public class WidgetProvider extends AppWidgetProvider {
	/**
	 * Last position passed to updateWidget, truncated to int; drawn as progress against the
	 * track's durationMs.
	 */
	static int widgetPosition = 0;
	/**
	 * Changed only through updateWidgetQueueHasTracks.
	 */
	static boolean hasTracksInQueue = false;

	public static void updateWidget(Context context, double position) {
		// A negative value keeps the previous position; for example 12345.9 is stored as 12345.
		if (position >= 0) {
			widgetPosition = (int) position;
		}

		ComponentName componentName = new ComponentName(context, WidgetProvider.class);
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.layout_app_widget);
		final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

		MediaInfo mediaInfo = MediaQueue.currentMedia != null ? MediaQueue.currentMedia.getCurrentMedia() : null;

		// The shared helper fills the views from mediaInfo, which may be null, before the lines
		// below set this widget's own fields.
		RemoteViewsUtils.updateMusic5RemoteViews(null, views, context, mediaInfo, 3, true);

		if (mediaInfo != null) {
			views.setViewVisibility(R.id.load_track_text_view, View.GONE);
			views.setTextViewText(R.id.end_duration_label,
					Utils.convertTimeToPresentableString((long) mediaInfo.durationMs, true));
		} else {
			if (!hasTracksInQueue) {
				SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
				// False until the tip has been shown once.
				boolean hasShowed = sharedPrefs.getBoolean("showWidgetTips", false);
				// The flag is written as soon as the tip is shown, so every later refresh takes
				// the else branch and hides it; in manual mode it is never shown.
				if (!hasShowed && MixSession.getCurrentMode() != MixSession.Mode.MANUAL) {
					views.setViewVisibility(R.id.load_track_text_view, View.VISIBLE);
					SharedPreferences.Editor editor = sharedPrefs.edit();
					editor.putBoolean("showWidgetTips", true);
					// commit writes synchronously, so the next refresh sees the flag.
					editor.commit();
				} else {
					views.setViewVisibility(R.id.load_track_text_view, View.GONE);
				}

				views.setTextViewText(R.id.end_duration_label, "");
			} else {
				// Tracks are queued but none is current: only the label is cleared, and the tip's
				// visibility is left as it was.
				views.setTextViewText(R.id.end_duration_label, "");
			}
		}

		Intent startAppIntent = new Intent(context.getApplicationContext(), Music5WelcomeActivity.class);
		// Request code 0 with the same intent means every refresh reuses one PendingIntent.
		PendingIntent pendingStartAppIntent = PendingIntent.getActivity(context.getApplicationContext(), 0,
				startAppIntent, PendingIntent.FLAG_IMMUTABLE);

		views.setOnClickPendingIntent(R.id.full_screen_image_btn, pendingStartAppIntent);
		views.setOnClickPendingIntent(R.id.load_track_text_view, pendingStartAppIntent);

		// Max is the duration truncated to int, or 0 with no media; progress is widgetPosition as
		// stored.
		views.setProgressBar(R.id.track_progress_bar, mediaInfo != null ? (int) mediaInfo.durationMs : 0,
				widgetPosition, false);

		// Updating by ComponentName replaces the views of every placed instance of this widget.
		appWidgetManager.updateAppWidget(componentName, views);
	}

	public static void updateWidgetQueueHasTracks(Context context, boolean queueHasTracks) {
		hasTracksInQueue = queueHasTracks;
		// Passes -1 so the cached position is kept.
		updateWidget(context, -1);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		// appWidgetIds is not needed, since updateWidget updates all instances at once.
		updateWidget(context, -1);
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}

}

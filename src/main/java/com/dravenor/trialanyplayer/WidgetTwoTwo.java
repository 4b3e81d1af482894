/*
 * Renders the two-by-two player widget from the widget_two_two layout, with title, artist, cover
 * art and previous, play/pause and next buttons. onUpdate collects the song id, its details, the
 * no-media flag and the playing state from the running player service, or falls back to the saved
 * song id in shared preferences. It then calls the static updateWidget, which anything holding a
 * Context and AppWidgetManager may also call. The static sEnabled flag, kept by onEnabled,
 * onDisabled, onUpdate and checkEnabled, stops updateWidget from building views while no instance
 * is known.
 */
package com.dravenor.trialanyplayer;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.RemoteViews;

import com.dravenor.trialanyplayerCus.BitmapLoaderAsyncTask;
import com.player.anyplayertrial.R;

public class WidgetTwoTwo extends AppWidgetProvider {
	/**
	 * Same preferences file the service-less path reads the saved song id from.
	 */
	private static final String PREFERENCE_NAME = "com.anyplayertrial.savePreff";
	static final String STATE_SONG_ID = "com.anyplayer.songId";
	/** Used to determine whether the widget is enabled */
	private static boolean sEnabled;

	@Override
	public void onEnabled(Context context) {
		sEnabled = true;
	}

	@Override
	public void onDisabled(Context context) {
		sEnabled = false;
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

		String[] songDetails = null;
		boolean noMedia = false;
		boolean isPlaying = false;
		int songId = -1;
		Utilities utility = new Utilities();

		// A live service is the source of truth: song id, details, the global no-media flag and
		// whether the player is playing.
		if (AnyplayerMainService.hasInstance()) {
			AnyplayerMainService service = AnyplayerMainService.get(context);
			songId = service.getCurrentSongID();
			songDetails = utility.returnSongDataWithAlbum(context, songId);
			noMedia = AnyplayerMainService.FLAG_NO_MEDIA;
			isPlaying = service.isMediaPlayerPlaying();
		} else {
			// The fallback never reports playback, so isPlaying stays false. The id -1 marks
			// nothing saved; only then is the library checked, and noMedia becomes true just when
			// no song is available.
			SharedPreferences settings = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
			// restoring trackID
			songId = settings.getInt(STATE_SONG_ID, -1);
			if (songId != -1) {
				songDetails = utility.returnSongDataWithAlbum(context, songId);
			} else {
				noMedia = !utility.isSongAvailable(context);
			}
		}

		// Receiving an update proves an instance exists, so the gate opens here too; the static
		// field starts false whenever the process restarts.
		sEnabled = true;

		updateWidget(context, appWidgetManager, songDetails, songId, noMedia, isPlaying);
	}

	/** 
	 * Check against {AppWidgetManager} if there are any instances of this widget.
	 */
	public static void checkEnabled(Context context, AppWidgetManager appWidgetManager) {
		// Recomputes the gate from the number of placed instances; an empty array turns rendering
		// off.
		ComponentName thisAppWidget = new ComponentName(context.getPackageName(), WidgetTwoTwo.class.getName());
		int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisAppWidget);
		sEnabled = appWidgetIds.length != 0;
	}

	/**
	 * Chooses between three layouts: noMusic overrides everything, then a null songDetails, else a
	 * song with title at index 0 and artist at index 1. Does nothing while sEnabled is false.
	 */
	public static void updateWidget(Context context, AppWidgetManager appWidgetManager, String[] songDetails, int songId, boolean noMusic, boolean isPlaying) {

		if (!sEnabled) {
			return;
		}

		RemoteViews appWidgetView = new RemoteViews(context.getPackageName(), R.layout.widget_two_two);
		ComponentName thisAppWidget = new ComponentName(context.getPackageName(), WidgetTwoTwo.class.getName());

		// Empty library: every control, the title and the cover are hidden, and the artist text is
		// set to the no-songs string by passing its resource id to setText.
		if (noMusic) {
			appWidgetView.setViewVisibility(R.id.play_pause, View.GONE);
			appWidgetView.setViewVisibility(R.id.previous, View.GONE);
			appWidgetView.setViewVisibility(R.id.next, View.GONE);
			appWidgetView.setViewVisibility(R.id.title, View.GONE);
			appWidgetView.setInt(R.id.artist, "setText", R.string.no_songs);
			appWidgetView.setViewVisibility(R.id.cover, View.GONE);
		} else if (songDetails == null) {
			// Media exists but there are no details to show, so the controls stay visible and the
			// app name stands in for the artist.
			appWidgetView.setViewVisibility(R.id.play_pause, View.VISIBLE);
			appWidgetView.setViewVisibility(R.id.previous, View.VISIBLE);
			appWidgetView.setViewVisibility(R.id.next, View.VISIBLE);
			appWidgetView.setViewVisibility(R.id.title, View.GONE);
			appWidgetView.setInt(R.id.artist, "setText", R.string.app_name);
			appWidgetView.setViewVisibility(R.id.cover, View.GONE);
		} else {

			appWidgetView.setViewVisibility(R.id.play_pause, View.VISIBLE);
			appWidgetView.setViewVisibility(R.id.previous, View.VISIBLE);
			appWidgetView.setViewVisibility(R.id.next, View.VISIBLE);
			appWidgetView.setViewVisibility(R.id.title, View.VISIBLE);
			appWidgetView.setTextViewText(R.id.title, songDetails[0]);
			appWidgetView.setTextViewText(R.id.artist, songDetails[1]);
			
			// The cover first gets a placeholder drawable. The task then loads art for songId and
			// re-pushes the same views, and it pushes nothing when no bitmap comes back.
			appWidgetView.setViewVisibility(R.id.cover, View.VISIBLE);
			appWidgetView.setImageViewResource(R.id.cover, R.drawable.empty_thumnail_mini);
			BitmapLoaderAsyncTask bitmapLoader= new BitmapLoaderAsyncTask(appWidgetView, R.id.cover, context, false, thisAppWidget, appWidgetManager);
			bitmapLoader.execute(songId);
			
		}

		// Set the correct drawable for the playback state.
		appWidgetView.setImageViewResource(R.id.play_pause, isPlaying ? R.drawable.pause_white : R.drawable.play_white);

		// Link actions buttons to intents
		ComponentName serviceName = new ComponentName(context, AnyplayerMainService.class);

		// Buttons actions
		Intent intent = new Intent(context, MainActivity.class);
		intent.setAction(Intent.ACTION_MAIN);
		// Tapping the cover or the text area launches the main activity. All PendingIntents use
		// request code 0 and no flags, and the service ones differ by action string.
		PendingIntent activityPendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
		appWidgetView.setOnClickPendingIntent(R.id.cover, activityPendingIntent);
		appWidgetView.setOnClickPendingIntent(R.id.text_layout, activityPendingIntent);

		intent = new Intent(AnyplayerMainService.ACTION_TOGGLE_PLAYBACK_WIDGET).setComponent(serviceName);
		PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, 0);
		appWidgetView.setOnClickPendingIntent(R.id.play_pause, pendingIntent);

		intent = new Intent(AnyplayerMainService.ACTION_NEXT_SONG_WIDGET).setComponent(serviceName);
		pendingIntent = PendingIntent.getService(context, 0, intent, 0);
		appWidgetView.setOnClickPendingIntent(R.id.next, pendingIntent);

		intent = new Intent(AnyplayerMainService.ACTION_PRIVI_SONG_WIDGET).setComponent(serviceName);
		pendingIntent = PendingIntent.getService(context, 0, intent, 0);
		appWidgetView.setOnClickPendingIntent(R.id.previous, pendingIntent);

		// Pushing by component name applies this one layout to all instances at once.
		appWidgetManager.updateAppWidget(thisAppWidget, appWidgetView);

	}
}

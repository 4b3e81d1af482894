/*
 * Drives a home-screen player widget by gathering the current song, whether any media exists and
 * whether playback is running. It then renders one RemoteViews layout with title, artist, cover
 * and control buttons, and pushes it to every instance of this provider at once. onUpdate reads
 * that state from the live player service when one exists, or else from the song id saved in
 * shared preferences, and passes it to the static updateWidget. updateWidget is public, so it can
 * be called without a provider instance. The static sEnabled flag is set by the lifecycle
 * callbacks, onUpdate and checkEnabled, and it gates updateWidget so nothing renders while no
 * instance is known.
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

public class WidgetFourLong extends AppWidgetProvider {

	/**
	 * Preferences file holding the saved song id, read only when no service instance exists.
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

		// With a running service, all state comes from it: its current song id, the global
		// no-media flag and the live playing state.
		if (AnyplayerMainService.hasInstance()) {
			AnyplayerMainService service = AnyplayerMainService.get(context);
			songId = service.getCurrentSongID();
			songDetails = utility.returnSongDataWithAlbum(context, songId);
			noMedia = AnyplayerMainService.FLAG_NO_MEDIA;
			isPlaying = service.isMediaPlayerPlaying();
		} else {
			// Without a service, isPlaying stays false. A saved id of -1 means no song was stored;
			// then noMedia is set only when no song is available, and songDetails stays null so
			// the widget shows the app name with its controls.
			SharedPreferences settings = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
			// restoring trackID
			songId = settings.getInt(STATE_SONG_ID, -1);
			if (songId != -1) {
				songDetails = utility.returnSongDataWithAlbum(context, songId);
			} else {
				noMedia = !utility.isSongAvailable(context);
			}
		}

		// An update call means an instance exists, so the gate is opened here even if onEnabled
		// never ran, since the static flag starts false in a fresh process.
		sEnabled = true;

		updateWidget(context, appWidgetManager, songDetails, songId, noMedia, isPlaying);
	}

	/**
	 * Check against {AppWidgetManager} if there are any instances of this widget.
	 */
	public static void checkEnabled(Context context, AppWidgetManager appWidgetManager) {
		// Asks the manager for live instances of this provider; zero instances closes the gate so
		// later updateWidget calls return at once.
		ComponentName thisAppWidget = new ComponentName(context.getPackageName(), WidgetFourLong.class.getName());
		int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisAppWidget);
		sEnabled = appWidgetIds.length != 0;
	}

	/**
	 * Renders one of three states in priority order: noMusic first, then a null songDetails, then
	 * a full song whose songDetails[0] is the title and songDetails[1] the artist. Returns without
	 * touching the widget while sEnabled is false.
	 */
	public static void updateWidget(Context context, AppWidgetManager appWidgetManager, String[] songDetails, int songId, boolean noMusic, boolean isPlaying) {

		if (!sEnabled) {
			return;
		}

		RemoteViews appWidgetView = new RemoteViews(context.getPackageName(), R.layout.widget_four_long);
		ComponentName thisAppWidget = new ComponentName(context.getPackageName(), WidgetFourLong.class.getName());

		// No songs: all controls, the title and the cover are hidden, and the artist view gets the
		// no-songs string by resource id through its setText method.
		if (noMusic) {
			appWidgetView.setViewVisibility(R.id.play_pause, View.GONE);
			appWidgetView.setViewVisibility(R.id.previous, View.GONE);
			appWidgetView.setViewVisibility(R.id.next, View.GONE);
			appWidgetView.setViewVisibility(R.id.title, View.GONE);
			appWidgetView.setInt(R.id.artist, "setText", R.string.no_songs);
			appWidgetView.setViewVisibility(R.id.cover, View.GONE);
		} else if (songDetails == null) {
			// Media exists but no song details are known: the controls stay usable while the
			// artist view shows the app name.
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

			// A placeholder drawable shows first. The async task decodes the art for songId and
			// pushes this same views object again when done, so the placeholder stays if no art is
			// decoded.
			appWidgetView.setViewVisibility(R.id.cover, View.VISIBLE);
			appWidgetView.setImageViewResource(R.id.cover, R.drawable.empty_thumnail_mini);
			BitmapLoaderAsyncTask bitmapLoader = new BitmapLoaderAsyncTask(appWidgetView, R.id.cover, context, false, thisAppWidget,
					appWidgetManager);
			bitmapLoader.execute(songId);

		}

		// Set the correct drawable for the playback state.
		appWidgetView.setImageViewResource(R.id.play_pause, isPlaying ? R.drawable.pause_white : R.drawable.play_white);

		// Link actions buttons to intents
		ComponentName serviceName = new ComponentName(context, AnyplayerMainService.class);

		// Buttons actions
		Intent intent = new Intent(context, MainActivity.class);
		intent.setAction(Intent.ACTION_MAIN);
		// Cover and text area both open the main activity. Every PendingIntent here uses request
		// code 0 and flags 0; the three service intents stay distinct because they carry different
		// actions.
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

		// Updating by component name replaces the layout of every instance of this provider, so
		// all of them show the same state.
		appWidgetManager.updateAppWidget(thisAppWidget, appWidgetView);

	}
}

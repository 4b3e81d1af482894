/*
 * Drives a home-screen widget that shows the current or last song with play, previous and next
 * buttons. onUpdate gathers the song id, details and playing state from the running player
 * service, or else from the saved song id in shared preferences. It then calls updateWidget, which
 * other code may also call directly. updateWidget picks one of three layouts, attaches pending
 * intents that open the main screen or send control actions to the service, and pushes the views
 * to every instance of this widget. The static sEnabled flag is kept by onEnabled, onDisabled,
 * onUpdate and checkEnabled.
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

public class WidgetFourFour extends AppWidgetProvider{
  /**
   * Key of the saved song id in the preference file, read when the player service is not running;
   * -1 means none is saved.
   */
  static final String STATE_SONG_ID = "com.anyplayer.songId";
  private static final String PREFERENCE_NAME = "com.anyplayertrial.savePreff";
  
  /**
   * This boolean indicates whether there are any instances of this widget
   * in use. When there are none, widget updates are skipped.
   */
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
  public void onUpdate(Context context, AppWidgetManager appWidgetManager,
      int[] appWidgetIds) {
    Utilities utility = new Utilities();
    
    
    boolean noMedia = false;
    boolean playing = false;
    int songID = -1;
    String songDetails[] = null;
    // A running service supplies the live song and playing state. Otherwise the widget falls back
    // to saved data and always shows the play icon.
    if (AnyplayerMainService.hasInstance()) {
      AnyplayerMainService anyPlayer = AnyplayerMainService.get(context);
      songID = anyPlayer.getCurrentSongID();
      songDetails = utility.returnSongDataWithAlbum(context, songID);
      noMedia = AnyplayerMainService.FLAG_NO_MEDIA;
      playing = anyPlayer.isMediaPlayerPlaying();
    }else {
      SharedPreferences settings = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
      songID = settings.getInt(STATE_SONG_ID, -1);
      // With a saved song, the widget assumes media exists. Without one, noMedia depends on
      // whether any song is available at all.
      if (songID != -1) {
          songDetails = utility.returnSongDataWithAlbum(context, songID);
          noMedia = false;
      }
      else {
          noMedia = !utility.isSongAvailable(context);
          songDetails = null;
      }
      playing = false;
    }

    // Update the widgets
    sEnabled = true;
    // The flag is set first so that updateWidget's early return cannot skip an update the system
    // has asked for.
    updateWidget(context, appWidgetManager, songDetails,songID, noMedia, playing);
  }
  
  /**
   * Check against {@link AppWidgetManager} if there are any instances of this widget.
   */
  public static void checkEnabled(Context context, AppWidgetManager appWidgetManager) {
      ComponentName thisAppWidget = new ComponentName(context.getPackageName(),
              WidgetFourFour.class.getName());

      int ids[] = appWidgetManager.getAppWidgetIds(thisAppWidget);
      // For example, zero placed instances gives false, and any later updateWidget call returns at
      // once.
      sEnabled = ids.length != 0;
  }
  
  /**
   * Update the widget with the specified song information.
   */
  public static void updateWidget(Context context, AppWidgetManager appWidgetManager,
          String song[], int songId , boolean noMedia, boolean playing) {
      if (!sEnabled) {
          return;
      }

      RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_four_four);
      ComponentName thisAppWidget = new ComponentName(context.getPackageName(),
              WidgetFourFour.class.getName());

      // Three states: no media hides the controls and shows the no-songs text; media without song
      // details shows the controls and the app name; details show title, artist, album and cover.
      if (noMedia) {
          // There is no media, so just replace everything with the default values
      
          views.setViewVisibility(R.id.play_pause, View.GONE);
          views.setViewVisibility(R.id.previous, View.GONE);
          views.setViewVisibility(R.id.next, View.GONE);
          
          views.setViewVisibility(R.id.title, View.GONE);
          // setInt with "setText" passes the string resource id to the text view's setText(int),
          // so the text comes from resources.
          views.setInt(R.id.artist, "setText", R.string.no_songs);
          views.setViewVisibility(R.id.album, View.GONE);
          views.setViewVisibility(R.id.cover, View.GONE);
      } else if(song == null){
          views.setViewVisibility(R.id.play_pause, View.VISIBLE);
          views.setViewVisibility(R.id.previous, View.VISIBLE);
          views.setViewVisibility(R.id.next, View.VISIBLE);
          
          views.setViewVisibility(R.id.title, View.GONE);
          views.setInt(R.id.artist, "setText", R.string.app_name);
          views.setViewVisibility(R.id.album, View.GONE);
          views.setViewVisibility(R.id.cover, View.GONE);        
      } else {
          views.setViewVisibility(R.id.play_pause, View.VISIBLE);
          views.setViewVisibility(R.id.previous, View.VISIBLE);
          views.setViewVisibility(R.id.next, View.VISIBLE);
          
          views.setViewVisibility(R.id.title, View.VISIBLE);
          views.setViewVisibility(R.id.album, View.VISIBLE);
          // Indices used: 0 is the title, 1 the artist and 3 the album; index 2 is not shown.
          views.setTextViewText(R.id.title, song[0]);
          views.setTextViewText(R.id.artist, song[1]);
          views.setTextViewText(R.id.album, song[3]);
          views.setViewVisibility(R.id.cover, View.VISIBLE);
          // The placeholder stays until the async task loads the cover for songId. The task is
          // given the views, component and manager so it can push the image itself.
          views.setImageViewResource(R.id.cover, R.drawable.empty_thumnail_mini);
          new BitmapLoaderAsyncTask(views, R.id.cover, context, true,thisAppWidget,appWidgetManager).execute(songId);
      }

      views.setImageViewResource(R.id.play_pause,
              playing ? R.drawable.pause_white : R.drawable.play_white);
      
      ComponentName serviceComponentName = new ComponentName(context, AnyplayerMainService.class);
      Intent main = new Intent(context, MainActivity.class);
      main.setAction(Intent.ACTION_MAIN);
      // The cover and the text area both open MainActivity through the same pending intent.
      PendingIntent root = PendingIntent.getActivity(context, 0, main, 0);
      views.setOnClickPendingIntent(R.id.cover, root);
      views.setOnClickPendingIntent(R.id.text_layout, root);
      
      // All three service intents use request code 0, but their actions differ, so the system
      // keeps them as separate pending intents.
      views.setOnClickPendingIntent(R.id.play_pause, PendingIntent.getService(context, 0,
              new Intent(AnyplayerMainService.ACTION_TOGGLE_PLAYBACK_WIDGET).setComponent(serviceComponentName), 0));
      views.setOnClickPendingIntent(R.id.next, PendingIntent.getService(context, 0,
              new Intent(AnyplayerMainService.ACTION_NEXT_SONG_WIDGET).setComponent(serviceComponentName), 0));
      views.setOnClickPendingIntent(R.id.previous, PendingIntent.getService(context, 0,
              new Intent(AnyplayerMainService.ACTION_PRIVI_SONG_WIDGET).setComponent(serviceComponentName), 0));

      // Updating by component name applies the same views to every instance of this widget.
      appWidgetManager.updateAppWidget(thisAppWidget, views);
  }
}

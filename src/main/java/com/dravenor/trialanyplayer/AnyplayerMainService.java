/*
 * A bound and started Android service that owns the one MediaPlayer, the play queue of MediaStore
 * audio ids, and every view of the current song outside the app: an ongoing notification,
 * home-screen widgets, a RemoteControlClient for media-button control, and Messenger messages to
 * bound clients. Control comes in through several routes: onStartCommand actions from notification
 * and widget buttons, direct calls on the instance returned by get, the media-key methods,
 * audio-focus callbacks, onCompletion and the sleep timer. Most of these routes call setSongByID
 * to prepare a song, then playIt or pauseIt, which pass the new state on to widgets, notification,
 * remote control and clients. The queue, index and position are saved to SharedPreferences by
 * savePlyingSongInPref and restored by loadFormPref, so a song must be prepared before seeking or
 * playing. Equaliser and bass-boost settings come from a separate preference file and are applied
 * when the audio session changes.
 */
package com.dravenor.trialanyplayer;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.RemoteControlClient;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.PowerManager;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.dravenor.trialanyplayerCus.MediaPlayerCentral;
import com.player.anyplayertrial.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * One instance is expected at a time: onCreate publishes itself in sInstance and onDestroy clears
 * it, and other components reach the service through get or hasInstance.
 */
public class AnyplayerMainService extends Service implements MediaPlayer.OnCompletionListener {
	public static AnyplayerMainService sInstance;
	/**
	 * Notification button actions; each is sent as an explicit service intent and dispatched in
	 * onStartCommand.
	 */
	public static final String ACTION_TOGGLE_PLAYBACK_NOTIFICATION = "com.dravenor.trialanyplayer.action.notiPlaybak";
	public static final String ACTION_PRIVI_SONG_NOTIFICATION = "com.dravenor.trialanyplayer.action.notiPriviousSong";
	public static final String ACTION_NEXT_SONG_NOTIFICATION = "com.dravenor.trialanyplayer.action.notiNextSong";
	public static final String ACTION_CLOSE_NOTIFICATION = "com.dravenor.trialanyplayer.action.notifiClose";

	/**
	 * Widget button actions; unlike the notification ones, they only redraw the widgets while
	 * FLAG_NO_MEDIA is set.
	 */
	public static final String ACTION_TOGGLE_PLAYBACK_WIDGET = "com.dravenor.trialanyplayer.action.widgetPlaybak";
	public static final String ACTION_PRIVI_SONG_WIDGET = "com.dravenor.trialanyplayer.action.widgetPriviousSong";
	public static final String ACTION_NEXT_SONG_WIDGET = "com.dravenor.trialanyplayer.action.widgetNextSong";

	ArrayList<Messenger> mClients = new ArrayList<Messenger>(); // Keeps track of all current registered clients.
	int mValue = 0;
	/**
	 * Message codes shared with clients; sendMessageToUI puts the int payload in arg1, except
	 * MSG_SET_TIMER_VALUE, which carries the timer text in a Bundle under "str1".
	 */
	static final int MSG_REGISTER_CLIENT = 1;
	static final int MSG_UNREGISTER_CLIENT = 2;
	static final int MSG_SET_PLAYSONG_VALUE = 3;
	static final int MSG_SET_STRING_VALUE = 4;
	static final int MSG_SET_PLAY_PAUSE_BUTTON = 5;
	static final int MSG_SET_TIMER_VALUE = 6;
	static final int MSG_SET_SONG_ID_TO_LIST = 7;
	static final int MSG_SET_PAUSE_VIZUALIZER = 8;

	MediaPlayerCentral mpc;

	// FLAG
	public static boolean FLAG_NO_MEDIA;

	/**
	 * Static, so it outlives a single service object until onDestroy releases and nulls it; many
	 * methods call it directly, so they need onCreate to have run and onDestroy not yet.
	 */
	private static MediaPlayer mediaPlayerC = null;
	/**
	 * Monitor that get waits on and that onCreate notifies once sInstance is set.
	 */
	private static final Object[] sWait = {};
	/**
	 * The same id is used for startForeground, notify and cancel, so each post replaces the
	 * previous notification instead of adding another.
	 */
	final int NOTIFICATION_ID = 9213882;
	private RemoteControlReceiver activityRemoteControlReceiver;
	private NotificationManager nm;
	private PowerManager.WakeLock mWakeLock;
	/**
	 * MediaStore audio ids in play order; saved as a colon-joined string under STATE_SONGLIST.
	 */
	private ArrayList<Integer> songsList;
	/**
	 * A permutation of songsList indices, not song ids, built by createShuffleList;
	 * currentShuffleIndex is the position within it.
	 */
	private int[] shuffleSondID;
	Messenger mMessenger = null;
	/**
	 * currentSongIndex is a position in songsList and currentSongID the id at that position; -1
	 * means no song is loaded, which addToSongList and savePlyingSongInPref test.
	 */
	private int currentSongIndex = 0;
	private int currentSongID = -1;
	private int currentShuffleIndex = 0;
	private boolean isShuffle = false;
	private boolean isRepeat = false;

	private Equalizer equalizer;
	private BassBoost bassboo;
	private Looper mLooper;
	private int seekForwardTime = 3000; // milliseconds
	private int seekBackwardTime = 3000; // milliseconds

	/**
	 * Keys in the PREFERENCE_NAME file holding the saved queue, index, progress and position in
	 * milliseconds.
	 */
	final String STATE_SONG_ID = "com.anyplayer.songId";
	final String STATE_SONGLIST = "com.anyplayer.songList";
	final String STATE_CURRENT_INDEX = "com.anyplayer.songIdIndex";
	final String STATE_CURSOR = "com.anyplayer.cursorPosition";
	final String STATE_CUR_TIME = "com.anyplayer.cursorTime";

	private final String PREFERENCE_NAME = "com.anyplayertrial.savePreff";
	final String PLAYLIST_THEME_CODE = "com.anyplayer.playlistThemeCode";
	final String PLAYER_THEME_CODE = "com.anyplayer.playerMainThemeCode";
	final String PLAYER_COVER_VIEW_CODE = "com.anyplayer.playerMainCoverView";
	final String ALBUM_VIEW_SELECTION = "com.anyplayer.albumViewSelectionCode";
	/**
	 * Effect keys; setEQFromMemory reads them from the SAVED_BASS file, not from PREFERENCE_NAME.
	 */
	final String STATE_MAN_EQ = "com.anyplayer.equaliser_man_settings";
	final String STATE_EQULISER_ID = "com.anyplayer.equaliserID";
	final String STATE_EQULISER_STATUS = "com.anyplayer.equaliser_switch_status";
	final String STATE_BASS_STATUS = "com.anyplayer.bass_switch_status";
	final String STATE_BASS_LEVEL = "com.anyplayer.bass_level";

	private final String SAVED_BASS = "com.anyplayer.saveBass";
	private Utilities playerUtils = new Utilities();

	// timer
	private final long interval = 59500; // mili sec
	PlayerTimer pt;
	/**
	 * Last countdown text produced by PlayerTimer; it is empty when no timer is running.
	 */
	private String timeStampFromService = "";

	/**
	 * Set by pauseIt and by playNext or playPrevious when they stay paused; cleared by playIt.
	 * onCompletion does nothing while it is set.
	 */
	boolean mediaPaused = false;

	/**
	 * Handles messages from bound clients. Registration adds the client's replyTo Messenger to
	 * mClients so sendMessageToUI can reach it. An unregister with arg1 equal to 1 also stops the
	 * service, but only while nothing is playing, so closing the UI does not cut off playback.
	 */
	class IncomingHandler extends Handler {

		public IncomingHandler(final Looper looper) {
		}

		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
				case MSG_REGISTER_CLIENT:
					mClients.add(msg.replyTo);
					break;
				case MSG_UNREGISTER_CLIENT:
					mClients.remove(msg.replyTo);
					if (msg.arg1 == 1 && !mediaPlayerC.isPlaying()) {
						stopSelf();
					}
					break;
				case MSG_SET_PLAYSONG_VALUE:
					break;
				default:
					super.handleMessage(msg);
			}
		}
	}

	/**
	 * When binding to the service, we return an interface to our messenger for sending messages to the service.
	 */
	@Override
	public IBinder onBind(final Intent intent) {
		return mMessenger.getBinder();
	}

	/**
	 * Sends one event to every registered client, obtaining a new Message per client; codes not
	 * listed below are sent to no one.
	 */
	private void sendMessageToUI(final int intvaluetosend, final String stvaluetosend, final int code) {

		if (mClients != null) {
			// Send data as an Integer
			for (int i = mClients.size() - 1; i >= 0; i--) {
				try {
					if (code == MSG_SET_PLAYSONG_VALUE) {
						mClients.get(i).send(Message.obtain(null, MSG_SET_PLAYSONG_VALUE, intvaluetosend, 0));
					} else if (code == MSG_SET_PLAY_PAUSE_BUTTON) {
						mClients.get(i).send(Message.obtain(null, MSG_SET_PLAY_PAUSE_BUTTON, intvaluetosend, 0));
					} else if (code == MSG_SET_SONG_ID_TO_LIST) {
						mClients.get(i).send(Message.obtain(null, MSG_SET_SONG_ID_TO_LIST, intvaluetosend, 0));
					} else if (code == MSG_SET_TIMER_VALUE) {
						Bundle bundle = new Bundle();
						bundle.putString("str1", stvaluetosend);
						Message msg = Message.obtain(null, MSG_SET_TIMER_VALUE);
						msg.setData(bundle);
						mClients.get(i).send(msg);
					} else if (code == MSG_UNREGISTER_CLIENT) {
						mClients.get(i).send(Message.obtain(null, MSG_UNREGISTER_CLIENT, intvaluetosend, 0));
					} else if (code == MSG_REGISTER_CLIENT) {
						mClients.get(i).send(Message.obtain(null, MSG_REGISTER_CLIENT, intvaluetosend, 0));
					} else if (code == MSG_SET_PAUSE_VIZUALIZER) {
						mClients.get(i).send(Message.obtain(null, MSG_SET_PAUSE_VIZUALIZER, intvaluetosend, 0));
					}
				} catch (final RemoteException e) {
					// The client is dead. Remove it from the list;
					// we are going through the list from back to front
					// so this is safe to do inside the loop.
					mClients.remove(i);
				}
			}
		}
	}

	public String getTimeStamp() {
		return timeStampFromService;
	}

	public static boolean hasInstance() {
		return sInstance != null;
	}

	/**
	 * Blocks until onCreate publishes sInstance. It must not be called on the main thread:
	 * onCreate runs there, so it could never run and wake this wait. sInstance is checked again
	 * under the monitor, so a notify between the loop's check and the wait is not missed.
	 */
	public static AnyplayerMainService get(final Context context) {

		if (sInstance == null) {
			// startService returns at once; the service's onCreate runs later on the main thread
			// and wakes this loop through sWait.
			context.startService(new Intent(context, AnyplayerMainService.class));
			// An interrupt is swallowed and the loop checks sInstance again, so this call only
			// returns with a non-null instance.
			while (sInstance == null) {
				try {
					synchronized (sWait) {
						if (sInstance == null)
							sWait.wait();
					}
				} catch (final InterruptedException e) {
				}
			}

		}
		return sInstance;

	}

	@Override
	public void onCreate() {
		super.onCreate();

		// A looper thread at audio priority; its Looper is kept in mLooper and quit in onDestroy.
		final HandlerThread thread = new HandlerThread("AnyplayerMainService", android.os.Process.THREAD_PRIORITY_AUDIO);
		thread.start();

		// Copies the saved theme and view selections into MyApp.
		getAndSetPlayListTheme();

		mpc = new MediaPlayerCentral();
		mediaPlayerC = mpc.getMediaPlayer(this);
		mediaPlayerC.setAudioStreamType(AudioManager.STREAM_MUSIC);
		// Completion of this player drives auto-advance through onCompletion.
		mediaPlayerC.setOnCompletionListener(this);

		// keeps the CPU running during playback
		final PowerManager mgr = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// Created here but acquired only in playIt; released in pauseIt and onDestroy.
		mWakeLock = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "AnyplayerWakeLock");

		// With no song available, widget actions in onStartCommand only redraw the widgets.
		if (!playerUtils.isSongAvailable(this)) {
			AnyplayerMainService.FLAG_NO_MEDIA = true;
		}

		mLooper = thread.getLooper();
		mMessenger = new Messenger(new IncomingHandler(mLooper));

		initWidgets();
		
		// sInstance is published before loadFormPref because the artwork notification build
		// started from there passes sInstance as the context.
		sInstance = this;
		sendMessageToUI(0, "", MSG_REGISTER_CLIENT);
		// Wakes callers blocked in get; they can go on before loadFormPref below has restored the
		// saved queue.
		synchronized (sWait) {
			sWait.notifyAll();
		}

		// Restores the saved queue and prepares the saved song at its saved position without
		// starting playback.
		loadFormPref();

		final AudioManager mAudioMgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		// Created before registerRemote, which registers this receiver and names its class in the
		// media-button intent.
		activityRemoteControlReceiver = new RemoteControlReceiver();
		registerRemote(this, mAudioMgr);
	}

	/**
	 * Registers the media-button receiver and, from Ice Cream Sandwich on, a RemoteControlClient
	 * whose PendingIntent broadcasts media-button intents to that receiver's class. If a
	 * NullPointerException is thrown here, sRemote stays null and updateRemote returns without
	 * doing anything.
	 */
	@SuppressLint("NewApi")
	public void registerRemote(final Context context, final AudioManager mAudioManager) {

		activityRemoteControlReceiver.registerMediaButton(context);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			try {
				// Creates the remote control client
				final Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
				mediaButtonIntent.setComponent(new ComponentName(context.getPackageName(), activityRemoteControlReceiver
						.getClass().getName()));
				PendingIntent mediaPendingIntent;

				mediaPendingIntent = PendingIntent.getBroadcast(context, 0, mediaButtonIntent, 0);

				final RemoteControlClient remoteControlClient = new RemoteControlClient(mediaPendingIntent);

				// Flags for the media transport control that this client supports.
				final int flags = RemoteControlClient.FLAG_KEY_MEDIA_PREVIOUS
						| RemoteControlClient.FLAG_KEY_MEDIA_PLAY | RemoteControlClient.FLAG_KEY_MEDIA_PLAY_PAUSE
						| RemoteControlClient.FLAG_KEY_MEDIA_PAUSE | RemoteControlClient.FLAG_KEY_MEDIA_NEXT;

				// Only these five keys are advertised; no fast-forward or rewind flag is set.
				remoteControlClient.setTransportControlFlags(flags);

				// Registers the remote control client
				mAudioManager.registerRemoteControlClient(remoteControlClient);
				sRemote = remoteControlClient;
			} catch (final NullPointerException e) {

			}

		}

	}

	/**
	 * Null until registerRemote succeeds and again after onDestroy; updateRemote checks it first.
	 */
	private RemoteControlClient sRemote = null;
	/**
	 * nm is assigned only here, so this must run before any nm.notify or nm.cancel.
	 */
	private void showNotification() {
		nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		updateNotificationStart(); // initialize notification
	}

	/**
	 * Song id whose artwork was last sent to the remote; artwork is decoded again only when the id
	 * changes.
	 */
	int oldRemortSongID = -1;

	/**
	 * Updates the playback state and text metadata on every call. editMetadata(false) keeps fields
	 * not written here, so earlier artwork stays while the text changes. The array is read as
	 * title at 0, artist at 1, album at 3 and a numeric duration at 4; a non-numeric duration is
	 * simply left out.
	 */
	@SuppressLint("NewApi")
	public void updateRemote(final Context context, final String[] detailsSong, final int songIDToChange) {

		if (sRemote == null) {
			return;
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			try {
				int playerStatus = RemoteControlClient.PLAYSTATE_PAUSED;
				try {
					// isPlaying throws IllegalStateException when the player is not in a valid
					// state; that case is reported as paused.
					playerStatus = mediaPlayerC.isPlaying() ? RemoteControlClient.PLAYSTATE_PLAYING
							: RemoteControlClient.PLAYSTATE_PAUSED;
				} catch (final IllegalStateException e) {
					playerStatus = RemoteControlClient.PLAYSTATE_PAUSED;
				}
				sRemote.setPlaybackState(playerStatus);

				final RemoteControlClient.MetadataEditor metaEd = sRemote.editMetadata(false); // true -->Means old data clears
				metaEd.putString(MediaMetadataRetriever.METADATA_KEY_ARTIST, detailsSong[1]);
				metaEd.putString(MediaMetadataRetriever.METADATA_KEY_ALBUM, detailsSong[3]);
				metaEd.putString(MediaMetadataRetriever.METADATA_KEY_TITLE, detailsSong[0]);

				try {
					metaEd.putLong(MediaMetadataRetriever.METADATA_KEY_DURATION, Long.parseLong(detailsSong[4]));
				} catch (final NumberFormatException e) {
				}

				metaEd.apply();
				// For example, pausing the same song re-sends the text but does not decode its
				// cover again.
				if (oldRemortSongID != songIDToChange) {
					new LoadBitmapToRemort(context, detailsSong, songIDToChange, sRemote).execute();
					oldRemortSongID = songIDToChange;
				}

			} catch (final NullPointerException e) {

			} catch (final IllegalArgumentException e) {

			} catch (final IllegalStateException e) {

			}
		}

	}

	/**
	 * Decodes the cover off the main thread and attaches it as artwork. doInBackground opens an
	 * editor with editMetadata(true), which clears earlier metadata, rewrites the text and leaves
	 * the editor unapplied; onPostExecute adds the bitmap and applies both in one step. If
	 * decoding fails or returns null, this editor is never applied and the remote keeps what
	 * updateRemote set.
	 */
	public class LoadBitmapToRemort extends AsyncTask<String, Void, Bitmap> {

		private Context contexAsy;
		private RemoteControlClient remoteAsy;
		private String[] songAsy;
		RemoteControlClient.MetadataEditor editor;
		private int SongIDINAsy;

		public LoadBitmapToRemort(final Context context, final String[] detailsSong, final int songID,
								  final RemoteControlClient remoteControlClient) {
			songAsy = detailsSong;
			contexAsy = context;
			remoteAsy = remoteControlClient;

			SongIDINAsy = songID;
		}

		@Override
		protected Bitmap doInBackground(final String... params) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

				try {
					int playerStatus;
					try {
						playerStatus = mediaPlayerC.isPlaying() ? RemoteControlClient.PLAYSTATE_PLAYING
								: RemoteControlClient.PLAYSTATE_PAUSED;
					} catch (final IllegalStateException e) {
						playerStatus = RemoteControlClient.PLAYSTATE_PAUSED;
					}
					remoteAsy.setPlaybackState(playerStatus);

					editor = remoteAsy.editMetadata(true);
					editor.putString(MediaMetadataRetriever.METADATA_KEY_ARTIST, songAsy[1]);
					editor.putString(MediaMetadataRetriever.METADATA_KEY_ALBUM, songAsy[3]);
					editor.putString(MediaMetadataRetriever.METADATA_KEY_TITLE, songAsy[0]);

					try {
						final long duration = Long.parseLong(songAsy[4]);
						editor.putLong(MediaMetadataRetriever.METADATA_KEY_DURATION, duration);
					} catch (final NumberFormatException e1) {

					}

					final float density = contexAsy.getResources().getDisplayMetrics().density;

					// Artwork size follows screen density: 1.0 gives 270 px, 1.5 gives 400, 2.0
					// gives 540, and 3.0 or more gives 800; only a negative density keeps 200.
					int imageSize = 200;
					if (density >= 0 && density < 1.5) {
						imageSize = 270;
					} else if (density >= 1.5 && density < 2.0) {
						imageSize = 400;
					} else if (density >= 2.0 && density < 3.0) {
						imageSize = 540;
					} else if (density >= 3.0) {
						imageSize = 800;
					}

					Bitmap bm = playerUtils.decodedFromID3(contexAsy, SongIDINAsy, imageSize, imageSize);

					// A recycled result triggers one more decode at one pixel smaller, e.g. 539
					// instead of 540. A null from the first decode raises a NullPointerException
					// here, which ends in returning null.
					if (bm.isRecycled()) {
						bm = playerUtils.decodedFromID3(contexAsy, SongIDINAsy, imageSize - 1, imageSize - 1);
					}

					return bm;

				} catch (final NullPointerException e) {

				} catch (final IllegalArgumentException e) {

				} catch (final IllegalStateException e) {

				}
			}

			return null;

		}

		@Override
		protected void onPostExecute(final Bitmap result) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && result != null && !result.isRecycled()) {
				try {
					editor.putBitmap(RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK, result);
					editor.apply();
				} catch (final IllegalStateException e) {
				}
			}
		}

	}

	/**
	 * Restores the queue only when both a song id and a list string were saved. The list is the
	 * colon-joined string written by savePlyingSongInPref, so "12:7:40" becomes [12, 7, 40];
	 * pieces that are not integers are skipped.
	 */
	public void loadFormPref() {

		
		final SharedPreferences pref = getSharedPreferences(PREFERENCE_NAME, MODE_PRIVATE);
		final int songId = pref.getInt(STATE_SONG_ID, -1);
		final String prefListStr = pref.getString(STATE_SONGLIST, null);
		final int listIndex = pref.getInt(STATE_CURRENT_INDEX, 0);

		if (songId != -1 && prefListStr != null) {
			currentSongID = songId;
			final String[] splitPrefListStr = prefListStr.split(":");
			songsList = new ArrayList<Integer>();
			for (int i = 0; i < splitPrefListStr.length; i++) {
				try {
					songsList.add(Integer.parseInt(splitPrefListStr[i]));
				} catch (final NumberFormatException e) {
				}
			}
			currentSongIndex = listIndex;

		}

		// Posting goes through startForeground; the stopForeground(false) right after it leaves
		// the notification shown while the service is no longer in the foreground, since nothing
		// is playing yet.
		showNotification();
		stopForeground(false);

		if (songId != -1 && prefListStr != null) {
			try {
				final int songIdTimeincur = pref.getInt(STATE_CUR_TIME, 0);
				// Prepares the saved song and seeks to the saved millisecond position without
				// starting it; an out-of-range saved index is caught.
				setSongByID(currentSongID, currentSongIndex);
				seekToPositionOnly(songIdTimeincur);

			} catch (final IndexOutOfBoundsException e) {

			}

		}

	}

	/**
	 * Second stage of a notification update: builds the version with cover art off the main thread
	 * and posts it, unless the notification was closed in the meantime.
	 */
	public class LoadNotificationAsync extends AsyncTask<String, Void, Notification> {

		private int songIDAsync;
		private boolean showImageAsync;

		public LoadNotificationAsync(final int songID, final boolean showImage) {
			super();
			songIDAsync = songID;
			showImageAsync = showImage;
		}

		@Override
		protected Notification doInBackground(final String... arg0) {
			return setBigPictureStyleNotification(songIDAsync, showImageAsync);
		}

		@Override
		protected void onPostExecute(final Notification result) {
			if (!notificationClosed) {
				nm.notify(NOTIFICATION_ID, result);
			}
		}

	}

	/**
	 * Builds a new notification on each call from two RemoteViews: a collapsed layout chosen by
	 * platform level and an expanded one used from Jelly Bean on. Song text comes from
	 * returnSongData, with the title at 1 and the artist at 2. Id -1 shows a placeholder cover and
	 * the title "Any Player", with the artist line hidden. Button icons follow the player's
	 * current state, and colors follow MyApp.getPlayListTheme, where 0 is dark and any other value
	 * is light.
	 */
	@SuppressLint("NewApi")
	private Notification setBigPictureStyleNotification(final int songID, final boolean showImage) {

		final boolean isPlaying = isMediaPlayerPlaying();

		RemoteViews notV10 = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			notV10 = new RemoteViews(getPackageName(), R.layout.notification_lollipop);
		} else {
			notV10 = new RemoteViews(getPackageName(), R.layout.notification);
		}

		final RemoteViews notV16 = new RemoteViews(getPackageName(), R.layout.expandable_notification);

		String nameOfTheSong = "";
		if (songID == -1) {
			notV10.setImageViewResource(R.id.noti_cover, R.drawable.empty_thumnail_mini);
			notV16.setImageViewResource(R.id.noti_ex_cover, R.drawable.empty_thumnail_mini);
			notV16.setViewVisibility(R.id.noti_ex_artist, View.GONE);
			nameOfTheSong = "Any Player";
		} else {
			final String[] song = returnSongData(songID);
			final int imageSize = (int) getResources().getDimension(
					R.dimen.small_image_size_one);

			// Every build makes new views, so every build sets a cover bitmap: the artwork build
			// (showImage true) decodes the song's cover, the quick build shows the placeholder
			// until the artwork build that follows it posts.
			Bitmap currentBitmap = null;
			if (showImage) {
				currentBitmap = playerUtils.decodedFromID3(sInstance, songID,
						imageSize, imageSize);
			}

			if (currentBitmap == null) {
				currentBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.empty_thumnail_blck2);
			}

			notV10.setImageViewBitmap(R.id.noti_cover, currentBitmap);
			notV16.setImageViewBitmap(R.id.noti_ex_cover, currentBitmap);

			nameOfTheSong = song[1];
			notV10.setViewVisibility(R.id.noti_prev, View.VISIBLE);
			notV10.setViewVisibility(R.id.noti_play_pause, View.VISIBLE);
			notV10.setViewVisibility(R.id.noti_next, View.VISIBLE);
			notV10.setTextViewText(R.id.noti_artist, song[2]);
			notV16.setViewVisibility(R.id.noti_ex_artist, View.VISIBLE);
			notV16.setViewVisibility(R.id.noti_ex_prev, View.VISIBLE);
			notV16.setViewVisibility(R.id.noti_ex_play_pause, View.VISIBLE);
			notV16.setViewVisibility(R.id.noti_ex_next, View.VISIBLE);
			notV16.setTextViewText(R.id.noti_ex_artist, song[2]);

		}

		@SuppressWarnings("deprecation")
		final int notPlay = R.drawable.play_gray;
		@SuppressWarnings("deprecation")
		final int notPause = R.drawable.pause_gray;

		if (isPlaying) {
			notV10.setImageViewResource(R.id.noti_play_pause, notPause);
			notV16.setImageViewResource(R.id.noti_ex_play_pause, notPause);
		} else {
			notV10.setImageViewResource(R.id.noti_play_pause, notPlay);
			notV16.setImageViewResource(R.id.noti_ex_play_pause, notPlay);
		}

		final int theme = ((MyApp) getApplication()).getPlayListTheme();
		if (theme == 0) {
			notV10.setInt(R.id.noti_main, "setBackgroundColor", Color.argb(255, 31, 31, 31));
			notV16.setInt(R.id.noti_ex_main, "setBackgroundColor", Color.argb(255, 31, 31, 31));
			notV10.setTextColor(R.id.noti_title, getResources().getColor(R.color.white));
			notV16.setTextColor(R.id.noti_ex_title, getResources().getColor(R.color.white));
			notV10.setTextColor(R.id.noti_artist, getResources().getColor(R.color.background_white));
			notV16.setTextColor(R.id.noti_ex_artist, getResources().getColor(R.color.background_white));

		} else {
			notV10.setInt(R.id.noti_main, "setBackgroundColor", Color.argb(255, 255, 255, 255));
			notV16.setInt(R.id.noti_ex_main, "setBackgroundColor", Color.argb(255, 255, 255, 255));
			notV10.setTextColor(R.id.noti_title, getResources().getColor(R.color.black));
			notV16.setTextColor(R.id.noti_ex_title, getResources().getColor(R.color.black));
			notV10.setTextColor(R.id.noti_artist, getResources().getColor(R.color.th_dark_gray));
			notV16.setTextColor(R.id.noti_ex_artist, getResources().getColor(R.color.th_dark_gray));
		}

		// Each button gets a service PendingIntent aimed at this class. They share request code 0
		// but differ in action, so they stay four distinct PendingIntents and onStartCommand can
		// tell the buttons apart.
		final ComponentName serviceName = new ComponentName(this, AnyplayerMainService.class);
		Intent intent = new Intent(ACTION_PRIVI_SONG_NOTIFICATION);
		intent.setComponent(serviceName);
		notV10.setOnClickPendingIntent(R.id.noti_prev,
				PendingIntent.getService(this, 0, intent, 0));
		notV16.setOnClickPendingIntent(R.id.noti_ex_prev,
				PendingIntent.getService(this, 0, intent, 0));
		intent = new Intent(ACTION_TOGGLE_PLAYBACK_NOTIFICATION);
		intent.setComponent(serviceName);
		notV10.setOnClickPendingIntent(R.id.noti_play_pause,
				PendingIntent.getService(this, 0, intent, 0));
		notV16.setOnClickPendingIntent(R.id.noti_ex_play_pause,
				PendingIntent.getService(this, 0, intent, 0));
		intent = new Intent(ACTION_NEXT_SONG_NOTIFICATION);
		intent.setComponent(serviceName);
		notV10.setOnClickPendingIntent(R.id.noti_next,
				PendingIntent.getService(this, 0, intent, 0));
		notV16.setOnClickPendingIntent(R.id.noti_ex_next,
				PendingIntent.getService(this, 0, intent, 0));
		intent = new Intent(ACTION_CLOSE_NOTIFICATION);
		intent.setComponent(serviceName);
		notV10.setOnClickPendingIntent(R.id.noti_close,
				PendingIntent.getService(this, 0, intent, 0));
		notV16.setOnClickPendingIntent(R.id.noti_ex_close,
				PendingIntent.getService(this, 0, intent, 0));
		notV10.setTextViewText(R.id.noti_title, nameOfTheSong);
		notV16.setTextViewText(R.id.noti_ex_title, nameOfTheSong);

		// Tapping the body of the notification opens MainActivity.
		final PendingIntent listPendingIntent = PendingIntent.getActivity(this, 0, new Intent(this,
				MainActivity.class), 0);

		Notification notificationD =null;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			notificationD = new NotificationCompat.Builder(this).setContentIntent(listPendingIntent)
					.build();
		} else {
			notificationD = new Notification.Builder(this).setContentIntent(listPendingIntent)
					.setSmallIcon(R.drawable.icon_top).setAutoCancel(true)
					.build();
		}

		notificationD.contentView = notV10;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			notificationD.bigContentView = notV16;
		}

		notificationD.icon = R.drawable.icon_top;
		// FLAG_ONGOING_EVENT keeps the notification from being swiped away, so the close button is
		// the way to dismiss it.
		notificationD.flags |= Notification.FLAG_ONGOING_EVENT;
		return notificationD;

	}

	/**
	 * Creates the player again when the static field is null, e.g. after onDestroy.
	 */
	public MediaPlayer getMediaPlayer() {
		if (mediaPlayerC == null) {
			mediaPlayerC = mpc.getMediaPlayer(this);
			mediaPlayerC.setAudioStreamType(AudioManager.STREAM_MUSIC);

		}
		return mediaPlayerC;
	}

	/**
	 * Saving also pauses playback if it is running, because savePlyingSongInPref calls pauseIt.
	 */
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		Toast.makeText(getApplicationContext(), R.string.low_memory, Toast.LENGTH_LONG).show();
		savePlyingSongInPref();
	}

	/**
	 * Dispatches button actions from the notification and widgets; an intent with no action or an
	 * unknown one, such as the plain start from get, does nothing more. START_NOT_STICKY means the
	 * system does not recreate the service after killing it.
	 */
	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {

		if (intent != null) {
			final String action = intent.getAction();

			if (ACTION_NEXT_SONG_NOTIFICATION.equals(action)) {
				playNext();
			} else if (ACTION_PRIVI_SONG_NOTIFICATION.equals(action)) {
				playPrevious();
			} else if (ACTION_CLOSE_NOTIFICATION.equals(action)) {
				// Close pauses, which also saves state. It then removes the notification and marks
				// it closed so that async builds still running do not post it again, and stops the
				// service.
				pauseIt();
				stopForeground(true);
				nm.cancel(NOTIFICATION_ID);
				notificationClosed = true;
				stopSelf();
			} else if (ACTION_TOGGLE_PLAYBACK_NOTIFICATION.equals(action)) {
				playPause();

			} else if (ACTION_NEXT_SONG_WIDGET.equals(action)) {
				// Without media the widgets are only redrawn, so their buttons respond without
				// touching the player.
				if (!FLAG_NO_MEDIA) {
					playNext();
				} else {
					updateWidgets(playerUtils.returnSongDataWithAlbum(sInstance, currentSongID), currentSongID);
				}
			} else if (ACTION_PRIVI_SONG_WIDGET.equals(action)) {
				if (!FLAG_NO_MEDIA) {
					playPrevious();
				} else {
					updateWidgets(playerUtils.returnSongDataWithAlbum(sInstance, currentSongID), currentSongID);
				}

			} else if (ACTION_TOGGLE_PLAYBACK_WIDGET.equals(action)) {
				// After toggling, a widget pause closes the notification and stops the service; a
				// widget play keeps it running.
				if (!FLAG_NO_MEDIA) {
					playPause();
					if (!mediaPlayerC.isPlaying()) {
						stopForeground(true);
						nm.cancel(NOTIFICATION_ID);
						notificationClosed = true;
						stopSelf();
					}
				} else {
					updateWidgets(playerUtils.returnSongDataWithAlbum(sInstance, currentSongID), currentSongID);
				}
			}
		}

		return Service.START_NOT_STICKY;
	}

	// Set by close and by a widget pause; playIt clears it. While set, no notification is posted.
	boolean notificationClosed = false;

	/**
	 * Two-stage update: a quick version without artwork is posted at once through startForeground,
	 * then LoadNotificationAsync replaces it with the artwork version. Runtime failures while
	 * building or posting are ignored, so playback goes on without a notification update.
	 */
	public void updateNotificationStart() {

		if (notificationClosed) {
			return;
		}
		try {
			startForeground(NOTIFICATION_ID, setBigPictureStyleNotification(currentSongID, false));
			new LoadNotificationAsync(currentSongID, true).execute();
		} catch (final RuntimeException e) {

		}
	}

	/**
	 * The same two-stage update, but through nm.notify after stopForeground(false), so the service
	 * leaves the foreground while the notification stays visible; playPause and seekToPosition use
	 * it after a pause or a seek.
	 */
	public void updateOnlyNotification() {

		if (notificationClosed) {
			return;
		}
		try {
			stopForeground(false);
			nm.notify(NOTIFICATION_ID, setBigPictureStyleNotification(currentSongID, false));
			new LoadNotificationAsync(currentSongID, true).execute();
		} catch (final RuntimeException e) {

		}
	}

	/**
	 * Stores the caller's list object as the queue; the shuffle order and the current index are
	 * not recomputed here.
	 */
	public void setSongList(final ArrayList<Integer> songList) {
		songsList = songList;
	}

	public ArrayList<Integer> getSongList() {
		return songsList;
	}

	public void addToSongList(final int songId) {
		if (songsList == null) {
			songsList = new ArrayList<Integer>();
		}
		songsList.add(songId);
		if (currentSongID == -1) { // nothing loaded yet: the first song added is the one play starts
			setSongByID(songId, songsList.size() - 1);
		}

		// Clients are told which id was appended.
		sendMessageToUI(songId, "", MSG_SET_SONG_ID_TO_LIST);
	}

	public void setCurrentSongIndex(final int index) {
		currentSongIndex = index;
	}

	public int getCurrentSongIndex() {
		return currentSongIndex;
	}

	/**
	 * Takes a queue index and reads the id stored at it. An invalid index throws
	 * IndexOutOfBoundsException, which setSongByID catches.
	 */
	public void setCurrentSongID(final int index) {
		currentSongID = songsList.get(index);
		currentSongIndex = index;
	}

	/**
	 * Also moves the current position: currentSongIndex becomes index, and currentSongID becomes
	 * the id there, or -1 for an empty list.
	 */
	public int getSongIDFromIndex(final int index) {
		currentSongIndex = index;
		currentSongID = -1;
		if (songsList.size() > 0) {
			currentSongID = songsList.get(index);
		}

		return currentSongID;
	}

	public int getCurrentSongID() {
		return currentSongID;
	}

	/**
	 * The order matters. Clients are told first, and state is saved while the player still exists.
	 * Then the effects and the player are released, and the wake lock, audio focus, media button
	 * and notification are dropped. sInstance is cleared before the process is killed, and killing
	 * it also discards static fields such as previousSessionIDForEQ and FLAG_NO_MEDIA.
	 */
	@Override
	public void onDestroy() {

		sendMessageToUI(0, "", MSG_UNREGISTER_CLIENT); // for unregistering the other clients

		savePlyingSongInPref();
		if (pt != null) {
			pt.cancel();
		}
		if (equalizer != null) {
			equalizer.release();
			equalizer = null;
		}
		if (bassboo != null) {
			bassboo.release();
			bassboo = null;
		}

		mediaPlayerC.release();
		mediaPlayerC = null;
		mpc.releaseMediaPlayer();

		if (mWakeLock != null && mWakeLock.isHeld()) {
			mWakeLock.release();
		}

		final AudioManager mAudioMgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		mAudioMgr.abandonAudioFocus(focusChangeListener);

		activityRemoteControlReceiver.unregisterMediaButton(getPackageName(), mAudioMgr, sRemote);
		sRemote = null;

		stopForeground(true);
		nm.cancel(NOTIFICATION_ID);

		sInstance = null;
		mLooper.quit();
		super.onDestroy();
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * Does nothing without a player or a loaded song. A playing player is paused first; pauseIt
	 * calls this method again, and that nested call writes the same state before this one does.
	 * The list is joined with colons, so [12, 7, 40] becomes "12:7:40", the form loadFormPref
	 * splits. commit writes synchronously, so the state is stored before the caller continues.
	 */
	public void savePlyingSongInPref() {
		if (mediaPlayerC != null && currentSongID != -1) {
			if (mediaPlayerC.isPlaying()) {
				pauseIt();
			}

			final long duration = mediaPlayerC.getDuration();
			final int currentposition = mediaPlayerC.getCurrentPosition();
			final int progress = playerUtils.getProgressPercentage(currentposition, duration);
			final SharedPreferences.Editor editor = getSharedPreferences(PREFERENCE_NAME, MODE_PRIVATE).edit();
			editor.putInt(STATE_SONG_ID, currentSongID);
			String prefList = "";
			for (int i = 0; i < songsList.size(); i++) {
				if (i == 0) {
					prefList = "" + String.valueOf(songsList.get(i));
				} else {
					prefList = prefList + ":" + String.valueOf(songsList.get(i));
				}
			}
			editor.putInt(STATE_CURRENT_INDEX, currentSongIndex);
			editor.putString(STATE_SONGLIST, prefList);
			editor.putInt(STATE_CURSOR, progress);
			editor.putInt(STATE_CUR_TIME, currentposition);
			editor.commit();
		}
	}

	/**
	 * Runs when a song ends. Nothing happens when no song is loaded or playback was marked paused.
	 * Repeat prepares and plays the same song again, shuffle moves to the next shuffle entry, and
	 * otherwise playNext advances in order with wraparound. Afterwards the finished song's id,
	 * title, artist and formatted duration are recorded through SQLControls.
	 */
	@Override
	public void onCompletion(final MediaPlayer arg0) {

		// Read before advancing, so the record below describes the song that just finished.
		final String[] detailsSong = returnSongData(currentSongID);
		final String[] recentUpdateSongDetails = new String[4];

		sendMessageToUI(0, "", MSG_SET_PAUSE_VIZUALIZER); // stop visualizer

		if (currentSongID != -1 && !mediaPaused) {

			recentUpdateSongDetails[0] = currentSongID + "";
			recentUpdateSongDetails[1] = detailsSong[1]; // title
			recentUpdateSongDetails[2] = detailsSong[2]; // artist
			recentUpdateSongDetails[3] = playerUtils.milliSecondsToTimer(detailsSong[5]);

			if (isRepeat) {

				final int clearSongID = currentSongID;
				setSongByID(currentSongID, currentSongIndex);
				playIt();
				
				sendMessageToUI(clearSongID, "", MSG_SET_PLAYSONG_VALUE);

			} else if (isShuffle) {

				currentSongIndex = getNextShuffleIndex(1);

				final int clearSongID = songsList.get(currentSongIndex);
				currentSongID = clearSongID;
				setSongByID(clearSongID, currentSongIndex);
				playIt();
				
				sendMessageToUI(clearSongID, "", MSG_SET_PLAYSONG_VALUE);
			} else {
				// At completion the player is not playing, so playNext leaves the next song paused
				// at position 0, and playIt then starts it.
				playNext();
				playIt();
			}

			final SQLControls playCount = new SQLControls();
			playCount.updateLine(getApplicationContext(), 0, recentUpdateSongDetails); // completed playing update
			playCount.closeDBConnection();
		}
	}

	/**
	 * Makes the song at index current and prepares the player for songID synchronously, without
	 * starting it. The index, not songID, decides currentSongID, so callers must pass a matching
	 * pair. If the id has no MediaStore row (path null) or the index is out of range, a toast is
	 * shown and the whole library is reloaded, which picks and prepares a random song. Player
	 * errors are only printed.
	 */
	public void setSongByID(final int songID, final int index) {

		try {
			setCurrentSongID(index);
			final String[] detailsSong = returnSongData(songID);
			if (detailsSong[0] != null) {
				try {
					mediaPlayerC.reset();
					mediaPlayerC.setDataSource(detailsSong[0]);
					// Media Player needs to be prepare to play media
					mediaPlayerC.prepare();
				} catch (final IllegalArgumentException e) {
					e.printStackTrace();
				} catch (final SecurityException e) {
					e.printStackTrace();
				} catch (final IllegalStateException e) {
					e.printStackTrace();
				} catch (final IOException e) {
					e.printStackTrace();
				}
			} else {
				// Load the original list and load the songs

				Toast.makeText(getApplicationContext(), R.string.preference_error, Toast.LENGTH_LONG).show();
				loadFullSongList();
			}
		} catch (final IndexOutOfBoundsException e) {

			Toast.makeText(getApplicationContext(), R.string.preference_error, Toast.LENGTH_LONG).show();
			loadFullSongList();
		}

	}

	/**
	 * Starts playback only when audio focus is granted; otherwise nothing changes. Effects are
	 * applied before start so the first audio already uses them. Afterwards widgets, notification,
	 * remote and clients are refreshed in that order.
	 */
	public void playIt() {

		if (getAudioFocus() == AudioManager.AUDIOFOCUS_REQUEST_GRANTED && mediaPlayerC != null) {

			mediaPaused = false;
			notificationClosed = false;

			if (mWakeLock != null && !mWakeLock.isHeld()) {
				mWakeLock.acquire();
			}

			setEQFromMemory(); // apply the saved equaliser and bass settings
			mediaPlayerC.start();

			final String[] detailsSong = playerUtils.returnSongDataWithAlbum(sInstance, currentSongID);

			updateWidgets(detailsSong, currentSongID);
			updateNotificationStart();
			updateRemote(this, detailsSong, currentSongID);
			sendMessageToUI(-1, "", MSG_SET_PLAY_PAUSE_BUTTON); // Pause - button
		}

	}

	/**
	 * Pauses, releases the wake lock, refreshes every view of the state and saves the queue and
	 * position.
	 */
	public void pauseIt() {

		if (mediaPlayerC != null) {
			mediaPaused = true;
			mediaPlayerC.pause();
			if (mWakeLock != null && mWakeLock.isHeld()) {
				mWakeLock.release();
			}
			sendMessageToUI(1, "", MSG_SET_PLAY_PAUSE_BUTTON); // Play - button

			final String[] detailsSong = playerUtils.returnSongDataWithAlbum(sInstance, currentSongID);

			updateWidgets(detailsSong, currentSongID);
			updateNotificationStart();
			updateRemote(this, detailsSong, currentSongID);
			savePlyingSongInPref();
		}

	}

	/**
	 * An empty queue is first filled from the whole library, which prepares a random song. After a
	 * pause, updateOnlyNotification drops the foreground status that updateNotificationStart
	 * inside pauseIt has just taken.
	 */
	public void playPause() {
		if (songsList == null || songsList.isEmpty() || songsList.size() <= 0) {
			loadFullSongList();
		}

		if (mediaPlayerC != null) {
			// check for already playing
			if (mediaPlayerC.isPlaying()) {
				pauseIt();
				updateOnlyNotification();
			} else {
				playIt();
			}
		}
	}

	public boolean isPlaying() {

		if (mediaPlayerC.isPlaying()) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * Seeks, then redraws widgets and notification; the notification goes through
	 * updateOnlyNotification, so the service leaves the foreground.
	 */
	public void seekToPosition(final int position) {
		mediaPlayerC.seekTo(position);
		// update notification
		updateWidgets(playerUtils.returnSongDataWithAlbum(sInstance, currentSongID), currentSongID);
		updateOnlyNotification();
	}

	public void seekToPositionOnly(final int position) { // seeks without updating widgets or notification
		mediaPlayerC.seekTo(position);
	}

	public void setRepeat(final boolean toggleRepeat) {
		isRepeat = toggleRepeat;
	}

	public boolean getRepeat() {
		return isRepeat;
	}

	public void setShuffel(final boolean toggleShuffle) {
		isShuffle = toggleShuffle;
	}

	public boolean getShuffel() {
		return isShuffle;
	}

	/**
	 * lossFocusWhilePlaying records that a focus loss interrupted playback, so regaining focus
	 * resumes it; lossFocusTransientCanDuck records a volume duck to undo.
	 */
	private boolean lossFocusWhilePlaying = false;
	private boolean lossFocusTransientCanDuck = false;

	/**
	 * Requests lasting music focus with focusChangeListener; playIt compares the result with
	 * AUDIOFOCUS_REQUEST_GRANTED.
	 */
	public int getAudioFocus() {
		final AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		return am.requestAudioFocus(focusChangeListener, AudioManager.STREAM_MUSIC,
				AudioManager.AUDIOFOCUS_GAIN);

	}

	/**
	 * Reacts to other apps taking or returning audio focus. Both a lasting and a transient loss
	 * save state, which pauses playback, and switch the clients' button to play. A duck only
	 * lowers the volume to 0.1, and only while playing.
	 */
	private AudioManager.OnAudioFocusChangeListener focusChangeListener = new AudioManager.OnAudioFocusChangeListener() {

		@Override
		public void onAudioFocusChange(final int focusChange) {
			final AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			switch (focusChange) {

				case AudioManager.AUDIOFOCUS_GAIN:
					// resume playback
					if (mediaPlayerC == null) {
						mediaPlayerC = mpc.getMediaPlayer(sInstance);
					}
					// Regaining focus after a duck restores full volume; any other regain reloads
					// the saved queue and position, preparing the saved song again before any
					// resume.
					if (lossFocusTransientCanDuck) {
						lossFocusTransientCanDuck = false;
						mediaPlayerC.setVolume(1.0f, 1.0f);
					} else {
						loadFormPref(); // reload the saved song and position
					}

					// Playback resumes only if a loss actually interrupted it; focus lost while
					// paused does not start music when it comes back.
					if (lossFocusWhilePlaying && !mediaPlayerC.isPlaying()) {
						playIt();
						lossFocusWhilePlaying = false;
					}

					break;

				case AudioManager.AUDIOFOCUS_LOSS:
					// Lost focus for an unbounded amount of time: save the state, which also pauses playback
					if (mediaPlayerC.isPlaying()) {
						lossFocusWhilePlaying = true;
					}
					savePlyingSongInPref();
					sendMessageToUI(1, "", MSG_SET_PLAY_PAUSE_BUTTON);
					break;

				case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
					// Lost focus for a short time: save the state, which also pauses playback
					if (mediaPlayerC.isPlaying()) {
						lossFocusWhilePlaying = true;
					}
					savePlyingSongInPref();
					sendMessageToUI(1, "", MSG_SET_PLAY_PAUSE_BUTTON);
					break;

				case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
					// Lost focus for a short time, but it's ok to keep playing at an attenuated level
					if (mediaPlayerC.isPlaying()) {
						lossFocusTransientCanDuck = true;
						mediaPlayerC.setVolume(0.1f, 0.1f);
					}

					break;
			}
		}
	};

	/**
	 * Looks up one MediaStore audio row by id and returns a 6-element array: path, title, artist,
	 * album id, album, and duration in ms as text. Every element stays null when no row matches,
	 * which setSongByID detects through element 0. A null or blank duration becomes "0".
	 */
	public String[] returnSongData(final int id) {

		String idStr = id + "";
		final String[] mInfo = new String[6];
		final String[] data = { // all where are the known atributes of the audio
		// objects
		MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.TITLE,
				MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.ALBUM,
				MediaStore.Audio.Media.DURATION, };

		final String sel = MediaStore.Audio.Media._ID + "=" + idStr; // we are looking for idStr value in id

		final Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, data, sel, null,
				MediaStore.Audio.Media.TITLE);

		try {
			while (cursor.moveToNext()) {

				String idFromCurr;
				idFromCurr = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));

				// The query already filters by id; this string compare is a second check.
				if (idFromCurr.equals(idStr)) {

					final String songTitle = cursor.getString(cursor
							.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
					final String artist = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));


					mInfo[0] = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
					mInfo[1] = songTitle;
					mInfo[2] = artist;
					mInfo[3] = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID));
					mInfo[4] = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM));
					String duration = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
					if (duration == null) {
						duration = "0";
					}
					if (duration.trim().isEmpty()) {
						duration = "0";
					}
					mInfo[5] = duration;

				}
			}
		} catch (final NullPointerException e) { // no cursor or missing id
		}

		if (cursor != null) {
			cursor.close();
		}
		return mInfo;

	}

	/**
	 * Replaces the queue with the ids of all MediaStore rows flagged as music, in the order the
	 * provider returns them. When any exist, a random one is prepared but not started, and clients
	 * are told of it; an empty library leaves an empty queue.
	 */
	public void loadFullSongList() {

		// process a query to return information about each audio obejct
		final String[] data = { // all where are the know atributes of the audio
						// objects
				MediaStore.Audio.Media._ID,
				};

		final String sel = MediaStore.Audio.Media.IS_MUSIC + "=1";

		final Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, data, sel, null,
				null);

		songsList = new ArrayList<Integer>();

		try {
			while (cursor.moveToNext()) {
				final String id = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
				songsList.add(Integer.parseInt(id));
			}
		} catch (final NullPointerException e) { // no cursor

		}

		if (cursor != null) {
			cursor.close();
		}

		if (songsList.size() > 0) {

			final Random rand = new Random();
			final int randomNum = rand.nextInt(songsList.size());
			final int clearSongID = songsList.get(randomNum);
			setSongByID(clearSongID, randomNum); // start from a random song
			sendMessageToUI(clearSongID, "", MSG_SET_PLAYSONG_VALUE);
		}

	}

	/**
	 * Linear search for the first position of id, or -1 when it is absent; for a queue [5, 9, 5],
	 * id 5 gives 0.
	 */
	public int getSongIndex(final int id) {
		int index = -1;

		for (int i = 0; i < songsList.size(); i++) {

			if (songsList.get(i) == id) {
				index = i;
				break;
			} else {
				index = -1;

			}
		}

		return index;
	}

	/**
	 * In shuffle mode this moves to the next shuffle entry and always starts playback. Otherwise
	 * it advances in queue order, wrapping from the last index to 0, and keeps the earlier play or
	 * pause state: if playing, the new song plays; if paused, it stays paused at position 0.
	 */
	public void playNext() {

		if (isShuffle) {
			currentSongIndex = getNextShuffleIndex(1);
			final int clearSongID = songsList.get(currentSongIndex);
			currentSongID = clearSongID;
			setSongByID(clearSongID, currentSongIndex);
			playIt();
			
			sendMessageToUI(clearSongID, "", MSG_SET_PLAYSONG_VALUE);
		} else {
			if (songsList == null || songsList.isEmpty() || songsList.size() <= 0) {
				loadFullSongList();
			}
			// Sampled before setSongByID, because resetting the player makes isPlaying false.
			boolean wasPlaying = true;
			int clearSongID = -1;
			if (isPlaying()) {
				wasPlaying = true;
			} else {
				wasPlaying = false;
			}

			// For a 3-song queue at index 2, the else branch wraps to index 0.
			if (currentSongIndex < (songsList.size() - 1)) {
				currentSongIndex++;
				clearSongID = getSongIDFromIndex(currentSongIndex);
				setSongByID(clearSongID, currentSongIndex);
			} else {
				// playing first song
				currentSongIndex = 0;
				clearSongID = getSongIDFromIndex(currentSongIndex);

				if (clearSongID != -1) {
					setSongByID(clearSongID, currentSongIndex);
				}
			}

			if (wasPlaying) {
				// clearSongID is -1 only when the queue is still empty after reloading, so
				// playback is paused instead.
				if (clearSongID == -1) {
					pauseIt();
				} else {
					playIt();
				}
			} else {
				mediaPaused = true;
				seekToPosition(0);
				sendMessageToUI(1, "", MSG_SET_PLAY_PAUSE_BUTTON); // Play - button
			}
			if (clearSongID != -1) { // otherwise > index out of bound error will be coming to UI side
				sendMessageToUI(clearSongID, "", MSG_SET_PLAYSONG_VALUE);
			}

		}

	}

	/**
	 * Mirror of playNext: index 0 wraps to the last queue position, and a paused player stays
	 * paused at position 0.
	 */
	public void playPrevious() {

		if (isShuffle) {
			currentSongIndex = getNextShuffleIndex(-1);
			final int clearSongID = songsList.get(currentSongIndex);
			currentSongID = clearSongID;
			setSongByID(clearSongID, currentSongIndex);
			playIt();
			
			sendMessageToUI(clearSongID, "", MSG_SET_PLAYSONG_VALUE);
		} else {

			if (songsList == null || songsList.isEmpty() || songsList.size() <= 0) {
				loadFullSongList();
			}

			boolean wasPlaying = true;
			if (isPlaying()) {
				wasPlaying = true;
			} else {
				wasPlaying = false;
			}

			int clearSongID = -1;
			if (currentSongIndex > 0) {
				currentSongIndex = currentSongIndex - 1;
				clearSongID = getSongIDFromIndex(currentSongIndex);
				setSongByID(clearSongID, currentSongIndex);
			} else {
				// playing last song
				currentSongIndex = songsList.size() - 1;
				clearSongID = getSongIDFromIndex(currentSongIndex);
				setSongByID(clearSongID, currentSongIndex);
			}

			if (wasPlaying) {
				playIt();

			} else {
				mediaPaused = true;
				seekToPosition(0);
				sendMessageToUI(1, "", MSG_SET_PLAY_PAUSE_BUTTON); // Play - button

			}
			if (clearSongID != -1) { // otherwise > index out of bound error will be coming to UI side
				sendMessageToUI(clearSongID, "", MSG_SET_PLAYSONG_VALUE);
			}
			
		}
	}

	private void initWidgets() {
		final AppWidgetManager widgetManager = AppWidgetManager.getInstance(this);
		WidgetFourLong.checkEnabled(this, widgetManager);
		WidgetTwoTwo.checkEnabled(this, widgetManager);
		WidgetFourFour.checkEnabled(this, widgetManager);
	}

	/**
	 * Redraws all three widget kinds with the same song data, id, no-media flag and current
	 * playing state.
	 */
	private void updateWidgets(final String[] info, final int rawId) {
		final AppWidgetManager widgetManager = AppWidgetManager.getInstance(this);
		final boolean isPlaying = isMediaPlayerPlaying();

		WidgetFourLong.updateWidget(this, widgetManager, info, rawId, FLAG_NO_MEDIA, isPlaying);
		WidgetTwoTwo.updateWidget(this, widgetManager, info, rawId, FLAG_NO_MEDIA, isPlaying);
		WidgetFourFour.updateWidget(this, widgetManager, info, rawId, FLAG_NO_MEDIA, isPlaying);
	}

	public boolean isMediaPlayerPlaying() {
		if (mediaPlayerC.isPlaying()) {
			return true;
		} else {
			return false;
		}

	}

	static int previousSessionIDForEQ = -1;

	/**
	 * Applies saved effects only when the audio session id differs from the last one handled, so
	 * repeated playIt calls on the same session do not rebuild them. The saved profile value
	 * selects a preset when it lies within 0 to presets-1, manual bands when it equals the preset
	 * count, and preset 0 otherwise. Bass strength is the saved level cast to short.
	 */
	public void setEQFromMemory() {

		int sessionId = 0;
		try {
			sessionId = mediaPlayerC.getAudioSessionId();
		} catch (final RuntimeException e) {
			// keep the default session id
		}

		// Effects are rebuilt only when the audio session changes. sessionId stays 0 if the session
		// query throws. The field is static, so it lives as long as the process.
		if (previousSessionIDForEQ != sessionId) {
			// set neww equaliser
			final SharedPreferences pref = getSharedPreferences(SAVED_BASS, MODE_PRIVATE);
			// Equalizer
			if (pref.getInt(STATE_EQULISER_STATUS, 0) == 1) {

				equalizer = mpc.getEqualiser(sInstance); // for mediaplayer id

				if (equalizer != null) {
					final int eqprofile = pref.getInt(STATE_EQULISER_ID, 0);
					if ((eqprofile < equalizer.getNumberOfPresets()) && (eqprofile > -1)) {
						equalizer.usePreset((short) eqprofile); // sets as preset value from sharedpreferances
					} else if (eqprofile == equalizer.getNumberOfPresets()) { // index after the presets -> manual bands
						final String savedBands = pref.getString(STATE_MAN_EQ, null);
						if (savedBands != null) {
							// from sound settings
							final short[] bandRange = { equalizer.getBandLevelRange()[0],
									equalizer.getBandLevelRange()[1] };

							// Stored band strings are offset by half the band range. For a range
							// of -1500..1500 mB bandOffset is 1500, so stored "1500:2100" sets
							// band 0 to 0 mB and band 1 to 600 mB.
							int bandOffset = 0;
							// When the band range does not span zero, the offset is its midpoint,
							// e.g. 0..3000 gives 1500.
							if (bandRange[0] < 0 && bandRange[1] > 0) {
								bandOffset = (bandRange[1] - bandRange[0]) / 2;
							} else {
								bandOffset = (bandRange[1] + bandRange[0]) / 2;
							}

							final String[] stringEQ = savedBands.split(":");
							// Band i takes the i-th stored value.
							for (short i = 0; i < stringEQ.length; i++) {
								final short currentDB = (short) (Integer.parseInt(stringEQ[i]) - bandOffset);
								equalizer.setBandLevel(i, currentDB);
							}

						}

					} else {

						equalizer.usePreset((short) 0); // or if -1
					}
					equalizer.setEnabled(true);
				}

			}

			// Bass
			if (pref.getInt(STATE_BASS_STATUS, 0) == 1) {

				bassboo = mpc.getBassBoost(sInstance); // for mediaplayer id

				if (bassboo != null) {
					final int level = pref.getInt(STATE_BASS_LEVEL, 0);
					bassboo.setEnabled(true);
					bassboo.setStrength((short) level);
				}
			}

			previousSessionIDForEQ = sessionId;

		}

	}

	public String getCurrentTimerVal() {
		return timeStampFromService;
	}

	/**
	 * Starts a sleep timer of compleatTime ms that ticks every 59.5 s. Any existing timer is
	 * cancelled and clients get an empty text first, so only one countdown runs.
	 */
	public void startTimer(final long compleatTime) {

		if (pt != null) { // To set the clear timer
			pt.cancel();
			timeStampFromService = ""; // clear it
			sendMessageToUI(0, "", MSG_SET_TIMER_VALUE);
		}
		pt = new PlayerTimer(compleatTime, interval);
		pt.start();
	}

	public void stopTimer() {
		if (pt != null) {
			pt.cancel();
			timeStampFromService = "";
			sendMessageToUI(0, "", MSG_SET_TIMER_VALUE);
		}
	}

	public class PlayerTimer extends CountDownTimer {

		public PlayerTimer(final long millisInFuture, final long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		/**
		 * Clears the timer text; when the timer expires during playback, also fades out over 5 s,
		 * then pauses.
		 */
		@Override
		public void onFinish() {

			timeStampFromService = ""; // reset to default
			sendMessageToUI(0, "", MSG_SET_TIMER_VALUE);
			if (mediaPlayerC != null) {
				if (mediaPlayerC.isPlaying()) {
					pauseWhileFadeVol(5000);
					Toast.makeText(getApplicationContext(), R.string.timer_paused, Toast.LENGTH_LONG).show();
				}
			}
		}

		@Override
		public void onTick(final long millisUntilFinished) {
			// Stores the text for getCurrentTimerVal and sends it to clients.
			final String timeStamp = millsToHrMin(millisUntilFinished);
			timeStampFromService = timeStamp;
			sendMessageToUI(0, timeStamp, MSG_SET_TIMER_VALUE);
		}

	}

	/**
	 * Counts whole minutes, then adds one to the minute part. 5,400,000 ms is 90 min, which gives
	 * hours 1 and minute (90 % 60) + 1 = 31; 59,000 ms gives hours 0 and minute 1.
	 */
	public String millsToHrMin(final long mills) {
		final long min = mills / 60000;
		final long houres = min / 60;

		final String houre = houres + getString(R.string.hour);
		final String minute = (min % 60) + 1 + getString(R.string.min);
		return houre + " " + minute;
	}

	/**
	 * Peeks at the id, as text, at offset position from the current song without moving it. In
	 * order mode any index below 0 gives the last id and any index at or past the end gives the
	 * first: for [11, 22, 33] at index 0, -1 gives "33", and at index 2, +1 gives "11". In shuffle
	 * mode the offset is taken along the shuffle order; null means there is nothing to show.
	 */
	public String getSong(final int position) {
		if (!isShuffle) {
			if (songsList == null || songsList.size() == 0) {
				return null;
			}
			try {
				final int index = currentSongIndex + position;
				if (index <= -1) {
					return songsList.get(songsList.size() - 1) + "";
				}

				if (index >= songsList.size()) {
					return songsList.get(0) + "";
				} else {
					return songsList.get(index) + "";
				}
			} catch (final NullPointerException e) {
				return null;
			}
		} else {

			final int index = getNextShuffleIDNotChangingShuffleIndex(position);

			if (index == -1) {
				return null;
			}

			try {
				return songsList.get(index) + "";
			} catch (final IndexOutOfBoundsException e) {
				// An index outside songsList rebuilds the shuffle order and falls back to the
				// first id.
				createShuffleList();
				return songsList.get(0) + "";
			}

		}
	}

	/**
	 * Fade state on a 0..100 scale; updateVolume maps it to the player's 0..1 volume.
	 */
	private int iVolume; // Internal volume
	private final int INT_VOLUME_MAX = 100;
	private final int INT_VOLUME_MIN = 0;
	private final float FLOAT_VOLUME_MAX = 1;
	private final float FLOAT_VOLUME_MIN = 0;

	/**
	 * Starts at full internal volume and lowers it by one step per tick on a daemon Timer thread;
	 * at 0 it pauses if still playing, stops the timer and restores volume 1. For 5000 ms the tick
	 * is 5000 / 100 = 50 ms, so 100 steps take about 5 s; durations under 100 ms tick every 1 ms.
	 * A zero or negative duration sets the volume to 0 at once and schedules nothing.
	 */
	public void pauseWhileFadeVol(final int milliseconds) {

		if (milliseconds > 0) {
			iVolume = INT_VOLUME_MAX;
		} else {
			iVolume = INT_VOLUME_MIN;
		}

		updateVolume(0);

		if (milliseconds > 0) {
			final Timer timer = new Timer(true);

			final TimerTask task = new TimerTask() {
				@Override
				public void run() {
					updateVolume(-1);

					if (iVolume == 0) {

						if (mediaPlayerC.isPlaying()) {
							pauseIt();
						}

						timer.cancel();
						timer.purge();

						// Restoring our regular volume so the UI volume slider shows nice
						mediaPlayerC.setVolume(1, 1);
					}
				}
			};

			int delay = milliseconds / INT_VOLUME_MAX;

			if (delay == 0)
				delay = 1;

			timer.schedule(task, delay, delay);
		}

	}

	/**
	 * Maps iVolume on a log scale: f = 1 - ln(100 - i) / ln(100). i = 0 gives 0, i = 50 gives
	 * about 0.15 and i = 99 gives 1. i = 100 gives ln(0) = -infinity, so f is +infinity and is
	 * clamped to 1.
	 */
	private void updateVolume(final int change) {
		// Increment or decrement depending on type of fade
		iVolume = iVolume + change;

		// Ensure iVolume within boundaries
		if (iVolume < INT_VOLUME_MIN) {
			iVolume = INT_VOLUME_MIN;
		} else if (iVolume > INT_VOLUME_MAX) {
			iVolume = INT_VOLUME_MAX;
		}

		// convert to float value on a logarithmic scale
		float fVolume = 1 - ((float) Math.log(INT_VOLUME_MAX - iVolume) / (float) Math.log(INT_VOLUME_MAX));

		// Ensure fVolume within boundaries
		if (fVolume < FLOAT_VOLUME_MIN) {
			fVolume = FLOAT_VOLUME_MIN;
		} else if (fVolume > FLOAT_VOLUME_MAX) {
			fVolume = FLOAT_VOLUME_MAX;
		}

		mediaPlayerC.setVolume(fVolume, fVolume);

	}

	/**
	 * Switches between pauseIt and playIt according to the player's current state.
	 */
	public void Recive_KEYCODE_MEDIA_PLAY() {

		if (mediaPlayerC.isPlaying()) {

			if (mediaPlayerC != null) {
				pauseIt();
			}

		} else {

			if (mediaPlayerC != null) {
				playIt();
			}
		}
	}

	/**
	 * Jumps 3000 ms forward, clamped to the duration: at 10,000 ms in an 11,500 ms song it seeks
	 * to 11,500.
	 */
	public void Recive_KEYCODE_MEDIA_FAST_FORWARD() {

		// get current song position
		final int currentDuration = mediaPlayerC.getCurrentPosition();
		// forward song
		if ((currentDuration + seekForwardTime) <= mediaPlayerC.getDuration()) {
			mediaPlayerC.seekTo(currentDuration + seekForwardTime);
		} else { // To forward to the last length of the song
			mediaPlayerC.seekTo(mediaPlayerC.getDuration());
		}

	}

	/**
	 * Jumps 3000 ms back, clamped at 0: at 2000 ms it seeks to 0.
	 */
	public void Recive_KEYCODE_MEDIA_REWIND() {
		final int currentDuration = mediaPlayerC.getCurrentPosition();

		// Rewind
		if ((currentDuration - seekBackwardTime) >= 0) {
			mediaPlayerC.seekTo(currentDuration - seekBackwardTime);
		} else {
			mediaPlayerC.seekTo(0);
		}
	}

	/**
	 * Steps through the queue in order, wrapping to index 0 after the last, and always starts
	 * playback; isShuffle is not consulted. An out-of-range index shows a toast and reloads the
	 * library.
	 */
	public void Recive_KEYCODE_MEDIA_NEXT() {

		try {
			if (currentSongIndex < (songsList.size() - 1)) {
				currentSongIndex++;
				final int clearSongID = songsList.get(currentSongIndex);
				currentSongID = clearSongID;
				setSongByID(clearSongID, currentSongIndex);
				playIt();
				
				sendMessageToUI(clearSongID, "", MSG_SET_PLAYSONG_VALUE);

			} else {
				// playing first song
				currentSongIndex = 0;
				final int clearSongID = songsList.get(currentSongIndex);
				currentSongID = clearSongID;
				setSongByID(clearSongID, currentSongIndex);
				playIt();
				
				sendMessageToUI(clearSongID, "", MSG_SET_PLAYSONG_VALUE);
			}
		} catch (final IndexOutOfBoundsException e) {
			Toast.makeText(getApplicationContext(), R.string.preference_error, Toast.LENGTH_LONG).show();
			loadFullSongList();
		}

	}

	/**
	 * The next-key handler in reverse: index 0 wraps to the last position. An empty queue shows a
	 * toast and reloads the library without playing.
	 */
	public void Recive_KEYCODE_MEDIA_PREVIOUS() {

		if (songsList == null || songsList.isEmpty()) {
			Toast.makeText(getApplicationContext(), R.string.preference_error, Toast.LENGTH_LONG).show();
			loadFullSongList();
			return;
		}

		if (currentSongIndex > 0) {
			currentSongIndex = currentSongIndex - 1;

			final int clearSongID = songsList.get(currentSongIndex);
			currentSongID = clearSongID;
			setSongByID(clearSongID, currentSongIndex);
			playIt();
			
			sendMessageToUI(clearSongID, "", MSG_SET_PLAYSONG_VALUE);
		} else {
			// playing last song
			currentSongIndex = songsList.size() - 1;
			final int clearSongID = songsList.get(currentSongIndex);
			currentSongID = clearSongID;
			setSongByID(clearSongID, currentSongIndex);
			playIt();
			
			sendMessageToUI(clearSongID, "", MSG_SET_PLAYSONG_VALUE);
		}
	}

	/**
	 * Copies three saved view settings into MyApp; when nothing is saved, the main theme defaults
	 * to 20 and the cover and album views to 1.
	 */
	public void getAndSetPlayListTheme() {
		final SharedPreferences pref = getSharedPreferences(PREFERENCE_NAME, MODE_PRIVATE);

		final int mainPlayerThemeCode = pref.getInt(PLAYER_THEME_CODE, 20);
		final int coverSelection = pref.getInt(PLAYER_COVER_VIEW_CODE, 1);
		final int albumSelection = pref.getInt(ALBUM_VIEW_SELECTION, 1);

		((MyApp) this.getApplication()).setThemeCodeMain(mainPlayerThemeCode);
		((MyApp) this.getApplication()).setCoverViewSelection(coverSelection);
		((MyApp) this.getApplication()).setAlbumViewSelection(albumSelection);

	}

	/**
	 * Builds a permutation of queue indices. Starting from [0, 1, ..., n-1], each position is
	 * swapped with a random position, so every index still appears exactly once. A null queue
	 * leaves the old order in place; an empty one gives an empty array.
	 */
	public void createShuffleList() {
		int[] Randomsong;
		try {

			final Random random = new Random();

			final int numberOfSongs = songsList.size();
			Randomsong = new int[numberOfSongs];
			for (int i = 0; i < numberOfSongs; i++) {
				Randomsong[i] = i;
			}
			for (int i = 0; i < numberOfSongs; i++) {
				final int r = random.nextInt(numberOfSongs);
				final int song = Randomsong[i];
				Randomsong[i] = Randomsong[r];
				Randomsong[r] = song;
			}

			shuffleSondID = Randomsong;
		} catch (final NullPointerException e) {
		}
	}

	/**
	 * Moves currentShuffleIndex by position with wraparound and returns the queue index stored
	 * there, not a song id. It returns -1 when no shuffle order has been built. With 4 entries at
	 * position 3, +1 wraps to position 0; at 0, -1 wraps to 3.
	 */
	public int getNextShuffleIndex(final int position) {

		if (shuffleSondID == null || shuffleSondID.length == 0) {
			return -1;
		}

		try {
			final int i = currentShuffleIndex + position;

			if (i <= -1) { // previous

				// wrap to the last shuffle entry
				currentShuffleIndex = shuffleSondID.length - 1;
				return shuffleSondID[currentShuffleIndex];

			} else if (i >= shuffleSondID.length) {

				// first song
				currentShuffleIndex = 0;
				return shuffleSondID[currentShuffleIndex];

			} else {

				currentShuffleIndex = i;
				return shuffleSondID[currentShuffleIndex];

			}

		} catch (final NullPointerException e) {
			return -1;
		}
	}

	/**
	 * Uses the same wraparound as getNextShuffleIndex but leaves currentShuffleIndex unchanged,
	 * for previews. The order is rebuilt first when it is missing or its length no longer matches
	 * the queue, e.g. after addToSongList; a rebuild gives a new random order.
	 */
	public int getNextShuffleIDNotChangingShuffleIndex(final int position) {

		// recreate the shuffle list when it is missing or the song list size changed
		if (shuffleSondID == null || shuffleSondID.length != songsList.size()) {
			createShuffleList();
		}

		if (shuffleSondID == null || shuffleSondID.length == 0) {
			return -1;
		}

		try {
			final int i = currentShuffleIndex + position;

			if (i <= -1) { // previous
				return shuffleSondID[shuffleSondID.length - 1];
			} else if (i >= shuffleSondID.length) {
				return shuffleSondID[0];
			} else {
				return shuffleSondID[i];
			}

		} catch (final NullPointerException e) {
			return -1;
		}
	}

}

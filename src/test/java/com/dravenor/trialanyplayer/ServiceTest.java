/*
 * Exercises the playback service with three songs of 5, 6 and 7 seconds: track end, repeat,
 * shuffle, the notification and its buttons, audio focus, state restored in a new service, queue
 * peeking and timer text. setUp wires a fresh service without starting playback, so each test that
 * needs a song playing calls play first. Time passes only through runFor, which advances the main
 * looper clock; a song ends once its duration has passed on that clock.
 */
package com.dravenor.trialanyplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.player.anyplayertrial.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ServiceTest {

	private Application app;
	private ServiceController<AnyplayerMainService> controller;
	private AnyplayerMainService service;
	private int morning, river, night;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		AppHarness.installFakeMedia();
		morning = AppHarness.addSong("Morning Light", "Ana Reed", "First Steps", 5000);
		river = AppHarness.addSong("River Road", "Ana Reed", "First Steps", 6000);
		night = AppHarness.addSong("Night Train", "The Lanterns", "City Lights", 7000);
		controller = AppHarness.wireService();
		service = controller.get();
	}

	@After
	public void tearDown() {
		AnyplayerMainService.sInstance = null;
		AnyplayerMainService.previousSessionIDForEQ = -1;
	}

	/** Plays the queue morning, river, night from index, as MainActivity does with a picked song. */
	private void play(int index) {
		service.setSongList(new ArrayList<Integer>(Arrays.asList(morning, river, night)));
		// The same index picks the ID and is passed as its position, keeping the two consistent.
		service.setSongByID(service.getSongList().get(index), index);
		service.playIt();
		AppHarness.idle();
	}

	private void runFor(int millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private ShadowMediaPlayer player() {
		return shadowOf(service.getMediaPlayer());
	}

	@Test
	public void trackEndPlaysNextAndCountsTheFinishedOne() {
		play(0);
		// 5000 ms is morning's full length, so it ends; the count goes to the finished song, not
		// to river, which has just started.
		runFor(5000);

		assertEquals(river, service.getCurrentSongID());
		assertTrue(service.isPlaying());
		assertEquals(1, new SQLControls().numberOfStarts(app, 0, morning));
		assertEquals(0, new SQLControls().numberOfStarts(app, 0, river));
	}

	@Test
	public void repeatReplaysTheSameTrackAndCountsOn() {
		play(0);
		// Two runs of 5000 ms end morning twice, and each end starts it again and adds one count.
		service.setRepeat(true);
		runFor(5000);
		runFor(5000);

		assertEquals(morning, service.getCurrentSongID());
		assertTrue(service.isPlaying());
		// counting the two plays leaves no handle open on the count database
		List<SQLiteDatabase> open = ReflectionHelpers.callStaticMethod(SQLiteDatabase.class, "getActiveDatabases");
		String counts = app.getDatabasePath("AnyPlayerPlayList").getPath();
		assertFalse(open.stream().anyMatch(db -> counts.equals(db.getPath())));
		assertEquals(2, new SQLControls().numberOfStarts(app, 0, morning));
	}

	@Test
	public void shuffleTakesTheNextShuffleEntryAndPlaysEverySongOnceARound() throws Exception {
		play(0);
		service.setShuffel(true);
		service.createShuffleList();
		// Read after createShuffleList, getSong(1) is the entry the shuffle order plays next; it
		// comes back as a string, hence the String.valueOf below.
		String next = service.getSong(1);
		runFor(5000);

		assertEquals(next, String.valueOf(service.getCurrentSongID()));
		assertTrue(service.isPlaying());

		ArrayList<Integer> queue = new ArrayList<Integer>();
		for (int i = 0; i < 12; i++) {
			queue.add(AppHarness.addSong("Song " + i, "Ana Reed", "Twelve", 5000));
		}
		service.setSongList(queue);
		service.createShuffleList();
		HashSet<Integer> played = new HashSet<Integer>();
		// Twelve playNext calls must give twelve distinct IDs, so one round of shuffle repeats no
		// song.
		for (int i = 0; i < queue.size(); i++) {
			service.playNext();
			played.add(service.getCurrentSongID());
		}
		assertEquals(queue.size(), played.size());
	}

	private Notification notification() {
		// Looked up by the service's NOTIFICATION_ID; null once the notification is cancelled.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(service.NOTIFICATION_ID);
	}

	private View notificationView() {
		// Applying the RemoteViews into a fresh frame builds real views to read and click, from
		// the notification as it stands now.
		return notification().contentView.apply(app, new FrameLayout(app));
	}

	/** Taps a notification button and hands the intent its PendingIntent starts to the service. */
	private void tap(int viewId) {
		notificationView().findViewById(viewId).performClick();
		// Robolectric records the service intent the PendingIntent starts but does not deliver it,
		// so it is passed to onStartCommand by hand.
		service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
		AppHarness.idle();
	}

	@Test
	public void notificationShowsTheSongAndItsButtonsDrivePlayback() {
		play(0);
		View view = notificationView();
		assertEquals("Morning Light", ((TextView) view.findViewById(R.id.noti_title)).getText().toString());
		assertEquals("Ana Reed", ((TextView) view.findViewById(R.id.noti_artist)).getText().toString());

		// Next moves to river and the rebuilt notification carries its title; pausing must also
		// release the wake lock.
		tap(R.id.noti_next);
		assertEquals(river, service.getCurrentSongID());
		assertEquals("River Road",
				((TextView) notificationView().findViewById(R.id.noti_title)).getText().toString());
		tap(R.id.noti_play_pause);
		assertFalse(service.isPlaying());
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		// Previous from river reaches morning while paused; playing again takes the wake lock
		// back.
		tap(R.id.noti_prev);
		assertEquals(morning, service.getCurrentSongID());
		tap(R.id.noti_play_pause);
		assertTrue(service.isPlaying());
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		// Close pauses and stops the service by itself; the notification is gone once the service
		// is destroyed.
		tap(R.id.noti_close);
		assertFalse(service.isPlaying());
		assertTrue(shadowOf(service).isStoppedBySelf());
		controller.destroy();
		AppHarness.idle();
		assertNull(notification());
	}

	/** With the now-playing screen bound the service lives on after close, as after a widget pause. */
	@Test
	public void closeAndAWidgetPauseKeepTheNotificationGoneUntilPlay() {
		Robolectric.buildActivity(MainActivity.class).setup();
		// The started-service queue is cleared so tap reads the intent the notification button
		// starts, not one the main screen started.
		shadowOf(app).clearStartedServices();
		play(0);
		tap(R.id.noti_close);
		assertNull(notification());
		// Play after close brings the notification back with the current song.
		service.playPause();
		AppHarness.idle();
		assertTrue(service.isPlaying());
		assertEquals("Morning Light", ((TextView) notificationView().findViewById(R.id.noti_title)).getText().toString());

		// The widget toggle pauses and, as after close, leaves no notification.
		service.onStartCommand(new Intent(AnyplayerMainService.ACTION_TOGGLE_PLAYBACK_WIDGET), 0, 1);
		AppHarness.idle();
		assertNull(notification());
	}

	@Test
	public void everyBuildOfTheNotificationCarriesTheCover() throws Exception {
		AppHarness.giveCover(morning, 100, 100);
		play(0);
		// Pausing rebuilds the notification, and the cover must still be there afterwards; the
		// expected centre pixel is Color.RED.
		tap(R.id.noti_play_pause);
		assertFalse(service.isPlaying());
		ImageView cover = (ImageView) notificationView().findViewById(R.id.noti_cover);
		Bitmap shown = ((BitmapDrawable) cover.getDrawable()).getBitmap();
		assertEquals(Color.RED, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
	}

	@Test
	public void songWithoutCoverGetsThePlaceholderInTheNotification() {
		play(0);
		ImageView cover = (ImageView) notificationView().findViewById(R.id.noti_cover);
		assertTrue(((BitmapDrawable) cover.getDrawable()).getBitmap().sameAs(
				BitmapFactory.decodeResource(app.getResources(), R.drawable.empty_thumnail_blck2)));
	}

	@Test
	public void audioFocusLossPausesDuckLowersAndGainRestores() {
		play(0);
		// 1500 ms in gives the position that focus loss must save.
		runFor(1500);
		// The listener comes from the last focus request, which play must already have made.
		AudioManager.OnAudioFocusChangeListener focus = shadowOf(
				(AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getLastAudioFocusRequest().listener;

		// Ducking keeps playing at volume 0.1; regaining focus sets it back to 1.
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
		assertTrue(service.isPlaying());
		assertEquals(0.1f, player().getLeftVolume(), 0.001f);
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		assertEquals(1f, player().getLeftVolume(), 0.001f);

		// Full loss pauses and saves the song ID and the 1500 ms position in preferences;
		// regaining focus resumes the same song from there.
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
		assertFalse(service.isPlaying());
		SharedPreferences pref = app.getSharedPreferences("com.anyplayertrial.savePreff", Context.MODE_PRIVATE);
		assertEquals(morning, pref.getInt("com.anyplayer.songId", -1));
		assertEquals(1500, pref.getInt("com.anyplayer.cursorTime", 0));
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		AppHarness.idle();
		assertTrue(service.isPlaying());
		assertEquals(morning, service.getCurrentSongID());
		assertEquals(1500, service.getMediaPlayer().getCurrentPosition());
	}

	@Test
	public void savedQueueComesBackInANewService() {
		// River at index 1, 2000 ms in, is saved; clearing sInstance lets wireService build a new
		// service, which must restore the queue, the index, the song and the position.
		play(1);
		runFor(2000);
		service.savePlyingSongInPref();
		AnyplayerMainService.sInstance = null;
		service = AppHarness.wireService().get();

		assertEquals(Arrays.asList(morning, river, night), service.getSongList());
		assertEquals(1, service.getCurrentSongIndex());
		assertEquals(river, service.getCurrentSongID());
		assertEquals(2000, service.getMediaPlayer().getCurrentPosition());
	}

	@Test
	public void getSongPeeksAroundTheQueueEnds() {
		play(2);
		// From night, the last index, +1 wraps to morning and -1 gives river, without moving the
		// current song; from morning, -1 wraps to night.
		assertEquals(String.valueOf(morning), service.getSong(1));
		assertEquals(String.valueOf(river), service.getSong(-1));
		assertEquals(night, service.getCurrentSongID());
		play(0);
		assertEquals(String.valueOf(night), service.getSong(-1));
	}

	@Test
	public void timerTextIsHoursAndRoundedUpMinutes() {
		// Exactly 5 h 30 min is expected as "5 h 31 min", and 90000 ms, one and a half minutes, as
		// "0 h 2 min".
		assertEquals("5 h 31 min", service.millsToHrMin(5 * 3600000L + 30 * 60000L));
		assertEquals("0 h 2 min", service.millsToHrMin(90000));
	}
}

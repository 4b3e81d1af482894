/*
 * These tests start the now-playing screen from the launcher intent, with the service wired over a
 * queue saved in preferences. They then drive the play, next, previous, repeat, shuffle, seek,
 * timer and cover controls and advance main-looper time to check the service state and the views.
 * setUp commits the song id, the colon-joined queue and its index before the service is wired,
 * because the service reads them then. The helpers click, text, title and face read the screen
 * after each idle. tearDown clears the service statics so each test wires its own.
 */
package com.dravenor.trialanyplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.audiofx.Visualizer;
import android.os.Looper;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.player.anyplayertrial.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowVisualizer;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The now-playing screen as the app starts it: the launcher intent, the service wired with a
 * queue saved by an earlier run (morning, river, night; river playing at index 1).
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * 1200000 ms is 20 minutes, long enough that a 16-minute timer run ends inside one song.
	 */
	static final int LENGTH = 1200000;

	MyApp app;
	int morning, river, night;
	AnyplayerMainService service;
	ActivityController<? extends Activity> controller;
	Activity activity;

	@Before
	public void setUp() throws Exception {
		app = (MyApp) RuntimeEnvironment.getApplication();
		AppHarness.installFakeMedia();
		morning = AppHarness.addSong("Morning Light", "Ana Reed", "First Steps", LENGTH);
		river = AppHarness.addSong("River Road", "Ana Reed", "First Steps", LENGTH);
		night = AppHarness.addSong("Night Train", "The Lanterns", "City Lights", LENGTH);
		// The queue is saved as ids joined by ':'; index 1 points at river.
		app.getSharedPreferences("com.anyplayertrial.savePreff", 0).edit()
				.putInt("com.anyplayer.songId", river)
				.putString("com.anyplayer.songList", morning + ":" + river + ":" + night)
				.putInt("com.anyplayer.songIdIndex", 1).commit();
		service = AppHarness.wireService().get();
		// The package manager's launcher intent is used so the test also checks which activity the
		// launcher opens.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		controller = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup();
		activity = controller.get();
		AppHarness.idle();
	}

	@After
	public void tearDown() {
		AnyplayerMainService.sInstance = null;
		AnyplayerMainService.previousSessionIDForEQ = -1;
	}

	@Test
	public void launchShowsTheRestoredSong() {
		assertTrue(activity instanceof MainActivity);
		assertEquals(river, service.getCurrentSongID());
		assertEquals("River Road", text(R.id.main_title));
		assertEquals("Ana Reed", text(R.id.main_artist));
		assertEquals("20:00", text(R.id.main_total));
		// The song after index 1 is at index 2, Night Train.
		assertEquals("Up next: Night Train", text(R.id.main_up_next));
		assertFalse(service.isPlaying());
		assertEquals(R.drawable.shadow_white_play, face());
	}

	@Test
	public void playPauseTogglesPlaybackAndFace() {
		click(R.id.main_play_pause);
		assertTrue(service.isPlaying());
		assertEquals(river, service.getCurrentSongID());
		assertEquals(R.drawable.shadow_white_pause, face());

		click(R.id.main_play_pause);
		assertFalse(service.isPlaying());
		assertEquals(R.drawable.shadow_white_play, face());
	}

	@Test
	public void nextAndPreviousMoveThroughTheQueueAndWrap() {
		click(R.id.main_play_pause);
		// From river at index 1, next goes to night at 2, then wraps to morning at 0. Previous
		// twice goes from 0 to 2 and then to 1.
		click(R.id.main_next);
		assertEquals(night, service.getCurrentSongID());
		assertEquals("Night Train", text(R.id.main_title));
		assertEquals("Up next: Morning Light", text(R.id.main_up_next));
		assertTrue(service.isPlaying());

		click(R.id.main_next);
		assertEquals("Morning Light", text(R.id.main_title));
		click(R.id.main_previous);
		click(R.id.main_previous);
		assertEquals(river, service.getCurrentSongID());
		assertEquals("River Road", text(R.id.main_title));
		assertTrue(service.isPlaying());
	}

	@Test
	public void draggingTheSeekBarSeeksThePlayer() {
		SeekBar bar = activity.findViewById(R.id.main_seekbar);
		SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
		listener.onStartTrackingTouch(bar);
		// Progress 50 out of 100 seeks to 600000 ms, half of LENGTH.
		bar.setProgress(50);
		listener.onStopTrackingTouch(bar);
		AppHarness.idle();
		assertEquals(LENGTH / 2, service.getMediaPlayer().getCurrentPosition());

		click(R.id.main_play_pause);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		// After 61 s of play from 600000 ms, the player is at 661000 ms, shown as 11:01, and
		// 661000 / 1200000 gives a progress of 55.
		assertTrue(text(R.id.main_elapsed).startsWith("11:0"));
		assertEquals(55, bar.getProgress());
	}

	@Test
	public void repeatPlaysTheSameSongAgainAtItsEnd() {
		click(R.id.main_repeat);
		assertTrue(service.getRepeat());
		assertEquals("Repeat: on", text(R.id.main_repeat));

		click(R.id.main_play_pause);
		// Running a second past the end lets completion fire; with repeat on, the same song starts
		// again near 0.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(LENGTH + 1000));
		assertEquals(river, service.getCurrentSongID());
		assertTrue(service.isPlaying());
		assertTrue(service.getMediaPlayer().getCurrentPosition() < 2000);

		click(R.id.main_repeat);
		assertFalse(service.getRepeat());
		assertEquals("Repeat: off", text(R.id.main_repeat));
	}

	/** The shuffle order can never be the plain one from index 1 (1, 2, 0), so three steps tell. */
	@Test
	public void shuffleTakesTheNextSongsFromTheShuffleList() {
		click(R.id.main_shuffle);
		assertTrue(service.getShuffel());
		assertEquals("Shuffle: on", text(R.id.main_shuffle));
		// The field holds queue positions, not song ids, so each one is looked up in the queue;
		// the three next clicks go to order[1], order[2] and then wrap to order[0].
		int[] order = ReflectionHelpers.getField(service, "shuffleSondID");
		ArrayList<Integer> queue = service.getSongList();
		assertEquals(3, order.length);
		assertEquals("Up next: " + title(queue.get(order[1])), text(R.id.main_up_next));

		click(R.id.main_play_pause);
		click(R.id.main_next);
		assertEquals((int) queue.get(order[1]), service.getCurrentSongID());
		click(R.id.main_next);
		assertEquals((int) queue.get(order[2]), service.getCurrentSongID());
		click(R.id.main_next);
		assertEquals((int) queue.get(order[0]), service.getCurrentSongID());
		assertTrue(service.isPlaying());
	}

	@Test
	public void sleepTimerCountsDownThenFadesAndPauses() throws Exception {
		click(R.id.main_play_pause);
		// Item 0 of the five timer choices; the label changes within 2 minutes and reads off
		// within 16, as the checks below show.
		chooseTimer(0);
		String started = text(R.id.main_timer_label);
		assertEquals(activity.getString(R.string.sleep_timer_left, service.getCurrentTimerVal()), started);
		assertFalse(service.getCurrentTimerVal().isEmpty());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
		assertNotEquals(started, text(R.id.main_timer_label));

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(14));
		assertEquals("Sleep timer: off", text(R.id.main_timer_label));
		assertTrue("fades before it pauses", service.isPlaying());
		// The fade runs on real time, not the main looper, so this waits up to 200 × 50 ms for
		// playback to stop and the volume to return to 1.
		for (int i = 0; i < 200 && (service.isPlaying() || shadowOf(service.getMediaPlayer()).getLeftVolume() < 1f); i++) {
			Thread.sleep(50);
		}
		AppHarness.idle();
		assertFalse(service.isPlaying());
		assertEquals(R.drawable.shadow_white_play, face());
		assertEquals(1f, shadowOf(service.getMediaPlayer()).getLeftVolume(), 0f);
	}

	@Test
	public void sleepTimerRunningOutWhilePausedReadsOff() {
		click(R.id.main_play_pause);
		chooseTimer(0);
		// Pausing while the timer runs; when it expires, the label and value must still clear.
		click(R.id.main_play_pause);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(16));
		assertEquals("Sleep timer: off", text(R.id.main_timer_label));
		assertEquals("", service.getCurrentTimerVal());
		assertFalse(service.isPlaying());
	}

	@Test
	public void sleepTimerOffCancelsIt() {
		click(R.id.main_play_pause);
		chooseTimer(0);
		// Item 4 turns the timer off, so playback is still going 16 minutes later.
		chooseTimer(4);
		assertEquals("Sleep timer: off", text(R.id.main_timer_label));
		assertEquals("", service.getCurrentTimerVal());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(16));
		assertTrue(service.isPlaying());
		assertEquals("Sleep timer: off", text(R.id.main_timer_label));
	}

	@Test
	public void eachButtonOpensItsScreen() {
		click(R.id.main_library);
		// The library, queue and settings screens are started for a result, settings with request
		// code 400; the equalizer is started plainly.
		IntentForResult library = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(PlayerPalylistActivity.class.getName(), library.intent.getComponent().getClassName());
		click(R.id.main_queue);
		IntentForResult queue = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(QueuedSongList.class.getName(), queue.intent.getComponent().getClassName());
		click(R.id.main_settings);
		IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(SettingsActivity.class.getName(), settings.intent.getComponent().getClassName());
		assertEquals(400, settings.requestCode);
		click(R.id.main_equalizer);
		assertEquals(PlayerEqualizer.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aListScreenWithNothingSavedChangesNothing() {
		click(R.id.main_library);
		Intent library = shadowOf(activity).getNextStartedActivityForResult().intent;
		// A result that has songIndex but no songList leaves the queue, the song and the paused
		// state as they were.
		shadowOf(activity).receiveResult(library, 200, new Intent().putExtra("songIndex", night));
		AppHarness.idle();
		assertEquals(river, service.getCurrentSongID());
		assertFalse(service.isPlaying());
		assertEquals("River Road", text(R.id.main_title));
	}

	@Test
	public void aColdStartTakesTheSavedThemeAndTheQueueAListSentBeforeTheServiceWasThere() {
		// A new process: MyApp holds its defaults and no service exists when the screen is made.
		app.getSharedPreferences("com.anyplayertrial.savePreff", 0).edit()
				.putInt("com.anyplayer.playerMainThemeCode", 31).commit();
		app.setThemeCodeMain(20);
		AnyplayerMainService.sInstance = null;
		ActivityController<MainActivity> cold = Robolectric.buildActivity(MainActivity.class).create();
		ArrayList<Integer> saved = new ArrayList<Integer>(Arrays.asList(night, morning));
		// The result arrives while no service exists; it must be held and played only once the
		// screen binds, so nothing plays yet.
		cold.get().onActivityResult(200, 200, new Intent().putExtra("songIndex", morning)
				.putExtra("songList", saved).putExtra("songListIndex", 1));
		assertFalse(service.isPlaying());

		// The service's onCreate, then the screen binds to it.
		AnyplayerMainService.sInstance = service;
		service.getAndSetPlayListTheme();
		cold.start().resume();
		AppHarness.idle();
		assertEquals(morning, service.getCurrentSongID());
		assertTrue(service.isPlaying());
		MainActivity shown = cold.get();
		// getThemeResId is called by reflection to read the theme the screen was built with.
		assertEquals(R.style.playList_theme_white, (int) ReflectionHelpers.callInstanceMethod(shown, "getThemeResId"));
		assertEquals(app.getResources().getColor(R.color.actionbar_pink),
				((ColorDrawable) shown.findViewById(R.id.main_separator).getBackground()).getColor());
		assertEquals("Morning Light", ((TextView) shown.findViewById(R.id.main_title)).getText().toString());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theCoverShowsAsTheCoverViewChosen() throws Exception {
		// Night Train's cover is twice as wide as high.
		AppHarness.giveCover(night, 200, 100);
		// Next moves from river to night, so Night Train's cover is shown.
		click(R.id.main_next);

		Drawable square = showCoverView(1).coverView.getDrawable();
		assertEquals(square.getIntrinsicWidth(), square.getIntrinsicHeight());
		Drawable original = showCoverView(2).coverView.getDrawable();
		assertEquals(2 * original.getIntrinsicHeight(), original.getIntrinsicWidth());

		// 3: the player's waveform in the main colour while it plays; silence is the middle line.
		MainActivity main = showCoverView(3);
		click(R.id.main_play_pause);
		ShadowVisualizer visualizer = Shadow.extract(main.visualizer);
		visualizer.setSource(new ShadowVisualizer.VisualizerSource() {
			@Override
			public int getWaveForm(byte[] waveform) {
				// Waveform bytes are unsigned 8-bit, so 128 is zero amplitude and the drawn wave
				// is a flat line through the middle.
				Arrays.fill(waveform, (byte) 128);
				return Visualizer.SUCCESS;
			}
		});
		visualizer.triggerDataCapture();
		Bitmap wave = ((BitmapDrawable) main.coverView.getDrawable()).getBitmap();
		int line = wave.getPixel(wave.getWidth() / 2, wave.getHeight() / 2);
		int blue = app.getResources().getColor(R.color.actionbar_blue);
		assertTrue(Color.alpha(line) > 0);
		// A tolerance of 2 per channel allows for antialiasing along the line.
		assertEquals(Color.red(blue), Color.red(line), 2);
		assertEquals(Color.green(blue), Color.green(line), 2);
		assertEquals(Color.blue(blue), Color.blue(line), 2);
		// A quarter of the way down stays transparent, so only the middle line is drawn.
		assertEquals(Color.TRANSPARENT, wave.getPixel(wave.getWidth() / 2, wave.getHeight() / 4));
		click(R.id.main_play_pause);
		// Pausing playback disables the visualizer, pausing the screen does too, and destroying
		// the screen drops it.
		assertFalse(main.visualizer.getEnabled());
		click(R.id.main_play_pause);
		controller.pause();
		assertFalse(main.visualizer.getEnabled());
		controller.stop().destroy();
		assertNull(main.visualizer);
	}

	/** The cover view chosen in settings, which restart the screen. */
	private MainActivity showCoverView(int code) {
		app.setCoverViewSelection(code);
		// Recreating makes the screen read the new selection, as it does when it returns from
		// settings.
		controller.recreate();
		AppHarness.idle();
		activity = controller.get();
		return (MainActivity) activity;
	}

	@Test
	public void result500StaysOnNowPlaying() {
		click(R.id.main_library);
		// A result of 500 with null data keeps the same activity running and showing the same
		// song.
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, 500, null);
		AppHarness.idle();
		assertTrue(controller.get() == activity);
		assertFalse(activity.isFinishing());
		assertEquals("River Road", text(R.id.main_title));
	}

	private void chooseTimer(int item) {
		click(R.id.main_timer);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(5, shadowOf(dialog).getItems().length);
		shadowOf(dialog).clickOnItem(item);
		AppHarness.idle();
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
		AppHarness.idle();
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private String title(int id) {
		// Index 1 of the song data is the title.
		return service.returnSongData(id)[1];
	}

	private int face() {
		return shadowOf(((ImageButton) activity.findViewById(R.id.main_play_pause)).getDrawable()).getCreatedFromResId();
	}
}

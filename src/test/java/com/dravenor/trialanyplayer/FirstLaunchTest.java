/*
 * These Robolectric tests cover the now-playing screen when nothing has been saved or played. Each
 * test fills the fake media store through AppHarness and wires the service. It then builds
 * MainActivity and drives it by clicking views and idling the main looper. The launch, tab, menu,
 * more and assertList helpers from LibraryTest and SongListsTest open and work the library and
 * queue screens from the intents MainActivity starts. tearDown clears the service's static
 * instance and EQ session id so the next test starts with no service.
 */
package com.dravenor.trialanyplayer;

import static com.dravenor.trialanyplayer.LibraryTest.launch;
import static com.dravenor.trialanyplayer.LibraryTest.tab;
import static com.dravenor.trialanyplayer.SongListsTest.assertList;
import static com.dravenor.trialanyplayer.SongListsTest.menu;
import static com.dravenor.trialanyplayer.SongListsTest.more;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Looper;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior;

import java.time.Duration;
import java.util.Arrays;

/**
 * The now-playing screen on a new install: nothing saved, nothing played yet.
 */
@RunWith(RobolectricTestRunner.class)
public class FirstLaunchTest {

	MyApp app;
	AnyplayerMainService service;
	/**
	 * Kept so a test can pause and stop the screen while another activity covers it, then restart
	 * and resume it.
	 */
	ActivityController<MainActivity> controller;
	MainActivity main;

	@Before
	public void setUp() {
		app = (MyApp) RuntimeEnvironment.getApplication();
		AppHarness.installFakeMedia();
		// Both instruction preferences are committed as true before any screen is built, so every
		// test starts with those flags already set.
		app.getSharedPreferences("com.anyplayertrial.savePreff", 0).edit()
				.putBoolean("com.anyplayer.instructionSettingPage", true)
				.putBoolean("com.anyplayer.instructionPlayListPage", true).commit();
	}

	@After
	public void tearDown() {
		// These statics outlive a test in the same process, so they are reset for each later setUp
		// and start to begin with no service.
		AnyplayerMainService.sInstance = null;
		AnyplayerMainService.previousSessionIDForEQ = -1;
	}

	/** Makes the service over the library there is, then opens the screen. */
	private void start() {
		// The service is wired before the activity is built, so the screen finds it during setup.
		service = AppHarness.wireService().get();
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		// Runs the work posted during setup, so the views show the service's state before any
		// assertion.
		AppHarness.idle();
	}

	@Test
	public void noSongShowsThePlaceholderUntilPlayLoadsOne() throws Exception {
		// 185000 ms is a 3:05 song, the only one in the library.
		AppHarness.addSong("Morning Light", "Ana Reed", "First Steps", 185000);
		start();
		assertEquals("No song is playing", text(R.id.main_title));
		assertEquals(R.drawable.empty_thumnail_mini,
				shadowOf(((ImageView) main.findViewById(R.id.main_cover)).getDrawable()).getCreatedFromResId());

		// With no current song, play-pause must load one from the library; here it can only be
		// Morning Light.
		click(R.id.main_play_pause);
		assertTrue(service.isPlaying());
		assertEquals("Morning Light", text(R.id.main_title));
	}

	@Test
	public void previousAndNextWithAnEmptyLibraryLeaveTheScreenAsItIs() {
		start();
		// as on a phone, a seek on a player that holds no song is an error, not a crash
		shadowOf(service.getMediaPlayer()).setInvalidStateBehavior(InvalidStateBehavior.EMULATE);
		click(R.id.main_previous);
		click(R.id.main_next);
		// -1 is the current id while no song is loaded.
		assertEquals(-1, service.getCurrentSongID());
		assertFalse(service.isPlaying());
		assertEquals("No song is playing", text(R.id.main_title));
	}

	@Test
	public void addToQueueBeforeAnythingPlayedBuildsTheQueuePlayGoesThrough() throws Exception {
		int morning = AppHarness.addSong("Morning Light", "Ana Reed", "First Steps", 185000);
		int night = AppHarness.addSong("Night Train", "The Lanterns", "City Lights", 241000);
		start();
		click(R.id.main_library);
		// The main screen is paused and stopped while the library is in front, as Android would
		// do, so that restart and resume later make it read the queue again.
		controller.pause().stop();
		PlayerPalylistActivity lib = (PlayerPalylistActivity) launch(shadowOf(main).getNextStartedActivity());
		// the songs tab's rows: M, Morning Light, N, Night Train
		menu(more(tab(lib, 0), 3), R.id.song_list_add_queue);
		menu(more(tab(lib, 0), 1), R.id.song_list_add_queue);
		lib.finish();
		controller.restart().resume();
		AppHarness.idle();

		assertEquals(Arrays.asList(night, morning), service.getSongList());
		click(R.id.main_queue);
		assertList((ListActivity) launch(shadowOf(main).getNextStartedActivity()), "Current queue", "Night Train",
				"Morning Light");
		click(R.id.main_play_pause);
		assertTrue(service.isPlaying());
		assertEquals("Night Train", text(R.id.main_title));
		// 242000 ms is Night Train's 241000 ms plus one second, which runs past its end so
		// completion moves on to the next queued song.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(241000 + 1000));
		assertEquals(morning, service.getCurrentSongID());
		assertTrue(service.isPlaying());
	}

	@Test
	public void theQueueScreenWithNoServiceAndNothingSavedShowsNoSong() throws Exception {
		AppHarness.wireService();
		// not up yet when the screen is made; the screen's bind starts it
		AnyplayerMainService.sInstance = null;
		ListActivity queue = (ListActivity) launch(new Intent(app, QueuedSongList.class));
		assertEquals("No song is playing",
				((TextView) queue.findViewById(R.id.searchTab_song_nameCommon)).getText().toString());
	}

	/**
	 * Idling after the click lets the posted updates reach the views before the caller reads them.
	 */
	private void click(int id) {
		main.findViewById(id).performClick();
		AppHarness.idle();
	}

	private String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}
}

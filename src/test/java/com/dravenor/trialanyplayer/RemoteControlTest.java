/*
 * Drives the playback service only through media-button broadcasts, the path a headset or the lock
 * screen uses. It checks the play state, the current song and the metadata held by the service's
 * remote control client. setUp builds a two-song library, queues morning then river, and starts
 * the first, so each test begins with "Morning Light" playing. tearDown resets the service's
 * statics so the next test wires a fresh service.
 */
package com.dravenor.trialanyplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.RemoteControlClient;
import android.os.Bundle;
import android.view.KeyEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class RemoteControlTest {

	private Application app;
	private AnyplayerMainService service;
	private int morning, river;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		AppHarness.installFakeMedia();
		morning = AppHarness.addSong("Morning Light", "Ana Reed", "First Steps", 5000);
		river = AppHarness.addSong("River Road", "The Lanterns", "City Lights", 6000);
		service = AppHarness.wireService().get();
		service.setSongList(new ArrayList<Integer>(Arrays.asList(morning, river)));
		service.setSongByID(morning, 0);
		service.playIt();
		// Idling runs any work queued on the main looper, so playback and the lock-screen metadata
		// are settled before a test reads them.
		AppHarness.idle();
	}

	@After
	public void tearDown() {
		// Both fields are static and outlive this test instance, so they are reset here for the
		// next test.
		AnyplayerMainService.sInstance = null;
		AnyplayerMainService.previousSessionIDForEQ = -1;
	}

	/** Sends the key as the media-button broadcast the system hands to RemoteControlReceiver. */
	private void key(int action, int keyCode) {
		// The explicit class sends the broadcast only to RemoteControlReceiver; idling afterwards
		// lets its work finish before the caller asserts.
		Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON).setClass(app, RemoteControlReceiver.class);
		app.sendBroadcast(intent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, keyCode)));
		AppHarness.idle();
	}

	private void press(int keyCode) {
		// A down event then an up event, as a real button sends them, so the tests hold whichever
		// of the two the receiver acts on.
		key(KeyEvent.ACTION_DOWN, keyCode);
		key(KeyEvent.ACTION_UP, keyCode);
	}

	/** What the lock screen shows: the metadata last applied to the service's remote control client. */
	private String lockScreen(int key) {
		// Both fields are private and read by reflection, so renaming sRemote or mMetadata breaks
		// this helper. The bundle is keyed by the metadata key as a string, and String.valueOf
		// turns a missing entry into "null" and the stored duration 5000 into "5000".
		RemoteControlClient remote = ReflectionHelpers.getField(service, "sRemote");
		Bundle metadata = ReflectionHelpers.getField(remote, "mMetadata");
		return String.valueOf(metadata.get(String.valueOf(key)));
	}

	@Test
	public void keysToggleAndSkipAndTheLockScreenFollows() {
		assertEquals("Morning Light", lockScreen(MediaMetadataRetriever.METADATA_KEY_TITLE));
		assertEquals("Ana Reed", lockScreen(MediaMetadataRetriever.METADATA_KEY_ARTIST));
		assertEquals("First Steps", lockScreen(MediaMetadataRetriever.METADATA_KEY_ALBUM));
		assertEquals("5000", lockScreen(MediaMetadataRetriever.METADATA_KEY_DURATION));

		// Both keys toggle: the first press pauses, the second resumes.
		press(KeyEvent.KEYCODE_HEADSETHOOK);
		assertFalse(service.isPlaying());
		press(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
		assertTrue(service.isPlaying());
		press(KeyEvent.KEYCODE_MEDIA_NEXT);
		assertEquals(river, service.getCurrentSongID());
		assertEquals("River Road", lockScreen(MediaMetadataRetriever.METADATA_KEY_TITLE));
		assertEquals("The Lanterns", lockScreen(MediaMetadataRetriever.METADATA_KEY_ARTIST));
		// Next from river, the last of two, wraps to morning, and Previous from morning wraps back
		// to river; playback stays on throughout.
		press(KeyEvent.KEYCODE_MEDIA_NEXT);
		assertEquals(morning, service.getCurrentSongID());
		press(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
		assertEquals(river, service.getCurrentSongID());
		assertTrue(service.isPlaying());

		// with an empty queue, Previous reloads the whole library as Next does
		service.setSongList(new ArrayList<Integer>());
		// The expected list is the library in the order the songs were added.
		press(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
		assertEquals(Arrays.asList(morning, river), service.getSongList());
	}

	@Test
	public void fastForwardAndRewindMoveThreeSecondsWithinTheTrack() {
		// Pausing first keeps the position still while the looper idles. From 1000, +3000 gives
		// 4000; the next +3000 would be 7000 but stops at the 5000 duration; rewinding gives 2000,
		// then -1000 stops at 0.
		press(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
		service.seekToPositionOnly(1000);
		press(KeyEvent.KEYCODE_MEDIA_FAST_FORWARD);
		assertEquals(4000, service.getMediaPlayer().getCurrentPosition());
		press(KeyEvent.KEYCODE_MEDIA_FAST_FORWARD);
		assertEquals(5000, service.getMediaPlayer().getCurrentPosition());
		press(KeyEvent.KEYCODE_MEDIA_REWIND);
		assertEquals(2000, service.getMediaPlayer().getCurrentPosition());
		press(KeyEvent.KEYCODE_MEDIA_REWIND);
		assertEquals(0, service.getMediaPlayer().getCurrentPosition());
	}
}

/*
 * Robolectric tests that open PlayerEqualizer over a playing AnyplayerMainService and drive it
 * with clicks, spinner selections and synthetic touches. They check the Equalizer and BassBoost
 * effects, the music volume, the toggle drawables and the saved preferences. setUp adds two songs
 * and starts playback, and each test calls open() itself so it can change state first. tearDown
 * resets the service's static fields. Two tests lay out a RotaryKnobView or VerticalSeekBar by
 * hand and drive it without the activity.
 */
package com.dravenor.trialanyplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.dravenor.trialanyplayerCus.MediaPlayerCentral;
import com.dravenor.trialanyplayerwidgets.RotaryKnobView;
import com.dravenor.trialanyplayerwidgets.VerticalSeekBar;
import com.player.anyplayertrial.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * The equalizer screen with a song playing, on the five-band device stand-in (presets Normal,
 * Rock, Pop, Jazz, then Manual; levels -1500..1500, so bar progress = level + 1500).
 */
@RunWith(RobolectricTestRunner.class)
public class EqualizerTest {
	/**
	 * Spinner position of Manual, the fifth entry after the four named presets.
	 */
	static final int MANUAL = 4;

	Context app;
	ServiceController<AnyplayerMainService> serviceController;
	ActivityController<PlayerEqualizer> controller;
	PlayerEqualizer screen;

	@Before
	public void setUp() throws Exception {
		// A spinner reports a selection once, after layout, as on a phone.
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		app = RuntimeEnvironment.getApplication();
		AppHarness.installFakeMedia();
		AppHarness.addSong("Morning Light", "Ana Reed", "First Steps", 185000);
		AppHarness.addSong("River Road", "Ana Reed", "First Steps", 203000);
		app.getSharedPreferences("com.anyplayertrial.savePreff", 0).edit()
				.putBoolean("com.anyplayer.instructionEqualizerPage", true).commit();
		serviceController = AppHarness.wireService();
		serviceController.get().playPause();
		AppHarness.idle();
	}

	@After
	public void tearDown() {
		System.clearProperty("robolectric.useRealSpinnerSelection");
		// Static fields outlive each test's service, so they are reset here;
		// settingsSavedAndAppliedOnPlay does the same before wiring a second service.
		AnyplayerMainService.sInstance = null;
		AnyplayerMainService.previousSessionIDForEQ = -1;
	}

	private void open() {
		// setup() takes the activity through create, start and resume. The idle then lets posted
		// work, such as the spinner's first selection, run before any assertion.
		controller = Robolectric.buildActivity(PlayerEqualizer.class).setup();
		screen = controller.get();
		AppHarness.idle();
	}

	private Equalizer equalizer() {
		// Each call builds a new MediaPlayerCentral; assertions read whatever effect it returns
		// for the app context.
		return new MediaPlayerCentral().getEqualiser(app);
	}

	private BassBoost bass() {
		return new MediaPlayerCentral().getBassBoost(app);
	}

	private void click(int id) {
		screen.findViewById(id).performClick();
		AppHarness.idle();
	}

	private int toggleRes(int id) {
		// Reads the resource the toggle's drawable was created from, which tells on from off.
		return shadowOf(((ImageButton) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private Spinner spinner() {
		return (Spinner) screen.findViewById(R.id.eq_spinner1);
	}

	private static void touch(View v, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// The event uses metastate 0. It is recycled after dispatch because obtain takes it from a
		// shared pool.
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		v.dispatchTouchEvent(event);
		event.recycle();
	}

	/** Drags a finger from y0 to y1 at the view's middle. */
	private static void drag(View v, float y0, float y1) {
		touch(v, MotionEvent.ACTION_DOWN, v.getWidth() / 2f, y0);
		touch(v, MotionEvent.ACTION_MOVE, v.getWidth() / 2f, y1);
		touch(v, MotionEvent.ACTION_UP, v.getWidth() / 2f, y1);
		// Idling after UP lets work posted by listeners finish before the caller asserts.
		AppHarness.idle();
	}

	/**
	 * Turns a knob by touching it at knob angle `from` and moving to `to` (0..300, clockwise;
	 * knob angle 0 lies 30 degrees clockwise from straight down).
	 */
	private static void turn(View knob, int from, int to) {
		touch(knob, MotionEvent.ACTION_DOWN, knobX(knob, from), knobY(knob, from));
		touch(knob, MotionEvent.ACTION_MOVE, knobX(knob, to), knobY(knob, to));
		touch(knob, MotionEvent.ACTION_UP, knobX(knob, to), knobY(knob, to));
		AppHarness.idle();
	}

	private static float knobX(View knob, int angle) {
		// Inverts the knob's marker formula at a third of the width: x = cx - r·sin(angle + 30).
		// The extra half degree keeps the touch inside the intended degree after the knob's (int)
		// cast. For example, angle 150 gives 180.5 degrees, read back as 180 - 30 = 150.
		return (float) (knob.getWidth() / 2.0 - knob.getWidth() / 3.0 * Math.sin(Math.toRadians(angle + 30.5)));
	}

	private static float knobY(View knob, int angle) {
		// Paired with knobX, this puts the touch at angle + 30.5 degrees clockwise from straight
		// down, which the knob's atan2 turns back into the same angle.
		return (float) (knob.getHeight() / 2.0 + knob.getHeight() / 3.0 * Math.cos(Math.toRadians(angle + 30.5)));
	}

	@Test
	public void presetsAndManualBands() {
		open();
		// The preset spinner stays disabled until the equalizer switch is turned on.
		assertFalse(spinner().isEnabled());
		click(R.id.eq_switch1);
		assertTrue(equalizer().getEnabled());
		assertTrue(spinner().isEnabled());
		assertEquals(R.drawable.toggle_on_blue, toggleRes(R.id.eq_switch1));

		// Position 1 is Rock. Its levels are checked on the effect and as bar progress, level +
		// 1500; for example, 500 gives 2000.
		spinner().setSelection(1);
		AppHarness.idle();
		short[] rock = { 500, 300, -100, 300, 500 };
		for (short band = 0; band < 5; band++) {
			assertEquals(rock[band], equalizer().getBandLevel(band));
			assertEquals(rock[band] + 1500, screen.EQbar[band].getProgress());
		}

		// Dragging band 0 to the top sets it to the top level and switches to Manual; the others
		// keep the preset's levels.
		VerticalSeekBar bar = screen.EQbar[0];
		// The drag runs from the middle up to y 0, so the computed progress reaches at least the
		// maximum and is clamped there.
		drag(bar, bar.getHeight() / 2f, 0);
		assertEquals(1500, equalizer().getBandLevel((short) 0));
		assertEquals(MANUAL, spinner().getSelectedItemPosition());
		assertEquals(300, equalizer().getBandLevel((short) 1));
		// 300 + 1500: band 1 keeps Rock's level after the switch to Manual.
		assertEquals(1800, screen.EQbar[1].getProgress());

		click(R.id.eq_switch1);
		assertFalse(equalizer().getEnabled());
		assertFalse(bar.isEnabled());
		assertEquals(R.drawable.toggle_off, toggleRes(R.id.eq_switch1));
	}

	@Test
	public void bassKnobAndToggle() {
		open();
		View knob = screen.findViewById(R.id.rottaryBass);
		assertFalse(bass().getEnabled());
		// Turning switches bass on; each 15 degrees passed is one step of 50.
		turn(knob, 0, 150);
		assertTrue(bass().getEnabled());
		assertEquals(500, bass().getRoundedStrength());
		assertEquals(R.drawable.toggle_on_blue, toggleRes(R.id.button_bass_on));
		// Turning back 90 degrees is six steps down: 500 - 6 × 50 = 200.
		turn(knob, 150, 60);
		assertEquals(200, bass().getRoundedStrength());

		click(R.id.button_bass_on);
		assertFalse(bass().getEnabled());
		assertEquals(R.drawable.toggle_off, toggleRes(R.id.button_bass_on));
	}

	@Test
	public void volumeKnob() {
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 6, 0);
		open();
		View knob = screen.findViewById(R.id.rottaryVol);
		int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Degrees per volume step, using integer division; a maximum of 15, for example, would
		// give 20.
		int sector = 300 / max;
		// clockwise over three step marks: three steps up, then back over two
		turn(knob, 6 * sector, 9 * sector);
		// Starting from 6, three steps up reach 9.
		assertEquals(9, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		turn(knob, 9 * sector, 7 * sector);
		// Anticlockwise over two marks: 9 - 2 = 7.
		assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	/** A phone whose equalizer cannot be made: it answers no parameter. */
	@Implements(Equalizer.class)
	public static class MissingEqualizerShadow extends DeviceEqualizerShadow {
		/**
		 * Throwing on every default-parameter read makes the equalizer fail when the screen builds
		 * it.
		 */
		@Override
		protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
			throw new UnsupportedOperationException();
		}
	}

	@Test
	@Config(shadows = MissingEqualizerShadow.class)
	public void volumeKeysGoToTheActivityWhenTheEqualizerFailsToLoad() {
		open();
		assertEquals(app.getString(R.string.effect_not_load), ShadowToast.getTextOfLatestToast());
		// The key events only have to be dispatched without throwing; nothing is asserted after
		// them.
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
	}

	@Test
	public void settingsSavedAndAppliedOnPlay() {
		open();
		click(R.id.eq_switch1);
		spinner().setSelection(1);
		AppHarness.idle();
		// Rock with band 4 dragged to the top gives levels 500, 300, -100, 300, 1500, saved as
		// progresses 2000:1800:1400:1800:3000.
		drag(screen.EQbar[4], screen.EQbar[4].getHeight() / 2f, 0);
		// 90 degrees is six steps of 50, saved as bass level 300.
		turn(screen.findViewById(R.id.rottaryBass), 0, 90);
		controller.pause();

		SharedPreferences saved = app.getSharedPreferences("com.anyplayer.saveBass", 0);
		assertEquals(MANUAL, saved.getInt("com.anyplayer.equaliserID", -1));
		assertEquals(1, saved.getInt("com.anyplayer.equaliser_switch_status", -1));
		assertEquals("2000:1800:1400:1800:3000", saved.getString("com.anyplayer.equaliser_man_settings", null));
		assertEquals(1, saved.getInt("com.anyplayer.bass_switch_status", -1));
		assertEquals(300, saved.getInt("com.anyplayer.bass_level", -1));
		controller.destroy();

		// The next run: a new player (a new audio session) gets the saved sound on play.
		serviceController.destroy();
		// Reset as tearDown does, before a new service is wired and played.
		AnyplayerMainService.previousSessionIDForEQ = -1;
		serviceController = AppHarness.wireService();
		serviceController.get().playPause();
		// Rock's first four levels, with band 4 at 3000 - 1500 = 1500.
		short[] levels = { 500, 300, -100, 300, 1500 };
		for (short band = 0; band < 5; band++) {
			assertEquals(levels[band], equalizer().getBandLevel(band));
		}
		assertTrue(equalizer().getEnabled());
		assertTrue(bass().getEnabled());
		assertEquals(300, bass().getRoundedStrength());

		// and the screen shows it again
		open();
		assertEquals(MANUAL, spinner().getSelectedItemPosition());
		assertEquals(3000, screen.EQbar[4].getProgress());
		assertEquals(R.drawable.toggle_on_blue, toggleRes(R.id.button_bass_on));
	}

	@Test
	public void knobTurnsClockwiseAsPositive() {
		RotaryKnobView knob = new RotaryKnobView(app, null);
		final List<Integer> directions = new ArrayList<Integer>();
		knob.setKnobListener(new RotaryKnobView.RotaryKnobListener() {
			public void onKnobChanged(int angle, int direction) {
				directions.add(direction);
			}
		});
		FrameLayout parent = new FrameLayout(app);
		parent.addView(knob);
		// Sized by hand to 120 by 120, so knobX and knobY have a width and height to work from.
		parent.layout(0, 0, 120, 120);
		knob.layout(0, 0, 120, 120);
		turn(knob, 0, 90);
		// Turning from 0 to 90 passes marks 1 through 90, one callback each.
		assertEquals(90, directions.size());
		assertTrue(directions.stream().allMatch(d -> d > 0));
		directions.clear();
		turn(knob, 90, 30);
		// Turning from 90 back to 30 passes marks 90 down to 31, which is 60 callbacks.
		assertEquals(60, directions.size());
		assertTrue(directions.stream().allMatch(d -> d < 0));
	}

	@Test
	public void verticalBarTopIsMax() {
		VerticalSeekBar bar = new VerticalSeekBar(app);
		final List<Integer> reported = new ArrayList<Integer>();
		bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				reported.add(progress);
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		bar.setMax(100);
		FrameLayout parent = new FrameLayout(app);
		parent.addView(bar);
		bar.layout(0, 0, 40, 240);
		// DOWN at y 120, the middle, gives 50 whenever the left and right padding are equal. The
		// move to y 0 then clamps at 100.
		drag(bar, 120, 0);
		assertEquals(100, bar.getProgress());
		drag(bar, 0, 240);
		assertEquals(0, bar.getProgress());
		// The second drag's DOWN at y 0 changes nothing because the bar is already at 100. Its
		// move to 240 clamps to 0, and neither UP reports a change, hence 50, 100, 0.
		assertEquals(List.of(50, 100, 0), reported);
	}
}

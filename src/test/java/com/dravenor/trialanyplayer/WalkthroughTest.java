/*
 * Walks each screen's first-visit walkthrough to its end. setUp gives the fake media library one
 * song and binds the player service; open builds a screen, showcase finds the showing walkthrough,
 * next presses its button and fadeOut runs what falls due within two seconds. Each test counts
 * presses to the last step, checks when the seen-flag reaches preferences, and reopens the screen
 * to find none.
 */
package com.dravenor.trialanyplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.player.anyplayertrial.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.time.Duration;

/**
 * The walkthroughs of a first visit: each shows, steps on with its button, hides at the end and
 * keeps its seen-flag, so the next visit shows none.
 */
@RunWith(RobolectricTestRunner.class)
public class WalkthroughTest {
	SharedPreferences prefs;

	@Before
	public void setUp() throws Exception {
		// A spinner reports a selection once, after layout, as on a phone.
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		prefs = RuntimeEnvironment.getApplication().getSharedPreferences("com.anyplayertrial.savePreff", 0);
		// Order matters: the media provider must exist before addSong inserts into it, and the
		// song is in the library before wireService creates the service.
		AppHarness.installFakeMedia();
		AppHarness.addSong("Morning Light", "Ana Reed", "First Steps", 185000);
		AppHarness.wireService();
	}

	@After
	public void tearDown() {
		// Robolectric keeps static fields between tests, so the service singleton and the
		// equalizer session id are reset here.
		System.clearProperty("robolectric.useRealSpinnerSelection");
		AnyplayerMainService.sInstance = null;
		AnyplayerMainService.previousSessionIDForEQ = -1;
	}

	/**
	 * The idle runs what the start-up posted, so a walkthrough posted to the looper is on screen
	 * before the search.
	 */
	private static <T extends Activity> T open(Class<T> screen) {
		T activity = Robolectric.buildActivity(screen).setup().get();
		AppHarness.idle();
		return activity;
	}

	/** The walkthrough shown on the screen, or null. */
	private static ShowcaseView showcase(View view) {
		// Depth-first in child order; a ShowcaseView is checked before the ViewGroup case, so one
		// not showing ends its branch with null and its children are not searched.
		if (view instanceof ShowcaseView) {
			return ((ShowcaseView) view).isShowing() ? (ShowcaseView) view : null;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				ShowcaseView found = showcase(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static ShowcaseView showcase(Activity activity) {
		return showcase(activity.getWindow().getDecorView());
	}

	/** Presses the walkthrough's button `times` times; returns the button's last text. */
	private static String next(ShowcaseView walkthrough, int times) {
		// With times 0 nothing is pressed; draining after each press lets the step change land
		// before the next press.
		Button button = (Button) walkthrough.findViewById(R.id.showcase_button);
		for (int i = 0; i < times; i++) {
			button.performClick();
			AppHarness.idle();
		}
		return button.getText().toString();
	}

	private static void fadeOut() {
		// Moves the paused main looper's clock on 2 s, running every task due by then.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	@Test
	public void settingsWalkthrough() {
		Activity settings = open(SettingsActivity.class);
		ShowcaseView walkthrough = showcase(settings);
		assertNotNull(walkthrough);
		// Settings writes its flag at the first press; the button reads got-it after three
		// presses, and the fourth, plus fadeOut, hides the walkthrough.
		next(walkthrough, 1);
		// seen from its first step on
		assertTrue(prefs.getBoolean("com.anyplayer.instructionSettingPage", false));
		assertEquals(settings.getString(R.string.instruction_gotit), next(walkthrough, 2));
		next(walkthrough, 1);
		fadeOut();
		assertFalse(walkthrough.isShowing());
		assertFalse(settings.isFinishing());
		assertNull(showcase(open(SettingsActivity.class)));
	}

	@Test
	public void libraryFirstVisitOpensSettingsAndShowsItsWalkthrough() {
		PlayerPalylistActivity library = open(PlayerPalylistActivity.class);
		// On its first visit the library also starts the settings screen for a result, request
		// code 100, while its own walkthrough shows.
		IntentForResult settings = shadowOf(library).getNextStartedActivityForResult();
		assertEquals(SettingsActivity.class.getName(), settings.intent.getComponent().getClassName());
		assertEquals(100, settings.requestCode);

		ShowcaseView walkthrough = showcase(library);
		assertNotNull(walkthrough);
		next(walkthrough, 2);
		assertEquals(1, library.mViewPager.getCurrentItem());
		// the third step shows the playlists tab and its add button
		next(walkthrough, 1);
		fadeOut();
		assertEquals(2, library.mViewPager.getCurrentItem());
		View add = library.findViewById(R.id.tab1ImageButton1);
		int[] at = new int[2];
		add.getLocationInWindow(at);
		// The showcase centre is the add button's centre in window coordinates, with integer
		// halves: a 48-pixel-wide button at x 300 gives 324.
		assertEquals(at[0] + add.getWidth() / 2, walkthrough.getShowcaseX());
		assertEquals(at[1] + add.getHeight() / 2, walkthrough.getShowcaseY());
		assertEquals(library.getString(R.string.instruction_gotit), next(walkthrough, 1));
		// Unlike settings, the library sets its flag only when the last step is pressed, so it is
		// still false at got-it.
		assertFalse(prefs.getBoolean("com.anyplayer.instructionPlayListPage", false));
		next(walkthrough, 1);
		fadeOut();
		assertFalse(walkthrough.isShowing());
		assertTrue(prefs.getBoolean("com.anyplayer.instructionPlayListPage", false));
		assertNull(showcase(open(PlayerPalylistActivity.class)));
	}

	@Test
	public void equalizerWalkthrough() {
		Activity equalizer = open(PlayerEqualizer.class);
		ShowcaseView walkthrough = showcase(equalizer);
		assertNotNull(walkthrough);
		assertEquals(equalizer.getString(R.string.instruction_gotit), next(walkthrough, 2));
		assertFalse(prefs.getBoolean("com.anyplayer.instructionEqualizerPage", false));
		next(walkthrough, 1);
		fadeOut();
		assertFalse(walkthrough.isShowing());
		assertTrue(prefs.getBoolean("com.anyplayer.instructionEqualizerPage", false));
		assertNull(showcase(open(PlayerEqualizer.class)));
	}
}

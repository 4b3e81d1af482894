/*
 * Checks the three home-screen widgets against the player service. placeAll creates one widget per
 * provider with its layout, keeping the ids in the same index order as WIDGETS and LAYOUTS; view
 * and text read the host view of widget i, and click presses a widget view and hands the started
 * service intent to the service under test. WidgetHostShadow makes provider-wide updates reach the
 * placed widgets.
 */
package com.dravenor.trialanyplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.player.anyplayertrial.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = WidgetHostShadow.class)
public class WidgetsTest {

	private static final List<Class<? extends AppWidgetProvider>> WIDGETS = Arrays.asList(
			WidgetTwoTwo.class, WidgetFourLong.class, WidgetFourFour.class);
	private static final int[] LAYOUTS = { R.layout.widget_two_two, R.layout.widget_four_long,
			R.layout.widget_four_four };

	private Application app;
	private ShadowAppWidgetManager widgets;
	private int[] ids = new int[3];

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		AppHarness.installFakeMedia();
		widgets = shadowOf(AppWidgetManager.getInstance(app));
	}

	@After
	public void tearDown() {
		AnyplayerMainService.sInstance = null;
		AnyplayerMainService.previousSessionIDForEQ = -1;
	}

	/** Places the three widgets on the home screen; the host calls each one's onUpdate. */
	private void placeAll() {
		for (int i = 0; i < 3; i++) {
			ids[i] = widgets.createWidget(WIDGETS.get(i), LAYOUTS[i]);
		}
		AppHarness.idle();
	}

	private View view(int i, int viewId) {
		return widgets.getViewFor(ids[i]).findViewById(viewId);
	}

	private String text(int i, int viewId) {
		return ((TextView) view(i, viewId)).getText().toString();
	}

	/**
	 * Robolectric only records the service start that the widget's click fires, so the recorded
	 * intent is fed to the existing service's onStartCommand (flags 0, start id 1) and the looper
	 * is drained before the checks.
	 */
	private void click(int i, int viewId, AnyplayerMainService service) {
		view(i, viewId).performClick();
		service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
		AppHarness.idle();
	}

	private boolean showsPlaceholder(int i) {
		// Compares the resource the shown drawable was made from; a drawable not made from a
		// resource does not match.
		return shadowOf(((ImageView) view(i, R.id.cover)).getDrawable()).getCreatedFromResId()
				== R.drawable.empty_thumnail_mini;
	}

	@Test
	public void widgetsShowThePlayingSongAndTheirButtonsDriveTheService() throws Exception {
		int morning = AppHarness.addSong("Morning Light", "Ana Reed", "First Steps", 5000);
		int river = AppHarness.addSong("River Road", "The Lanterns", "City Lights", 6000);
		// Only the first song gets a cover, an 8 by 8 picture, so the second shows the
		// placeholder.
		AppHarness.giveCover(morning, 8, 8);
		AnyplayerMainService service = AppHarness.wireService().get();
		service.setSongList(new ArrayList<Integer>(Arrays.asList(morning, river)));
		service.setSongByID(morning, 0);
		service.playIt();
		// Placed after play starts, so each widget's first onUpdate finds the song playing.
		placeAll();

		for (int i = 0; i < 3; i++) {
			assertEquals("Morning Light", text(i, R.id.title));
			assertEquals("Ana Reed", text(i, R.id.artist));
			assertFalse(showsPlaceholder(i));
			assertEquals(R.drawable.pause_white, shadowOf(((ImageView) view(i, R.id.play_pause))
					.getDrawable()).getCreatedFromResId());
		}
		// Only the four-by-four layout, index 2, is checked for the album.
		assertEquals("First Steps", text(2, R.id.album));

		// Each pass ends back on the first song and playing, so every widget starts from the same
		// state.
		for (int i = 0; i < 3; i++) {
			click(i, R.id.next, service);
			assertEquals(river, service.getCurrentSongID());
			assertEquals("River Road", text(i, R.id.title));
			assertTrue(showsPlaceholder(i));
			click(i, R.id.previous, service);
			assertEquals(morning, service.getCurrentSongID());
			click(i, R.id.play_pause, service);
			assertFalse(service.isPlaying());
			// Pausing makes the service stop itself, which Robolectric records on its shadow.
			assertTrue(shadowOf(service).isStoppedBySelf());
			click(i, R.id.play_pause, service);
			assertTrue(service.isPlaying());

			view(i, R.id.text_layout).performClick();
			assertEquals(MainActivity.class.getName(),
					shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void withAnEmptyLibraryTheyShowNoSongsAndNoButtons() {
		// No songs are added, so the service starts on an empty library.
		AppHarness.wireService();
		placeAll();

		for (int i = 0; i < 3; i++) {
			assertEquals(app.getString(R.string.no_songs), text(i, R.id.artist));
			assertEquals(View.GONE, view(i, R.id.play_pause).getVisibility());
			assertEquals(View.GONE, view(i, R.id.title).getVisibility());
		}
	}

	@Test
	public void withoutTheServiceTheyShowTheAppNameOrTheSavedSong() throws Exception {
		int river = AppHarness.addSong("River Road", "The Lanterns", "City Lights", 6000);
		// No service is created here and tearDown of each test clears the singleton, so the
		// widgets draw without one.
		placeAll();
		for (int i = 0; i < 3; i++) {
			assertEquals(app.getString(R.string.app_name), text(i, R.id.artist));
			assertEquals(View.VISIBLE, view(i, R.id.play_pause).getVisibility());
		}

		// commit writes synchronously, so the onUpdate calls below read the saved song id.
		app.getSharedPreferences("com.anyplayertrial.savePreff", Context.MODE_PRIVATE).edit()
				.putInt("com.anyplayer.songId", river).commit();
		for (int i = 0; i < 3; i++) {
			// onUpdate is called directly, as the host would, for one widget at a time.
			widgets.getAppWidgetProviderFor(ids[i]).onUpdate(app, AppWidgetManager.getInstance(app),
					new int[] { ids[i] });
			AppHarness.idle();
			assertEquals("River Road", text(i, R.id.title));
			assertEquals("The Lanterns", text(i, R.id.artist));
		}
	}
}

/*
 * Seeds a three-song library with a genre and a playlist, starts the service, and walks from the
 * launcher screen through button clicks and every library tab, handing each started intent to
 * show. show lays out, checks and screenshots each screen and adds its simple class name to shown.
 * The final assertion compares that set with fifteen expected classes, so a screen that no longer
 * opens, or an extra one reached through show, fails the test. Layout inflation runs last, on the
 * main screen's context.
 */
package com.dravenor.trialanyplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.RemoteViews;

import com.player.anyplayertrial.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Every screen opened once, the way the app opens it, with a small library playing; and every
 * layout of the app inflated (notifications and widgets as RemoteViews). Screens are written to
 * target/screenshots/screen-*.png, layouts to layout-*.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreensTest {
	/**
	 * A set, so a screen class opened more than once counts once; JUnit gives each test a new
	 * instance, so it starts empty.
	 */
	final Set<String> shown = new HashSet<String>();

	@After
	public void tearDown() {
		AnyplayerMainService.sInstance = null;
		AnyplayerMainService.previousSessionIDForEQ = -1;
	}

	/** Opens the screen the intent names, checks it lays out views and writes its screenshot. */
	private Activity show(Intent intent, String name) throws Exception {
		// The class comes from the intent's component, so the intent must be explicit; a null
		// intent from a click that started nothing throws here.
		Activity screen = Robolectric.buildActivity(
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
				.setup().get();
		AppHarness.idle();
		// The first child of the content frame is the screen's own root; it must have a size and
		// more than one visible laid-out view, so a blank screen fails under its name.
		View content = ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(name, content.getWidth() > 0 && content.getHeight() > 0 && visibleViews(content) > 1);
		if (screen instanceof ListActivity) {
			assertTrue(name + " rows", ((ListActivity) screen).getListView().getChildCount() > 0);
		}
		AppHarness.screenshot(screen.getWindow().getDecorView(), "screen-" + name);
		shown.add(screen.getClass().getSimpleName());
		return screen;
	}

	private static int visibleViews(View view) {
		// A view counts if it is VISIBLE and has a width after layout, summed over the whole tree:
		// a laid-out root with two such children and one GONE child gives 3.
		int count = (view.getVisibility() == View.VISIBLE && view.getWidth() > 0) ? 1 : 0;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				count += visibleViews(((ViewGroup) view).getChildAt(i));
			}
		}
		return count;
	}

	private static Intent clicked(Activity screen, View view) {
		view.performClick();
		AppHarness.idle();
		// The shadow hands out started intents in order and removes each one it returns, so this
		// is the intent the click started, or null if none.
		return shadowOf(screen).getNextStartedActivity();
	}

	@Test
	public void everyScreenAndLayoutShows() throws Exception {
		MyApp app = (MyApp) RuntimeEnvironment.getApplication();
		app.getSharedPreferences("com.anyplayertrial.savePreff", 0).edit()
				.putBoolean("com.anyplayer.instructionSettingPage", true)
				.putBoolean("com.anyplayer.instructionPlayListPage", true)
				.putBoolean("com.anyplayer.instructionEqualizerPage", true).commit();
		AppHarness.installFakeMedia();
		int morning = AppHarness.addSong("Morning Light", "Ana Reed", "First Steps", 185000);
		int river = AppHarness.addSong("River Road", "Ana Reed", "First Steps", 203000);
		AppHarness.addSong("Night Train", "The Lanterns", "City Lights", 241000);
		AppHarness.addGenre("Folk", morning, river);
		Utilities util = new Utilities();
		util.writePlaylist(app, "Road Trip", new ArrayList<String>(Arrays.asList(morning + "", river + "")), false);
		AppHarness.wireService().get().playPause();

		// The package manager's launch intent names the launcher screen, as a home-screen tap
		// would open it.
		Activity main = show(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), "main");
		show(clicked(main, main.findViewById(R.id.main_equalizer)), "equalizer");
		show(clicked(main, main.findViewById(R.id.main_settings)), "settings");
		util.songAddToPlaylist(main, morning);
		// Earlier clicks already took their intents, so the next one is the screen
		// songAddToPlaylist started.
		show(shadowOf(main).getNextStartedActivity(), "add-to-playlist");
		show(new Intent(app, PurchaseActivity.class), "purchase");

		PlayerPalylistActivity library = (PlayerPalylistActivity) show(
				clicked(main, main.findViewById(R.id.main_library)), "library");
		show(clicked(library, library.findViewById(R.id.searchTab_button_search)), "search");
		// each tab, and the song list its first row opens (the playlists tab: the user's playlist)
		for (int page = 5; page >= 0; page--) {
			library.setCurrentTab(page);
			// One second of looper time runs work posted with a delay after the tab change, before
			// the screenshot and the row check.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			AppHarness.screenshot(library.getWindow().getDecorView(), "screen-library-tab" + page);
			// FragmentPagerAdapter tags each page's fragment as "android:switcher:<pager
			// id>:<position>", so this finds the tab for this page.
			Fragment tab = library.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + page);
			// Each tab must be a ListFragment or hold a GridView with id gridview; any other tab
			// fails with an exception here.
			AbsListView rows = (tab instanceof ListFragment) ? ((ListFragment) tab).getListView()
					: (GridView) tab.getView().findViewById(R.id.gridview);
			assertTrue(tab.getClass().getSimpleName(), rows.getChildCount() > 0);
			// past the three fixed playlists, past the songs' first letter row
			rows.performItemClick(null, (tab instanceof Tab1) ? 3 : (tab instanceof Tab2) ? 1 : 0, 0);
			AppHarness.idle();
			if (tab instanceof Tab2) {
				// a song picked in the library plays and fills the queue
				show(clicked(main, main.findViewById(R.id.main_queue)), "queue");
				// continue skips the list-screen step for Tab2, whose click is checked through the
				// queue screen instead.
				continue;
			}
			show(shadowOf(library).getNextStartedActivity(), "list-" + tab.getClass().getSimpleName());
			if (tab instanceof Tab1) {
				show(clicked(library, tab.getView().findViewById(R.id.tab1CreateNew)), "create-playlist");
				Intent edit = new Intent(app, PlaylistEdit.class);
				// The ID is column 0 of Tab1's cursor at whatever row it stands on now; the name
				// matches the playlist written at the start.
				edit.putExtra(Tab1.SELECTED_PLAYLIST_ID, ((Tab1) tab).cursor.getString(0));
				edit.putExtra(Tab1.SELECTED_PLAYLIST_NAME, "Road Trip");
				show(edit, "playlist-edit");
			}
		}
		assertEquals(new HashSet<String>(Arrays.asList("MainActivity", "QueuedSongList", "PlayerEqualizer",
				"SettingsActivity", "AddToPlaylist", "PurchaseActivity", "PlayerPalylistActivity", "SearchActivity",
				"PlaylistSongList", "FolderSongList", "AlbumSongList", "ArtistSongList", "GenresSongList",
				"CreatePlayList", "PlaylistEdit")), shown);

		inflateEveryLayout(main);
	}

	/** Notification and widget layouts go through RemoteViews, as the service and widgets use them. */
	private void inflateEveryLayout(Activity context) throws IOException {
		// The path is relative to the working directory, so the test must run from the module
		// folder; if the folder is missing, listFiles returns null and files.length throws before
		// the assertion.
		File[] files = new File("src/main/res/layout").listFiles();
		assertTrue(files.length > 0);
		for (File file : files) {
			String name = file.getName().replace(".xml", "");
			int id = context.getResources().getIdentifier(name, "layout", context.getPackageName());
			FrameLayout parent = new FrameLayout(context);
			View view;
			if (name.startsWith("widget_") || name.contains("notification")) {
				view = new RemoteViews(context.getPackageName(), id).apply(context, parent);
			} else {
				// attachToRoot false lets the parent supply layout params without adding the view
				// to it.
				view = LayoutInflater.from(context).inflate(id, parent, false);
			}
			assertNotNull(name, view);
			// Measuring exactly 320 by 480 and laying out at the origin gives every layout the
			// same size, whatever its own dimensions ask for.
			view.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
			view.layout(0, 0, 320, 480);
			AppHarness.screenshot(view, "layout-" + name);
		}
	}
}

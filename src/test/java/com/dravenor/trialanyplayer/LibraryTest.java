/*
 * These tests open the library screen and check what each of its six tabs lists, how a pick in a
 * tab or in a list a tab opens returns, and how search filters. setUp adds five songs on three
 * albums by two artists and puts Morning Light and River Road in a Folk genre. It then stores the
 * instruction flags and wires the service. A pick ends the screen with result code 200 and the
 * extras songIndex, songList and songListIndex, and it writes the queue to the file that
 * Utilities.readFromFile reads. The static helpers library, tab, launch, click, rows, text, type
 * and assertPicked are shared with the other test classes.
 */
package com.dravenor.trialanyplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.player.anyplayertrial.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The library: its six tabs through the real TabHost and ViewPager, a song picked
 * there or in a list a tab opens going back with result 200, and search from the library bar.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

	Application app;
	AnyplayerMainService service;
	/**
	 * Ids that addSong returned for Harbor, Morning Light, River Road, Night Train and Paper Moon.
	 */
	int h, m, r, n, p;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		AppHarness.installFakeMedia();
		h = AppHarness.addSong("Harbor", "Ana Reed", "Solo", 150000);
		m = AppHarness.addSong("Morning Light", "Ana Reed", "First Steps", 185000);
		r = AppHarness.addSong("River Road", "Ana Reed", "First Steps", 203000);
		n = AppHarness.addSong("Night Train", "The Lanterns", "City Lights", 241000);
		p = AppHarness.addSong("Paper Moon", "The Lanterns", "City Lights", 176000);
		AppHarness.addGenre("Folk", m, r);
		app.getSharedPreferences("com.anyplayertrial.savePreff", 0).edit()
				.putBoolean("com.anyplayer.instructionSettingPage", true)
				.putBoolean("com.anyplayer.instructionPlayListPage", true).commit();
		service = AppHarness.wireService().get();
	}

	@Test
	public void eachTabListsItsRows() throws Exception {
		// Playlist members are passed as id strings, Paper Moon before Morning Light.
		new Utilities().writePlaylist(app, "Road Trip", new ArrayList<String>(Arrays.asList(p + "", m + "")), false);
		new File(app.getCacheDir(), "Music/Solo/Harbor.mp3").delete();
		PlayerPalylistActivity lib = library();

		// The songs tab sorts by title and puts a one-letter header row before each title, so five
		// songs give ten rows.
		assertEquals(Arrays.asList("H", "Harbor", "M", "Morning Light", "N", "Night Train", "P", "Paper Moon", "R",
				"River Road"), rows(tab(lib, 0)));
		assertEquals(Arrays.asList("City Lights", "First Steps", "Solo"), rows(tab(lib, 1)));
		// The three fixed lists come first, then the user playlists.
		assertEquals(Arrays.asList("Recently added", "Most played", "Top rated", "Road Trip"), rows(tab(lib, 2)));
		// Harbor's file is gone, so its folder is not listed
		assertEquals(Arrays.asList("City Lights", "First Steps"), rows(tab(lib, 3)));
		assertEquals(Arrays.asList("Ana Reed", "The Lanterns"), rows(tab(lib, 4)));
		assertEquals(Arrays.asList("Folk"), rows(tab(lib, 5)));
		// tab() leaves the pager on the last tab it tapped.
		assertEquals(5, lib.mViewPager.getCurrentItem());
	}

	@Test
	public void albumViewTwoListsTheAlbumsInRows() throws Exception {
		((MyApp) app).setAlbumViewSelection(2);
		PlayerPalylistActivity lib = library();

		AbsListView albums = tab(lib, 1);
		assertEquals(android.R.id.list, albums.getId());
		assertEquals(Arrays.asList("City Lights", "First Steps", "Solo"), rows(albums));
		// Position 1 of the sorted albums is First Steps.
		click(albums, 1);
		Intent open = shadowOf(lib).getNextStartedActivity();
		assertEquals(AlbumSongList.class.getName(), open.getComponent().getClassName());
		assertEquals("First Steps", open.getStringExtra("com.player.anyplayer.AlbumName"));
	}

	@Test
	public void aSongPickedInTheSongsTabGoesBackWithItsList() throws Exception {
		PlayerPalylistActivity lib = library();

		// Rows are H, Harbor, M, Morning Light, N, Night Train, so position 5 is Night Train. The
		// list passed back drops the headers, so Night Train sits at index 2 of h, m, n, p, r.
		click(tab(lib, 0), 5);

		assertPicked(lib, n, Arrays.asList(h, m, n, p, r), 2);
		List<String> queue = new Utilities().readFromFile(app);
		assertEquals(5, queue.size());
		// A queue line holds id, title, artist and length; 241000 ms is 241 s, shown as 4:01.
		assertEquals(n + "&_&=#Night Train&_&=#The Lanterns&_&=#4:01", queue.get(2));
	}

	@Test
	public void eachTabHandsOnTheSongPickedInTheListItOpens() throws Exception {
		Class<?>[] lists = { AlbumSongList.class, PlaylistSongList.class, FolderSongList.class, ArtistSongList.class,
				GenresSongList.class };
		// Tabs 1 to 5 map to lists[i - 1]; a new library is built each round because the previous
		// one has finished.
		for (int i = 1; i < 6; i++) {
			PlayerPalylistActivity lib = library();
			click(tab(lib, i), 0);
			Intent open = shadowOf(lib).getNextStartedActivity();
			assertEquals(lists[i - 1].getName(), open.getComponent().getClassName());
			SongListCommonClass list = (SongListCommonClass) launch(open);
			click(list.getListView(), 0);

			// Hands the list's result to the library, which must pass on the same intent with code
			// 200 and finish.
			shadowOf(lib).receiveResult(open, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
			assertEquals(200, shadowOf(lib).getResultCode());
			assertSame(shadowOf(list).getResultIntent(), shadowOf(lib).getResultIntent());
			assertTrue(lib.isFinishing());
		}
	}

	@Test
	public void aTabMadeAgainClosesTheCursorItHeld() throws Exception {
		PlayerPalylistActivity lib = library();
		for (int i : new int[] { 1, 2, 4, 5 }) {
			assertRemadeTabClosedItsCursor(lib, i);
		}
		((MyApp) app).setAlbumViewSelection(2);
		// The albums tab in list form is checked on a fresh library after view 2 is chosen.
		assertRemadeTabClosedItsCursor(library(), 1);
	}

	/** Swipes far enough away that the tab's view is dropped, then taps back, so it queries again. */
	private static void assertRemadeTabClosedItsCursor(PlayerPalylistActivity lib, int i) {
		tab(lib, i);
		// FragmentPagerAdapter tags each page "android:switcher:" + pager id + ":" + position,
		// which is how the page is found.
		Fragment page = lib.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + i);
		// The page's private cursor is read by reflection while the first view still holds it.
		Cursor before = ReflectionHelpers.getField(page, "cursor");
		// Low tabs jump to 5 and high tabs jump to 0, at least three pages away, so the pager
		// drops the page's view; tapping the tab again rebuilds it with a new query.
		lib.mViewPager.setCurrentItem(i < 3 ? 5 : 0, false);
		AppHarness.idle();
		tab(lib, i);
		assertTrue("tab " + i, before.isClosed());
	}

	@Test
	public void theLibraryButtonPlaysTheSongPicked() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		AppHarness.idle();
		main.findViewById(R.id.main_library).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		PlayerPalylistActivity lib = (PlayerPalylistActivity) launch(open);

		// Position 3 is Morning Light.
		click(tab(lib, 0), 3);
		// Delivers the library's result to the main screen as Android would.
		shadowOf(main).receiveResult(open, shadowOf(lib).getResultCode(), shadowOf(lib).getResultIntent());
		AppHarness.idle();

		assertEquals(m, service.getCurrentSongID());
		assertTrue(service.isPlaying());
		// The queue is the songs tab's ids without the header rows.
		assertEquals(Arrays.asList(h, m, n, p, r), service.getSongList());
		assertEquals("Morning Light", ((TextView) main.findViewById(R.id.main_title)).getText().toString());
	}

	@Test
	public void searchFiltersByTitleArtistAndAlbumAndPlaysThePick() throws Exception {
		PlayerPalylistActivity lib = library();
		lib.findViewById(R.id.searchTab_button_search).performClick();
		Intent open = shadowOf(lib).getNextStartedActivity();
		SearchActivity search = (SearchActivity) launch(open);
		AdapterView<?> list = search.findViewById(R.id.list_view);
		// Search lists all five titles with no header rows.
		assertEquals(Arrays.asList("Harbor", "Morning Light", "Night Train", "Paper Moon", "River Road"), rows(list));

		// Matching ignores case and covers title (MOON), artist (ana) and album (steps); the empty
		// string brings back all five.
		assertEquals(Arrays.asList("Paper Moon"), type(search, "MOON"));
		assertEquals(Arrays.asList("Harbor", "Morning Light", "River Road"), type(search, "ana"));
		assertEquals(Arrays.asList("Morning Light", "River Road"), type(search, "steps"));
		assertEquals(Arrays.asList(), type(search, "nothing"));
		assertEquals(5, type(search, "").size());
		type(search, "steps");
		// After the steps filter, position 1 is River Road, and the returned list holds only the
		// shown song, so r is at index 0.
		click(list, 1);

		assertPicked(search, r, Arrays.asList(r), 0);
		// 203000 ms is 203 s, shown as 3:23.
		assertEquals(Arrays.asList(r + "&_&=#River Road&_&=#Ana Reed&_&=#3:23"), new Utilities().readFromFile(app));
		shadowOf(lib).receiveResult(open, 200, shadowOf(search).getResultIntent());
		assertPicked(lib, r, Arrays.asList(r), 0);
	}

	static PlayerPalylistActivity library() {
		// setup() runs create, start and resume; the idle lets the tab queries and posted work
		// finish.
		PlayerPalylistActivity lib = Robolectric.buildActivity(PlayerPalylistActivity.class).setup().get();
		AppHarness.idle();
		return lib;
	}

	/** Taps the tab's indicator and returns the list (or grid) of the page shown. */
	static AbsListView tab(PlayerPalylistActivity lib, int i) {
		lib.mTabHost.getTabWidget().getChildTabViewAt(i).performClick();
		AppHarness.idle();
		assertEquals(i, lib.mViewPager.getCurrentItem());
		Fragment page = lib.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + i);
		View list = page.getView().findViewById(android.R.id.list);
		// When the page has no android.R.id.list, as the grid album view does, the grid is
		// returned.
		return (AbsListView) (list != null ? list : page.getView().findViewById(R.id.gridview));
	}

	static Activity launch(Intent intent) throws Exception {
		// Builds whatever activity class the intent names, passes it the intent, and runs it
		// through full setup.
		Activity activity = Robolectric.buildActivity(
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
		AppHarness.idle();
		return activity;
	}

	static void click(AdapterView<?> list, int position) {
		// The child index is shifted by the first visible position; the position is also passed as
		// the row id.
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
		AppHarness.idle();
	}

	/** The first text of each row as the list's adapter draws it. */
	static List<String> rows(AdapterView<?> list) {
		List<String> rows = new ArrayList<String>();
		// getView with a null convert view builds a fresh row for every adapter position, so rows
		// off screen are included too.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			rows.add(text(list.getAdapter().getView(i, null, list)));
		}
		return rows;
	}

	/**
	 * Returns the first TextView's text found depth-first, or null when the view holds none.
	 */
	static String text(View view) {
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString();
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			String text = text(((ViewGroup) view).getChildAt(i));
			if (text != null) {
				return text;
			}
		}
		return null;
	}

	/** Types into the search box and waits for the filter to publish. */
	static List<String> type(SearchActivity search, String text) throws Exception {
		AdapterView<?> list = search.findViewById(R.id.list_view);
		// An array so the anonymous observer can set the flag.
		final boolean[] published = { false };
		DataSetObserver observer = new DataSetObserver() {
			@Override
			public void onChanged() {
				published[0] = true;
			}

			@Override
			public void onInvalidated() {
				published[0] = true;
			}
		};
		list.getAdapter().registerDataSetObserver(observer);
		((EditText) search.findViewById(R.id.inputSearch)).setText(text);
		// Filtering publishes its results through the main looper, so this sleeps and idles up to
		// 500 times, about a second, until the adapter reports a change.
		for (int i = 0; i < 500 && !published[0]; i++) {
			Thread.sleep(2);
			AppHarness.idle();
		}
		// Unregistered so that the next type call starts with no old observer.
		list.getAdapter().unregisterDataSetObserver(observer);
		return rows(list);
	}

	/**
	 * The screen must end with code 200, the song id, the list it was picked from and its index in
	 * that list, and it must be finishing.
	 */
	static void assertPicked(Activity screen, int song, List<Integer> list, int index) {
		Intent result = shadowOf(screen).getResultIntent();
		assertEquals(200, shadowOf(screen).getResultCode());
		assertEquals(song, result.getIntExtra("songIndex", -1));
		assertEquals(list, result.getSerializableExtra("songList"));
		assertEquals(index, result.getIntExtra("songListIndex", -1));
		assertTrue(screen.isFinishing());
	}
}

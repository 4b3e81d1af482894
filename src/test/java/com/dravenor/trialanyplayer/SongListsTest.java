/*
 * Robolectric tests that seed a fake media store with five songs, a genre, a playlist, play and
 * rating counts and a one-song saved queue, then check the list screens the library opens and the
 * song menu each list screen offers. A list is reached by clicking a row of a library tab and
 * launching the intent the library started, or by launching the screen directly. assertList
 * compares a screen's header and row titles. songMenu runs a menu's items in a fixed order,
 * checking the song handed back, the queue file read through Utilities, the service's song list
 * and the intents started. The helpers open, assertList, more and menu are static.
 */
package com.dravenor.trialanyplayer;

import static com.dravenor.trialanyplayer.LibraryTest.assertPicked;
import static com.dravenor.trialanyplayer.LibraryTest.click;
import static com.dravenor.trialanyplayer.LibraryTest.launch;
import static com.dravenor.trialanyplayer.LibraryTest.library;
import static com.dravenor.trialanyplayer.LibraryTest.rows;
import static com.dravenor.trialanyplayer.LibraryTest.tab;
import static com.dravenor.trialanyplayer.LibraryTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ListActivity;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.dravenor.mp3Cutting.AnyPlayerCutterActivity;
import com.player.anyplayertrial.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * The song lists the library's tabs open, each opened with the intent its tab sends, and
 * the song menu of every list screen through the rows' "more" button.
 */
@RunWith(RobolectricTestRunner.class)
public class SongListsTest {

	Application app;
	AnyplayerMainService service;
	Utilities util = new Utilities();
	/**
	 * Song id to the path song() builds for it under the cache dir, "Music/<album>/<title>.mp3";
	 * songMenu compares the edit intent's data path against it.
	 */
	Map<Integer, String> files = new HashMap<Integer, String>();
	/**
	 * Ids of the five seeded songs, set in setUp.
	 */
	int h, m, r, n, p;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		AppHarness.installFakeMedia();
		// The last argument becomes DATE_ADDED, so newest first is m (500), p (400), r (300), n
		// (200), h (100), the order the "Recently added" check expects.
		h = song("Harbor", "Ana Reed", "Solo", 150000, 100);
		m = song("Morning Light", "Ana Reed", "First Steps", 185000, 500);
		r = song("River Road", "Ana Reed", "First Steps", 203000, 300);
		n = song("Night Train", "The Lanterns", "City Lights", 241000, 200);
		p = song("Paper Moon", "The Lanterns", "City Lights", 176000, 400);
		// Only m and r get the genre, so the genre list shows just those two.
		AppHarness.addGenre("Folk", m, r);
		// Members are written p then m, the order the "Road Trip" list is expected to show.
		util.writePlaylist(app, "Road Trip", new ArrayList<String>(Arrays.asList(p + "", m + "")), false);
		SQLControls counts = new SQLControls();
		// Table 0 gets r twice and n once, so the "Most played" list is expected to show r before
		// n and nothing else.
		counts.updateLine(app, 0, new String[] { r + "", "River Road", "Ana Reed", "3:23" });
		counts.updateLine(app, 0, new String[] { r + "", "River Road", "Ana Reed", "3:23" });
		counts.updateLine(app, 0, new String[] { n + "", "Night Train", "The Lanterns", "4:01" });
		// Table 1 rows carry a fifth field, 3 for h and 5 for m; the "Top rated" list is expected
		// to show m before h.
		counts.updateLine(app, 1, new String[] { h + "", "Harbor", "Ana Reed", "2:30", "3" });
		counts.updateLine(app, 1, new String[] { m + "", "Morning Light", "Ana Reed", "3:05", "5" });
		// a queue saved by the last session
		app.getSharedPreferences("com.anyplayertrial.savePreff", 0).edit()
				.putBoolean("com.anyplayer.instructionSettingPage", true)
				.putBoolean("com.anyplayer.instructionPlayListPage", true)
				.putInt("com.anyplayer.songId", n).putString("com.anyplayer.songList", n + "").commit();
		// The service is wired only after the saved queue of n is in the preferences.
		service = AppHarness.wireService().get();
	}

	@Test
	public void theAlbumArtistFolderAndGenreTabsOpenTheirSongs() throws Exception {
		// Each call is open(tab, row); the expected header shows what the row opened, for example
		// row 1 of tab 1 is the album "First Steps".
		assertList(open(1, 1), "First Steps", "Morning Light", "River Road");
		assertList(open(4, 0), "Ana Reed", "Harbor", "Morning Light", "River Road");
		assertList(open(3, 0), "City Lights", "Night Train", "Paper Moon");
		assertList(open(5, 0), "Folk", "Morning Light", "River Road");
	}

	@Test
	public void thePlaylistTabOpensItsFixedListsAndUserPlaylists() throws Exception {
		// Five rows ordered by DATE_ADDED from newest to oldest, as seeded in setUp.
		assertList(open(2, 0), "Recently added", "Morning Light", "Paper Moon", "River Road", "Night Train", "Harbor");
		assertList(open(2, 1), "Most played", "River Road", "Night Train");
		assertList(open(2, 2), "Top rated", "Morning Light", "Harbor");
		assertList(open(2, 3), "Road Trip", "Paper Moon", "Morning Light");
	}

	@Test
	public void aSongPickedInAListGoesBackWithTheListFromIt() throws Exception {
		// Row 1 of "First Steps" is River Road, row 0 being Morning Light.
		ListActivity album = open(1, 1);
		click(album.getListView(), 1);

		// The screen hands back r, the album's full list [m, r] and position 1.
		assertPicked(album, r, Arrays.asList(m, r), 1);
		// Each queue line joins id, title, artist and duration with "&_&=#", so picking from the
		// album rewrote the queue file as the album's two songs.
		assertEquals(Arrays.asList(m + "&_&=#Morning Light&_&=#Ana Reed&_&=#3:05",
				r + "&_&=#River Road&_&=#Ana Reed&_&=#3:23"), util.readFromFile(app));
	}

	@Test
	public void theQueueListsTheQueueFileAndLeavesItAsItIs() throws Exception {
		// The queue screen reads the queue file, so two appended ids become its two rows.
		util.appendToFile(app, p);
		util.appendToFile(app, h);
		ListActivity queue = (ListActivity) launch(new Intent(app, QueuedSongList.class));
		assertList(queue, "Current queue", "Paper Moon", "Harbor");

		click(queue.getListView(), 1);
		assertPicked(queue, h, Arrays.asList(p, h), 1);
		// Picking a row keeps the queue file at its two lines rather than rewriting it.
		assertEquals(2, util.readFromFile(app).size());
	}

	@Test
	public void songMenuOfTheSongsTab() throws Exception {
		// The songs tab's full list is h, m, n, p, r, which play all is expected to hand back.
		songMenu(() -> tab(library(), 0), 3, m, Arrays.asList(h, m, n, p, r), R.id.song_list_play,
				R.id.song_list_play_all, R.id.song_list_add_queue, R.id.song_list_add_playlist, R.id.song_list_edit);
	}

	@Test
	public void songMenuOfAnAlbumList() throws Exception {
		songMenu(() -> open(1, 1).getListView(), 1, r, Arrays.asList(m, r), R.id.song_list_play,
				R.id.song_list_play_all, R.id.song_list_add_queue, R.id.song_list_add_playlist, R.id.song_list_edit);
	}

	@Test
	public void songMenuOfAPlaylist() throws Exception {
		songMenu(() -> open(2, 3).getListView(), 1, m, Arrays.asList(p, m), R.id.playlist_in_play,
				R.id.playlist_in_play_all, R.id.playlist_in_add_queue, R.id.playlist_in_add_playlist,
				R.id.playlist_in_edit);
	}

	@Test
	public void songMenuOfTheQueue() throws Exception {
		util.appendToFile(app, p);
		util.appendToFile(app, h);
		util.appendToFile(app, r);
		// The queue menu has no add-to-queue item, hence the 0 in its place.
		songMenu(() -> ((ListActivity) launch(new Intent(app, QueuedSongList.class))).getListView(), 1, h,
				Arrays.asList(p, h, r), R.id.queue_play, R.id.queue_play_all, 0, R.id.queue_add_playlist,
				R.id.queue_edit);
	}

	@Test
	public void songMenuOfSearchResults() throws Exception {
		songMenu(() -> {
			SearchActivity search = (SearchActivity) launch(new Intent(app, SearchActivity.class));
			// Only the two songs by "The Lanterns" are expected, n and p.
			type(search, "lanterns");
			return (AbsListView) search.findViewById(R.id.list_view);
		}, 1, p, Arrays.asList(n, p), R.id.song_list_play, R.id.song_list_play_all, R.id.song_list_add_queue,
				R.id.song_list_add_playlist, R.id.song_list_edit);
	}

	/**
	 * Runs play, play all, add to queue (0: not in this menu), add to playlist and edit, the items
	 * given in that order, on the row of the list the screen shows.
	 */
	private void songMenu(Callable<AbsListView> screen, int row, int song, List<Integer> all, int... items)
			throws Exception {
		// Play and play all each take a freshly opened screen from the callable, so the previous
		// item's result does not carry over.
		AbsListView list = screen.call();
		menu(more(list, row), items[0]);
		// Play hands back only the one song, at position 0.
		assertPicked((Activity) list.getContext(), song, Arrays.asList(song), 0);
		// The queue screen keeps its file as it is, so the queue-file check is skipped there.
		if (!(list.getContext() instanceof QueuedSongList)) {
			assertEquals("[" + song + "]", queueIds().toString());
		}

		list = screen.call();
		menu(more(list, row), items[1]);
		// Play all hands back the whole list with the song's own position, for example [m, r] and
		// 1 for River Road in its album.
		assertPicked((Activity) list.getContext(), song, all, all.indexOf(song));
		if (!(list.getContext() instanceof QueuedSongList)) {
			assertEquals(all.toString(), queueIds().toString());
		}

		// The last three items share this one screen, so screenShown is taken once and each
		// started intent is read from it.
		list = screen.call();
		Activity screenShown = (Activity) list.getContext();
		// Zero marks a menu without add-to-queue.
		if (items[2] != 0) {
			menu(more(list, row), items[2]);
			List<Integer> queue = service.getSongList();
			// The service's list is expected to end in n, the saved session's queue, and then the
			// added song, for example [n, r] for the album list.
			assertEquals(Arrays.asList(n, song), queue.subList(queue.size() - 2, queue.size()));
			List<String> ids = queueIds();
			// The added song is also the last id in the queue file.
			assertEquals(song + "", ids.get(ids.size() - 1));
		}
		menu(more(list, row), items[3]);
		// Add to playlist is expected to start AddToPlaylist with the song id as an int extra; -1
		// is returned if the extra is absent.
		Intent add = shadowOf(screenShown).getNextStartedActivity();
		assertEquals(AddToPlaylist.class.getName(), add.getComponent().getClassName());
		assertEquals(song, add.getIntExtra("com.player.anyplayer.songToPlaylist", -1));

		menu(more(list, row), items[4]);
		// Edit is expected to start the cutter with ACTION_EDIT and the song's file path as data.
		Intent edit = shadowOf(screenShown).getNextStartedActivity();
		assertEquals(AnyPlayerCutterActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals(Intent.ACTION_EDIT, edit.getAction());
		assertEquals(files.get(song), edit.getData().getPath());
	}

	private int song(String title, String artist, String album, int ms, long added) throws Exception {
		// The path put in files must match the album and title passed to addSong.
		int id = AppHarness.addSong(title, artist, album, ms);
		files.put(id, new File(app.getCacheDir(), "Music/" + album + "/" + title + ".mp3").getPath());
		ContentValues values = new ContentValues();
		values.put(MediaStore.Audio.Media.DATE_ADDED, added);
		// The update is keyed by _ID, so only this song's DATE_ADDED changes.
		app.getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values,
				MediaStore.Audio.Media._ID + "=?", new String[] { id + "" });
		return id;
	}

	/** The list a tab's row opens, started with the intent the tab sent. */
	static ListActivity open(int tab, int row) throws Exception {
		PlayerPalylistActivity lib = library();
		// Clicking a tab row makes the library start an activity; the test launches that recorded
		// intent itself.
		click(tab(lib, tab), row);
		return (ListActivity) launch(shadowOf(lib).getNextStartedActivity());
	}

	static void assertList(ListActivity list, String header, String... titles) {
		// Every list screen shows its header in the R.id.tab4Txt1 view.
		assertEquals(header, ((TextView) list.findViewById(R.id.tab4Txt1)).getText().toString());
		assertEquals(Arrays.asList(titles), rows(list.getListView()));
	}

	private List<String> queueIds() {
		List<String> ids = new ArrayList<String>();
		for (String line : util.readFromFile(app)) {
			// The id is the first field of each queue line.
			ids.add(line.split("&_&=#")[0]);
		}
		return ids;
	}

	/** The "more" button at the end of a song row. */
	static View more(AbsListView list, int row) {
		// A list holds child views only for visible rows, so the row index is shifted by the first
		// visible position, for example row 5 with position 3 first visible is child 2.
		ViewGroup view = (ViewGroup) list.getChildAt(row - list.getFirstVisiblePosition());
		// The "more" button is taken to be the row's last child.
		return view.getChildAt(view.getChildCount() - 1);
	}

	/** Opens the context menu (a tap on a "more" button, else a long press) and picks the item. */
	static void menu(View pressed, int item) {
		// An ImageButton opens the menu on a tap; any other view gets a long press.
		if (pressed instanceof ImageButton) {
			pressed.performClick();
		} else {
			pressed.performLongClick();
		}
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(menu.isShowing());
		ListAdapter items = menu.getListView().getAdapter();
		// Every item whose id matches is clicked; with no match nothing is clicked and the
		// caller's later checks fail.
		for (int i = 0; i < items.getCount(); i++) {
			if (((MenuItem) items.getItem(i)).getItemId() == item) {
				shadowOf(menu).clickOnItem(i);
			}
		}
		// Idling runs the work the click queued before the caller checks results.
		AppHarness.idle();
	}
}

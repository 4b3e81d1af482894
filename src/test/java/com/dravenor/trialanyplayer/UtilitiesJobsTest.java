/*
 * Tests of the jobs Utilities performs for the screens: covers, playlists, rating, deleting,
 * sharing and the queue file, each driven through the screen that calls it, plus plain checks of
 * the timer and progress helpers. setUp seeds three songs and wires the player service; tearDown
 * destroys that service controller after each test. Screens are built through launch, which idles
 * once set up, and menu and pickMenuItem open a row's song menu and click one item. album and
 * playlist open a list with the extras its tab sends, and rows reads a list as
 * "title|artist|duration" strings from the adapter's maps.
 */
package com.dravenor.trialanyplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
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
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * The jobs Utilities carries (covers, playlists, rating, delete, queue file, share), each run
 * through the screens that call it, and the rules of its timer and progress helpers.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UtilitiesJobsTest {

	private Application app;
	/**
	 * The controller is kept so tearDown can destroy the service it created.
	 */
	private ServiceController<AnyplayerMainService> player;
	private AnyplayerMainService service;
	/**
	 * Ids of the three seeded songs; morning and river share the album "First Steps".
	 */
	private int morning, river, night;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		AppHarness.installFakeMedia();
		morning = AppHarness.addSong("Morning Light", "Ana Reed", "First Steps", 185000);
		river = AppHarness.addSong("River Road", "Ana Reed", "First Steps", 203000);
		night = AppHarness.addSong("Night Train", "The Lanterns", "City Lights", 241000);
		player = AppHarness.wireService();
		service = player.get();
	}

	@After
	public void tearDown() {
		player.destroy();
	}

	@Test
	public void coverFoundThenReadFromCacheAndPlaceholderWhenNone() throws Exception {
		// A red picture as the album art file of "Night Train".
		File art = AppHarness.giveCover(night, 40, 40);
		// The queue is night then morning, with night at position 0 playing.
		service.setSongList(new ArrayList<Integer>(Arrays.asList(night, morning)));
		service.setSongByID(night, 0);

		MainActivity main = launch(MainActivity.class, null);
		// The picture is 40 by 40, so centre samples pixel (20, 20).
		assertEquals(Color.RED, centre(main.coverView));

		// Without the file the cover comes from the cache; a song with none gets the placeholder.
		assertTrue(art.delete());
		// Next moves to Morning Light, which has no cover file, so the placeholder colour is
		// expected at pixel (12, 12).
		main.findViewById(R.id.main_next).performClick();
		AppHarness.idle();
		int placeholder = app.getResources().getColor(R.color.dark_blue_1);
		assertEquals(placeholder, ((BitmapDrawable) main.coverView.getDrawable()).getBitmap().getPixel(12, 12));
		PlayerPalylistActivity library = launch(PlayerPalylistActivity.class, null);
		assertEquals(placeholder, ((BitmapDrawable) ((ImageView) library.findViewById(R.id.searchTab_thumbnail))
				.getDrawable()).getBitmap().getPixel(12, 12));
		// Previous returns to Night Train, whose red cover is still shown though its file is gone.
		main.findViewById(R.id.main_previous).performClick();
		AppHarness.idle();
		assertEquals(Color.RED, centre(main.coverView));
	}

	@Test
	public void playlistCreatedAppendedAndReplaced() {
		// The queue of "First Steps" saved as a new playlist.
		album(morning).getListView().performItemClick(null, 0, 0);
		// A name of only spaces is expected to create no playlist, so the playlists table stays
		// empty.
		saveQueueAs("  ");
		try (Cursor c = app.getContentResolver().query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, null, null, null, null)) {
			assertEquals(0, c.getCount());
		}
		saveQueueAs("Road Trip");
		assertEquals(Arrays.asList("Morning Light", "River Road"), playlist("Road Trip"));

		// The song menu's "add to playlist" appends through AddToPlaylist.
		AlbumSongList cityLights = album(night);
		// Row 0 of "City Lights" is Night Train.
		menu(cityLights, 0, R.id.song_list_add_playlist);
		AddToPlaylist pick = launch(AddToPlaylist.class, shadowOf(cityLights).getNextStartedActivity());
		// Row 0 is "Road Trip", the only playlist, so Night Train is appended as its third member.
		pick.getListView().performItemClick(null, 0, 0);
		assertEquals(Arrays.asList("Morning Light", "River Road", "Night Train"), playlist("Road Trip"));

		// Saving the queue under the same name replaces the members.
		saveQueueAs("Road Trip");
		assertEquals(Arrays.asList("Morning Light", "River Road"), playlist("Road Trip"));
	}

	@Test
	public void songRatedInDetailsIsListedAsTopRated() {
		// Row 1 of "First Steps" is River Road.
		menu(album(river), 1, R.id.song_list_detail);
		AlertDialog details = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("River Road", text(details, R.id.song_detail_title));
		// 203000 ms is 3 minutes 23 seconds.
		assertEquals("3:23", text(details, R.id.song_detail_duration));
		assertEquals("0", text(details, R.id.song_detail_played));
		((RatingBar) details.findViewById(R.id.song_detail_rating)).setRating(4);

		// Playlist id "-3" opens the "Top rated" list.
		PlaylistSongList topRated = launch(PlaylistSongList.class, new Intent(app, PlaylistSongList.class)
				.putExtra(Tab1.SELECTED_PLAYLIST_ID, "-3").putExtra(Tab1.SELECTED_PLAYLIST_NAME, "Top rated"));
		assertEquals(Arrays.asList("River Road|Ana Reed|3:23"), rows(topRated));
	}

	@Test
	public void songDeletedFromTheSongMenu() {
		File file = new File(app.getCacheDir(), "Music/First Steps/River Road.mp3");
		SQLControls counts = new SQLControls();
		// Play and rating rows are seeded so the test can check that deleting clears both tables.
		counts.updateLine(app, 0, new String[] { "" + river, "River Road", "Ana Reed", "3:23" });
		counts.updateLine(app, 1, new String[] { "" + river, "River Road", "Ana Reed", "3:23", "5" });

		AlbumSongList list = album(river);
		menu(list, 1, R.id.song_list_delete);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHarness.idle();

		// Deleting removes the file, the media store row and both count rows, and the open list
		// refreshes to the one song left.
		assertFalse(file.exists());
		assertEquals(0, count(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "_id=" + river));
		assertEquals(0, counts.numberOfStarts(app, 0, river));
		assertEquals(0, counts.numberOfStarts(app, 1, river));
		assertEquals(Arrays.asList("Morning Light|Ana Reed|3:05"), rows(list));
	}

	@Test
	public void shareSendsAPngWithTitleAndArtist() throws Exception {
		AlbumSongList list = album(night);
		menu(list, 0, R.id.song_list_share);
		Intent chooser = shadowOf(list).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the ACTION_SEND intent under EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/png", send.getType());
		assertEquals("Night Train - The Lanterns", send.getStringExtra(Intent.EXTRA_TEXT));
		BitmapFactory.Options png = new BitmapFactory.Options();
		// Only bounds are decoded, which fills the mime type and size without building a bitmap.
		png.inJustDecodeBounds = true;
		byte[] sent = Files.readAllBytes(Paths.get(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()));
		BitmapFactory.decodeByteArray(sent, 0, sent.length, png);
		assertEquals("image/png", png.outMimeType);
		// The shared image is expected to be square.
		assertEquals(png.outWidth, png.outHeight);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void queueFileRoundTripThroughQueuedSongList() {
		// Playing a song from a list writes the whole list as the queue; the list goes to the
		// service as MainActivity hands it on.
		ListActivity albumList = album(morning);
		// Row 1 is River Road; the result intent carries the album's full list under "songList".
		albumList.getListView().performItemClick(null, 1, 1);
		Intent played = shadowOf(albumList).getResultIntent();
		service.setSongList((ArrayList<Integer>) played.getSerializableExtra("songList"));
		assertEquals(Arrays.asList("Morning Light|Ana Reed|3:05", "River Road|Ana Reed|3:23"),
				rows(launch(QueuedSongList.class, null)));

		// "add to queue" appends to it.
		menu(album(night), 0, R.id.song_list_add_queue);
		QueuedSongList queue = launch(QueuedSongList.class, null);
		assertEquals("Night Train|The Lanterns|4:01", rows(queue).get(2));
		// playListID on the queue screen holds the queue's ids in order.
		assertEquals(Arrays.asList(morning, river, night), queue.playListID);

		// Playing one song makes it the whole queue.
		menu(album(night), 0, R.id.song_list_play);
		queue = launch(QueuedSongList.class, null);
		assertEquals(Arrays.asList("Night Train|The Lanterns|4:01"), rows(queue));
		assertEquals(Arrays.asList(night), queue.playListID);
	}

	@Test
	public void timerAndProgressRules() {
		Utilities util = new Utilities();
		// 3599999 ms is 59 min 59.999 s, cut to "59:59"; one more ms reaches an hour, giving
		// "1:00:00".
		assertEquals("59:59", util.milliSecondsToTimer("3599999"));
		assertEquals("1:00:00", util.milliSecondsToTimer("3600000"));
		// The input must be a whole number of milliseconds; "3:05" fails to parse.
		assertThrows(NumberFormatException.class, () -> util.milliSecondsToTimer("3:05"));
		// A total of 0 gives 0 rather than a division by zero.
		assertEquals(0, util.getProgressPercentage(5000, 0));
	}

	// --- helpers ---

	private <T extends Activity> T launch(Class<T> screen, Intent intent) {
		// Without an intent the screen is started with a plain one naming its class.
		if (intent == null) {
			intent = new Intent(app, screen);
		}
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		AppHarness.idle();
		return activity;
	}

	/** The song's album list, opened with the extras the albums tab sends. */
	private AlbumSongList album(int songId) {
		String albumId;
		try (Cursor c = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Audio.Media.ALBUM_ID }, "_id=?",
				new String[] { "" + songId }, null)) {
			// The song must exist, or moveToFirst fails and getString throws.
			c.moveToFirst();
			albumId = c.getString(0);
		}
		// The selection and its single argument filter songs by album id.
		return launch(AlbumSongList.class, new Intent(app, AlbumSongList.class)
				.putExtra("com.player.anyplayer.AlbumID", MediaStore.Audio.Media.ALBUM_ID + "=?")
				.putExtra("com.player.anyplayer.AlbumIDList", new String[] { albumId })
				.putExtra("com.player.anyplayer.AlbumName", "album"));
	}

	/** Presses the row's "more" button and picks the item from the song menu it opens. */
	private void menu(ListActivity screen, int row, int itemId) {
		// The row index is used directly as the child index, so the row must be visible from the
		// top of the list.
		ViewGroup rowView = (ViewGroup) screen.getListView().getChildAt(row);
		rowView.getChildAt(rowView.getChildCount() - 1).performClick();
		pickMenuItem(itemId);
	}

	private void pickMenuItem(int itemId) {
		// Idling first lets the menu dialog appear before it is read.
		AppHarness.idle();
		ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		for (int i = 0; i < items.getAdapter().getCount(); i++) {
			if (((MenuItem) items.getAdapter().getItem(i)).getItemId() == itemId) {
				// Each item whose id matches is clicked through the dialog's own list.
				items.performItemClick(items.getChildAt(i), i, i);
			}
		}
		AppHarness.idle();
	}

	/** The queue screen's save button, the name typed and "save" pressed. */
	private void saveQueueAs(String name) {
		launch(QueuedSongList.class, null).findViewById(R.id.QueueImageSave).performClick();
		AlertDialog save = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) save.findViewById(R.id.save_playlist_name)).setText(name);
		save.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHarness.idle();
	}

	/** The titles of the named playlist, opened as the playlists tab opens it. */
	private List<String> playlist(String name) {
		String id;
		try (Cursor c = app.getContentResolver().query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Audio.Playlists._ID }, "name=?", new String[] { name }, null)) {
			// Exactly one playlist must carry the name; the replace step in
			// playlistCreatedAppendedAndReplaced relies on this.
			assertEquals(1, c.getCount());
			c.moveToFirst();
			id = c.getString(0);
		}
		List<String> titles = new ArrayList<String>();
		for (String row : rows(launch(PlaylistSongList.class, new Intent(app, PlaylistSongList.class)
				.putExtra(Tab1.SELECTED_PLAYLIST_ID, id).putExtra(Tab1.SELECTED_PLAYLIST_NAME, name)))) {
			// The title is the text before the first '|'.
			titles.add(row.substring(0, row.indexOf('|')));
		}
		return titles;
	}

	private int count(Uri uri, String where) {
		try (Cursor c = app.getContentResolver().query(uri, null, where, null, null)) {
			return c.getCount();
		}
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	private static int centre(ImageView view) {
		Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
		// For a 40 by 40 bitmap this samples pixel (20, 20).
		return shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
	}

	/** The list's rows as "title|artist|duration". */
	@SuppressWarnings("unchecked")
	private List<String> rows(ListActivity screen) {
		List<String> rows = new ArrayList<String>();
		ListAdapter adapter = screen.getListAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each adapter item is a map keyed by song_title, song_artist and song_duration.
			HashMap<String, String> row = (HashMap<String, String>) adapter.getItem(i);
			rows.add(row.get("song_title") + "|" + row.get("song_artist") + "|" + row.get("song_duration"));
		}
		return rows;
	}
}

/*
 * These tests create, edit, rename and delete playlists, and remove songs from them, through the
 * library's playlists tab and the screens it opens. setUp adds five songs and wires the service;
 * some tests then write a user playlist with Utilities before opening the library. The members
 * helper checks the result in the media store: it finds the playlist's id by name, then reads its
 * members' audio ids in play order. The library, tab, rows, launch, menu, more and open helpers
 * come from LibraryTest and SongListsTest.
 */
package com.dravenor.trialanyplayer;

import static com.dravenor.trialanyplayer.LibraryTest.launch;
import static com.dravenor.trialanyplayer.LibraryTest.library;
import static com.dravenor.trialanyplayer.LibraryTest.rows;
import static com.dravenor.trialanyplayer.LibraryTest.tab;
import static com.dravenor.trialanyplayer.SongListsTest.menu;
import static com.dravenor.trialanyplayer.SongListsTest.more;
import static com.dravenor.trialanyplayer.SongListsTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.player.anyplayertrial.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Playlists: create one from ticked songs, edit its members, rename and delete it in the
 * playlists tab, and remove a song from it in its song list.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistEditingTest {

	Application app;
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
		app.getSharedPreferences("com.anyplayertrial.savePreff", 0).edit()
				.putBoolean("com.anyplayer.instructionSettingPage", true)
				.putBoolean("com.anyplayer.instructionPlayListPage", true).commit();
		AppHarness.wireService();
	}

	@Test
	public void createSavesTheTickedSongsAsANewPlaylist() throws Exception {
		PlayerPalylistActivity lib = library();
		AbsListView playlists = tab(lib, 2);
		// The add button on the playlists tab opens the screen that creates a playlist from ticked
		// songs.
		lib.findViewById(R.id.tab1ImageButton1).performClick();
		Intent open = shadowOf(lib).getNextStartedActivity();
		ListActivity create = (ListActivity) launch(open);
		assertEquals(Arrays.asList("Harbor", "Morning Light", "Night Train", "Paper Moon", "River Road"),
				rows(create.getListView()));

		// With nothing ticked, saving only shows a toast.
		create.findViewById(R.id.createNewImageButton1).performClick();
		assertEquals("Select at least one song", ShadowToast.getTextOfLatestToast());
		// Rows are Harbor, Morning Light, Night Train, Paper Moon, River Road. Ticking 3, 1, 4 and
		// 4 again leaves Paper Moon and Morning Light, and they are saved in list order, m then p.
		tick(create.getListView(), 3);
		tick(create.getListView(), 1);
		tick(create.getListView(), 4);
		tick(create.getListView(), 4);
		create.findViewById(R.id.createNewImageButton1).performClick();
		AlertDialog blank = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) blank.findViewById(R.id.save_playlist_name)).setText("  ");
		blank.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertFalse(create.isFinishing());
		create.findViewById(R.id.createNewImageButton1).performClick();
		AlertDialog name = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) name.findViewById(R.id.save_playlist_name)).setText(" Evening ");
		name.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHarness.idle();

		assertEquals(Arrays.asList(m, p), members("Evening"));
		// Code 300 goes back to the library, which refreshes the tab with the new playlist after
		// the three fixed lists.
		assertEquals(300, shadowOf(create).getResultCode());
		assertTrue(create.isFinishing());
		shadowOf(lib).receiveResult(open, 300, shadowOf(create).getResultIntent());
		assertEquals(Arrays.asList("Recently added", "Most played", "Top rated", "Evening"), rows(playlists));
	}

	@Test
	public void editSavesOnlyTheSongsLeftTickedAndAddsThoseChosen() throws Exception {
		new Utilities().writePlaylist(app, "Road Trip", new ArrayList<String>(Arrays.asList(p + "", m + "", h + "")), false);
		AbsListView playlists = tab(library(), 2);
		// Child 3 is Road Trip, the first row after the fixed lists; the edit screen lists its
		// members in play order.
		menu(playlists.getChildAt(3), R.id.playlist_edit);
		Intent open = shadowOf((PlayerPalylistActivity) playlists.getContext()).getNextStartedActivity();
		ListActivity edit = (ListActivity) launch(open);
		assertEquals("Road Trip", ((TextView) edit.findViewById(R.id.editPlaylistNewTxt1)).getText().toString());
		assertEquals(Arrays.asList("Paper Moon", "Morning Light", "Harbor"), rows(edit.getListView()));

		edit.findViewById(R.id.PlaylistAddImageButton1).performClick();
		Intent add = shadowOf(edit).getNextStartedActivity();
		ListActivity create = (ListActivity) launch(add);
		// Row 4 is River Road; it is appended to the playlist at once, before the edit screen gets
		// the result.
		tick(create.getListView(), 4);
		create.findViewById(R.id.createNewImageButton1).performClick();
		assertEquals(Arrays.asList(p, m, h, r), members("Road Trip"));
		shadowOf(edit).receiveResult(add, shadowOf(create).getResultCode(), shadowOf(create).getResultIntent());
		AppHarness.idle();
		assertEquals(Arrays.asList("Paper Moon", "Morning Light", "Harbor", "River Road"), rows(edit.getListView()));

		// Rows start ticked, so tapping row 2 unticks Harbor, and saving keeps p, m, r.
		tick(edit.getListView(), 2);
		edit.findViewById(R.id.editPlaylistImageButton2).performClick();
		assertEquals(Arrays.asList(p, m, r), members("Road Trip"));
		assertTrue(edit.isFinishing());
	}

	@Test
	public void thePlaylistsTabRenamesAndDeletesUserPlaylistsOnly() throws Exception {
		new Utilities().writePlaylist(app, "Road Trip", new ArrayList<String>(Arrays.asList(p + "")), false);
		new Utilities().writePlaylist(app, "Old Songs", new ArrayList<String>(Arrays.asList(h + "")), false);
		AbsListView playlists = tab(library(), 2);

		menu(playlists.getChildAt(3), R.id.playlist_rename);
		AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
		EditText name = (EditText) rename.findViewById(R.id.save_playlist_name);
		assertEquals("Road Trip", name.getText().toString());
		// A blank new name leaves the playlist named Road Trip.
		name.setText(" ");
		rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHarness.idle();
		assertEquals(Arrays.asList(p), members("Road Trip"));
		menu(playlists.getChildAt(3), R.id.playlist_rename);
		rename = (AlertDialog) ShadowDialog.getLatestDialog();
		name = (EditText) rename.findViewById(R.id.save_playlist_name);
		name.setText("Long Drive");
		rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHarness.idle();
		assertEquals(Arrays.asList("Recently added", "Most played", "Top rated", "Long Drive", "Old Songs"),
				rows(playlists));

		// Child 4 is Old Songs; the delete dialog's positive button confirms it.
		menu(playlists.getChildAt(4), R.id.playlist_delete);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHarness.idle();
		assertEquals(Arrays.asList("Recently added", "Most played", "Top rated", "Long Drive"), rows(playlists));
		assertEquals(Arrays.asList(p), members("Long Drive"));

		// A long click on a fixed list (Most played) must not open any new dialog.
		Dialog last = ShadowDialog.getLatestDialog();
		playlists.getChildAt(1).performLongClick();
		assertEquals(last, ShadowDialog.getLatestDialog());
		assertFalse(last.isShowing());
	}

	@Test
	public void aSongIsRemovedFromAUserPlaylistButNotFromTheFixedLists() throws Exception {
		new Utilities().writePlaylist(app, "Road Trip", new ArrayList<String>(Arrays.asList(p + "", m + "")), false);
		// Row 3 of the playlists tab is Road Trip.
		ListActivity trip = open(2, 3);
		// Row 0 is Paper Moon, so only Morning Light is left.
		menu(more(trip.getListView(), 0), R.id.playlist_in_delete_from_playlist);
		assertEquals(Arrays.asList("Morning Light"), rows(trip.getListView()));
		assertEquals(Arrays.asList(m), members("Road Trip"));

		ListActivity recent = open(2, 0);
		// Recently added is a fixed list, so removal shows a toast and all five songs stay.
		menu(more(recent.getListView(), 0), R.id.playlist_in_delete_from_playlist);
		assertEquals("Songs cannot be removed from this list", ShadowToast.getTextOfLatestToast());
		assertEquals(5, recent.getListView().getAdapter().getCount());
	}

	private static void tick(AbsListView list, int row) {
		// Taps the row's checkbox; the child index is shifted by the first visible position.
		list.getChildAt(row - list.getFirstVisiblePosition()).findViewById(R.id.row_select_check).performClick();
	}

	/** The playlist's song ids in play order. */
	private List<Integer> members(String name) {
		List<Integer> ids = new ArrayList<Integer>();
		Cursor playlist = app.getContentResolver().query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Audio.Playlists._ID }, MediaStore.Audio.Playlists.NAME + "=?",
				new String[] { name }, null);
		// Fails when no playlist has that name.
		assertTrue(playlist.moveToFirst());
		// The members URI is built from the playlist's id, and PLAY_ORDER sorts the ids.
		Cursor songs = app.getContentResolver().query(
				MediaStore.Audio.Playlists.Members.getContentUri("external", playlist.getLong(0)),
				new String[] { MediaStore.Audio.Playlists.Members.AUDIO_ID }, null, null,
				MediaStore.Audio.Playlists.Members.PLAY_ORDER);
		while (songs.moveToNext()) {
			ids.add(songs.getInt(0));
		}
		playlist.close();
		songs.close();
		return ids;
	}
}

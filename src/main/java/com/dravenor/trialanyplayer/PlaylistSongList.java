/*
 * Shows the songs of one list and acts on them through a long-press menu. The id extra stored in
 * where picks the source. "-1" means device music, newest first. "-2" and "-3" mean the
 * most-played and favorite lists read through SQLControls. Any other value is parsed as a
 * MediaStore playlist id. Each loader rebuilds three parallel lists with one entry per row
 * (display maps, song ids, and id&_&=#title&_&=#artist&_&=#duration strings) and installs a new
 * adapter. The menu handler indexes the id and string lists by the pressed row's position.
 */
package com.dravenor.trialanyplayer;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MenuItem;
import android.widget.AdapterView;
import android.widget.Toast;

import com.dravenor.trialanyplayerCus.CommonListViewHolder;
import com.player.anyplayertrial.R;

import java.util.ArrayList;
import java.util.HashMap;

public class PlaylistSongList extends SongListCommonClass {

	/**
	 * Playlist name from the intent; when it is null or empty, the inherited header is left
	 * unchanged.
	 */
	String PlayListNameIn = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = this.getIntent();
		where = intent.getStringExtra("com.player.anyplayer.PlaylistID");

		PlayListNameIn = intent
				.getStringExtra("com.player.anyplayer.PlaylistName");

		ListViewNumber = 20;
		// The id extra must be present, since where is compared with equals; the values "-1", "-2"
		// and "-3" are reserved for the built-in lists.
		if (where.equals("-1")) {
			this.setListViewOnTabForRecentlyAdded();
		} else if (where.equals("-2")) {
			this.setListViewOnTabForMostPlayed();
		} else if (where.equals("-3")) {
			this.setListViewOnTabForFavorite();
		} else {
			this.setListViewOnTab(2);
		}

		// Long presses on rows open the context menu handled by onContextItemSelected.
		registerForContextMenu(this.getListView());
		if (PlayListNameIn != null && !PlayListNameIn.isEmpty()) {
			songThumbNail.setImageResource(R.drawable.empty_thumnail_mini);
			albumName.setText(PlayListNameIn);
		}

	}

	/**
	 * Loads the members of playlist where. The id kept per row is AUDIO_ID, the song's id in the
	 * media table, not the member row's _ID, so play, share and delete act on the song itself.
	 */
	@Override
	public void setListViewOnTab(int tabNumber) { // playlist list
		SongListArray = new ArrayList<HashMap<String, String>>();
		playListID = new ArrayList<Integer>();
		playListSongNames = new ArrayList<String>();
		Utilities util = new Utilities();

		String[] mProjection = { MediaStore.Audio.Playlists.Members.TITLE,
				MediaStore.Audio.Playlists.Members.ARTIST,
				MediaStore.Audio.Playlists.Members._ID,
				MediaStore.Audio.Playlists.Members.DURATION,
				MediaStore.Audio.Playlists.Members.AUDIO_ID };

		Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external",
				Integer.parseInt(where));

		cursor = getContentResolver().query(uri, mProjection, null, null, null);

		try {

			while (cursor.moveToNext()) {
				String id = cursor.getString(cursor
						.getColumnIndexOrThrow(MediaStore.Audio.Playlists.Members.AUDIO_ID));
				String songTitle = cursor
						.getString(cursor
								.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
				String songArtist = cursor
						.getString(cursor
								.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
				String songDuration = cursor
						.getString(cursor
								.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
				// A missing or blank duration becomes "0", so milliSecondsToTimer still gets a
				// numeric string for tracks with no stored length.
				if ((songDuration == null) || songDuration.trim().isEmpty()) {
					songDuration = "0";
				}
				songDuration = util.milliSecondsToTimer(songDuration);

				// Adding each song to SongList
				HashMap<String, String> song = new HashMap<String, String>();
				song.put("song_title", songTitle);
				song.put("song_artist", songArtist);
				song.put("song_duration", songDuration);
				// Adding HashList to ArrayList
				SongListArray.add(song);
				playListID.add(Integer.parseInt(id));
				// The "&_&=#" token joins a song's fields into one string; QueuedSongList splits
				// its stored entries on the same token.
				playListSongNames.add(id + "&_&=#" + songTitle + "&_&=#"
						+ songArtist + "&_&=#" + songDuration);

			}
		} catch (NullPointerException e) {
		}

		// The query may return a null cursor. The loop then stops at once through the caught
		// NullPointerException and the screen shows an empty list, which is why closing is
		// guarded.
		if (cursor != null) {
			cursor.close();
		}

		CommonListViewHolder adapter = new CommonListViewHolder(
				this.context,
				SongListArray,
				((MyApp) this.context
						.getApplicationContext()).getPlayListTheme());
		setListAdapter(adapter);

	}

	/**
	 * Reads SQLControls list 0 by column position: 0 is the id, 1 the title, 2 the artist and 3
	 * the duration. The duration is shown as stored, without the milliSecondsToTimer conversion
	 * used for MediaStore rows.
	 */
	public void setListViewOnTabForMostPlayed() { // most played playlist list
		SongListArray = new ArrayList<HashMap<String, String>>();
		playListID = new ArrayList<Integer>();
		playListSongNames = new ArrayList<String>();
		SQLControls ctr = new SQLControls();
		Cursor cursor = ctr.readAllData(this.context, 0);
		if (cursor != null) {

			try {

				while (cursor.moveToNext()) {
					String id = cursor.getString(0);
					String songTitle = cursor.getString(1);
					String songArtist = cursor.getString(2);
					String songDuration = cursor.getString(3);

					// Adding each song to SongList
					HashMap<String, String> song = new HashMap<String, String>();
					song.put("song_title", songTitle);
					song.put("song_artist", songArtist);
					song.put("song_duration", songDuration);
					// Adding HashList to ArrayList
					SongListArray.add(song);
					playListID.add(Integer.parseInt(id));
					playListSongNames.add(id + "&_&=#" + songTitle + "&_&=#"
							+ songArtist + "&_&=#" + songDuration);

				}
				cursor.close();
			} catch (NullPointerException e) {
			}

		}
		// The database connection is closed whether or not a cursor came back.
		ctr.closeDBConnection();
		CommonListViewHolder adapter = new CommonListViewHolder(
				this.context,
				SongListArray,
				((MyApp) this.context
						.getApplicationContext()).getPlayListTheme());
		setListAdapter(adapter);

	}

	/**
	 * Works like the most-played loader but reads SQLControls list 1, with the same column order.
	 */
	public void setListViewOnTabForFavorite() { // favorite playlist list
		SongListArray = new ArrayList<HashMap<String, String>>();
		playListID = new ArrayList<Integer>();
		playListSongNames = new ArrayList<String>();
		SQLControls ctr = new SQLControls();
		Cursor cursor = ctr.readAllData(this.context, 1);
		if (cursor != null) {

			try {

				while (cursor.moveToNext()) {
					String id = cursor.getString(0);
					String songTitle = cursor.getString(1);
					String songArtist = cursor.getString(2);
					String songDuration = cursor.getString(3);

					// Adding each song to SongList
					HashMap<String, String> song = new HashMap<String, String>();
					song.put("song_title", songTitle);
					song.put("song_artist", songArtist);
					song.put("song_duration", songDuration);
					// Adding HashList to ArrayList
					SongListArray.add(song);
					playListID.add(Integer.parseInt(id));
					playListSongNames.add(id + "&_&=#" + songTitle + "&_&=#"
							+ songArtist + "&_&=#" + songDuration);

				}
				cursor.close();
			} catch (NullPointerException e) {
			}

		}
		ctr.closeDBConnection();
		CommonListViewHolder adapter = new CommonListViewHolder(
				this.context,
				SongListArray,
				((MyApp) this.context
						.getApplicationContext()).getPlayListTheme());
		setListAdapter(adapter);

	}

	/**
	 * Lists every MediaStore track flagged IS_MUSIC=1, newest DATE_ADDED first, and uses the media
	 * _ID as the song id.
	 */
	public void setListViewOnTabForRecentlyAdded() { // recently added playlist
														// list
		SongListArray = new ArrayList<HashMap<String, String>>();
		playListID = new ArrayList<Integer>();
		playListSongNames = new ArrayList<String>();
		Utilities util = new Utilities();

		String[] mProjection = { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
				MediaStore.Audio.Media.ARTIST,
				MediaStore.Audio.Media.DURATION, };

		cursor = this.context.getContentResolver().query(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, mProjection,
				"" + MediaStore.Audio.Media.IS_MUSIC + "=1", null,
				MediaStore.Audio.Media.DATE_ADDED + " DESC");

		try {

			while (cursor.moveToNext()) {
				String id = cursor.getString(cursor
						.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
				String songTitle = cursor
						.getString(cursor
								.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
				String songArtist = cursor
						.getString(cursor
								.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
				String songDuration = cursor
						.getString(cursor
								.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
				if ((songDuration == null) || songDuration.trim().isEmpty()) {
					songDuration = "0";
				}
				songDuration = util.milliSecondsToTimer(songDuration);

				// Adding each song to SongList
				HashMap<String, String> song = new HashMap<String, String>();
				song.put("song_title", songTitle);
				song.put("song_artist", songArtist);
				song.put("song_duration", songDuration);
				// Adding HashList to ArrayList
				SongListArray.add(song);
				playListID.add(Integer.parseInt(id));
				playListSongNames.add(id + "&_&=#" + songTitle + "&_&=#"
						+ songArtist + "&_&=#" + songDuration);

			}
		} catch (NullPointerException e) {
		}

		if (cursor != null) {
			cursor.close();
		}

		CommonListViewHolder adapter = new CommonListViewHolder(
				this.context,
				SongListArray,
				((MyApp) this.context
						.getApplicationContext()).getPlayListTheme());
		setListAdapter(adapter);

	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();

		// playListID holds song ids, so songId is an audio id, while info.position is the row
		// index.
		int songId = playListID.get(info.position).intValue();

		switch (item.getItemId()) {
		case R.id.playlist_in_play:

			// Play builds one-element lists, so the player gets a queue holding just this song,
			// started at index 0.
			ArrayList<Integer> playNow = new ArrayList<Integer>();
			playNow.add(songId);

			ArrayList<String> playNowNames = new ArrayList<String>();
			playNowNames.add(playListSongNames.get(info.position));

			playSong(songId, 0, playNow, playNowNames);
			// play selected (only specific song)
			return true;
		case R.id.playlist_in_play_all:
			// Play all passes the full lists and the row position, so playback starts at the
			// pressed row and can carry on through the rest of this list.
			this.playSong(songId, info.position, playListID,
					playListSongNames);
			// play all (from selected)
			return true;
		case R.id.playlist_in_share:
			util.ShareSong(context, songId, this);
			// share the item
			return true;
		case R.id.playlist_in_delete:
			setDeleteMenu(context, songId, info.position);
			// delete option
			return true;
		case R.id.playlist_in_delete_from_playlist:
			// built-in lists (recently added, most played, favorite) can't be edited
			if ((where.equals("-1") || (where.equals("-2") || where
					.equals("-3")))) {
				Toast.makeText(getApplicationContext(),
						R.string.cant_del_r_playlist, Toast.LENGTH_LONG).show();
			} else {
				// Removes the song from playlist where, then reloads, so the row disappears and
				// the parallel lists stay aligned with the view.
				util.removeFromPlaylist(context, songId,
						Integer.parseInt(where));
				setListViewOnTab(2);
			}

			return true;
		case R.id.playlist_in_add_queue:
			// Adds the song both to the stored queue file and to the running service's list, so
			// the queue screen and the current playback both get it.
			util.appendToFile(context, songId);
			AnyplayerMainService.get(context).addToSongList(songId);
			// add to song queue
			return true;
		case R.id.playlist_in_add_playlist:
			util.songAddToPlaylist(context, songId);
			// add to playlist
			return true;
		case R.id.playlist_in_detail:
			util.songShowDetail(context, songId);
			// show details
			return true;
		case R.id.playlist_in_edit:
			// edit song details
			String[] songDetail = util.returnSongLocationWithAlbumArtLoc(
					context, songId);
			// songDetail[0] is the song's location; it becomes the ACTION_EDIT data Uri, and the
			// cutter activity is targeted by explicit class name. Any failure here is only logged.
			try {
				Intent intent1 = new Intent(
						Intent.ACTION_EDIT,
						Uri.parse(songDetail[0]));

				intent1.putExtra("was_get_content_intent", false);
				intent1.setClassName("com.player.anyplayertrial",
						"com.dravenor.mp3Cutting.AnyPlayerCutterActivity");

				this.startActivityForResult(intent1, 1);
			} catch (Exception e) {
				Log.e("Ringdroid", "Couldn't start editor");
			}

			return true;
		default:
			return false;
		}
	}

	/**
	 * Reloads using the same rule as onCreate, so a refresh never switches between built-in and
	 * real playlists.
	 */
	@Override
	public void refreshScreen() {
		if (where.equals("-1")) {
			this.setListViewOnTabForRecentlyAdded();
		} else if (where.equals("-2")) {
			this.setListViewOnTabForMostPlayed();
		} else if (where.equals("-3")) {
			this.setListViewOnTabForFavorite();
		} else {
			this.setListViewOnTab(2);
		}

	}

}

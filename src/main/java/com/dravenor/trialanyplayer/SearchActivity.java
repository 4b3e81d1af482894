/*
 * Lists every track that MediaStore flags as music, filters the list live by the typed text, and
 * hands a chosen track back to MainActivity as an activity result before finishing. loadListview
 * fills storeList and builds the adapter. The text watcher sets the filter, and the delete dialog
 * reapplies searchQuery after a reload so the last query survives. A tap plays one track, while
 * the long-press menu adds to a playlist or the queue, shares, edits, plays, plays all or deletes.
 * Both play paths go through playSong, which also writes the track names to a file through
 * Utilities.
 */
package com.dravenor.trialanyplayer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.dravenor.trialanyplayerCus.ListSearchAdapter;
import com.player.anyplayertrial.R;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchActivity extends Activity {

	ListView list;
	ListSearchAdapter adapter;
	EditText inputSearch;
	/**
	 * Each row is keyed titleSearch, artistSearch, albumSearch, durationNotSearch and IDSearch,
	 * and each loadListview call rebuilds the list.
	 */
	ArrayList<HashMap<String, String>> storeList;
	Cursor cursor;
	/**
	 * Holds the last text typed, so the filter can be reapplied after a delete reloads the list.
	 */
	CharSequence searchQuery = "";
	Utilities util;
	Context context;
	LinearLayout songListViewHeader;
	RelativeLayout songListView;
	int mainThemeCode = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Theme 1 has to be set before setContentView to take effect, and it also gets tiled
		// backgrounds below.
		int playListTheme = ((MyApp) getApplicationContext())
				.getPlayListTheme();
		if (playListTheme == 1)
			setTheme(R.style.playList_theme_white);

		setContentView(R.layout.activity_search);
		if (playListTheme != 0) {
			if (playListTheme == 1) {
				songListViewHeader = (LinearLayout) findViewById(R.id.search_activity_main);
				songListView = (RelativeLayout) findViewById(R.id.search_activity_list);

				songListViewHeader.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.metalic_background_tile));
				songListView.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.metalic_background_tile));
			}
		}
		list = (ListView) findViewById(R.id.list_view);

		loadListview();
		
		// A tap plays just that song, as a one-item id list starting at index 0. Its name entry
		// joins id, title, artist and formatted duration with "&_&=#": id 42, title Intro and
		// artist Band give "42&_&=#Intro&_&=#Band&_&=#" followed by the duration text.
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> a, View v, int position,
					long id) {
				HashMap<String, String> singleSongDetail = adapter.getSelectedSongDetail(position);

				int songId = Integer.parseInt(singleSongDetail
						.get("IDSearch"));
				ArrayList<Integer> singleSongList = new ArrayList<Integer>();
				singleSongList.add(songId);
				ArrayList<String> singleSongNameList = new ArrayList<String>();
				singleSongNameList.add(songId
						+ "&_&=#"
						+ singleSongDetail
								.get("titleSearch")
						+ "&_&=#"
						+ singleSongDetail
								.get("artistSearch")
						+ "&_&=#"
						+ singleSongDetail
								.get("durationNotSearch"));

				playSong(songId, 0, singleSongList, singleSongNameList);
			}
		});

		inputSearch = (EditText) findViewById(R.id.inputSearch);
		// Theme codes 1 to 3 choose a tinted edit-text background, and any other code keeps the
		// layout's default.
		mainThemeCode = ((MyApp) getApplication()).getMainTheme();
		if (mainThemeCode == 1) {
			inputSearch
					.setBackgroundResource(R.drawable.trans_green_edit_text_holo_light);
		} else if (mainThemeCode == 2) {
			inputSearch
					.setBackgroundResource(R.drawable.trans_blue_edit_text_holo_light);
		} else if (mainThemeCode == 3) {
			inputSearch
					.setBackgroundResource(R.drawable.trans_pink_edit_text_holo_light);
		}
		// Listening to Edittext changed
		inputSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence cs, int arg1, int arg2,
					int arg3) {
				searchQuery = cs;
				// Each keystroke refilters the adapter with the whole current text.
				adapter.getFilter().filter(cs);

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});

		// util and context are assigned only here, after loadListview, which is why loadListview
		// uses its own Utilities. The click and menu handlers rely on both being set by the time
		// they run.
		util = new Utilities();
		context = this;
		registerForContextMenu(list);
	}

	public void moreOptionClickedHandler(View view) {
		view.performLongClick();
	}

	/**
	 * Queries MediaStore for music tracks sorted by title, then replaces storeList and the
	 * adapter. The old filter is lost, so a caller that reloads must filter again. A null cursor
	 * from the query surfaces as a caught NullPointerException and leaves the list empty.
	 */
	private void loadListview() {
		storeList = new ArrayList<HashMap<String, String>>();
		Utilities util = new Utilities();
		HashMap<String, String> searchHash;

		String songTitle, songArtist, songAlbum, songDuration, songID, NomalTime;

		// Query the Media Store API.
		// Once retreived we will store the data in variables and fill array
		// list with data.
		String[] projection = { MediaStore.Audio.Media._ID,
				MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
				MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.DURATION };
		cursor = getContentResolver().query(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,
				MediaStore.Audio.Media.IS_MUSIC + "=1", null,
				MediaStore.Audio.Media.TITLE);

		// moves to the next item in store
		try {
			while (cursor.moveToNext()) {
				songTitle = cursor.getString(cursor
						.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
				songArtist = cursor.getString(cursor
						.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
				songAlbum = cursor.getString(cursor
						.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM));
				songDuration = cursor.getString(cursor
						.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
				// A null or blank duration becomes "0", so milliSecondsToTimer always gets a
				// number.
				if (songDuration == null || songDuration.trim().isEmpty())
					songDuration = "0";
				NomalTime = util.milliSecondsToTimer(songDuration);
				songID = cursor.getString(cursor
						.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));

				// Now, add to the array list
				// Store the values against a key in the hash map
				searchHash = new HashMap<String, String>();
				searchHash.put("titleSearch", songTitle);
				searchHash.put("artistSearch", songArtist);
				searchHash.put("albumSearch", songAlbum);
				searchHash.put("durationNotSearch", NomalTime);
				searchHash.put("IDSearch", songID);

				// array list
				storeList.add(searchHash);
			}
		} catch (NullPointerException e) {
		}
		if (cursor != null)
			cursor.close();
		adapter = new ListSearchAdapter(this, storeList,
				((MyApp) getApplicationContext()).getPlayListTheme());
		list.setAdapter(adapter);
	}

	/**
	 * songId is the song id and songListIndex its position in songList. The names are written
	 * to file before the result is set. When this activity runs inside a parent, the result is set
	 * on the parent instead.
	 */
	private void playSong(int songId, int songListIndex,
			ArrayList<Integer> songList, ArrayList<String> songNameList) {
		Intent intent = new Intent(getApplicationContext(), MainActivity.class);
		// The extra named songIndex carries the song id itself, and the start position travels as
		// songListIndex.
		intent.putExtra("songIndex", songId);
		intent.putExtra("songList", songList);
		intent.putExtra("songListIndex", songListIndex);
		
		util.writeToFile(context, songNameList);

		if (getParent() == null) {
			// The caller receives 200 as the result code, and finish() then returns control to it.
			setResult(200, intent);
		} else {
			getParent().setResult(200,
					intent);
		}
		finish();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.song_longpress_menu, menu);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The pressed position gives the row's detail map through the adapter, and its IDSearch
		// value is the MediaStore id that every action below uses.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		HashMap<String, String> singleSongDetail = adapter
				.getSelectedSongDetail(info.position);

		int songId = Integer.parseInt(singleSongDetail
				.get("IDSearch"));
		String[] editInfo;
		ArrayList<Integer> singleSongList = null;
		ArrayList<String> singleSongNameList = null;
		Intent editActIntent = null;

		switch (item.getItemId()) {
		case R.id.song_list_add_playlist:
			util.songAddToPlaylist(context, songId);
			return true;
		case R.id.song_list_detail:
			util.songShowDetail(context, songId);
			return true;
		case R.id.song_list_add_queue:
			// Queueing updates both the stored queue file and the running service's song list.
			util.appendToFile(context, songId);
			AnyplayerMainService.get(context).addToSongList(songId);
			return true;
		case R.id.song_list_share:
			util.ShareSong(context, songId, this);
			return true;
		case R.id.song_list_edit:
			// editInfo[0] is parsed as the track's Uri and opened for editing by an explicit
			// component, with request code 110. Any failure to start it is only logged.
			editInfo = util.returnSongLocationWithAlbumArtLoc(
					context, songId);
			try {
				editActIntent = new Intent(Intent.ACTION_EDIT,
						Uri.parse(editInfo[0]));
				editActIntent.putExtra("was_get_content_intent", false);

				editActIntent.setClassName("com.player.anyplayertrial",
						"com.dravenor.mp3Cutting.AnyPlayerCutterActivity");
				startActivityForResult(editActIntent,
						110);
			} catch (Exception e) {
				Log.e("AnyPlayer", "Couldn't start editor");
			}
			return true;
		case R.id.song_list_play:
			singleSongList = new ArrayList<Integer>();
			singleSongList.add(songId);
			singleSongNameList = new ArrayList<String>();
			String singleSongName = songId + "&_&=#" + singleSongDetail
					.get("titleSearch")
					+ "&_&=#"
					+ singleSongDetail
							.get("artistSearch")
					+ "&_&=#"
					+ singleSongDetail
							.get("durationNotSearch");
			singleSongNameList.add(singleSongName);

			playSong(songId, 0, singleSongList, singleSongNameList);
			return true;
		case R.id.song_list_play_all:
			// Play all hands over the adapter's whole id and name lists, with the pressed row's
			// position as the start.
			playSong(songId, info.position, adapter.getSongList(),
					adapter.getSongNameList());
			return true;
		case R.id.song_list_delete:
			setDeleteMenu(context, songId);
			return true;

		default:
			return false;
		}
	}

	/**
	 * songId is a song id, not a list position. After a successful delete the list is reloaded from
	 * MediaStore and the last query is reapplied.
	 */
	public void setDeleteMenu(final Context con, final int songId) {
		// codeArray[0] is the dialog theme, and codeArray[1] is the value passed to
		// setTitleDivider.
		int[] codeArray = util.getColorCodeForTheme(context);

		// Use the Builder class for convenient dialog construction
		AlertDialog.Builder builder = new AlertDialog.Builder(con,
				codeArray[0]);
		builder.setCancelable(true)
				.setTitle(R.string.msg_r_u_sure_del_song)
				.setPositiveButton(R.string.yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								if (util.deleteTrack(con, songId)) {
									loadListview();
									adapter.getFilter().filter(searchQuery);
								}
							}
						})
				.setNegativeButton(R.string.no,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						}).setMessage(R.string.msg_del_device);
		// Create the AlertDialog object and show it
		AlertDialog deleteAlarmBox = builder.create();
		deleteAlarmBox.show();
		// Runs after show(), once the dialog's views exist.
		util.setTitleDivider(deleteAlarmBox, codeArray[1], con);
	}
	
	@Override
	public void onDestroy(){
		// storeList and adapter become null here, so no handler may touch them after onDestroy.
		super.onDestroy();
		storeList.clear();
		storeList = null;
		adapter.clearAll();
		adapter = null;
	}
}

/*
 * Shows the play queue kept in a file and lets the user act on each song or save the whole queue
 * as a playlist. setListViewOnTab reads the stored entries, splits each into id, title, artist and
 * duration, and fills playListID, which the save button and the long-press menu read by row
 * position. The save button hands every queued id, as text, to a dialog that asks for a name and
 * writes the playlist.
 */
package com.dravenor.trialanyplayer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;

import com.dravenor.trialanyplayerCus.CommonListViewHolder;
import com.player.anyplayertrial.R;

import java.util.ArrayList;
import java.util.HashMap;

public class QueuedSongList extends SongListCommonClass {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ListViewNumber = 30;
		this.setListViewOnTab(ListViewNumber);
		this.registerContextMenuCommon();

		songThumbNail.setImageResource(R.drawable.empty_thumnail_mini);
		albumName.setText(getString(R.string.cur_queue));

		ImageButton save = (ImageButton) findViewById(R.id.QueueImageSave);
		save.setVisibility(View.VISIBLE);
		save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// save the queued song IDs as a playlist
				ArrayList<String> selectedListInQueue = new ArrayList<String>();

				// writePlaylist takes the ids as strings, so each Integer is turned into text, in
				// queue order.
				if (playListID != null) {
					for (int i = 0; i < playListID.size(); i++) {
						selectedListInQueue.add("" + playListID.get(i));
					}
					popUpSave(selectedListInQueue);
				}

			}
		});

	}

	/**
	 * Builds a themed name prompt. color[0] is the dialog theme and color[1] the title divider
	 * color. color[2] picks the green, blue or pink text-field background for 1, 2 or 3; any other
	 * value keeps the default background.
	 */
	private void popUpSave(final ArrayList<String> selectedListInQueue) {
		LayoutInflater li = LayoutInflater.from(context);
		View promptsView = li.inflate(R.layout.save_pop_up, null);
		int[] color = util.getColorCodeForTheme(this.context);
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context,color[0]);
		alertDialogBuilder.setView(promptsView);
		final EditText userInput = (EditText) promptsView
				.findViewById(R.id.save_playlist_name);
		if(color[2] == 1){
			userInput.setBackgroundResource(R.drawable.trans_green_edit_text_holo_light);
		}else if(color[2] == 2){
			userInput.setBackgroundResource(R.drawable.trans_blue_edit_text_holo_light);
		}else if(color[2] == 3){
			userInput.setBackgroundResource(R.drawable.trans_pink_edit_text_holo_light);
		}
		// set dialog message
		alertDialogBuilder
				.setCancelable(true)
				.setTitle(R.string.msg_pl_name)
				.setPositiveButton(R.string.save,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int id) {
								// The name is trimmed, and a blank name saves nothing.
								String playlistName = userInput.getText()
										.toString().trim();
								if (!playlistName.isEmpty())
									new Utilities().writePlaylist(context,
											playlistName, selectedListInQueue,
											false);
							}
						})

				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int id) {
								dialog.cancel();
							}
						});

		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();

		// show it
		alertDialog.show();
		// The title divider is styled only after show(), once the dialog's views exist.
		util.setTitleDivider(alertDialog, color[1], context);
		// Focusing the field and calling showSoftInput brings up the keyboard, so the name can be
		// typed at once.
		userInput.requestFocus();
		InputMethodManager mgr = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		mgr.showSoftInput(userInput, 0);
	}

	@Override
	public void setListViewOnTab(int tabNumber) {
		playListID = new ArrayList<Integer>();

		playListSongNames = util.readFromFile(context);

		ArrayList<HashMap<String, String>> SongListArray = new ArrayList<HashMap<String, String>>();

		for (int i = 0; i < playListSongNames.size(); i++) {
			// Example: "42&_&=#Song&_&=#Band&_&=#3:05" gives id 42, title Song, artist Band and
			// duration 3:05, while "42" alone gives id 42 and three empty strings. An id that
			// isn't an integer adds nothing to playListID, but the row is still added to the
			// display list.
			String[] details = playListSongNames.get(i).split("&_&=#");
			HashMap<String, String> song = new HashMap<String, String>();
			if (details.length > 0) {
				try {
					playListID.add(Integer.parseInt(details[0]));
				} catch (NumberFormatException e) {
				}
			}
			if (details.length > 1) {
				song.put("song_title", details[1]);
			} else {
				song.put("song_title", "");
			}
			if (details.length > 2) {
				song.put("song_artist", details[2]);
			} else {
				song.put("song_artist", "");
			}
			if (details.length > 3) {
				song.put("song_duration", details[3]);
			} else {
				song.put("song_duration", "");
			}

			// Adding HashList to ArrayList
			SongListArray.add(song);
		}
		CommonListViewHolder adapter = new CommonListViewHolder(
				this.context,
				SongListArray,
				((MyApp) this.context
						.getApplicationContext()).getPlayListTheme());
		setListAdapter(adapter);
	}

	@Override
	public boolean onContextItemSelected(MenuItem menuItem) {

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuItem
				.getMenuInfo();
		// songId is the song id for the row, not the row index.
		int songId = playListID.get(info.position).intValue();

		switch (menuItem.getItemId()) {

		case R.id.queue_play_all:
			// play all (from selected)
			this.playSong(songId, info.position, playListID, null);

			return true;
		case R.id.queue_share:
			util.ShareSong(context, songId, this);
			// share the item
			return true;
		case R.id.queue_play:

			ArrayList<Integer> playNow = new ArrayList<Integer>();
			// Play builds a one-song queue that starts at index 0.
			playNow.add(songId);

			this.playSong(songId, 0, playNow, null);
			// play selected (only specific song)
			return true;
		case R.id.queue_detail:
			util.songShowDetail(context, songId);
			// show details
			return true;
		case R.id.queue_edit:
			// edit song details
			String[] songDetail = util.returnSongLocationWithAlbumArtLoc(
					context, songId);
			// Sends the song's location to the cutter activity as ACTION_EDIT data; a failure to
			// start it is only logged.
			try {
				Intent intent1 = new Intent(
						Intent.ACTION_EDIT,
						Uri.parse(songDetail[0]));

				intent1.putExtra("was_get_content_intent", false);
				intent1.setClassName("com.player.anyplayertrial",
						"com.dravenor.mp3Cutting.AnyPlayerCutterActivity");

				this.startActivityForResult(intent1, 1);
			} catch (Exception e) {
				Log.e("AnyPlayer", "Couldn't start editor");
			}

			return true;
		case R.id.queue_add_playlist:
			util.songAddToPlaylist(context, songId);
			// add to playlist
			return true;
		case R.id.queue_delete:
			setDeleteMenu(context, songId, info.position);
			// delete selected item
			return true;

		default:

			return false;
		}
	}

}

/*
 * Lists every music track in the media store in title order, split into first-letter groups headed
 * by separator rows. From it the user can play, edit, delete, share or queue a track.
 * setListViewAllSongList fills the ThreeTextWrap adapter and two parallel lists: track IDs, and
 * details joined with "&_&=#". It then reads back groupedData, which the lookup helpers index by
 * list position; separator rows carry "999999" in their first slot. Playing a track writes the
 * details with Utilities and puts the IDs and chosen index into an intent. That intent goes to the
 * host activity, or its parent, as result 200, and the host finishes.
 */
package com.dravenor.trialanyplayer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dravenor.trialanyplayerCus.ThreeTextWrap;
import com.player.anyplayertrial.R;

import java.util.ArrayList;

public class Tab2 extends ListFragment {
	// Declaration
	Cursor cursor;
	ListView musiclist;
	private Context context = getActivity();
	ArrayList<String[]> groupedData;
	Utilities util;
	/**
	 * playListSongNames and playListID are parallel lists: entry k in each describes the k-th
	 * track row, skipping separators.
	 */
	ArrayList<String> playListSongNames = null;
	ArrayList<Integer> playListID;
	public ThreeTextWrap mAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Assigned before setListViewAllSongList, which needs it for the query and the adapter.
		context = getActivity();

		// INTIALIZATION
		View v = inflater.inflate(R.layout.tab2_layout, container, false);
		util = new Utilities();
		setListViewAllSongList();

		registerForContextMenu(v.findViewById(android.R.id.list));
		return v;
	}

	public void setListViewAllSongList() {

		// A new adapter replaces the old one on every rebuild, so separators and rows never
		// accumulate across reloads.
		mAdapter = new ThreeTextWrap(context, ((MyApp) context.getApplicationContext()).getPlayListTheme());

		Utilities utilities = new Utilities();

		// get non-playlist data
		String[] columnListData = new String[] {
				MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
				MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DURATION };
		// Only rows flagged IS_MUSIC=1 are listed, sorted by title so that the letter grouping
		// below follows the list order.
		String selectionCondition = MediaStore.Audio.Media.IS_MUSIC + "=1";
		String sortCondition = MediaStore.Audio.Media.TITLE;
		cursor = context.getContentResolver().query(
				android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				columnListData, selectionCondition, null, sortCondition);

		playListID = new ArrayList<Integer>();
		playListSongNames = new ArrayList<String>();
		// Holds the letter of the most recent group header so that a new header is added only when
		// the letter changes.
		String lastLetter = "";

		
		try {
			// i counts track rows only, not separators or skipped rows, so it matches each track's
			// index in playListID.
			int i = 0;
			while (cursor.moveToNext()) {
				String text[] = new String[5];
				String sep[] = new String[5];
				String songName = cursor.getString(cursor
						.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.TITLE));
				String artist = cursor.getString(cursor
						.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.ARTIST));
				String duration = cursor.getString(cursor
						.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DURATION));
				String songID = cursor.getString(cursor
						.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns._ID));

				// A missing or blank duration is treated as "0" before formatting.
				if ((duration == null) || duration.trim().isEmpty()) {
					duration = "0";}
				String durationText = utilities
						.milliSecondsToTimer(duration);

				// Tracks without a title are skipped entirely, so they get no row, no index and no
				// entry in either parallel list.
				if ((songName == null) || (songName.trim().isEmpty())) {
					continue;
				}

				final String currentLetter = songName.trim().substring(0, 1)
						.toUpperCase();
				// The first cursor row always opens a group. A later row opens a new group only
				// when its letter differs and compares at or above "A". For example, a title
				// starting with "1" never starts a group after the first row and stays under the
				// current header. A separator fills all five slots, with "999999" as its ID.
				if (cursor.isFirst()) {
					sep[0] = "999999";
					sep[1] = currentLetter;
					sep[2] = currentLetter;
					sep[3] = currentLetter;
					sep[4] = currentLetter;
					mAdapter.addSeparatorItem(sep);
					lastLetter = currentLetter;
				} else if (!lastLetter.equals(currentLetter)
						&& (currentLetter.compareTo("A") >= 0)) {
					sep[0] = "999999";
					sep[1] = currentLetter;
					sep[2] = currentLetter;
					sep[3] = currentLetter;
					sep[4] = currentLetter;
					mAdapter.addSeparatorItem(sep);
					lastLetter = currentLetter;
				}
				text[0] = songID;
				text[1] = songName;
				text[2] = artist;
				text[3] = durationText;
				// Slot 4 stores the track counter. For example, with rows [A-header, "Abba"=0,
				// "Air"=1, B-header, "Blue"=2], tapping list position 4 reads "2", the index of
				// "Blue" in playListID.
				text[4] = "" + i;
				i++;
				mAdapter.addItem(text);
				playListID.add(Integer.parseInt(songID));
				// Uses the same "&_&=#"-joined format that getPlayistSongDetail builds for a
				// single track.
				playListSongNames.add(songID + "&_&=#" + songName + "&_&=#"
						+ artist + "&_&=#" + durationText);
			}
		} catch (NullPointerException e) {
			
		}
		// Unlike the playlist tab, this cursor is closed at once, because every later lookup goes
		// through groupedData.
		if (cursor != null) {

			cursor.close();
		}
		setListAdapter(mAdapter);
		groupedData = mAdapter.groupedList();

	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo mInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;

		// Separator rows get no context menu; track rows get the song menu.
		if (!groupedData.get(mInfo.position)[0].equals("999999")) {
			MenuInflater inflater = getActivity().getMenuInflater();
			inflater.inflate(R.menu.song_longpress_menu, menu);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		// For a separator row both values are -1, but such rows show no menu and so never get
		// here.
		int selectedSong = getSongId(info.position);
		int selectedSongIndex = getPlayistSongIndex(info.position);

		switch (item.getItemId()) {
		case R.id.song_list_play:

			ArrayList<Integer> playListID_ = new ArrayList<Integer>();
			// "Play" hands over a one-track list with index 0, while "Play all" hands over the
			// full list with the track's own index.
			playListID_.add(selectedSong);
			ArrayList<String> playListSongNames_ = new ArrayList<String>();
			playListSongNames_.add(getPlayistSongDetail(info.position));

			playSong(selectedSong, 0, playListID_, playListSongNames_);
			return true;

		case R.id.song_list_play_all:

			playSong(selectedSong, selectedSongIndex, playListID, playListSongNames);
			return true;

		case R.id.song_list_delete:

			setDeleteMenu(context, selectedSong);
			return true;
		case R.id.song_list_edit:

			String[] songDetailsA = util.returnSongLocationWithAlbumArtLoc(context,
					selectedSong);
				
			try {
                // Opens the song location as an EDIT intent on an explicit activity class in this
                // app's package. If the launch fails, the error is logged and the menu item still
                // counts as handled.
                Intent intent = new Intent(
                        "android.intent.action.EDIT", Uri.parse(songDetailsA[0]));
                intent.putExtra("was_get_content_intent", false);
                intent.setClassName(
                        "com.player.anyplayertrial", "com.dravenor.mp3Cutting.AnyPlayerCutterActivity");

                startActivityForResult(intent, 110);
            } catch (Exception e) {
                Log.e("Ringdroid", "Couldn't start editor");
            }
			return true;
		case R.id.song_list_add_playlist:

			util.songAddToPlaylist(context, selectedSong);
			return true;
		case R.id.song_list_add_queue:

			// Queuing both appends the track to a file and adds it to the running service's
			// current list.
			util.appendToFile(context,selectedSong);
			AnyplayerMainService.get(context).addToSongList(selectedSong);
			return true;
		case R.id.song_list_share:
			util.ShareSong(context, selectedSong, getActivity());
			return true;
		case R.id.song_list_detail:

			util.songShowDetail(context, selectedSong);
			return true;
		default:
			return false;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only a return from the editor (request 110) reloads the list, so edited tracks are
		// picked up.
		if(requestCode == 110){
			setListViewAllSongList();
		}
		
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {

		int thisSongID = getSongId(position);
		// getSongId returns -1 for separator rows, so taps on headers do nothing.
		if (thisSongID != -1) {
			playSong(thisSongID, getPlayistSongIndex(position), playListID, playListSongNames);
		}
	
	}

	private void playSong(int thisSongID, int thisSongIndex, ArrayList<Integer> thisPlayListID, ArrayList<String> thisPlayListSongNames) {
		Intent intent = new Intent(context, MainActivity.class);
		// The "songIndex" extra carries the track's media-store ID, while "songListIndex" carries
		// its position in the list.
		intent.putExtra("songIndex", thisSongID);
		intent.putExtra("songList", thisPlayListID);
		intent.putExtra("songListIndex", thisSongIndex);
		// The details list is written before finishing, alongside the IDs passed in the intent.
		util.writeToFile(context, thisPlayListSongNames);
		if (getActivity().getParent() == null) {
			getActivity().setResult(200, intent);
		} else {
			getActivity().getParent().setResult(200, intent);
		}
		getActivity().finish();

	}
	
	
	// Processing
	private int getSongId(int selectedIndex) {
		// groupedData is indexed by the same list position the ListView reports, with separators
		// included.
		String[] listItem = groupedData.get(selectedIndex);
		if (listItem[0].equals("999999")) {
			return -1;
		} else {
			// Throws NumberFormatException if the ID slot is not numeric; only separators use the
			// "999999" marker.
			return Integer.parseInt(listItem[0]);
		}
	}

	private int getPlayistSongIndex(int selectedIndex) {
		String[] listItem = groupedData.get(selectedIndex);
		if (listItem[0].equals("999999")) {
			return -1;
		} else {
			return Integer.parseInt(listItem[4]);
		}
	}

	private String getPlayistSongDetail(int selectedIndex) {
		String[] listItem = groupedData.get(selectedIndex);
		
		if (listItem[0].equals("999999")) {
			return "";
		} else {
			return listItem[0] + "&_&=#" + listItem[1] + "&_&=#" + listItem[2] + "&_&=#" + listItem[3];
		}
	}

	public void setDeleteMenu(final Context context,
			final int songId) {

		// The colour codes come from the fragment's own context, while the dialog is built on the
		// context passed in.
		int[] colorCode = util.getColorCodeForTheme(Tab2.this.context);
		// set alert box
        AlertDialog.Builder builder = new AlertDialog.Builder(context, colorCode[0]);
        builder.setCancelable(true)
                .setTitle(R.string.msg_r_u_sure_del_song)
                .setPositiveButton(R.string.yes,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                // The list is rebuilt only when deleteTrack reports success, so a
                                // failed delete leaves the rows as they were.
                                if (util.deleteTrack(context, songId)) {
                                	setListViewAllSongList();
                                }
                            }
                        })
                .setNegativeButton(R.string.no,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                dialog.cancel();
                            }
                        }).setMessage(R.string.msg_del_device);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        util.setTitleDivider(alertDialog, colorCode[1], context);

	}

}

/*
 * Lists the songs of one folder from a string list handed over in the intent. It overrides
 * setListViewOnTab so rows are parsed from those strings rather than built by the inherited
 * version. Titles, artists and durations feed the adapter, while IDs and name strings go into
 * parallel lists that share each row's index.
 */
package com.dravenor.trialanyplayer;

import android.content.Intent;
import android.os.Bundle;

import com.dravenor.trialanyplayerCus.CommonListViewHolder;
import com.player.anyplayertrial.R;

import java.util.ArrayList;
import java.util.HashMap;

public class FolderSongList extends SongListCommonClass {
	String folderName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent getNameFromLibrary = getIntent();

		// get name and songs to list View
		folderName = getNameFromLibrary
				.getStringExtra("com.player.anyplayer.FolderName");
		folderSong = getNameFromLibrary
				.getStringArrayListExtra("com.player.anyplayer.FolderSongs");
		// The override below ignores this number.
		ListViewNumber = 10;

		setListViewOnTab(ListViewNumber);

		registerContextMenuCommon();

		// set song artwork
		songThumbNail.setImageResource(R.drawable.empty_thumnail_mini);
		albumName.setText(folderName);

	}

	@Override
	public void setListViewOnTab(int listViewNumber) {
		playListID = new ArrayList<Integer>();
		playListSongNames = new ArrayList<String>();
		SongListArray = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> map;
		// Entries at index 0 and 1 are skipped, so a list of two or fewer entries shows nothing.
		for (int i = 2; i < folderSong.size(); i++) {
			// An entry such as "42#&_&Song&_&=#Band" splits into ID "42" and "Song&_&=#Band". That
			// part then splits into title "Song" and artist "Band"; a third part, if present,
			// becomes the duration.
			String[] idAndSong = folderSong.get(i).split(
					"#&_&");
			String[] song = idAndSong[1].split("&_&=#");
			map = new HashMap<String, String>();
			map.put("song_title", song[0]);
			if (song.length > 1) {
				map.put("song_artist", song[1]);
			}
			if (song.length > 2) {
				map.put("song_duration", song[2]);
			}

			SongListArray.add(map);

			// The ID must parse as an integer, or NumberFormatException ends the build.
			playListID.add(Integer.parseInt(idAndSong[0]));
			// Rejoins the parts with the inner separator, giving "42&_&=#Song&_&=#Band" for the
			// example above.
			playListSongNames.add(idAndSong[0] + "&_&=#"
					+ idAndSong[1]);
		}

		// for beautiful background
		setListAdapter(new CommonListViewHolder(context, SongListArray,
				((MyApp) context.getApplicationContext()).getPlayListTheme()));

	}

}

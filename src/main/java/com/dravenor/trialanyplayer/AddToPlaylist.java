/*
 * Shows the device's playlists by name and, on a tap, adds the song whose ID came in the launching
 * intent to the tapped playlist through Utilities.writePlaylist, then closes. The playlist cursor
 * stays open for the screen's whole life because list positions are mapped back to it on click,
 * and onDestroy closes it.
 */
package com.dravenor.trialanyplayer;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore.Audio;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.player.anyplayertrial.R;

import java.util.ArrayList;

public class AddToPlaylist extends ListActivity {

	String SELECTED_SONG_ID_TO_PLAYLIST = "com.player.anyplayer.songToPlaylist";
	
	Cursor cursor;
	int songId = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so these two calls cannot swap
		// places.
		requestWindowFeature(Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.playlist_list);
		ArrayList<String> playList = new ArrayList<String>();
		Intent Data = getIntent();
		// Stays -1 when the extra is absent.
		songId = Data.getIntExtra(SELECTED_SONG_ID_TO_PLAYLIST, -1);
		
		// fetch the existing playlists
		String[] cols = { Audio.Playlists.NAME };

		// Rows are sorted by name and copied in order, so adapter position n matches cursor row n.
		cursor = getContentResolver().query(
				Audio.Playlists.EXTERNAL_CONTENT_URI, cols, null, null,
				Audio.Playlists.NAME);

		while (cursor.moveToNext()) {
			playList.add(cursor.getString(cursor
					.getColumnIndexOrThrow(Audio.Playlists.NAME)));
		}
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, playList);
		this.setListAdapter(adapter);

	}

	@Override
	public void onDestroy() {
		cursor.close();
		super.onDestroy();
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		if (cursor.moveToPosition(position)) {
			String play_name = cursor.getString((cursor
					.getColumnIndex(Audio.Playlists.NAME)));

			Utilities ut = new Utilities();

			ArrayList<String> IdList = new ArrayList<String>();
			// The song ID is the only string in the list, written with the same true flag
			// CreatePlayList uses in edit mode.
			IdList.add(songId + "");
			ut.writePlaylist(this, play_name, IdList,true);
			finish();
		}
	}
	

}

/*
 * Lets the user prune one MediaStore playlist. The playlist id and name arrive as intent extras.
 * refreshListView loads the playlist's members into a checkable list with every row ticked, and
 * the save button writes the ticked songs' audio ids back under the same name before closing. The
 * add button opens CreatePlayList in edit mode, and when that returns result code 300 the members
 * are reloaded so new songs appear. selList is the state shared between loading and saving, and it
 * is rebuilt on each reload.
 */
package com.dravenor.trialanyplayer;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.player.anyplayertrial.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PlaylistEdit extends ListActivity {


	TextView albumName;

	LinearLayout songListView;
	RelativeLayout songListViewHeader;
	RelativeLayout songListViewHeader2;

	String playlistId = "";
	public ArrayList<HashMap<String, String>> songsList = new ArrayList<HashMap<String, String>>();

	final Context context = this;
	/**
	 * One model per playlist member, in cursor order; each model's values are {title, artist,
	 * audio id}.
	 */
	List<selectedListModel> selList = new ArrayList<selectedListModel>();
	Cursor cursor;
	ImageView songThumbNail;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// The theme must be applied before setContentView, because it only affects views inflated
		// afterwards; theme 1 also gets the tiled header and list backgrounds below.
		int playListTheme = ((MyApp) this.getApplicationContext())
				.getPlayListTheme();

		if (playListTheme == 1) {
			this.setTheme(R.style.playList_theme_white);
		}

		setContentView(R.layout.activity_playlist_edit);

		albumName = (TextView) findViewById(R.id.editPlaylistNewTxt1);
		Intent in = getIntent();
		playlistId = in.getStringExtra("com.player.anyplayer.PlaylistID");
		final String playlistName = in
				.getStringExtra("com.player.anyplayer.PlaylistName");

		if (playListTheme == 1) {
			songListView = (LinearLayout) findViewById(R.id.editPlaylistSaveList);
			songListViewHeader = (RelativeLayout) findViewById(R.id.editPlaylistSave);
			songListViewHeader2 = (RelativeLayout) findViewById(R.id.editPlaylistAddNew);

			songListViewHeader.setBackgroundDrawable(getResources()
					.getDrawable(R.drawable.metalic_background_tile));
			songListViewHeader2.setBackgroundDrawable(getResources()
					.getDrawable(R.drawable.metalic_background_tile));
			songListView.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.metalic_background_tile));
		}

		albumName.setText(playlistName);
		// Runs only after playlistId has been read from the intent, since the member query needs
		// it.
		this.refreshListView(playlistId);

		ImageButton addNewSongToList = (ImageButton) findViewById(R.id.PlaylistAddImageButton1);
		addNewSongToList.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent newlist = new Intent(getApplicationContext(),
						CreatePlayList.class);
				newlist.putExtra("com.anyplayer.LIST_CONDITION_ID", "edit");
				newlist.putExtra("com.anyplayer.LIST_ALBUM_NAME", playlistName);
				// Request code 100 is sent, but onActivityResult reacts to the result code alone,
				// not to this request code.
				startActivityForResult(newlist, 100);
			}
		});

		ImageButton saveToList = (ImageButton) findViewById(R.id.editPlaylistImageButton2);
		saveToList.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				savePlayList(playlistName);
			}
		});
	}

	private void saveEdited(ArrayList<String> songList, String playlistName,
			Context context) {

		// save the playlist and exit the current activity
		new Utilities().writePlaylist(context, playlistName, songList, false);
		// Closing here returns the user to the previous screen once the playlist has been written.
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// 300 is the result code this screen treats as a changed playlist; any other result leaves
		// the list as it is.
		if (resultCode == 300) {
			this.refreshListView(playlistId);
		}

	}

	private selectedListModel get(String[] values) {
		return new selectedListModel(values);
	}

	/**
	 * Queries the playlist's members and keeps title, artist and AUDIO_ID for each row; the member
	 * row's own _ID is fetched but not kept. It then closes the cursor and ticks every row, so
	 * saving without changes keeps the whole playlist. Finally it installs a fresh adapter with
	 * both theme values.
	 */
	public void refreshListView(String playlistId) {

		String[] mProjection = { MediaStore.Audio.Playlists.Members.TITLE,
				MediaStore.Audio.Playlists.Members.ARTIST,
				MediaStore.Audio.Playlists.Members._ID,
				MediaStore.Audio.Playlists.Members.AUDIO_ID };

		// playlistId must be a numeric playlist id; Integer.parseInt throws on null or any other text.
		Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external",
				Integer.parseInt(playlistId));

		cursor = getContentResolver().query(uri, mProjection, null, null, null);
		selList = new ArrayList<selectedListModel>();
		while (cursor.moveToNext()) {
			String[] names = new String[3];
			// Title and artist are looked up through MediaStore.Audio.Media constants; the members
			// table uses the same column names, so the indexes resolve.
			names[0] = cursor.getString(cursor
					.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
			names[1] = cursor.getString(cursor
					.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
			names[2] = cursor.getString(cursor
					.getColumnIndexOrThrow(MediaStore.Audio.Playlists.Members.AUDIO_ID));

			selList.add(get(names));
		}
		cursor.close();

		for (int i = 0; i < selList.size(); i++) {
			selList.get(i).setSelected(true);
		}
		InteractiveArrayAdapter adapter = new InteractiveArrayAdapter(this,
				selList, ((MyApp) this.getApplicationContext())
						.getPlayListTheme(), ((MyApp) this
						.getApplicationContext()).getMainTheme());
		setListAdapter(adapter);
	}

	/**
	 * Collects slot 2 of every still-selected model, which refreshListView filled with the
	 * member's AUDIO_ID. It then writes those ids under plname and finishes. If no row is
	 * selected, it shows a toast and the screen stays open. Example: five rows with rows 1 and 3
	 * unticked are saved as a three-song playlist.
	 */
	public void savePlayList(String plname) {
		ArrayList<String> slectedSongIDs = new ArrayList<String>();

		int selListSize = 1;
		for (int i = 0; i < selList.size(); i++)
			if (selList.get(i).isSelected()) {
				slectedSongIDs.add(selList.get(i).getName()[2]);
				selListSize++;
			}
		if (slectedSongIDs.size() != selListSize) {
			if (slectedSongIDs.size() > 0) {
				saveEdited(slectedSongIDs, plname, this.context);
			} else {
				Toast.makeText(getApplicationContext(),
						R.string.select_one_song, Toast.LENGTH_LONG).show();
			}
		}
	}

}
